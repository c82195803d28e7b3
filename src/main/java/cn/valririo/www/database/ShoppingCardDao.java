package cn.valririo.www.database;

import cn.garravan.valririo.sync.entity.SyncShoppingCardRule;
import java.util.ArrayList;

/**
 * Shopping card rules (table shoppingcardrule, shared with the promotion engine).
 */
public class ShoppingCardDao extends BaseDao {
    private static ShoppingCardDao instance;

    private ShoppingCardDao() {
        tableName = "shoppingcardrule";
    }

    public static synchronized ShoppingCardDao getInstance() {
        if (instance == null) {
            instance = new ShoppingCardDao();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // The promotion engine reads this table too; its schema is the engine's.
        for (String sql : cn.garravan.valririo.checkout.db.promotion.ShoppingCardRuleLoader.CREATE_TABLES) {
            database.execSQL(sql);
        }
        return true;
    }

    public ArrayList<SyncShoppingCardRule> query(String selection, String[] selectionArgs) {
        return queryRows(SyncShoppingCardRule.class, selection, selectionArgs);
    }
}
