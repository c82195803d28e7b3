package cn.garravan.valririo.checkout.vo;

import cn.garravan.valririo.checkout.discount.BasketDiscountCalculator;
import cn.garravan.valririo.checkout.discount4.BasketItemUtil;
import cn.garravan.valririo.checkout.discount4.MoneyUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * The basket items of one product inside a discount group, with the quantity they hold together.
 * This is the line the checkout shows and stores.
 */
public class BasketItemDiscount {
    private BasketDiscountCalculator discountResult;
    private long productUid;
    private Long promotionRuleUid;
    private BigDecimal basketItemSellPrice;
    private BigDecimal quantity;
    private GroupPage groupPage;
    private List<BasketItem> basketItems = new ArrayList<>();

    public BasketItemDiscount(BasketDiscountCalculator discountResult, long productUid) {
        this.discountResult = discountResult;
        this.productUid = productUid;
    }

    public long getProductUid() {
        return productUid;
    }

    public Long getPromotionRuleUid() {
        return promotionRuleUid;
    }

    public void setPromotionRuleUid(Long promotionRuleUid) {
        this.promotionRuleUid = promotionRuleUid;
    }

    public void setBasketItemSellPrice(BigDecimal basketItemSellPrice) {
        this.basketItemSellPrice = basketItemSellPrice;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public List<BasketItem> getBasketItems() {
        return basketItems;
    }

    public GroupPage getGroupPage() {
        return groupPage;
    }

    /**
     * Records the promotion rule whose group this line belongs to; a null uid means no group.
     */
    public void groupBy(Long groupPromotionRuleUid) {
        if (groupPromotionRuleUid == null) {
            groupPage = null;
            return;
        }
        groupPage = new GroupPage();
        groupPage.setGroupPromotionRuleUid(groupPromotionRuleUid);
    }

    /**
     * Every discount composite on the line's basket items, in item order.
     */
    public List<DiscountComposite> getDiscountComposites() {
        List<DiscountComposite> composites = new ArrayList<>();
        for (BasketItem basketItem : basketItems) {
            composites.addAll(basketItem.getDiscountComposites());
        }
        return composites;
    }

    /**
     * The distinct discount types on the line, in the order they first appear.
     */
    public List<DiscountType> getDiscountTypes() {
        List<DiscountType> discountTypes = new ArrayList<>();
        for (DiscountComposite composite : getDiscountComposites()) {
            if (composite.getDiscountType() != null && !discountTypes.contains(composite.getDiscountType())) {
                discountTypes.add(composite.getDiscountType());
            }
        }
        return discountTypes;
    }

    /**
     * Discount rate of the whole line in percent: money after discounts over money before them.
     * 100 means no discount, and a line worth nothing also gives 100.
     */
    public BigDecimal getDiscount() {
        BigDecimal sellMoney = BigDecimal.ZERO;
        BigDecimal discountedMoney = BigDecimal.ZERO;
        for (BasketItem basketItem : basketItems) {
            sellMoney = sellMoney.add(basketItem.getSellMoney());
            discountedMoney = discountedMoney.add(basketItem.getSellMoneyAfterDiscount());
        }
        if (sellMoney.compareTo(BigDecimal.ZERO) == 0) {
            return MoneyUtil.ONE_HUNDRED;
        }
        return MoneyUtil.toRateScale(discountedMoney.multiply(MoneyUtil.ONE_HUNDRED)
                .divide(sellMoney, MoneyUtil.DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP));
    }

    /**
     * The customer pass product used on this line, taken from the first composite whose rule set
     * carries one; null when none does.
     */
    public Long getAppliedCustomerPassProductUid() {
        for (DiscountComposite composite : getDiscountComposites()) {
            long uid = composite.getDiscountCompositeGroup().getDiscountModel().getPromotionRuleConfiguration()
                    .getSpecialOfferRule().getUid();
            if (uid > 0) {
                return uid;
            }
        }
        return null;
    }

    /**
     * Takes the given quantity off this line into a new line of the same product and group,
     * splitting a basket item where the quantity ends inside it.
     */
    public BasketItemDiscount splitByQuantity(BigDecimal splitQuantity) {
        BasketItemDiscount result = new BasketItemDiscount(discountResult, productUid);
        result.promotionRuleUid = promotionRuleUid;
        result.basketItemSellPrice = basketItemSellPrice;
        result.groupPage = groupPage;
        result.quantity = splitQuantity;

        BigDecimal remaining = splitQuantity;
        for (int i = basketItems.size() - 1; i >= 0 && remaining.compareTo(BigDecimal.ZERO) > 0; i--) {
            BasketItem basketItem = basketItems.get(i);
            if (basketItem.getQuantity().compareTo(remaining) <= 0) {
                basketItems.remove(i);
                result.basketItems.add(0, basketItem);
                remaining = remaining.subtract(basketItem.getQuantity());
            } else {
                BasketItem piece = BasketItemUtil.splitItemByQuantity(discountResult, basketItem, remaining);
                result.basketItems.add(0, piece);
                remaining = BigDecimal.ZERO;
            }
        }
        quantity = quantity.subtract(splitQuantity);
        return result;
    }

    /**
     * Merges the line's basket items that can be merged into one another.
     */
    public void mergeBasketItem() {
        basketItems = BasketItemUtil.mergeItems(discountResult, basketItems);
    }
}
