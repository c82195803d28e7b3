/*
 * Keeps the unpackRecord table, one row per unPackUid, with caseItemProductUid,
 * caseProductItemRuleUId, atLeastNeedCaseItemProductStock and createTime. getInstance gives the
 * single instance, createTable makes the table, and insert stores a SdkCaseProductRequest as a
 * row.
 */
package cn.valririo.www.database;

import cn.valririo.www.mo.SdkCaseProductRequest;
import java.util.ArrayList;

/**
 * Case products unpacked at checkout, kept for the stock upload (table unpackRecord).
 */
public class UnpackRecordDao extends BaseDao {
    private static UnpackRecordDao instance;

    private UnpackRecordDao() {
        tableName = "unpackRecord";
    }

    public static synchronized UnpackRecordDao getInstance() {
        if (instance == null) {
            instance = new UnpackRecordDao();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // The table has no uid column, so uniqueness rests on unPackUid.
        database.execSQL("CREATE TABLE IF NOT EXISTS unpackRecord ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "unPackUid BIGINT(19),"
                + "caseItemProductUid BIGINT(19),"
                + "caseProductItemRuleUId BIGINT(19),"
                + "atLeastNeedCaseItemProductStock decimal(10,5),"
                + "createTime DATETIME,"
                + "UNIQUE(unPackUid));");
        return true;
    }

    /**
     * Synchronized on the instance, so concurrent inserts through it run one at a time.
     */
    public synchronized long insert(SdkCaseProductRequest request) {
        return insertRow(request);
    }
}
