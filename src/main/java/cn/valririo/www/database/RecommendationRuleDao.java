/*
 * Creates the recommendationRule table and reads rule rows, whose uid the criteria and product
 * tables refer to as ruleUid, through a lazily created single instance.
 */
package cn.valririo.www.database;

import cn.valririo.www.vo.SdkRecommenDationRule;
import java.util.ArrayList;

/**
 * Product recommendation rules (table recommendationRule).
 */
public class RecommendationRuleDao extends BaseDao {
    private static RecommendationRuleDao instance;

    private RecommendationRuleDao() {
        tableName = "recommendationRule";
    }

    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized RecommendationRuleDao getInstance() {
        if (instance == null) {
            instance = new RecommendationRuleDao();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // enable is a plain INTEGER; query applies no filter of its own, so a caller wanting only
        // enabled rules must put that in the selection.
        database.execSQL("CREATE TABLE IF NOT EXISTS recommendationRule ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid BIGINT(19),"
                + "userId INTEGER,"
                + "name varchar(64),"
                + "enable INTEGER,"
                + "UNIQUE(uid));");
        return true;
    }

    public ArrayList<SdkRecommenDationRule> query(String selection, String[] selectionArgs) {
        return queryRows(SdkRecommenDationRule.class, selection, selectionArgs);
    }
}
