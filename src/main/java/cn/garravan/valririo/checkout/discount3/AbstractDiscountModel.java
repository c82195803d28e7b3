/*
 * Builds the ordered list of promotion rule sets a discount model may apply to a basket, with the
 * storage lookup supplied by subclasses through loadCoupons. calculate loads the rule sets valid
 * on the context's discount day. It then adds rule sets for coupons the customer holds that
 * outlive their promotion's end date. processList works on a copy of that list: it refreshes each
 * rule's coupon and end time, runs the filters in applyFilters, calls the postProcess hook and
 * sorts with DiscountComparator. isCustomerEligible caches its customer-category grouping in the
 * calculator's property bag, so the grouping is built once per calculator.
 */
package cn.garravan.valririo.checkout.discount3;

import cn.garravan.valririo.checkout.discount.BasketDiscountCalculator;
import cn.garravan.valririo.checkout.discount.DiscountEngine;
import cn.garravan.valririo.checkout.discount.chain.DiscountRequest;
import cn.garravan.valririo.checkout.discount2.DiscountStrategy;
import cn.garravan.valririo.checkout.discount4.DiscountModelTypeUtil;
import cn.garravan.valririo.checkout.promotion.Coupon2;
import cn.garravan.valririo.checkout.promotion.CustomerCategoryPromotion;
import cn.garravan.valririo.checkout.promotion.PromotionRule;
import cn.garravan.valririo.checkout.promotion.PromotionRuleSet;
import cn.garravan.valririo.checkout.vo.Coupon;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountCredential;
import cn.garravan.valririo.checkout.vo.DiscountModelType;
import cn.garravan.valririo.checkout.vo.ExpectedMatchingRule;
import cn.garravan.valririo.checkout.vo.Paymethod;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractDiscountModel implements DiscountStrategy {

    /**
     * The dated load returns a list that loadMissingCoupons appends to in place; processList then
     * copies it, so the list loadCoupons returned is the only one the first two steps change.
     */
    public <T extends PromotionRuleSet> List<T> calculate(DiscountContext context, BasketDiscountCalculator basketDiscountCalculator) {
        // 当前有效的优惠
        List<T> list = loadCoupons(context.getUserId(), context.getDiscountDay(), null);

        // 添加到期时间超过原优惠劵的活动
        loadMissingCoupons(context, basketDiscountCalculator, list);

        // 加工
        return processList(context, basketDiscountCalculator, list);
    }

    /**
     * Walks the coupons in the context's credential and keeps only those whose promotion rule type
     * matches this model's getDiscountModelType and whose own expiry is later than the promotion
     * coupon's end date; for each such coupon not already represented in the list, its rule sets
     * are loaded and appended.
     */
    @SuppressWarnings("unchecked")
    private <T extends PromotionRuleSet> void loadMissingCoupons(DiscountContext context,
                                                                 BasketDiscountCalculator basketDiscountCalculator, List<T> list) {
        // 有效期超过原优惠劵的情况下，追加此规则
        for (Coupon coupon : context.getDiscountCredential().getCoupons()) {
            if (coupon.getPromotionCoupon() == null) {
                continue;
            }
            PromotionRule arule = coupon.getPromotionCoupon().getPromotionRule();
            if (arule == null || !(DiscountModelTypeUtil.matchesTypeName(getDiscountModelType(), arule.getType()))) {
                continue;
            }
            // A coupon without its own expiry is skipped; otherwise it counts only when its expiry
            // is strictly later than the promotion coupon's end date, so an end date of day 10
            // with an expiry of day 10 is skipped and an expiry of day 11 goes on.
            if (coupon.getExpiredDate() == null) {
                continue;
            }
            // 期限在规则之内不包括
            if (coupon.getExpiredDate().compareTo(coupon.getPromotionCoupon().getEndDate()) <= 0) {
                continue;
            }

            // Acts as a found flag, set to 1 when a rule set already in the list carries the same
            // promotion coupon uid, so the same coupon's rules are not loaded twice.
            int ruleCount = 0;
            for (T item : list) {
                if (item.getPromotionCoupon().getUid() == coupon.getPromotionCoupon().getUid()) {
                    ruleCount = 1;
                    break;
                }
            }

            if (ruleCount == 0) {
                // Loaded by coupon uid with a null date, unlike the first load in calculate, which
                // passes the discount day and a null uid.
                List<T> couponRules = loadCoupons(context.getUserId(), null, coupon.getPromotionCoupon().getUid());
                if (couponRules.size() > 0) {
                    list.addAll(couponRules);
                }
            }
        }
    }

    /**
     * A null or empty list is returned as given; otherwise the filters run on a new list, so
     * removals never touch the list passed in.
     */
    protected <T extends PromotionRuleSet> List<T> processList(DiscountContext context,
                                              BasketDiscountCalculator basketDiscountCalculator, List<T> list) {
        if (list == null || list.isEmpty()) {
            return list;
        }

        // 新建集合，更新优惠劵最新有效期
        List<T> cloneList = new ArrayList<>(list);
        // Refresh must come before the filters: filterByTime reads the end time that refresh sets
        // from the customer's coupons, and filterByCouponUids reads the coupon that refresh swaps
        // in or marks.
        refreshCouponRules(cloneList, basketDiscountCalculator);
        // 过滤
        applyFilters(cloneList, basketDiscountCalculator);

        // 其它处理
        List<T> processed = postProcess(context, basketDiscountCalculator, cloneList);

        // Sorting runs last so DiscountComparator ranks rule sets by their positions in the final,
        // filtered list.
        this.sortByPriority(context, basketDiscountCalculator, processed);

        return processed;
    }

    /**
     * Sorts the given list in place; the comparator takes its own copy of the list for its
     * tie-breaking positions.
     */
    protected <T extends PromotionRuleSet> void sortByPriority(DiscountContext context, BasketDiscountCalculator basketDiscountCalculator,
                                                               List<T> list) {
        DiscountComparator<T> comparator = new DiscountComparator<T>(context, list);
        Collections.sort(list, comparator);
    }

    /**
     * Fetches fresh coupon data for all rules in one DiscountEngine call, then updates each rule
     * from it and moves the rule's end time to the customer's earliest matching coupon expiry.
     */
    private <T extends PromotionRuleSet> void refreshCouponRules(List<T> list, BasketDiscountCalculator basketDiscountCalculator) {
        List<Long> couponUidList = new ArrayList<>();

        // 收集优惠劵uid
        for (T rule : list) {
            Long couponUid = rule.getPromotionCoupon().getUid();

            // Only positive uids are collected, and each only once, so the engine gets a distinct
            // list of uids.
            if (couponUid > 0 && !couponUidList.contains(couponUid)) {
                couponUidList.add(couponUid);
            }
        }

        // 拉去优惠劵
        List<Coupon2> couponList = DiscountEngine.getInstance().loadPromotionCoupons(basketDiscountCalculator.getDiscountContext(), couponUidList);
        for (T rule : list) {
            long ruleCouponUid = rule.getPromotionCoupon().getUid();

            // Rules without a positive coupon uid keep both their coupon and their end time
            // unchanged.
            if (ruleCouponUid <= 0) {
                continue;
            }

            Coupon2 coupon = findMatchingCoupon(rule, couponList);
            // 更新规则优惠券
            if (coupon == null) {
                // When the engine returned no coupon with this uid, the rule keeps its existing
                // coupon object, which is marked with enable set to 1.
                rule.getPromotionCoupon().setEnable(1);
            } else {
                rule.setPromotionCoupon(coupon);
            }

            // 按规则的优惠劵调整到期时间，取用户优惠劵最早的到期时间
            Date couponExpiredDate = earliestCouponExpiry(rule, basketDiscountCalculator);
            // The end time is replaced outright, even when the coupon expiry is later than the
            // rule's own end: coupons expiring on day 15 and day 20 for this uid set the end to
            // day 15.
            if (couponExpiredDate != null) {
                rule.getProductSelectionRule().setEndDateTime(couponExpiredDate);
            }
        }
    }

    /**
     * Scans the credential coupons whose promotion coupon uid equals the rule's and returns the
     * earliest non-null expiry, or null when none has one.
     */
    private Date earliestCouponExpiry(PromotionRuleSet rule, BasketDiscountCalculator basketDiscountCalculator) {
        Date couponExpiredDate = null;
        for (Coupon coupon : basketDiscountCalculator.getDiscountContext().getDiscountCredential().getCoupons()) {
            if (coupon.getPromotionCouponUid() == rule.getPromotionCoupon().getUid()) {
                if (coupon.getExpiredDate() != null
                        && (couponExpiredDate == null || couponExpiredDate.compareTo(coupon.getExpiredDate()) > 0)) {
                    couponExpiredDate = coupon.getExpiredDate();
                }
            }
        }
        return couponExpiredDate;
    }

    /**
     * Linear scan returning the first coupon whose uid equals the rule's promotion coupon uid, or
     * null for a null or empty list.
     */
    private Coupon2 findMatchingCoupon(PromotionRuleSet rule, List<Coupon2> couponList) {
        if (couponList == null || couponList.isEmpty()) {
            return null;
        }

        for (Coupon2 coupon : couponList) {
            if (coupon.getUid() == rule.getPromotionCoupon().getUid()) {
                return coupon;
            }
        }

        return null;
    }

    /**
     * Each filter removes from the same list in place, so a rule set dropped by an earlier filter
     * is never seen by a later one.
     */
    protected <T extends PromotionRuleSet> void applyFilters(List<T> list, BasketDiscountCalculator basketDiscountCalculator) {
        filterByTime(list, basketDiscountCalculator);
        filterByExpectedRule(list, basketDiscountCalculator);
        filterByCouponUids(list, basketDiscountCalculator);
        filterByCustomer(list, basketDiscountCalculator);
        filterByShoppingCard(list, basketDiscountCalculator);
        filterByPaymethod(list, basketDiscountCalculator);
    }

    /**
     * With no pay methods in the context nothing is removed; otherwise a rule set stays when its
     * pay method string is empty or any of its codes is among the context's codes.
     */
    protected <T extends PromotionRuleSet> void filterByPaymethod(List<T> list, BasketDiscountCalculator basketDiscountCalculator) {
        List<Paymethod> paymethods = basketDiscountCalculator.getDiscountContext().getPaymethods();
        if (paymethods.size() == 0) {
            return;
        }

        List<Integer> paymethodCodes = new ArrayList<>();
        for (Paymethod paymethod : paymethods) {
            paymethodCodes.add(Integer.valueOf(paymethod.getCode()));
        }
        PromotionRule rule = null;
        // Iterating from the end means removing index i does not shift the entries still to be
        // visited.
        for (int i = list.size() - 1; i >= 0; i--) {
            T rs = list.get(i);
            rule = rs.getProductSelectionRule();

            String paymethodStr = rule.getPaymethods();
            if (paymethodStr == null || paymethodStr.length() == 0) {
                continue;
            }

            // Codes must be plain integers separated by commas, since Integer.parseInt throws on
            // spaces or other text; "1,3" with context codes [3] keeps the rule.
            String[] codes = paymethodStr.split("[,]");
            boolean matched = false;
            for (String code : codes) {
                if (paymethodCodes.contains(Integer.parseInt(code)) ) {
                    matched = true;
                    break;
                }
            }

            if (!matched) {
                list.remove(i);
                continue;
            }
        }
    }

    /**
     * Drops every rule set for which the expected rule returns a non-null match on the product
     * selection rule's uid; with no expected rule or no items in it, nothing is removed.
     */
    private <T extends PromotionRuleSet> void filterByExpectedRule(List<T> list, BasketDiscountCalculator basketDiscountCalculator) {
        ExpectedMatchingRule expectedMatchingRule = basketDiscountCalculator.getDiscountContext().getExpectedRule();
        if (expectedMatchingRule == null || expectedMatchingRule.getExpectedRuleItems().isEmpty()) {
            return;
        }

        for (int i = list.size() - 1; i >= 0; i--) {
            T item = list.get(i);

            if (expectedMatchingRule.matchExpectedMatchRuleType(false, item.getProductSelectionRule().getUid(), null) != null) {
                list.remove(i);
            }
        }
    }

    /**
     * A customer counts as present only when it is non-null with a positive uid; rules marked
     * forCustomer 1 are dropped without one, and every remaining rule must pass
     * isCustomerEligible.
     */
    protected <T extends PromotionRuleSet> void filterByCustomer(List<T> list, BasketDiscountCalculator basketDiscountCalculator) {
        boolean enableVipDiscount = false;
        if (basketDiscountCalculator.getDiscountContext().getCustomer() != null && basketDiscountCalculator.getDiscountContext().getCustomer().getUid() > 0) {
            enableVipDiscount = true;
        }

        PromotionRule rule = null;
        for (int i = list.size() - 1; i >= 0; i--) {
            T rs = list.get(i);
            rule = rs.getProductSelectionRule();

            if (rule.getForCustomer() == 1 && !enableVipDiscount) {
                list.remove(i);
                continue;
            }

            if (!isCustomerEligible(rs, basketDiscountCalculator)) {
                list.remove(i);
                continue;
            }
        }
    }

    /**
     * Null start or end leaves that side open. Note that this uses getDiscountDate, while loading
     * used getDiscountDay.
     */
    protected <T extends PromotionRuleSet> void filterByTime(List<T> list, BasketDiscountCalculator basketDiscountCalculator) {
        for (int i = list.size() - 1; i >= 0; i--) {
            T rs = list.get(i);
            PromotionRule rule = rs.getProductSelectionRule();
            // Both bounds are inclusive: a discount date equal to the end or start time is kept,
            // and only a date after the end or before the start is removed.
            if (rule.getEndDateTime() != null && basketDiscountCalculator.getDiscountContext().getDiscountDate()
                    .compareTo(rule.getEndDateTime()) > 0) {
                list.remove(i);
            } else if (rule.getStartDateTime() != null && basketDiscountCalculator.getDiscountContext().getDiscountDate()
                    .compareTo(rule.getStartDateTime()) < 0) {
                list.remove(i);
            } else if (!CronMatcher.matchesSchedule(basketDiscountCalculator.getDiscountContext().getDiscountDate(), rule.getCronExpression(), rule.getExcludeDateTime())) {
                list.remove(i);
            }
        }
    }

    /**
     * Rules with forCustomer 0 are open to all; otherwise the rule is restricted only when
     * customer-category entries exist for its uid, and then the customer's category must be one of
     * them.
     */
    protected boolean isCustomerEligible(PromotionRuleSet rs, BasketDiscountCalculator basketDiscountCalculator) {
        if (rs.getProductSelectionRule().getForCustomer() == 0) {
            return true;
        }

        Map<Long, List<CustomerCategoryPromotion>> customerCategories;
        // The rule-uid to category grouping is built from the context on first use and stored in
        // the property bag, so later calls on the same calculator reuse it.
        if (!basketDiscountCalculator.getPropertyBag().hasProperty("PromotionRuleCustomerCategories")) {
            customerCategories = new HashMap<>();

            for (CustomerCategoryPromotion customerCategory : basketDiscountCalculator.getDiscountContext().getPromotionRuleCustomerCategories()) {
                if (!customerCategories.containsKey(customerCategory.getPromotionRuleUid())) {
                    customerCategories.put(customerCategory.getPromotionRuleUid(), new ArrayList<CustomerCategoryPromotion>());
                }

                customerCategories.get(customerCategory.getPromotionRuleUid()).add(customerCategory);
            }

            basketDiscountCalculator.getPropertyBag().putProperty("PromotionRuleCustomerCategories", customerCategories);
        } else {
            customerCategories = (Map<Long, List<CustomerCategoryPromotion>>) basketDiscountCalculator.getPropertyBag()
                .getProperty("PromotionRuleCustomerCategories");
        }

        // 没有这个规则
        if (customerCategories.isEmpty()) {
            // With no category entries at all, or none for this rule, the rule is not restricted
            // by category.
            return true;
        } else if (!customerCategories.containsKey(rs.getProductSelectionRule().getUid())) {
            return true;
        }

        // 没有顾客分类
        Long customerCategoryUid = null;
        if (basketDiscountCalculator.getDiscountContext().getCustomer() != null && basketDiscountCalculator.getDiscountContext().getCustomer().getUid() > 0) {
            customerCategoryUid = basketDiscountCalculator.getDiscountContext().getCustomer().getCustomerCategoryUid();
        }

        // A restricted rule fails when there is no customer with a positive uid or the customer
        // has no category uid.
        if (customerCategoryUid == null) {
            return false;
        }

        for (CustomerCategoryPromotion customerCategory : customerCategories.get(rs.getProductSelectionRule().getUid())) {
            if (customerCategoryUid.longValue() == customerCategory.getCustomerCategoryUid()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Rule sets whose promotion coupon is enabled survive only when that coupon's uid is among the
     * uids in the context's credential.
     */
    private <T extends PromotionRuleSet> void filterByCouponUids(List<T> list, BasketDiscountCalculator basketDiscountCalculator) {
        List<Long> couponUidList = basketDiscountCalculator.getDiscountContext().getDiscountCredential().getCouponUids();

        for (int i = list.size() - 1; i >= 0; i--) {
            T ruleSet = list.get(i);

            if (ruleSet.hasEnabledPromotionCoupon() && !couponUidList.contains(ruleSet.getPromotionCoupon().getUid())) {
                list.remove(i);
            }
        }
    }

    /**
     * Rule sets without a shopping card rule are kept; the others need shopping cards to be
     * applied, their rule uid to be listed in the credential, and neither entire-discount nor
     * entire-price to be open.
     */
    protected <T extends PromotionRuleSet> void filterByShoppingCard(List<T> list, BasketDiscountCalculator basketDiscountCalculator) {
        DiscountContext context = basketDiscountCalculator.getDiscountContext();
        DiscountCredential discountCredential = context.getDiscountCredential();
        List<Long> shoppingCardRuleUids = discountCredential.getShoppingCardRuleUids();
        boolean applyShoppingCard = discountCredential.isApplyShoppingCard();

        for (int i = list.size() - 1; i >= 0; i--) {
            T ruleSet = list.get(i);

            long ruleUid = ruleSet.getShoppingCardRule().getUid();
            if (ruleUid == 0) {
                continue;
            }

            if (!applyShoppingCard || !shoppingCardRuleUids.contains(ruleUid)) {
                list.remove(i);
                continue;
            }

            if (context.isOpenEntireDiscount() || context.isOpenEntirePrice()) {
                list.remove(i);
                continue;
            }
        }
    }

    /**
     * Implemented by each model to say whether it takes part in a given discount request.
     */
    abstract public boolean isApplicable(DiscountRequest discountRequest);

    /**
     * Called by calculate with the discount day and a null coupon uid, and by loadMissingCoupons
     * with a null date and one coupon uid.
     */
    abstract public <T extends PromotionRuleSet> List<T> loadCoupons(Integer userId, Date discountDate2, Long couponUid);

    /**
     * Also decides which credential coupons loadMissingCoupons considers, by matching the rule
     * type name against this type.
     */
    @Override
    abstract public DiscountModelType getDiscountModelType();

    /**
     * Hook run between the filters and the sort; by default it returns the list unchanged, and
     * whatever it returns is what gets sorted and returned.
     */
    protected <T extends PromotionRuleSet> List<T> postProcess(DiscountContext context, BasketDiscountCalculator basketDiscountCalculator,
                                                               List<T> list) {
        return list;
    }
}
