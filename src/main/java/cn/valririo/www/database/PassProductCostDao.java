/*
 * Holds the pass products offered for sale in the SQLite table passproduct. getInstance lazily
 * creates one shared instance whose constructor fixes the table name. createTable should run
 * first, since it builds the table and fetches the database. Both queries then read rows as
 * PassProduct objects through the inherited queryRows.
 */
package cn.valririo.www.database;

import cn.garravan.valririo.checkout.promotion.PassProduct;
import java.util.ArrayList;

/**
 * Pass products (times cards) on sale (table passproduct, also read by the promotion engine and the
 * product search, which needs showInRShop).
 */
public class PassProductCostDao extends BaseDao {
    private static PassProductCostDao instance;

    private PassProductCostDao() {
        tableName = "passproduct";
    }

    public static synchronized PassProductCostDao getInstance() {
        if (instance == null) {
            instance = new PassProductCostDao();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // IF NOT EXISTS turns a repeated call into a no-op that keeps existing rows, so columns
        // added here never reach a table created earlier; UNIQUE(uid) allows one row per pass
        // product uid.
        database.execSQL("CREATE TABLE IF NOT EXISTS passproduct ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid BIGINT(19),"
                + "userId INTEGER,"
                + "productUid BIGINT(19),"
                + "productName varchar(64),"
                + "description TEXT,"
                + "enable INTEGER,"
                + "price decimal(10,5),"
                + "times INTEGER,"
                + "label varchar(64),"
                + "usageLimitType INTEGER,"
                + "usageLimitTimes INTEGER,"
                + "promotionRuleUid BIGINT(19),"
                + "timeLimitType INTEGER,"
                + "timeLimitable INTEGER,"
                + "limitBeginDateTime DATETIME,"
                + "limitEndDateTime DATETIME,"
                + "durationInDays INTEGER,"
                + "commissionType INTEGER,"
                + "commissionValue decimal(10,5),"
                + "sortOrder INTEGER,"
                + "showInEshop INTEGER,"
                + "showInRShop INTEGER,"
                + "UNIQUE(uid));");
        return true;
    }

    public ArrayList<PassProduct> query(String selection, String[] selectionArgs) {
        return queryRows(PassProduct.class, selection, selectionArgs);
    }

    /**
     * Only rows whose enable column equals 1 come back; 0 or NULL is left out, and no sort order
     * is given.
     */
    public ArrayList<PassProduct> queryPassProducts() {
        return queryRows(PassProduct.class, "enable=1", null);
    }
}
