/*
 * Holds one basket line (product, quantity, sell price, member and manual discounts, extra priced
 * add-ons, tax settings) and the discount composites applied to it. initDiscounted sets the
 * discounted price and money back to the list price, then replays every stored composite, so it
 * must run before composites are added or totals are read. addDiscountComposite splits a
 * whole-line composite into a goods part and an add-on part, binds each to this item, and
 * subtracts its share. mergeByQuantity and splitByQuantity change the quantity, empty the
 * composite list, reinitialise, and re-add the composites. The tax getters either extract tax from
 * an inclusive price or add it on top, depending on sellPriceContainsTaxFee and taxFeeRate.
 */
package cn.garravan.valririo.checkout.vo;

import cn.garravan.valririo.checkout.discount4.BasketItemUtil;
import cn.garravan.valririo.checkout.discount4.DiscountModelTypeUtil;
import cn.garravan.valririo.checkout.discount4.MoneyUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 篮子中商品记录，会包括商品数量、表价、记录、对应的优惠情况等内容。
 */
public class BasketItem implements Serializable, Cloneable
{
	/**
	 * 商品
	 */
	private Long productUid;
	/**
	 * 数量
	 */
	private BigDecimal quantity;
	/**
	 * 售价
	 */
	private BigDecimal sellPrice;
	/**
	 * 会员折扣，例如打9折，其值为90.00
	 */
	private BigDecimal customerDiscount;
	/**
	 * 手工打折
	 */
	private BigDecimal manualDiscount;
	/**
	 * 手工买价
	 */
	private BigDecimal manualPrice;
	/**
	 * 客户价格
	 */
	private BigDecimal customerPrice;
	/**
	 * 批次UID
	 */
	private Long batchUid;
	/**
	 * 积分
	 */
	private BigDecimal rewardPoint;
	/**
	 * 自定义商品属性
	 */
	private PropertyBag propertyBag = new PropertyBag();
	/**
	 * 是否禁止整单折扣
	 */
	private Boolean disableEntireDiscount;
	/**
	 * 条码
	 */
	private String barcode;
	/**
	 * 是否积分商品
	 */
	private Integer isPoint;
	/**
	 * 是否禁止合并拆分
	 */
	private Integer disableMergeAndSplit;
	/**
	 * 是否是赠品
	 */
	private Boolean isGift;
	/**
	 * 商品所属分类
	 */
	private Long categoryUid;
	/**
	 * 附加的价格
	 */
	private List<AdditionalPriceItem> additionalPriceItems = new ArrayList<AdditionalPriceItem>();
	/**
	 * 商品名称
	 */
	private String name;
	/**
	 * 商品标签UID
	 */
	private List<Long> productTagUids = new ArrayList<Long>();
	/**
	 * 售价中是否含税，默认情况下售价中不含税
	 */
	private Boolean sellPriceContainsTaxFee = false;
	/**
	 * 税率，例如 税费5.5%，这里应该传入5.5。
	 */
	private BigDecimal taxFeeRate;
	/**
	 * 商品零售价
	 */
	private BigDecimal retailPrice;
	/**
	 * 积分类型
	 */
	private BigDecimal rewardPointType;
	/**
	 * 禁止活动
	 */
	private Boolean disableDiscount = false;
	/**
	 * 计算优惠后的售价
	 */
	private BigDecimal discountedSellPrice;
	/**
	 * 计算优惠后的售金额
	 */
	private BigDecimal discountedSellMoney;
	/**
	 * 产生的优惠组件
	 */
	private List<DiscountComposite> discountComposites = new ArrayList<DiscountComposite>();
	/**
	 * 商品匹配码
	 */
	private String matchKey;
	/**
	 * 是否称重商品
	 */
	private boolean isScaleWeighing = false;

	/**
	 * Leaves every field at its declared default, so ids, prices and quantity are null until set.
	 * splitByQuantity uses this constructor and then assigns the fields directly.
	 */
	public BasketItem ()
	{
	}

	/**
	 * 构造方法
	 * 
	 * @param productUid 商品UID
	 * @param quantity 数量
	 * @param sellPrice 售价
	 * @param customerDiscount 会员打折，例如打9折，其值为90.00
	 * @param manualDiscount 手工打折
	 */
	public BasketItem (long productUid, BigDecimal quantity, BigDecimal sellPrice, BigDecimal customerDiscount,
										 BigDecimal manualDiscount)
	{
		// Sets only these five values; tax, add-ons and the other flags keep their defaults. The
		// discounted values stay null until initDiscounted is called.
		this.productUid = productUid;
		this.quantity = quantity;
		this.sellPrice = sellPrice;
		this.customerDiscount = customerDiscount;
		this.manualDiscount = manualDiscount;
	}

	/**
	 * 获得批次UID
	 * 
	 * @return
	 */
	public Long getBatchUid()
	{
		return batchUid;
	}

	/**
	 * 设置批次Uid
	 * 
	 * @param batchUid
	 */
	public void setBatchUid(Long batchUid)
	{
		this.batchUid = batchUid;
	}

	/**
	 * 获得客户价格
	 * 
	 * @return
	 */
	public BigDecimal getCustomerPrice()
	{
		return customerPrice;
	}

	/**
	 * 设置客户价格
	 * 
	 * @param customerPrice
	 */
	public void setCustomerPrice(BigDecimal customerPrice)
	{
		this.customerPrice = customerPrice;
	}

	/**
	 * 获得手工打折
	 * 
	 * @return
	 */
	public BigDecimal getManualDiscount()
	{
		return manualDiscount;
	}

	/**
	 * 设置手工打折
	 * 
	 * @param manualDiscount
	 */
	public void setManualDiscount(BigDecimal manualDiscount)
	{
		this.manualDiscount = manualDiscount;
	}

	/**
	 * 获得手动买价
	 * 
	 * @return
	 */
	public BigDecimal getManualPrice()
	{
		return manualPrice;
	}

	/**
	 * 设置手动买价
	 * 
	 * @param manualPrice
	 */
	public void setManualPrice(BigDecimal manualPrice)
	{
		this.manualPrice = manualPrice;
	}

	/**
	 * 获得客户会员折扣
	 * 
	 * @return
	 */
	public BigDecimal getCustomerDiscount()
	{
		return customerDiscount;
	}

	/**
	 * 设置客户会员折扣
	 * 
	 * @param customerDiscount
	 */
	public void setCustomerDiscount(BigDecimal customerDiscount)
	{
		this.customerDiscount = customerDiscount;
	}

	/**
	 * 获得商品UID
	 * 
	 * @return
	 */
	public long getProductUid()
	{
		// Unboxes the Long field, so calling this before productUid is set throws
		// NullPointerException.
		return productUid;
	}

	/**
	 * 设置商品Uid
	 * 
	 * @param productUid
	 */
	public void setProductUid(long productUid)
	{
		this.productUid = productUid;
	}

	/**
	 * 获得商品数量
	 * 
	 * @return
	 */
	public BigDecimal getQuantity()
	{
		return quantity;
	}

	/**
	 * 设置商品数量
	 * 
	 * @param quantity
	 */
	public void setQuantity(BigDecimal quantity)
	{
		this.quantity = quantity;
	}

	/**
	 * 获得商品售价
	 * 
	 * @return
	 */
	public BigDecimal getSellPrice()
	{
		return sellPrice;
	}

	/**
	 * 设置商品售价
	 * 
	 * @param sellPrice
	 */
	public void setSellPrice(BigDecimal sellPrice)
	{
		this.sellPrice = sellPrice;
	}

	/**
	 * 获得自定义属性
	 * 
	 * @return
	 */
	public PropertyBag getPropertyBag()
	{
		return propertyBag;
	}

	/**
	 * 设置自定义属性
	 * 
	 * @param propertyBag
	 */
	public void setPropertyBag(PropertyBag propertyBag)
	{
		this.propertyBag = propertyBag;
	}

	/**
	 * 返回积分
	 * 
	 * @return
	 */
	public BigDecimal getRewardPoint()
	{
		return rewardPoint;
	}

	/**
	 * 设置积分
	 * 
	 * @param rewardPoint
	 */
	public void setRewardPoint(BigDecimal rewardPoint)
	{
		this.rewardPoint = rewardPoint;
	}

	/**
	 * 返回是否禁止整单折扣
	 * 
	 * @return
	 */
	public boolean isDisableEntireDiscount()
	{
		// The field stays null until the setter is called, and null counts as false here.
		return disableEntireDiscount != null && disableEntireDiscount;
	}

	/**
	 * 设置是否禁止整单折扣
	 * 
	 * @param disableEntireDiscount
	 */
	public void setDisableEntireDiscount(boolean disableEntireDiscount)
	{
		this.disableEntireDiscount = disableEntireDiscount;
	}

	/**
	 * 获得条码
	 * 
	 * @return
	 */
	public String getBarcode()
	{
		return barcode;
	}

	/**
	 * 设置条码
	 * 
	 * @param barcode
	 */
	public void setBarcode(String barcode)
	{
		this.barcode = barcode;
	}

	/**
	 * 获得是否是积分商品
	 * 
	 * @return
	 */
	public Integer getIsPoint()
	{
		return isPoint;
	}

	/**
	 * 设置是否是积分商品
	 * 
	 * @param isPoint
	 */
	public void setIsPoint(Integer isPoint)
	{
		this.isPoint = isPoint;
	}

	/**
	 * 获得是否禁止合并拆分
	 * 
	 * @return
	 */
	public int getDisableMergeAndSplit()
	{
		// A null field reads as 0, so an item that was never configured reports merge and split as
		// allowed in the same way as an explicit 0.
		return disableMergeAndSplit == null ? 0 : disableMergeAndSplit;
	}

	/**
	 * 设置是否禁止合并拆分
	 * 
	 * @param disableMergeAndSplit
	 */
	public void setDisableMergeAndSplit(int disableMergeAndSplit)
	{
		this.disableMergeAndSplit = disableMergeAndSplit;
	}

	/**
	 * 是否是赠品
	 * 
	 * @return
	 */
	public boolean isGift()
	{
		// A null field reads as false, so an item is a gift only after setGift(true).
		return isGift != null && isGift;
	}

	/**
	 * 设置是否是赠品
	 * 
	 * @param isGift
	 */
	public void setGift(boolean isGift)
	{
		this.isGift = isGift;
	}

	/**
	 * 获得商品所属分类UID
	 * 
	 * @return
	 */
	public long getCategoryUid()
	{
		// A null category reads as 0, while getMatchKey prints the raw field, which shows as
		// "null" in that case.
		return categoryUid == null ? 0 : categoryUid;
	}

	/**
	 * 设置商品分类UID
	 * 
	 * @param categoryUid
	 */
	public void setCategoryUid(long categoryUid)
	{
		this.categoryUid = categoryUid;
	}

	/**
	 * 添加附加价格项
	 * 
	 * @param key 键
	 * @param price 附加价格
	 * @param enjoyDiscount 是否享受打折
	 * @return
	 */
	public BasketItem addAdditionalPriceItems(String key, BigDecimal price, boolean enjoyDiscount)
	{
		// Each call appends a new entry, so the same key can appear more than once, and list order
		// matters to shareAdditionalDiscount. The entry's discounted values are set up later, when
		// initDiscounted passes quantity to each add-on item.
		AdditionalPriceItem priceItem = new AdditionalPriceItem();
		priceItem.setPrice(price);
		priceItem.setEnjoyDiscount(enjoyDiscount);
		priceItem.setKey(key);

		additionalPriceItems.add(priceItem);

		// Returns this so that several add-ons can be chained onto one item.
		return this;
	}

	/**
	 * 获得附加费用项
	 * 
	 * @return
	 */
	public List<AdditionalPriceItem> getAdditionalPriceItems()
	{
		return additionalPriceItems;
	}

	/**
	 * 设置附件费用项
	 * 
	 * @param additionalPriceItems
	 */
	public void setAdditionalPriceItems(List<AdditionalPriceItem> additionalPriceItems)
	{
		this.additionalPriceItems = additionalPriceItems;
	}

	/**
	 * 获得商品名称
	 * 
	 * @return
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * 设置商品名称
	 * 
	 * @param name
	 */
	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * 获得商品标签UID列表
	 * 
	 * @return
	 */
	public List<Long> getProductTagUids()
	{
		return productTagUids;
	}

	/**
	 * 设置商品标签Uid列表
	 * 
	 * @param productTagUids
	 */
	public void setProductTagUids(List<Long> productTagUids)
	{
		this.productTagUids = productTagUids;
	}

	/**
	 * 获得售价是否含税
	 * 
	 * @return
	 */
	public Boolean getSellPriceContainsTaxFee()
	{
		// The tax methods compare this value with == true or == false, which unboxes it. A null
		// set here therefore makes them throw NullPointerException.
		return sellPriceContainsTaxFee;
	}

	/**
	 * 设置售价是否含税
	 * 
	 * @param sellPriceContainsTaxFee
	 */
	public void setSellPriceContainsTaxFee(Boolean sellPriceContainsTaxFee)
	{
		this.sellPriceContainsTaxFee = sellPriceContainsTaxFee;
	}

	/**
	 * The rate is a percentage, e.g. 5.5 for 5.5%. A null rate turns every tax getter into zero or
	 * "no tax".
	 */
	public BigDecimal getTaxFeeRate()
	{
		return taxFeeRate;
	}

	/**
	 * 设置税率
	 * 
	 * @param taxFeeRate
	 */
	public void setTaxFeeRate(BigDecimal taxFeeRate)
	{
		this.taxFeeRate = taxFeeRate;
	}

	/**
	 * 获得零售价
	 * 
	 * @return
	 */
	public BigDecimal getRetailPrice()
	{
		return retailPrice;
	}

	/**
	 * 设置零售价
	 * 
	 * @param retailPrice
	 */
	public void setRetailPrice(BigDecimal retailPrice)
	{
		this.retailPrice = retailPrice;
	}

	/**
	 * 获得积分类型
	 * 
	 * @return
	 */
	public BigDecimal getRewardPointType()
	{
		return rewardPointType;
	}

	/**
	 * 设置积分类型
	 * 
	 * @param rewardPointType
	 */
	public void setRewardPointType(BigDecimal rewardPointType)
	{
		this.rewardPointType = rewardPointType;
	}

	/**
	 * 返回是否禁止参与活动
	 * 
	 * @return
	 */
	public boolean isDisableDiscount()
	{
		// Unboxes the field, which starts as false and is only changed through the primitive
		// setter.
		return disableDiscount;
	}

	/**
	 * 设置是否禁止参与活动
	 * 
	 * @param disableDiscount
	 */
	public void setDisableDiscount(boolean disableDiscount)
	{
		this.disableDiscount = disableDiscount;
	}

	/**
	 * 返回是否是称重商品
	 * @return
	 */
	public boolean isScaleWeighing()
	{
		return isScaleWeighing;
	}

	/**
	 * 设置是否是称重商品
	 * @param isScaleWeighing
	 */
	public void setScaleWeighing(boolean isScaleWeighing)
	{
		this.isScaleWeighing = isScaleWeighing;
	}

	/**
	 * 是否启用了会员价格。
	 * 
	 * @return
	 */
	public boolean isOpenCustomerPrice()
	{
		// compareTo ignores scale, so a customer price of 10.0 against a sell price of 10.00
		// counts as not enabled. Requires sellPrice to be set whenever customerPrice is set.
		return this.customerPrice != null && this.customerPrice.compareTo(sellPrice) != 0;
	}

	/**
	 * 是否启用了会员折扣，会员折扣存在，并且不等于100时，会启用会员折扣。
	 * 
	 * @return
	 */
	public boolean isOpenCustomerDiscount()
	{
		// A value of 90.00 means 90% of the price, which gives true here. A value of 100 (at any
		// scale) or null gives false.
		return this.customerDiscount != null && this.customerDiscount.compareTo(MoneyUtil.ONE_HUNDRED) != 0;
	}

	/**
	 * 是否启用了手工买价。
	 * 
	 * @return
	 */
	public boolean isOpenManualPrice()
	{
		// Same rule as the customer price: a manual price equal in value to sellPrice, whatever
		// its scale, is treated as not enabled.
		return this.manualPrice != null && this.manualPrice.compareTo(sellPrice) != 0;
	}

	/**
	 * 是否启用了手工折扣，手工折扣存在，并且不等于100时，会启用手工折扣。
	 * 
	 * @return
	 */
	public boolean isOpenManualDiscount()
	{
		// 100.00 compares equal to the 100 built here, because compareTo ignores scale, so only
		// values other than 100 enable the manual discount.
		return this.manualDiscount != null && this.manualDiscount.compareTo(new BigDecimal(100)) != 0;
	}

	/**
	 * 初始化优惠后的售价及金额，并重新分摊已有的优惠
	 */
	public void initDiscounted()
	{
		// Starts from the undiscounted price; every stored composite is then subtracted again
		// below. Requires sellPrice and quantity to be non-null.
		discountedSellPrice = sellPrice;
		// The line total is rounded once through MoneyUtil.toPrice, e.g. 3.33 × 3 = 9.99.
		discountedSellMoney = MoneyUtil.toPrice(sellPrice.multiply(quantity));

		// Add-on items are reset with the current quantity, which is why merge and split change
		// quantity before calling this method.
		for (AdditionalPriceItem item : additionalPriceItems)
		{
			item.initDiscounted(quantity);
		}

		// Each composite already has a subject type and stored money and price, so this only
		// re-subtracts those values. Nothing is recomputed or re-bound.
		for (DiscountComposite composite : discountComposites)
		{
			shareDiscount(composite.getDiscountMode(),
										composite.getSubjectType(),
										composite.getDiscountMoney(),
										composite.getDiscountPrice());
		}
	}

	/**
	 * Adds the composites one by one in list order. Each share is computed from the totals left by
	 * the composites added before it.
	 */
	public void addDiscountComposites(List<DiscountComposite> discountComposites)
	{
		for (DiscountComposite composite : discountComposites)
		{
			addDiscountComposite(composite);
		}
	}

	/**
	 * 添加优惠构件
	 * 
	 * @param composite
	 */
	public void addDiscountComposite(DiscountComposite composite)
	{
		// A composite with no subject type covers the whole line. It is split into a goods clone
		// and an add-on clone, and the passed composite itself is neither bound nor subtracted.
		if (composite.getSubjectType() == null)
		{
			// The total is read before addSellDiscountComposite subtracts anything, so the goods
			// ratio is based on the amounts from before this composite.
			DiscountComposite sellComposite = addSellDiscountComposite(composite,
								getTotalMoney(composite.getDiscountMode()));
			// When the goods part is null (the mode is not Enjoy_Promotion), the add-on part
			// receives the whole discount.
			addAdditionalDiscountComposite(composite, sellComposite);
		}
		else
		{
			// A composite whose subject type is already set (for example, one re-added by merge or
			// split) is bound and shared as it stands.
			composite.setBasketItem(this);
			composite.bind();

			shareDiscount(composite.getDiscountMode(),
										composite.getSubjectType(),
										composite.getDiscountMoney(),
										composite.getDiscountPrice());
		}
	}

	/**
	 * 添加附加的折扣
	 * 
	 * @param discountComposite
	 * @param sellDiscountComposite
	 * @return
	 */
	private DiscountComposite addAdditionalDiscountComposite(DiscountComposite discountComposite,
																	 DiscountComposite sellDiscountComposite)
	{
		// Sums the current discounted money of the add-ons matching the mode, across all keys, so
		// earlier discounts have already reduced it. A zero sum means there is nothing to
		// discount.
		BigDecimal additionalTotalMoney = getTotalAdditionalMoney(discountComposite.getDiscountMode(), null);
		if (additionalTotalMoney.compareTo(BigDecimal.ZERO) == 0)
		{
			return null;
		}

		// A clone is used so that the incoming whole-line composite keeps its own totals for later
		// subtraction.
		DiscountComposite additionalDiscountComposite = discountComposite.clone();
		additionalDiscountComposite.setSubjectType(SubjectType.Additional);

		// The base values are the add-ons' current discounted money and unit price, not their
		// original prices.
		additionalDiscountComposite.setCredentialMoney(additionalTotalMoney);
		// Money mode gives the add-on part the remainder, e.g. 10 − 8 = 2. Its unit discount is
		// then price − (money − discount) / quantity, and a zero composite quantity makes that
		// division throw. Price mode does the same with unit prices. Any other mode treats
		// discount as a percentage: with price 2, discount 90 and quantity 3, the unit price after
		// discount is 1.80, the unit discount is 0.20, and the money discount is 6 − 5.40 = 0.60.
		additionalDiscountComposite.setCredentialPrice(getTotalAdditionalPrice(discountComposite.getDiscountMode(),
								null));

		//优惠金额
		if (discountComposite.getCalculateType() == CalculateType.Money)
		{
			//首先设置优惠分摊金额
			additionalDiscountComposite
					.setDiscountMoney(sellDiscountComposite == null ? discountComposite.getDiscountMoney() : discountComposite
							.getDiscountMoney().subtract(sellDiscountComposite.getDiscountMoney()));
			//根据优惠金额设置优惠单价
			additionalDiscountComposite.setDiscountPrice(additionalDiscountComposite.getCredentialPrice().subtract(MoneyUtil
									.toQuantityScale(additionalDiscountComposite
											.getCredentialMoney()
											.subtract(additionalDiscountComposite.getDiscountMoney())
											.divide(additionalDiscountComposite.getQuantity(),
															MoneyUtil.DEFAULT_SCALE,
															BigDecimal.ROUND_HALF_UP))));
			//重新计算折扣
			if (additionalDiscountComposite.getCredentialMoney().compareTo(BigDecimal.ZERO) == 0)
			{
				// A zero base would make the division below fail, so the rate is reported as 100,
				// meaning no reduction.
				additionalDiscountComposite.setDiscount(MoneyUtil.ONE_HUNDRED);
			}
			else
			{
				// Rate = (base − discount) / base × 100. For example, a base of 6 with a discount
				// of 2 gives about 66.67, depending on toRateScale.
				additionalDiscountComposite
						.setDiscount(MoneyUtil
								.toRateScale(additionalDiscountComposite
										.getCredentialMoney()
										.subtract(additionalDiscountComposite.getDiscountMoney())
										.divide(additionalDiscountComposite.getCredentialMoney(),
														MoneyUtil.DEFAULT_SCALE,
														BigDecimal.ROUND_HALF_UP)
										.multiply(MoneyUtil.ONE_HUNDRED)));
			}
		}
		else if (discountComposite.getCalculateType() == CalculateType.Price)
		{
			//首先设置优惠分摊单价
			additionalDiscountComposite
					.setDiscountPrice(sellDiscountComposite == null ? discountComposite.getDiscountPrice() : discountComposite
							.getDiscountPrice().subtract(sellDiscountComposite.getDiscountPrice()));
			//根据单次优惠，设置优惠总金额
			additionalDiscountComposite.setDiscountMoney(additionalDiscountComposite
									.getCredentialMoney()
									.subtract(MoneyUtil
											.toPrice(additionalDiscountComposite
													.getCredentialPrice()
													.subtract(additionalDiscountComposite.getDiscountPrice())
													.multiply(additionalDiscountComposite.getQuantity()))));
			//重新计算折扣
			if (additionalDiscountComposite.getCredentialPrice().compareTo(BigDecimal.ZERO) == 0)
			{
				// A zero unit base would divide by zero, so the rate falls back to 100.
				additionalDiscountComposite.setDiscount(MoneyUtil.ONE_HUNDRED);
			}
			else
			{
				// Rate = (unit base − unit discount) / unit base × 100. For example, 2 and 0.5
				// give 75.
				additionalDiscountComposite
						.setDiscount(MoneyUtil
								.toRateScale(additionalDiscountComposite
										.getCredentialPrice()
										.subtract(additionalDiscountComposite.getDiscountPrice())
										.divide(additionalDiscountComposite.getCredentialPrice(),
														MoneyUtil.DEFAULT_SCALE,
														BigDecimal.ROUND_HALF_UP)
										.multiply(MoneyUtil.ONE_HUNDRED)));
			}
		}
		else
		{
			//计算分摊单价
			BigDecimal discountPrice = MoneyUtil.toQuantityScale(additionalDiscountComposite.getCredentialPrice()
									.multiply(additionalDiscountComposite.getDiscount())
									.divide(MoneyUtil.ONE_HUNDRED, MoneyUtil.DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP));
			//设置单次分摊单价
			additionalDiscountComposite.setDiscountPrice(additionalDiscountComposite.getCredentialPrice().subtract(discountPrice));
			//设置单次分摊总额
			additionalDiscountComposite.setDiscountMoney(additionalDiscountComposite
									.getCredentialMoney()
									.subtract(MoneyUtil.toPrice(discountPrice.multiply(additionalDiscountComposite.getQuantity()))));
		}

		//会员积分
		additionalDiscountComposite
				.setMoneyFromCustomerPoint(sellDiscountComposite == null	? discountComposite.getMoneyFromCustomerPoint()
																	: discountComposite
																			.getMoneyFromCustomerPoint()
																			.subtract(sellDiscountComposite.getMoneyFromCustomerPoint()));
		// Points go to the add-on part as whatever the goods part did not take. With no goods
		// part, the add-on part gets all of them.
		additionalDiscountComposite
				.setCustomerPoint(sellDiscountComposite == null	? discountComposite.getCustomerPoint()
																: discountComposite.getCustomerPoint()
																		.subtract(sellDiscountComposite.getCustomerPoint()));

		// Binding happens only after every amount is final and after setBasketItem has pointed the
		// composite at this item.
		additionalDiscountComposite.setBasketItem(this);
		additionalDiscountComposite.bind();

		//优惠份额
		shareDiscount(additionalDiscountComposite.getDiscountMode(),
									additionalDiscountComposite.getSubjectType(),
									additionalDiscountComposite.getDiscountMoney(),
									additionalDiscountComposite.getDiscountPrice());

		// The caller does not use this result; null is returned when the add-ons have no money to
		// discount.
		return additionalDiscountComposite;
	}

	/**
	 * 添加商品的折扣
	 * 
	 * @param discountComposite
	 * @param originTotalMoney
	 * @return
	 */
	private DiscountComposite addSellDiscountComposite(DiscountComposite discountComposite,
																	 BigDecimal originTotalMoney)
	{
		//不是享受优惠的模式不处理
		if (!discountComposite.getDiscountMode().equals(DiscountMode.Enjoy_Promotion))
		{
			// Only Enjoy_Promotion composites get a goods part. For other modes the add-on part
			// takes everything.
			return null;
		}

		// A clone, so the original whole-line composite stays intact and can be used to derive the
		// add-on remainder.
		DiscountComposite sellDiscountComposite = discountComposite.clone();
		sellDiscountComposite.setSubjectType(SubjectType.Goods);

		//凭证金额
		sellDiscountComposite.setCredentialMoney(getSellMoneyAfterDiscount());
		// The base is the goods values left after earlier composites, not the list price.
		sellDiscountComposite.setCredentialPrice(getSellPriceAfterDiscount());

		//计算优惠份额比例
		BigDecimal ratio = new BigDecimal(1);
		// The goods share is goods money divided by the line total from before this composite. For
		// example, goods 80 and add-ons 20 give a ratio of 0.8, so a discount of 10 becomes 8 on
		// goods and 2 on add-ons. A zero total keeps the ratio at 1.
		if (originTotalMoney.compareTo(BigDecimal.ZERO) != 0)
		{
			ratio = sellDiscountComposite.getCredentialMoney().divide(originTotalMoney, MoneyUtil.DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP);
		}

		//优惠金额
		if (discountComposite.getCalculateType() == CalculateType.Money)
		{
			//首先设置优惠分摊金额
			sellDiscountComposite.setDiscountMoney(MoneyUtil.toPrice(discountComposite.getDiscountMoney().multiply(ratio)));
			//根据优惠金额设置优惠单价
			sellDiscountComposite.setDiscountPrice(sellDiscountComposite.getCredentialPrice().subtract(MoneyUtil
									.toQuantityScale(sellDiscountComposite
											.getCredentialMoney()
											.subtract(sellDiscountComposite.getDiscountMoney())
											.divide(sellDiscountComposite.getQuantity(),
															MoneyUtil.DEFAULT_SCALE,
															BigDecimal.ROUND_HALF_UP))));
			//重新计算折扣
			if (sellDiscountComposite.getCredentialMoney().compareTo(BigDecimal.ZERO) == 0)
			{
				// A zero goods base would divide by zero, so the rate is set to 100.
				sellDiscountComposite.setDiscount(MoneyUtil.ONE_HUNDRED);
			}
			else
			{
				// Same formula as the add-on part: the rate is the remaining share of the goods
				// money times 100.
				sellDiscountComposite
						.setDiscount(MoneyUtil
								.toRateScale(sellDiscountComposite
										.getCredentialMoney()
										.subtract(sellDiscountComposite.getDiscountMoney())
										.divide(sellDiscountComposite.getCredentialMoney(),
														MoneyUtil.DEFAULT_SCALE,
														BigDecimal.ROUND_HALF_UP)
										.multiply(MoneyUtil.ONE_HUNDRED)));
			}
		}
		else if (discountComposite.getCalculateType() == CalculateType.Price)
		{
			//首先设置优惠分摊单价
			sellDiscountComposite.setDiscountPrice(MoneyUtil.toQuantityScale(discountComposite.getDiscountPrice().multiply(ratio)));
			//根据单次优惠，设置优惠总金额
			sellDiscountComposite.setDiscountMoney(sellDiscountComposite
									.getCredentialMoney()
									.subtract(MoneyUtil
											.toPrice(sellDiscountComposite
													.getCredentialPrice()
													.subtract(sellDiscountComposite.getDiscountPrice())
													.multiply(sellDiscountComposite.getQuantity()))));
			//重新计算折扣
			if (sellDiscountComposite.getCredentialPrice().compareTo(BigDecimal.ZERO) == 0)
			{
				// A zero unit price base falls back to a rate of 100.
				sellDiscountComposite.setDiscount(MoneyUtil.ONE_HUNDRED);
			}
			else
			{
				// The rate is the remaining share of the goods unit price times 100.
				sellDiscountComposite
						.setDiscount(MoneyUtil
								.toRateScale(sellDiscountComposite
										.getCredentialPrice()
										.subtract(sellDiscountComposite.getDiscountPrice())
										.divide(sellDiscountComposite.getCredentialPrice(),
														MoneyUtil.DEFAULT_SCALE,
														BigDecimal.ROUND_HALF_UP)
										.multiply(MoneyUtil.ONE_HUNDRED)));
			}
		}
		else
		{
			//计算分摊单价
			BigDecimal discountPrice = MoneyUtil.toQuantityScale(sellDiscountComposite.getCredentialPrice()
									.multiply(sellDiscountComposite.getDiscount())
									.divide(MoneyUtil.ONE_HUNDRED, MoneyUtil.DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP));
			//设置单次分摊单价
			sellDiscountComposite.setDiscountPrice(sellDiscountComposite.getCredentialPrice().subtract(discountPrice));
			//设置单次分摊总额
			sellDiscountComposite.setDiscountMoney(sellDiscountComposite
									.getCredentialMoney()
									.subtract(MoneyUtil.toPrice(discountPrice.multiply(sellDiscountComposite.getQuantity()))));
		}

		//会员积分
		sellDiscountComposite.setMoneyFromCustomerPoint(MoneyUtil.toPrice(discountComposite.getMoneyFromCustomerPoint()
								.multiply(ratio)));
		// Points are scaled by the same ratio, e.g. 50 × 0.8 = 40, and rounded with toAmount,
		// while the point money uses toPrice.
		sellDiscountComposite.setCustomerPoint(MoneyUtil.toAmount(discountComposite.getCustomerPoint().multiply(ratio)));

		// The composite is attached to this item before bind, and only after all shares are set.
		sellDiscountComposite.setBasketItem(this);
		sellDiscountComposite.bind();

		//优惠份额
		shareDiscount(sellDiscountComposite.getDiscountMode(),
									sellDiscountComposite.getSubjectType(),
									sellDiscountComposite.getDiscountMoney(),
									sellDiscountComposite.getDiscountPrice());

		// The add-on part uses this returned value to take the remainder of money, price and
		// points.
		return sellDiscountComposite;
	}

	/**
	 * 分配优惠额
	 * 
	 * @param discountMode
	 * @param substriteType
	 * @param discountMoney
	 * @param discountPrice
	 */
	private void shareDiscount(DiscountMode discountMode, SubjectType substriteType, BigDecimal discountMoney,
										 BigDecimal discountPrice)
	{
		// A zero money discount skips the share completely, even when the unit price discount is
		// not zero.
		if (discountMoney.compareTo(BigDecimal.ZERO) == 0)
		{
			return;
		}

		// Goods shares reduce the item's own discounted values, and Additional shares are spread
		// over the add-ons. Any other subject type changes nothing, and a null subject type throws
		// here.
		if (substriteType.equals(SubjectType.Goods))
		{
			shareSellDiscount(discountMoney, discountPrice);
		}
		else if (substriteType.equals(SubjectType.Additional))
		{
			shareAdditionalDiscount(discountMode, discountMoney, discountPrice);
		}
	}

	/**
	 * 分摊商品优惠
	 * 
	 * @param discountMoney
	 * @param discountPrice
	 */
	private void shareSellDiscount(BigDecimal discountMoney, BigDecimal discountPrice)
	{
		// Both values are plain subtractions, so they can fall below zero when the discounts
		// exceed the remaining price.
		discountedSellMoney = discountedSellMoney.subtract(discountMoney);
		discountedSellPrice = discountedSellPrice.subtract(discountPrice);
	}

	/**
	 * 分摊附加优惠
	 * 
	 * @param discountMode
	 * @param discountMoney
	 * @param discountPrice
	 */
	private void shareAdditionalDiscount(DiscountMode discountMode, BigDecimal discountMoney, BigDecimal discountPrice)
	{
		//分摊方式为：将优惠额按各附加项原价所占比例分摊到附加项上。
		BigDecimal totalMoney = getTotalOriginalAdditionalPrice(discountMode, null);
		// The base total is the sum of the original unit prices of the matching add-ons.
		// totalPrice counts how much of that base has been handed out so far.
		BigDecimal totalPrice = BigDecimal.ZERO;

		// These hold what is still left to hand out. The final matching add-on takes this
		// remainder, so rounding leftovers are not lost.
		BigDecimal curDiscountMoney = discountMoney;
		BigDecimal curDiscountPrice = discountPrice;

		//从最后一个往前依次扣减，这里反向循环
		for (int i = additionalPriceItems.size() - 1; i >= 0; --i)
		{
			// Walks the list backwards, so the first matching add-on in the list is reached last
			// and takes the remainder.
			AdditionalPriceItem additionalPriceItem = additionalPriceItems.get(i);
			// Zero-price add-ons get no share. Skipping them leaves the running sum unchanged, so
			// the final-item check still holds.
			if (additionalPriceItem.getPrice().compareTo(BigDecimal.ZERO) == 0)
			{
				continue;
			}
			// Only add-ons counted in the base total take a share, which keeps the running sum
			// able to reach that total.
			if (matchAdditionalItem(additionalPriceItem, discountMode, null) == false)
			{
				continue;
			}
			//已处理的附加项原价累计
			totalPrice = totalPrice.add(additionalPriceItem.getPrice());
			//最后一个，则直接将剩余优惠额全部扣减
			if (totalPrice.compareTo(totalMoney) == 0)
			{
				//分摊打折
				additionalPriceItem.setDiscountedMoney(additionalPriceItem.getDiscountedMoney().subtract(curDiscountMoney));
				// Reached when the running sum equals the base. For example, with prices A=1 and
				// B=3 and a discount of 1.00, B takes 0.75 and A takes the remaining 0.25.
				additionalPriceItem.setDiscountedPrice(additionalPriceItem.getDiscountedPrice().subtract(curDiscountPrice));
			}
			else
			{
				//当前数据占总额的比例
				BigDecimal percent = additionalPriceItem.getPrice().divide(totalMoney, MoneyUtil.DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP);

				//当前优惠应该占的额度
				BigDecimal tempDiscountMoney = MoneyUtil.toPrice(discountMoney.multiply(percent));
				// Each add-on's share is its original price / base total, applied to the full
				// discount rather than to the remainder. For example, 3 / 4 = 0.75 of 1.00 gives
				// 0.75.
				BigDecimal tempDiscountPrice = MoneyUtil.toQuantityScale(discountPrice.multiply(percent));
				//分摊打折
				additionalPriceItem.setDiscountedMoney(additionalPriceItem.getDiscountedMoney().subtract(tempDiscountMoney));
				// The discounted money just above and the discounted price here are reduced by the
				// proportional share.
				additionalPriceItem.setDiscountedPrice(additionalPriceItem.getDiscountedPrice().subtract(tempDiscountPrice));

				//减去已扣减的额度
				curDiscountMoney = curDiscountMoney.subtract(tempDiscountMoney);
				// The running remainder shrinks by what was just given, so the last add-on gets
				// exactly the rest.
				curDiscountPrice = curDiscountPrice.subtract(tempDiscountPrice);
			}
		}
	}

	/**
	 * Removes the matching composite block and everything after it, then rebuilds the discounted
	 * values. With [A, M1, M2, B], where the Ms match, B, M2 and M1 are removed, the loop stops at
	 * A, and [A] remains.
	 */
	public void removeDiscountComposites(DiscountModel discountModel)
	{
		// The model's own match type is saved here and restored at the end, because the checks
		// below run with the temporary value.
		int oldMatchType = discountModel.getMatchType();
		//临时切换匹配方式，结束后恢复
		discountModel.setMatchType(2);

		// With no matching composite, nothing is removed and no rebuild happens.
		if (hasDiscountModel(discountModel) == true)
		{
			boolean startFlag = false;
			boolean endFlag = false;

			//从末尾开始移除，直到匹配的优惠组件之前的组件为止
			for (int i = discountComposites.size() - 1; i >= 0; --i)
			{
				// Composites after the last matching one are removed as well, because removal
				// happens before any match sets startFlag.
				DiscountComposite composite = discountComposites.get(i);

				if (composite.getDiscountCompositeGroup().getDiscountModel().isMatch(discountModel) == true)
				{
					startFlag = true;
				}
				else
				{
					if (startFlag == true)
					{
						// The first non-matching composite after the matching block ends the loop,
						// and that composite is kept.
						endFlag = true;
					}
				}

				if (endFlag == true)
				{
					break;
				}

				// The detached composite no longer points at this item.
				composite.setBasketItem(null);
				discountComposites.remove(composite);
			}

			// Replays the remaining composites from the list price, so the removed discounts
			// disappear from the totals.
			initDiscounted();
		}

		// The model's original match type is restored even when nothing matched.
		discountModel.setMatchType(oldMatchType);
	}

	/**
	 * 获得优惠组件
	 * 
	 * @return
	 */
	public List<DiscountComposite> getDiscountComposites()
	{
		return discountComposites;
	}

	/**
	 * 设置优惠组件
	 * 
	 * @param discountComposites
	 */
	public void setDiscountComposites(List<DiscountComposite> discountComposites)
	{
		this.discountComposites = discountComposites;
	}

	/**
	 * 通过数量进行合并
	 * 
	 * @param basketItem
	 */
	public void mergeByQuantity(BasketItem basketItem)
	{
		//数量相加
		this.quantity = this.quantity.add(basketItem.quantity);

		// Quantity is summed first, so initDiscounted and the merged composites work from the
		// combined quantity. For example, 2 + 3 gives 5.
		List<DiscountComposite> oldComposites = this.discountComposites;
		// The list is emptied so that initDiscounted replays nothing, and each composite is then
		// re-added once.
		this.discountComposites = new ArrayList<DiscountComposite>();

		initDiscounted();

		for (DiscountComposite composite : oldComposites)
		{
			// Pairs each composite with the first composite of the other item that has an equal
			// match key. The other item's composites that have no partner are not carried over.
			for (DiscountComposite otherComposite : basketItem.discountComposites)
			{
				if (composite.getMatchKey().equals(otherComposite.getMatchKey()) == false)
				{
					continue;
				}

				// Composites of type NONE use the base merge; all others use the full quantity
				// merge.
				if (composite.getDiscountType() == DiscountType.NONE)
				{
					composite.mergeBaseByQuantity(this, otherComposite);
				}
				else
				{
					composite.mergeByQuantity(this, otherComposite);
				}

				// The partner has been folded into this composite, so it is unbound from the other
				// item.
				otherComposite.unbind();

				break;
			}

			// Every old composite is re-added, whether merged or not, and its share is subtracted
			// again.
			addDiscountComposite(composite);
		}
	}

	/**
	 * 通过数量进行拆分
	 * 
	 * @param quantity
	 * @return
	 */
	public BasketItem splitByQuantity(BigDecimal quantity)
	{
		// The new item gets the copied descriptive fields; propertyBag and productTagUids are
		// shared by reference, not copied.
		BasketItem basketItem = new BasketItem();

		// The cached match key is copied, so getMatchKey on the new item reuses it without
		// rebuilding.
		basketItem.matchKey = this.matchKey;
		basketItem.customerDiscount = this.customerDiscount;
		basketItem.customerPrice = this.customerPrice;
		basketItem.manualDiscount = this.manualDiscount;
		basketItem.manualPrice = this.manualPrice;
		basketItem.rewardPoint = this.rewardPoint;
		basketItem.propertyBag = this.propertyBag;
		basketItem.disableEntireDiscount = this.disableEntireDiscount;
		basketItem.barcode = this.barcode;
		basketItem.isPoint = this.isPoint;
		basketItem.disableMergeAndSplit = this.disableMergeAndSplit;
		basketItem.isGift = this.isGift;
		basketItem.categoryUid = this.categoryUid;
		basketItem.name = this.name;
		basketItem.productTagUids = this.productTagUids;
		basketItem.sellPriceContainsTaxFee = this.sellPriceContainsTaxFee;
		basketItem.taxFeeRate = this.taxFeeRate;
		basketItem.retailPrice = this.retailPrice;
		basketItem.rewardPointType = this.rewardPointType;
		basketItem.disableDiscount = this.disableDiscount;
		basketItem.isScaleWeighing = this.isScaleWeighing;

		basketItem.productUid = this.productUid;
		basketItem.sellPrice = this.sellPrice;
		basketItem.batchUid = this.batchUid;

		// Add-on items are cloned, so discounts shared on one item do not change the other item's
		// add-ons.
		for (AdditionalPriceItem priceItem : additionalPriceItems)
		{
			AdditionalPriceItem addItem = priceItem.clone();
			basketItem.additionalPriceItems.add(addItem);
		}

		// The new item takes the requested quantity and this one keeps the rest, e.g. 5 split by 2
		// leaves 3 here. Nothing checks that the requested amount is at most the current quantity.
		basketItem.quantity = quantity;
		this.quantity = this.quantity.subtract(quantity);

		// The composites are set aside and the list is emptied, so both initDiscounted calls start
		// from the list prices.
		List<DiscountComposite> oldComposites = this.discountComposites;
		this.discountComposites = new ArrayList<DiscountComposite>();

		//拆分后初始化各项数据
		basketItem.initDiscounted();
		initDiscounted();

		for (DiscountComposite composite : oldComposites)
		{
			// Each composite is split between the two items; this one's part is re-added here, and
			// the returned part is added to the new item.
			DiscountComposite otherComposite = composite.splitByQuantity(basketItem, this);

			addDiscountComposite(composite);
			basketItem.addDiscountComposite(otherComposite);
		}

		return basketItem;
	}

	/**
	 * 优惠组件分组
	 * 
	 * @return
	 */
	public List<DiscountComposite> groupDiscountComposites()
	{
		// Builds unbound summary composites, one per combination of group object, discount type
		// and calculate type. Groups are compared by reference.
		List<DiscountComposite> groupComposites = new ArrayList<DiscountComposite>();

		for (DiscountComposite discountComposite : discountComposites)
		{
			DiscountComposite groupDiscountComposite = null;
			for (DiscountComposite groupComposite : groupComposites)
			{
				if (groupComposite.getDiscountCompositeGroup() != discountComposite.getDiscountCompositeGroup())
				{
					continue;
				}

				if (groupComposite.getDiscountType() != discountComposite.getDiscountType())
				{
					continue;
				}

				if (groupComposite.getCalculateType() != discountComposite.getCalculateType())
				{
					continue;
				}

				groupDiscountComposite = groupComposite;
			}

			// The first composite seen in a group sets that group's quantity and discount rate;
			// later ones only add to the sums below.
			if (groupDiscountComposite == null)
			{
				groupDiscountComposite = new DiscountComposite(discountComposite.getDiscountCompositeGroup());
				groupDiscountComposite.setBasketItem(this);
				groupDiscountComposite.setDiscountType(discountComposite.getDiscountType());
				groupDiscountComposite.setCalculateType(discountComposite.getCalculateType());
				groupDiscountComposite.setQuantity(discountComposite.getQuantity());
				groupDiscountComposite.setDiscount(discountComposite.getDiscount());

				groupComposites.add(groupDiscountComposite);
			}

			// Base and discount amounts, plus points, are summed across every composite in the
			// group.
			groupDiscountComposite.setCredentialMoney(groupDiscountComposite.getCredentialMoney()
									.add(discountComposite.getCredentialMoney()));
			groupDiscountComposite.setCredentialPrice(groupDiscountComposite.getCredentialPrice()
									.add(discountComposite.getCredentialPrice()));
			groupDiscountComposite.setDiscountMoney(groupDiscountComposite.getDiscountMoney()
									.add(discountComposite.getDiscountMoney()));
			groupDiscountComposite.setDiscountPrice(groupDiscountComposite.getDiscountPrice()
									.add(discountComposite.getDiscountPrice()));
			groupDiscountComposite.setCustomerPoint(groupDiscountComposite.getCustomerPoint()
									.add(discountComposite.getCustomerPoint()));
			groupDiscountComposite.setMoneyFromCustomerPoint(groupDiscountComposite.getMoneyFromCustomerPoint().add(discountComposite
									.getMoneyFromCustomerPoint()));
		}

		return groupComposites;
	}

	/**
	 * 计算包含税费的费用总额
	 * 
	 * @param discountMode
	 * @return
	 */
	public BigDecimal getTotalMoneyWithTax(DiscountMode discountMode)
	{
		// Adds tax on top only when the rate is set and the price does not include tax. For
		// example, 100 at 5.5 gives 100 + 5.50 = 105.50.
		BigDecimal totalMoneyWithoutTax = getTotalMoney(discountMode);
		return needCollectTax() == true	? (totalMoneyWithoutTax.add(MoneyUtil.toPrice(totalMoneyWithoutTax.multiply(taxFeeRate)
				.divide(MoneyUtil.ONE_HUNDRED, MoneyUtil.DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP))))
																		: totalMoneyWithoutTax;
	}

	/**
	 * 计算包含税费的费用单价
	 * 
	 * @param discountMode
	 * @return
	 */
	public BigDecimal getTotalPriceWithTax(DiscountMode discountMode)
	{
		// Same rule as the money total, but on unit prices, rounded with toQuantityScale.
		BigDecimal totalPriceWithoutTax = getTotalPrice(discountMode);
		return needCollectTax() == true	? (totalPriceWithoutTax.add(MoneyUtil.toQuantityScale(totalPriceWithoutTax
				.multiply(taxFeeRate).divide(MoneyUtil.ONE_HUNDRED, MoneyUtil.DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP))))
																			: totalPriceWithoutTax;
	}

	/**
	 * 获得总的费用金额，包含商品的费用以及附加费的费用
	 * 
	 * @param discountMode 活动模式
	 * @return
	 */
	public BigDecimal getTotalMoney(DiscountMode discountMode)
	{
		// Requires initDiscounted to have run. A null mode counts goods plus every add-on;
		// Enjoy_Promotion counts goods plus the add-ons that take discounts.
		if (discountMode == null)
		{
			return discountedSellMoney.add(getTotalAdditionalMoney(discountMode, null));
		}

		if (discountMode.equals(DiscountMode.Enjoy_Promotion))
		{
			return discountedSellMoney.add(getTotalAdditionalMoney(discountMode, null));
		}
		else if (discountMode.equals(DiscountMode.No_Enjoy_Promotion))
		{
			// The non-promotion total counts only the add-ons that do not take discounts, and no
			// goods.
			return getTotalAdditionalMoney(discountMode, null);
		}

		// Any other mode yields zero.
		return BigDecimal.ZERO;
	}

	/**
	 * 获得费用单价
	 * 
	 * @param discountMode
	 * @return
	 */
	public BigDecimal getTotalPrice(DiscountMode discountMode)
	{
		// Uses the same mode rules as getTotalMoney, on current discounted unit prices.
		if (discountMode == null)
		{
			return discountedSellPrice.add(getTotalAdditionalPrice(discountMode, null));
		}

		if (discountMode.equals(DiscountMode.Enjoy_Promotion))
		{
			return discountedSellPrice.add(getTotalAdditionalPrice(discountMode, null));
		}
		else if (discountMode.equals(DiscountMode.No_Enjoy_Promotion))
		{
			return getTotalAdditionalPrice(discountMode, null);
		}

		return BigDecimal.ZERO;
	}

	/**
	 * 获得原始金额
	 * 
	 * @param discountMode
	 * @return
	 */
	public BigDecimal getTotalOriginalMoney(DiscountMode discountMode)
	{
		// The unit sum is multiplied by quantity and rounded once, e.g. (10 + 0.5) × 3 = 31.50.
		BigDecimal originalPrice = getTotalOriginalPrice(discountMode);
		return MoneyUtil.toPrice(originalPrice.multiply(quantity));
	}

	/**
	 * 获得原始价格
	 * 
	 * @param discountMode
	 * @return
	 */
	public BigDecimal getTotalOriginalPrice(DiscountMode discountMode)
	{
		// Uses the undiscounted sellPrice and the add-ons' original prices, with the same mode
		// filtering as getTotalPrice.
		if (discountMode == null)
		{
			return sellPrice.add(getTotalOriginalAdditionalPrice(discountMode, null));
		}

		if (discountMode.equals(DiscountMode.Enjoy_Promotion))
		{
			return sellPrice.add(getTotalOriginalAdditionalPrice(discountMode, null));
		}
		else if (discountMode.equals(DiscountMode.No_Enjoy_Promotion))
		{
			return getTotalOriginalAdditionalPrice(discountMode, null);
		}

		return BigDecimal.ZERO;
	}

	/**
	 * 获得总税费金额
	 * 
	 * @param discountMode
	 * @return
	 */
	public BigDecimal getTotalTaxMoney(DiscountMode discountMode)
	{
		// The per-unit tax is multiplied by quantity and rounded once.
		BigDecimal taxPrice = getTotalTaxPrice(discountMode);
		return MoneyUtil.toPrice(taxPrice.multiply(quantity));
	}

	/**
	 * 获得总税费费用单价
	 * 
	 * @param discountMode
	 * @return
	 */
	public BigDecimal getTotalTaxPrice(DiscountMode discountMode)
	{
		// With no rate there is no tax to report.
		if (taxFeeRate == null)
		{
			return BigDecimal.ZERO;
		}

		// 金额本身包含了税
		if (sellPriceContainsTaxFee == true)
		{
			// For an inclusive price, tax = price − price / (1 + rate / 100), e.g. 105.5 at 5.5
			// gives 5.5. This is based on original prices, not discounted ones.
			BigDecimal totalPrice = getTotalOriginalPrice(discountMode);
			return MoneyUtil.toQuantityScale(totalPrice.subtract(totalPrice.divide(
									taxFeeRate.divide(MoneyUtil.ONE_HUNDRED, MoneyUtil.DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP).add(BigDecimal.ONE),
									MoneyUtil.DEFAULT_SCALE,
									BigDecimal.ROUND_HALF_UP)));
		}
		//金额不包含税，则需要收取税
		else
		{
			// For an exclusive price, tax = discounted unit total × rate / 100, e.g. 100 at 5.5
			// gives 5.5.
			return MoneyUtil.toQuantityScale(getTotalPrice(discountMode).multiply(taxFeeRate)
									.divide(MoneyUtil.ONE_HUNDRED, MoneyUtil.DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP));
		}
	}

	/**
	 * 获得附加费包含税费后的费用总额
	 * 
	 * @param discountMode
	 * @return
	 */
	public BigDecimal getTotalAdditionalMoneyWithTax(DiscountMode discountMode, String key)
	{
		// Adds tax on top of the add-on money only when tax must be collected; the key narrows the
		// total to one add-on key.
		BigDecimal totalMoneyWithoutTax = getTotalAdditionalMoney(discountMode, key);
		return needCollectTax() == true	? (totalMoneyWithoutTax.add(MoneyUtil.toPrice(totalMoneyWithoutTax.multiply(taxFeeRate)
				.divide(MoneyUtil.ONE_HUNDRED, MoneyUtil.DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP))))
																		: totalMoneyWithoutTax;
	}

	/**
	 * 获得附加费含税费用单价
	 * 
	 * @param discountMode
	 * @return
	 */
	public BigDecimal getTotalAdditionalPriceWithTax(DiscountMode discountMode, String key)
	{
		// The unit price version of the add-on total with tax.
		BigDecimal totalPriceWithoutTax = getTotalAdditionalPrice(discountMode, key);
		return needCollectTax() == true	? (totalPriceWithoutTax.add(MoneyUtil.toQuantityScale(totalPriceWithoutTax
				.multiply(taxFeeRate).divide(MoneyUtil.ONE_HUNDRED, MoneyUtil.DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP))))
																			: totalPriceWithoutTax;
	}

	/**
	 * 获得附加项优惠后金额总和，key不为空时只统计该key的附加项
	 * 
	 * @param discountMode
	 * @param key
	 * @return
	 */
	public BigDecimal getTotalAdditionalMoney(DiscountMode discountMode, String key)
	{
		// A null key sums every add-on allowed by the mode; a non-null key keeps only add-ons with
		// that key.
		BigDecimal totalAdditionalPrice = BigDecimal.ZERO;

		for (AdditionalPriceItem item : additionalPriceItems)
		{
			//不匹配
			if (matchAdditionalItem(item, discountMode, key) == false)
			{
				continue;
			}

			totalAdditionalPrice = totalAdditionalPrice.add(item.getDiscountedMoney());
		}

		return totalAdditionalPrice;
	}

	/**
	 * 获得附加项优惠后单价总和，key不为空时只统计该key的附加项
	 * 
	 * @param discountMode
	 * @param key
	 * @return
	 */
	public BigDecimal getTotalAdditionalPrice(DiscountMode discountMode, String key)
	{
		// Sums the current discounted unit prices, with the same key and mode filter as the money
		// version.
		BigDecimal totalAdditionalPrice = BigDecimal.ZERO;

		for (AdditionalPriceItem item : additionalPriceItems)
		{
			//不匹配
			if (matchAdditionalItem(item, discountMode, key) == false)
			{
				continue;
			}

			totalAdditionalPrice = totalAdditionalPrice.add(item.getDiscountedPrice());
		}

		return totalAdditionalPrice;
	}

	/**
	 * 获得原始的附加金额
	 * 
	 * @param discountMode
	 * @param key
	 * @return
	 */
	public BigDecimal getTotalOriginalAdditionalMoney(DiscountMode discountMode, String key)
	{
		BigDecimal additionalMoney = BigDecimal.ZERO;

		// Original unit prices times quantity, rounded once.
		BigDecimal additionalPrice = getTotalOriginalAdditionalPrice(discountMode, key);
		additionalMoney = additionalMoney.add(MoneyUtil.toPrice(additionalPrice.multiply(quantity)));

		return additionalMoney;
	}

	/**
	 * 获得原始的附加单价
	 * 
	 * @param discountMode
	 * @param key
	 * @return
	 */
	public BigDecimal getTotalOriginalAdditionalPrice(DiscountMode discountMode, String key)
	{
		// Uses the add-ons' original prices, so discounts do not affect this sum.
		BigDecimal totalAdditionalPrice = BigDecimal.ZERO;

		for (AdditionalPriceItem item : additionalPriceItems)
		{
			//不匹配
			if (matchAdditionalItem(item, discountMode, key) == false)
			{
				continue;
			}

			totalAdditionalPrice = totalAdditionalPrice.add(item.getPrice());
		}

		return totalAdditionalPrice;
	}

	/**
	 * 匹配附加项目
	 * 
	 * @param item
	 * @param discountMode
	 * @param key 不为空时要求与附加项的key完全相同
	 * @return
	 */
	private boolean matchAdditionalItem(AdditionalPriceItem item, DiscountMode discountMode, String key)
	{
		// The key is checked first, and a match needs exact equality. An add-on with a null key
		// throws when a key is given.
		if (key != null && item.getKey().equals(key) == false)
		{
			return false;
		}

		// A null mode accepts every add-on.
		if (discountMode == null)
		{
			return true;
		}

		if (discountMode.equals(DiscountMode.Enjoy_Promotion) && item.isEnjoyDiscount() == true)
		{
			return true;
		}

		if (discountMode.equals(DiscountMode.No_Enjoy_Promotion) && item.isEnjoyDiscount() == false)
		{
			return true;
		}

		// A mode other than the two promotion modes matches no add-on.
		return false;
	}

	/**
	 * 获得附加项总税费金额
	 * 
	 * @param discountMode
	 * @param key
	 * @return
	 */
	public BigDecimal getTotalAdditionalTaxMoney(DiscountMode discountMode, String key)
	{
		// Per-unit add-on tax times quantity, rounded once.
		BigDecimal totalTaxPrice = getTotalAdditionalTaxPrice(discountMode, key);
		return MoneyUtil.toPrice(totalTaxPrice.multiply(quantity));
	}

	/**
	 * 获得附加项总税费费用单价
	 * 
	 * @param discountMode
	 * @param key
	 * @return
	 */
	public BigDecimal getTotalAdditionalTaxPrice(DiscountMode discountMode, String key)
	{
		if (taxFeeRate == null)
		{
			return BigDecimal.ZERO;
		}

		// 金额本身包含了税
		if (sellPriceContainsTaxFee == true)
		{
			// An inclusive price extracts tax from the original add-on prices, using the same
			// formula as getTotalTaxPrice.
			BigDecimal originalAdditionalPrice = getTotalOriginalAdditionalPrice(discountMode, key);
			return MoneyUtil.toQuantityScale(originalAdditionalPrice.subtract(originalAdditionalPrice.divide(taxFeeRate
									.divide(MoneyUtil.ONE_HUNDRED, MoneyUtil.DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP)
									.add(BigDecimal.ONE), MoneyUtil.DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP)));
		}
		//金额不包含税，则需要收取税
		else
		{
			// An exclusive price charges tax on the discounted add-on unit prices.
			return MoneyUtil.toQuantityScale(getTotalAdditionalPrice(discountMode, key).multiply(taxFeeRate)
									.divide(MoneyUtil.ONE_HUNDRED, MoneyUtil.DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP));
		}
	}

	/**
	 * 获得优惠后含税的商品总金额
	 * 
	 * @return
	 */
	public BigDecimal getSellMoneyAfterDiscountWithTax()
	{
		// Goods money after discounts, with tax added only when it must be collected.
		return needCollectTax() == true	? (discountedSellMoney.add(MoneyUtil.toPrice(discountedSellMoney.multiply(taxFeeRate)
				.divide(MoneyUtil.ONE_HUNDRED, MoneyUtil.DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP)))) : discountedSellMoney;
	}

	/**
	 * 获得优惠后含税的商品单价
	 * 
	 * @return
	 */
	public BigDecimal getSellPriceAfterDiscountWithTax()
	{
		// Goods unit price after discounts, with tax added only when it must be collected.
		return needCollectTax() == true	? (discountedSellPrice.add(MoneyUtil.toQuantityScale(discountedSellPrice.multiply(taxFeeRate)
				.divide(MoneyUtil.ONE_HUNDRED, MoneyUtil.DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP)))) : discountedSellPrice;
	}

	/**
	 * 获得活动后的售价
	 * 
	 * @return
	 */
	public BigDecimal getSellPriceAfterDiscount()
	{
		return discountedSellPrice;
	}

	/**
	 * 获得活动后的商品售价总金额
	 * 
	 * @return
	 */
	public BigDecimal getSellMoneyAfterDiscount()
	{
		return discountedSellMoney;
	}

	/**
	 * 获得总售金额
	 * 
	 * @return
	 */
	public BigDecimal getSellMoney()
	{
		// Uses the undiscounted sellPrice, so discounts do not affect this value.
		return MoneyUtil.toPrice(sellPrice.multiply(quantity));
	}

	/**
	 * 获得商品的税额费用
	 * 
	 * @return
	 */
	public BigDecimal getSellTaxMoney()
	{
		// Per-unit goods tax times quantity, rounded once.
		BigDecimal totalTaxPrice = getSellTaxPrice();
		return MoneyUtil.toPrice(totalTaxPrice.multiply(quantity));
	}

	/**
	 * 获得商品税费单价
	 * 
	 * @return
	 */
	public BigDecimal getSellTaxPrice()
	{
		if (taxFeeRate == null)
		{
			return BigDecimal.ZERO;
		}

		// 金额本身包含了税
		if (sellPriceContainsTaxFee == true)
		{
			// An inclusive price extracts tax from the original sellPrice.
			return MoneyUtil.toQuantityScale(sellPrice.subtract(sellPrice.divide(taxFeeRate.divide(MoneyUtil.ONE_HUNDRED,
									MoneyUtil.DEFAULT_SCALE,
									BigDecimal.ROUND_HALF_UP).add(BigDecimal.ONE), MoneyUtil.DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP)));
		}
		//金额不包含税，则需要收取税
		else
		{
			// An exclusive price charges tax on the discounted unit price, so discounts lower the
			// tax.
			return MoneyUtil.toQuantityScale(discountedSellPrice.multiply(taxFeeRate)
									.divide(MoneyUtil.ONE_HUNDRED, MoneyUtil.DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP));
		}
	}

	/**
	 * 是否需要收取税费
	 * 
	 * @return
	 */
	public boolean needCollectTax()
	{
		if (taxFeeRate == null)
		{
			return false;
		}

		// Tax is collected only when a rate exists and the price does not already contain it.
		return sellPriceContainsTaxFee == false;
	}

	/**
	 * 获得商品的优惠金额
	 * 
	 * @param discountMode
	 * @param subjectType
	 * @return
	 */
	public BigDecimal getTotalDiscountMoney(DiscountMode discountMode, SubjectType subjectType)
	{
		// Sums the money discount of every composite that accepts this mode and subject type; with
		// no composites the result is zero.
		BigDecimal discountMoney = BigDecimal.ZERO;

		for (DiscountComposite discountComposite : discountComposites)
		{
			if (discountComposite.match(discountMode, subjectType) == false)
			{
				continue;
			}

			discountMoney = discountMoney.add(discountComposite.getDiscountMoney());
		}

		return discountMoney;
	}

	/**
	 * 获得商品优惠单价
	 * 
	 * @param discountMode
	 * @param subjectType
	 * @return
	 */
	public BigDecimal getTotalDiscountPrice(DiscountMode discountMode, SubjectType subjectType)
	{
		// The unit price counterpart of getTotalDiscountMoney.
		BigDecimal discountPrice = BigDecimal.ZERO;

		for (DiscountComposite discountComposite : discountComposites)
		{
			if (discountComposite.match(discountMode, subjectType) == false)
			{
				continue;
			}

			discountPrice = discountPrice.add(discountComposite.getDiscountPrice());
		}

		return discountPrice;
	}

	/**
	 * 获得所有的优惠类型
	 * 
	 * @return
	 */
	public List<DiscountModelType> getDiscountModelTypes()
	{
		// Collects each distinct model type once, in first-seen order, using equals through
		// contains.
		List<DiscountModelType> modelTypes = new ArrayList<DiscountModelType>();
		for (DiscountComposite discountComposite : discountComposites)
		{
			DiscountModelType modelType = discountComposite.getDiscountCompositeGroup().getDiscountModel()
									.getDiscountModelType();
			if (modelTypes.contains(modelType) == true)
			{
				continue;
			}
			modelTypes.add(modelType);
		}
		return modelTypes;
	}

	/**
	 * 返回是否参与指定的优惠模型，判断原则
	 * <li> 1、(购物篮) 禁止参与活动时，只可参与 无计算分类 的活动。
	 * <li> 2、已参与与指定活动匹配且uid相同的活动，则判定为不可参与。
	 * <li> 3、已参与的每个活动须在排除的优惠中，或其可组合的活动中包含指定活动，否则判定为不可参与。
	 * 
	 * @param discountModel
	 * @param exceptDiscountModels 排除的优惠
	 * @return 是否可以参与指定优惠
	 */
	public boolean enjoyDiscountModel(DiscountModel discountModel, List<DiscountModel> exceptDiscountModels)
	{
		// With no composites, the item can take any model it is not blocked from. Otherwise every
		// existing composite must pass both checks below.
		if (disableDiscount == true && DiscountModelTypeUtil
								.isNonPromotionType(discountModel.getDiscountModelType()) == false)
		{
			return false;
		}

		for (DiscountComposite discountComposite : discountComposites)
		{
			// A composite of an equal model with the same product selection rule uid blocks the
			// new model.
			DiscountModel compositeModel = discountComposite.getDiscountCompositeGroup().getDiscountModel();

			//已参与相同的活动
			if (compositeModel.isMatch(discountModel) == true
					&& compositeModel.getPromotionRuleConfiguration().getProductSelectionRule().getUid() == discountModel
							.getPromotionRuleConfiguration().getProductSelectionRule().getUid())
			{
				return false;
			}

			//已参与的活动在排除的优惠中，或其可组合的活动中包含指定活动
			if (BasketItemUtil.containsMatchingModel(exceptDiscountModels, compositeModel) == true
					|| BasketItemUtil.containsMatchingModel(discountComposite.getDiscountCompositeGroup()
							.getCombinedDiscountModels(), discountModel) == true)
			{
				continue;
			}

			return false;
		}

		return true;
	}

	/**
	 * 是否参与指定活动，忽略参与后是否规则被打破的判定，直接判断是否包含类活动
	 * 
	 * @param newDiscountModel
	 * @return
	 */
	public boolean enjoyExceptDiscountModel(DiscountModel newDiscountModel)
	{
		// Unlike the overload with exclusions, this ignores combination rules; any composite of a
		// matching model blocks it.
		if (disableDiscount == true && DiscountModelTypeUtil
								.isNonPromotionType(newDiscountModel.getDiscountModelType()) == false)
		{
			return false;
		}

		for (DiscountComposite discountComposite : discountComposites)
		{
			if (discountComposite.getDiscountCompositeGroup().getDiscountModel().isMatch(newDiscountModel) == true)
			{
				return false;
			}
		}

		return true;
	}

	/**
	 * 是否未参与指定活动列表中的任何活动
	 * 
	 * @param modelsList
	 * @return
	 */
	public boolean enjoyExceptDiscountModel(List<DiscountModel> modelsList)
	{
		// One non-exempt model in the list is enough to block an item that has discounts disabled.
		// An empty list never blocks.
		for (DiscountModel discountModel : modelsList)
		{
			if (disableDiscount == true && DiscountModelTypeUtil
									.isNonPromotionType(discountModel.getDiscountModelType()) == false)
			{
				return false;
			}
		}

		for (DiscountComposite discountComposite : discountComposites)
		{
			// The item is blocked if any of its composites belongs to a model in the list.
			if (BasketItemUtil.containsMatchingModel(modelsList,
																							 discountComposite.getDiscountCompositeGroup().getDiscountModel()) == true)
			{
				return false;
			}
		}

		return true;
	}

	/**
	 * 指定活动是否应用了该商品
	 * 
	 * @param discountModel
	 * @return
	 */
	public boolean hasDiscountModel(DiscountModel discountModel)
	{
		// Returns true as soon as one composite's model matches; the result depends on the model's
		// current match type.
		for (DiscountComposite discountComposite : discountComposites)
		{
			if (discountComposite.getDiscountCompositeGroup().getDiscountModel().isMatch(discountModel) == true)
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * 是否应用过任何一种优惠模型
	 * 
	 * @return
	 */
	public boolean hasAnyDiscountModel()
	{
		// True once at least one composite is stored, whatever its amount.
		return discountComposites.size() > 0;
	}

	/**
	 * 判断篮子中是否落实过某个类型的优惠
	 * 
	 * @param discountType
	 * @return
	 */
	public boolean hasDiscountType(DiscountType discountType)
	{
		for (DiscountComposite discountComposite : discountComposites)
		{
			// Enum identity comparison against each composite's type.
			if (discountComposite.getDiscountType() == discountType)
			{
				return true;
			}
		}

		return false;
	}

	@Override
	public BasketItem clone()
	{
		BasketItem item = null;

		try
		{
			// Object.clone copies field references, so both items share propertyBag, the add-on
			// list, the tag list and the composite list.
			item = (BasketItem) super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			// The class implements Cloneable, so this branch does not run; if it did, the method
			// would return null.
			e.printStackTrace();
		}

		return item;
	}

	public String getMatchKey()
	{
		// Builds the static part once and caches it in matchKey. Later changes to those fields do
		// not alter the cached part, and null fields print as "null".
		StringBuilder builder = new StringBuilder();

		if (this.matchKey == null)
		{
			builder.append("ProductUid=");
			builder.append(this.productUid);
			builder.append(";");
			builder.append("SellPrice=");
			builder.append(this.sellPrice);
			builder.append(";");
			builder.append("RetailPrice=");
			builder.append(this.retailPrice);
			builder.append(";");
			builder.append("CustomerDiscount=");
			builder.append(this.customerDiscount);
			builder.append(";");
			builder.append("CustomerPrice=");
			builder.append(this.customerPrice);
			builder.append(";");
			builder.append("ManualDiscount=");
			builder.append(this.manualDiscount);
			builder.append(";");
			builder.append("ManualPrice=");
			builder.append(this.manualPrice);
			builder.append(";");
			builder.append("DisableDiscount=");
			builder.append(this.disableDiscount);
			builder.append(";");
			builder.append("DisableMergeAndSplit=");
			builder.append(this.disableMergeAndSplit);
			builder.append(";");
			builder.append("Barcode=");
			builder.append(this.barcode);
			builder.append(";");
			builder.append("CategoryUid=");
			builder.append(this.categoryUid);
			builder.append(";");

			builder.append("PropertyBag=");
			// propertyBag must be non-null here, because its own key is embedded.
			builder.append(this.propertyBag.getMatchKey());
			builder.append(";");

			// Each add-on adds its own key, in list order, so the same add-ons in a different
			// order give a different key.
			for (AdditionalPriceItem item : this.getAdditionalPriceItems())
			{
				builder.append("AdditionalPriceItem=");
				builder.append(item.getMatchKey());
				builder.append(";");
			}

			this.matchKey = builder.toString();
		}
		else
		{
			builder.append(this.matchKey);
		}

		//加上动态参数
		for (DiscountComposite discountComposite : this.discountComposites)
		{
			builder.append("DiscountComposite=");
			builder.append(discountComposite.getMatchKey());
			builder.append(";");
		}

		return builder.toString();
	}

	/**
	 * 去除税额的售价
	 * 
	 * @return
	 */
	public BigDecimal getSellPriceWithoutTax()
	{
		// Only an inclusive price is reduced. For example, 105.5 at 5.5 gives 105.5 − 5.5 = 100.
		if (taxFeeRate != null && sellPriceContainsTaxFee == true)
		{
			return sellPrice.subtract(getSellTaxPrice());
		}
		return sellPrice;
	}

	/**
	 * 获得税额
	 * 
	 * @return
	 */
	public BigDecimal getTaxFee()
	{
		// Returns the per-unit goods tax, the same value as getSellTaxPrice.
		return getSellTaxPrice();
	}
}
