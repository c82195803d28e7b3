/*
 * Stores customer tag groups with their groupType and isRequired values, and reads matching rows
 * back as SyncCustomerTagGroup objects. The single instance comes from getInstance.
 */
package cn.valririo.www.database;

import cn.garravan.valririo.sync.entity.SyncCustomerTagGroup;
import java.util.ArrayList;

/**
 * Groups of customer tags (table customertaggroup).
 */
public class CustomerTagManager extends BaseDao {
    private static CustomerTagManager instance;

    private CustomerTagManager() {
        tableName = "customertaggroup";
    }

    public static synchronized CustomerTagManager getInstance() {
        if (instance == null) {
            instance = new CustomerTagManager();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // groupType and isRequired are plain INTEGER columns, so SQLite puts no range on them. IF
        // NOT EXISTS leaves a table that already exists, and its rows, untouched. UNIQUE(uid)
        // allows one row per uid.
        database.execSQL("CREATE TABLE IF NOT EXISTS customertaggroup ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid BIGINT(19),"
                + "userId INTEGER,"
                + "name varchar(64),"
                + "groupType INTEGER,"
                + "isRequired INTEGER,"
                + "UNIQUE(uid));");
        return true;
    }

    /**
     * Null selection and selectionArgs are handed on as they are.
     */
    public ArrayList<SyncCustomerTagGroup> query(String selection, String[] selectionArgs) {
        return queryRows(SyncCustomerTagGroup.class, selection, selectionArgs);
    }
}
