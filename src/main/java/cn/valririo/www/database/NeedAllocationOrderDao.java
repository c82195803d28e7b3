/*
 * Creates the needAllocationOrder table for order headers with source, number, customer and remark
 * fields; only table creation is defined here.
 */
package cn.valririo.www.database;

import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * 拆单单据
 */
public class NeedAllocationOrderDao {

    private static NeedAllocationOrderDao dao;
    private SQLiteDatabase database;

    private NeedAllocationOrderDao() {
        database = DatabaseHelper.getDatabase();
    }

    public synchronized static NeedAllocationOrderDao getInstance() {
        if (dao == null) {
            dao = new NeedAllocationOrderDao();
        }

        return dao;
    }

    /**
     * Each call re-fetches the database handle first, and IF NOT EXISTS leaves an existing table
     * untouched.
     */
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // UNIQUE(orderSourceKey) allows one header per source key, so inserting a second row with
        // the same key fails the unique constraint.
        String createSql = "CREATE TABLE IF NOT EXISTS needAllocationOrder ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "orderSourceType TEXT,"
                + "orderSourceKey TEXT,"
                + "orderNumber TEXT,"
                + "createdDatetime TEXT,"
                + "customerName TEXT,"
                + "customerNumber TEXT,"
                + "customerTel TEXT,"
                + "remark TEXT,"
                + "UNIQUE(orderSourceKey));";

        database.execSQL(createSql);
        return true;
    }

}
