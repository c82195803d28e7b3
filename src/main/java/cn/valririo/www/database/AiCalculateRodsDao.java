/*
 * Lazily built singleton that owns the tableAiCalculateRods schema, which keeps one row per user
 * with two last-modified text values. createTable reads the handle again from DatabaseHelper and
 * then runs an idempotent CREATE TABLE IF NOT EXISTS.
 */
package cn.valririo.www.database;

import com.tencent.wcdb.database.SQLiteDatabase;

public class AiCalculateRodsDao {

    private static AiCalculateRodsDao instance;

    private SQLiteDatabase db = DatabaseHelper.getDatabase();

    private AiCalculateRodsDao() {
    }

    public synchronized static AiCalculateRodsDao getInstance() {
        if (instance == null) {
            instance = new AiCalculateRodsDao();
        }
        return instance;
    }

    public boolean createTable() {
        db = DatabaseHelper.getDatabase();
        // UNIQUE(userId) limits the table to one row per user, so later writers must update that
        // row instead of adding another.
        String sql = "CREATE TABLE IF NOT EXISTS tableAiCalculateRods ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId INTEGER,"                      // 用户ID
                + "rknnLastModifiedTime TEXT,"            // rknn文件 上次修改时间
                + "codeLastModifiedTime TEXT,"            // code 上次修改时间
                + "UNIQUE(userId));";
        db.execSQL(sql);

        return true;
    }
}
