/*
 * Stores the shop's sales guides and reads them back as SdkGuider objects. queryByUids turns a
 * list of uids into one parameterised IN query that runs through query and then queryRows.
 */
package cn.valririo.www.database;

import cn.valririo.www.vo.SdkGuider;

import java.util.ArrayList;
import java.util.List;

/**
 * The shop's sales guides (table guider), filled by the master-data sync.
 */
public class GuiderDao extends BaseDao {
    private static GuiderDao instance;

    private GuiderDao() {
        tableName = "guider";
    }

    public static synchronized GuiderDao getInstance() {
        if (instance == null) {
            instance = new GuiderDao();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // enable is TINYINT(2), which SQLite treats as a plain integer.
        database.execSQL("CREATE TABLE IF NOT EXISTS guider ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid BIGINT(19),"
                + "userId INTEGER,"
                + "jobNumber varchar(32),"
                + "name varchar(64),"
                + "enable TINYINT(2),"
                + "createdDatetime DATETIME,"
                + "UNIQUE(uid));");
        return true;
    }

    public ArrayList<SdkGuider> query(String selection, String[] selectionArgs) {
        return queryRows(SdkGuider.class, selection, selectionArgs);
    }

    /** The guides with the given uids; an empty list gives an empty result. */
    public ArrayList<SdkGuider> queryByUids(List<Long> uids) {
        // Returns a fresh empty list without touching the database. A null list is not checked and
        // throws.
        if (uids.isEmpty()) {
            return new ArrayList<>();
        }
        // Builds one ? per uid, with each value passed as a string argument. For uids [7, 9], the
        // selection is "uid IN (?,?)" and args is {"7","9"}, which keeps the values out of the SQL
        // text.
        StringBuilder placeholders = new StringBuilder();
        String[] args = new String[uids.size()];
        for (int i = 0; i < uids.size(); i++) {
            placeholders.append(i == 0 ? "?" : ",?");
            args[i] = String.valueOf(uids.get(i));
        }
        // A uid that is not stored simply adds no row, so the result can be shorter than uids and
        // need not follow its order.
        return query("uid IN (" + placeholders + ")", args);
    }
}
