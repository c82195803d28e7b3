/*
 * Picks at most one coupon rule to hand out with the current order and stores it as a new coupon
 * on the shared BasketDiscountCalculator. rewardCoupon first checks whether a reward is allowed,
 * then loads candidate rules through DiscountEngine. It orders them either randomly or by required
 * order amount and takes the first rule that passes the enable, expiry, printable, amount and
 * member checks. The chosen rule is wrapped in a Coupon with a numeric code from codeGenerator.
 */
package cn.garravan.valririo.checkout.discount;

import cn.garravan.valririo.checkout.discount4.RandomStringGenerator;
import cn.garravan.valririo.checkout.promotion.Coupon2;
import cn.garravan.valririo.checkout.vo.Coupon;
import cn.garravan.valririo.checkout.vo.DiscountSwitch;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class CouponRewarder {

    // 优惠券随机密码位数
    private RandomStringGenerator codeGenerator = new RandomStringGenerator("0123456789");

    private BasketDiscountCalculator discountResult;
    
    public CouponRewarder(BasketDiscountCalculator discountResult) {
        this.discountResult = discountResult;
    }

    /**
     * 奖励优惠券
     */
    public void rewardCoupon() {
        // 已使用优惠券且开关未打开时不奖励
        if (!shouldRewardCoupon()) {
            return;
        }

        List<Coupon2> candidates = DiscountEngine.getInstance().loadPromotionCoupons(discountResult.getDiscountContext(), new ArrayList<>());
        if (candidates.size() <= 0) {
            return;
        }

        //如果设置了原单选择随机优惠券
        if (discountResult.getDiscountContext().isRewardRandomCoupon()) {
            Collections.shuffle(candidates);
        }
        else {
            //按照获得规则的优惠金额排序，金额大的优先获得
            Collections.sort(candidates, new Comparator<Coupon2>() {
                @Override
                public int compare(Coupon2 coupon1, Coupon2 coupon2) {
                    return rewardAmountOf(coupon1) - rewardAmountOf(coupon2);
                }

                private int rewardAmountOf(Coupon2 coupon) {
                    if (coupon.getPerOrderLimit() == 0) {
                        // 不限制获取优惠券时， 固定排最后
                        return 0;
                    }
                    // 获得电子券的金额条件越大排序越前面
                    return coupon.getRequiredAmount().multiply(BigDecimal.valueOf(1000)).intValue() * -1;
                }
            });
        }

        // 当前订单总额
        final BigDecimal currentTotalAmount = discountResult.getFinalMoney();
        // Candidates are tried in the order set above, and the first that passes every check is
        // rewarded, so an earlier ineligible rule never blocks a later one.
        for (Coupon2 coupon : candidates) {
            if (coupon.getEnable() == 0) {
                continue;
            }
            // 忽略已经过期的优惠券
            if (discountResult.getDiscountContext().getDiscountDate().after(coupon.getEndDate())) {
                continue;
            }
            // 非打印成电子券不发行
            if (coupon.getPrintable() != 1) {
                continue;
            }
            // 需要订单金额后才能获得优惠券
            if (coupon.getPerOrderLimit() == 1 && coupon.getRequiredAmount().compareTo(currentTotalAmount) > 0) {
                continue;
            }
            // 仅仅注册会员才能获得电子券
            if (coupon.getSharedLimit() == 1 && getCustomerUid() <= 0) {
                continue;
            }
            // 只能领取单张优惠券
            Coupon rewarded = buildCoupon(coupon);
            // The break keeps the reward to a single coupon per order.
            discountResult.setCoupon(rewarded);
            break;
        }
    }

    private long getCustomerUid() {
        // Yields 0 for an order without a customer, so the member-only check rejects it.
        return discountResult.getDiscountContext().getCustomer() != null ? discountResult.getDiscountContext().getCustomer().getUid() : 0;
    }
    
    private boolean hasCouponsApplied() {
        return discountResult.getDiscountContext().getDiscountCredential().getCoupons().size() > 0;
    }

    /**
     * With no coupon applied the reward always proceeds; otherwise the per-user DiscountSwitch
     * setting decides.
     */
    private boolean shouldRewardCoupon() {
        // 已使用优惠券时，由开关决定是否奖励优惠券
        if (hasCouponsApplied()) {
            if (DiscountSwitch.rewardCouponWhenCouponApplied(discountResult.getDiscountContext().getUserId())) {
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * 将优惠券规则生成电子券
     */
    private Coupon buildCoupon(Coupon2 coupon2) {
        Coupon coupon = new Coupon();
        coupon.setPromotionCoupon(coupon2);
        // The code is produced by codeGenerator with the rule's rank as its argument.
        coupon.setCode(codeGenerator.randomString(coupon2.getRank()));
        return coupon;
    }

}
