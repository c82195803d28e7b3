/*
 * Splits shopping card balances across basket items and returns how much of each item the cards
 * cover. getItemShoppingCardDiscounts builds two local maps, one for the amount deducted per item
 * and one for the amount used per card. allocateCardBalances walks the calculator's items in order
 * and pays each item only with cards whose rule uid matches the shopping card rule found on that
 * item's discount composites. Card balances themselves are never changed; the remaining balance is
 * the balance minus the usage recorded in the map, so each call starts fresh.
 */
package cn.garravan.valririo.checkout.discount;

import cn.garravan.valririo.checkout.promotion.PromotionRuleSet;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.DiscountComposite;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.ShoppingCard;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class ShoppingCardAllocator {

    private DiscountContext discountContext;

    private BasketDiscountCalculator result;

    public ShoppingCardAllocator(DiscountContext context, BasketDiscountCalculator result)
    {
        this.discountContext = context;
        this.result = result;
    }

    /**
     * Items that get no card deduction are absent from the returned map rather than mapped to
     * zero; with no cards the map is empty.
     */
    public Map<BasketItem, BigDecimal> getItemShoppingCardDiscounts()
    {
        Map<ShoppingCard, BigDecimal> currentMaxShoppingCardsBalance = new HashMap<ShoppingCard, BigDecimal>();//购物卡已抵扣金额（购物卡，金额）
        //用来存放购物卡抵扣的商品(key = 商品, value = 抵扣金额)
        Map<BasketItem, BigDecimal> shoppingCardDiscountItems = new HashMap<BasketItem, BigDecimal>();

        if (discountContext.getDiscountCredential().getShoppingCards().size() > 0) {
            this.allocateCardBalances(currentMaxShoppingCardsBalance, shoppingCardDiscountItems);
        }

        return shoppingCardDiscountItems;
    }

    private void allocateCardBalances(Map<ShoppingCard, BigDecimal> currentMaxShoppingCardsBalance, Map<BasketItem, BigDecimal> shoppingCardDiscountItems) {

        for (BasketItem basketItem2 : result.getBasketItems()) {
            // The remaining money is the item's total minus what has already been deducted for it;
            // items with nothing left are skipped.
            BigDecimal remainingItemMoney = getRemainingItemMoney(shoppingCardDiscountItems, basketItem2);

            if (remainingItemMoney.compareTo(BigDecimal.ZERO)<=0)
            {
                continue;
            }

            /**
             * 仅使用与商品促销规则中购物卡规则ID对应的购物卡抵扣
             */
            Long shoppingCardRuleUid = findShoppingCardRuleUid(basketItem2);
            // A null or 0 uid means none of the item's promotion rules names a shopping card rule,
            // so no card may pay for this item.
            if (shoppingCardRuleUid == null || shoppingCardRuleUid.equals(0L)) {
                continue;
            }

            // Matching cards are drained in credential order. Example: an item of 100, card A with
            // 30 left and card B with 200: A pays 30, B pays 70, the loop breaks, and B keeps 130
            // for later items.
            for (ShoppingCard discountCredential2 : discountContext.getDiscountCredential().getShoppingCards()) {
                if (!shoppingCardRuleUid.equals(discountCredential2.getShoppingCardRuleUid())) {
                    continue;
                }

                //查找对应购物卡的余额(从购物卡的余额中减去前序商品已经抵扣的金额)
                BigDecimal remainingCardBalance = getRemainingCardBalance(currentMaxShoppingCardsBalance, discountCredential2);
                if (remainingCardBalance.compareTo(BigDecimal.ZERO)<=0) {
                    continue;
                }

                /**
                 * 抵扣金额取购物卡余额与商品剩余金额中的较小值
                 */
                BigDecimal addReduce = BigDecimal.ZERO;
                // Takes the smaller of the card's remaining balance and the item's remaining
                // money; when they are equal, both give the same amount.
                if (remainingCardBalance.compareTo(remainingItemMoney) > 0) {
                    addReduce = remainingItemMoney;
                }
                else {
                    addReduce = remainingCardBalance;
                }

                //记录这个商品的抵用金额
                addItemDiscount(shoppingCardDiscountItems, basketItem2, addReduce);

                //记录这个购物卡抵用的金额
                addCardUsage(currentMaxShoppingCardsBalance, discountCredential2, addReduce);

                //扣除对应商品余额
                remainingItemMoney = remainingItemMoney.subtract(addReduce);

                remainingCardBalance.subtract(addReduce);

                if (remainingItemMoney.compareTo(BigDecimal.ZERO)<=0) {
                    //退出本商品的循环使用购物卡抵扣计算，遍历下一个商品
                    break;
                }
            }
        }
    }

    private Long findShoppingCardRuleUid(BasketItem basketItem2) {
        Long shoppingCardRuleUid = null;

        // The first composite whose rule set has a shopping card rule decides; later composites
        // are not checked, and null is returned when none has one.
        for (DiscountComposite discountComposite : basketItem2.getDiscountComposites()) {
            PromotionRuleSet promotionRule = discountComposite.getDiscountCompositeGroup().getDiscountModel().getPromotionRuleConfiguration();
            if (!promotionRule.hasShoppingCardRule()) {
                continue;
            }

            shoppingCardRuleUid = promotionRule.getShoppingCardRule().getUid();
            break;
        }
        return shoppingCardRuleUid;
    }

    private void addItemDiscount(Map<BasketItem, BigDecimal> shoppingCardDiscountItems, BasketItem basketItem2, BigDecimal addReduce) {
        BigDecimal itemDiscount = shoppingCardDiscountItems.get(basketItem2);
        if (itemDiscount == null) {
            itemDiscount = BigDecimal.ZERO;
        }
        itemDiscount = itemDiscount.add(addReduce);
        // Adds to any earlier amount instead of overwriting it, so an item paid by two cards
        // records their sum.
        shoppingCardDiscountItems.put(basketItem2, itemDiscount);
    }

    private void addCardUsage(Map<ShoppingCard, BigDecimal> currentMaxShoppingCardsBalance, ShoppingCard discountCredential2, BigDecimal addReduce) {
        BigDecimal currentShoppingUsage = currentMaxShoppingCardsBalance.get(discountCredential2);
        if (currentShoppingUsage == null) {
            currentShoppingUsage = BigDecimal.ZERO;
        }
        currentShoppingUsage = currentShoppingUsage.add(addReduce);
        currentMaxShoppingCardsBalance.put(discountCredential2, currentShoppingUsage);
    }

    private BigDecimal getRemainingCardBalance(Map<ShoppingCard, BigDecimal> currentMaxShoppingCardsBalance, ShoppingCard discountCredential2) {
        BigDecimal currentShoppingUsage = currentMaxShoppingCardsBalance.get(discountCredential2);
        if (currentShoppingUsage == null) {
            currentShoppingUsage = BigDecimal.ZERO;
        }

        // Example: a balance of 200 with 70 of recorded usage leaves 130; a card absent from the
        // map keeps its full balance.
        return discountCredential2.getBalance().subtract(currentShoppingUsage);
    }

    private BigDecimal getRemainingItemMoney(Map<BasketItem, BigDecimal> shoppingCardDiscountItems, BasketItem basketItem2) {
        BigDecimal shoppingCardDiscount = shoppingCardDiscountItems.get(basketItem2);
        if (shoppingCardDiscount == null) {
            shoppingCardDiscount = BigDecimal.ZERO;
        }

        // 从商品金额中减去已由购物卡抵扣的金额
        return basketItem2.getTotalMoney(null).subtract(shoppingCardDiscount);
    }
}
