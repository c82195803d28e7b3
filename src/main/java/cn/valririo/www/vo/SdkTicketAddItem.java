/*
 * Holds one sale line as a mutable bean: product, prices, quantity and totals, plus the
 * promotions, guides, attributes, discounts and reminders attached to it. Every value is set
 * separately and no method derives one from another, so totalAmount and totalProfit are not
 * recalculated when the quantity or prices change. Many fields have setters but no getters and are
 * read only reflectively, as through serialization. Unset object fields are null and unset numbers
 * 0.
 */
package cn.valririo.www.vo;

import cn.valririo.www.mo.MatchSceneMarketingRule;
import cn.valririo.www.mo.SdkDiscountDetail;
import cn.valririo.www.mo.SdkNextConsumptionReminder;
import cn.valririo.www.mo.SdkSaleGuider;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * One line of a {@link SdkTicketAdd}.
 */
public class SdkTicketAddItem implements Serializable {

    private long productUid;
    private String name;
    private BigDecimal buyPrice;
    private BigDecimal sellPrice;
    private BigDecimal customerPrice;
    /**
     * BigDecimal keeps fractional quantities such as 0.5 exact; it is null until set.
     */
    private BigDecimal quantity;
    private BigDecimal discount;
    private BigDecimal customerDiscount;
    /**
     * An int kept next to the customerDiscount value; it defaults to 0 when never set.
     */
    private int isCustomerDiscount;
    private BigDecimal totalAmount;
    private BigDecimal totalProfit;
    private String productAttribute1;
    private String productAttribute2;
    /**
     * The long uids here default to 0 when unset, so that cannot be told apart from an explicit 0.
     */
    private long promotionRuleUid;
    private long promotionPassProductUid;
    /**
     * A String, unlike the other uids here, matching the String packageUid kept by
     * TicketItemPackage.
     */
    private String packageUid;
    private long productOrderItemId;
    /**
     * The setter stores the caller's array itself, so later writes to its elements change this
     * line; the boxed elements may be null.
     */
    private Long[] guiderUidList;
    private List<SdkSaleGuider> sdkSaleGuiders;
    private List<SdkTicketAddItemAttribute> ticketItemAttributes;
    private SdkCustomerPassProductCost sdkcustomerPassProductCost;
    private List<SdkDiscountDetail> discountDetails;
    /**
     * Typed as ArrayList rather than List, so the setter accepts only an ArrayList or a subclass
     * of it.
     */
    private ArrayList<MatchSceneMarketingRule> matchSceneMarketingRuleList;
    private TicketItemRemark remark;
    private SdkNextConsumptionReminder ticketItemNextConsumptionReminder;
    private SdkTicketCycleProduct sdkTicketCycleProduct;

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getBuyPrice() {
        return buyPrice;
    }

    public void setBuyPrice(BigDecimal buyPrice) {
        this.buyPrice = buyPrice;
    }

    public BigDecimal getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(BigDecimal sellPrice) {
        this.sellPrice = sellPrice;
    }

    public BigDecimal getCustomerPrice() {
        return customerPrice;
    }

    public void setCustomerPrice(BigDecimal customerPrice) {
        this.customerPrice = customerPrice;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public void setCustomerDiscount(BigDecimal customerDiscount) {
        this.customerDiscount = customerDiscount;
    }

    public int getIsCustomerDiscount() {
        return isCustomerDiscount;
    }

    public void setIsCustomerDiscount(int isCustomerDiscount) {
        this.isCustomerDiscount = isCustomerDiscount;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setTotalProfit(BigDecimal totalProfit) {
        this.totalProfit = totalProfit;
    }

    public void setProductAttribute1(String productAttribute1) {
        this.productAttribute1 = productAttribute1;
    }

    public void setProductAttribute2(String productAttribute2) {
        this.productAttribute2 = productAttribute2;
    }

    public void setPromotionRuleUid(long promotionRuleUid) {
        this.promotionRuleUid = promotionRuleUid;
    }

    public void setPromotionPassProductUid(long promotionPassProductUid) {
        this.promotionPassProductUid = promotionPassProductUid;
    }

    public void setPackageUid(String packageUid) {
        this.packageUid = packageUid;
    }

    public void setProductOrderItemId(long productOrderItemId) {
        this.productOrderItemId = productOrderItemId;
    }

    public void setGuiderUidList(Long[] guiderUidList) {
        this.guiderUidList = guiderUidList;
    }

    public void setSdkSaleGuiders(List<SdkSaleGuider> sdkSaleGuiders) {
        this.sdkSaleGuiders = sdkSaleGuiders;
    }

    /**
     * Returns the stored list itself, so attributes added through it change this line directly.
     */
    public List<SdkTicketAddItemAttribute> getTicketItemAttributes() {
        return ticketItemAttributes;
    }

    public void setTicketItemAttributes(List<SdkTicketAddItemAttribute> ticketItemAttributes) {
        this.ticketItemAttributes = ticketItemAttributes;
    }

    public void setSdkcustomerPassProductCost(SdkCustomerPassProductCost sdkcustomerPassProductCost) {
        this.sdkcustomerPassProductCost = sdkcustomerPassProductCost;
    }

    public void setDiscountDetails(List<SdkDiscountDetail> discountDetails) {
        this.discountDetails = discountDetails;
    }

    public void setMatchSceneMarketingRuleList(ArrayList<MatchSceneMarketingRule> matchSceneMarketingRuleList) {
        this.matchSceneMarketingRuleList = matchSceneMarketingRuleList;
    }

    public void setRemark(TicketItemRemark remark) {
        this.remark = remark;
    }

    public void setTicketItemNextConsumptionReminder(SdkNextConsumptionReminder ticketItemNextConsumptionReminder) {
        this.ticketItemNextConsumptionReminder = ticketItemNextConsumptionReminder;
    }

    public void setSdkTicketCycleProduct(SdkTicketCycleProduct sdkTicketCycleProduct) {
        this.sdkTicketCycleProduct = sdkTicketCycleProduct;
    }
}
