package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.mo.ProductStock;

/**
 * Stock downloaded page by page (table productStocks), and the uids of stocked products that are
 * missing from the product table (table notExistProductUids).
 */
public class LocalDatabase extends BaseDao {
    private static LocalDatabase instance;

    private LocalDatabase() {
        tableName = "productStocks";
    }

    public static synchronized LocalDatabase getInstance() {
        if (instance == null) {
            instance = new LocalDatabase();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        database.execSQL("CREATE TABLE IF NOT EXISTS productStocks ("
                + "id INTEGER,"
                + "productUid BIGINT(19),"
                + "stock decimal(10,5),"
                + "UNIQUE(productUid));");
        database.execSQL("CREATE TABLE IF NOT EXISTS notExistProductUids ("
                + "productUid BIGINT(19),"
                + "UNIQUE(productUid));");
        return true;
    }

    /** Empties the downloaded stock before the first page of a new download. */
    public synchronized void prepareStockUpdate() {
        database.delete(tableName, null, null);
    }

    public synchronized void insertStocks(ProductStock[] productStocks) {
        database.beginTransaction();
        try {
            for (ProductStock productStock : productStocks) {
                ContentValues values = new ContentValues();
                values.put("id", productStock.getId());
                values.put("productUid", productStock.getProductUid());
                values.put("stock", productStock.getStock() == null ? null : productStock.getStock().toPlainString());
                database.replace(tableName, null, values);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /** Writes the downloaded stock into the product table once the last page has arrived. */
    public synchronized void completeStockUpdate() {
        database.execSQL("UPDATE product SET stock=(SELECT ps.stock FROM productStocks ps WHERE ps.productUid=product.uid)"
                + " WHERE uid IN (SELECT productUid FROM productStocks)");
    }

    /**
     * Uids of downloaded stock rows whose product is not stored locally, one per row in column 0.
     * The caller closes the cursor.
     */
    public synchronized Cursor queryUids() {
        database.delete("notExistProductUids", null, null);
        database.execSQL("INSERT INTO notExistProductUids (productUid) SELECT productUid FROM productStocks"
                + " WHERE productUid NOT IN (SELECT uid FROM product)");
        return database.query("notExistProductUids", new String[]{"productUid"}, null, null, null, null, null);
    }
}
