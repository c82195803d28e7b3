/*
 * Keeps the userOptionExt table of optionKey and optionValue pairs per user, one row per uid.
 * getInstance gives the single instance, createTable makes the table, and queryUserOptionExts
 * reads the matching rows as SyncUserOptionExt.
 */
package cn.valririo.www.database;

import cn.garravan.valririo.sync.entity.SyncUserOptionExt;
import java.util.ArrayList;

/**
 * Extra shop options from the back office (table userOptionExt).
 */
public class UserOptionExtDao extends BaseDao {
    private static UserOptionExtDao instance;

    private UserOptionExtDao() {
        tableName = "userOptionExt";
    }

    public static synchronized UserOptionExtDao getInstance() {
        if (instance == null) {
            instance = new UserOptionExtDao();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // Only uid is unique, so two rows with different uids can carry the same optionKey for one
        // user.
        database.execSQL("CREATE TABLE IF NOT EXISTS userOptionExt ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid BIGINT(19),"
                + "userId INTEGER,"
                + "optionKey varchar(64),"
                + "optionValue TEXT,"
                + "UNIQUE(uid));");
        return true;
    }

    public ArrayList<SyncUserOptionExt> queryUserOptionExts(String selection, String[] selectionArgs) {
        return queryRows(SyncUserOptionExt.class, selection, selectionArgs);
    }
}
