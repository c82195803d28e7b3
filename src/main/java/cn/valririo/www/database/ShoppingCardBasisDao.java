/*
 * Keeps the shoppingcardbasis table, which links a shopping card rule uid to a category uid, with
 * one row per uid. getInstance hands out a single lazily made instance, createTable makes the
 * table if it is absent, and query maps the selected rows to SyncShoppingCardBasis.
 */
package cn.valririo.www.database;

import cn.garravan.valririo.sync.entity.SyncShoppingCardBasis;
import java.util.ArrayList;

/**
 * The categories each shopping card rule applies to (table shoppingcardbasis).
 */
public class ShoppingCardBasisDao extends BaseDao {
    private static ShoppingCardBasisDao instance;

    private ShoppingCardBasisDao() {
        tableName = "shoppingcardbasis";
    }

    public static synchronized ShoppingCardBasisDao getInstance() {
        if (instance == null) {
            instance = new ShoppingCardBasisDao();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // IF NOT EXISTS leaves an existing table untouched, so a column added to this statement
        // never reaches a table that was already made.
        database.execSQL("CREATE TABLE IF NOT EXISTS shoppingcardbasis ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid BIGINT(19),"
                + "userId INTEGER,"
                + "shoppingCardRuleUid BIGINT(19),"
                + "categoryUid BIGINT(19),"
                + "UNIQUE(uid));");
        return true;
    }

    public ArrayList<SyncShoppingCardBasis> query(String selection, String[] selectionArgs) {
        return queryRows(SyncShoppingCardBasis.class, selection, selectionArgs);
    }
}
