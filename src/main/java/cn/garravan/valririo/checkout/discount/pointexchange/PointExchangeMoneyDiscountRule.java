/*
 * Turns a customer's point balance into a money discount spread over the basket. apply checks the
 * context flags and the balance, loads the point reward rule and exchange tiers from
 * PromotionRepository, and filters the matched items. calcExchangeAmount then converts the balance
 * into money, which is capped at the items' total, and calcPointDeduction converts that money back
 * into the points to spend. Money and points are shared out over the items in proportion to their
 * totals. addPointComposites then splits each item's share between its promotion and non-promotion
 * portions, all under one DiscountCompositeGroup.
 */
package cn.garravan.valririo.checkout.discount.pointexchange;

import cn.garravan.valririo.checkout.discount.BasketDiscountCalculator;
import cn.garravan.valririo.checkout.discount2.DiscountStrategy;
import cn.garravan.valririo.checkout.promotion.PointExchangeRule;
import cn.garravan.valririo.checkout.promotion.PointRewardRule;
import cn.garravan.valririo.checkout.repository.PromotionRepository;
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
import cn.garravan.valririo.checkout.vo.RoundingType;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class PointExchangeMoneyDiscountRule implements DiscountStrategy {

	public static final DiscountModelType discountModelType = DiscountModelType.CUSTOMER_POINT_EXCHANGE_MONEY;

	@Override
	public DiscountModelType getDiscountModelType() {
		return discountModelType;
	}

	@Override
	public void apply(DiscountContext context, BasketDiscountCalculator calculator) {
		// The rule is skipped unless points are to be applied, the product-and-money exchange rule
		// is off, and the customer exists with a positive balance; a null customer returns before
		// getPoint is read.
		if (!context.getApplyCustomerPoint())
			return;
		if (context.getApplyPointExchangeProductAndMoneyRule())
			return;
		if (context.getCustomer() == null || context.getCustomer().getPoint().compareTo(BigDecimal.ZERO) <= 0)
			return;

		PointRewardRule pointRewardRule = PromotionRepository.getInstance()
				.getPointRewardRule(context.getUserId());
		List<PointExchangeRule> exchangeRules = PromotionRepository.getInstance()
				.getPointExchangeRules(context.getUserId());

		// Items come from the calculator's matches for this model, minus any that already carry a
		// CUSTOMER_PASS_PRODUCT_DISCOUNT composite.
		List<BasketItem> items = filterItems(calculator);
		BigDecimal credentialMoney = BasketItemUtil.sumMoney(null, items);
		BigDecimal exchangeMoney = calcExchangeAmount(credentialMoney, context.getCustomer().getPoint(),
				pointRewardRule, exchangeRules, context.getRoundingType());
		// A null amount means there is no usable rule or tier, so nothing is applied.
		if (exchangeMoney == null)
			return;
		// The discount can't exceed what the items cost: with 8.00 of items and a 12.00 exchange
		// only 8.00 is used, and calcPointDeduction then charges points for 8.00 alone.
		if (credentialMoney.compareTo(exchangeMoney) < 0)
			exchangeMoney = credentialMoney;
		BigDecimal totalPoint = calcPointDeduction(exchangeMoney, credentialMoney, context.getCustomer().getPoint(),
				pointRewardRule, exchangeRules);
		// Zero points, for example when the tier's money amount is zero, leaves the basket
		// untouched.
		if (totalPoint.compareTo(BigDecimal.ZERO) <= 0)
			return;

		DiscountModel model = new DiscountModel(getDiscountModelType());
		DiscountCompositeGroup group = new DiscountCompositeGroup(calculator, model);
		group.addUseCount(1);
		BigDecimal accumulateTotal = BigDecimal.ZERO;
		// These track what is still unallocated, so the item that completes the total can absorb
		// every rounding difference.
		BigDecimal remainPoint = totalPoint;
		BigDecimal remainAmount = exchangeMoney;
		for (BasketItem item : items) {
			BigDecimal itemTotal = item.getTotalMoney(null);
			// Zero-total items get nothing and do not advance the running total.
			if (itemTotal.compareTo(BigDecimal.ZERO) == 0)
				continue;
			accumulateTotal = accumulateTotal.add(itemTotal);
			// the last item takes whatever is left, so the shares add up exactly
			if (accumulateTotal.compareTo(credentialMoney) == 0) {
				addPointComposites(group, item, remainAmount, remainPoint);
				continue;
			}
			// Each earlier item gets exchangeMoney times its share of credentialMoney: 10.00 over
			// items of 10.00 and 20.00 gives the first 10 × 10 / 30 = 3.333… before
			// MoneyUtil.toPrice, and the last item then takes 10.00 minus that rounded share, so
			// the shares sum exactly.
			BigDecimal itemExchangeMoney = exchangeMoney.multiply(itemTotal).divide(credentialMoney,
					MoneyUtil.DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP);
			itemExchangeMoney = MoneyUtil.toPrice(itemExchangeMoney);
			// Points use the same ratio but are rounded by MoneyUtil.toAmount.
			BigDecimal itemPointDeduction = totalPoint.multiply(itemTotal).divide(credentialMoney,
					MoneyUtil.DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP);
			itemPointDeduction = MoneyUtil.toAmount(itemPointDeduction);
			addPointComposites(group, item, itemExchangeMoney, itemPointDeduction);
			remainAmount = remainAmount.subtract(itemExchangeMoney);
			remainPoint = remainPoint.subtract(itemPointDeduction);
		}
	}

	/**
	 * Walks backwards so that removing an item does not shift the indices still to be visited.
	 */
	private List<BasketItem> filterItems(BasketDiscountCalculator calculator) {
		DiscountModel model = new DiscountModel(getDiscountModelType());
		List<BasketItem> items = calculator.getMatchedItems(model);
		for (int i = items.size() - 1; i >= 0; --i) {
			BasketItem item = items.get(i);
			// 已经进行顾客折等商品折扣，排除
			for (DiscountComposite composite : item.getDiscountComposites()) {
				if (composite.getDiscountType() == DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT) {
					items.remove(item);
					break;
				}
			}
		}
		return items;
	}

	/**
	 * The promotion portion gets its proportional cut first, and the non-promotion portion
	 * receives whatever of the item's share is left.
	 */
	private void addPointComposites(DiscountCompositeGroup group, BasketItem item, BigDecimal exchangeMoney,
			BigDecimal itemPointDeduction) {
		BigDecimal credentialMoney = item.getTotalMoney(null);
		DiscountComposite enjoyPromotionComposite = createPromotionComposite(group, item, exchangeMoney, itemPointDeduction, credentialMoney);
		createNoPromotionComposite(group, item, exchangeMoney, itemPointDeduction, credentialMoney, enjoyPromotionComposite);
	}

	/**
	 * Builds the No_Enjoy_Promotion composite from what the promotion composite left of the item's
	 * share. Returns null when that portion costs nothing or no money remains for it.
	 */
	private DiscountComposite createNoPromotionComposite(DiscountCompositeGroup group, BasketItem item,
			BigDecimal exchangeMoney, BigDecimal itemPointDeduction, BigDecimal credentialMoney, DiscountComposite promotionComposite) {
		BigDecimal noPromotionMoney = item.getTotalMoney(DiscountMode.No_Enjoy_Promotion);
		if (noPromotionMoney.compareTo(BigDecimal.ZERO) == 0)
			return null;
		if (promotionComposite != null) {
			exchangeMoney = exchangeMoney.subtract(promotionComposite.getMoneyFromCustomerPoint());
			itemPointDeduction = itemPointDeduction.subtract(promotionComposite.getCustomerPoint());
		}
		if (exchangeMoney.compareTo(BigDecimal.ZERO) == 0)
			return null;
		DiscountComposite composite = new DiscountComposite(group);
		composite.setDiscountMode(DiscountMode.No_Enjoy_Promotion);
		composite.setCalculateType(CalculateType.Money);
		composite.setDiscountType(DiscountType.CUSTOMER_POINT_EXCHANGE_MONEY_DISCOUNT);
		composite.setQuantity(item.getQuantity());
		// The stored discount is the percentage still paid: 50.00 with 5.00 from points gives (45
		// / 50) × 100 = 90.
		BigDecimal discount = noPromotionMoney.subtract(exchangeMoney);
		discount = discount.divide(noPromotionMoney, MoneyUtil.DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP);
		discount = discount.multiply(MoneyUtil.ONE_HUNDRED);
		composite.setDiscount(MoneyUtil.toRateScale(discount));
		composite.setDiscountMoney(exchangeMoney);
		// The per-unit discount price is the money from points divided by quantity, fitted to the
		// quantity scale.
		composite.setDiscountPrice(MoneyUtil.toQuantityScale(exchangeMoney.divide(item.getQuantity(),
				MoneyUtil.DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP)));
		composite.setCredentialMoney(item.getTotalMoney(DiscountMode.No_Enjoy_Promotion));
		composite.setCredentialPrice(item.getTotalPrice(DiscountMode.No_Enjoy_Promotion));
		composite.setMoneyFromCustomerPoint(exchangeMoney);
		composite.setCustomerPoint(itemPointDeduction);
		item.addDiscountComposite(composite);
		return composite;
	}

	/**
	 * Builds the Enjoy_Promotion composite. Its share is the item's share times promotionMoney
	 * over the item total, so 3.00 on a 30.00 item with 20.00 under promotion gives 2.00. Returns
	 * null when the promotion portion is zero or its share rounds to zero, which leaves the whole
	 * share to the no-promotion composite.
	 */
	private DiscountComposite createPromotionComposite(DiscountCompositeGroup group, BasketItem item,
			BigDecimal exchangeMoney, BigDecimal itemPointDeduction, BigDecimal credentialMoney) {
		BigDecimal promotionMoney = item.getTotalMoney(DiscountMode.Enjoy_Promotion);
		if (promotionMoney.compareTo(BigDecimal.ZERO) == 0)
			return null;
		BigDecimal promotionExchangeMoney = exchangeMoney.multiply(promotionMoney).divide(credentialMoney,
				MoneyUtil.DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP);
		promotionExchangeMoney = MoneyUtil.toPrice(promotionExchangeMoney);
		BigDecimal promotionPointDeduction = itemPointDeduction.multiply(promotionMoney).divide(credentialMoney,
				MoneyUtil.DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP);
		promotionPointDeduction = MoneyUtil.toAmount(promotionPointDeduction);
		if (promotionExchangeMoney.compareTo(BigDecimal.ZERO) == 0)
			return null;
		DiscountComposite composite = new DiscountComposite(group);
		composite.setDiscountMode(DiscountMode.Enjoy_Promotion);
		composite.setCalculateType(CalculateType.Money);
		composite.setDiscountType(DiscountType.CUSTOMER_POINT_EXCHANGE_MONEY_DISCOUNT);
		composite.setQuantity(item.getQuantity());
		BigDecimal discount = promotionMoney.subtract(promotionExchangeMoney);
		discount = discount.divide(promotionMoney, MoneyUtil.DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP);
		discount = discount.multiply(MoneyUtil.ONE_HUNDRED);
		composite.setDiscount(MoneyUtil.toRateScale(discount));
		composite.setDiscountMoney(promotionExchangeMoney);
		composite.setDiscountPrice(MoneyUtil.toQuantityScale(promotionExchangeMoney.divide(item.getQuantity(),
				MoneyUtil.DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP)));
		composite.setCredentialMoney(item.getTotalMoney(DiscountMode.Enjoy_Promotion));
		composite.setCredentialPrice(item.getTotalPrice(DiscountMode.Enjoy_Promotion));
		composite.setMoneyFromCustomerPoint(promotionExchangeMoney);
		composite.setCustomerPoint(promotionPointDeduction);
		item.addDiscountComposite(composite);
		return composite;
	}

	/**
	 * Converts the customer's points to money. Returns null when there is no reward rule, its
	 * limit and type fields are not both 1, or the chosen point amount is missing or zero. Returns
	 * zero when the chosen money amount is missing or zero.
	 */
	private BigDecimal calcExchangeAmount(BigDecimal credentialAmount, BigDecimal customerPoint,
			PointRewardRule pointRewardRule, List<PointExchangeRule> exchangeRules, RoundingType roundingType) {
		if (pointRewardRule == null)
			return null;
		if (pointRewardRule.getPointExchangeLimit() != 1 || pointRewardRule.getPointExchangeType() != 1)
			return null;
		BigDecimal pointExchangeAmount = BigDecimal.ZERO;
		BigDecimal amountToExchange = BigDecimal.ZERO;
		// With tiers present, findMatchingTier picks one; if it returns null, both amounts stay
		// zero and the method returns null. Without tiers, the reward rule's own amounts are used.
		if (exchangeRules.size() > 0) {
			PointExchangeRule pointExchangeRule = findMatchingTier(pointRewardRule, customerPoint,
					exchangeRules);
			if (pointExchangeRule != null) {
				pointExchangeAmount = pointExchangeRule.getPointExchangeAmount();
				amountToExchange = pointExchangeRule.getAmountToExchange();
			}
		} else {
			pointExchangeAmount = pointRewardRule.getPointExchangeAmount();
			amountToExchange = pointRewardRule.getAmountToExchange();
		}
		if (pointExchangeAmount == null || pointExchangeAmount.compareTo(BigDecimal.ZERO) == 0)
			return null;
		if (amountToExchange == null || amountToExchange.compareTo(BigDecimal.ZERO) == 0)
			return BigDecimal.ZERO;
		// 顾客可抵扣不足规格积分支付的部分
		if (pointRewardRule.getShortfallExchangeable() != null
				&& pointRewardRule.getShortfallExchangeable().intValue() == 0) {
			// 余额不足一项规则积分的不抵扣，该抵扣为0
			if (customerPoint.compareTo(pointExchangeAmount) < 0)
				return BigDecimal.ZERO;
		}
		// Reached only when the shortfall flag isn't 0 or the balance covers at least one step.
		// Money is proportional to the balance: 250 points at 100 points per 1.00 gives 2.50
		// before rounding.
		BigDecimal exchange = customerPoint.divide(pointExchangeAmount, MoneyUtil.DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP);
		exchange = exchange.multiply(amountToExchange);
		exchange = MoneyUtil.toPrice(exchange);
		// Every listed rounding type rounds up, never down, to two, one or zero decimals, so with
		// ROUNDING_YUAN the 2.50 above becomes 3. Any other type keeps the MoneyUtil.toPrice
		// result.
		if (roundingType == RoundingType.ROUNDING_FEN) {
			exchange = exchange.setScale(2, RoundingMode.UP);
		} else if (roundingType == RoundingType.ROUNDING_JIAO) {
			exchange = exchange.setScale(1, RoundingMode.UP);
		} else if (roundingType == RoundingType.WIPE_ZERO_FEN) {
			exchange = exchange.setScale(1, RoundingMode.UP);
		} else if (roundingType == RoundingType.WIPE_ZERO_JIAO) {
			exchange = exchange.setScale(0, RoundingMode.UP);
		} else if (roundingType == RoundingType.ROUNDING_YUAN) {
			exchange = exchange.setScale(0, RoundingMode.UP);
		}
		return exchange;
	}

	/**
	 * Returns the first tier in list order whose point amount the customer reaches, so the result
	 * depends on the order the repository gives. If no tier is reached, it returns null when the
	 * shortfall flag is 0 and the last tier otherwise.
	 */
	private PointExchangeRule findMatchingTier(PointRewardRule pointRewardRule, BigDecimal customerPoint,
			List<PointExchangeRule> exchangeRules) {
		for (PointExchangeRule exchangeRule : exchangeRules) {
			if (customerPoint.compareTo(exchangeRule.getPointExchangeAmount()) >= 0) {
				return exchangeRule;
			}
		}
		// 顾客可抵扣不足规格积分支付的部分
		if (pointRewardRule.getShortfallExchangeable() != null
				&& pointRewardRule.getShortfallExchangeable().intValue() == 0) {
			return null;
		}
		return exchangeRules.get(exchangeRules.size() - 1);
	}

	/**
	 * Repeats the rule and tier checks of calcExchangeAmount, so money and points are priced at
	 * the same rate.
	 */
	private BigDecimal calcPointDeduction(BigDecimal exchangeMoney, BigDecimal credentialMoney,
			BigDecimal customerPoint, PointRewardRule pointRewardRule, List<PointExchangeRule> exchangeRules) {
		if (pointRewardRule == null)
			return null;
		if (pointRewardRule.getPointExchangeLimit() != 1 || pointRewardRule.getPointExchangeType() != 1)
			return null;
		BigDecimal pointExchangeAmount = BigDecimal.ZERO;
		BigDecimal amountToExchange = BigDecimal.ZERO;
		if (exchangeRules.size() > 0) {
			PointExchangeRule pointExchangeRule = findMatchingTier(pointRewardRule, customerPoint,
					exchangeRules);
			if (pointExchangeRule != null) {
				pointExchangeAmount = pointExchangeRule.getPointExchangeAmount();
				amountToExchange = pointExchangeRule.getAmountToExchange();
			}
		} else {
			pointExchangeAmount = pointRewardRule.getPointExchangeAmount();
			amountToExchange = pointRewardRule.getAmountToExchange();
		}
		if (pointExchangeAmount == null || pointExchangeAmount.compareTo(BigDecimal.ZERO) == 0)
			return null;
		if (amountToExchange == null || amountToExchange.compareTo(BigDecimal.ZERO) == 0)
			return BigDecimal.ZERO;
		// 消耗的积分shu量
		BigDecimal pointConsume = exchangeMoney.multiply(pointExchangeAmount).divide(amountToExchange,
				MoneyUtil.DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP);
		pointConsume = MoneyUtil.toAmount(pointConsume);
		// The cap is needed because rounding the money up can ask for more points than the
		// customer has: 250 points round up to 3.00, which prices at 300, so only 250 are charged.
		return pointConsume.compareTo(customerPoint) < 0 ? pointConsume : customerPoint;
	}

	@Override
	public long getDiscountRuleUid() {
		return 2000030000L;
	}
}
