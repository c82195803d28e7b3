/*
 * Loads redemption-group promotions in two steps. queryRedemptionGroups joins promotionrule with
 * promotionproductredemptiongroup and returns one RedemptionComboRule per group row, holding the
 * group's own uid, its redemption terms and the rule's settings. queryRedemptionPackages then
 * takes such a group uid and reads its rows from promotionproductredemptionnew joined to
 * promotionoptionpackage. It gathers those products under the option package they belong to.
 */
package cn.garravan.valririo.checkout.db.promotion;

import android.database.Cursor;

import cn.garravan.valririo.checkout.promotion.PackageOption;
import cn.garravan.valririo.checkout.promotion.PackageProduct;
import cn.garravan.valririo.checkout.promotion.RedemptionComboRule;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RedemptionGroupPromotionQuery extends BaseDao {

    /**
     * A null date or coupon uid drops that filter. An empty list comes back when nothing matches
     * or the cursor is null.
     */
    public List<RedemptionComboRule> queryRedemptionGroups(Integer useTypeForCustomer, Date date,
            Long promotionCouponUid) {
        // The type filter is the same one the plain redemption query uses. Because the join is
        // inner, only rules with rows in the group table come back here.
        String sql = "select ppr.requireTotalAmount, ppr.redemptionPrice, ppr.promotionRuleUid, ppr.uid, ppr.promotionProductSelectionRuleUid "
                + ",pr.cronExpression,pr.excludeDateTime,pr.promotionCouponUid,pr.enjoyCustomerDiscount,pr.forCustomer,pr.startdatetime,pr.enddatetime,pr.shoppingCardRuleUid,pr.useType,pr.name,pr.paymethods "
                + "from promotionrule pr inner join promotionproductredemptiongroup ppr on pr.uid = ppr.promotionRuleUid "
                + "where pr.type like 'promotionproductredemption' and pr.`enable` = 1 ";

        List<String> arg = new ArrayList<String>();

        // Both bounds take the same formatted instant, so a rule qualifies when the moment lies
        // between its start and end, ends included.
        if (date != null) {
            sql += "and pr.startDatetime <= ? and pr.endDatetime >= ? ";
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
            arg.add(simpleDateFormat.format(date));
            arg.add(simpleDateFormat.format(date));
        }

        if (promotionCouponUid != null) {
            sql += "and pr.promotionCouponUid = ? ";
            arg.add(promotionCouponUid.toString());
        }

        // Groups needing the largest total come first.
        sql += "order by ppr.requireTotalAmount desc ";

        // Arguments follow the order the placeholders were appended: the two date bounds, then the
        // coupon uid.
        Cursor cursor = getDatabase().rawQuery(sql,
                arg.toArray(new String[arg.size()]));

        List<RedemptionComboRule> result = new ArrayList<RedemptionComboRule>();

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    RedemptionComboRule rule = new RedemptionComboRule();

                    // Only ppr.uid is selected, so this is the group row's key, not the rule's. It
                    // is the value queryRedemptionPackages filters on.
                    rule.setUid(getLongColumn(cursor, "uid"));

                    if (!isNullColumn(cursor, "requireTotalAmount")) {
                        rule.setRequireTotalAmount(new BigDecimal(getStringColumn(cursor, "requireTotalAmount")));
                    }

                    if (!isNullColumn(cursor, "redemptionPrice")) {
                        rule.setRedemptionPrice(new BigDecimal(getStringColumn(cursor, "redemptionPrice")));
                    }

                    // The group may point at its own product selection rule, held apart from the
                    // promotion rule uid set below.
                    if (!isNullColumn(cursor, "promotionProductSelectionRuleUid")) {
                        rule.setPromotionProductSelectionRuleUid(getLongColumn(cursor, "promotionProductSelectionRuleUid"));
                    }

                    // The promotion rule uid keys the product selection sub-object, as in the
                    // other promotion queries.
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

                    // Only a stored 1 enables the customer-discount flag; other non-null values
                    // set it false.
                    if (!isNullColumn(cursor, "enjoyCustomerDiscount")) {
                        rule.getProductSelectionRule().setEnjoyCustomerDiscount(getIntColumn(cursor, "EnjoyCustomerDiscount") == 1);
                    }

                    if (!isNullColumn(cursor, "paymethods")) {
                        rule.getProductSelectionRule().setPaymethods(getStringColumn(cursor, "paymethods"));
                    }

                    if (!isNullColumn(cursor, "promotionCouponUid")) {
                        rule.getPromotionCoupon().setUid(getLongColumn(cursor, "promotionCouponUid"));
                    }

                    if (!isNullColumn(cursor, "shoppingCardRuleUid")) {
                        rule.getShoppingCardRule().setUid(getLongColumn(cursor, "shoppingCardRuleUid"));
                    }

                    // No grouping happens here: two group rows under one rule give two objects.
                    result.add(rule);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return result;
    }

    /**
     * Loads the option packages of a redemption group, each with its products.
     */
    public List<PackageOption> queryRedemptionPackages(Integer id, Long redemptionRuleUid) {
        // Each row is one product of the group, joined to its option package. The package's
        // optionQuantity is aliased packageOptionQuantity and its uid packageUid, so they do not
        // clash with pn.uid.
        String sql = "select pn.uid,pn.productUid, pop.optionQuantity as packageOptionQuantity, pop.uid as packageUid "
                + "from promotionproductredemptionnew pn inner join promotionoptionpackage pop on pn.promotionOptionPackageUid = pop.uid "
                + "where pn.promotionProductRedemptionGroupUid = ? ";

        List<String> arg = new ArrayList<String>();
        // redemptionRuleUid must be non-null, since toString is called on it directly.
        arg.add(redemptionRuleUid.toString());

        Cursor cursor = getDatabase().rawQuery(sql, arg.toArray(new String[arg.size()]));

        List<PackageOption> result = new ArrayList<PackageOption>();
        // Map from package uid to its option, so the products of one package gather into a single
        // PackageOption. The result list keeps first-seen order.
        Map<Long, PackageOption> h = new HashMap<Long, PackageOption>();

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // A null packageUid is read as 0 and so takes the unshared branch below.
                    long packageUid = 0;
                    if (!isNullColumn(cursor, "packageUid")) {
                        packageUid = getLongColumn(cursor, "packageUid");
                    }

                    PackageOption option = null;
                    // Positive uids are shared: the first row of a package creates the option and
                    // reads its quantity, and later rows only add products.
                    if (packageUid > 0) {
                        option = h.get(packageUid);
                        if (option == null) {
                            option = new PackageOption();
                            option.setUid(packageUid);
                            if (!isNullColumn(cursor, "packageOptionQuantity")) {
                                option.setOptionQuantity(new BigDecimal(getStringColumn(cursor, "packageOptionQuantity")));
                            }
                            h.put(packageUid, option);
                            result.add(option);
                        }
                    } else {
                        // A uid of zero or below is not merged, so each such row becomes its own
                        // option with quantity one. Rows (5, p10), (5, p11), (0, p12) give [option
                        // 5 with p10 and p11, option 0 with p12 and quantity 1].
                        option = new PackageOption();
                        option.setUid(packageUid);
                        option.setOptionQuantity(BigDecimal.ONE);
                        result.add(option);
                    }

                    PackageProduct product = new PackageProduct();
                    // Each product records its package uid, which is 0 for unmerged rows.
                    product.setPromotionOptionPackageUid(packageUid);

                    if (!isNullColumn(cursor, "uid")) {
                        product.setUid(getLongColumn(cursor, "uid"));
                    }

                    if (!isNullColumn(cursor, "productUid")) {
                        product.setProductUid(getLongColumn(cursor, "productUid"));
                    }

                    // With no ORDER BY, options and their products follow the row order the
                    // database returns.
                    option.getProducts().add(product);
                    cursor.moveToNext();
                }
            }
            // The cursor is closed after the last row; a null cursor gives the empty list.
            cursor.close();
        }

        return result;
    }

    /**
     * Schema of the tables this DAO reads; DatabaseHelper creates them when missing.
     */
    public static final String[] CREATE_TABLES = {
            "CREATE TABLE IF NOT EXISTS promotionproductredemptiongroup (uid INTEGER PRIMARY KEY, userId INTEGER, promotionRuleUid INTEGER, requireTotalAmount decimal(10,5), redemptionPrice decimal(10,5), promotionProductSelectionRuleUid INTEGER)",
            "CREATE TABLE IF NOT EXISTS promotionproductredemptionnew (uid INTEGER PRIMARY KEY, userId INTEGER, promotionProductRedemptionGroupUid INTEGER, productUid INTEGER, promotionOptionPackageUid INTEGER)"
    };
}
