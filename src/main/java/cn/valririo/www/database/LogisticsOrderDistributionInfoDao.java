/*
 * Creates the logisticsorderdistributioninfo table, whose rows carry a logistics order uid,
 * deliverer details, a status and content; no reads or writes are defined here.
 */
package cn.valririo.www.database;

import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * 物流轨迹dao
 */
public class LogisticsOrderDistributionInfoDao {

    private SQLiteDatabase database;
    private static LogisticsOrderDistributionInfoDao dao;

    private LogisticsOrderDistributionInfoDao() {
        database = DatabaseHelper.getDatabase();
    }

    public synchronized static LogisticsOrderDistributionInfoDao getInstance() {
        if (dao == null) {
            dao = new LogisticsOrderDistributionInfoDao();
        }

        return dao;
    }

    /**
     * Refreshes the shared handle before creating the table, and IF NOT EXISTS leaves an existing
     * table untouched on repeat calls.
     */
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // There is no unique key besides id, so several rows may share the same logisticsOrderUid.
        String createSql = "CREATE TABLE IF NOT EXISTS logisticsorderdistributioninfo(" +
                " id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                "userId INTEGER," +
                "logisticsOrderUid INTEGER," +
                "updateTime TEXT," +
                "deliverName TEXT," +
                "deliverTel TEXT," +
                "currentStatus INTEGER," +
                "content TEXT" +
                ");";
        database.execSQL(createSql);

        return true;
    }

}
