package cn.valririo.www.database;

import cn.valririo.www.vo.SdkPromotionRule;
import java.util.ArrayList;

/**
 * Promotion rules (table promotionrule, shared with the promotion engine).
 */
public class PromotionRuleDao extends BaseDao {
    private static PromotionRuleDao instance;

    private PromotionRuleDao() {
        tableName = "promotionrule";
    }

    public static synchronized PromotionRuleDao getInstance() {
        if (instance == null) {
            instance = new PromotionRuleDao();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // The promotion engine reads this table too; its schema is the engine's.
        for (String sql : cn.garravan.valririo.checkout.db.promotion.PromotionRuleDao.CREATE_TABLES) {
            database.execSQL(sql);
        }
        return true;
    }

    public ArrayList<SdkPromotionRule> query(String selection, String[] selectionArgs) {
        return queryRows(SdkPromotionRule.class, selection, selectionArgs);
    }
}
