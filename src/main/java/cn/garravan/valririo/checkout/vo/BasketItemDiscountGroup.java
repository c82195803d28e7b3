package cn.garravan.valririo.checkout.vo;

import cn.garravan.valririo.checkout.discount.BasketDiscountCalculator;
import cn.garravan.valririo.checkout.discount4.DiscountUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Basket item discounts that belong together: the lines of one applied promotion (a combo, a
 * product discount …) or one plain item. quantity is how many times the promotion was applied.
 */
public class BasketItemDiscountGroup {
    private BasketDiscountCalculator discountResult;
    private Long promotionRuleUid;
    private BigDecimal quantity;
    private List<BasketItemDiscount> basketItemDiscounts = new ArrayList<>();

    public void setDiscountResult(BasketDiscountCalculator discountResult) {
        this.discountResult = discountResult;
    }

    public Long getPromotionRuleUid() {
        return promotionRuleUid;
    }

    public void setPromotionRuleUid(Long promotionRuleUid) {
        this.promotionRuleUid = promotionRuleUid;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public void addBasketItemDiscount(BasketItemDiscount basketItemDiscount) {
        basketItemDiscounts.add(basketItemDiscount);
    }

    public List<BasketItemDiscount> getBasketItemDiscounts() {
        return basketItemDiscounts;
    }

    /**
     * Merges the lines (MERGE) or splits them into lines of quantity one (SPLIT), keeps that
     * result as the group's lines and returns it.
     */
    public List<BasketItemDiscount> getBasketItemDiscounts(BasketItemDiscountMergeType mergeType) {
        if (mergeType == BasketItemDiscountMergeType.MERGE) {
            basketItemDiscounts = DiscountUtil.mergeDiscounts(discountResult, basketItemDiscounts);
        } else if (mergeType == BasketItemDiscountMergeType.SPLIT) {
            basketItemDiscounts = DiscountUtil.splitDiscountsByQuantity(discountResult, basketItemDiscounts);
        }
        return basketItemDiscounts;
    }

    /**
     * Money of all the group's basket items after discounts; a null mode counts every part of
     * the items.
     */
    public BigDecimal getTotalMoney(DiscountMode discountMode) {
        BigDecimal money = BigDecimal.ZERO;
        for (BasketItemDiscount basketItemDiscount : basketItemDiscounts) {
            for (BasketItem basketItem : basketItemDiscount.getBasketItems()) {
                money = money.add(basketItem.getTotalMoney(discountMode));
            }
        }
        return money;
    }
}
