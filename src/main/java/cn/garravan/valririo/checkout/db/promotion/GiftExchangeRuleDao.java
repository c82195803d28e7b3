package cn.garravan.valririo.checkout.db.promotion;

import android.database.Cursor;

import cn.garravan.valririo.checkout.promotion.GiftExchangeRule;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads point exchange rules (points plus money for a gift product) from the synced
 * pointexchangerule table, whose schema CustomerPointDao carries. As the exchange code reads
 * them, giftMinCount carries the rule's maximum exchanges, giftMaxCount the exchanges already
 * made and giftType the limit per person.
 */
public class GiftExchangeRuleDao extends BaseDao {

    /**
     * Enabled rules of the given gift type whose gift is one of the given products.
     */
    public List<GiftExchangeRule> loadGiftExchangeRules(int giftType, List<Long> giftUids) {
        List<GiftExchangeRule> rules = new ArrayList<GiftExchangeRule>();
        if (giftUids == null || giftUids.isEmpty()) {
            return rules;
        }
        StringBuilder sql = new StringBuilder("select * from pointexchangerule where enable = 1 and giftType = ? and giftUid in (");
        List<String> args = new ArrayList<String>();
        args.add(String.valueOf(giftType));
        for (int i = 0; i < giftUids.size(); i++) {
            sql.append(i == 0 ? "?" : ",?");
            args.add(String.valueOf(giftUids.get(i)));
        }
        sql.append(")");

        Cursor cursor = getDatabase().rawQuery(sql.toString(), args.toArray(new String[args.size()]));
        if (cursor == null) {
            return rules;
        }
        try {
            while (cursor.moveToNext()) {
                GiftExchangeRule rule = new GiftExchangeRule();
                rule.setUid(getLongColumn(cursor, "uid"));
                rule.setGiftUid(getLongColumn(cursor, "giftUid"));
                rule.setGiftQuantity(readDecimal(cursor, "giftQuantity"));
                rule.setAmountToExchange(readDecimal(cursor, "amountToExchange"));
                rule.setPointToExchange(readDecimal(cursor, "pointToExchange"));
                if (!isNullColumn(cursor, "maxQuantity")) {
                    rule.setGiftMinCount(getIntColumn(cursor, "maxQuantity"));
                    rule.setGiftMaxCount(isNullColumn(cursor, "exchangedQuantity") ? 0 : getIntColumn(cursor, "exchangedQuantity"));
                }
                if (!isNullColumn(cursor, "exchangePersonLimit")) {
                    rule.setGiftType(getIntColumn(cursor, "exchangePersonLimit"));
                }
                rules.add(rule);
            }
        } finally {
            cursor.close();
        }
        return rules;
    }

    private BigDecimal readDecimal(Cursor cursor, String columnName) {
        String value = getStringColumn(cursor, columnName);
        return value == null ? null : new BigDecimal(value);
    }
}
