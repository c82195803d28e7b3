/*
 * Spreads a whole-basket discount over the basket items as per-item DiscountComposite records
 * attached to each item. apply chooses one of three allocators: a percentage taken off
 * promotion-eligible money, a target total price turned into a discount amount and rate, or a
 * split by original money when the current item money sums to zero. Each allocator walks the items
 * from last to first and computes each item's share by rate or by ratio. The item whose running
 * total reaches the base takes the remainder, so the shares add up exactly. All composites from
 * one call share a single group from newGroup, counted once, and items flagged to disable the
 * entire discount are filtered out first.
 */
package cn.garravan.valririo.checkout.discount2;

import cn.garravan.valririo.checkout.discount.BasketDiscountCalculator;
import cn.garravan.valririo.checkout.discount4.MoneyUtil;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.CalculateType;
import cn.garravan.valririo.checkout.vo.DiscountComposite;
import cn.garravan.valririo.checkout.vo.DiscountCompositeGroup;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountMode;
import cn.garravan.valririo.checkout.vo.DiscountModel;
import cn.garravan.valririo.checkout.vo.DiscountModelType;
import cn.garravan.valririo.checkout.vo.DiscountSwitch;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.checkout.vo.SubjectType;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class EntireDiscountRule implements DiscountStrategy {

    public final static DiscountModelType discountModelType = DiscountModelType.ENTIRE_DISCOUNT;

    @Override
    public DiscountModelType getDiscountModelType() {
        return discountModelType;
    }

    @Override
    public long getDiscountRuleUid() {
        return 2000020000L;
    }

    /**
     * Each call builds a fresh model and group, so every allocation pass in apply gets its own
     * group; callers add the use count themselves.
     */
    public DiscountCompositeGroup newGroup(DiscountContext context, BasketDiscountCalculator calculator) {
        DiscountModel discountModel = new DiscountModel(getDiscountModelType());
        return new DiscountCompositeGroup(calculator, discountModel);
    }

    @Override
    public void apply(DiscountContext context, BasketDiscountCalculator calculator) {
        // 不开整单折扣和整单改价，直接退出
        if (!context.isOpenEntirePrice() && !context.isOpenEntireDiscount()) {
            return;
        }

        // Only items the calculator matches to this model, minus those flagged to disable the
        // entire discount, take part.
        List<BasketItem> items = getApplicableItems(calculator);
        if (items.size() <= 0) {
            return;
        }
        // When both flags are on, the percentage branch wins and the target price is not used.
        if (context.isOpenEntireDiscount()) {
            // 计算享受促销部分的金额
            BigDecimal price = sumMoney(items, DiscountMode.Enjoy_Promotion);
            // A zero or negative promotion-eligible total produces no composites and no group.
            if (price.compareTo(BigDecimal.ZERO) > 0) {
                allocateEntireDiscount(context, calculator, items, price);
            }
        } else if (context.isOpenEntirePrice()) {
            // 计算全部商品金额
            BigDecimal price = sumMoney(items, null);
            // A zero total would be a divisor in allocateMixedDiscount, so that case falls back to
            // splitting by original money.
            if (price.compareTo(BigDecimal.ZERO) == 0) {
                allocateDiscountFallback(context, calculator, items);
            } else {
                allocateMixedDiscount(context, calculator, items, price);
            }
        }
    }

    /**
     * 整单折扣：按用户设置的折扣率逐项分摊折扣金额，最后一项取剩余金额。
     */
    private void allocateEntireDiscount(
            DiscountContext context,
            BasketDiscountCalculator calculator,
            List<BasketItem> items,
            BigDecimal price
    ) {
        // The group is used once per allocation, however many items receive a composite.
        DiscountCompositeGroup group = this.newGroup(context, calculator);
        group.addUseCount(1);

        // 折后总价
        BigDecimal allocatedPreciseMoney = MoneyUtil.toPrice(price.multiply(context.getEntireDiscount())
                .divide(MoneyUtil.ONE_HUNDRED, MoneyUtil.DEFAULT_SCALE, RoundingMode.HALF_UP));
        // 折扣总金额
        allocatedPreciseMoney = price.subtract(allocatedPreciseMoney);
        // 折扣率，用户设置的折扣率。
        BigDecimal allocatedPreciseRate = context.getEntireDiscount();
        // 当前各项累计总计。
        BigDecimal allocatedTotalMoney = BigDecimal.ZERO;
        // 当前各项累计折扣金额。
        BigDecimal allocatedDiscountMoney = BigDecimal.ZERO;

        // Example at rate 85 with items 30.00 at index 0 and 70.00 at index 1 (price 100.00,
        // discount 15.00): index 1 gets 70.00 - 59.50 = 10.50, and index 0 brings the running
        // total to 100.00, so it takes 15.00 - 10.50 = 4.50.
        for (int i = items.size() - 1; i >= 0; i--) {
            BasketItem item = items.get(i);
            // 每一项金额
            BigDecimal itemTotalMoney = this.itemMoney(item, DiscountMode.Enjoy_Promotion);
            // 跳过金额为 0 的项
            if (itemTotalMoney.compareTo(BigDecimal.ZERO) == 0) {
                continue;
            }
            DiscountComposite composite = new DiscountComposite(group);
            composite.setDiscountMode(DiscountMode.Enjoy_Promotion);
            composite.setCalculateType(CalculateType.Money);
            composite.setDiscountType(DiscountType.ENTIRE_DISCOUNT);
            // 客户通行证属于附加科目
            if (item.hasDiscountType(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT)) {
                composite.setSubjectType(SubjectType.Additional);
            }
            composite.setQuantity(item.getQuantity());
            composite.setDiscount(allocatedPreciseRate);
            allocatedTotalMoney = allocatedTotalMoney.add(itemTotalMoney);
            // price and the running total are both built with itemMoney in Enjoy_Promotion mode,
            // so the last non-zero item reaches price exactly and absorbs all rounding
            // differences.
            if ((allocatedTotalMoney.compareTo(price)) == 0) {
                composite.setDiscountMoney(allocatedPreciseMoney.subtract(allocatedDiscountMoney));
            } else {
                composite.setDiscountMoney(itemTotalMoney.subtract(MoneyUtil.toPrice(itemTotalMoney.multiply(composite.getDiscount())
                        .divide(MoneyUtil.ONE_HUNDRED, MoneyUtil.DEFAULT_SCALE, RoundingMode.HALF_UP))));
            }
            // The running discount must include this item before the next item's remainder is
            // taken.
            allocatedDiscountMoney = allocatedDiscountMoney.add(composite.getDiscountMoney());
            BigDecimal credentialPrice = itemPrice(item, DiscountMode.Enjoy_Promotion);
            // Per-unit money after the discount, rounded to quantity scale; e.g. 70.00 less 10.50
            // over quantity 2 gives 29.75, and with a unit price of 35.00 the unit discount is
            // 5.25. Quantity is a divisor and must be non-zero.
            BigDecimal discountPrice = MoneyUtil.toQuantityScale(itemTotalMoney.subtract(composite.getDiscountMoney()).divide(composite.getQuantity(), MoneyUtil.DEFAULT_SCALE, RoundingMode.HALF_UP));
            composite.setDiscountPrice(credentialPrice.subtract(discountPrice));
            composite.setCredentialPrice(credentialPrice);
            composite.setCredentialMoney(itemTotalMoney);
            item.addDiscountComposite(composite);
        }
    }

    /**
     * 整单改价：根据折扣金额反算折扣率，先分摊不享受促销的部分，再分摊享受促销的部分。
     */
    private void allocateMixedDiscount(
            DiscountContext context,
            BasketDiscountCalculator calculator,
            List<BasketItem> items,
            BigDecimal totalMoney
    ) {
        // One group covers both the non-promotion and the promotion pass.
        DiscountCompositeGroup group = this.newGroup(context, calculator);
        group.addUseCount(1);

        // 需分摊的折扣金额
        BigDecimal baseDiscountMoney = calculateDiscountBase(context, calculator);
        // 根据折后总金额核算出折扣率
        BigDecimal discountRate = totalMoney
                .subtract(baseDiscountMoney)
                .multiply(MoneyUtil.ONE_HUNDRED)
                .divide(totalMoney, MoneyUtil.DEFAULT_SCALE, RoundingMode.HALF_UP);
        // Rate derived as (total - discount) * 100 / total; e.g. total 200.00 and discount 30.00
        // give 85.00. Both passes record this same rate.
        discountRate = MoneyUtil.toRateScale(discountRate);

        // 不享受促销部分。
        BigDecimal price = sumMoney(items, DiscountMode.No_Enjoy_Promotion);
        // Non-promotion money takes a proportional share of the discount first; e.g. 50.00 of
        // 200.00 gets 30.00 * 50 / 200 = 7.50.
        if (price.compareTo(BigDecimal.ZERO) != 0) {
            BigDecimal preciseMoney = baseDiscountMoney.multiply(price).divide(totalMoney, MoneyUtil.DEFAULT_SCALE, RoundingMode.HALF_UP);
            preciseMoney = MoneyUtil.toPrice(preciseMoney);
            // Inside this pass, items are split by the shared rate and the last item takes
            // whatever is left of preciseMoney.
            allocateByRate(items, group, price, preciseMoney, discountRate, DiscountMode.No_Enjoy_Promotion);
            // 扣除已分摊的部分
            baseDiscountMoney = baseDiscountMoney.subtract(preciseMoney);
            // Reducing both the base and the total leaves the promotion pass with only the
            // remaining amount, e.g. 22.50 over 150.00.
            totalMoney = totalMoney.subtract(price);
        }
        // Skipped when all of the money was non-promotion money.
        if (totalMoney.compareTo(BigDecimal.ZERO) != 0) {
            allocateByRate(items, group, totalMoney, baseDiscountMoney, discountRate, DiscountMode.Enjoy_Promotion);
        }
    }

    /**
     * @param items    应折扣的商品集合
     * @param group    折扣分组
     * @param totalPrice     分摊金额的基数
     * @param absDiscountMoney 折扣总金额
     * @param discountRate         折扣率，百分制。
     */
    private void allocateByRate(List<BasketItem> items, DiscountCompositeGroup group, BigDecimal totalPrice, BigDecimal absDiscountMoney, BigDecimal discountRate, DiscountMode discountMode) {
        // 当前各项分摊折扣前总计和金额累计。
        BigDecimal allocatedTotalMoney = BigDecimal.ZERO;
        // 当前各项已分摊折扣金额累计。
        BigDecimal allocatedDiscountMoney = BigDecimal.ZERO;
        // Same last-to-first walk as the percentage allocator, with the base and amount given by
        // the caller.
        for (int i = items.size() - 1; i >= 0; i--) {
            BasketItem item = items.get(i);
            BigDecimal itemTotalMoney = this.itemMoney(item, discountMode);
            if (itemTotalMoney.compareTo(BigDecimal.ZERO) == 0) {
                continue;
            }
            DiscountComposite composite = new DiscountComposite(group);
            composite.setDiscountMode(discountMode);
            composite.setCalculateType(CalculateType.Money);
            composite.setDiscountType(DiscountType.ENTIRE_DISCOUNT);
            if (item.hasDiscountType(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT)) {
                composite.setSubjectType(SubjectType.Additional);
            }
            composite.setQuantity(item.getQuantity());
            composite.setDiscount(discountRate);
            composite.setCredentialPrice(itemPrice(item, discountMode));
            composite.setCredentialMoney(itemMoney(item, discountMode));
            allocatedTotalMoney = allocatedTotalMoney.add(itemTotalMoney);
            // The remainder is taken only when the running total equals totalPrice exactly;
            // otherwise every item gets its rate-based share.
            if ((allocatedTotalMoney.compareTo(totalPrice)) == 0) {
                // 分摊最后一项，算剩余金额。
                composite.setDiscountMoney(absDiscountMoney.subtract(allocatedDiscountMoney));
            } else {
                // Rate-based share is money minus its discounted value rounded to price scale;
                // e.g. 60.00 at 85.00 gives 60.00 - 51.00 = 9.00.
                BigDecimal credentialMoney = composite.getCredentialMoney();
                composite.setDiscountMoney(credentialMoney.subtract(MoneyUtil.toPrice(credentialMoney.multiply(composite.getDiscount())
                        .divide(MoneyUtil.ONE_HUNDRED, MoneyUtil.DEFAULT_SCALE, RoundingMode.HALF_UP))));
            }
            // 分摊之后，累加到已分摊金额。
            allocatedDiscountMoney = allocatedDiscountMoney.add(composite.getDiscountMoney());
            BigDecimal credentialPrice = composite.getCredentialPrice();
            // 单价优惠 = 原单价 - （原金额 - 优惠金额）÷ 商品数量
            BigDecimal discountPrice = MoneyUtil.toQuantityScale(composite.getCredentialMoney().subtract(composite.getDiscountMoney()).divide(composite.getQuantity(), MoneyUtil.DEFAULT_SCALE, RoundingMode.HALF_UP));
            composite.setDiscountPrice(credentialPrice.subtract(discountPrice));
            item.addDiscountComposite(composite);
        }
    }

    /**
     * 商品金额合计为 0 时，按原价比例分摊折扣金额。
     */
    private void allocateDiscountFallback(
            DiscountContext context,
            BasketDiscountCalculator calculator,
            List<BasketItem> items
    ) {
        // Used only when current item money sums to zero, so shares follow original money instead.
        DiscountCompositeGroup group = this.newGroup(context, calculator);
        group.addUseCount(1);
        // Original money of all applicable items, across both modes, is the denominator of the
        // first split.
        BigDecimal sumOriginalMoneyIgnoreShippingFee = sumOriginalMoney(items, null);
        // 不享受促销的部分，如有则先分摊
        BigDecimal sumNoEnjoyOriginalMoney = sumOriginalMoney(items, DiscountMode.No_Enjoy_Promotion);
        BigDecimal baseDiscountMoney = calculateDiscountBase(context, calculator);
        // Example: discount 10.00 with non-promotion originals 20.00 of 80.00 gives that pass
        // 2.50, leaving 7.50 over 60.00 for the promotion pass.
        if (sumNoEnjoyOriginalMoney.compareTo(BigDecimal.ZERO) != 0) {
            BigDecimal preciseMoney = baseDiscountMoney.multiply(sumNoEnjoyOriginalMoney).divide(sumOriginalMoneyIgnoreShippingFee, MoneyUtil.DEFAULT_SCALE, RoundingMode.HALF_UP);
            preciseMoney = MoneyUtil.toPrice(preciseMoney);
            allocateByRatio(items, group, sumNoEnjoyOriginalMoney, preciseMoney, DiscountMode.No_Enjoy_Promotion);
            baseDiscountMoney = baseDiscountMoney.subtract(preciseMoney);
            sumOriginalMoneyIgnoreShippingFee = sumOriginalMoneyIgnoreShippingFee.subtract(sumNoEnjoyOriginalMoney);
        }
        // The promotion pass runs even when no non-promotion money was found, then over the full
        // original total.
        allocateByRatio(items, group, sumOriginalMoneyIgnoreShippingFee, baseDiscountMoney, DiscountMode.Enjoy_Promotion);
    }

    /**
     * 按原金额比例来分摊金额。
     */
    private void allocateByRatio(List<BasketItem> items, DiscountCompositeGroup group, BigDecimal sumOriginalMoneyIgnoreShippingFee, BigDecimal baseDiscountMoney, DiscountMode discountMode) {
        // 已分摊前原金额。
        BigDecimal allocatedIgnoreShippingFeeOriginalMoney = BigDecimal.ZERO;
        // 已分摊折扣金额
        BigDecimal allocatedDiscountMoney = BigDecimal.ZERO;
        // Unlike the rate allocators, zero-money items are not skipped and still receive a
        // composite.
        for (int i = items.size() - 1; i >= 0; i--) {
            BasketItem item = items.get(i);
            BigDecimal originalMoneyIgnoreShippingFee = this.itemOriginalMoney(item, discountMode);
            DiscountComposite composite = new DiscountComposite(group);
            composite.setDiscountMode(discountMode);
            composite.setCalculateType(CalculateType.Money);
            composite.setDiscountType(DiscountType.ENTIRE_DISCOUNT);
            if (item.hasDiscountType(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT)) {
                composite.setSubjectType(SubjectType.Additional);
            }
            composite.setQuantity(item.getQuantity());
            // No rate applies to a ratio split, so the recorded discount rate is zero.
            composite.setDiscount(BigDecimal.ZERO);
            composite.setCredentialPrice(itemPrice(item, discountMode));
            composite.setCredentialMoney(itemMoney(item, discountMode));

            allocatedIgnoreShippingFeeOriginalMoney = allocatedIgnoreShippingFeeOriginalMoney.add(originalMoneyIgnoreShippingFee);
            // The item that brings the running original money up to the sum takes the remaining
            // discount, so the shares add up to baseDiscountMoney.
            if (allocatedIgnoreShippingFeeOriginalMoney.compareTo(sumOriginalMoneyIgnoreShippingFee) == 0) {
                composite.setDiscountMoney(baseDiscountMoney.subtract(allocatedDiscountMoney));
            } else {
                // Share is discount times this item's original money over the sum, rounded; e.g.
                // 7.50 * 15.00 / 60.00 = 1.88 after HALF_UP.
                composite.setDiscountMoney(MoneyUtil.toPrice(baseDiscountMoney.multiply(originalMoneyIgnoreShippingFee).divide(sumOriginalMoneyIgnoreShippingFee, MoneyUtil.DEFAULT_SCALE, RoundingMode.HALF_UP)));
            }
            allocatedDiscountMoney = allocatedDiscountMoney.add(composite.getDiscountMoney());

            // Money left on the item after this share, spread per unit to get the unit discount;
            // quantity must be non-zero.
            BigDecimal qoq = composite.getCredentialMoney().subtract(composite.getDiscountMoney());
            BigDecimal quantityPrice = MoneyUtil.toQuantityScale(qoq.divide(composite.getQuantity(), MoneyUtil.DEFAULT_SCALE, RoundingMode.HALF_UP));
            composite.setDiscountPrice(composite.getCredentialPrice().subtract(quantityPrice));
            item.addDiscountComposite(composite);
            // Once the whole amount is handed out, the walk stops and the remaining earlier items
            // get no composite; with a zero base this happens after the first item.
            if ((allocatedDiscountMoney).compareTo(baseDiscountMoney) == 0) {
                // 折扣金额已全部分摊，退出。
                break;
            }
        }
    }

    /**
     * 计算整单改价需分摊的折扣金额，去除服务费及不参与整单折扣的商品金额。
     */
    private BigDecimal calculateDiscountBase(DiscountContext context, BasketDiscountCalculator calculator) {
        // Basket totals here cover every basket item, including those disabled for the entire
        // discount.
        BigDecimal basketTotalMoney = sumMoney(calculator.getBasketItems(), null);
        BigDecimal basketDisableTotalMoney = sumDisabledMoney(calculator, null);
        BigDecimal basketMoney = basketTotalMoney.subtract(basketDisableTotalMoney);
        // Customer-pass product money is removed from both the grand total and the target, so they
        // stay comparable.
        BigDecimal totalMoney = calculator.getGrandTotal().subtract(calculator.getCustomerPassProductMoney());
        BigDecimal entirePrice = context.getEntirePrice().subtract(calculator.getCustomerPassProductMoney());
        // With the switch off, the whole service fee (with tax) leaves both figures; with it on,
        // only the fee share in proportion to disabled money is removed, and it is skipped when
        // the basket total is zero.
        if (!DiscountSwitch.serviceFeeBaseOnDiscountResult(context.getUserId())) {
            BigDecimal serviceFee = calculator.getServiceFeeWithTax();
            totalMoney = totalMoney.subtract(serviceFee);
            entirePrice = entirePrice.subtract(serviceFee);
        } else if (basketTotalMoney.compareTo(BigDecimal.ZERO) != 0) {
            BigDecimal serviceFeePart = calculator.getServiceFeeWithTax().multiply(basketDisableTotalMoney).divide(basketTotalMoney, MoneyUtil.DEFAULT_SCALE, RoundingMode.HALF_UP);
            serviceFeePart = MoneyUtil.toPrice(serviceFeePart);
            totalMoney = totalMoney.subtract(serviceFeePart);
            entirePrice = entirePrice.subtract(serviceFeePart);
        }
        // Disabled items' taxed money leaves both figures, so what remains compares only items
        // that take part.
        BigDecimal disableMoney = sumDisabledMoneyWithTax(calculator, null);
        totalMoney = totalMoney.subtract(disableMoney);
        entirePrice = entirePrice.subtract(disableMoney);
        // With nothing left to scale against, the negated target is taken as the discount and
        // divided by 1 + feeRate; e.g. -11.50 becomes 11.50, and with feeRate 0.15 the result is
        // 10.00.
        if (totalMoney.compareTo(BigDecimal.ZERO) == 0) {
            entirePrice = BigDecimal.ZERO.subtract(entirePrice);
            BigDecimal feeRate = calculateFeeRate(context, calculator);
            return MoneyUtil.toPrice(entirePrice.divide(BigDecimal.ONE.add(feeRate), MoneyUtil.DEFAULT_SCALE, RoundingMode.HALF_UP));
        }
        // The target is scaled from taxed totals down to untaxed basket money; e.g. basket 200.00,
        // total 230.00 and target 207.00 give 180.00, so the discount is 20.00.
        return basketMoney.subtract(MoneyUtil.toPrice(entirePrice.multiply(basketMoney).divide(totalMoney, MoneyUtil.DEFAULT_SCALE, RoundingMode.HALF_UP)));
    }

    /**
     * 计算税费率与服务费率之和（百分比换算为小数）。
     */
    private BigDecimal calculateFeeRate(DiscountContext context, BasketDiscountCalculator calculator) {
        // Example: tax 10 and service 5 with the levy switch give 0.10 + 0.05 + 0.05 * 0.10 =
        // 0.155.
        BigDecimal feeRate = BigDecimal.ZERO;
        BigDecimal taxFeeRate = context.getTaxFeeRate();
        // Whether tax applies is read from the first basket item only.
        if (taxFeeRate != null && calculator.getBasketItems().get(0).needCollectTax()) {
            feeRate = feeRate.add(taxFeeRate.divide(MoneyUtil.ONE_HUNDRED, MoneyUtil.DEFAULT_SCALE, RoundingMode.HALF_UP));
        }
        BigDecimal serviceFeeRate = context.getServiceFeeRate();
        if (serviceFeeRate != null && DiscountSwitch.serviceFeeBaseOnDiscountResult(context.getUserId())) {
            BigDecimal feeRatRatio = serviceFeeRate.divide(MoneyUtil.ONE_HUNDRED, MoneyUtil.DEFAULT_SCALE, RoundingMode.HALF_UP);
            feeRate = feeRate.add(feeRatRatio);
            if (DiscountSwitch.serviceFeeLevyTax(context.getUserId()) && context.getTaxFeeRate() != null) {
                BigDecimal taxFeeRatio = context.getTaxFeeRate().divide(MoneyUtil.ONE_HUNDRED, MoneyUtil.DEFAULT_SCALE, RoundingMode.HALF_UP);
                feeRate = feeRate.add(feeRatRatio.multiply(taxFeeRatio));
            }
        }
        return feeRate;
    }

    /**
     * 计算不享受整单折扣的商品的不含税总金额
     */
    private BigDecimal sumDisabledMoney(BasketDiscountCalculator calculator, DiscountMode mode) {
        BigDecimal sum = BigDecimal.ZERO;
        for (BasketItem item : calculator.getBasketItems()) {
            // Only items flagged to disable the entire discount are summed; the mode is passed
            // through to itemMoney.
            if (!item.isDisableEntireDiscount()) {
                continue;
            }
            sum = sum.add(itemMoney(item, mode));
        }
        return sum;
    }

    /**
     * 计算不享受整单折扣的商品的含税总金额
     */
    private BigDecimal sumDisabledMoneyWithTax(BasketDiscountCalculator calculator, DiscountMode mode) {
        BigDecimal sum = BigDecimal.ZERO;
        // Same filter as sumDisabledMoney, but summing money with tax.
        for (BasketItem item : calculator.getBasketItems()) {
            if (!item.isDisableEntireDiscount()) {
                continue;
            }
            sum = sum.add(itemMoneyWithTax(item, mode));
        }
        return sum;
    }

    /**
     * 计算指定折扣模式下的商品总金额。
     */
    private BigDecimal sumMoney(List<BasketItem> items, DiscountMode discountMode) {
        BigDecimal sum = BigDecimal.ZERO;
        for (BasketItem item : items) {
            sum = sum.add(itemMoney(item, discountMode));
        }
        return sum;
    }


    /**
     * 计算原始商品总金额
     */
    private BigDecimal sumOriginalMoney(List<BasketItem> items, DiscountMode mode) {
        BigDecimal sum = BigDecimal.ZERO;
        for (BasketItem item : items) {
            sum = sum.add(this.itemOriginalMoney(item, mode));
        }
        return sum;
    }

    private BigDecimal itemMoneyWithTax(BasketItem item, DiscountMode discountMode) {
        if (item.hasDiscountType(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT)) {
            return item.getTotalAdditionalMoneyWithTax(discountMode, null);
        }
        return item.getTotalMoneyWithTax(discountMode);
    }

    /**
     * Customer-pass items are measured by their additional money. Every sum and share in this
     * class goes through these helpers, so both sides of each equality check use the same measure.
     */
    private BigDecimal itemMoney(BasketItem item, DiscountMode discountMode) {
        if (item.hasDiscountType(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT)) {
            return item.getTotalAdditionalMoney(discountMode, null);
        }
        return item.getTotalMoney(discountMode);
    }

    private BigDecimal itemOriginalMoney(BasketItem item, DiscountMode discountMode) {
        if (item.hasDiscountType(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT)) {
            return item.getTotalOriginalAdditionalMoney(discountMode, null);
        }
        return item.getTotalOriginalMoney(discountMode);
    }

    private BigDecimal itemPrice(BasketItem item, DiscountMode discountMode) {
        if (item.hasDiscountType(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT)) {
            return item.getTotalAdditionalPrice(discountMode, null);
        }
        return item.getTotalPrice(discountMode);
    }

    /**
     * 排除不适用整单折扣的商品。
     */
    private List<BasketItem> getApplicableItems(BasketDiscountCalculator calculator) {
        // The filtered items go into a new list, so the list returned by the calculator is not
        // altered here.
        List<BasketItem> items = calculator.getMatchedItems(new DiscountModel(getDiscountModelType()));
        List<BasketItem> prevailItems = new ArrayList<>();
        for (BasketItem item : items) {
            if (item.isDisableEntireDiscount()) {
                continue;
            }
            prevailItems.add(item);
        }
        return prevailItems;
    }
}
