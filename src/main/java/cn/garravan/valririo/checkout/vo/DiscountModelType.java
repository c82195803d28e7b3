package cn.garravan.valririo.checkout.vo;

/*
 * 折扣方案类型
 */
public enum DiscountModelType {
	/** 会员积分兑换商品和金额（V2） */
	CUSTOMER_POINT_EXCHANGE_PRODUCT_AND_MONEY_V2,
	/** 会员积分兑换商品和金额 */
	CUSTOMER_POINT_EXCHANGE_PRODUCT_AND_MONEY,
	/** 会员积分兑换商品（V2） */
	CUSTOMER_POINT_EXCHANGE_PRODUCT_V2,
	/** 会员积分兑换金额 */
	CUSTOMER_POINT_EXCHANGE_MONEY,
	/** 促销赠送商品 */
	PROMOTION_GIFT,
	/** 促销兑换商品 */
	PROMOTION_PRODUCT_REDEMPTION,
	/** 促销兑换商品（带有产品组属性） */
	PROMOTION_PRODUCT_REDEMPTION_WITH_OPTION_PACKAGE,
	/** 促销折扣商品 */
	PROMOTION_PRODUCT_DISCOUNT,
	/** 促销半价 */
	PROMOTION_PRODUCT_HALF_PRICE,
	/** 会员折扣 */
	CUSTOMER_DISCOUNT,
	/** 手工折扣 */
	MANUAL_DISCOUNT,
	/** 组合特价 */
	PROMOTION_COMBO,
	/** 促销返现 */
	PROMOTION_CASH_BACK,
	/** 会员过账商品折扣 */
	CUSTOMER_PASS_PRODUCT_DISCOUNT,
	/** 整单折扣 */
	ENTIRE_DISCOUNT,
	/** 阶梯促销 */
	PROMOTION_GRADIENT_DISCOUNT,
	/** 邮费规则 */
	SHIPPING_FEE,
	/** 购物卡规则 */
	SHOPPING_CARD
}
