/*
 * Keeps synced payment and face-pay settings in table apiConfig and reads matching rows back as
 * SyncApiConfig objects. createTable also points the inherited handle at DatabaseHelper's shared
 * database.
 */
package cn.valririo.www.database;

import cn.garravan.valririo.sync.entity.SyncApiConfig;
import java.util.ArrayList;

/**
 * Payment and face-pay service settings synced from the server, one row per type number (table apiConfig).
 */
public class DbHelper extends BaseDao {
    private static DbHelper instance;

    private DbHelper() {
        tableName = "apiConfig";
    }

    public static synchronized DbHelper getInstance() {
        if (instance == null) {
            instance = new DbHelper();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // The only uniqueness rule is on uid. typeNumber carries no constraint, and key and
        // customJson are free TEXT whose content SQLite does not check.
        database.execSQL("CREATE TABLE IF NOT EXISTS apiConfig ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid BIGINT(19),"
                + "userId INTEGER,"
                + "typeNumber INTEGER,"
                + "key TEXT,"
                + "merchantId varchar(64),"
                + "operatorNo varchar(64),"
                + "customJson TEXT,"
                + "UNIQUE(uid));");
        return true;
    }

    /**
     * Hands the WHERE text and its ? arguments to queryRows.
     */
    public ArrayList<SyncApiConfig> query(String selection, String[] selectionArgs) {
        return queryRows(SyncApiConfig.class, selection, selectionArgs);
    }
}
