/*
 * Stores the synced rates of how many points pay for an amount, and reads matching rows back as
 * SyncCustomerPointExchangeAmount objects through BaseDao.queryRows. The single shared instance
 * comes from getInstance. createTable also sets the inherited database handle from DatabaseHelper.
 */
package cn.valririo.www.database;

import cn.garravan.valririo.sync.entity.SyncCustomerPointExchangeAmount;
import java.util.ArrayList;

/**
 * How many points pay for an amount (table CustomerPointExchangeAmount, also read by the promotion engine).
 */
public class CustomerPointExchangeAmountDao extends BaseDao {
    private static CustomerPointExchangeAmountDao instance;

    private CustomerPointExchangeAmountDao() {
        tableName = "CustomerPointExchangeAmount";
    }

    /**
     * Builds the one instance on first call. Being synchronized, two threads starting together
     * cannot build two instances.
     */
    public static synchronized CustomerPointExchangeAmountDao getInstance() {
        if (instance == null) {
            instance = new CustomerPointExchangeAmountDao();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // IF NOT EXISTS makes repeat calls harmless, such as the ones DatabaseHelper.initDatabase
        // makes after a reset. UNIQUE(uid) keeps at most one row per uid.
        database.execSQL("CREATE TABLE IF NOT EXISTS CustomerPointExchangeAmount ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid BIGINT(19),"
                + "userId INTEGER,"
                + "amountToExchange decimal(10,5),"
                + "pointExchangeAmount decimal(10,5),"
                + "isPoint INTEGER,"
                + "UNIQUE(uid));");
        return true;
    }

    public ArrayList<SyncCustomerPointExchangeAmount> queryExchangeAmounts(String selection, String[] selectionArgs) {
        return queryRows(SyncCustomerPointExchangeAmount.class, selection, selectionArgs);
    }
}
