/*
 * Keeps the userOption table: balance rounding and wipe-zero switches, stockBelowZero,
 * customerPayAuth, customerRechargeToHeadquarter, and service and tax fee rates, one row per
 * userId. createTable makes the table once, and queryUserOptions reads the rows matching a
 * selection as SyncUserOption.
 */
package cn.valririo.www.database;

import cn.garravan.valririo.sync.entity.SyncUserOption;
import java.util.ArrayList;

/**
 * The shop's options from the back office (table userOption).
 */
public class UserOptionDao extends BaseDao {
    private static UserOptionDao instance;

    private UserOptionDao() {
        tableName = "userOption";
    }

    public static synchronized UserOptionDao getInstance() {
        if (instance == null) {
            instance = new UserOptionDao();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // The table is keyed by userId alone and has no uid column, so each user has at most one
        // options row. decimal(10,5) only gives SQLite numeric affinity, so the stated precision
        // is not enforced.
        database.execSQL("CREATE TABLE IF NOT EXISTS userOption ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId INTEGER,"
                + "balanceRoundingFen INTEGER,"
                + "stockBelowZero INTEGER,"
                + "balanceRoundingJiao INTEGER,"
                + "balanceRoundingYuan INTEGER,"
                + "balanceWipeZeroFen INTEGER,"
                + "balanceWipeZeroJiao INTEGER,"
                + "customerPayAuth INTEGER,"
                + "customerRechargeToHeadquarter INTEGER,"
                + "serviceFeeRate decimal(10,5),"
                + "taxFeeRate decimal(10,5),"
                + "UNIQUE(userId));");
        return true;
    }

    public ArrayList<SyncUserOption> queryUserOptions(String selection, String[] selectionArgs) {
        return queryRows(SyncUserOption.class, selection, selectionArgs);
    }
}
