/*
 * Marks which basket items each shopping card can pay for, up to its usable balance. apply runs
 * only when isApplicable passes; then, for each card with a positive balance, applyCard filters
 * the items that card accepts and sorts them by price. It walks from the end of that order and
 * splits off the quantity the remaining cap can cover. Each split part gets a zero-value composite
 * in the card's group, so prices stay unchanged and only coverage is recorded.
 */
package cn.garravan.valririo.checkout.discount2;

import cn.garravan.valririo.checkout.discount.BasketDiscountCalculator;
import cn.garravan.valririo.checkout.promotion.ShoppingCardRule;
import cn.garravan.valririo.checkout.discount4.BasketItemUtil;
import cn.garravan.valririo.checkout.discount4.MoneyUtil;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.BasketItemPriceComparator;
import cn.garravan.valririo.checkout.vo.CalculateType;
import cn.garravan.valririo.checkout.vo.DiscountComposite;
import cn.garravan.valririo.checkout.vo.DiscountCompositeGroup;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountMode;
import cn.garravan.valririo.checkout.vo.DiscountModel;
import cn.garravan.valririo.checkout.vo.DiscountModelType;
import cn.garravan.valririo.checkout.vo.DiscountSwitch;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.checkout.vo.ShoppingCard;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

public class ShoppingCardDiscountRule implements DiscountStrategy {

	public static final DiscountModelType discountModelType = DiscountModelType.SHOPPING_CARD;

	@Override
	public DiscountModelType getDiscountModelType() {
		return discountModelType;
	}

	/**
	 * The group's model carries the card's rule, which ties the composites in that group to this
	 * card.
	 */
	public DiscountCompositeGroup createCardGroup(DiscountContext context, BasketDiscountCalculator calculator,
			ShoppingCardRule rule) {
		DiscountModel model = new DiscountModel(getDiscountModelType());
		model.getPromotionRuleConfiguration().setShoppingCardRule(rule);
		return new DiscountCompositeGroup(calculator, model);
	}

	@Override
	public void apply(DiscountContext context, BasketDiscountCalculator calculator) {
		if (!isApplicable(context, calculator))
			return;
		for (ShoppingCard card : calculator.getDiscountContext().getDiscountCredential().getShoppingCards()) {
			if (card.getBalance().compareTo(BigDecimal.ZERO) <= 0)
				continue;
			applyCard(context, calculator, card);
		}
	}

	public boolean isApplicable(DiscountContext context, BasketDiscountCalculator calculator) {
		// Requires the credential's shopping-card flag, at least one card, and
		// DiscountSwitch.shoppingCardUnsuperPromotion to hold for the user.
		if (!context.getDiscountCredential().isApplyShoppingCard()
				|| context.getDiscountCredential().getShoppingCards().size() <= 0)
			return false;
		if (!DiscountSwitch.shoppingCardUnsuperPromotion(context.getUserId()))
			return false;
		return true;
	}

	private void applyCard(DiscountContext context, BasketDiscountCalculator calculator, ShoppingCard card) {
		DiscountCompositeGroup group = createCardGroup(context, calculator, card.getShoppingCardRule());
		List<BasketItem> items = BasketItemUtil.filterByShoppingCard(
				calculator.getItemsForModel(group.getDiscountModel()), card);
		if (items.size() <= 0)
			return;
		Collections.sort(items, new BasketItemPriceComparator(calculator, DiscountMode.Enjoy_Promotion, 2));
		// The use count is added before the cap check, so a card with nothing usable still records
		// one use.
		group.addUseCount(1);
		// The usable cap is the balance minus calculator.getShoppingCardUnpayMoney for this card.
		BigDecimal cap = card.getBalance().subtract(calculator.getShoppingCardUnpayMoney(card));
		if (cap.compareTo(BigDecimal.ZERO) <= 0)
			return;
		for (int i = items.size() - 1; i >= 0; --i) {
			BasketItem item = items.get(i);
			BigDecimal total = item.getTotalMoney(DiscountMode.Enjoy_Promotion);
			if (total.compareTo(BigDecimal.ZERO) == 0)
				continue;
			BigDecimal quantity = item.getQuantity();
			// An item the cap can't fully cover is cut to a partial quantity: a cap of 25.00 on
			// three units at 10.00 gives 2.5, which MoneyUtil.withScale then fits to the scale of
			// the item's own quantity.
			if (cap.compareTo(total) < 0) {
				BigDecimal unitPrice = item.getTotalPrice(DiscountMode.Enjoy_Promotion);
				int scale = MoneyUtil.scaleOf(item.getQuantity());
				quantity = cap.divide(unitPrice, MoneyUtil.DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP);
				quantity = MoneyUtil.withScale(quantity, scale);
			}
			// A quantity that comes out as zero is skipped, and the next item is tried.
			if (quantity.compareTo(BigDecimal.ZERO) > 0) {
				BasketItem subItem = BasketItemUtil.splitItemByQuantity(calculator, item, quantity);
				addZeroDiscountComposite(group, subItem);
				// The cap drops by the split part's actual total, and the card stops once the cap
				// is used up.
				cap = cap.subtract(subItem.getTotalMoney(DiscountMode.Enjoy_Promotion));
				if (cap.compareTo(BigDecimal.ZERO) <= 0)
					return;
			}
		}
	}

	/**
	 * Records coverage only: rate 100, type NONE, and zero discount money and price.
	 */
	private void addZeroDiscountComposite(DiscountCompositeGroup group, BasketItem item) {
		BigDecimal unitPrice = item.getTotalPrice(DiscountMode.Enjoy_Promotion);
		BigDecimal total = item.getTotalMoney(DiscountMode.Enjoy_Promotion);
		DiscountComposite composite = new DiscountComposite(group);
		composite.setDiscountMode(DiscountMode.Enjoy_Promotion);
		composite.setCalculateType(CalculateType.Discount);
		composite.setDiscountType(DiscountType.NONE);
		composite.setQuantity(item.getQuantity());
		composite.setDiscount(MoneyUtil.ONE_HUNDRED);
		composite.setDiscountPrice(BigDecimal.ZERO);
		composite.setDiscountMoney(BigDecimal.ZERO);
		composite.setCredentialPrice(unitPrice);
		composite.setCredentialMoney(total);
		item.addDiscountComposite(composite);
	}

	@Override
	public long getDiscountRuleUid() {
		return 2000050000L;
	}
}
