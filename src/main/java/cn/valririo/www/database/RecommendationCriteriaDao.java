/*
 * Creates the recommendationCriteria table and reads its rows as SdkRecommenDationCriteria objects
 * for a caller's WHERE clause, through a lazily created single instance.
 */
package cn.valririo.www.database;

import cn.valririo.www.vo.SdkRecommenDationCriteria;
import java.util.ArrayList;

/**
 * What a basket must hold for a recommendation rule to apply (table recommendationCriteria).
 */
public class RecommendationCriteriaDao extends BaseDao {
    private static RecommendationCriteriaDao instance;

    private RecommendationCriteriaDao() {
        tableName = "recommendationCriteria";
    }

    public static synchronized RecommendationCriteriaDao getInstance() {
        if (instance == null) {
            instance = new RecommendationCriteriaDao();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // Each criterion row names its rule by ruleUid and the entity it tests by entityType and
        // entityKey; several rows can share one ruleUid since only uid is unique.
        database.execSQL("CREATE TABLE IF NOT EXISTS recommendationCriteria ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid BIGINT(19),"
                + "userId INTEGER,"
                + "ruleUid BIGINT(19),"
                + "entityType varchar(64),"
                + "entityKey BIGINT(19),"
                + "includeType INTEGER,"
                + "UNIQUE(uid));");
        return true;
    }

    /**
     * The selection and its arguments pass straight to queryRows; no filter or order is added
     * here.
     */
    public ArrayList<SdkRecommenDationCriteria> query(String selection, String[] selectionArgs) {
        return queryRows(SdkRecommenDationCriteria.class, selection, selectionArgs);
    }
}
