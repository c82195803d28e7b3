/*
 * Loads the discount rules a user can use at a given time, filling in their current coupons and
 * product scopes from PromotionRepository and DiscountEngine. loadEntries first loads rules for
 * the query time cut down by normalizeDate. It then attaches fresh coupons and product-scope
 * items, and finally removes rules by schedule, coupon enable state and availability. Only the
 * single eagerly created instance is used, reached through getInstance.
 */
package cn.garravan.valririo.checkout.discount3;

import cn.garravan.valririo.checkout.repository.PromotionRepository;
import cn.garravan.valririo.checkout.discount.DiscountEngine;
import cn.garravan.valririo.checkout.discount4.DateFormatUtil;
import cn.garravan.valririo.checkout.promotion.Coupon2;
import cn.garravan.valririo.checkout.promotion.DiscountItem;
import cn.garravan.valririo.checkout.promotion.DiscountRule;
import cn.garravan.valririo.checkout.promotion.ProductScope;
import cn.garravan.valririo.checkout.promotion.ProductScopeItem;
import cn.garravan.valririo.checkout.promotion.PromotionRule;
import cn.garravan.valririo.checkout.vo.DiscountContext;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PromotionLoader {
    private static PromotionLoader INSTANCE = new PromotionLoader();

    private PromotionLoader() {
    }

    public static PromotionLoader getInstance() {
        return PromotionLoader.INSTANCE;
    }

    /**
     * The load uses the normalized date, but removeOutOfSchedule checks the original queryTime, so
     * start, end and cron fields are compared against the full time.
     */
    public List<DiscountRule> loadEntries(Integer userId, Date queryTime, boolean ignoreEnabled) {
        List<DiscountRule> entries = loadValidEntries(userId, queryTime);
        removeOutOfSchedule(queryTime, entries);
        removeDisabledEntries(ignoreEnabled, entries);
        removeUnavailable(entries);

        return entries;
    }

    private List<DiscountRule> loadValidEntries(Integer userId, Date date) {
        // If normalizeDate returns null, that null is what the repository and coupon fetch
        // receive.
        Date queryDate = normalizeDate(date);

        List<DiscountRule> entries = PromotionRepository.getInstance().loadDiscountRules(userId, queryDate, null);

        // 更新最新优惠劵
        attachCouponDetails(userId, queryDate, entries);

        // 读取规则明细
        attachProductSelections(userId, queryDate, entries);

        return entries;
    }

    private void attachProductSelections(Integer userId, Date queryDate, List<DiscountRule> entries) {
        for (DiscountRule entry : entries) {
            List<DiscountItem> items = entry.getItems();

            for (DiscountItem item : items) {
                Long productSelectionRuleUid = item.getPromotionProductSelectionRuleUid();
                // Items without a product selection rule uid, or with uid 0, keep their selection
                // untouched.
                if (productSelectionRuleUid == null || productSelectionRuleUid == 0) {
                    continue;
                }

                ProductScope productSelection = item.getSelection();

                // 商品范围
                List<ProductScopeItem> selectedItems = PromotionRepository.getInstance().loadProductScopeItems(productSelectionRuleUid, userId);

                // The item's existing selection object is filled in place with the uid and the
                // items loaded for it.
                productSelection.setUid(productSelectionRuleUid);
                productSelection.setItems(selectedItems);
            }
        }
    }

    /**
     * 更新规则的最新优惠劵
     */
    private void attachCouponDetails(Integer userId, Date date, List<DiscountRule> entries) {
        // 拉取优惠劵
        Map<Long, Coupon2> couponMap = fetchCouponMap(userId, date, entries);

        // 更新规则数据
        for (DiscountRule entry : entries) {
            // Rules without a positive coupon uid keep their coupon; a uid missing from the
            // fetched map leaves the old coupon in place with enable set to 1.
            long promotionCouponUid = entry.getPromotionCoupon().getUid();
            if (promotionCouponUid <= 0) {
                continue;
            }

            Coupon2 promotionCoupon = couponMap.get(promotionCouponUid);
            // 更新规则优惠券
            if (promotionCoupon == null) {
                entry.getPromotionCoupon().setEnable(1);
            } else {
                entry.setPromotionCoupon(promotionCoupon);
            }
        }
    }

    /**
     * Collects distinct positive coupon uids, fetches them in one engine call, and keys the
     * results by uid; if the engine returns a uid twice, the later coupon wins.
     */
    private Map<Long, Coupon2> fetchCouponMap(Integer userId, Date date, List<DiscountRule> entries) {
        List<Long> promotionCouponUidList = new ArrayList<Long>();

        // 收集优惠劵规则uid
        for (DiscountRule entry : entries) {
            Long promotionCouponUid = entry.getPromotionCoupon().getUid();

            if (promotionCouponUid > 0 && !promotionCouponUidList.contains(promotionCouponUid)) {
                promotionCouponUidList.add(promotionCouponUid);
            }
        }

        // 没优惠劵
        if (promotionCouponUidList.isEmpty()) {
            // With no coupon uids the engine is not called, and an empty map means every rule
            // takes the enable-1 branch above.
            return new HashMap<Long, Coupon2>();
        }

        // A new context carrying only the date and user id is built for the engine call, since
        // there is no basket context here.
        DiscountContext discountContext = new DiscountContext();
        discountContext.setDiscountDate(date);
        discountContext.setUserId(userId);
        // 拉去优惠劵
        List<Coupon2> coupons = DiscountEngine.getInstance().loadPromotionCoupons(discountContext, promotionCouponUidList);

        // 最新优惠劵集合
        Map<Long, Coupon2> couponMap = new HashMap<>();
        for (Coupon2 coupon : coupons) {
            couponMap.put(coupon.getUid(), coupon);
        }

        return couponMap;
    }

    private void removeUnavailable(List<DiscountRule> entries) {
        for (int i = entries.size() - 1; i >= 0; i--) {
            DiscountRule entry = entries.get(i);

            // All the removal loops go from the end, so removing index i does not shift the
            // entries still to be checked.
            if (entry.isUnavailable()) {
                entries.remove(i);
            }
        }
    }

    /**
     * Passing ignoreEnabled true keeps rules whose promotion coupon is enabled; otherwise those
     * rules are removed here.
     */
    private void removeDisabledEntries(boolean ignoreEnabled, List<DiscountRule> entries) {
        if (ignoreEnabled) {
            return;
        }

        for (int i = entries.size() - 1; i >= 0; i--) {
            DiscountRule entry = entries.get(i);
            if (entry.hasEnabledPromotionCoupon()) {
                entries.remove(i);
            }
        }
    }

    private void removeOutOfSchedule(Date date, List<DiscountRule> entries) {
        for (int i = entries.size() - 1; i >= 0; i--) {
            PromotionRule rule = entries.get(i).getProductSelectionRule();
            // Same bounds as AbstractDiscountModel.filterByTime: dates equal to the start or end
            // are kept, and a rule inside the range can still fail its cron expression or exclude
            // dates.
            if (rule.getEndDateTime() != null && date.compareTo(rule.getEndDateTime()) > 0) {
                entries.remove(i);
            } else if (rule.getStartDateTime() != null && date.compareTo(rule.getStartDateTime()) < 0) {
                entries.remove(i);
            } else if (!CronMatcher.matchesSchedule(date, rule.getCronExpression(), rule.getExcludeDateTime())) {
                entries.remove(i);
            }
        }
    }

    /**
     * Formats the date with DateFormatUtil and parses it back, so any detail the format leaves out
     * is dropped; if parsing throws ParseException, the method returns null.
     */
    private Date normalizeDate(Date currentDate) {
        String dateStr = DateFormatUtil.formatDate(currentDate);
        Date date = null;
        try {
            date = DateFormatUtil.parseDate(dateStr);
        } catch (ParseException e) {
        }

        return date;
    }
}
