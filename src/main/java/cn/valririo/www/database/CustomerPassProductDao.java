package cn.valririo.www.database;

import android.content.ContentValues;
import cn.garravan.valririo.checkout.promotion.PassProduct;
import cn.garravan.valririo.sync.entity.SyncCustomerPassProduct;
import java.util.ArrayList;

/**
 * Pass products (times cards) held by customers (table customerPassProduct, shared with the promotion engine).
 */
public class CustomerPassProductDao extends BaseDao {
    private static CustomerPassProductDao instance;

    private CustomerPassProductDao() {
        tableName = "customerPassProduct";
    }

    public static synchronized CustomerPassProductDao getInstance() {
        if (instance == null) {
            instance = new CustomerPassProductDao();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // The promotion engine reads this table too; its schema is the engine's.
        for (String sql : cn.garravan.valririo.checkout.db.promotion.PassProductDao.CREATE_TABLES) {
            database.execSQL(sql);
        }
        return true;
    }

    public ArrayList<SyncCustomerPassProduct> query(String selection, String[] selectionArgs) {
        return queryRows(SyncCustomerPassProduct.class, selection, selectionArgs);
    }

    /** Rewrites the row with the entity's uid. */
    public synchronized int update(SyncCustomerPassProduct passProduct) {
        return updateRow(passProduct, "uid=?", new String[]{passProduct.getUid() + ""});
    }

    public synchronized long save(SyncCustomerPassProduct passProduct) {
        return insertRow(passProduct);
    }

    /** Stores the remaining times of a pass product the customer holds. */
    public synchronized int save(PassProduct passProduct) {
        ContentValues values = new ContentValues();
        values.put("availableTimes", passProduct.getAvailableTimes());
        return database.update(tableName, values, "uid=?", new String[]{passProduct.getCustomerPassProductUid() + ""});
    }
}
