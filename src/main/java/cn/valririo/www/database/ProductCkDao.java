package cn.valririo.www.database;

import android.content.ContentValues;

import cn.valririo.www.mo.SdkProductCK;

import java.util.ArrayList;

/**
 * The lines of the incoming stock documents (table productCk, by syncUid): the product as JSON text, the
 * quantities sent and the quantities actually received.
 */
public class ProductCkDao extends BaseDao {
    private static ProductCkDao instance;

    private ProductCkDao() {
        tableName = "productCk";
    }

    public static synchronized ProductCkDao getInstance() {
        if (instance == null) {
            instance = new ProductCkDao();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        database.execSQL("CREATE TABLE IF NOT EXISTS productCk ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "syncUid BIGINT(19),"
                + "productUid BIGINT(19),"
                + "sdkProduct TEXT,"
                + "updateStock TEXT,"
                + "updateUnitName TEXT,"
                + "remarks TEXT,"
                + "productUnitUid BIGINT(19),"
                + "productUnitName TEXT,"
                + "giftQuantity TEXT,"
                + "actualQuantity TEXT,"
                + "actualGiftQuantity TEXT,"
                + "varianceConfirmation INTEGER,"
                + "UNIQUE(syncUid, productUid));");
        return true;
    }

    public ArrayList<SdkProductCK> query(String selection, String[] selectionArgs) {
        return queryRows(SdkProductCK.class, selection, selectionArgs);
    }

    /** Stores a line of a pushed document; the line of the same document and product is replaced. */
    public synchronized long insert(SdkProductCK productCk) {
        ContentValues values = toValues(productCk, columnsOf(tableName));
        values.put("productUid", productCk.getSdkProduct().getUid());
        return DatabaseHelper.getDatabase().replace(tableName, null, values);
    }

    /** Rewrites the line of the same document and product (the quantities received). */
    public synchronized int update(SdkProductCK productCk) {
        return updateRow(productCk, "syncUid=? AND productUid=?",
                new String[]{productCk.getSyncUid() + "", productCk.getSdkProduct().getUid() + ""});
    }
}
