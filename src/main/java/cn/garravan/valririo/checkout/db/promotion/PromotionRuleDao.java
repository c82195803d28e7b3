package cn.garravan.valririo.checkout.db.promotion;

/**
 * Carries the schema of the promotionrule table that the promotion DAOs join.
 */
public class PromotionRuleDao extends BaseDao {

    /**
     * Schema of the table this DAO reads; DatabaseHelper creates it when missing.
     */
    public static final String[] CREATE_TABLES = {
            "CREATE TABLE IF NOT EXISTS promotionrule (uid INTEGER PRIMARY KEY, userId INTEGER, name TEXT, type TEXT, enable INTEGER, startDatetime TEXT, endDatetime TEXT, forRShop INTEGER, forEShop INTEGER, promotionCouponUid INTEGER, forCustomer INTEGER, cronExpression TEXT, enjoyCustomerDiscount INTEGER, excludeDateTime TEXT, maxDiscountableQuantity TEXT, discountHighPriceProductFirst INTEGER, useType INTEGER, shoppingCardRuleUid INTEGER, shoppingCardRuleUserId INTEGER, promotionImageUrl TEXT, sortValue INTEGER, paymethods TEXT)"
    };
}
