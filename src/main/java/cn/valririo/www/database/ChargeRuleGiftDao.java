/*
 * Makes the chargeRuleGiftItem table and reads its rows into SyncChargeRuleGiftItem objects, one
 * per gift, each tied to its recharge rule by chargeRuleUid.
 */
package cn.valririo.www.database;

import cn.garravan.valririo.sync.entity.SyncChargeRuleGiftItem;
import java.util.ArrayList;

/**
 * Gifts of the recharge rules (table chargeRuleGiftItem).
 */
public class ChargeRuleGiftDao extends BaseDao {
    private static ChargeRuleGiftDao instance;

    private ChargeRuleGiftDao() {
        tableName = "chargeRuleGiftItem";
    }

    public static synchronized ChargeRuleGiftDao getInstance() {
        if (instance == null) {
            instance = new ChargeRuleGiftDao();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // UNIQUE(uid) keeps one row per gift uid, though SQLite still allows several rows whose
        // uid is null.
        database.execSQL("CREATE TABLE IF NOT EXISTS chargeRuleGiftItem ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid BIGINT(19),"
                + "userId INTEGER,"
                + "chargeRuleUid BIGINT(19),"
                + "giftType INTEGER,"
                + "giftCouponUid BIGINT(19),"
                + "giftShoppingCardRuleUid BIGINT(19),"
                + "giftProductUid BIGINT(19),"
                + "giftQuantity decimal(10,5),"
                + "UNIQUE(uid));");
        return true;
    }

    public ArrayList<SyncChargeRuleGiftItem> query(String selection, String[] selectionArgs) {
        // To get the gifts of one rule, pass "chargeRuleUid=?" with that rule's uid; rows come
        // back in rowid order.
        return queryRows(SyncChargeRuleGiftItem.class, selection, selectionArgs);
    }
}
