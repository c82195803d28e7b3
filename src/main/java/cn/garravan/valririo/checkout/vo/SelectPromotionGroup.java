/*
 * Collects the promotion entries filled for one use of a promotion rule and adds up their figures.
 * The constructor fixes the rule object and use count, and entries are appended with
 * addSelectPromotion. Each total calls the matching total of every entry, which in turn sums that
 * entry's selected items, so nothing is cached.
 */
package cn.garravan.valririo.checkout.vo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * One use of a promotion rule (a discount rule, a combo …) being selected: the filled promotion
 * entries and their totals.
 */
public class SelectPromotionGroup {
    /**
     * Held as Object so any kind of rule fits; nothing here reads it.
     */
    private Object promotionGroup;
    private int useCount;
    private List<SelectPromotion> selectPromotions = new ArrayList<>();

    public SelectPromotionGroup(Object promotionGroup, int useCount) {
        this.promotionGroup = promotionGroup;
        this.useCount = useCount;
    }

    public Object getPromotionGroup() {
        return promotionGroup;
    }

    public int getUseCount() {
        return useCount;
    }

    public List<SelectPromotion> getSelectPromotions() {
        return selectPromotions;
    }

    public void addSelectPromotion(SelectPromotion selectPromotion) {
        selectPromotions.add(selectPromotion);
    }

    /**
     * Quantity of the given basket item taken by the promotions already in this group.
     */
    public BigDecimal getUseQuantity(BasketItem basketItem) {
        BigDecimal quantity = BigDecimal.ZERO;
        for (SelectPromotion selectPromotion : selectPromotions) {
            // An item taken by several entries counts once per entry, so entries using 1 and 2 of
            // it give 3.
            quantity = quantity.add(selectPromotion.getUseQuantity(basketItem));
        }
        return quantity;
    }

    public BigDecimal getTotalUseQuantity() {
        BigDecimal quantity = BigDecimal.ZERO;
        for (SelectPromotion selectPromotion : selectPromotions) {
            quantity = quantity.add(selectPromotion.getTotalUseQuantity());
        }
        return quantity;
    }

    public BigDecimal getTotalDiscountMoney() {
        BigDecimal money = BigDecimal.ZERO;
        for (SelectPromotion selectPromotion : selectPromotions) {
            // Each entry already counts missing discount money as zero, so this sum never meets a
            // null.
            money = money.add(selectPromotion.getTotalDiscountMoney());
        }
        return money;
    }

    public BigDecimal getTotalOriginalSellMoney() {
        BigDecimal money = BigDecimal.ZERO;
        for (SelectPromotion selectPromotion : selectPromotions) {
            money = money.add(selectPromotion.getTotalOriginalSellMoney());
        }
        return money;
    }

    public BigDecimal getTotalDiscountedSellMoney() {
        BigDecimal money = BigDecimal.ZERO;
        for (SelectPromotion selectPromotion : selectPromotions) {
            money = money.add(selectPromotion.getTotalDiscountedSellMoney());
        }
        return money;
    }
}
