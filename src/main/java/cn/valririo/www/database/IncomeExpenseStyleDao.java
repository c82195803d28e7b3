/*
 * Stores the synced kinds of cash income and expense and reads matching rows back as
 * SdkSyncIncomeExpenseStyle objects through queryRows.
 */
package cn.valririo.www.database;

import cn.valririo.www.vo.SdkSyncIncomeExpenseStyle;
import java.util.ArrayList;

/**
 * Kinds of cash income and expense (table incomeExpenseStyle).
 */
public class IncomeExpenseStyleDao extends BaseDao {
    private static IncomeExpenseStyleDao instance;

    private IncomeExpenseStyleDao() {
        tableName = "incomeExpenseStyle";
    }

    public static synchronized IncomeExpenseStyleDao getInstance() {
        if (instance == null) {
            instance = new IncomeExpenseStyleDao();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // type and enable are plain INTEGER columns with no range check. UNIQUE(uid) keeps one row
        // per style, and IF NOT EXISTS makes repeat calls from DatabaseHelper harmless.
        database.execSQL("CREATE TABLE IF NOT EXISTS incomeExpenseStyle ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid BIGINT(19),"
                + "userId INTEGER,"
                + "content varchar(64),"
                + "type INTEGER,"
                + "enable INTEGER,"
                + "UNIQUE(uid));");
        return true;
    }

    /**
     * Passes the WHERE text and its ? arguments on unchanged. Null for both selects every row, as
     * HangReceiptStore.loadHangReceipts does with queryRows.
     */
    public ArrayList<SdkSyncIncomeExpenseStyle> query(String selection, String[] selectionArgs) {
        return queryRows(SdkSyncIncomeExpenseStyle.class, selection, selectionArgs);
    }
}
