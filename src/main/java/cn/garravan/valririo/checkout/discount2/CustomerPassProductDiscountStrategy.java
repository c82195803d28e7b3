/*
 * Applies a customer's pass products, each worth a number of uses, as discounts on the matching
 * basket items. apply runs only when the context asks for pass products. loadPassProducts fetches
 * the customer's cards from the repository, optionally keeps only the expected ones and orders
 * them by the expected list. For each card, applyPassProduct selects matching items and subtracts
 * quantities already taken by the expected rule. It then splits items into portions covering the
 * remaining uses and attaches a composite priced from the card's per-use amount. canUsedTimes,
 * carried through that loop, decides both how many uses each item takes and when the last-use
 * remainder amount applies.
 */
package cn.garravan.valririo.checkout.discount2;

import cn.garravan.valririo.checkout.repository.PromotionRepository;
import cn.garravan.valririo.checkout.discount.BasketDiscountCalculator;
import cn.garravan.valririo.checkout.promotion.PassProduct;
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
import cn.garravan.valririo.checkout.vo.ExpectedMatchingRuleItem;
import cn.garravan.valririo.checkout.vo.SelectBasketItem;
import cn.garravan.valririo.checkout.vo.SubjectType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/*
 * 会员次卡（按次抵扣商品）折扣。
 */
public class CustomerPassProductDiscountStrategy implements DiscountStrategy {

  /**
   * Used both by getDiscountModelType and to build the model in applyPassProduct.
   */
  public static final DiscountModelType discountModelType =
      DiscountModelType.CUSTOMER_PASS_PRODUCT_DISCOUNT;

  @Override
  public DiscountModelType getDiscountModelType() {
    return discountModelType;
  }

  /**
   * 依次应用会员持有的每张次卡。
   */
  @Override
  public void apply(DiscountContext discountContext, BasketDiscountCalculator discountCalculator) {
    // The flag is read before any repository call, so a false value skips loading cards entirely.
    if (!discountContext.getApplyPassProduct()) {
      return;
    }

    List<PassProduct> passProducts = loadPassProducts(discountContext);
    // Cards run in sorted order, and each builds its own model and group.
    for (PassProduct passProduct : passProducts) {
      applyPassProduct(discountContext, discountCalculator, passProduct);
    }
  }

  /**
   * 从给定商品中扣除已被期望规则占用的数量，返回剩余可用的商品及数量。
   */
  private List<SelectBasketItem> buildSelectableItems(DiscountContext discountContext,
      List<BasketItem> basketItems) {
    // Each entry starts with the item's full quantity.
    List<SelectBasketItem> availableItems = new ArrayList<>(); // 还可使用的商品
    for (BasketItem tempItem : basketItems) {
      availableItems.add(new SelectBasketItem(tempItem, tempItem.getQuantity()));
    }

    // 依次减去期望规则已匹配的商品数量
    Iterator<ExpectedMatchingRuleItem> iterator = discountContext.getExpectedRule().getExpectedRuleItems().iterator();
    while (iterator.hasNext()) {
      ExpectedMatchingRuleItem expectedMatchingRuleItem = iterator.next();
      for (BasketItem matchedItem : expectedMatchingRuleItem.getBasketItems()) {
        BigDecimal usedQuantity = matchedItem.getQuantity();
        // Scans entries from the end so removals do not shift the entries still to visit. Example:
        // two entries for one product holding 2 and 3, with a matched quantity of 5. The entry
        // with 3 is removed, leaving 2 to subtract, and the entry with 2 then matches exactly and
        // is removed.
        for (int i = availableItems.size() - 1; i >= 0; i--) {
          SelectBasketItem tempItem = availableItems.get(i);
          if (tempItem.getBasketItem().getProductUid() != matchedItem.getProductUid()) {
            continue;
          }

          // Larger: shrink the entry and stop; equal: remove it and stop; smaller: remove it and
          // carry the rest to earlier entries. Quantity still left after the scan is dropped.
          if (tempItem.getUseQuantity().compareTo(usedQuantity) > 0) {
            tempItem.setUseQuantity(tempItem.getUseQuantity().subtract(usedQuantity));
            break;
          } else if (tempItem.getUseQuantity().compareTo(usedQuantity) == 0) {
            availableItems.remove(tempItem);
            break;
          } else {
            availableItems.remove(tempItem);
            usedQuantity = usedQuantity.subtract(tempItem.getUseQuantity());
          }
        }
      }
    }

    return availableItems;
  }

  /**
   * Skips cards without a product uid or without remaining uses; otherwise builds a model keyed by
   * the card's promotion rule uid and customer card uid to find candidate items.
   */
  private void applyPassProduct(DiscountContext discountContext,
      BasketDiscountCalculator discountCalculator, PassProduct passProduct) {
    // 判断参数
    long productUid = passProduct.getProductUid() == null ? 0 : passProduct.getProductUid().longValue();
    // A null product uid becomes 0 and ends here.
    if (productUid == 0) {
      return;
    }

    int canUsedTimes = passProduct.getAvailableTimes();
    if (canUsedTimes <= 0) {
      return;
    }

    DiscountModel discountModel = new DiscountModel(getDiscountModelType());
    // A null promotion rule uid is stored as 0.
    discountModel.getPromotionRuleConfiguration().getProductSelectionRule()
        .setUid(passProduct.getPromotionRuleUid() != null ? passProduct.getPromotionRuleUid()
            .longValue() : 0);
    discountModel.getPromotionRuleConfiguration().getSpecialOfferRule()
        .setUid(passProduct.getCustomerPassProductUid());

    List<BasketItem> discountItems = discountCalculator.getItemsForModel(discountModel);
    if (discountItems.size() <= 0) { // 如果没有可用商品则直接跳过
      return;
    }

    // Only these remaining quantities may take uses from this card.
    List<SelectBasketItem> selectableItems = buildSelectableItems(discountContext, discountItems);

    // One group per card collects the use count of every split.
    DiscountCompositeGroup compositeGroup = new DiscountCompositeGroup(discountCalculator,
        discountModel);

    for (SelectBasketItem tempItem : selectableItems) {
      // Only items of the card's own product take uses.
      if (!passProduct.getProductUid().equals(tempItem.getBasketItem().getProductUid())) {
        continue; // 不适用
      }
      // 每个商品可使用的次数
      int availableCount = Math.min(canUsedTimes, tempItem.getUseQuantity().intValue());
      // Example: 3 uses left and entries of 2 and 5 units; the first takes 2, leaving 1, and the
      // second takes 1, leaving 0, so the loop stops. intValue drops any fraction, so 2.5 units
      // allow at most 2 uses.
      canUsedTimes -= availableCount; // 剩余可使用次数
      compositeGroup.addUseCount(availableCount);

      // 按可用次数拆分商品
      BasketItem splittedItem = BasketItemUtil.splitItemByQuantity(
          discountCalculator, tempItem.getBasketItem(), new BigDecimal(availableCount));
      // The composite is attached to the split portion, not to the original item.
      DiscountComposite discount = new DiscountComposite(compositeGroup);
      discount.setDiscountMode(DiscountMode.Enjoy_Promotion);
      discount.setSubjectType(SubjectType.Goods);
      discount.setDiscountType(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT);

      discount.setQuantity(splittedItem.getQuantity());

      // Called after the decrement, so the split that uses up the last remaining times is priced
      // with the remainder amount from calculateUnitPrice.
      BigDecimal unitMoney = calculateUnitPrice(discountContext, canUsedTimes, passProduct);

      if (splittedItem.getSellPrice().compareTo(BigDecimal.ZERO) > 0) {
        discount.setCalculateType(CalculateType.Discount);
        // 折扣比例 = 单次金额 / 商品售价
        BigDecimal discountRate = unitMoney.divide(splittedItem.getSellPrice(), MoneyUtil.DEFAULT_SCALE,
                BigDecimal.ROUND_HALF_UP).multiply(MoneyUtil.ONE_HUNDRED);
        discountRate = MoneyUtil.toRateScale(discountRate);

        // Example: a per-use amount of 20 and sell price 80 give a rate of 25. With a discounted
        // price of 80, quantity 2 and discounted money 160, the new unit price is 20 and the money
        // is 40, so the price reduction is 60 and the money reduction 120.
        BigDecimal basePrice = splittedItem.getSellPriceAfterDiscount();
        BigDecimal baseMoney = splittedItem.getSellMoneyAfterDiscount();

        // 先计算折后单价，再按数量计算折后金额
        BigDecimal discountPrice =
            MoneyUtil.toQuantityScale(
                basePrice.multiply(discountRate).divide(
                    MoneyUtil.ONE_HUNDRED, MoneyUtil.DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP
                )
            );
        BigDecimal discountMoney = MoneyUtil.toPrice(discountPrice.multiply(splittedItem.getQuantity()));

        discount.setDiscount(discountRate);
        discount.setDiscountPrice(basePrice.subtract(discountPrice));
        discount.setDiscountMoney(baseMoney.subtract(discountMoney));

        discount.setCredentialPrice(basePrice);
        discount.setCredentialMoney(baseMoney);
      } else {
        // Reached when the split's sell price is zero or negative, which avoids dividing by a zero
        // sell price; the per-use amount becomes the new price.
        discount.setCalculateType(CalculateType.Price);

        BigDecimal basePrice = splittedItem.getSellPriceAfterDiscount();
        BigDecimal baseMoney = splittedItem.getSellMoneyAfterDiscount();

        BigDecimal unitPrice = MoneyUtil.toQuantityScale(unitMoney);
        BigDecimal totalMoney = MoneyUtil.toPrice(unitMoney.multiply(splittedItem.getQuantity()));
        // The rate is fixed at 100 while the price and money fields carry the reduction.
        discount.setDiscount(MoneyUtil.ONE_HUNDRED);
        discount.setDiscountPrice(basePrice.subtract(unitPrice));
        discount.setDiscountMoney(baseMoney.subtract(totalMoney));

        discount.setCredentialPrice(basePrice);
        discount.setCredentialMoney(baseMoney);
      }

      splittedItem.addDiscountComposite(discount);
      // Once uses run out, the remaining entries are left untouched.
      if (canUsedTimes <= 0) { // 如果次数用完了则跳出
        break;
      }
    }
  }

  /**
   * 计算次卡单次的金额：以实际售价（没有时取价格）除以有效次数；
   * 剩余次数为 0 时返回最后一次的金额，即总价减去其余各次金额之和。
   */
  private BigDecimal calculateUnitPrice(DiscountContext discountContext,
      int positiveTimes, PassProduct passProduct) {
    BigDecimal basePrice = passProduct.getActualPrice();
    if (basePrice == null) {
      basePrice = passProduct.getPrice();
    }
    // Must be non-zero, or the division below throws ArithmeticException.
    int validTimes = passProduct.calcValidTimes(discountContext);
    BigDecimal unitPrice = basePrice.divide(new BigDecimal(validTimes),
        MoneyUtil.DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP);
    // Example: a base of 10 and 3 valid times give a regular amount of 10/3 rounded to
    // DEFAULT_SCALE. With positiveTimes 0 the result is 10 minus two of those amounts, so the
    // three add up to exactly 10.
    if (positiveTimes == 0) {
      return basePrice.subtract(unitPrice.multiply(new BigDecimal(--validTimes)));
    } else {
      return unitPrice;
    }
  }

  /**
   * 加载当前会员持有的次卡，并按期望使用的次卡顺序排序。
   */
  public List<PassProduct> loadPassProducts(DiscountContext discountContext) {
    List<PassProduct> passProducts = new ArrayList<>();
    // A missing or empty basket, or a missing or zero customer uid, returns an empty list without
    // calling the repository.
    if (discountContext.getBasket() == null
        || discountContext.getBasket().getBasketItems() == null
        || discountContext.getBasket().getBasketItems().isEmpty()) {
      return passProducts;
    }
    if (discountContext.getCustomer() == null || discountContext.getCustomer().getUid() == 0) {
      return passProducts;
    }
    passProducts.addAll(PromotionRepository.getInstance().findCustomerPassProducts(
        Long.valueOf(discountContext.getCustomer().getUid()), discountContext.getUserId()));

    // 非自动匹配时，只保留期望使用的次卡
    if (!discountContext.getPassProductShallAutoMatch()) {
      // The reverse index loop lets removal by index leave the unvisited positions intact.
      for (int i = passProducts.size() - 1; i >= 0; i--) {
        PassProduct p = passProducts.get(i);
        if (!discountContext.getExpectedCustomerPassProductUids()
            .contains(p.getCustomerPassProductUid())) {
          passProducts.remove(i);
        }
      }
    }
    // Collections.sort is stable, so cards outside the expected list keep their repository order
    // after the listed ones.
    Collections.sort(passProducts, new PassProductComparator(discountContext));
    return passProducts;
  }

  @Override
  public long getDiscountRuleUid() {
    return 24576L;
  }

  /**
   * Ranks a card by its position in the expected uid list; every unlisted card ranks at the list's
   * size, after all listed ones.
   */
  private class PassProductComparator implements Comparator<PassProduct> {

    private DiscountContext context;

    public PassProductComparator(DiscountContext context) {
      this.context = context;
    }

    private int rankOf(List<Long> uids, PassProduct passProduct) {
      long passProductUid = passProduct.getCustomerPassProductUid();
      if (uids.contains(passProductUid)) {
        return uids.indexOf(passProductUid);
      } else {
        return uids.size();
      }
    }

    @Override
    public int compare(PassProduct o1, PassProduct o2) {
      List<Long> uids = context.getExpectedCustomerPassProductUids();
      // Example: with an expected list of [7, 3], card 7 ranks 0, card 3 ranks 1 and card 9 ranks
      // 2, giving the order 7, 3, 9.
      return rankOf(uids, o1) - rankOf(uids, o2);
    }
  }
}
