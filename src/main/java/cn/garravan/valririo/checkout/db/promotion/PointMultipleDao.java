/*
 * Reads three member point multiple tables: per customer category, the member day rule, and
 * category multiples with a date range. Each loader runs one query, maps rows through readDecimal
 * and readDateTime, and closes its cursor in finally. The two single-result loaders return null
 * both for a null cursor and for no row, so callers must treat null as "no rule". The list loader
 * returns an empty list instead.
 */
package cn.garravan.valririo.checkout.db.promotion;

import android.database.Cursor;

import cn.garravan.valririo.checkout.discount4.DateFormatUtil;
import cn.garravan.valririo.checkout.promotion.CategoryDiscountRule2;
import cn.garravan.valririo.checkout.promotion.CategoryMultipleRule;
import cn.garravan.valririo.checkout.promotion.CustomerDayRule;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Loads the point multiples members earn: per customer category (everyday and birthday), on the
 * member day, and per customer category during a period.
 */
public class PointMultipleDao extends BaseDao {

    /**
     * Multiples are stored as TEXT and read back as exact BigDecimal values. IF NOT EXISTS lets
     * DatabaseHelper run these on every start without touching existing rows.
     */
    public static final String[] CREATE_TABLES = {"CREATE TABLE IF NOT EXISTS customercategorypointmultiple ("
            + "customerCategoryUid INTEGER PRIMARY KEY,"
            + "nomalMultiple TEXT,"
            + "birthdayMultiple TEXT,"
            + "dayRange INTEGER)",
            "CREATE TABLE IF NOT EXISTS customerdayrule ("
            + "uid INTEGER PRIMARY KEY,"
            + "customerDay INTEGER,"
            + "customerDayType INTEGER,"
            + "customerDayPointMultiple TEXT)",
            "CREATE TABLE IF NOT EXISTS categorymultiplerule ("
            + "uid INTEGER PRIMARY KEY,"
            + "categoryUid INTEGER,"
            + "beginDate TEXT,"
            + "endDate TEXT,"
            + "multiple TEXT)"};

    /**
     * The multiples of one customer category, or null when it has none.
     */
    public CategoryDiscountRule2 loadCategoryMultiple(Long customerCategoryUid) {
        Cursor cursor = getDatabase().rawQuery(
                "select * from customercategorypointmultiple where customerCategoryUid = ?",
                new String[]{String.valueOf(customerCategoryUid)});
        if (cursor == null) {
            return null;
        }
        try {
            // customerCategoryUid is the primary key, so at most one row matches.
            if (!cursor.moveToFirst()) {
                return null;
            }
            CategoryDiscountRule2 rule = new CategoryDiscountRule2();
            rule.setNomalMultiple(readDecimal(cursor, "nomalMultiple"));
            rule.setBirthdayMultiple(readDecimal(cursor, "birthdayMultiple"));
            if (!isNullColumn(cursor, "dayRange")) {
                rule.setDayRange(getIntColumn(cursor, "dayRange"));
            }
            return rule;
        } finally {
            cursor.close();
        }
    }

    /**
     * The member day rule (first row), or null when none is set.
     */
    public CustomerDayRule loadCustomerDayRule() {
        // The query has no WHERE or ORDER BY. Only the first row returned is read.
        Cursor cursor = getDatabase().rawQuery("select * from customerdayrule", null);
        if (cursor == null) {
            return null;
        }
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            CustomerDayRule rule = new CustomerDayRule();
            // Each Integer field is set only when its column is non-NULL, so a NULL stays null
            // rather than becoming a number.
            if (!isNullColumn(cursor, "customerDay")) {
                rule.setCustomerDay(getIntColumn(cursor, "customerDay"));
            }
            if (!isNullColumn(cursor, "customerDayType")) {
                rule.setCustomerDayType(getIntColumn(cursor, "customerDayType"));
            }
            rule.setCustomerDayPointMultiple(readDecimal(cursor, "customerDayPointMultiple"));
            return rule;
        } finally {
            cursor.close();
        }
    }

    public List<CategoryMultipleRule> loadCategoryMultipleRules() {
        List<CategoryMultipleRule> rules = new ArrayList<CategoryMultipleRule>();
        // All rows come back unfiltered. Matching a category and a date against beginDate and
        // endDate is left to the caller.
        Cursor cursor = getDatabase().rawQuery("select * from categorymultiplerule", null);
        if (cursor == null) {
            return rules;
        }
        try {
            while (cursor.moveToNext()) {
                CategoryMultipleRule rule = new CategoryMultipleRule();
                if (!isNullColumn(cursor, "categoryUid")) {
                    rule.setCategoryUid(getLongColumn(cursor, "categoryUid"));
                }
                rule.setBeginDate(readDateTime(cursor, "beginDate"));
                rule.setEndDate(readDateTime(cursor, "endDate"));
                rule.setMultiple(readDecimal(cursor, "multiple"));
                rules.add(rule);
            }
        } finally {
            cursor.close();
        }
        return rules;
    }

    /**
     * NULL gives null. Non-numeric text makes the BigDecimal constructor throw
     * NumberFormatException.
     */
    private BigDecimal readDecimal(Cursor cursor, String columnName) {
        String value = getStringColumn(cursor, columnName);
        return value == null ? null : new BigDecimal(value);
    }

    /**
     * NULL gives null. Unparseable text becomes a RuntimeException wrapping the ParseException,
     * which ends the load; the caller's finally still closes the cursor.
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
