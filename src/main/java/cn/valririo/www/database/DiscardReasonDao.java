/*
 * Stores discard reasons. query reads them back as SyncDiscardReason objects, while delete and
 * insert change single rows keyed by uid. All three methods work on the handle that createTable
 * sets.
 */
package cn.valririo.www.database;

import cn.garravan.valririo.sync.entity.SyncDiscardReason;
import java.util.ArrayList;

/**
 * Reasons for discarding stock (table discardReason).
 */
public class DiscardReasonDao extends BaseDao {
    private static DiscardReasonDao instance;

    private DiscardReasonDao() {
        tableName = "discardReason";
    }

    public static synchronized DiscardReasonDao getInstance() {
        if (instance == null) {
            instance = new DiscardReasonDao();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // enable is a plain INTEGER with no range check. UNIQUE(uid) allows only one row per
        // reason uid.
        database.execSQL("CREATE TABLE IF NOT EXISTS discardReason ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid BIGINT(19),"
                + "userId INTEGER,"
                + "detail varchar(64),"
                + "enable INTEGER,"
                + "UNIQUE(uid));");
        return true;
    }

    public ArrayList<SyncDiscardReason> query(String selection, String[] selectionArgs) {
        return queryRows(SyncDiscardReason.class, selection, selectionArgs);
    }

    /**
     * Matches on uid alone, which is turned into a string for the ? argument, and returns
     * deleteRows' result. Other fields of reason are not compared.
     */
    public synchronized int delete(SyncDiscardReason reason) {
        return deleteRows("uid=?", new String[]{reason.getUid() + ""});
    }

    /**
     * Because of UNIQUE(uid), the table never holds two rows for one uid, whatever insertRow does
     * with a uid that is already stored.
     */
    public synchronized long insert(SyncDiscardReason reason) {
        return insertRow(reason);
    }
}
