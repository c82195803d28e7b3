/*
 * Stores customer tags, each row carrying a groupUid, and returns matching rows as SyncCustomerTag
 * objects through BaseDao.queryRows on the shared database handle.
 */
package cn.valririo.www.database;

import cn.garravan.valririo.sync.entity.SyncCustomerTag;
import java.util.ArrayList;

/**
 * Customer tags (table customertag).
 */
public class CustomerTagDao extends BaseDao {
    private static CustomerTagDao instance;

    private CustomerTagDao() {
        tableName = "customertag";
    }

    public static synchronized CustomerTagDao getInstance() {
        if (instance == null) {
            instance = new CustomerTagDao();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // SQLite does not enforce the varchar(64) length, so longer names are stored whole.
        // UNIQUE(uid) is the only constraint besides the key.
        database.execSQL("CREATE TABLE IF NOT EXISTS customertag ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid BIGINT(19),"
                + "userId INTEGER,"
                + "groupUid BIGINT(19),"
                + "name varchar(64),"
                + "UNIQUE(uid));");
        return true;
    }

    /**
     * Passes selection and its ? arguments to queryRows unchanged, in the same way
     * GuiderDao.queryByUids passes its IN list.
     */
    public ArrayList<SyncCustomerTag> query(String selection, String[] selectionArgs) {
        return queryRows(SyncCustomerTag.class, selection, selectionArgs);
    }
}
