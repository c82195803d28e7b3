/*
 * Loads enabled promotion-gift rules, each joined with its promotionrule row, and maps each row
 * into a BasketGiftRule. The gift-specific columns go onto the BasketGiftRule itself. The rule's
 * schedule, customer and payment fields go onto its product selection rule, and the coupon and
 * shopping-card ids onto their nested objects. Optional filters narrow the rules to those whose
 * validity window contains a given instant, and to a given coupon.
 */
package cn.garravan.valririo.checkout.db.promotion;

import android.database.Cursor;

import cn.garravan.valririo.checkout.promotion.BasketGiftRule;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PromotionGiftDao extends BaseDao {
    /**
     * A null promotionRuleTimeLimit or promotionCouponUid leaves out that filter; when no row
     * matches, the result is an empty list, never null.
     */
    public List<BasketGiftRule> queryGiftRules(Integer promotionRuleUseType, Date promotionRuleTimeLimit, Long promotionCouponUid) {
        List<BasketGiftRule> gifts = new ArrayList<>();
        StringBuilder sql = new StringBuilder();
        sql.append("select pg.promotionRuleUid,pg.giftProductsAndCount,pg.basketProductsAndCount,pg.basketProductOptionQuantity,pg.giftProductOptionQuantity,pg.basketSelectionAndCount,pg.giftSelectionAndCount,pg.limitTimes ");
        sql.append(",pr.cronExpression,pr.excludeDateTime,pr.promotionCouponUid,pr.forCustomer,pr.startdatetime,pr.enddatetime,pr.shoppingCardRuleUid,pr.enjoyCustomerDiscount,pr.useType,pr.name,pr.paymethods ");
        sql.append("from promotionrule pr " +
                "inner join promotiongift pg on pg.promotionRuleUid = pr.uid ");
        // SQLite LIKE without wildcards acts as an equality test that ignores ASCII case, so any
        // casing of promotiongift in pr.type matches.
        sql.append("where pr.enable = 1 and pr.type like 'promotiongift' ");
        List<String> parameters = new ArrayList<>();
        if (promotionRuleTimeLimit != null) {
            // Keeps rules whose window contains the instant: the start is at or before it and the
            // end at or after it, so both bounds are inclusive.
            sql.append("and pr.startDatetime <= ? and pr.endDatetime >= ? ");
            // The same formatted string is bound to both placeholders. The comparison is textual,
            // so for the ordering to hold, stored datetimes must share this zero-padded layout
            // with milliseconds.
            String promotionRuleTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA).format(promotionRuleTimeLimit);
            parameters.add(promotionRuleTime);
            parameters.add(promotionRuleTime);
        }
        if (promotionCouponUid != null) {
            sql.append("and pr.promotionCouponUid = ? ");
            parameters.add(promotionCouponUid.toString());
        }
        // Bound values follow placeholder order: the time twice, then the coupon uid.
        final Cursor cursor = getDatabase().rawQuery(sql.toString(), parameters.toArray(new String[parameters.size()]));
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    BasketGiftRule gift = new BasketGiftRule();
                    if (!isNullColumn(cursor, "basketProductsAndCount"))
                        gift.setBasketProductsAndCount(getStringColumn(cursor, "basketProductsAndCount"));
                    if (!isNullColumn(cursor, "giftProductsAndCount"))
                        gift.setGiftProductsAndCount(getStringColumn(cursor, "giftProductsAndCount"));
                    if (!isNullColumn(cursor, "basketProductOptionQuantity"))
                        gift.setRequireItemsQuorumQuantity(new BigDecimal(getStringColumn(cursor, "basketProductOptionQuantity")));
                    if (!isNullColumn(cursor, "giftProductOptionQuantity"))
                        gift.setGiftItemsQuorumQuantity(new BigDecimal(getStringColumn(cursor, "giftProductOptionQuantity")));
                    if (!isNullColumn(cursor, "limitTimes"))
                        gift.setLimitTimes(getIntColumn(cursor, "limitTimes"));

                    if (!isNullColumn(cursor, "promotionRuleUid"))
                        gift.getProductSelectionRule().setUid(getLongColumn(cursor, "promotionRuleUid"));
                    if (!isNullColumn(cursor, "useType"))
                        gift.getProductSelectionRule().setUseType( getIntColumn(cursor, "useType"));
                    if (!isNullColumn(cursor, "forCustomer"))
                        gift.getProductSelectionRule().setForCustomer(getIntColumn(cursor, "forCustomer"));
                    if (!isNullColumn(cursor, "cronExpression"))
                        gift.getProductSelectionRule().setCronExpression(getStringColumn(cursor, "cronExpression"));
                    // The SELECT names these startdatetime and enddatetime; the case-insensitive
                    // lookup in BaseDao still finds them.
                    if (!isNullColumn(cursor, "startDateTime"))
                        gift.getProductSelectionRule().setStartDateTime(getDateColumn(cursor, "startDateTime"));
                    if (!isNullColumn(cursor, "endDateTime"))
                        gift.getProductSelectionRule().setEndDateTime(getDateColumn(cursor, "endDateTime"));
                    if (!isNullColumn(cursor, "excludeDateTime"))
                        gift.getProductSelectionRule().setExcludeDateTime(getStringColumn(cursor, "excludeDateTime"));
                    if (!isNullColumn(cursor, "name"))
                        gift.getProductSelectionRule().setName(getStringColumn(cursor, "name"));
                    if (!isNullColumn(cursor, "enjoyCustomerDiscount"))
                        gift.getProductSelectionRule().setEnjoyCustomerDiscount(getIntColumn(cursor, "enjoyCustomerDiscount") == 1);
                    if (!isNullColumn(cursor, "paymethods"))
                        gift.getProductSelectionRule().setPaymethods(getStringColumn(cursor, "paymethods"));
                    // Only the uids of the linked coupon and shopping-card rule are set here, on
                    // the nested objects the BasketGiftRule returns.
                    if (!isNullColumn(cursor, "promotionCouponUid"))
                        gift.getPromotionCoupon().setUid(getLongColumn(cursor, "promotionCouponUid"));

                    if (!isNullColumn(cursor, "shoppingCardRuleUid"))
                        gift.getShoppingCardRule().setUid(getLongColumn(cursor, "shoppingCardRuleUid"));

                    gifts.add(gift);

                    cursor.moveToNext();
                }
            }
            // Closed after the loop; when no rows came back, the method returns the empty list.
            cursor.close();
        }
        return gifts;
    }

    /**
     * Schema of the table this DAO reads; DatabaseHelper creates it when missing.
     */
    public static final String[] CREATE_TABLES = {
            "CREATE TABLE IF NOT EXISTS promotiongift (uid INTEGER PRIMARY KEY, userId INTEGER, promotionRuleUid INTEGER, giftProductsAndCount TEXT, basketProductsAndCount TEXT, basketProductOptionQuantity TEXT, giftProductOptionQuantity TEXT, basketSelectionAndCount TEXT, giftSelectionAndCount TEXT, limitTimes INTEGER)"
    };
}
