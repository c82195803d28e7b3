/*
 * Keeps the customerManagement table of named settings, each with an enable flag, one row per uid.
 * The single instance comes from getInstance, createTable has to run before any query can find the
 * table, and queryManagements maps the rows matching a selection to SyncCustomerManagement.
 */
package cn.valririo.www.database;

import cn.garravan.valririo.sync.entity.SyncCustomerManagement;
import java.util.ArrayList;

/**
 * Customer management settings of the shop (table customerManagement).
 */
public class SyncCustomerManagementDao extends BaseDao {
    private static SyncCustomerManagementDao instance;

    private SyncCustomerManagementDao() {
        tableName = "customerManagement";
    }

    /**
     * Synchronized, so two threads calling at the same moment cannot each build their own
     * instance.
     */
    public static synchronized SyncCustomerManagementDao getInstance() {
        if (instance == null) {
            instance = new SyncCustomerManagementDao();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        database.execSQL("CREATE TABLE IF NOT EXISTS customerManagement ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid BIGINT(19),"
                + "userId INTEGER,"
                + "name varchar(64),"
                + "enable INTEGER,"
                + "UNIQUE(uid));");
        return true;
    }

    public ArrayList<SyncCustomerManagement> queryManagements(String selection, String[] selectionArgs) {
        return queryRows(SyncCustomerManagement.class, selection, selectionArgs);
    }
}
