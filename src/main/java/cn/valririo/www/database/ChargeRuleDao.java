/*
 * Makes the chargerule table and turns its rows into ChargeRule objects; unlike the other DAOs,
 * the caller runs the query itself and hands the cursor to fromCursor.
 */
package cn.valririo.www.database;

import android.database.Cursor;
import cn.valririo.www.mo.ChargeRule;
import java.util.ArrayList;
import java.util.List;

/**
 * Recharge rules: what a customer gets for topping up (table chargerule).
 */
public class ChargeRuleDao extends BaseDao {
    private static ChargeRuleDao instance;

    private ChargeRuleDao() {
        tableName = "chargerule";
    }

    public static synchronized ChargeRuleDao getInstance() {
        if (instance == null) {
            instance = new ChargeRuleDao();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // For a Date field, BaseDao reads expiredDate back as text: a value longer than 10
        // characters is parsed as yyyy-MM-dd HH:mm:ss, a 10-character one as the start of that
        // day, and text that fails to parse gives null.
        database.execSQL("CREATE TABLE IF NOT EXISTS chargerule ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid BIGINT(19),"
                + "userId INTEGER,"
                + "requireAmount decimal(10,5),"
                + "chargeType INTEGER,"
                + "giftType INTEGER,"
                + "giftAmount decimal(10,5),"
                + "giftPoint decimal(10,5),"
                + "chargeShoppingCardRuleUid BIGINT(19),"
                + "chargeShoppingCardRuleName varchar(64),"
                + "giftShoppingCardRuleUid BIGINT(19),"
                + "giftShoppingCardRuleName varchar(64),"
                + "enable INTEGER,"
                + "customerCategoryUid BIGINT(19),"
                + "expiredDate DATETIME,"
                + "UNIQUE(uid));");
        return true;
    }

    /** Reads every row of a cursor over this table, then closes the cursor. */
    public List<ChargeRule> fromCursor(Cursor cursor) {
        List<ChargeRule> rules = new ArrayList<>();
        try {
            // moveToNext starts from the cursor's current position, so a cursor already moved onto
            // its first row loses that row.
            while (cursor.moveToNext()) {
                rules.add(readRow(cursor, ChargeRule.class));
            }
        } finally {
            // Closing in finally frees the cursor even when readRow throws.
            cursor.close();
        }
        return rules;
    }
}
