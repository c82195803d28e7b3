/*
 * Builds the active product-discount promotions by joining promotionrule with
 * promotionproductdiscount, optionally narrowed to one point in time and to one coupon. Joined
 * rows are grouped by promotion rule uid. The first row of a rule fills a DiscountRule from the
 * rule columns, and every row, the first included, adds one DiscountItem for its product. Rules
 * are returned in the order their first row appears, and the discount ordering decides that order.
 */
package cn.garravan.valririo.checkout.db.promotion;

import android.database.Cursor;

import cn.garravan.valririo.checkout.promotion.DiscountItem;
import cn.garravan.valririo.checkout.promotion.DiscountRule;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ProductDiscountPromotionQuery extends BaseDao {

    /**
     * A null date or coupon uid drops that filter. An empty list comes back when nothing matches
     * or the cursor is null.
     */
    public List<DiscountRule> queryProductDiscounts(Integer useTypeForCustomer, Date date,
            Long promotionCouponUid) {
        // Lookup from promotion rule uid to the rule already built, so later rows of the same rule
        // only add items. The result list keeps the first-seen order, which a HashMap would not.
        Map<Long, DiscountRule> h = new HashMap<Long, DiscountRule>();

        List<DiscountRule> result = new ArrayList<DiscountRule>();
        String sql = "select ppd.productUid,ppd.discount,ppd.discountPrice,ppd.discountType,ppd.promotionRuleUid,ppd.promotionProductSelectionRuleUid "
                + ",pr.cronExpression,pr.excludeDateTime,pr.enjoyCustomerDiscount,pr.maxDiscountableQuantity,pr.promotionCouponUid,pr.discountHighPriceProductFirst,pr.forCustomer,pr.startdatetime,pr.enddatetime,pr.shoppingCardRuleUid,pr.useType,pr.name,pr.paymethods "
                + "from promotionrule pr inner join promotionproductdiscount ppd on ppd.promotionRuleUid = pr.uid "
                + "where pr.type like 'promotionproductdiscount' and pr.`enable` = 1 ";
        List<String> arg = new ArrayList<String>();

        // Both bounds are inclusive: a rule matches when its start is at or before the instant and
        // its end is at or after it.
        if (date != null) {
            sql += "and pr.startDatetime <= ? and pr.endDatetime >= ? ";
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
            // The same formatted instant fills both bounds. Milliseconds are printed as three
            // digits, so 7 ms gives ".007".
            arg.add(simpleDateFormat.format(date));
            arg.add(simpleDateFormat.format(date));
        }

        if (promotionCouponUid != null) {
            sql += "and pr.promotionCouponUid = ? ";
            arg.add(promotionCouponUid.toString());
        }

        // Sorting by item discount, highest first, fixes both the item order within a rule and the
        // rule order. Rows (rule B, 0.95), (rule A, 0.9), (rule B, 0.8) give [B, A], with B
        // holding 0.95 then 0.8.
        sql += "order by ppd.discount desc";

        // Arguments follow the order the placeholders were appended: the two date bounds, then the
        // coupon uid.
        Cursor cursor = getDatabase().rawQuery(sql,
                arg.toArray(new String[arg.size()]));

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {

                    long promotionRuleUid = getLongColumn(cursor,
                            "promotionRuleUid");

                    DiscountRule rule = h.get(promotionRuleUid);

                    // Rule-level columns come from promotionrule and repeat on every joined row,
                    // so they are read only once, from the rule's first row. A null column leaves
                    // the object's default in place.
                    if (rule == null) {
                        rule = new DiscountRule();

                        // The promotion rule uid also becomes the uid of the product selection
                        // sub-object.
                        rule.getProductSelectionRule().setUid(promotionRuleUid);

                        // The discountHighPriceProductFirst value is stored as the rule's match
                        // count.
                        if (!isNullColumn(cursor,
                                "discountHighPriceProductFirst")) {
                            rule.setMatchCount(getIntColumn(cursor,
                                    "discountHighPriceProductFirst"));
                        }

                        if (!isNullColumn(cursor, "maxDiscountableQuantity")) {
                            // Decimal columns are parsed from their text into BigDecimal rather
                            // than read as a floating-point number.
                            rule.setMaxDiscountableQuantity(new BigDecimal(
                                    getStringColumn(cursor,
                                            "maxDiscountableQuantity")));
                        }

                        if (!isNullColumn(cursor, "useType")) {
                            rule.getProductSelectionRule().setUseType(
                                    getIntColumn(cursor, "useType"));
                        }

                        if (!isNullColumn(cursor, "forCustomer")) {
                            rule.getProductSelectionRule().setForCustomer(
                                    getIntColumn(cursor, "forCustomer"));
                        }

                        if (!isNullColumn(cursor, "cronExpression")) {
                            rule.getProductSelectionRule().setCronExpression(
                                    getStringColumn(cursor, "cronExpression"));
                        }

                        if (!isNullColumn(cursor, "startDateTime")) {
                            rule.getProductSelectionRule().setStartDateTime(
                                    getDateColumn(cursor, "startDateTime"));
                        }

                        if (!isNullColumn(cursor, "endDateTime")) {
                            rule.getProductSelectionRule().setEndDateTime(
                                    getDateColumn(cursor, "endDateTime"));
                        }

                        if (!isNullColumn(cursor, "excludeDateTime")) {
                            rule.getProductSelectionRule().setExcludeDateTime(
                                    getStringColumn(cursor, "excludeDateTime"));
                        }

                        if (!isNullColumn(cursor, "name")) {
                            rule.getProductSelectionRule().setName(
                                    getStringColumn(cursor, "name"));
                        }

                        // Only the value 1 turns the flag on; any other non-null value sets it
                        // false.
                        if (!isNullColumn(cursor, "enjoyCustomerDiscount")) {
                            rule.getProductSelectionRule()
                                    .setEnjoyCustomerDiscount(
                                            getIntColumn(cursor,
                                                    "enjoyCustomerDiscount") == 1);
                        }

                        if (!isNullColumn(cursor, "paymethods")) {
                            rule.getProductSelectionRule().setPaymethods(
                                    getStringColumn(cursor, "paymethods"));
                        }

                        if (!isNullColumn(cursor, "promotionCouponUid")) {
                            rule.getPromotionCoupon().setUid(
                                    getLongColumn(cursor, "promotionCouponUid"));
                        }

                        if (!isNullColumn(cursor, "shoppingCardRuleUid")) {
                            rule.getShoppingCardRule().setUid(
                                    getLongColumn(cursor, "shoppingCardRuleUid"));
                        }

                        // The same object goes into both the list and the map, so items added
                        // through a later map lookup show up in the returned rule.
                        result.add(rule);
                        h.put(promotionRuleUid, rule);
                    }

                    // Item fields come from promotionproductdiscount and differ on each row. A
                    // null column leaves that field unset.
                    DiscountItem item = new DiscountItem();

                    if (!isNullColumn(cursor, "productUid")) {
                        item.setProductUid(getLongColumn(cursor, "productUid"));
                    }

                    if (!isNullColumn(cursor, "discount")) {
                        item.setDiscount(new BigDecimal(getStringColumn(cursor,
                                "discount")));
                    }

                    if (!isNullColumn(cursor, "discountPrice")) {
                        item.setDiscountPrice(new BigDecimal(getStringColumn(
                                cursor, "discountPrice")));
                    }

                    // The discountType column goes into the item's sort index.
                    if (!isNullColumn(cursor, "discountType")) {
                        item.setSortIndex(getIntColumn(cursor, "discountType"));
                    }

                    if (!isNullColumn(cursor,
                            "promotionProductSelectionRuleUid")) {
                        item.setPromotionProductSelectionRuleUid(getLongColumn(
                                cursor, "promotionProductSelectionRuleUid"));
                    }

                    rule.addItem(item);
                    cursor.moveToNext();
                }
            }
            // The cursor is closed once all rows are read; a null cursor yields the empty list.
            cursor.close();
        }

        return result;
    }

    /**
     * Schema of the table this DAO reads; DatabaseHelper creates it when missing.
     */
    public static final String[] CREATE_TABLES = {
            "CREATE TABLE IF NOT EXISTS promotionproductdiscount (uid INTEGER PRIMARY KEY, userId INTEGER, promotionRuleUid INTEGER, productUid INTEGER, discount decimal(10,5), discountPrice decimal(10,5), discountType INTEGER, promotionProductSelectionRuleUid INTEGER)"
    };
}
