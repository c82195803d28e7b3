/*
 * Describes a per-category discount whose ruleType picks the formula in calculateDiscount: type 1
 * multiplies fixedPoint by the fee, type 2 takes sellPricePercent percent of the price, and any
 * other type yields zero.
 */
package cn.garravan.valririo.checkout.promotion;

import java.math.BigDecimal;

/**
 * 分类折扣规则
 */
public class CategoryDiscountRule {
    private long categoryUid;
    private int ruleType;
    private BigDecimal fixedPoint;
    private BigDecimal sellPricePercent;

    public long getCategoryUid() {
        return categoryUid;
    }

    public void setCategoryUid(long categoryUid) {
        this.categoryUid = categoryUid;
    }

    public void setRuleType(int ruleType) {
        this.ruleType = ruleType;
    }

    public void setFixedPoint(BigDecimal fixedPoint) {
        this.fixedPoint = fixedPoint;
    }

    public void setSellPricePercent(BigDecimal sellPricePercent) {
        this.sellPricePercent = sellPricePercent;
    }

    /**
     * 计算优惠
     *
     * @param fee   优惠计算的应付
     * @param price 优惠计算的价格
     */
    public BigDecimal calculateDiscount(BigDecimal fee, BigDecimal price) {
        //按积分
        if (isFixedPointRule()) {
            // A null fixedPoint yields zero instead of failing; e.g. fixedPoint 2 with fee 15.5
            // gives 31.0.
            return fixedPoint == null ? BigDecimal.ZERO : fixedPoint.multiply(fee);
        }

        //按售价折扣
        if (isSellPricePercentRule()) {
            // sellPricePercent is read as a percentage: price 80 with percent 25 gives 80 * 25 /
            // 100 = 20, and an exact division by 100 always has a terminating result.
            return sellPricePercent == null ? BigDecimal.ZERO : price.multiply(sellPricePercent).divide(BigDecimal.valueOf(100L));
        }

        // Reached for any ruleType other than 1 or 2, including the default 0 when no type was
        // set.
        return BigDecimal.ZERO;
    }

    /**
     * 判断规则类型是否为固定积分规则
     */
    private boolean isFixedPointRule() {
        return ruleType == 1;
    }

    private boolean isSellPricePercentRule() {
        return ruleType == 2;
    }
}
