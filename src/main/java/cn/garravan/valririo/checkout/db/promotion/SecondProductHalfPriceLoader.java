/*
 * Reads second-product-discount promotion groups together with the promotion rule each belongs to
 * and the products listed for each group. A single joined query returns one row per group and
 * product. findSecondProductHalfPriceGroups folds those rows into one SecondProductPromotion per
 * group uid, filling group and rule fields from the group's first row and adding a
 * PromotionProduct for every row that carries a product. Optional date and coupon filters are
 * appended to the SQL, with their bound values added in matching order.
 */
package cn.garravan.valririo.checkout.db.promotion;

import android.database.Cursor;

import cn.garravan.valririo.checkout.promotion.PromotionProduct;
import cn.garravan.valririo.checkout.promotion.SecondProductPromotion;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SecondProductHalfPriceLoader extends BaseDao{
    /**
     * Returns groups in the order their uid first appears in the cursor. A null scanDate skips the
     * validity-window filter, and a null couponUid skips the coupon filter.
     */
    public List<SecondProductPromotion> findSecondProductHalfPriceGroups(Integer startUserId,Date scanDate,Long couponUid){
        String sql = "select pspg.promotionRuleUid,pspg.uid as promotionSecondProductHalfPriceGroupUid,pspg.secondProductDiscount,pspg.limitSameProduct,pspg.promotionProductSelectionRuleUid,psp.productUid ";
        sql += ",pr.cronExpression,pr.excludeDateTime,pr.maxDiscountableQuantity,pr.promotionCouponUid,pr.forCustomer,pr.startdatetime,pr.enddatetime,pr.shoppingCardRuleUid,pr.enjoyCustomerDiscount,pr.useType,pr.name,pr.paymethods ";
        // The left join keeps groups that have no product rows: such a group yields one row with a
        // null productUid and ends up with an empty product list.
        sql += "from promotionrule pr inner join promotionsecondproducthalfpricegroup pspg on pspg.promotionRuleUid = pr.uid left join promotionsecondproducthalfprice psp on psp.promotionSecondProductHalfPriceGroupUid = pspg.uid ";

        // LIKE without a wildcard acts as an equality test here, one that SQLite makes insensitive
        // to ASCII letter case.
        sql += "where pr.type like 'promotionsecondproducthalfprice' and pr.`enable` = 1 ";
        List<String> params = new ArrayList<String>();

        // Both placeholders get the same formatted moment, so the rule's start must be at or
        // before it and its end at or after it; the fixed-width pattern keeps text comparison
        // chronological.
        if (scanDate != null) {
            sql += "and pr.startDatetime <= ? and pr.endDatetime >= ? ";

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);

            params.add(sdf.format(scanDate));
            params.add(sdf.format(scanDate));
        }

        // Added after the date values so that the params list stays in the same order as the ?
        // markers in the SQL.
        if (couponUid != null) {
            sql += "and pr.promotionCouponUid = ? ";

            params.add(couponUid.toString());
        }

        Cursor cursor;
        cursor = getDatabase().rawQuery(sql, params.toArray(new String[params.size()]));
        List<SecondProductPromotion> result = new ArrayList<SecondProductPromotion>();
        // groups finds an already-built promotion by group uid, while result keeps first-seen
        // order; both hold the same objects. Example: rows (group 7, product 100), (group 7,
        // product 101) and (group 8, null) give two promotions, 7 with two products and 8 with
        // none.
        Map<Long,SecondProductPromotion> groups = new HashMap< Long,SecondProductPromotion>();
        SecondProductPromotion group;
        if (cursor != null)
        {
            if (cursor.getCount() > 0)
            {
                cursor.moveToFirst();

                while (!cursor.isAfterLast())
                {
                    Long promotionSecondProductHalfPriceGroupUid = getLongColumn(cursor,"promotionSecondProductHalfPriceGroupUid");
                    group = groups.get(promotionSecondProductHalfPriceGroupUid);
                    // Only a group's first row fills its fields. Later rows for the same group
                    // only add products, because the group and rule columns repeat on every row.
                    if(group==null){
                        group = new SecondProductPromotion();
                        groups.put(promotionSecondProductHalfPriceGroupUid,group);
                        result.add(group);

                        group.setUid(promotionSecondProductHalfPriceGroupUid);
                        // Each optional column is checked for SQL NULL first, so a field keeps its
                        // default when the value is absent.
                        if (!isNullColumn(cursor,"maxDiscountableQuantity")) {
                            // Decimal values are read as text and parsed into BigDecimal, which
                            // keeps the stored digits without a binary floating-point step.
                            group.setQuantityLimit(new BigDecimal(getStringColumn(cursor,"maxDiscountableQuantity")));
                        }
                        if (!isNullColumn(cursor,"limitSameProduct")) {
                            group.setLimitSameProduct(getIntColumn(cursor,"limitSameProduct"));
                        }
                        if (!isNullColumn(cursor,"secondProductDiscount")) {
                            group.setSecondProductDiscount(new BigDecimal(getStringColumn(cursor,"secondProductDiscount")));
                        }
                        if (!isNullColumn(cursor,"promotionProductSelectionRuleUid")) {
                            group.setPromotionProductSelectionRuleUid(getLongColumn(cursor,"promotionProductSelectionRuleUid"));
                        }

                        // The rule's own attributes go into the product selection rule object; the
                        // coupon and shopping card links go into their own child objects.
                        if(!isNullColumn(cursor,"promotionRuleUid")){
                            group.getProductSelectionRule().setUid(getLongColumn(cursor,"promotionRuleUid"));
                        }
                        if(!isNullColumn(cursor,"useType")){
                            group.getProductSelectionRule().setUseType(getIntColumn(cursor,"useType"));
                        }
                        if(!isNullColumn(cursor,"forCustomer")){
                            group.getProductSelectionRule().setForCustomer(getIntColumn(cursor,"forCustomer"));
                        }
                        if(!isNullColumn(cursor,"cronExpression")){
                            group.getProductSelectionRule().setCronExpression(getStringColumn(cursor,"cronExpression"));
                        }
                        if(!isNullColumn(cursor,"startDateTime")){
                            group.getProductSelectionRule().setStartDateTime(getDateColumn(cursor,"startDateTime"));
                        }
                        if(!isNullColumn(cursor,"endDateTime")){
                            group.getProductSelectionRule().setEndDateTime(getDateColumn(cursor,"endDateTime"));
                        }
                        if(!isNullColumn(cursor,"excludeDateTime")){
                            group.getProductSelectionRule().setExcludeDateTime(getStringColumn(cursor,"excludeDateTime"));
                        }
                        if(!isNullColumn(cursor,"name")){
                            group.getProductSelectionRule().setName(getStringColumn(cursor,"name"));
                        }
                        if(!isNullColumn(cursor,"enjoyCustomerDiscount")){
                            // Stored as an integer flag: exactly 1 becomes true and any other
                            // value becomes false.
                            group.getProductSelectionRule().setEnjoyCustomerDiscount(getIntColumn(cursor,"EnjoyCustomerDiscount")==1?true:false);
                        }
                        if(!isNullColumn(cursor,"paymethods")){
                            group.getProductSelectionRule().setPaymethods(getStringColumn(cursor,"paymethods"));
                        }
                        if(!isNullColumn(cursor,"promotionCouponUid")){
                            group.getPromotionCoupon().setUid(getLongColumn(cursor,"promotionCouponUid"));
                        }
                        if(!isNullColumn(cursor,"shoppingCardRuleUid")){
                            group.getShoppingCardRule().setUid(getLongColumn(cursor,"shoppingCardRuleUid"));
                        }
                    }

                    // Runs for every row, including a group's first row; a product that appears on
                    // several rows of the same group is added each time.
                    if(!isNullColumn(cursor,"productUid")) {
                        PromotionProduct product = new PromotionProduct();
                        product.setProductUid(getLongColumn(cursor,"productUid"));
                        group.getPromotionProducts().add(product);
                    }

                    cursor.moveToNext();
                }
            }

            cursor.close();
        }

        return result;
    }

    /**
     * Schema of the tables this DAO reads; DatabaseHelper creates them when missing.
     */
    public static final String[] CREATE_TABLES = {
            "CREATE TABLE IF NOT EXISTS promotionsecondproducthalfpricegroup (uid INTEGER PRIMARY KEY, userId INTEGER, promotionRuleUid INTEGER, secondProductDiscount TEXT, limitSameProduct INTEGER, promotionProductSelectionRuleUid INTEGER)",
            "CREATE TABLE IF NOT EXISTS promotionsecondproducthalfprice (uid INTEGER PRIMARY KEY, userId INTEGER, promotionSecondProductHalfPriceGroupUid INTEGER, productUid INTEGER)"
    };
}
