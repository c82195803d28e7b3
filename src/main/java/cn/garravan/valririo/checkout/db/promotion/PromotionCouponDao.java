/*
 * Reads coupons joined to the promotion rules that point at them, and maps each result row into a
 * Coupon2 with its promotion rule filled in. queryCoupons builds the SQL with optional filters and
 * binds their values in placeholder order. It then walks the cursor row by row through the BaseDao
 * column helpers and closes it before returning the list. Because of the inner join, a coupon
 * linked to several rules yields one Coupon2 per rule, and a coupon with no rule yields none.
 */
package cn.garravan.valririo.checkout.db.promotion;

import android.database.Cursor;

import cn.garravan.valririo.checkout.promotion.Coupon2;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PromotionCouponDao extends BaseDao {

    /**
     * Returns an empty list when nothing matches. A null startTime or promotionCouponUid drops
     * that filter, so passing both as null returns every coupon that has a rule.
     */
    public List<Coupon2> queryCoupons(Integer promotionRuleUseType, Date startTime, Long promotionCouponUid) {
        String sql = "select pc.uid,pc.codeLength,pc.name,pc.startDate,pc.endDate,pc.avaliableBeginTime,pc.avaliableEndTime,pc.description,pc.avaliableQuantity,pc.couponTemplate,pc.canUseJustInTime,pc.printingRequireAmount,pc.requiredAmount,pc.printable,pc.enable,pc.printingRequireCustomer,pc.usageLimitAmountType,pc.usageLimitAmount "
                + ",pr.uid as promotionRuleUid,pr.useType as promotionRuleUseType,pr.name as promotionRuleName,pr.type as promotionRuleType "
                + "from promotionCoupon pc " +
                "inner join promotionrule pr on pc.uid = pr.promotionCouponUid ";
        // The always-true condition lets each optional filter below start with "and", whatever
        // combination is present.
        sql += "where 1=1 ";
        List<String> parameters = new ArrayList<>();

        if (startTime != null) {
            // endDate is TEXT, so the comparison is on strings; it orders correctly only while
            // stored values use the same zero-padded yyyy-MM-dd HH:mm:ss layout as the bound
            // value.
            sql += "and pc.endDate >= ? ";
            parameters.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(startTime));
        }
        if (promotionCouponUid != null) {
            sql += "and pc.uid = ? ";
            parameters.add(promotionCouponUid.toString());
        }
        // Parameters were added in the order their placeholders were appended, which rawQuery
        // needs in order to bind them correctly; with no filters it gets an empty array.
        final Cursor cursor = getDatabase().rawQuery(sql, parameters.toArray(new String[parameters.size()]));
        List<Coupon2> coupons = new ArrayList<>();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Coupon2 coupon = new Coupon2();
                    // Each field is set only when its column is non-null, so a NULL leaves the
                    // Coupon2 default in place instead of reading 0 or null from the cursor.
                    if (!isNullColumn(cursor, "avaliableBeginTime"))
                        coupon.setAvaliableBeginTime(getDateTimeColumn(cursor, "avaliableBeginTime"));
                    if (!isNullColumn(cursor, "avaliableEndTime"))
                        coupon.setAvaliableEndTime(getDateTimeColumn(cursor, "avaliableEndTime"));
                    if (!isNullColumn(cursor, "avaliableQuantity"))
                        coupon.setIssueCount(getIntColumn(cursor, "avaliableQuantity"));
                    // The codeLength column is stored as the coupon's rank, just as
                    // avaliableQuantity above is stored as its issue count.
                    if (!isNullColumn(cursor, "codeLength"))
                        coupon.setRank(getIntColumn(cursor, "codeLength"));
                    if (!isNullColumn(cursor, "couponTemplate"))
                        coupon.setCouponTemplate(getStringColumn(cursor, "couponTemplate"));
                    if (!isNullColumn(cursor, "description"))
                        coupon.setDescription(getStringColumn(cursor, "description"));
                    if (!isNullColumn(cursor, "endDate"))
                        coupon.setEndDate(getDateColumn(cursor, "endDate"));
                    if (!isNullColumn(cursor, "startDate"))
                        coupon.setStartDate(getDateColumn(cursor, "startDate"));
                    if (!isNullColumn(cursor, "name"))
                        coupon.setName(getStringColumn(cursor, "name"));
                    if (!isNullColumn(cursor, "uid"))
                        coupon.setUid(getLongColumn(cursor, "uid"));
                    if (!isNullColumn(cursor, "canUseJustInTime"))
                        coupon.setCanUseJustInTime(getIntColumn(cursor, "canUseJustInTime"));
                    // printingRequireAmount feeds setPerOrderLimit and printingRequireCustomer
                    // below feeds setSharedLimit, so column and field names differ here.
                    if (!isNullColumn(cursor, "printingRequireAmount"))
                        coupon.setPerOrderLimit(getIntColumn(cursor, "printingRequireAmount"));
                    // requiredAmount is a TEXT column parsed with BigDecimal, which keeps the
                    // decimal exact; text that is not a number throws NumberFormatException and
                    // ends the query.
                    if (!isNullColumn(cursor, "requiredAmount"))
                        coupon.setRequiredAmount(new BigDecimal(getStringColumn(cursor, "requiredAmount")));
                    if (!isNullColumn(cursor, "printable"))
                        coupon.setPrintable(getIntColumn(cursor, "printable"));
                    if (!isNullColumn(cursor, "enable"))
                        coupon.setEnable(getIntColumn(cursor, "enable"));
                    if (!isNullColumn(cursor, "printingRequireCustomer"))
                        coupon.setSharedLimit(getIntColumn(cursor, "printingRequireCustomer"));
                    if (!isNullColumn(cursor,"usageLimitAmountType"))
                        coupon.setUsageLimitAmountType(getIntColumn(cursor,"usageLimitAmountType"));
                    if (!isNullColumn(cursor,"usageLimitAmount"))
                        coupon.setUsageLimitAmount(new BigDecimal(getStringColumn(cursor,"usageLimitAmount")));
                    // The promotionRule aliases from the SELECT fill the nested rule object that
                    // Coupon2 returns from getPromotionRule.
                    if (!isNullColumn(cursor, "promotionRuleUid"))
                        coupon.getPromotionRule().setUid(getLongColumn(cursor, "promotionRuleUid"));
                    if (!isNullColumn(cursor, "promotionRuleType"))
                        coupon.getPromotionRule().setType(getStringColumn(cursor, "promotionRuleType"));
                    if (!isNullColumn(cursor, "promotionRuleName"))
                        coupon.getPromotionRule().setName(getStringColumn(cursor, "promotionRuleName"));
                    if (!isNullColumn(cursor, "promotionRuleUseType"))
                        coupon.getPromotionRule().setUseType(getIntColumn(cursor, "promotionRuleUseType"));

                    coupons.add(coupon);
                    cursor.moveToNext();
                }
            }
            // The cursor is closed whether or not any rows came back; an empty cursor skips the
            // loop and yields an empty list.
            cursor.close();
        }
        return coupons;
    }

    /**
     * Schema of the table this DAO reads; DatabaseHelper creates it when missing.
     */
    public static final String[] CREATE_TABLES = {
            "CREATE TABLE IF NOT EXISTS promotionCoupon (uid INTEGER PRIMARY KEY, userId INTEGER, name TEXT, enable INTEGER, requiredAmount TEXT, description TEXT, startDate TEXT, endDate TEXT, avaliableBeginTime TEXT, avaliableEndTime TEXT, avaliableQuantity INTEGER, printingRequireCustomer INTEGER, printingRequireAmount INTEGER, codeLength INTEGER, couponTemplate TEXT, createdQuantity INTEGER, usedQuantity INTEGER, canUseJustInTime INTEGER, avaliableDays INTEGER, printable INTEGER, salable INTEGER, sellingPrice TEXT, sellQuantity INTEGER, soldQuantity INTEGER, sellPersonLimit INTEGER, getable INTEGER, getQuantity INTEGER, gotQuantity INTEGER, getPersonLimit INTEGER, clientSalable INTEGER, defaultImagePath TEXT, enableCustomCode INTEGER, customCode TEXT, ruleAssignedUserCanUse INTEGER, couponType INTEGER, usageLimitAmountType INTEGER, usageLimitAmount TEXT)"
    };
}
