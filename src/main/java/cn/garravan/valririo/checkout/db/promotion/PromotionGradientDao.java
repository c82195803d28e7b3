/*
 * Loads enabled gradient-discount rules with their promotionrule data, then their tier rows,
 * returning one SameProductLimitRule per PromotionGradientDiscount row. queryGradientDiscounts
 * runs the joined query and maps each row. loadGradientItems then runs a second query for all the
 * loaded uids at once and attaches each item row as a TierStep to its parent through a uid map.
 * The two queries must run in that order, since the tier lookup keys on the uids the first pass
 * collected.
 */
package cn.garravan.valririo.checkout.db.promotion;

import android.database.Cursor;

import cn.garravan.valririo.checkout.promotion.SameProductLimitRule;
import cn.garravan.valririo.checkout.promotion.TierStep;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PromotionGradientDao extends BaseDao {

    /**
     * Filters work as in the other promotion DAOs: a null time or coupon uid drops that condition,
     * and the time bounds are inclusive.
     */
    public List<SameProductLimitRule> queryGradientDiscounts(Integer tmpKeywordType, Date promotionRuleTimeLimit, Long promotionCouponUid) {
        List<SameProductLimitRule> gradients = new ArrayList<>();
        StringBuilder sql = new StringBuilder();
        // pgd.* brings every gradient column, including its uid and promotionRuleUid; pr.uid is
        // not selected, so the uid column read below is the gradient's own.
        sql.append("select pgd.* ");
        sql.append(",pr.cronExpression,pr.excludeDateTime,pr.enjoyCustomerDiscount,pr.maxDiscountableQuantity,pr.promotionCouponUid,pr.discountHighPriceProductFirst,pr.forCustomer,pr.startdatetime,pr.enddatetime,pr.shoppingCardRuleUid,pr.useType,pr.name,pr.paymethods ");
        sql.append("from promotionrule pr " +
                "inner join PromotionGradientDiscount pgd on pgd.promotionRuleUid = pr.uid ");
        // LIKE without wildcards matches the type text ignoring ASCII case; enable is quoted with
        // backticks, which SQLite accepts as identifier quoting.
        sql.append("where pr.type like 'PromotionGradientDiscount' and pr.`enable` = 1 ");
        List<String> parameters = new ArrayList<>();

        if (promotionRuleTimeLimit != null) {
            sql.append("and pr.startDatetime <= ? and pr.endDatetime >= ? ");
            // Bound twice, once for each end of the window, as text in the same zero-padded layout
            // with milliseconds that the stored values must use.
            String promotionRuleTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA).format(promotionRuleTimeLimit);
            parameters.add(promotionRuleTime);
            parameters.add(promotionRuleTime);
        }
        if (promotionCouponUid != null) {
            sql.append("and pr.promotionCouponUid = ? ");
            parameters.add(promotionCouponUid.toString());
        }
        final Cursor cursor = getDatabase().rawQuery(sql.toString(), parameters.toArray(new String[parameters.size()]));

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    SameProductLimitRule gradient = new SameProductLimitRule();
                    // The discountType column becomes the step count, preferentialType the step
                    // unit and promotionProductSelectionRuleUid the step value, so column and
                    // field names differ.
                    if (!isNullColumn(cursor, "discountType"))
                        gradient.setStepCount(getIntColumn(cursor, "discountType"));
                    if (!isNullColumn(cursor, "preferentialType"))
                        gradient.setStepUnit(getIntColumn(cursor, "preferentialType"));
                    // This uid is the key loadGradientItems uses to match tier rows back to this
                    // rule.
                    if (!isNullColumn(cursor, "uid"))
                        gradient.setUid(getLongColumn(cursor, "uid"));
                    if (!isNullColumn(cursor, "promotionProductSelectionRuleUid"))
                        gradient.setStepValue(getLongColumn(cursor, "promotionProductSelectionRuleUid"));
                    if (!isNullColumn(cursor, "limitSameProduct"))
                        gradient.setLimitSameProduct(getIntColumn(cursor,"limitSameProduct"));

                    if (!isNullColumn(cursor, "promotionRuleUid"))
                        gradient.getProductSelectionRule().setUid(getLongColumn(cursor, "promotionRuleUid"));
                    if (!isNullColumn(cursor, "useType"))
                        gradient.getProductSelectionRule().setUseType( getIntColumn(cursor, "useType"));
                    if (!isNullColumn(cursor, "forCustomer"))
                        gradient.getProductSelectionRule().setForCustomer(getIntColumn(cursor, "forCustomer"));
                    if (!isNullColumn(cursor, "cronExpression"))
                        gradient.getProductSelectionRule().setCronExpression(getStringColumn(cursor, "cronExpression"));
                    if (!isNullColumn(cursor, "startDateTime"))
                        gradient.getProductSelectionRule().setStartDateTime(getDateColumn(cursor, "startDateTime"));
                    if (!isNullColumn(cursor, "endDateTime"))
                        gradient.getProductSelectionRule().setEndDateTime(getDateColumn(cursor, "endDateTime"));
                    if (!isNullColumn(cursor, "excludeDateTime"))
                        gradient.getProductSelectionRule().setExcludeDateTime(getStringColumn(cursor, "excludeDateTime"));
                    if (!isNullColumn(cursor, "name"))
                        gradient.getProductSelectionRule().setName(getStringColumn(cursor, "name"));
                    // The read uses a different casing from the null check; both resolve to the
                    // same column because BaseDao matches names ignoring case.
                    if (!isNullColumn(cursor, "enjoyCustomerDiscount"))
                        gradient.getProductSelectionRule().setEnjoyCustomerDiscount(getIntColumn(cursor, "EnjoyCustomerDiscount") == 1);
                    if (!isNullColumn(cursor, "paymethods"))
                        gradient.getProductSelectionRule().setPaymethods(getStringColumn(cursor, "paymethods"));
                    if (!isNullColumn(cursor, "promotionCouponUid"))
                        gradient.getPromotionCoupon().setUid(getLongColumn(cursor, "promotionCouponUid"));

                    if (!isNullColumn(cursor, "shoppingCardRuleUid"))
                        gradient.getShoppingCardRule().setUid(getLongColumn(cursor, "shoppingCardRuleUid"));

                    gradients.add(gradient);

                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        // Tiers are attached only after all rules are collected, so one IN query serves every rule
        // instead of one query per rule.
        loadGradientItems(gradients);

        return gradients;
    }

    /**
     * Returns at once for an empty list, which also keeps toInClause from producing an empty IN
     * list. Otherwise each rule's uid goes into both the id list and a map from uid to rule.
     */
    private void loadGradientItems(List<SameProductLimitRule> gradients) {
        if (gradients.size() == 0)
            return;
        List<Long> uids = new ArrayList<>();
        Map<Long, SameProductLimitRule> gradientsById = new HashMap<>();
        for (SameProductLimitRule gradient : gradients) {
            uids.add(gradient.getUid());
            gradientsById.put(gradient.getUid(), gradient);
        }
        final String sql = "select * from " + "promotionGradientDiscountItem" +
                " where promotionGradientDiscountUid in " + toInClause(uids);
        // The ids are longs written straight into the SQL text, so there is nothing to bind and
        // rawQuery gets null.
        final Cursor cursor = getDatabase().rawQuery(sql, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    TierStep item = new TierStep();
                    // Each amount column is TEXT and is parsed with BigDecimal; a NULL column
                    // leaves that TierStep field unset.
                    if (!isNullColumn(cursor, "discount"))
                        item.setDiscount(new BigDecimal(getStringColumn(cursor, "discount")));
                    if (!isNullColumn(cursor, "deductAmount"))
                        item.setDeductAmount(new BigDecimal(getStringColumn(cursor, "deductAmount")));
                    if (!isNullColumn(cursor, "requireQuantity"))
                        item.setRequireValue(new BigDecimal(getStringColumn(cursor, "requireQuantity")));
                    if (!isNullColumn(cursor, "specialAmount"))
                        item.setSpecialAmount(new BigDecimal(getStringColumn(cursor, "specialAmount")));

                    // Example: an item row with promotionGradientDiscountUid 12 goes onto the
                    // tiers of the rule whose uid is 12. Rows with the same parent are appended in
                    // the order the cursor returns them, since the SQL sets no ORDER BY.
                    long foreignUid = getLongColumn(cursor, "promotionGradientDiscountUid");
                    SameProductLimitRule gradient = gradientsById.get(foreignUid);

                    gradient.getTiers().add(item);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
    }

    /**
     * Schema of the tables this DAO reads; DatabaseHelper creates them when missing.
     */
    public static final String[] CREATE_TABLES = {
            "CREATE TABLE IF NOT EXISTS PromotionGradientDiscount (uid INTEGER PRIMARY KEY, userId INTEGER, promotionRuleUid INTEGER, discountType INTEGER, preferentialType INTEGER, promotionProductSelectionRuleUid INTEGER, limitSameProduct INTEGER)",
            "CREATE TABLE IF NOT EXISTS promotionGradientDiscountItem (uid INTEGER PRIMARY KEY, userId INTEGER, promotionGradientDiscountUid INTEGER, requireQuantity TEXT, discount TEXT, deductAmount TEXT, specialAmount TEXT)"
    };
}
