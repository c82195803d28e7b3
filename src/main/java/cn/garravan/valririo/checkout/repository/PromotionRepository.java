/*
 * Gives the discount code one object for its promotion, coupon, package, schedule and member point
 * queries. Each query method builds a new DAO, passes on the arguments that DAO takes and returns
 * the result; findPointExchangeProducts also filters in memory. Nothing is cached, so every call
 * reads the database again. Config values, match keys and log lines are also produced here.
 */
package cn.garravan.valririo.checkout.repository;

import android.util.Log;

import com.google.gson.Gson;

import cn.garravan.valririo.checkout.db.promotion.CashBackDao;
import cn.garravan.valririo.checkout.db.promotion.CashCouponRuleDao;
import cn.garravan.valririo.checkout.db.promotion.ComboDao;
import cn.garravan.valririo.checkout.db.promotion.CustomerCategoryRuleQuery;
import cn.garravan.valririo.checkout.db.promotion.CustomerPointDao;
import cn.garravan.valririo.checkout.db.promotion.GiftExchangeRuleDao;
import cn.garravan.valririo.checkout.db.promotion.PassProductDao;
import cn.garravan.valririo.checkout.db.promotion.PointMultipleDao;
import cn.garravan.valririo.checkout.db.promotion.ProductDiscountPromotionQuery;
import cn.garravan.valririo.checkout.db.promotion.ProductRedemptionPromotionQuery;
import cn.garravan.valririo.checkout.db.promotion.PromotionCouponDao;
import cn.garravan.valririo.checkout.db.promotion.PromotionGiftDao;
import cn.garravan.valririo.checkout.db.promotion.PromotionGradientDao;
import cn.garravan.valririo.checkout.db.promotion.RedemptionGroupPromotionQuery;
import cn.garravan.valririo.checkout.db.promotion.SceneMarketingRuleLoader;
import cn.garravan.valririo.checkout.db.promotion.SecondProductHalfPriceLoader;
import cn.garravan.valririo.checkout.db.promotion.SelectionRuleItemQuery;
import cn.garravan.valririo.checkout.db.promotion.ShoppingCardRuleLoader;
import cn.garravan.valririo.checkout.db.promotion.UserConfigQuery;
import cn.garravan.valririo.checkout.promotion.BasketGiftRule;
import cn.garravan.valririo.checkout.promotion.CashBackRule;
import cn.garravan.valririo.checkout.promotion.CashCouponRule;
import cn.garravan.valririo.checkout.promotion.CategoryDiscountRule;
import cn.garravan.valririo.checkout.promotion.CategoryDiscountRule2;
import cn.garravan.valririo.checkout.promotion.CategoryMultipleRule;
import cn.garravan.valririo.checkout.promotion.ComboRule;
import cn.garravan.valririo.checkout.promotion.Coupon2;
import cn.garravan.valririo.checkout.promotion.CustomerCategoryPromotion;
import cn.garravan.valririo.checkout.promotion.CustomerDayRule;
import cn.garravan.valririo.checkout.promotion.DiscountRule;
import cn.garravan.valririo.checkout.promotion.GiftExchangeRule;
import cn.garravan.valririo.checkout.promotion.PackageOption;
import cn.garravan.valririo.checkout.promotion.PassProduct;
import cn.garravan.valririo.checkout.promotion.PointExchangeProduct;
import cn.garravan.valririo.checkout.promotion.PointExchangeRule;
import cn.garravan.valririo.checkout.promotion.PointRewardRule;
import cn.garravan.valririo.checkout.promotion.ProductDiscountRule;
import cn.garravan.valririo.checkout.promotion.ProductScopeItem;
import cn.garravan.valririo.checkout.promotion.RedemptionComboRule;
import cn.garravan.valririo.checkout.promotion.RedemptionRule;
import cn.garravan.valririo.checkout.promotion.SameProductLimitRule;
import cn.garravan.valririo.checkout.promotion.SecondProductPromotion;
import cn.garravan.valririo.checkout.promotion.ShoppingCardRule;
import cn.garravan.valririo.checkout.promotion.TimeSchedule;
import cn.garravan.valririo.checkout.vo.DiscountContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The discount engine's single entry to the promotion data: each call goes to the DAO that reads
 * the table. userId is the account the rules belong to; the local database holds one account's
 * rules, so the DAOs do not filter on it. The DAOs need BaseDao.initialize to have run.
 */
public class PromotionRepository {
    /**
     * Tag for the Log.d call in log.
     */
    private static final String TAG = "PromotionRepository";

    /**
     * Created eagerly when the class loads; the private constructor keeps it the only instance.
     */
    private static final PromotionRepository INSTANCE = new PromotionRepository();

    /**
     * Used only by toKeyString to turn non-string values into JSON text.
     */
    private final Gson gson = new Gson();

    private PromotionRepository() {
    }

    public static PromotionRepository getInstance() {
        return INSTANCE;
    }

    // ---- user config, keys and logging ----

    public String getConfigValue(Integer userId, int configTypeNumber) {
        // Returns null when no row matches both userId and configTypeNumber.
        return new UserConfigQuery().queryConfigValue(userId, configTypeNumber);
    }

    /**
     * Text form of a property value for match keys: equal values give equal text.
     */
    public String toKeyString(Object value) {
        // Strings pass through as they are, and anything else becomes its JSON text. So the
        // Integer 5 and the String "5" both give the key "5", and null gives "null".
        if (value instanceof String) {
            return (String) value;
        }
        return gson.toJson(value);
    }

    /**
     * A one-line summary of the calculation request.
     */
    public String getLogMessage(Object context) {
        // Any other object, null included, falls back to String.valueOf, so null logs as "null".
        if (!(context instanceof DiscountContext)) {
            return String.valueOf(context);
        }
        DiscountContext discountContext = (DiscountContext) context;
        // A missing basket or item list counts as 0 items rather than throwing.
        int itemCount = discountContext.getBasket() == null || discountContext.getBasket().getBasketItems() == null
                ? 0 : discountContext.getBasket().getBasketItems().size();
        // For example, userId 7, three items and no customer give "userId=7, items=3,
        // customer=null, salesType=" followed by the sales type.
        return "userId=" + discountContext.getUserId()
                + ", items=" + itemCount
                + ", customer=" + (discountContext.getCustomer() == null ? null : discountContext.getCustomer().getUid())
                + ", salesType=" + discountContext.getSalesType();
    }

    public void log(String message) {
        Log.d(TAG, message);
    }

    // ---- promotion rules (userId, date, coupon uid) ----

    public List<DiscountRule> loadDiscountRules(Integer userId, Date date, Long promotionCouponUid) {
        // This method and the rule loaders below pass userId, date and the coupon or rule uid
        // through unchanged. What each filter does is up to its DAO.
        return new ProductDiscountPromotionQuery().queryProductDiscounts(userId, date, promotionCouponUid);
    }

    public List<CashBackRule> getCashBackPromotions(Integer userId, Date date, Long promotionCouponUid) {
        return new CashBackDao().loadCashBackRules(userId, date, promotionCouponUid);
    }

    public List<ComboRule> findComboRules(Integer userId, Date date, Long promotionCouponUid) {
        return new ComboDao().loadComboGroups(userId, date, promotionCouponUid);
    }

    public List<BasketGiftRule> findCoupons(Integer userId, Date date, Long promotionCouponUid) {
        return new PromotionGiftDao().queryGiftRules(userId, date, promotionCouponUid);
    }

    public List<SameProductLimitRule> findGradientDiscountPromotions(Integer userId, Date date, Long promotionCouponUid) {
        return new PromotionGradientDao().queryGradientDiscounts(userId, date, promotionCouponUid);
    }

    public List<RedemptionRule> getRedemptionRules(Integer userId, Date date, Long promotionCouponUid) {
        return new ProductRedemptionPromotionQuery().queryProductRedemptions(userId, date, promotionCouponUid);
    }

    public List<RedemptionComboRule> findOptionPackageRedemptionRules(Integer userId, Date date, Long promotionCouponUid) {
        return new RedemptionGroupPromotionQuery().queryRedemptionGroups(userId, date, promotionCouponUid);
    }

    public List<SecondProductPromotion> getProductHalfPricePromotions(Integer userId, Date date, Long promotionCouponUid) {
        return new SecondProductHalfPriceLoader().findSecondProductHalfPriceGroups(userId, date, promotionCouponUid);
    }

    public List<Coupon2> loadPromotionCoupons(Integer userId, Date date, Long promotionCouponUid) {
        return new PromotionCouponDao().queryCoupons(userId, date, promotionCouponUid);
    }

    public List<ShoppingCardRule> loadShoppingCardRules(Integer userId, Date date, Long shoppingCardRuleUid) {
        return new ShoppingCardRuleLoader().findShoppingCardRules(userId, date, shoppingCardRuleUid);
    }

    public List<CashCouponRule> loadCashCouponRules(Integer userId, Date date, Long cashCouponRuleUid) {
        // When userId is non-null, CashCouponRuleDao also restricts rows to that userId.
        return new CashCouponRuleDao().loadCashCouponRules(userId, date, cashCouponRuleUid);
    }

    // ---- packages, product scopes, schedules ----

    /**
     * The packages of a combo group.
     */
    public List<PackageOption> findOptions(Integer userId, long comboGroupUid) {
        // Here userId is passed on to ComboDao.
        return new ComboDao().loadComboPackages(userId, comboGroupUid);
    }

    /**
     * The packages of a redemption group.
     */
    public List<PackageOption> findPackageOptions(Integer userId, long redemptionGroupUid) {
        return new RedemptionGroupPromotionQuery().queryRedemptionPackages(userId, redemptionGroupUid);
    }

    /**
     * The include/exclude entries of a product selection rule; an empty list for null or 0.
     */
    public List<ProductScopeItem> loadProductScopeItems(Long productSelectionRuleUid, Integer userId) {
        // userId is not passed on; only the selection rule uid reaches the query.
        return new SelectionRuleItemQuery().queryItemsBySelectionRule(productSelectionRuleUid);
    }

    public List<TimeSchedule> findTimeSchedules(Date date, Integer userId) {
        // userId is not passed on; only date reaches the loader.
        return new SceneMarketingRuleLoader().findSceneMarketingRules(date);
    }

    public List<CustomerCategoryPromotion> loadPromotionRuleCustomerCategories(Integer userId) {
        // userId is dropped, because the query takes no arguments.
        return new CustomerCategoryRuleQuery().queryCustomerCategories();
    }

    // ---- members: pass products, points ----

    public List<PassProduct> findCustomerPassProducts(Long customerUid, Integer userId) {
        // userId is dropped; the customer uid alone selects the pass products.
        return new PassProductDao().loadPassProducts(customerUid);
    }

    public PointRewardRule getPointRewardRule(Integer userId) {
        return new CustomerPointDao().loadCustomerPointRule();
    }

    /**
     * Money-for-points tiers, highest first.
     */
    public List<PointExchangeRule> getPointExchangeRules(Integer userId) {
        // Only this call and getCategoryRules pass userId on to CustomerPointDao.
        return new CustomerPointDao().loadPointExchangeAmounts(userId);
    }

    /**
     * Product-for-points rules of the pointexchangerule table.
     */
    public List<ProductDiscountRule> getProductDiscountRules(Integer userId) {
        return new CustomerPointDao().loadPointExchangeRules();
    }

    /**
     * Point prices of the given products.
     */
    public List<PointExchangeProduct> findPointExchangeProducts(long pointRuleUid, List<Long> productUids, Integer userId) {
        List<PointExchangeProduct> result = new ArrayList<PointExchangeProduct>();
        // Loads every product of the point rule, then keeps those whose uid is in productUids.
        // With productUids [10, 12] and loaded products 10, 11 and 12, the result is 10 and 12 in
        // loaded order.
        for (PointExchangeProduct product : new CustomerPointDao().loadPointExchangeProducts(pointRuleUid)) {
            // The long uid is boxed to Long, so contains matches by value. An empty productUids
            // keeps nothing, and a null list throws NullPointerException once any product is
            // loaded.
            if (productUids.contains(product.getProductUid())) {
                result.add(product);
            }
        }
        return result;
    }

    public List<GiftExchangeRule> findGiftExchangeRules(Integer userId, int giftType, List<Long> productUids) {
        // The argument order changes here: userId is dropped and giftType comes before the product
        // uids. A null or empty uid list returns an empty list without querying.
        return new GiftExchangeRuleDao().loadGiftExchangeRules(giftType, productUids);
    }

    public List<CategoryDiscountRule> getCategoryRules(Integer userId) {
        return new CustomerPointDao().loadCategoryPointRules(userId);
    }

    public CategoryDiscountRule2 findCategoryDiscountRule(Integer userId, Long customerCategoryUid) {
        // userId is dropped. The result is null when the category has no multiples row, so callers
        // must check for null.
        return new PointMultipleDao().loadCategoryMultiple(customerCategoryUid);
    }

    public CustomerDayRule findCustomerDayRule(Integer userId) {
        // Also null when customerdayrule has no rows.
        return new PointMultipleDao().loadCustomerDayRule();
    }

    public List<CategoryMultipleRule> findCategoryMultipleRules(Integer userId) {
        // Returns every period rule, without filtering by date or category.
        return new PointMultipleDao().loadCategoryMultipleRules();
    }
}
