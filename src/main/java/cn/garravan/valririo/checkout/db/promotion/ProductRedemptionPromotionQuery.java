/*
 * Loads the active product-redemption promotions by joining promotionrule with
 * promotionproductredemption, with the same optional time and coupon filters as the discount
 * query. Unlike that query there is no grouping. Each joined row becomes its own RedemptionRule,
 * carrying the redemption terms and a copy of the rule columns, ordered by required total amount
 * with the highest first.
 */
package cn.garravan.valririo.checkout.db.promotion;

import android.database.Cursor;

import cn.garravan.valririo.checkout.promotion.RedemptionRule;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ProductRedemptionPromotionQuery extends BaseDao {

    /**
     * A null date or coupon uid drops that filter. The result is empty when nothing matches or the
     * cursor is null.
     */
    public List<RedemptionRule> queryProductRedemptions(Integer useTypeForCustomer, Date date, Long promotionCouponUid) {
        List<RedemptionRule> result = new ArrayList<RedemptionRule>();

        String sql = "select ppr.requireTotalAmount,ppr.redemptionProductsAndCount,ppr.redemptionPrice,ppr.promotionRuleUid "
                + ",pr.cronExpression,pr.excludeDateTime,pr.promotionCouponUid,pr.forCustomer,pr.startdatetime,pr.enddatetime,pr.shoppingCardRuleUid,pr.useType,pr.name,pr.paymethods "
                + "from promotionrule pr inner join promotionproductredemption ppr on ppr.promotionRuleUid = pr.uid "
                + "where pr.type like 'promotionproductredemption' and pr.enable = 1 ";
        List<String> arg = new ArrayList<String>();

        // The same formatted instant fills both placeholders, so start and end are each compared
        // inclusively against one moment. Milliseconds print as three digits, so 7 ms gives .007.
        if (date != null) {
            sql += "and pr.startDatetime <= ? and pr.endDatetime >= ? ";
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
            arg.add(simpleDateFormat.format(date));
            arg.add(simpleDateFormat.format(date));
        }

        // With a coupon uid, only rules tied to that coupon are returned.
        if (promotionCouponUid != null) {
            sql += "and pr.promotionCouponUid = ? ";
            arg.add(promotionCouponUid.toString());
        }

        // Highest required total comes first, so a rule needing 200 precedes one needing 100.
        sql += "order by ppr.requireTotalAmount desc ";

        // Arguments line up with the placeholders in the order they were appended: the date twice,
        // then the coupon uid.
        Cursor cursor = getDatabase().rawQuery(sql, arg.toArray(new String[arg.size()]));

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // A fresh rule is built for each row, so two redemption rows under one
                    // promotion rule give two objects that repeat the rule's settings.
                    RedemptionRule rule = new RedemptionRule();

                    // Amounts are parsed from their text into BigDecimal. A null column leaves the
                    // field at the object's default.
                    if (!isNullColumn(cursor, "redemptionPrice")) {
                        rule.setRedemptionPrice(new BigDecimal(getStringColumn(cursor, "redemptionPrice")));
                    }

                    // The products-and-counts text is passed on as stored, with no parsing here.
                    if (!isNullColumn(cursor, "redemptionProductsAndCount")) {
                        rule.setRedemptionProductsAndCount(getStringColumn(cursor, "redemptionProductsAndCount"));
                    }

                    if (!isNullColumn(cursor, "requireTotalAmount")) {
                        rule.setRequireTotalAmount(new BigDecimal(getStringColumn(cursor, "requireTotalAmount")));
                    }

                    // The promotion rule uid keys the product selection sub-object.
                    if (!isNullColumn(cursor, "promotionRuleUid")) {
                        rule.getProductSelectionRule().setUid(getLongColumn(cursor, "promotionRuleUid"));
                    }

                    if (!isNullColumn(cursor, "useType")) {
                        rule.getProductSelectionRule().setUseType(getIntColumn(cursor, "useType"));
                    }

                    if (!isNullColumn(cursor, "forCustomer")) {
                        rule.getProductSelectionRule().setForCustomer(getIntColumn(cursor, "forCustomer"));
                    }

                    if (!isNullColumn(cursor, "cronExpression")) {
                        rule.getProductSelectionRule().setCronExpression(getStringColumn(cursor, "cronExpression"));
                    }

                    if (!isNullColumn(cursor, "startDateTime")) {
                        rule.getProductSelectionRule().setStartDateTime(getDateColumn(cursor, "startDateTime"));
                    }

                    if (!isNullColumn(cursor, "endDateTime")) {
                        rule.getProductSelectionRule().setEndDateTime(getDateColumn(cursor, "endDateTime"));
                    }

                    if (!isNullColumn(cursor, "excludeDateTime")) {
                        rule.getProductSelectionRule().setExcludeDateTime(getStringColumn(cursor, "excludeDateTime"));
                    }

                    if (!isNullColumn(cursor, "name")) {
                        rule.getProductSelectionRule().setName(getStringColumn(cursor, "name"));
                    }

                    if (!isNullColumn(cursor, "paymethods")) {
                        rule.getProductSelectionRule().setPaymethods(getStringColumn(cursor, "paymethods"));
                    }

                    // Coupon and shopping-card links get only their uid here.
                    if (!isNullColumn(cursor, "promotionCouponUid")) {
                        rule.getPromotionCoupon().setUid(getLongColumn(cursor, "promotionCouponUid"));
                    }

                    if (!isNullColumn(cursor, "shoppingCardRuleUid")) {
                        rule.getShoppingCardRule().setUid(getLongColumn(cursor, "shoppingCardRuleUid"));
                    }

                    result.add(rule);
                    cursor.moveToNext();
                }
            }
            // The cursor is closed after the last row. Nothing is closed when the query returned
            // null.
            cursor.close();
        }

        return result;
    }

    /**
     * Schema of the table this DAO reads; DatabaseHelper creates it when missing.
     */
    public static final String[] CREATE_TABLES = {
            "CREATE TABLE IF NOT EXISTS promotionproductredemption (uid INTEGER PRIMARY KEY, userId INTEGER, promotionRuleUid INTEGER, requireTotalAmount decimal(10,5), redemptionProductsAndCount TEXT, redemptionPrice decimal(10,5))"
    };
}
