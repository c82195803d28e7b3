/*
 * Applies a trade-up promotion in which a listed set of products is sold at a fixed redemption
 * price once the rest of the basket reaches a required amount. apply takes candidate rules from
 * the inherited calculate and sends each attempt through the calculator's model linker, which
 * receives this model together with the DiscountRequest. isApplicable checks the rule and records
 * the redemption price and discount on the shared BasketDiscountCalculator. It then spreads the
 * discount over the redemption items and their basket lines, splitting lines and attaching
 * DiscountComposite records. Any lines still in the request are tagged as used by the promotion
 * with no reduction.
 */
package cn.garravan.valririo.checkout.discount.combo;

import cn.garravan.valririo.checkout.repository.PromotionRepository;
import cn.garravan.valririo.checkout.promotion.RedemptionRule;
import cn.garravan.valririo.checkout.discount.BasketDiscountCalculator;
import cn.garravan.valririo.checkout.discount.chain.DiscountRequest;
import cn.garravan.valririo.checkout.discount3.AbstractDiscountModel;
import cn.garravan.valririo.checkout.discount4.BasketItemUtil;
import cn.garravan.valririo.checkout.discount4.MoneyUtil;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.CalculateType;
import cn.garravan.valririo.checkout.vo.DiscountComposite;
import cn.garravan.valririo.checkout.vo.DiscountCompositeGroup;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountMode;
import cn.garravan.valririo.checkout.vo.DiscountModel;
import cn.garravan.valririo.checkout.vo.DiscountModelType;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.checkout.vo.ExpectedMatchedRuleItem;
import cn.garravan.valririo.checkout.vo.ExpectedMatchingRuleItem;
import cn.garravan.valririo.checkout.vo.RedemptionBasketItem;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/***
 *@description: 换购优惠计算， 凑单优惠
 */
public class RedemptionDiscount extends AbstractDiscountModel {

    /**
     * Model type returned by getDiscountModelType, so every DiscountModel built in createGroup
     * carries it.
     */
    public static final DiscountModelType discountModelType = DiscountModelType.PROMOTION_PRODUCT_REDEMPTION;

    @Override
    public DiscountModelType getDiscountModelType() {
        return discountModelType;
    }


    /**
     * Redemption rules for the given store ids and time are fetched from the shared
     * PromotionRepository instance.
     */
    @Override
    public List<RedemptionRule> loadCoupons(Integer storeUid, Date now, Long xStoreUid) {
        return PromotionRepository.getInstance().getRedemptionRules(storeUid, now, xStoreUid);
    }


    /**
     * When isBuyListDiscount is true the group gets redemptionRule.copy() instead of the instance
     * held in the candidate list; isApplicable passes true, applyPromotion passes false.
     */
    private DiscountCompositeGroup createGroup(DiscountContext context,
                                               BasketDiscountCalculator discountResult,
                                               RedemptionRule redemptionRule,
                                               boolean isBuyListDiscount
    ) {
        DiscountModel model = new DiscountModel(this.getDiscountModelType(), isBuyListDiscount ? redemptionRule.copy() : redemptionRule);
        return new DiscountCompositeGroup(discountResult, model);
    }


    @Override
    public void apply(DiscountContext context,
                      BasketDiscountCalculator discountResult) {
        // An empty candidate list ends the method before any rule is tried.
        final List expectedPromotions = calculate(context, discountResult);
        if (expectedPromotions.size() <= 0) {
            return;
        }

        // Each expected rule item selected from the calculator's merged items picks its own rule
        // out of the candidates. A null pick means no candidate fits that item, so it is skipped.
        List<ExpectedMatchedRuleItem> list = context.getExpectedRule().getSelectedExpectedMatchRuleGoodsType(discountResult.getMergedExpectedRuleItems());
        for (ExpectedMatchedRuleItem expectedMatchedRuleItem : list) {
            ExpectedMatchingRuleItem redemptionExpectedRuleItem = expectedMatchedRuleItem.getExpectedRuleItem();
            RedemptionRule apply = (RedemptionRule) redemptionExpectedRuleItem.getExpectedPromotion(expectedPromotions);
            if(apply == null)
                continue;
            applyPromotion(context, discountResult, apply, redemptionExpectedRuleItem);
        }

        // The fallback pass runs only when none of the selected expected items produced a
        // discount. It then tries every candidate in list order with no expected item.
        if (discountResult.isDiscounted())
            return;


        for (RedemptionRule apply : (List<RedemptionRule>) expectedPromotions) {
            applyPromotion(context, discountResult, apply, null);
        }
    }


    private void applyPromotion(DiscountContext context, BasketDiscountCalculator discountResult,
                                RedemptionRule apply, ExpectedMatchingRuleItem redemptionExpectedRuleItem) {
        DiscountCompositeGroup group = createGroup(context, discountResult, apply, false);
        // This group wraps the uncopied rule and is used here only to find the basket items the
        // model may take. With no such items the linker is never called.
        List<BasketItem> basketItems = discountResult.getItemsForModels(group.getDiscountModel(), group.getCombinedDiscountModels());
        if (basketItems.size() <= 0)
            return;

        DiscountRequest discountRequest = new DiscountRequest(
                context, discountResult, group, apply,
                basketItems,
                redemptionExpectedRuleItem, 1);
        discountResult.getModelLinker().apply(discountRequest, this);
    }

    /**
     * 优惠规则在当前篮子中是否满足，满足时计入换购优惠
     */
    @Override
    public boolean isApplicable(DiscountRequest discountRequest) {
        DiscountContext context = discountRequest.getDiscountContext();
        BasketDiscountCalculator discountResult = discountRequest.getDiscountResult();
        RedemptionRule redemptionRule = (RedemptionRule) discountRequest.getPromotionRule();
        List<BasketItem> basketItems = discountRequest.getBasketItems();
        ExpectedMatchingRuleItem redemptionExpectedRuleItem = discountRequest.getExpectedRuleItem();

        List<RedemptionBasketItem> redemptionItems = redemptionRule.getRedemptionItems();
        boolean applicable;
        BigDecimal totalMoney = BigDecimal.ZERO;

        // Each redemption item's product must appear among basketItems, matched by productUid, and
        // the loop stops at the first one missing. totalMoney sums quantity times sell price per
        // item, each rounded by toPrice; for example, A 1×30 plus B 2×10 gives 50.
        applicable = true;
        for (BasketItem pureOrDurationItem : redemptionItems) {
            //条件商品不存在
            if (!containsProduct(basketItems, pureOrDurationItem)) {
                applicable = false;
                break;
            }
            totalMoney = totalMoney.add(MoneyUtil.toPrice(pureOrDurationItem.getQuantity().multiply(pureOrDurationItem.getSellPrice())));
        }


        BigDecimal basketTotalMoney = BasketItemUtil.sumSellMoney(basketItems);
        // The threshold is checked against the basket value minus the redemption items' value, so
        // the traded-up goods do not count towards it.
        boolean fullMoney = isAmountSatisfied(basketTotalMoney, redemptionRule, totalMoney);

        applicable = applicable && fullMoney;

        if (applicable) {
            // The group recorded for an applied redemption holds the copied rule.
            DiscountCompositeGroup group = createGroup(context, discountResult, redemptionRule, true);

            discountResult.setRedemptionPrice(redemptionRule.getRedemptionPrice());
            // The discount is the redemption items' value minus the redemption price; with 50 and
            // 35 it is 15.
            BigDecimal discount = totalMoney.subtract(redemptionRule.getRedemptionPrice());
            discountResult.setTotalDiscount(discount);
            for (RedemptionBasketItem redemptionItem : redemptionItems) {
                discountResult.getRedemptionBasketItems().add(redemptionItem);
            }

            group.addUseCount(1);

            // The expected match is recorded with count 1 only when the request came from a
            // selected expected rule item.
            if (redemptionExpectedRuleItem != null) {
                group.addExpectedRuleItem(new ExpectedMatchedRuleItem(redemptionExpectedRuleItem, 1));
            }

            // Redemption quantities are split off and discounted first. addItemComposites then
            // tags whatever lines the request still holds.
            distributeRedemption(discountRequest, redemptionItems, group, totalMoney);
            addItemComposites(discountRequest, group);
        }
        return applicable;
    }

    /**
     * Each line is split at its full quantity and moved to the request's removed items. It gets a
     * composite with type NONE, rate 100 and zero money, marking it as used by the promotion
     * without any reduction. Walking from the end keeps earlier indices unchanged if the list
     * shrinks during the loop.
     */
    private void addItemComposites(DiscountRequest discountRequest, DiscountCompositeGroup group) {
        BasketDiscountCalculator discountResult = discountRequest.getDiscountResult();
        List<BasketItem> basketItems = discountRequest.getBasketItems();

        for (int i = basketItems.size() - 1; i >= 0; i--) {
            BasketItem basketItem = basketItems.get(i);
            BasketItem notDiscountItem = BasketItemUtil.splitItemByQuantity(discountResult, basketItem, basketItem.getQuantity());
            discountRequest.moveToRemoved(notDiscountItem);

            DiscountComposite itemComposite = new DiscountComposite(group);
            itemComposite.setDiscountMode(DiscountMode.Enjoy_Promotion);
            itemComposite.setCalculateType(CalculateType.Money);
            itemComposite.setDiscountType(DiscountType.NONE);
            itemComposite.setQuantity(basketItem.getQuantity());
            itemComposite.setDiscountPrice(BigDecimal.ZERO);
            itemComposite.setDiscount(MoneyUtil.ONE_HUNDRED);
            itemComposite.setDiscountMoney(BigDecimal.ZERO);

            itemComposite.setCredentialPrice(basketItem.getTotalPrice(DiscountMode.Enjoy_Promotion));
            itemComposite.setCredentialMoney(basketItem.getTotalMoney(DiscountMode.Enjoy_Promotion));
            notDiscountItem.addDiscountComposite(itemComposite);
        }
    }

    private void distributeRedemption(DiscountRequest discountRequest, List<RedemptionBasketItem> redemptionItems,
                                      DiscountCompositeGroup group, BigDecimal totalMoney) {

        RedemptionRule apply = (RedemptionRule) discountRequest.getPromotionRule();
        // This recomputes the same discount that isApplicable stored on the calculator.
        BigDecimal discountMoney = totalMoney.subtract(apply.getRedemptionPrice());

        int n = redemptionItems.size();
        BigDecimal rest = discountMoney;
        // Items from the end take a share in proportion to their value, and index 0 takes the
        // remainder so the shares add up exactly. With discount 15 and values A 30, B 20, B gets
        // 15×20/50=6 and A gets 9.
        for (int i = n - 1; i >= 0; i--) {
            RedemptionBasketItem redemptionItem = redemptionItems.get(i);
            BigDecimal discountMoney1;
            if (i == 0) {
                discountMoney1 = rest;
            } else {
                // When totalMoney is zero and there are two or more redemption items, this
                // division throws ArithmeticException.
                discountMoney1 = MoneyUtil.toPrice(discountMoney.multiply(MoneyUtil.toPrice(redemptionItem.getQuantity().multiply(redemptionItem.getSellPrice())).divide(totalMoney, MoneyUtil.DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP)));
                rest = rest.subtract(discountMoney1);
            }

            distributeItemRedemption(discountRequest, redemptionItem, group, discountMoney1);
        }
    }

    /**
     * 每个换购商品按费用分摊
     *
     * @param discountMoney   费用
     */
    private void distributeItemRedemption(DiscountRequest discountRequest,
                                          RedemptionBasketItem redemptionItem,
                                          DiscountCompositeGroup group,
                                          BigDecimal discountMoney) {
        BasketDiscountCalculator discountResult = discountRequest.getDiscountResult();
        List<BasketItem> basketItems = discountRequest.getBasketItems();

        // quantity counts down the units of this redemption item still to be placed on basket
        // lines.
        BigDecimal quantity = redemptionItem.getQuantity();

        final int n = basketItems.size();

        BigDecimal rest = discountMoney;

        // Matching lines are walked from the end, each taking up to the units still needed. The
        // line that completes the item, or the line at index 0, gets the rest of the money.
        for (int i = n - 1; i >= 0; i--) {
            BasketItem basketItem = basketItems.get(i);
            if (basketItem.getProductUid() != redemptionItem.getProductUid()) {
                continue;
            }
            // 要拆的数量
            BigDecimal quantity1 = basketItem.getQuantity();
            if (quantity1.compareTo(quantity) > 0) {
                quantity1 = quantity;
            }
            quantity = quantity.subtract(quantity1);

            BigDecimal discountMoney1;
            if (i != 0 && quantity.compareTo(BigDecimal.ZERO) > 0) {
                // Example: share 6 for 2 units with one unit on this line gives 6×1/2=3, leaving 3
                // for the line that completes the item.
                discountMoney1 = MoneyUtil.toPrice(discountMoney.multiply(quantity1).divide(redemptionItem.getQuantity(), MoneyUtil.DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP));
                rest = rest.subtract(discountMoney1);
            } else {
                discountMoney1 = rest;
            }

            // Only the taken units are split off, and the composite is attached to that split
            // item.
            BasketItem notDiscountItem = BasketItemUtil.splitItemByQuantity(discountResult, basketItem, quantity1);
            discountRequest.moveToRemoved(notDiscountItem);

            BigDecimal totalPrice = basketItem.getTotalPrice(DiscountMode.Enjoy_Promotion);
            // The total price is used as a unit price here; the taken quantity times it gives the
            // line's money before discount.
            BigDecimal credentialMoney = MoneyUtil.toPrice(totalPrice.multiply(quantity1));

            DiscountComposite itemComposite = new DiscountComposite(group);
            itemComposite.setDiscountMode(DiscountMode.Enjoy_Promotion);
            itemComposite.setCalculateType(CalculateType.Money);
            itemComposite.setDiscountType(DiscountType.PROMOTION_PRODUCT_REDEMPTION);
            itemComposite.setQuantity(quantity1);

            BigDecimal discount;
            // A zero value gives rate 100 and avoids dividing by zero.
            if (credentialMoney.compareTo(BigDecimal.ZERO) == 0) {
                discount = MoneyUtil.ONE_HUNDRED;
            } else {
                // For example, 3 off a value of 10 gives a rate of 100−30=70.
                discount = MoneyUtil.toRateScale(MoneyUtil.ONE_HUNDRED.subtract(discountMoney1.divide(credentialMoney, MoneyUtil.DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP).multiply(MoneyUtil.ONE_HUNDRED)));
            }
            itemComposite.setDiscount(discount);
            itemComposite.setDiscountMoney(discountMoney1);
            // The discount price is the per-unit reduction: with unit price 10, one unit and 3
            // off, it is 10−(10−3)/1=3.
            itemComposite.setDiscountPrice(totalPrice.subtract(MoneyUtil.toQuantityScale(credentialMoney.subtract(discountMoney1).divide(quantity1, MoneyUtil.DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP))));
            itemComposite.setCredentialPrice(totalPrice);
            itemComposite.setCredentialMoney(credentialMoney);
            notDiscountItem.addDiscountComposite(itemComposite);
            // The walk stops once the redemption item's quantity is fully placed.
            if (quantity.compareTo(BigDecimal.ZERO) <= 0) {
                break;
            }
        }
    }

    /**
     * For example, a basket of 200 minus redemption items worth 50 leaves 150, which satisfies a
     * required 100.
     */
    private boolean isAmountSatisfied(BigDecimal basketTotalMoney, RedemptionRule apply, BigDecimal totalMoney) {
        BigDecimal remainMoney = basketTotalMoney.subtract(totalMoney);
        return remainMoney.compareTo(apply.getRequireTotalAmount()) >= 0;
    }


    /**
     * A linear scan comparing productUid with ==.
     */
    private boolean containsProduct(List<BasketItem> basketItems, BasketItem searchItem) {
        for (BasketItem item : basketItems) {
            if (item.getProductUid() == searchItem.getProductUid()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The same constant is returned whatever rules were loaded.
     */
    @Override
    public long getDiscountRuleUid() {
        return 1000070000L;
    }
}
