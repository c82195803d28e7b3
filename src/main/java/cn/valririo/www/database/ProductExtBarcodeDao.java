/*
 * Creates the productextbarcodes table, which links extra barcodes to a product uid, through a
 * shared instance made on first use. The class has no read or write methods.
 */
package cn.valririo.www.database;

import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * 单品扩展条码信息数据表
 */
public class ProductExtBarcodeDao {
    private SQLiteDatabase database;

    private static ProductExtBarcodeDao instance;

    private ProductExtBarcodeDao() {
        database = DatabaseHelper.getDatabase();
    }

    public static synchronized ProductExtBarcodeDao getInstance() {
        if (instance == null) {
            instance = new ProductExtBarcodeDao();
        }

        return instance;
    }

    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        String sql = "CREATE TABLE IF NOT EXISTS productextbarcodes (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "uid INTEGER," +
                "userId INTEGER," +
                "productUid INTEGER," +
                "extBarcode TEXT," +
                "createdDatetime TEXT," +
                "UNIQUE(uid)" +
                ");";

        // UNIQUE(uid) keeps one row per extension-barcode uid, while one product may own several
        // rows. The method returns true once execSQL completes.
        database.execSQL(sql);

        return true;
    }

}
