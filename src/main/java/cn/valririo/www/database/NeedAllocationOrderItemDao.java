/*
 * Creates the needAllocationOrderItem table for order lines carrying product, supplier, unit,
 * quantity and sorting fields; its rows share the orderSourceKey column used by
 * needAllocationOrder, and only table creation is defined here.
 */
package cn.valririo.www.database;

import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * 拆单明细
 */
public class NeedAllocationOrderItemDao {
    private static NeedAllocationOrderItemDao dao;
    private SQLiteDatabase database;

    private NeedAllocationOrderItemDao() {
        database = DatabaseHelper.getDatabase();
    }

    public synchronized static NeedAllocationOrderItemDao getInstance() {
        if (dao == null) {
            dao = new NeedAllocationOrderItemDao();
        }

        return dao;
    }

    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // The unique key is the pair of order and item source keys, so the same item key may
        // appear under different orders but only once within an order. Quantities are stored as
        // decimal(10,5) alongside their unit uids.
        String createSql = "CREATE TABLE IF NOT EXISTS needAllocationOrderItem ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "orderSourceType TEXT,"
                + "orderSourceKey TEXT,"
                + "orderItemSourceKey TEXT,"
                + "productUid INTEGER,"
                + "supplierUid INTEGER,"
                + "quantity decimal(10,5),"
                + "productUnitUid INTEGER,"
                + "remark TEXT,"
                + "sortingQty decimal(10,5),"
                + "sortingProductUnitUid INTEGER,"
                + "productUnitName TEXT,"
                + "shortageQuantity decimal(10,5),"
                + "UNIQUE(orderSourceKey, orderItemSourceKey));";
        database.execSQL(createSql);


        return true;
    }
}
