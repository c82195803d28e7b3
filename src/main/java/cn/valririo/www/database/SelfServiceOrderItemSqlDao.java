/*
 * Stores the items of self-service orders, several per orderNo, and lists, adds and removes them;
 * each item's autoincrement id is the key its attributes point to.
 */
package cn.valririo.www.database;

import cn.garravan.valririo.sync.entity.SyncSelfServiceOrderItem;
import java.util.ArrayList;

/**
 * Items of the self-service orders (table selfServiceOrderItem).
 */
public class SelfServiceOrderItemSqlDao extends BaseDao {
    private static SelfServiceOrderItemSqlDao instance;

    private SelfServiceOrderItemSqlDao() {
        tableName = "selfServiceOrderItem";
    }

    public static synchronized SelfServiceOrderItemSqlDao getInstance() {
        if (instance == null) {
            instance = new SelfServiceOrderItemSqlDao();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // There is no UNIQUE constraint, so storing the same pushed item twice gives two rows with
        // different ids.
        database.execSQL("CREATE TABLE IF NOT EXISTS selfServiceOrderItem ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "orderNo varchar(64),"
                + "productUid BIGINT(19),"
                + "productName varchar(64),"
                + "productQuantity decimal(10,5),"
                + "comment TEXT);");
        return true;
    }

    public ArrayList<SyncSelfServiceOrderItem> query(String selection, String[] selectionArgs) {
        return queryRows(SyncSelfServiceOrderItem.class, selection, selectionArgs);
    }

    /** Stores an item of a pushed order; returns its id, which its attributes name as productOrderItemId. */
    public synchronized long insert(SyncSelfServiceOrderItem item) {
        return insertRow(item);
    }

    public synchronized int delete(SyncSelfServiceOrderItem item) {
        // Matches on the local id only, so the item must carry the id returned by insert or read
        // back by query; its attributes are not removed.
        return deleteRows("id=?", new String[]{item.getId() + ""});
    }
}
