/*
 * Creates the secondScreenAD table and reads ad rows as SyncSecondScreenAD objects for a caller's
 * WHERE clause, through a lazily created single instance.
 */
package cn.valririo.www.database;

import cn.garravan.valririo.sync.entity.SyncSecondScreenAD;
import java.util.ArrayList;

/**
 * The ads of the second screen and of the kiosk's idle screen, synced with the master data (table
 * secondScreenAD).
 */
public class SecondScreenADDao extends BaseDao {
    private static SecondScreenADDao instance;

    private SecondScreenADDao() {
        tableName = "secondScreenAD";
    }

    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized SecondScreenADDao getInstance() {
        if (instance == null) {
            instance = new SecondScreenADDao();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // No userId column is kept here, unlike most tables in this package; enabled is a plain
        // INTEGER, so a caller wanting only active ads filters on it in the selection.
        database.execSQL("CREATE TABLE IF NOT EXISTS secondScreenAD ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid BIGINT(19),"
                + "adType INTEGER,"
                + "rangeType INTEGER,"
                + "enabled INTEGER,"
                + "fileUrl TEXT,"
                + "UNIQUE(uid));");
        return true;
    }

    public ArrayList<SyncSecondScreenAD> query(String selection, String[] selectionArgs) {
        return queryRows(SyncSecondScreenAD.class, selection, selectionArgs);
    }
}
