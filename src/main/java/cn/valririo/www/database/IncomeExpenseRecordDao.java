/*
 * Records each cash-in or cash-out during a shift as a new row in incomeExpenseRecord. insert goes
 * through BaseDao.insertRow on the handle that createTable sets.
 */
package cn.valririo.www.database;

import cn.valririo.www.vo.CashIncomeExpenseRecord;
import java.util.ArrayList;

/**
 * Cash put into or taken out of the drawer during a shift (table incomeExpenseRecord).
 */
public class IncomeExpenseRecordDao extends BaseDao {
    private static IncomeExpenseRecordDao instance;

    private IncomeExpenseRecordDao() {
        tableName = "incomeExpenseRecord";
    }

    public static synchronized IncomeExpenseRecordDao getInstance() {
        if (instance == null) {
            instance = new IncomeExpenseRecordDao();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // Unlike the synced tables, this one has no uid column and no UNIQUE constraint, so every
        // insert adds a row, even when it is identical to an earlier one. Rows are told apart only
        // by the autoincrement id.
        database.execSQL("CREATE TABLE IF NOT EXISTS incomeExpenseRecord ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "cashierUid BIGINT(19),"
                + "amount decimal(10,5),"
                + "payMethodCode INTEGER,"
                + "datetime DATETIME,"
                + "remark TEXT,"
                + "typeUid BIGINT(19));");
        return true;
    }

    /**
     * Returns insertRow's result for the new row.
     */
    public synchronized long insert(CashIncomeExpenseRecord record) {
        return insertRow(record);
    }
}
