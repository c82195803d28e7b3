/*
 * Orders promotion rule sets for DiscountEngine use by what the customer chose in the discount
 * credential. Rules whose coupon uid the credential lists come first, then rules whose shopping
 * card rule uid it lists, then those whose cash coupon rule uid it lists. Any remaining ties keep
 * the list's order from when the comparator was built.
 */
package cn.garravan.valririo.checkout.discount3;

import cn.garravan.valririo.checkout.promotion.PromotionRuleSet;
import cn.garravan.valririo.checkout.vo.DiscountContext;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * 排序：已选优惠劵 > 购物卡 > 代金劵，其余按原列表顺序
 */
public class DiscountComparator<T extends PromotionRuleSet> implements Comparator<T> {
    protected DiscountContext context;
    protected List<T> items;

    public DiscountComparator(DiscountContext context, List<T> list) {
        this.context = context;
        // A copy is kept because Collections.sort rearranges the list being sorted, and the ranks
        // need the original positions.
        this.items = new ArrayList<>(list);
    }

    @Override
    public int compare(T lb, T rb) {
        // Each rank is either a position (0 or more) or Integer.MAX_VALUE, so these differences
        // cannot overflow; with [A,B,C] and only C's coupon chosen, C ranks 2 against MAX_VALUE
        // and moves ahead of A and B.
        int couponRank = couponRank(lb) - couponRank(rb);
        if (couponRank != 0) {
            return couponRank;
        }

        int shoppingCardRank = shoppingCardRank(lb) - shoppingCardRank(rb);
        if (shoppingCardRank != 0) {
            return shoppingCardRank;
        }

        int cashCouponRank = cashCouponRank(lb) - cashCouponRank(rb);
        if (cashCouponRank != 0) {
            return cashCouponRank;
        }

        // indexOf uses equals and returns the first occurrence, so two equal rule sets share a
        // position.
        return items.indexOf(lb) - items.indexOf(rb);
    }

    protected int cashCouponRank(T lb) {
        long cashCouponRuleUid = lb.getCashCouponRule().getUid();
        if (cashCouponRuleUid == 0) {
            return Integer.MAX_VALUE;
        }

        List<Long> cashCouponUidList = this.context.getDiscountCredential().getCashCouponRuleUids();
        if (cashCouponUidList.size() == 0 || !cashCouponUidList.contains(cashCouponRuleUid)) {
            return Integer.MAX_VALUE;
        }

        // A chosen rule ranks by its original position, so chosen rules keep their relative order
        // among themselves.
        return items.indexOf(lb);
    }

    protected int shoppingCardRank(T lb) {
        long shoppingCardRuleUid = lb.getShoppingCardRule().getUid();
        if (shoppingCardRuleUid == 0) {
            return Integer.MAX_VALUE;
        }

        List<Long> shoppingCardRuleUids = this.context.getDiscountCredential().getShoppingCardRuleUids();
        if (shoppingCardRuleUids.size() == 0 || !shoppingCardRuleUids.contains(shoppingCardRuleUid)) {
            return Integer.MAX_VALUE;
        }

        return items.indexOf(lb);
    }

    protected int couponRank(T lb) {
        long couponUid = lb.getPromotionCoupon().getUid();
        if (couponUid == 0) {
            return Integer.MAX_VALUE;
        }

        List<Long> couponUidList = this.context.getDiscountCredential().getCouponUids();
        if (couponUidList.size() == 0 || !couponUidList.contains(couponUid)) {
            return Integer.MAX_VALUE;
        }

        return items.indexOf(lb);
    }
}
