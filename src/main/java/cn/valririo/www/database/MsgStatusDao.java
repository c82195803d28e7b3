/*
 * Creates the msgStatus table, which pairs a message uid with a status code; only table creation
 * is defined here.
 */
package cn.valririo.www.database;

import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * 消息盒子对应的状态类
 */
public class MsgStatusDao {
    private static MsgStatusDao dao;
    private SQLiteDatabase database;

    private MsgStatusDao() {
        database = DatabaseHelper.getDatabase();
    }

    public synchronized static MsgStatusDao getInstance() {
        if (dao == null) {
            dao = new MsgStatusDao();
        }

        return dao;
    }

    public boolean createTable() {
        database = DatabaseHelper.getDatabase();

        // UNIQUE(msgUid) keeps one status row per message, and status defaults to 0 when unset.
        String createSql = "CREATE TABLE IF NOT EXISTS msgStatus (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "msgUid INTEGER," +
                "status INT(2) DEFAULT 0," +
                "UNIQUE(msgUid));";
        database.execSQL(createSql);


        return true;
    }


}
