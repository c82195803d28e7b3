/*
 * Keeps the header of each self-service order in selfServiceOrder, keyed by orderNo, and lets
 * callers list, store and remove orders; the items live in selfServiceOrderItem under the same
 * orderNo.
 */
package cn.valririo.www.database;

import cn.garravan.valririo.sync.entity.SyncSelfServiceOrder;
import java.util.ArrayList;

/**
 * Self-service orders waiting at a table (table selfServiceOrder).
 */
public class SelfOrderRepository extends BaseDao {
    private static SelfOrderRepository instance;

    private SelfOrderRepository() {
        tableName = "selfServiceOrder";
    }

    public static synchronized SelfOrderRepository getInstance() {
        if (instance == null) {
            instance = new SelfOrderRepository();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // orderNo carries the UNIQUE constraint in place of a server uid, and it is also the key
        // that delete matches on.
        database.execSQL("CREATE TABLE IF NOT EXISTS selfServiceOrder ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "orderNo varchar(64),"
                + "createTime DATETIME,"
                + "comment TEXT,"
                + "customerName varchar(64),"
                + "customerNumber varchar(64),"
                + "customerTel varchar(64),"
                + "peopleNum INTEGER,"
                + "restaurantAreaName varchar(64),"
                + "restaurantTableName varchar(64),"
                + "UNIQUE(orderNo));");
        return true;
    }

    public ArrayList<SyncSelfServiceOrder> query(String selection, String[] selectionArgs) {
        return queryRows(SyncSelfServiceOrder.class, selection, selectionArgs);
    }

    /** Stores an order pushed to the shop; one with the same orderNo is replaced. */
    public synchronized long insert(SyncSelfServiceOrder order) {
        return insertRow(order);
    }

    /**
     * Synchronized on the instance together with insert, so storing and removing orders run one
     * after the other.
     */
    public synchronized int delete(SyncSelfServiceOrder order) {
        // Deletes only the order row; its items and their attributes need their own deletes. A
        // null orderNo becomes the string "null" through the concatenation.
        return deleteRows("orderNo=?", new String[]{order.getOrderNo() + ""});
    }
}
