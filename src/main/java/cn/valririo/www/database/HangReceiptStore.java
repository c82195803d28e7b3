/*
 * Keeps parked receipts in hangReceipt and their products in hangOrderItem, linked by the
 * receipt's uid. Each write method changes the receipt row first and then the products, while
 * loadHangReceipts reads both back into RamStatic.hangReceipts. Every public method is
 * synchronized on the single instance, so writes and loads from different threads do not
 * interleave.
 */
package cn.valririo.www.database;

import cn.valririo.www.app.RamStatic;
import cn.valririo.www.mo.HangReceipt;

import android.content.ContentValues;

import java.util.ArrayList;

/**
 * Hung (parked) receipts (table hangReceipt); their products are kept by HangOrderItemDao under the
 * receipt's uid. Customer, guide, tables and promotions are kept as JSON text.
 */
public class HangReceiptStore extends BaseDao {
    private static HangReceiptStore instance;

    private HangReceiptStore() {
        tableName = "hangReceipt";
    }

    public static synchronized HangReceiptStore getInstance() {
        if (instance == null) {
            instance = new HangReceiptStore();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // UNIQUE(uid) allows one row per parked receipt. Customer, tables, guide, payment info and
        // promotion data are TEXT columns, so their structure is not checked by SQLite.
        database.execSQL("CREATE TABLE IF NOT EXISTS hangReceipt ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid BIGINT(19),"
                + "sameId BIGINT(19),"
                + "markNO varchar(32),"
                + "datetime CHAR(19),"
                + "sdkCustomer TEXT,"
                + "sdkRestaurantTables TEXT,"
                + "amount decimal(10,5),"
                + "cnt INTEGER,"
                + "discount decimal(10,5),"
                + "flag TINYINT(2),"
                + "payFlag TINYINT(2),"
                + "paymentInfo TEXT,"
                + "remark TEXT,"
                + "sdkGuider TEXT,"
                + "showName varchar(64),"
                + "webOrderNo varchar(64),"
                + "status INTEGER,"
                + "cashierUid BIGINT(19),"
                + "deliverType INTEGER,"
                + "customerPromotionInfo TEXT,"
                + "expectPromotions TEXT,"
                + "UNIQUE(uid));");
        return true;
    }

    /** Stores the receipt and its products. */
    public synchronized void insert(HangReceipt hangReceipt) {
        // The receipt row is written before its products, so the products are stored under a uid
        // that already has a row.
        insertRow(hangReceipt);
        HangOrderItemDao.getInstance().insertProducts(hangReceipt);
    }

    /** Rewrites the receipt and its products. */
    public synchronized void update(HangReceipt hangReceipt) {
        // Selects the row by uid, so getUid must match the uid used at insert, or nothing is
        // rewritten.
        updateRow(hangReceipt, "uid=?", new String[]{hangReceipt.getUid() + ""});
        HangOrderItemDao.getInstance().updateProducts(hangReceipt);
    }

    public synchronized void updateFlag(HangReceipt hangReceipt) {
        // Writes only the flag column and leaves the other columns and the products as they are.
        ContentValues values = new ContentValues();
        values.put("flag", hangReceipt.getFlag());
        database.update(tableName, values, "uid=?", new String[]{hangReceipt.getUid() + ""});
    }

    /** Removes the receipt and its products. */
    public synchronized void delete(HangReceipt hangReceipt) {
        deleteRows("uid=?", new String[]{hangReceipt.getUid() + ""});
        // Deletes the products straight from hangOrderItem by hangReceiptUid rather than through
        // HangOrderItemDao. Leaving this step out would leave orphan product rows behind.
        database.delete("hangOrderItem", "hangReceiptUid=?", new String[]{hangReceipt.getUid() + ""});
    }

    /** Replaces RamStatic.hangReceipts with the stored receipts, oldest first, with their products. */
    public synchronized void loadHangReceipts() {
        // A null selection reads every stored receipt. Products are then loaded with one query per
        // receipt.
        ArrayList<HangReceipt> receipts = queryRows(HangReceipt.class, null, null);
        for (HangReceipt receipt : receipts) {
            receipt.setProducts(HangOrderItemDao.getInstance().queryProducts("hangReceiptUid=?",
                    new String[]{receipt.getUid() + ""}));
        }
        // RamStatic.hangReceipts is cleared only after every read has finished, so an exception
        // while reading leaves the old list in place.
        RamStatic.hangReceipts.clear();
        RamStatic.hangReceipts.addAll(receipts);
    }
}
