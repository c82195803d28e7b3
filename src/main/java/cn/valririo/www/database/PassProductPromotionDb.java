/*
 * Records which products are sold as which pass product, in the SQLite table passProductPromotion,
 * behind one lazily created shared instance. createTable builds the table and sets the database
 * that the inherited queryRows then reads.
 */
package cn.valririo.www.database;

import cn.garravan.valririo.sync.entity.SyncPassProduct;
import java.util.ArrayList;

/**
 * Products sold as pass products (table passProductPromotion).
 */
public class PassProductPromotionDb extends BaseDao {
    private static PassProductPromotionDb instance;

    private PassProductPromotionDb() {
        tableName = "passProductPromotion";
    }

    public static synchronized PassProductPromotionDb getInstance() {
        if (instance == null) {
            instance = new PassProductPromotionDb();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // Only uid is unique, so the same productUid and passProductUid pair may sit in several
        // rows with different uids.
        database.execSQL("CREATE TABLE IF NOT EXISTS passProductPromotion ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid BIGINT(19),"
                + "userId INTEGER,"
                + "productUid BIGINT(19),"
                + "passProductUid BIGINT(19),"
                + "enable INTEGER,"
                + "UNIQUE(uid));");
        return true;
    }

    public ArrayList<SyncPassProduct> queryPassProductPromotions(String selection, String[] selectionArgs) {
        return queryRows(SyncPassProduct.class, selection, selectionArgs);
    }
}
