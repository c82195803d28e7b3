/*
 * Applies combo (package) promotions to a checkout basket. loadCoupons fetches the rules, and
 * postProcess narrows each rule's options to products in the basket. apply tries rules named by
 * the customer's expected matches first, then, if nothing was discounted, tries every rule. For
 * each rule, tryApplyPromotion works out how many times it may fire and builds a DiscountRequest
 * for the calculator's model linker. isApplicable reads that request and repeatedly selects one
 * complete set of basket quantities per rule, moves them aside and spreads the gap between their
 * original money and the combo price over each option and each line. A customer's pass product can
 * take the place of the rule's combo price and change how the discount is recorded.
 */
package cn.garravan.valririo.checkout.discount.combo;

import cn.garravan.valririo.checkout.repository.PromotionRepository;
import cn.garravan.valririo.checkout.discount.BasketDiscountCalculator;
import cn.garravan.valririo.checkout.discount.DiscountEngine;
import cn.garravan.valririo.checkout.discount.chain.DiscountRequest;
import cn.garravan.valririo.checkout.discount3.AbstractDiscountModel;
import cn.garravan.valririo.checkout.discount4.BasketItemUtil;
import cn.garravan.valririo.checkout.discount4.MoneyUtil;
import cn.garravan.valririo.checkout.promotion.ComboRule;
import cn.garravan.valririo.checkout.promotion.PackageItem;
import cn.garravan.valririo.checkout.promotion.PackageOption;
import cn.garravan.valririo.checkout.promotion.PassProduct;
import cn.garravan.valririo.checkout.promotion.PromotionRuleSet;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.CalculateType;
import cn.garravan.valririo.checkout.vo.Customer;
import cn.garravan.valririo.checkout.vo.DiscountComposite;
import cn.garravan.valririo.checkout.vo.DiscountCompositeGroup;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountMode;
import cn.garravan.valririo.checkout.vo.DiscountModel;
import cn.garravan.valririo.checkout.vo.DiscountModelType;
import cn.garravan.valririo.checkout.vo.DiscountSwitch;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.checkout.vo.ExpectedMatchedRuleItem;
import cn.garravan.valririo.checkout.vo.ExpectedMatchingRuleItem;
import cn.garravan.valririo.checkout.vo.SelectBasketItem;
import cn.garravan.valririo.checkout.vo.SelectPromotion;
import cn.garravan.valririo.checkout.vo.SelectPromotionGroup;
import cn.garravan.valririo.checkout.vo.SubjectType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 组合促销
 */
public class PromotionComboRule extends AbstractDiscountModel {

    /**
     * Model type returned by getDiscountModelType and used by createCompositeGroup when it builds
     * each DiscountModel.
     */
    public static final DiscountModelType discountModelType = DiscountModelType.PROMOTION_COMBO;

    @Override
    public DiscountModelType getDiscountModelType() {
        return discountModelType;
    }

    @Override
    public List<ComboRule> loadCoupons(Integer userId, Date pos, Long markId) {
        // Candidate rules come straight from the repository for this user, point in time and mark;
        // basket filtering happens later in postProcess.
        return PromotionRepository.getInstance().findComboRules(userId, pos, markId);
    }

    @Override
    public void apply(DiscountContext discountContext, BasketDiscountCalculator discountResult) {
        // The rules here are what calculate returns; postProcess has already dropped those the
        // basket cannot fill. An empty list ends the method with no discount.
        List<ComboRule> discountPromotionCoupons = calculate(discountContext, discountResult);
        if (discountPromotionCoupons.size() <= 0) return;
        //优先满足预期上的优惠
        List<ExpectedMatchedRuleItem> expectedMatchedRuleItems = discountContext.getExpectedRule().getSelectedExpectedMatchRuleGoodsType(discountResult.getMergedExpectedRuleItems());
        // Each expected item is matched to at most one rule through getExpectedPromotion; items
        // with no matching rule are skipped rather than failing the pass.
        for (ExpectedMatchedRuleItem expectedRuleItem : expectedMatchedRuleItems) {
            ExpectedMatchingRuleItem expectedMatchingRuleItem = expectedRuleItem.getExpectedRuleItem();
            ComboRule discountPromotionCoupon = expectedMatchingRuleItem.getExpectedPromotion(discountPromotionCoupons);
            if (discountPromotionCoupon == null) continue;
            tryApplyPromotion(discountContext, discountResult, discountPromotionCoupon, expectedMatchingRuleItem);
        }
        //自动适配优惠
        if (!discountResult.isDiscounted()) {
            // Auto-matching runs only when the expected pass left discountResult undiscounted and
            // the per-user switch allows it, so a discount the customer asked for is never joined
            // by automatic combos.
            if (DiscountSwitch.comboShallAutoMatch(discountContext.getUserId())) {
                for (ComboRule discountPromotionCoupon : discountPromotionCoupons) {
                    // A null expected item means no expected-stock limit in selectProduct and no
                    // expected match count in calculateAvailableCount.
                    tryApplyPromotion(discountContext, discountResult, discountPromotionCoupon, null);
                }
            }
        }
    }

    private void tryApplyPromotion(DiscountContext discountContext, BasketDiscountCalculator discountResult, ComboRule discountPromotionCoupon, ExpectedMatchingRuleItem expectedMatchingRuleItem) {
        // Zero or a negative count (a coupon-bound rule without the coupon, or a pass with no
        // remaining times) stops the attempt before any group or request is built.
        int promotionValidCount = calculateAvailableCount(discountContext, discountResult, discountPromotionCoupon, expectedMatchingRuleItem);
        if (promotionValidCount <= 0) {
            return;
        }
        // Passing false makes this probe group wrap the loaded rule itself; distributeGroupMoney
        // later builds separate groups on copies for each selected set.
        DiscountCompositeGroup discountCompositeGroup = createCompositeGroup(discountContext, discountResult, discountPromotionCoupon, false);
        // Only basket items the calculator releases for this model, plus any combined
        // product-discount model, can be selected; with none, no request is sent.
        List<BasketItem> basketItems = discountResult.getItemsForModels(discountCompositeGroup.getDiscountModel(), discountCompositeGroup.getCombinedDiscountModels());
        if (basketItems.size() <= 0) {
            return;
        }
        // The available count travels in the request as the limit on how many full combos
        // isApplicable may select.
        DiscountRequest discountRequest = new DiscountRequest(discountContext, discountResult, discountCompositeGroup, discountPromotionCoupon, basketItems, expectedMatchingRuleItem, promotionValidCount);
        discountResult.getModelLinker().apply(discountRequest, this);
    }

    @Override
    public boolean isApplicable(DiscountRequest discountRequest) {
        DiscountContext discountContext = discountRequest.getDiscountContext();
        BasketDiscountCalculator discountResult = discountRequest.getDiscountResult();
        // The request's rule is always a ComboRule here, because tryApplyPromotion is the only
        // place in this class that builds requests for this model.
        ComboRule comboRule = (ComboRule) discountRequest.getPromotionRule();
        List<BasketItem> basketItems = discountRequest.getBasketItems();
        ExpectedMatchingRuleItem expectedRuleItem = discountRequest.getExpectedRuleItem();
        // Upper bound on how many full combo sets are taken, read back from the request; for an
        // uncapped rule this can be Integer.MAX_VALUE, so the loop ends on the first failed
        // selection.
        int promotionValidCount = discountRequest.getGroupIndex();
        int count = 0;
        boolean apply = false;
        SelectPromotionGroup selectPromotionGroup;
        // Unless the expected item has bind type 3, package items are sorted by price, highest
        // first, and basket lines by price after promotions, lowest first, before selection. With
        // bind type 3 the request's basket order is kept.
        if (expectedRuleItem == null || expectedRuleItem.getBindType() != 3) {
            //排序可选商品 高价格优先
            for (PackageOption option : comboRule.getOptions()) {
                sortOptions(basketItems, option.getItems());
            }
            sortBasketItems(basketItems);
            for (; count < promotionValidCount; count++) {
                // A fresh group per round: each round selects exactly one complete combo, and
                // apply becomes true once at least one round succeeded.
                selectPromotionGroup = new SelectPromotionGroup(comboRule, 1);
                if (!selectAllPromotions(discountContext, selectPromotionGroup, basketItems, expectedRuleItem)) {
                    break;
                }
                // Detaching comes before distributing money, so discounts are recorded on the
                // split-off items that now hold exactly the selected quantities.
                attachSelectedItems(discountRequest, selectPromotionGroup);
                distributeGroupMoney(discountContext, discountResult, selectPromotionGroup, expectedRuleItem);
                apply = true;
            }
        } else {
            for (; count < promotionValidCount; count++) {
                selectPromotionGroup = new SelectPromotionGroup(comboRule, 1);
                if (!selectAllPromotions(discountContext, selectPromotionGroup, basketItems, expectedRuleItem)) {
                    break;
                }
                attachSelectedItems(discountRequest, selectPromotionGroup);
                distributeGroupMoney(discountContext, discountResult, selectPromotionGroup, expectedRuleItem);
                apply = true;
            }
        }
        return apply;
    }

    /**
     * 将所有商品转移至removed中
     */
    private void attachSelectedItems(DiscountRequest discountRequest, SelectPromotionGroup selectPromotionGroup) {
        // For each selection, splitItemByQuantity is asked for an item covering just the used
        // quantity. The selection is repointed at that item, and it goes to the request's removed
        // list together with the items from earlier rounds.
        BasketDiscountCalculator basketDiscountCalculator = discountRequest.getDiscountResult();
        for (SelectPromotion selectPromotion : selectPromotionGroup.getSelectPromotions()) {
            for (SelectBasketItem selectBasketItem : selectPromotion.getSelectBasketItems()) {
                BasketItem i = BasketItemUtil.splitItemByQuantity(basketDiscountCalculator, selectBasketItem.getBasketItem(), selectBasketItem.getUseQuantity());
                selectBasketItem.setBasketItem(i);
                discountRequest.moveToRemoved(i);
            }
        }
    }

    /**
     * 选择一组完整优惠商品
     */
    private boolean selectAllPromotions(DiscountContext discountContext, SelectPromotionGroup selectPromotionGroup, List<BasketItem> basketItems, ExpectedMatchingRuleItem expectedMatchingRuleItem) {
        // Options are all-or-nothing: the first option that cannot be filled makes the whole group
        // fail. Options that did fill stay only in this discarded group, and nothing is detached
        // from the basket.
        ComboRule comboRule = (ComboRule) selectPromotionGroup.getPromotionGroup();
        for (PackageOption packageOption : comboRule.getOptions()) {
            SelectPromotion selectPromotion = new SelectPromotion(packageOption, 1);
            // An option quantity of zero means every item in the option is required. Otherwise the
            // value is how many item picks the option needs, drawn from its items in order.
            if (BigDecimal.ZERO.compareTo(packageOption.getOptionQuantity()) == 0) {
                if (!selectAllOptions(selectPromotionGroup, selectPromotion, basketItems, expectedMatchingRuleItem)) {
                    return false;
                }
            } else {
                if (!selectByQuantity(selectPromotionGroup, selectPromotion, basketItems, expectedMatchingRuleItem)) {
                    return false;
                }
            }
            selectPromotionGroup.getSelectPromotions().add(selectPromotion);
        }
        return true;
    }

    /**
     * 按照指定数量提取可选商品
     */
    private boolean selectByQuantity(SelectPromotionGroup selectPromotionGroup, SelectPromotion selectPromotion, List<BasketItem> basketItems, ExpectedMatchingRuleItem expectedMatchingRuleItem) {
        // Counts successful picks, not product units: each selectProduct call takes the item's
        // full productQuantity and adds one to optionQuantity.
        PackageOption packageOption = (PackageOption) selectPromotion.getPromotion();
        BigDecimal optionQuantity = BigDecimal.ZERO;
        List<PackageItem> items = packageOption.getItems();
        for (PackageItem item : items) {
            // Keeps picking the same item until it runs out or the target is reached. For example,
            // with an option quantity of 2 and items A then B, two picks of A satisfy the option
            // and B is never tried.
            for (; ; ) {
                if (selectProduct(selectPromotionGroup, selectPromotion, item, basketItems, expectedMatchingRuleItem)) {
                    optionQuantity = optionQuantity.add(BigDecimal.ONE);
                    if (optionQuantity.compareTo(packageOption.getOptionQuantity()) == 0) break;
                } else {
                    break;
                }
            }
            // Only an exact match with the option quantity counts as success; if every item is
            // exhausted first, the option and the group fail.
            if (optionQuantity.compareTo(packageOption.getOptionQuantity()) == 0) return true;
        }
        return false;
    }

    /**
     * 选择一个优惠中所有可选商品
     *
     * @param selectPromotionGroup     优惠组
     * @param selectPromotion          优惠
     * @return 优惠中所有可选商品是否都能被满足
     */
    private boolean selectAllOptions(SelectPromotionGroup selectPromotionGroup, SelectPromotion selectPromotion, List<BasketItem> basketItems, ExpectedMatchingRuleItem expectedMatchingRuleItem) {
        PackageOption packageOption = (PackageOption) selectPromotion.getPromotion();
        List<PackageItem> items = packageOption.getItems();
        for (PackageItem item : items) {
            if (!selectProduct(selectPromotionGroup, selectPromotion, item, basketItems, expectedMatchingRuleItem)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 选择一个优惠中的可选商品
     *
     * @param item                     可选商品
     * @param basketItems              所有购物车商品
     * @param expectedMatchingRuleItem 预期商品
     * @return 可选商品能否被满足
     */
    private boolean selectProduct(SelectPromotionGroup selectPromotionGroup, SelectPromotion selectPromotion, PackageItem item, List<BasketItem> basketItems, ExpectedMatchingRuleItem expectedMatchingRuleItem) {
        // Tentative selections are collected locally and added to selectPromotion only when the
        // full productQuantity is covered, so a partial match leaves no trace.
        boolean b = false;
        if (expectedMatchingRuleItem != null) {
            // With an expected item, stock beyond what the customer expected for this product is
            // off-limits, even if the basket holds more.
            if (!hasExpectedStock(selectPromotionGroup, selectPromotion, item, basketItems, expectedMatchingRuleItem)) {
                return false;
            }
        }
        List<SelectBasketItem> selectBasketItems = new ArrayList<>();
        BigDecimal requiredQuantity = item.getProductQuantity();
        for (BasketItem basketItem : basketItems) {
            if (item.getProductUid() != basketItem.getProductUid()) {
                continue;
            }
            // Quantity already claimed by earlier options in this group and by earlier picks in
            // this option is subtracted, so the same units are never counted twice within one
            // combo.
            BigDecimal usedQuantity = usedQuantity(basketItem, selectPromotionGroup, selectPromotion);
            BigDecimal remainedQuantity = basketItem.getQuantity().subtract(usedQuantity);
            if (remainedQuantity.compareTo(BigDecimal.ZERO) <= 0) {
                continue;
            }
            // Takes at most what is still required from each line. For example, with 3 required
            // and lines holding 2 and 5, it takes 2 from the first and 1 from the second, then
            // stops.
            if (requiredQuantity.compareTo(remainedQuantity) < 0) {
                remainedQuantity = requiredQuantity;
            }
            SelectBasketItem selectBasketItem = new SelectBasketItem(basketItem, remainedQuantity);
            selectBasketItem.setPromotion(item);
            selectBasketItems.add(selectBasketItem);
            requiredQuantity = requiredQuantity.subtract(remainedQuantity);
            if (requiredQuantity.compareTo(BigDecimal.ZERO) <= 0) {
                break;
            }
        }
        b = requiredQuantity.compareTo(BigDecimal.ZERO) <= 0;
        if (b) {
            for (SelectBasketItem selectBasketItem : selectBasketItems) {
                selectPromotion.addSelectBasketItem(selectBasketItem);
            }
        }
        return b;
    }

    private boolean hasExpectedStock(SelectPromotionGroup selectPromotionGroup, SelectPromotion selectPromotion, PackageItem item, List<BasketItem> basketItems, ExpectedMatchingRuleItem expectedMatchingRuleItem) {
        // An expected item with no basket items places no limit on stock.
        if (expectedMatchingRuleItem.getBasketItems().size() <= 0) {
            return true;
        }
        BigDecimal requiredQuantity = item.getProductQuantity();
        // Only the first expected line with the same product uid is checked. A product the
        // expected item does not list at all is rejected.
        for (BasketItem ruleItem : expectedMatchingRuleItem.getBasketItems()) {
            if (ruleItem.getProductUid() == item.getProductUid()) {
                List<BasketItem> basketItems1 = BasketItemUtil.filterItemsByProductUid(basketItems, ruleItem.getProductUid());
                BigDecimal myUsedQuantity = BigDecimal.ZERO;
                for (BasketItem basketItem : basketItems1) {
                    // Sums what the group and this option already use across every basket line for
                    // the product, because the basket may hold the product split over several
                    // lines.
                    myUsedQuantity = myUsedQuantity.add(selectPromotionGroup.getUseQuantity(basketItem).add(selectPromotion.getUseQuantity(basketItem)));
                }
                // Succeeds when the expected quantity minus what is already used still covers one
                // more full productQuantity pick.
                return ruleItem.getQuantity().subtract(myUsedQuantity).compareTo(requiredQuantity) >= 0;
            }
        }
        return false;
    }

    private BigDecimal usedQuantity(BasketItem basketItem, SelectPromotionGroup selectPromotionGroup, SelectPromotion selectPromotion) {
        // Claimed quantity of one basket line: the group's committed options plus the option
        // currently being filled.
        return selectPromotionGroup.getUseQuantity(basketItem).add(selectPromotion.getUseQuantity(basketItem));
    }

    /**
     * 创建优惠组
     */
    private DiscountCompositeGroup createCompositeGroup(DiscountContext discountContext, BasketDiscountCalculator discountResult, ComboRule comboRule, boolean copy) {
        // With copy true, the DiscountModel is built on comboRule.copy(), so the special-offer uid
        // set in distributeGroupMoney goes onto the copy's rule object instead of the loaded rule.
        DiscountModel discountModel = new DiscountModel(getDiscountModelType(), copy ? comboRule.copy() : comboRule);
        DiscountCompositeGroup discountCompositeGroup = new DiscountCompositeGroup(discountResult, discountModel);
        // A per-user switch lets combo groups also claim items already taken by the
        // product-discount model, which widens getItemsForModels in tryApplyPromotion.
        if (DiscountSwitch.comboSuperProductDiscount(discountContext.getUserId())) {
            discountCompositeGroup.addCombinedDiscountModel(new DiscountModel(DiscountModelType.PROMOTION_PRODUCT_DISCOUNT));
        }
        return discountCompositeGroup;
    }


    /**
     * 为优惠组分摊优惠金额
     * 最后计算优惠数据结果
     */
    @SuppressWarnings("deprecation")
    private void distributeGroupMoney(DiscountContext discountContext, BasketDiscountCalculator result, SelectPromotionGroup selectPromotionGroup, ExpectedMatchingRuleItem expectedRuleItem) {
        // Every selected set gets its own composite group, so its key, use count and expected
        // match are recorded separately from other rounds.
        DiscountCompositeGroup discountCompositeGroup = createCompositeGroup(discountContext, result, (ComboRule) selectPromotionGroup.getPromotionGroup(), true);
        ComboRule comboRule = (ComboRule) discountCompositeGroup.getDiscountModel().getPromotionRuleConfiguration();
        //购买通票 查找通票规则
        PassProduct passProduct = findPassProduct(result, comboRule);
        if (passProduct != null) {
            // When a usable pass exists, its customer pass uid is stored on the rule's special
            // offer rule, and hasSpecialOfferRule then steers applyItemDiscount to the pass
            // branch.
            discountCompositeGroup.getDiscountModel().getPromotionRuleConfiguration().getSpecialOfferRule().setUid(passProduct.getCustomerPassProductUid());
        }
        discountCompositeGroup.getDiscountModel().setModelKey(buildGroupKey(selectPromotionGroup, passProduct));
        discountCompositeGroup.addUseCount(selectPromotionGroup.getUseCount());
        if (expectedRuleItem != null) {
            discountCompositeGroup.addExpectedRuleItem(new ExpectedMatchedRuleItem(expectedRuleItem, selectPromotionGroup.getUseCount()));
        }
        // The discount base is the money still payable after earlier discounts, while the discount
        // itself is measured from the original sell money.
        BigDecimal groupSellMoney = selectPromotionGroup.getTotalDiscountedSellMoney();
        BigDecimal comboPrice = calculateComboPrice(result, discountContext, comboRule, passProduct);
        // The group discount is the original money minus the combo price. It is capped at the
        // discounted sell money, so items never go negative. For example, original 120, already
        // discounted to 100 and a combo price of 10 gives 110, which is capped to 100.
        BigDecimal groupDiscountMoney = selectPromotionGroup.getTotalOriginalSellMoney().subtract(comboPrice);

        if (groupDiscountMoney.compareTo(groupSellMoney) > 0) {
            groupDiscountMoney = groupSellMoney;
        }
        BigDecimal rSellMoney = groupSellMoney;
        BigDecimal rDiscountMoney = groupDiscountMoney;
        // Options take shares in proportion to their discounted money. When the running remainder
        // of sell money reaches exactly zero, that option takes all remaining discount, so
        // rounding leftovers end up there. For example, 30 off over options of 60 and 40 gives 18,
        // then the remaining 12.
        for (int i = 0; i < selectPromotionGroup.getSelectPromotions().size(); i++) {
            SelectPromotion selectPromotion = selectPromotionGroup.getSelectPromotions().get(i);
            BigDecimal promotionSellMoney = selectPromotion.getTotalDiscountedSellMoney();
            rSellMoney = rSellMoney.subtract(promotionSellMoney);
            if (rSellMoney.compareTo(BigDecimal.ZERO) == 0) {
                distributePromotionMoney(discountContext, result, discountCompositeGroup, selectPromotion, rDiscountMoney);
                rDiscountMoney = BigDecimal.ZERO;
            } else {
                BigDecimal promotionDiscountMoney;
                // A zero group sell money gives each option a zero share instead of dividing by
                // zero.
                if (groupSellMoney.compareTo(BigDecimal.ZERO) == 0) {
                    promotionDiscountMoney = BigDecimal.ZERO;
                } else {
                    promotionDiscountMoney = MoneyUtil.toPrice(groupDiscountMoney.multiply(promotionSellMoney).divide(groupSellMoney, MoneyUtil.DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP));
                }
                distributePromotionMoney(discountContext, result, discountCompositeGroup, selectPromotion, promotionDiscountMoney);
                rDiscountMoney = rDiscountMoney.subtract(promotionDiscountMoney);
            }
        }
    }

    /**
     * The key joins the rule uid, the pass uid if any, and for each option its uid followed by
     * per-match-key quantities. Equal selections therefore produce equal keys.
     */
    private String buildGroupKey(SelectPromotionGroup selectPromotionGroup, PassProduct passProduct) {
        ComboRule comboRule = (ComboRule) selectPromotionGroup.getPromotionGroup();
        StringBuilder key = new StringBuilder();
        key.append(comboRule.getUid());
        if (passProduct != null) {
            key.append(passProduct.getCustomerPassProductUid());
        }
        for (SelectPromotion selectPromotion : selectPromotionGroup.getSelectPromotions()) {
            key.append(((PackageOption) selectPromotion.getPromotion()).getUid());
            // A TreeMap orders match keys, so the key does not depend on the order in which lines
            // were selected.
            Map<String, BigDecimal> matchKeys = new TreeMap<>();
            for (SelectBasketItem seletedItem : selectPromotion.getSelectBasketItems()) {
                String matchKey = seletedItem.getBasketItem().getMatchKey();
                BigDecimal quantity = matchKeys.get(matchKey);
                if (quantity == null) quantity = BigDecimal.ZERO;
                matchKeys.put(matchKey, quantity.add(seletedItem.getUseQuantity()));
            }
            for (Object matchKey : matchKeys.keySet()) {
                // Quantities are divided by the option's use count, which makes them per-use
                // amounts rather than totals.
                key.append(matchKeys.get(matchKey).divide(new BigDecimal(selectPromotion.getUseCount()), MoneyUtil.DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP));
                key.append(matchKey);
            }
        }
        return key.toString();
    }

    /**
     * 为一个优惠中的所有商品分摊优惠金额
     */
    @SuppressWarnings("deprecation")
    private void distributePromotionMoney(DiscountContext discountContext, BasketDiscountCalculator result, DiscountCompositeGroup discountCompositeGroup, SelectPromotion promotion, BigDecimal discountMoney) {
        // Works like distributeGroupMoney one level down, but walks the selected lines from last
        // to first, so the line that empties the running remainder absorbs any rounding leftover.
        BigDecimal promotionSellMoney = promotion.getTotalDiscountedSellMoney();
        BigDecimal rSellMoney = promotionSellMoney;
        BigDecimal rDiscountMoney = discountMoney;
        for (int i = promotion.getSelectBasketItems().size() - 1; i >= 0; i--) {
            SelectBasketItem selectBasketItem = promotion.getSelectBasketItems().get(i);
            BigDecimal sellMoneyT = selectBasketItem.getDiscountedSellMoney();
            rSellMoney = rSellMoney.subtract(sellMoneyT);
            // The running remainder reaches zero only when all remaining sell money is used up, at
            // the first line in this walk. That line gets whatever discount has not yet been
            // handed out.
            if (rSellMoney.compareTo(BigDecimal.ZERO) == 0) {
                applyItemDiscount(result, discountCompositeGroup, selectBasketItem, rDiscountMoney);
                rDiscountMoney = BigDecimal.ZERO;
            } else {
                BigDecimal discountMoneyT;
                // Zero option sell money gives every line a zero share, which avoids dividing by
                // zero.
                if (promotionSellMoney.compareTo(BigDecimal.ZERO) == 0) {
                    discountMoneyT = BigDecimal.ZERO;
                } else {
                    discountMoneyT = MoneyUtil.toPrice(discountMoney.multiply(sellMoneyT).divide(promotionSellMoney, MoneyUtil.DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP));
                }
                applyItemDiscount(result, discountCompositeGroup, selectBasketItem, discountMoneyT);
                rDiscountMoney = rDiscountMoney.subtract(discountMoneyT);
            }
        }
    }

    /**
     * 应用单项商品的折扣
     */
    @SuppressWarnings("deprecation")
    private void applyItemDiscount(BasketDiscountCalculator result, DiscountCompositeGroup discountCompositeGroup, SelectBasketItem selectBasketItem, BigDecimal discountMoneyT) {
        BasketItem basketItem = selectBasketItem.getBasketItem();
        // Sell money and price are read after earlier discounts, so the recorded credential values
        // are what the customer would pay before this combo.
        BigDecimal sellMoney = basketItem.getSellMoneyAfterDiscount();
        //如果使用通票购买组合优惠
        BigDecimal sellPrice = basketItem.getSellPriceAfterDiscount();
        // In the pass branch, two composites are added: a PROMOTION_COMBO entry at 100 rate with
        // zero money that marks the combo, and a pass-product entry that carries the actual money
        // share.
        if (discountCompositeGroup.getDiscountModel().getPromotionRuleConfiguration().hasSpecialOfferRule()) {
            DiscountComposite discountComposite = new DiscountComposite(discountCompositeGroup);
            discountComposite.setDiscountMode(DiscountMode.Enjoy_Promotion);
            discountComposite.setSubjectType(SubjectType.Goods);
            discountComposite.setCalculateType(CalculateType.Money);
            discountComposite.setDiscountType(DiscountType.PROMOTION_COMBO);
            discountComposite.setQuantity(basketItem.getQuantity());
            discountComposite.setDiscountPrice(BigDecimal.ZERO);
            discountComposite.setDiscount(MoneyUtil.ONE_HUNDRED);
            discountComposite.setDiscountMoney(BigDecimal.ZERO);
            discountComposite.setCredentialPrice(sellPrice);
            discountComposite.setCredentialMoney(sellMoney);
            basketItem.addDiscountComposite(discountComposite);
            //商品信息
            DiscountComposite discountComposite2 = new DiscountComposite(discountCompositeGroup);
            discountComposite2.setDiscountMode(DiscountMode.Enjoy_Promotion);
            discountComposite2.setSubjectType(SubjectType.Goods);
            discountComposite2.setCalculateType(CalculateType.Money);
            discountComposite2.setDiscountType(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT);
            discountComposite2.setQuantity(basketItem.getQuantity());
            // The rate is the remaining money as a percentage of sell money. For example, 50 with
            // 10 off gives 40 / 50 × 100 = 80. Zero sell money records 100.
            discountComposite2.setDiscount(sellMoney.compareTo(BigDecimal.ZERO) == 0 ? MoneyUtil.ONE_HUNDRED : MoneyUtil.toRateScale(sellMoney.subtract(discountMoneyT).divide(sellMoney, MoneyUtil.DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP).multiply(MoneyUtil.ONE_HUNDRED)));
            discountComposite2.setDiscountMoney(discountMoneyT);
            // The per-unit discount is the sell price minus the new per-unit money. For example,
            // price 25, quantity 2, money 50 and 10 off gives 25 − 40 / 2 = 5.
            discountComposite2.setDiscountPrice(sellPrice.subtract(MoneyUtil.toQuantityScale(sellMoney.subtract(discountMoneyT).divide(basketItem.getQuantity(), MoneyUtil.DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP))));
            discountComposite2.setCredentialPrice(sellPrice);
            discountComposite2.setCredentialMoney(sellMoney);
            basketItem.addDiscountComposite(discountComposite2);
        } else {
            //优惠中的商品如果有加价 需要用总优惠金额减去加价金额 才是组合优惠中的单品优惠
            BigDecimal discountMoney = discountMoneyT.subtract(MoneyUtil.toPrice(((PackageItem) selectBasketItem.getPromotion()).getAdditionMoney().multiply(basketItem.getQuantity())));
            DiscountComposite discountComposite = new DiscountComposite(discountCompositeGroup);
            discountComposite.setDiscountMode(DiscountMode.Enjoy_Promotion);
            discountComposite.setSubjectType(SubjectType.Goods);
            discountComposite.setCalculateType(CalculateType.Money);
            discountComposite.setDiscountType(DiscountType.PROMOTION_COMBO);
            discountComposite.setQuantity(basketItem.getQuantity());
            discountComposite.setDiscount(sellMoney.compareTo(BigDecimal.ZERO) == 0 ? MoneyUtil.ONE_HUNDRED : MoneyUtil.toRateScale(sellMoney.subtract(discountMoney).divide(sellMoney, MoneyUtil.DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP).multiply(MoneyUtil.ONE_HUNDRED)));
            discountComposite.setDiscountMoney(discountMoney);
            discountComposite.setDiscountPrice(sellPrice.subtract(MoneyUtil.toQuantityScale(sellMoney.subtract(discountMoney).divide(basketItem.getQuantity(), MoneyUtil.DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP))));
            discountComposite.setCredentialPrice(sellPrice);
            discountComposite.setCredentialMoney(sellMoney);
            basketItem.addDiscountComposite(discountComposite);
        }
    }

    /**
     * 计算优惠可用次数
     */
    private int calculateAvailableCount(DiscountContext discountContext, BasketDiscountCalculator discountResult, ComboRule comboRule, ExpectedMatchingRuleItem expectedMatchingRuleItem) {
        // The baseline is unlimited, or zero when the rule is tied to a promotion coupon the
        // customer does not hold. Subtracting earlier uses can then go negative, which
        // tryApplyPromotion treats as unusable.
        int usedCount = comboRule.hasEnabledPromotionCoupon() ?
                (discountContext.getDiscountCredential().getCouponSize(comboRule.getPromotionCoupon().getUid()) > 0 ? Integer.MAX_VALUE : 0) : Integer.MAX_VALUE;
        //当前订单中计算过的优惠次数
        usedCount -= discountResult.getPromotionUseCount(comboRule);
        // An expected item with a match count caps the uses at that count.
        if (expectedMatchingRuleItem != null && expectedMatchingRuleItem.getMatchCount() != null) {
            usedCount = Math.min(usedCount, expectedMatchingRuleItem.getMatchCount() == null ? 0 : expectedMatchingRuleItem.getMatchCount());
        }
        //含通票优惠
        if (comboRule.getProductSelectionRule().getUseType() == 3) {
            // A null result, meaning no customer, passes switched off or no matching pass, caps
            // pass-based rules at zero uses.
            Integer times = countPassTimes(discountResult, comboRule);
            usedCount = Math.min(usedCount, times == null ? 0 : times);
        }
        return usedCount;
    }

    /**
     * 对商品条目排序 售价低优先
     */
    private void sortBasketItems(List<BasketItem> items) {
        // Prices are computed once into a map before sorting, so the comparator does not recompute
        // totals on each comparison.
        final Map<BasketItem, BigDecimal> priceMap = this.buildPriceMap(items);
        Collections.sort(items, new BasketItemPriceComparator(priceMap));
    }

    /**
     * 商品应用优惠后的售价Map
     */
    private Map<BasketItem, BigDecimal> buildPriceMap(List<BasketItem> items) {
        Map<BasketItem, BigDecimal> priceMap = new HashMap<>();
        for (BasketItem item : items) {
            // Each line is keyed by its total price under Enjoy_Promotion mode, which is what the
            // basket sort compares.
            priceMap.put(item, item.getTotalPrice(DiscountMode.Enjoy_Promotion));
        }
        return priceMap;
    }

    /**
     * OptionsItem 排序 按售价高优先
     *
     * @param items       购物车商品列表
     * @param listOptions 待排序的PackageItem列表
     */
    private void sortOptions(List<BasketItem> items, List<PackageItem> listOptions) {
        // 为空不需排序
        if (listOptions == null || items.isEmpty()) {
            // A null option list or an empty basket leaves the order unchanged.
            return;
        }
        // 建立属性映射
        Map<PackageItem, BigDecimal> mapPrice = buildOptionPriceMap(items, listOptions);
        // 进行排序
        Collections.sort(listOptions, new OptionPriceComparator(mapPrice));
    }

    /**
     * 建立PackageItem的商品售价映射
     *
     * @param items       BasketItem列表
     * @param listOptions 要排序的PackageItem列表
     */
    private Map<PackageItem, BigDecimal> buildOptionPriceMap(List<BasketItem> items, List<PackageItem> listOptions) {
        Map<PackageItem, BigDecimal> mapPrice = new HashMap<>();
        for (PackageItem op : listOptions) {
            BasketItem item = BasketItemUtil.findItemByProductUid(items, op.getProductUid());
            // A product missing from the basket gets the price Long.MAX_VALUE, so with the
            // descending sort it comes first, where selectProduct quickly finds no stock for it.
            mapPrice.put(op, item == null ? new BigDecimal(Long.MAX_VALUE) : item.getSellPrice());
        }
        return mapPrice;
    }

    /**
     * Ascending comparator over the precomputed map. Every compared item must have an entry in the
     * map.
     */
    private class BasketItemPriceComparator implements Comparator<BasketItem> {
        private Map<BasketItem, BigDecimal> prices;

        public BasketItemPriceComparator(Map<BasketItem, BigDecimal> prices) {
            this.prices = prices;
        }

        @Override
        public int compare(BasketItem o1, BasketItem o2) {
            return prices.get(o1).compareTo(prices.get(o2));
        }

    }

    /**
     * Descending comparator: the map comparison is negated, so higher-priced package items are
     * tried first.
     */
    private class OptionPriceComparator implements Comparator<PackageItem> {
        private Map<PackageItem, BigDecimal> prices;

        public OptionPriceComparator(Map<PackageItem, BigDecimal> prices) {
            this.prices = prices;
        }

        @Override
        public int compare(PackageItem o1, PackageItem o2) {
            int k = prices.get(o1).compareTo(prices.get(o2));
            return k * -1;
        }
    }

    /**
     * 获取可供使用的通票可使用次数
     */
    private Integer countPassTimes(BasketDiscountCalculator result, ComboRule compoRule) {
        // Returns null, not zero, when passes cannot apply, and the caller turns null into zero.
        DiscountContext discountContext = result.getDiscountContext();
        Customer customer = discountContext.getCustomer();
        Integer count = null;
        //未开启通票优惠
        if (customer == null || !discountContext.getApplyPassProduct()) {
            return count;
        } else {
            List<PassProduct> passProductDiscounts = DiscountEngine.getInstance().getCustomerPassProductDiscounts(
                    result.getDiscountContext());
            if (passProductDiscounts == null) {
                return null;
            }
            for (PassProduct passProduct : passProductDiscounts) {
                // A null promotion rule uid becomes 0 and is skipped, as are passes linked to a
                // product selection rule other than this combo's.
                long ruleUid = passProduct.getPromotionRuleUid() == null ? 0 : passProduct.getPromotionRuleUid();
                if (ruleUid <= 0 || passProduct.getPromotionRuleUid().longValue() != compoRule.getProductSelectionRule().getUid()) {
                    continue;
                }
                // Remaining uses are the pass's available times minus uses already counted in this
                // calculation. These are summed over every matching pass.
                int availableTime = passProduct.getAvailableTimes() - result.getCustomerPassUseCount(passProduct);
                if (count == null) {
                    count = availableTime;
                } else {
                    count += availableTime;
                }
            }
        }
        return count;
    }

    /**
     * 获取一个可以购买组合的通票
     */
    private PassProduct findPassProduct(BasketDiscountCalculator result, ComboRule compoRule) {
        DiscountContext discountContext = result.getDiscountContext();
        Customer customer = discountContext.getCustomer();
        //未开启通票优惠
        if (customer == null || !discountContext.getApplyPassProduct()) {
            return null;
        }
        List<PassProduct> passProductDiscounts = DiscountEngine.getInstance().getCustomerPassProductDiscounts(result.getDiscountContext());
        if (passProductDiscounts == null) return null;
        for (PassProduct passProduct : passProductDiscounts) {
            long ruleUid = passProduct.getPromotionRuleUid() == null ? 0 : passProduct.getPromotionRuleUid();
            if (ruleUid <= 0 || passProduct.getPromotionRuleUid().longValue() != compoRule.getProductSelectionRule().getUid()) {
                continue;
            }
            if (passProduct.getAvailableTimes() - result.getCustomerPassUseCount(passProduct) <= 0) {
                continue;
            }
            return passProduct;
        }
        return null;
    }

    @SuppressWarnings("deprecation")
    private BigDecimal calculateComboPrice(BasketDiscountCalculator discountCalculator, DiscountContext discountContext, ComboRule comboRule, PassProduct passProduct) {
        if (passProduct == null) {
            return comboRule.getComboPrice();
        }
        BigDecimal all = passProduct.getActualPrice();
        if (all == null) {
            all = passProduct.getPrice();
        }
        int times = passProduct.calcValidTimes(discountContext);
        BigDecimal onceMoney = MoneyUtil.toPrice(all.divide(new BigDecimal(times), MoneyUtil.DEFAULT_SCALE,
                BigDecimal.ROUND_HALF_UP));
        int nCurRemainTime = passProduct.getAvailableTimes() - discountCalculator.getCustomerPassUseCount(passProduct);
        // 最后一次抵扣，取剩余金额
        if (nCurRemainTime == 1) {
            // On the last remaining use, the price is the total minus the earlier installments, so
            // all the uses add up to the full price exactly. For example, if 100 over 3 rounds to
            // 33.33 per use, the last use costs 33.34.
            return all.subtract(onceMoney.multiply(new BigDecimal(times - 1)));
        } else {
            return onceMoney;
        }
    }

    /**
     * 按购物车中的商品过滤组合规则
     */
    @Override
    @SuppressWarnings("unchecked")
    protected <T extends PromotionRuleSet> List<T> postProcess(DiscountContext discountContext, BasketDiscountCalculator result, List<T> list) {
        // Options are reloaded from the repository for each rule, then filtered against the
        // product uids in the basket.
        List<Long> productUidList = BasketItemUtil.listProductUids(result.getBasketItems());
        List<T> filteredRules = new ArrayList<>();
        for (T t : list) {
            ComboRule comboRule = (ComboRule) t;
            comboRule.setOptions(PromotionRepository.getInstance().findOptions(discountContext.getUserId(), comboRule.getUid()));
            List<PackageOption> options = new ArrayList<>();
            for (PackageOption packageOption : comboRule.getOptions()) {
                List<PackageItem> items = new ArrayList<>();
                // In an all-items option (quantity zero), one missing product clears the option. A
                // quantity-based option keeps only the items present in the basket.
                for (PackageItem packageItem : packageOption.getItems()) {
                    if (productUidList.contains(packageItem.getProductUid())) {
                        items.add(packageItem);
                    } else if (BigDecimal.ZERO.compareTo(packageOption.getOptionQuantity()) == 0) {
                        items.clear();
                        break;
                    }
                }
                // If any option ends up empty, the whole rule is dropped, since
                // selectAllPromotions needs every option to be filled.
                if (items.size() <= 0) {
                    options.clear();
                    break;
                } else {
                    // Survivors are copies with the trimmed item lists, and the rule itself is
                    // copied too, so setOptions here does not change the options on the loaded
                    // rule.
                    PackageOption optionCopy = packageOption.copy();
                    optionCopy.setItems(items);
                    options.add(optionCopy);
                }
            }
            if (options.size() > 0) {
                ComboRule copy = (ComboRule) comboRule.copy();
                copy.setOptions(options);
                filteredRules.add((T) copy);
            }
        }
        return filteredRules;
    }

    @Override
    public long getDiscountRuleUid() {
        // Fixed rule uid that this model reports for combo discounts.
        return 1000020000L;
    }
}
