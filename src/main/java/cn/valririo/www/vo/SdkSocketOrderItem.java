/*
 * One product line of an online order: product identity, prices, quantity, totals, discount and
 * customer flags, promotion links and chosen attributes. All fields are read-only here. Price,
 * quantity, total and discount values are strings, while customer and buy prices and the e-shop
 * prices are BigDecimal, so mixing them needs a parse first.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * One product line of an {@link SdkSocketOrder}.
 */
public class SdkSocketOrderItem implements Serializable {

    private long appliedCustomerPassProductUid;
    private BigDecimal customerDiscount;
    private BigDecimal customerPrice;
    private String discountTypes;
    /**
     * A separate field from productEShopSellPrice. Nothing here links the two or keeps them equal.
     */
    private BigDecimal eshopsellprice;
    private long id;
    /**
     * The getters for this flag and isCustomerPoint are named getIsX rather than isX.
     */
    private boolean isCustomerDiscount;
    private boolean isCustomerPoint;
    private String packageNo;
    private String productBarcode;
    private BigDecimal productBuyPrice;
    private String productDiscount;
    private BigDecimal productEShopSellPrice;
    private String productName;
    /**
     * Price, quantity and totals are text. Parsing them fails on null or non-numeric values.
     */
    private String productPrice;
    private String productQuantity;
    private String productTotalAmount;
    private String productTotalProfit;
    private long productUid;
    private long promotionRuleUid;
    private String sceneMarketingRule;
    /**
     * Attributes compare equal by uid alone, so putting this list into a set collapses any entries
     * that share a uid.
     */
    private List<SdkProductAttribute> sdkProductAttributes;

    public long getAppliedCustomerPassProductUid() {
        return appliedCustomerPassProductUid;
    }

    public BigDecimal getCustomerDiscount() {
        return customerDiscount;
    }

    public BigDecimal getCustomerPrice() {
        return customerPrice;
    }

    public String getDiscountTypes() {
        return discountTypes;
    }

    public BigDecimal getEshopsellprice() {
        return eshopsellprice;
    }

    public long getId() {
        return id;
    }

    public boolean getIsCustomerDiscount() {
        return isCustomerDiscount;
    }

    public boolean getIsCustomerPoint() {
        return isCustomerPoint;
    }

    public String getPackageNo() {
        return packageNo;
    }

    public String getProductBarcode() {
        return productBarcode;
    }

    public BigDecimal getProductBuyPrice() {
        return productBuyPrice;
    }

    public String getProductDiscount() {
        return productDiscount;
    }

    public BigDecimal getProductEShopSellPrice() {
        return productEShopSellPrice;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public String getProductQuantity() {
        return productQuantity;
    }

    public String getProductTotalAmount() {
        return productTotalAmount;
    }

    public String getProductTotalProfit() {
        return productTotalProfit;
    }

    public long getProductUid() {
        return productUid;
    }

    public long getPromotionRuleUid() {
        return promotionRuleUid;
    }

    public String getSceneMarketingRule() {
        return sceneMarketingRule;
    }

    public List<SdkProductAttribute> getSdkProductAttributes() {
        return sdkProductAttributes;
    }
}
