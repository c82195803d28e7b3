/*
 * Derives two views from the shared calculator's context. The first is a discount result computed
 * with customer points applied, which is computed at most once per instance and cached. The second
 * is the set of time-scheduled rules matching the discount date, each paired with the basket items
 * it covers.
 */
package cn.garravan.valririo.checkout.discount;

import cn.garravan.valririo.checkout.discount3.BasketItemFilter2;
import cn.garravan.valririo.checkout.discount3.CronMatcher;
import cn.garravan.valririo.checkout.promotion.CashCouponRuleList;
import cn.garravan.valririo.checkout.promotion.TimeSchedule;
import cn.garravan.valririo.checkout.repository.PromotionRepository;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.DiscountContext;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class CustomerPointResolver {
    private BasketDiscountCalculator pointResult;
    private BasketDiscountCalculator discountResult;

    public CustomerPointResolver(BasketDiscountCalculator discountResult) {
        this.discountResult = discountResult;
    }

    public BasketDiscountCalculator resolvePointResult() {
        // Cached after the first call, so later calls return the same object even if the context
        // has changed since.
        if (pointResult == null) {
            DiscountContext context = discountResult.getDiscountContext();
            if (context.getApplyCustomerPoint()) {
                // 已适用会员积分，直接使用当前结果
                pointResult = discountResult;
            } else {// 当前不适用会员积分，那么需要判断积分的使用
                if (context.getCustomer() == null || context.getCustomer().getPoint() == null || context.getCustomer().getPoint().compareTo(BigDecimal.ZERO) <= 0) {
                    // 当前不适用会员积分，没有积分也不会适用
                    pointResult = discountResult;
                } else {
                    // 有积分，则需要计算适用积分的结果
                    context.setApplyCustomerPoint(true);
                    try {
                        pointResult = DiscountEngine.getInstance().calculateDiscount(context);
                    } finally {
                        context.setApplyCustomerPoint(false);
                    }
                }
            }
        }
        return pointResult;
    }

    /**
     * 找出当前时间适用的时间规则及其对应的商品
     *
     * @return
     */
    public CashCouponRuleList buildScheduledRules() {
        CashCouponRuleList snapshot = new CashCouponRuleList();
        DiscountContext context = discountResult.getDiscountContext();
        Date discountDate = context.getDiscountDay();
        Integer userId = context.getUserId();
        List<TimeSchedule> schedules = PromotionRepository.getInstance().findTimeSchedules(discountDate, userId);
        // Walks backwards so that removing by index does not shift elements not yet visited. It
        // prunes the list returned by the repository in place.
        for (int i = schedules.size() - 1; i >= 0; i--) {
            TimeSchedule schedule = schedules.get(i);
            if (!CronMatcher.matchesSchedule(discountDate, schedule.getCronExpression(),schedule.getExcludeDateTime())) {
                schedules.remove(i);
            }
        }
        if (schedules.size() <= 0) {
            return snapshot;
        }

        for (TimeSchedule schedule : schedules) {
            // Only schedules covering at least one basket item produce an entry, so the result can
            // be empty even when schedules match the date.
            List<BasketItem> items = BasketItemFilter2.filterItems(context.getBasket().getBasketItems(), schedule.getScheduleItems());
            if (items.size() > 0) {
                CashCouponRuleList.ScheduledRuleEntry entry = new CashCouponRuleList.ScheduledRuleEntry();
                entry.setBasketItems(items);
                entry.setTimeSchedule(schedule);
                snapshot.getItems().add(entry);
            }
        }
        return snapshot;
    }
}
