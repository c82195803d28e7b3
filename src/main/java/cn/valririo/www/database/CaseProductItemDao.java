/*
 * Keeps the case-to-item product links in their own table: createTable makes it, query reads rows
 * into SdkCaseProductItemForRetail objects by column name, and delete removes them.
 */
package cn.valririo.www.database;

import cn.valririo.www.vo.SdkCaseProductItemForRetail;
import java.util.ArrayList;

/**
 * Case products and the item product each one unpacks into (table caseProductItem).
 */
public class CaseProductItemDao extends BaseDao {
    private static CaseProductItemDao instance;

    private CaseProductItemDao() {
        // The table name must be set here, because queryRows and deleteRows in BaseDao use it on
        // every call.
        tableName = "caseProductItem";
    }

    public static synchronized CaseProductItemDao getInstance() {
        if (instance == null) {
            instance = new CaseProductItemDao();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // IF NOT EXISTS makes a second call do nothing, so a column added here never reaches a
        // table that already exists.
        database.execSQL("CREATE TABLE IF NOT EXISTS caseProductItem ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid BIGINT(19),"
                + "userId INTEGER,"
                + "caseProductUid BIGINT(19),"
                + "caseItemProductUid BIGINT(19),"
                + "caseItemProductQuantity decimal(10,5),"
                + "UNIQUE(uid));");
        return true;
    }

    public ArrayList<SdkCaseProductItemForRetail> query(String selection, String[] selectionArgs) {
        return queryRows(SdkCaseProductItemForRetail.class, selection, selectionArgs);
    }

    public synchronized int delete(String selection, String[] selectionArgs) {
        return deleteRows(selection, selectionArgs);
    }
}
