/*
 * Reads cash coupon rules from the cashcouponrule table into CashCouponRule objects.
 * loadCashCouponRules builds its WHERE clause from whichever filters are non-null and binds their
 * values as text arguments. It then maps each cursor row field by field, turning the text columns
 * into BigDecimal or Date values and leaving nullable columns null. readDateTime parses all four
 * datetime columns.
 */
package cn.garravan.valririo.checkout.db.promotion;

import android.database.Cursor;

import cn.garravan.valririo.checkout.discount4.DateFormatUtil;
import cn.garravan.valririo.checkout.promotion.CashCouponRule;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Loads cash coupon rules.
 */
public class CashCouponRuleDao extends BaseDao {

    /**
     * DatabaseHelper runs this at startup. IF NOT EXISTS leaves an existing table and its rows
     * alone. Amounts and datetimes are TEXT, so every read converts them.
     */
    public static final String[] CREATE_TABLES = {"CREATE TABLE IF NOT EXISTS cashcouponrule ("
            + "uid INTEGER PRIMARY KEY,"
            + "userId INTEGER,"
            + "name TEXT,"
            + "enable INTEGER,"
            + "cashAmount TEXT,"
            + "startDatetime TEXT,"
            + "endDatetime TEXT,"
            + "useStartDatetime TEXT,"
            + "useEndDatetime TEXT,"
            + "stackableQuantity INTEGER,"
            + "promotionProductSelectionRuleUid INTEGER)"};

    /**
     * A non-null date keeps rules whose issue or use period has not ended by then; a non-null uid
     * keeps that rule only.
     */
    public List<CashCouponRule> loadCashCouponRules(Integer userId, Date date, Long cashCouponRuleUid) {
        // "1=1" lets each optional filter below begin with "and". With userId 5, a date and no
        // uid, the query ends "where 1=1 and userId = ? and (endDatetime >= ? or useEndDatetime >=
        // ?) " and the arguments are "5", the date text and the date text again.
        String sql = "select * from cashcouponrule where 1=1 ";
        List<String> args = new ArrayList<String>();
        if (userId != null) {
            sql += "and userId = ? ";
            args.add(userId.toString());
        }
        if (date != null) {
            // The filter compares text, so it follows time order only when the stored datetimes
            // use this same fixed-width pattern. The fixed locale keeps the output from depending
            // on the device's default locale.
            String dateStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(date);
            // A rule passes if either period ends at or after the date, so a rule no longer issued
            // but still usable is kept.
            sql += "and (endDatetime >= ? or useEndDatetime >= ?) ";
            args.add(dateStr);
            args.add(dateStr);
        }
        if (cashCouponRuleUid != null) {
            sql += "and uid = ? ";
            args.add(cashCouponRuleUid.toString());
        }

        List<CashCouponRule> rules = new ArrayList<CashCouponRule>();
        Cursor cursor = getDatabase().rawQuery(sql, args.toArray(new String[args.size()]));
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    CashCouponRule rule = new CashCouponRule();
                    rule.setUid(getLongColumn(cursor, "uid"));
                    rule.setName(getStringColumn(cursor, "name"));
                    rule.setEnable(getIntColumn(cursor, "enable"));
                    // Checked first so that a NULL amount leaves cashAmount null. Non-numeric text
                    // makes the BigDecimal constructor throw NumberFormatException, which stops
                    // the whole load.
                    if (!isNullColumn(cursor, "cashAmount")) {
                        rule.setCashAmount(new BigDecimal(getStringColumn(cursor, "cashAmount")));
                    }
                    rule.setStartDatetime(readDateTime(cursor, "startDatetime"));
                    rule.setEndDatetime(readDateTime(cursor, "endDatetime"));
                    rule.setUseStartDatetime(readDateTime(cursor, "useStartDatetime"));
                    rule.setUseEndDatetime(readDateTime(cursor, "useEndDatetime"));
                    if (!isNullColumn(cursor, "stackableQuantity")) {
                        rule.setStackableQuantity(getIntColumn(cursor, "stackableQuantity"));
                    }
                    if (!isNullColumn(cursor, "promotionProductSelectionRuleUid")) {
                        rule.setPromotionProductSelectionRuleUid(getLongColumn(cursor, "promotionProductSelectionRuleUid"));
                    }
                    rules.add(rule);
                }
            } finally {
                // Closed in finally so that a failure in any row still releases the cursor.
                cursor.close();
            }
        }
        return rules;
    }

    /**
     * A NULL column gives null. Text that DateFormatUtil cannot parse becomes a RuntimeException
     * wrapping the ParseException.
     */
    private Date readDateTime(Cursor cursor, String columnName) {
        String value = getStringColumn(cursor, columnName);
        if (value == null) {
            return null;
        }
        try {
            return DateFormatUtil.parseDateTime(value);
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
    }
}
