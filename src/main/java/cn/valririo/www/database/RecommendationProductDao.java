/*
 * Creates the recommendationProduct table, which pairs a rule's ruleUid with each recommended
 * productUid, and reads its rows through a lazily created single instance.
 */
package cn.valririo.www.database;

import cn.valririo.www.vo.SdkRecommenDationProduct;
import java.util.ArrayList;

/**
 * Products recommended by each recommendation rule (table recommendationProduct).
 */
public class RecommendationProductDao extends BaseDao {
    private static RecommendationProductDao instance;

    private RecommendationProductDao() {
        tableName = "recommendationProduct";
    }

    public static synchronized RecommendationProductDao getInstance() {
        if (instance == null) {
            instance = new RecommendationProductDao();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // Only uid is unique, so a rule can list many products and the same product can appear
        // under several rules or twice under one.
        database.execSQL("CREATE TABLE IF NOT EXISTS recommendationProduct ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid BIGINT(19),"
                + "userId INTEGER,"
                + "ruleUid BIGINT(19),"
                + "productUid BIGINT(19),"
                + "UNIQUE(uid));");
        return true;
    }

    /**
     * To get one rule's products, pass "ruleUid=?" with the rule's uid as the argument.
     */
    public ArrayList<SdkRecommenDationProduct> query(String selection, String[] selectionArgs) {
        return queryRows(SdkRecommenDationProduct.class, selection, selectionArgs);
    }
}
