/*
 * Answers two questions about discount model types: whether a type falls outside a fixed set of
 * promotion and customer-discount types, and whether it matches a promotion type name given as
 * text.
 */
package cn.garravan.valririo.checkout.discount4;

import cn.garravan.valririo.checkout.vo.DiscountModelType;

/**
 * 折扣模式工具类
 */
public class DiscountModelTypeUtil {

	/**
	 * 判断是否为非单品活动类型，判断方式非此即彼
	 * @param	DiscountModelType	ruleType	规则类型信息
	 * @return	boolean
	 */
	public static boolean isNonPromotionType(DiscountModelType ruleType) {
		//判断方式非此即彼
	
		switch(ruleType){
		// The nine types listed here, customer discount included, give false, and every other
		// value gives true. A null ruleType makes the switch throw NullPointerException.
		case	PROMOTION_GIFT:
		case	PROMOTION_COMBO:
		case	PROMOTION_PRODUCT_HALF_PRICE:
		case	PROMOTION_PRODUCT_DISCOUNT:
		case	PROMOTION_PRODUCT_REDEMPTION:
		case	PROMOTION_PRODUCT_REDEMPTION_WITH_OPTION_PACKAGE:
		case	PROMOTION_GRADIENT_DISCOUNT:
		case	PROMOTION_CASH_BACK:
		case	CUSTOMER_DISCOUNT:
			return false;
		default:
			return true;
		}
	
	}

	/**
	 * 判断DiscountModelType是否匹配于给定的活动类型
	 * @param	DiscountModelType	ruleType	规则类型信息
	 * @param	String	discountModelType		活动类型
	 * @return	boolean
	 */
	public static boolean matchesTypeName(DiscountModelType ruleType, String discountModelType) {
		
		// Unknown names give false. "PromotionProductRedemption" accepts both redemption types,
		// and no name here matches CUSTOMER_DISCOUNT. A null name makes the string switch throw
		// NullPointerException.
		switch(discountModelType){
		case "PromotionGift":return ruleType==DiscountModelType.PROMOTION_GIFT;
		case "PromotionCombo":return ruleType==DiscountModelType.PROMOTION_COMBO;
		case "PromotionSecondProductHalfPrice":return ruleType==DiscountModelType.PROMOTION_PRODUCT_HALF_PRICE;
		case "PromotionProductDiscount":return ruleType==DiscountModelType.PROMOTION_PRODUCT_DISCOUNT;
		
		case "PromotionGradientDiscount":return ruleType==DiscountModelType.PROMOTION_GRADIENT_DISCOUNT;
		case "PromotionProductRedemption":return ruleType==DiscountModelType.PROMOTION_PRODUCT_REDEMPTION||
				ruleType==DiscountModelType.PROMOTION_PRODUCT_REDEMPTION_WITH_OPTION_PACKAGE;
		case "PromotionCashBack":
				return ruleType==DiscountModelType.PROMOTION_CASH_BACK;
		}
		return false;
	}

	



}
