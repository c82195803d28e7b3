/*
 * Keeps the point mall's exchange rules in the SQLite table CustomerPointExchangeRule, behind one
 * lazily created shared instance. It runs no query of its own. createTable builds the table and
 * sets the database, and fromCursor turns a row of a cursor opened elsewhere into a rule object.
 */
package cn.valririo.www.database;

import android.database.Cursor;
import cn.garravan.valririo.sync.entity.SyncCustomerPointExchangeRule;
import java.util.ArrayList;

/**
 * What a customer can get for points in the point mall (table CustomerPointExchangeRule).
 */
public class PointExchangeRuleDao extends BaseDao {
    private static PointExchangeRuleDao instance;

    private PointExchangeRuleDao() {
        tableName = "CustomerPointExchangeRule";
    }

    public static synchronized PointExchangeRuleDao getInstance() {
        if (instance == null) {
            instance = new PointExchangeRuleDao();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // UNIQUE(uid) gives at most one rule per uid.
        database.execSQL("CREATE TABLE IF NOT EXISTS CustomerPointExchangeRule ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid BIGINT(19),"
                + "userId INTEGER,"
                + "giftType INTEGER,"
                + "giftUserId INTEGER,"
                + "giftUid BIGINT(19),"
                + "giftQuantity decimal(10,5),"
                + "amountToExchange decimal(10,5),"
                + "pointToExchange decimal(10,5),"
                + "maxQuantity INTEGER,"
                + "exchangedQuantity INTEGER,"
                + "exchangePersonLimit INTEGER,"
                + "createdDateTime DATETIME,"
                + "updateDateTime DATETIME,"
                + "enable INTEGER,"
                + "description TEXT,"
                + "UNIQUE(uid));");
        return true;
    }

    /** Reads the cursor's current row. */
    public SyncCustomerPointExchangeRule fromCursor(Cursor cursor) {
        return readRow(cursor, SyncCustomerPointExchangeRule.class);
    }
}
