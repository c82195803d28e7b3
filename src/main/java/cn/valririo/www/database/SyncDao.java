package cn.valririo.www.database;

import cn.valririo.www.vo.SdkSync;
import java.util.ArrayList;

/**
 * Documents (stock flows) sent to this shop by another shop, waiting to be confirmed (table sdkSync).
 * fromSdkUser and toSdkUser hold the shops as JSON text, json the document.
 */
public class SyncDao extends BaseDao {
    private static SyncDao instance;

    private SyncDao() {
        tableName = "sdkSync";
    }

    public static synchronized SyncDao getInstance() {
        if (instance == null) {
            instance = new SyncDao();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        database.execSQL("CREATE TABLE IF NOT EXISTS sdkSync ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid BIGINT(19),"
                + "syncTypeNumber INTEGER,"
                + "datetime DATETIME,"
                + "fromSdkUser TEXT,"
                + "toSdkUser TEXT,"
                + "json TEXT,"
                + "remarks TEXT,"
                + "confirmed INTEGER,"
                + "hasSent INTEGER,"
                + "UNIQUE(uid));");
        return true;
    }

    public ArrayList<SdkSync> query(String selection, String[] selectionArgs) {
        return queryRows(SdkSync.class, selection, selectionArgs);
    }

    /** Stores a document pushed to the shop; one with the same uid is replaced. */
    public synchronized long insert(SdkSync sdkSync) {
        return insertRow(sdkSync);
    }

    public int count(String selection, String[] selectionArgs) {
        return (int) DatabaseHelper.countRows(tableName, selection, selectionArgs);
    }

    /** Rewrites the row with the entity's uid. */
    public synchronized int update(SdkSync sdkSync) {
        return updateRow(sdkSync, "uid=?", new String[]{sdkSync.getUid() + ""});
    }
}
