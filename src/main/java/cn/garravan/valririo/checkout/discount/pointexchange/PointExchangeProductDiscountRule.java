/*
 * Exchanges points for products: matching basket items are sold at a rule's fixed amount, and the
 * rest of their price is paid from the customer's points. apply runs only when the context enables
 * the product-and-money exchange rule. It walks the product discount rules that are in date and
 * fit the customer, and for each matched product item whose point cost fits the remaining balance
 * it calls applyProductExchange. That method takes the needed quantity from same-product basket
 * items, builds two composites per portion in createExchangeComposite, then splits those portions
 * out of the basket.
 */
package cn.garravan.valririo.checkout.discount.pointexchange;

import cn.garravan.valririo.checkout.discount.BasketDiscountCalculator;
import cn.garravan.valririo.checkout.discount2.DiscountStrategy;
import cn.garravan.valririo.checkout.promotion.ProductDiscountRule;
import cn.garravan.valririo.checkout.repository.PromotionRepository;
import cn.garravan.valririo.checkout.discount4.BasketItemUtil;
import cn.garravan.valririo.checkout.discount4.MoneyUtil;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.BasketItemDiscountComposite;
import cn.garravan.valririo.checkout.vo.CalculateType;
import cn.garravan.valririo.checkout.vo.DiscountComposite;
import cn.garravan.valririo.checkout.vo.DiscountCompositeGroup;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountMode;
import cn.garravan.valririo.checkout.vo.DiscountModel;
import cn.garravan.valririo.checkout.vo.DiscountModelType;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.checkout.vo.ExpectedMatchedRuleItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PointExchangeProductDiscountRule implements DiscountStrategy {

	public static final DiscountModelType discountModelType = DiscountModelType.CUSTOMER_POINT_EXCHANGE_PRODUCT_AND_MONEY;

	@Override
	public DiscountModelType getDiscountModelType() {
		return discountModelType;
	}

	@Override
	public void apply(DiscountContext context, BasketDiscountCalculator calculator) {
		if (!context.getApplyCustomerPoint())
			return;
		if (!context.getApplyPointExchangeProductAndMoneyRule())
			return;
		if (context.getCustomer() == null)
			return;
		// customerPoint is a local running balance, lowered after each exchange and shared across
		// every rule in this call.
		BigDecimal customerPoint = context.getCustomer().getPoint();
		if (customerPoint == null || customerPoint.compareTo(BigDecimal.ZERO) <= 0)
			return;
		List<BasketItem> baseItems = calculator.getItemsForModel(new DiscountModel(getDiscountModelType()));
		if (baseItems == null || baseItems.isEmpty())
			return;
		List<ProductDiscountRule> productDiscountRules = PromotionRepository.getInstance()
				.getProductDiscountRules(context.getUserId());
		if (productDiscountRules == null || productDiscountRules.isEmpty())
			return;

		for (ProductDiscountRule productDiscountRule : productDiscountRules) {
			// The validity window is inclusive at both ends.
			if (productDiscountRule.getBeginDateTime().compareTo(context.getDiscountDate()) > 0
					|| productDiscountRule.getEndDateTime().compareTo(context.getDiscountDate()) < 0) {
				continue;
			}
			// When a rule lists uids, the customer's category uid must be among them; a null or
			// empty list lets every customer through.
			if (productDiscountRule.getProductUids() != null && productDiscountRule.getProductUids().size() > 0
					&& !productDiscountRule.getProductUids().contains(context.getCustomer().getCustomerCategoryUid()))
				continue;

			// Finds the basket items this rule's uid selects; without a match the rule is skipped.
			ExpectedMatchedRuleItem expectedMatchedRuleItem = context.getExpectedRule().matchExpectedMatchGoodsType(true,
					productDiscountRule.getRuleUid(), baseItems, calculator.getMergedExpectedRuleItems());
			if (expectedMatchedRuleItem == null)
				continue;

			DiscountModel model = new DiscountModel(getDiscountModelType());
			model.getPromotionRuleConfiguration().getProductSelectionRule().setUid(productDiscountRule.getRuleUid());
			DiscountCompositeGroup group = new DiscountCompositeGroup(calculator, model);
			group.addUseCount(1);
			// Each group records one use and one expected-rule match.
			group.addExpectedRuleItem(new ExpectedMatchedRuleItem(expectedMatchedRuleItem.getExpectedRuleItem(), 1));

			// This loop reads the items matched for the rule, while the basket itself is changed
			// through applyProductExchange on baseItems.
			List<BasketItem> exchangeProductItems = BasketItemUtil.cloneItems(expectedMatchedRuleItem.getExpectedRuleItem()
					.getBasketItems());
			for (BasketItem exchangeProductItem : exchangeProductItems) {
				// The product is exchanged only when the rule's max amount times the quantity is no
				// more than the customer's remaining points.
				BigDecimal exchangePoint = MoneyUtil.toAmount(productDiscountRule.getMaxAmount().multiply(
						exchangeProductItem.getQuantity()));
				// With 500 points, a max amount of 200 and quantity 2, the cost is 400, so the
				// item is exchanged and 100 points remain. A later item costing 200 is then
				// skipped, not partly exchanged.
				if (exchangePoint.compareTo(customerPoint) <= 0) {
					applyProductExchange(exchangeProductItem, productDiscountRule, calculator, baseItems, group);
					customerPoint = customerPoint.subtract(exchangePoint);
				}
			}
		}
	}

	/**
	 * Takes the wanted quantity from baseItems with the same product uid, walking from the end,
	 * and stops once it is covered: 3 wanted against items of 2 and then 4 takes 2, then 1.
	 */
	private void applyProductExchange(BasketItem exchangeProductItem, ProductDiscountRule productDiscountRule,
			BasketDiscountCalculator calculator, List<BasketItem> baseItems, DiscountCompositeGroup group) {
		List<BasketItemDiscountComposite> selectorItems = new ArrayList<BasketItemDiscountComposite>();
		BigDecimal remainQuantity = exchangeProductItem.getQuantity();
		for (int j = baseItems.size() - 1; j >= 0; --j) {
			BasketItem baseItem = baseItems.get(j);
			if (baseItem.getProductUid() != exchangeProductItem.getProductUid())
				continue;
			BasketItemDiscountComposite selectorItem = createExchangeComposite(baseItem, remainQuantity,
					productDiscountRule, calculator, group);
			selectorItems.add(selectorItem);
			remainQuantity = remainQuantity.subtract(selectorItem.getQuantity());
			if (remainQuantity != null && remainQuantity.compareTo(BigDecimal.ZERO) <= 0)
				break;
		}
		// 拆出换购商品
		for (BasketItemDiscountComposite selectorItem : selectorItems) {
			BasketItemUtil.splitOutComposite(calculator, baseItems, selectorItem);
		}
	}

	private BasketItemDiscountComposite createExchangeComposite(BasketItem baseItem, BigDecimal exchangeQuantity,
			ProductDiscountRule productDiscountRule, BasketDiscountCalculator calculator, DiscountCompositeGroup group) {
		// Clamps the quantity to what this base item holds; the rest carries over to the next
		// matching item.
		if (exchangeQuantity != null && exchangeQuantity.compareTo(baseItem.getQuantity()) > 0)
			exchangeQuantity = baseItem.getQuantity();
		// getTotalPrice serves as the per-unit price here, since it is multiplied by the quantity.
		BigDecimal itemTotalPrice = baseItem.getTotalPrice(DiscountMode.Enjoy_Promotion);
		BigDecimal itemTotalMoney = MoneyUtil.toPrice(itemTotalPrice.multiply(exchangeQuantity));
		BigDecimal exchangePrice = MoneyUtil.toPrice(productDiscountRule.getDiscountAmount().multiply(exchangeQuantity));
		BasketItemDiscountComposite childItem = new BasketItemDiscountComposite();
		childItem.setQuantity(exchangeQuantity);
		childItem.setBasketItem(baseItem);

		DiscountComposite composite = new DiscountComposite(group);
		composite.setDiscountMode(DiscountMode.Enjoy_Promotion);
		composite.setCalculateType(CalculateType.Money);
		composite.setDiscountType(DiscountType.CUSTOMER_POINT_EXCHANGE_MONEY_DISCOUNT);
		composite.setQuantity(exchangeQuantity);
		// The rate is the exchange price as a percentage of the full money, or 100 when the money
		// is zero. Unit 30.00, quantity 2 and rule amount 5.00 give money 60.00 and exchange price
		// 10.00, a rate near 16.67, discount money 50.00 paid from points, and a unit discount
		// price of 25.00.
		composite.setDiscount(itemTotalMoney.compareTo(BigDecimal.ZERO) == 0 ? MoneyUtil.ONE_HUNDRED : MoneyUtil
				.toRateScale(exchangePrice.divide(itemTotalMoney, MoneyUtil.DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP)
						.multiply(MoneyUtil.ONE_HUNDRED)));
		composite.setDiscountMoney(itemTotalMoney.subtract(exchangePrice));
		composite.setDiscountPrice(itemTotalPrice.subtract(productDiscountRule.getDiscountAmount()));
		composite.setCredentialPrice(itemTotalPrice);
		composite.setCredentialMoney(itemTotalMoney);
		composite.setMoneyFromCustomerPoint(composite.getDiscountMoney());
		childItem.addDiscountComposite(composite);

		// A second composite carries the point cost (max amount × quantity) with no money
		// discount, so the money side and the point side of the exchange sit on separate
		// composites.
		DiscountComposite productComposite = new DiscountComposite(group);
		productComposite.setDiscountMode(DiscountMode.Enjoy_Promotion);
		productComposite.setCalculateType(CalculateType.Money);
		productComposite.setDiscountType(DiscountType.CUSTOMER_POINT_EXCHANGE_PRODUCT_DISCOUNT);
		productComposite.setQuantity(exchangeQuantity);
		productComposite.setDiscount(MoneyUtil.ONE_HUNDRED);
		productComposite.setDiscountPrice(BigDecimal.ZERO);
		productComposite.setDiscountMoney(BigDecimal.ZERO);
		productComposite.setCredentialPrice(itemTotalPrice);
		productComposite.setCredentialMoney(itemTotalMoney);

		productComposite.setCustomerPoint(MoneyUtil.toAmount(productDiscountRule.getMaxAmount().multiply(
				exchangeQuantity)));
		childItem.addDiscountComposite(productComposite);
		return childItem;
	}

	@Override
	public long getDiscountRuleUid() {
		return 8192L;
	}

}
