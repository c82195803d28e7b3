/*
 * Keeps one lazily created instance for the productCate table, creates that table on demand, and
 * reads its rows either as SyncCate objects or as a row count for a caller's WHERE clause and
 * bound arguments.
 */
package cn.valririo.www.database;

import cn.garravan.valririo.sync.entity.SyncCate;
import java.util.ArrayList;

/**
 * Per-product kitchen and label printer binding and weighing flags (table productCate).
 */
public class ProductDao extends BaseDao {
    private static ProductDao instance;

    private ProductDao() {
        tableName = "productCate";
    }

    public static synchronized ProductDao getInstance() {
        if (instance == null) {
            instance = new ProductDao();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        // The database is fetched again on every call, so the DAO uses whichever database
        // DatabaseHelper holds at that moment; IF NOT EXISTS leaves an existing table and its
        // columns untouched.
        database = DatabaseHelper.getDatabase();
        database.execSQL("CREATE TABLE IF NOT EXISTS productCate ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid BIGINT(19),"
                + "userId INTEGER,"
                + "productUid BIGINT(19),"
                + "categoryUid BIGINT(19),"
                + "printerUids TEXT,"
                + "labelPrinterUids TEXT,"
                + "isWeighing INTEGER,"
                + "sellState INTEGER,"
                + "resources TEXT,"
                + "UNIQUE(uid));");
        return true;
    }

    public ArrayList<SyncCate> query(String selection, String[] selectionArgs) {
        return queryRows(SyncCate.class, selection, selectionArgs);
    }

    public int count(String selection, String[] selectionArgs) {
        // The count is narrowed to int, so a count above Integer.MAX_VALUE would wrap.
        return (int) DatabaseHelper.countRows(tableName, selection, selectionArgs);
    }
}
