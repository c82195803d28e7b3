/*
 * Mutable record of one order line: product identity, several price figures, quantity, discounts,
 * totals, customer pricing flags, promotion and pass product links, and attributes. orderId, unit
 * and comment have only getters. productPrice, eshopSellPrice, productEShopSellPrice and
 * promotionRuleUid have only setters. No figure is derived from another; totals and profit hold
 * whatever the caller last set.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * One product line of an online (web/take-out) order.
 */
public class Item implements Serializable {

    private long id;
    /**
     * orderId is a Long wrapper while id is a primitive, so orderId can be null and must be
     * checked before unboxing, whereas id defaults to 0.
     */
    private Long orderId;
    private long productUid;
    private String productName;
    private String productBarcode;
    private String unit;
    /**
     * The price fields are independent: setting one never updates another, and productTotalAmount
     * keeps its old value until it is set again.
     */
    private BigDecimal productPrice;
    private BigDecimal productSellPrice;
    /**
     * eshopSellPrice and productEShopSellPrice are two separate fields with separate setters, and
     * assigning one leaves the other unchanged.
     */
    private BigDecimal eshopSellPrice;
    private BigDecimal productEShopSellPrice;
    private BigDecimal productBuyPrice;
    /**
     * Quantity is a BigDecimal, so a weighed amount such as 1.25 stays exact.
     */
    private BigDecimal productQuantity;
    private BigDecimal productDiscount;
    private BigDecimal manualDiscount;
    /**
     * For example, a productSellPrice of 10 with a quantity of 3 does not produce 30 here. Whoever
     * builds the line must set productTotalAmount and productTotalProfit.
     */
    private BigDecimal productTotalAmount;
    private BigDecimal productTotalProfit;
    /**
     * Because the field is named isCustomerDiscount, its accessors are getIsCustomerDiscount and
     * setIsCustomerDiscount, which JavaBeans naming reads as a property called isCustomerDiscount.
     */
    private boolean isCustomerDiscount;
    private BigDecimal customerDiscount;
    private BigDecimal customerPrice;
    /**
     * customerPoint is a boolean read through getCustomerPoint rather than an is-prefixed getter.
     */
    private boolean customerPoint;
    private long promotionRuleUid;
    /**
     * discountTypes and sceneMarketingRule are plain strings held as set; nothing here parses
     * them.
     */
    private String discountTypes;
    private String comment;
    /**
     * The attributes list is stored by reference and is null until setAttributes is called.
     */
    private List<ItemAttribute> attributes;
    private String packageNo;
    /**
     * Primitive uids such as this one and promotionRuleUid read as 0 when never set.
     */
    private long appliedCustomerPassProductUid;
    private String sceneMarketingRule;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Long getOrderId() {
        return orderId;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductBarcode() {
        return productBarcode;
    }

    public void setProductBarcode(String productBarcode) {
        this.productBarcode = productBarcode;
    }

    public String getUnit() {
        return unit;
    }

    public void setProductPrice(BigDecimal productPrice) {
        this.productPrice = productPrice;
    }

    public BigDecimal getProductSellPrice() {
        return productSellPrice;
    }

    public void setProductSellPrice(BigDecimal productSellPrice) {
        this.productSellPrice = productSellPrice;
    }

    public void setEshopSellPrice(BigDecimal eshopSellPrice) {
        this.eshopSellPrice = eshopSellPrice;
    }

    public void setProductEShopSellPrice(BigDecimal productEShopSellPrice) {
        this.productEShopSellPrice = productEShopSellPrice;
    }

    public BigDecimal getProductBuyPrice() {
        return productBuyPrice;
    }

    public void setProductBuyPrice(BigDecimal productBuyPrice) {
        this.productBuyPrice = productBuyPrice;
    }

    public BigDecimal getProductQuantity() {
        return productQuantity;
    }

    public void setProductQuantity(BigDecimal productQuantity) {
        this.productQuantity = productQuantity;
    }

    public BigDecimal getProductDiscount() {
        return productDiscount;
    }

    public void setProductDiscount(BigDecimal productDiscount) {
        this.productDiscount = productDiscount;
    }

    public BigDecimal getManualDiscount() {
        return manualDiscount;
    }

    public void setManualDiscount(BigDecimal manualDiscount) {
        this.manualDiscount = manualDiscount;
    }

    public BigDecimal getProductTotalAmount() {
        return productTotalAmount;
    }

    public void setProductTotalAmount(BigDecimal productTotalAmount) {
        this.productTotalAmount = productTotalAmount;
    }

    public BigDecimal getProductTotalProfit() {
        return productTotalProfit;
    }

    public void setProductTotalProfit(BigDecimal productTotalProfit) {
        this.productTotalProfit = productTotalProfit;
    }

    public boolean getIsCustomerDiscount() {
        return isCustomerDiscount;
    }

    public void setIsCustomerDiscount(boolean isCustomerDiscount) {
        this.isCustomerDiscount = isCustomerDiscount;
    }

    public BigDecimal getCustomerDiscount() {
        return customerDiscount;
    }

    public void setCustomerDiscount(BigDecimal customerDiscount) {
        this.customerDiscount = customerDiscount;
    }

    public BigDecimal getCustomerPrice() {
        return customerPrice;
    }

    public void setCustomerPrice(BigDecimal customerPrice) {
        this.customerPrice = customerPrice;
    }

    public boolean getCustomerPoint() {
        return customerPoint;
    }

    public void setCustomerPoint(boolean customerPoint) {
        this.customerPoint = customerPoint;
    }

    public void setPromotionRuleUid(long promotionRuleUid) {
        this.promotionRuleUid = promotionRuleUid;
    }

    public String getDiscountTypes() {
        return discountTypes;
    }

    public void setDiscountTypes(String discountTypes) {
        this.discountTypes = discountTypes;
    }

    public String getComment() {
        return comment;
    }

    public List<ItemAttribute> getAttributes() {
        return attributes;
    }

    public void setAttributes(List<ItemAttribute> attributes) {
        this.attributes = attributes;
    }

    public String getPackageNo() {
        return packageNo;
    }

    public void setPackageNo(String packageNo) {
        this.packageNo = packageNo;
    }

    public long getAppliedCustomerPassProductUid() {
        return appliedCustomerPassProductUid;
    }

    public void setAppliedCustomerPassProductUid(long appliedCustomerPassProductUid) {
        this.appliedCustomerPassProductUid = appliedCustomerPassProductUid;
    }

    public String getSceneMarketingRule() {
        return sceneMarketingRule;
    }

    public void setSceneMarketingRule(String sceneMarketingRule) {
        this.sceneMarketingRule = sceneMarketingRule;
    }
}
