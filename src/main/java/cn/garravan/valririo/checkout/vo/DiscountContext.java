/*
 * Carries the inputs for one checkout discount calculation: the basket and customer, and flags for
 * which discount sources may be used. It also holds entire-order price or percentage overrides,
 * shipping, service and tax settings, additional rate items and the calculation date. Most members
 * are plain accessors with defaults set at construction. A few derive answers from that state:
 * whether an entire-order price or discount is in force, whether any expected rule item is
 * selected, and the calculation day. The DiscountCredential and PropertyBag are created with the
 * context and have no setters, so callers fill them in place.
 */
package cn.garravan.valririo.checkout.vo;

import cn.garravan.valririo.checkout.promotion.CustomerCategoryPromotion;
import cn.garravan.valririo.checkout.discount4.DateFormatUtil;
import cn.garravan.valririo.checkout.discount4.MoneyUtil;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 结账上下文
 */
public class DiscountContext {
    /** 商品分割类型 */
    private BasketItemDiscountMergeType mergeOrSplitType;
    /**预期使用规则*/
    private ExpectedMatchingRule expectedRule = new ExpectedMatchingRule();
    /**用户ID*/
    private Integer userId;
    /** 购物单 */
    private Basket basket;
    /** 计算过账商品的方式 */
    private int passProductCalMethod = 0;
    /** 客户 */
    private Customer customer;
    /** 是否使用过账商品 */
    private boolean applyPassProduct;
    /** 是否使用积分 */
    private boolean applyCustomerPoint;
    /** 整单折扣（％） */
    private BigDecimal entireDiscount;
    /** 整单金额 */
    private BigDecimal entirePrice;
    /** 预期含附加费用的整单总金额 */
    private BigDecimal expectedEntireTotalAmountWithAdditionalPrice;
    /** 金额向上向下取整 */
    private RoundingType roundingType = RoundingType.NONE;
    /** 包邮差额 */
    private BigDecimal privateFreeShippingGap;
    /** 配送费用 */
    private BigDecimal privateShippingFee;
    /** 是否包邮 */
    private boolean privateIsFreeShipping;
    /** 服务费率 */
    private BigDecimal serviceFeeRate = BigDecimal.ZERO;
    /** 税率 */
    private BigDecimal taxFeeRate = BigDecimal.ZERO;
    /** 折扣计算日期 */
    private Date discountDate = new Date(0);
    /** 附加费用 */
    private List<AdditionalRatePriceItem> additionalRatePriceItems = new ArrayList<AdditionalRatePriceItem>();
    /** 销售类型 */
    private SalesType salesType = SalesType.SALE;
    /** 销售模式 */
    private SalesMode salesMode = SalesMode.retail;
    /** 客户所属分类 */
    private List<CustomerCategoryPromotion> promotionRuleCustomerCategories;
    /** 是否使用积分兑换商品和金额规则 */
    private boolean applyPointExchangeProductAndMoneyRule = false;
    /** 折扣凭证 */
    private DiscountCredential discountCredential = new DiscountCredential();
    /** 特定规则使用的属性 */
    private PropertyBag propertyBag = new PropertyBag();
    /** 是否自动匹配过账商品 */
    private boolean passProductShallAutoMatch = true;
    /** 支付方式 */
    private List<Paymethod> paymethods = new ArrayList<Paymethod>();
    /** 是否赠送随机券 */
    private boolean rewardRandomCoupon;
    /** 预期使用的会员过账商品UID */
    private List<Long> expectedCustomerPassProductUids = new ArrayList<Long>();

    /**
     * Replaces the epoch placeholder from the field declaration with the current time, so a new
     * context calculates as of its creation unless setDiscountDate is called.
     */
    public DiscountContext() {
        this.discountDate = new Date();
    }

    public BasketItemDiscountMergeType getMergeOrSplitType() {
        return mergeOrSplitType;
    }

    public void setMergeOrSplitType(BasketItemDiscountMergeType mergeOrSplitType) {
        this.mergeOrSplitType = mergeOrSplitType;
    }

    /**
     * Starts as a fresh, empty rule, so hasExpectedUseRule returns false until selected items are
     * added.
     */
    public ExpectedMatchingRule getExpectedRule() {
        return expectedRule;
    }

    public void setExpectedRule(ExpectedMatchingRule expectedRule) {
        this.expectedRule = expectedRule;
    }
    
    public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public Basket getBasket() {
        return basket;
    }

    public void setBasket(Basket basket) {
        this.basket = basket;
    }

    /**
     * A plain int that is 0 by default; its meaning is left to the code that reads it.
     */
    public int getPassProductCalMethod() {
        return passProductCalMethod;
    }

    public void setPassProductCalMethod(int passProductCalMethod) {
        this.passProductCalMethod = passProductCalMethod;
    }

    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public boolean getApplyPassProduct() {
        return applyPassProduct;
    }

    public void setApplyPassProduct(boolean applyPassProduct) {
        this.applyPassProduct = applyPassProduct;
    }

    public boolean getApplyCustomerPoint() {
        return applyCustomerPoint;
    }

    public void setApplyCustomerPoint(boolean applyCustomerPoint) {
        this.applyCustomerPoint = applyCustomerPoint;
    }

    /**
     * A percentage; null or exactly 100 means no entire-order discount, as isOpenEntireDiscount
     * checks.
     */
    public BigDecimal getEntireDiscount() {
        return entireDiscount;
    }

    public void setEntireDiscount(BigDecimal entireDiscount) {
        this.entireDiscount = entireDiscount;
    }

    /**
     * Null means no entire-order price is set, which is what isOpenEntirePrice tests.
     */
    public BigDecimal getEntirePrice() {
        return entirePrice;
    }

    public void setEntirePrice(BigDecimal entirePrice) {
        this.entirePrice = entirePrice;
    }

    /**
     * RoundingType.NONE unless set.
     */
    public RoundingType getRoundingType() {
        return roundingType;
    }

    public void setRoundingType(RoundingType roundingType) {
        this.roundingType = roundingType;
    }

    public BigDecimal getFreeShippingGap() {
        return privateFreeShippingGap;
    }

    public void setFreeShippingGap(BigDecimal privateFreeShippingGap) {
        this.privateFreeShippingGap = privateFreeShippingGap;
    }

    public BigDecimal getShippingFee() {
        return privateShippingFee;
    }

    public void setShippingFee(BigDecimal privateShippingFee) {
        this.privateShippingFee = privateShippingFee;
    }

    public boolean getIsFreeShipping() {
        return privateIsFreeShipping;
    }

    public void setIsFreeShipping(boolean privateIsFreeShipping) {
        this.privateIsFreeShipping = privateIsFreeShipping;
    }

    /**
     * Tax and service fee rates default to zero rather than null.
     */
    public BigDecimal getTaxFeeRate() {
        return taxFeeRate;
    }

    public void setTaxFeeRate(BigDecimal taxFeeRate) {
        this.taxFeeRate = taxFeeRate;
    }

    public BigDecimal getServiceFeeRate() {
        return serviceFeeRate;
    }

    public void setServiceFeeRate(BigDecimal serviceFeeRate) {
        this.serviceFeeRate = serviceFeeRate;
    }

    public Date getDiscountDate() {
        return discountDate;
    }

    public void setDiscountDate(Date discountDate) {
        this.discountDate = discountDate;
    }

    /**
     * Round-trips the discount date through DateFormatUtil's format and parse, so the result keeps
     * only what that format holds. A ParseException is swallowed and null is returned.
     */
    public Date getDiscountDay() {
        String dateString = DateFormatUtil.formatDate(discountDate);
        Date date = null;
        try {
            date = DateFormatUtil.parseDate(dateString);
        } catch (ParseException e) {

        }
        return date;
    }

    public List<Long> getExpectedCustomerPassProductUids() {
        return expectedCustomerPassProductUids;
    }

    public void setExpectedCustomerPassProductUids(List<Long> expectedCustomerPassProductUids) {
        this.expectedCustomerPassProductUids = expectedCustomerPassProductUids;
    }

    /**
     * The setter swaps in the caller's list; setAdditionalRatePriceItem then edits whichever list
     * is current.
     */
    public List<AdditionalRatePriceItem> getAdditionalRatePriceItems() {
        return additionalRatePriceItems;
    }

    public void setAdditionalRatePriceItems(List<AdditionalRatePriceItem> additionalRatePriceItems) {
        this.additionalRatePriceItems = additionalRatePriceItems;
    }

    /**
     * Updates the rate of the item whose name matches, or appends a new item if none does, so a
     * name appears once when only this method adds items. Returns the context so calls can be
     * chained.
     */
    public DiscountContext setAdditionalRatePriceItem(String name, BigDecimal rate) {

        AdditionalRatePriceItem additionalRatePriceItem = null;
        for (AdditionalRatePriceItem item : additionalRatePriceItems) {
            // Names compare without regard to case, so "Tip" and "TIP" refer to the same item; the
            // first match wins.
            if (item.getName().equalsIgnoreCase(name)) {
                additionalRatePriceItem = item;
                break;
            }
        }

        if (additionalRatePriceItem == null) {
            additionalRatePriceItem = new AdditionalRatePriceItem();
            additionalRatePriceItem.setName(name);
            additionalRatePriceItems.add(additionalRatePriceItem);
        }

        additionalRatePriceItem.setRate(rate);

        return this;
    }

    /**
     * Defaults to SALE; salesMode likewise defaults to retail.
     */
    public SalesType getSalesType() {
        return salesType;
    }

    public void setSalesType(SalesType salesType) {
        this.salesType = salesType;
    }

    public SalesMode getSalesMode() {
        return salesMode;
    }

    public void setSalesMode(SalesMode salesMode) {
        this.salesMode = salesMode;
    }

    /**
     * Starts null, unlike the list fields, which start empty.
     */
    public List<CustomerCategoryPromotion> getPromotionRuleCustomerCategories() {
        return promotionRuleCustomerCategories;
    }

    public void setPromotionRuleCustomerCategories(List<CustomerCategoryPromotion> promotionRuleCustomerCategories) {
        this.promotionRuleCustomerCategories = promotionRuleCustomerCategories;
    }

    public boolean getApplyPointExchangeProductAndMoneyRule() {
        return applyPointExchangeProductAndMoneyRule;
    }

    public void setApplyPointExchangeProductAndMoneyRule(boolean applyPointExchangeProductAndMoneyRule) {
        this.applyPointExchangeProductAndMoneyRule = applyPointExchangeProductAndMoneyRule;
    }

    /**
     * There is no setter: coupons, cash coupons and shopping cards are added to this instance.
     */
    public DiscountCredential getDiscountCredential() {
        return discountCredential;
    }

    public PropertyBag getPropertyBag() {
        return propertyBag;
    }

    /**
     * True by default.
     */
    public boolean getPassProductShallAutoMatch() {
        return passProductShallAutoMatch;
    }

    public void setPassProductShallAutoMatch(boolean passProductShallAutoMatch) {
        this.passProductShallAutoMatch = passProductShallAutoMatch;
    }

    public List<Paymethod> getPaymethods() {
        return paymethods;
    }

    public void setPaymethods(List<Paymethod> paymethods) {
        this.paymethods = paymethods;
    }

    public boolean isRewardRandomCoupon() {
        return rewardRandomCoupon;
    }

    public void setRewardRandomCoupon(boolean rewardRandomCoupon) {
        this.rewardRandomCoupon = rewardRandomCoupon;
    }

    /** 是否存在预期使用规则 */
    public boolean hasExpectedUseRule() {
        // An empty item list short-circuits to false.
        if (expectedRule.getExpectedRuleItems().isEmpty()) {
            return false;
        }

        // Returns true as soon as one item is selected; a list of only unselected items gives
        // false.
        for (ExpectedMatchingRuleItem item : expectedRule.getExpectedRuleItems()) {
            if (item.getSelected() == true) {
                return true;
            }
        }

        return false;
    }

    /**
     * Any non-null entire price counts, zero included.
     */
    public boolean isOpenEntirePrice() {
        return entirePrice != null;
    }

    public boolean isOpenEntireDiscount() {
        // compareTo ignores scale, so 100 and 100.00 both mean no discount, and null also counts
        // as off. Example: 90 gives true.
        return entireDiscount != null && entireDiscount.compareTo(MoneyUtil.ONE_HUNDRED) != 0;
    }

}
