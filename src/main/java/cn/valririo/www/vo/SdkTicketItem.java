/*
 * Holds one line of a sales ticket: the product, its prices, quantity, discounts, guiders,
 * attributes, and links to the owning ticket, kitchen item, pre-order item and cycle-product
 * order. All of it moves through getters, setters, and Java or Gson serialization. Most members
 * only store values. Three read quantity together with other fields: getTagsAmount adds up numeric
 * attribute values times quantity, covertQty2Time turns quantity into a day, hour or minute label
 * through the product's time attribute, and clone copies the line with its own quantity and
 * totals.
 */
package cn.valririo.www.vo;

import cn.garravan.valririo.sync.entity.SyncProductCommonAttribute;
import cn.valririo.www.mo.MatchSceneMarketingRule;
import cn.valririo.www.mo.SdkDiscountDetail;
import cn.valririo.www.mo.SdkNextConsumptionReminder;
import cn.valririo.www.mo.SdkSaleGuider;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.util.StringUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements Cloneable so that clone below can call Object.clone, which otherwise throws
 * CloneNotSupportedException.
 */
public class SdkTicketItem implements Serializable, Cloneable {

    private static final long serialVersionUID = -6784890288361986226L;

    private String packageUid; // 关联订单UID

    /**
     * Set by both constructors. The one-argument form leaves every other field at its declared
     * default, so price, quantity and total fields stay null until they are set.
     */
    private long uid; // 订单项的临时UID
    /**
     * Back-reference to the owning ticket. clone keeps the same reference, so a cloned line points
     * at the same ticket object.
     */
    private SdkTicket sdkTicket;// 所属单据对象
    private List<SdkGuider> sdkGuiders; // 导购员
    private SdkProduct sdkProduct; // 商品
    private SdkPromotionRule sdkPromotionRule; //已命中的促销规则
    private String name; // 商品名称
    private BigDecimal buyPrice; // 商品成本
    private BigDecimal sellPrice;// 商品售价
    private BigDecimal customerPrice; // 会员价
    /**
     * Read by getTagsAmount, covertQty2Time and clone, which all call methods on it, so it must be
     * non-null before any of them runs.
     */
    private BigDecimal quantity; // 购买数量(单位=购买重量)
    private BigDecimal totalAmount; // 产生金额
    private BigDecimal totalProfit; // 利润
    private BigDecimal discount; // 折扣
    private BigDecimal customerDiscount; // 客户单品(商品)折扣
    private int isCustomerDiscount; // 客户单品(商品)折扣是否参与单品(商品)折扣(折扣规则)
    private int isCustomerPoint; // 客户单品(商品)积分是否参与积分累计
    private String productAttribute1; // 商品属性1值
    private String productAttribute2; // 商品属性2值
    private List<SdkProductAttribute> sdkProductAttributes; // 多属性值
    private String remarks; // 备注
    private List<String> discountTypes; // 促销类型
    private SdkCustomerPassProductCost sdkCustomerPassProductCost; //商品消耗统计对象
    /**
     * Being transient, Java serialization skips it and a deserialized line reads false; Gson also
     * skips transient fields by default.
     */
    private transient boolean hasRefund; //是否涉及到退菜操作
    private long kitchenOrderItemUid; //关联的厨显单品对象uid
    /**
     * Starts at zero rather than null, so it can be read before any refund step sets it.
     */
    private BigDecimal oldQty = BigDecimal.ZERO;//退菜操作之前的数量
    private BigDecimal taxFee;//品项上的税额
    private BigDecimal serviceFee;//品项上的服务费

    private int disableMergeAndSplit;//是否禁止合并拆分

    private List<SdkDiscountDetail> discountDetails;//参与的营销活动列表

    private long promotionPassProductUid;//享用通票对应的通票商品UID

    private List<SdkSaleGuider> sdkSaleGuiders; //售卖人员

    private String productionDate;  //生产日期

    private int shelfLife;          //保质期

    private BigDecimal oldTotalAmount;//修改数量前的小计金额

    private ArrayList<MatchSceneMarketingRule> matchSceneMarketingRuleList;//命中的场景化营销规则

    private SdkNextConsumptionReminder ticketItemNextConsumptionReminder; // 品项对应的下次消费提醒

    private long productOrderItemId; //关联预点单商品子项UID

    /**
     * Gson reads and writes this field under the JSON key cycleProduct instead of the field name.
     */
    @SerializedName(value = "cycleProduct")
    private SdkTicketCycleProduct sdkTicketCycleProduct; //关联的周期商品订单projection对象


    public SdkTicketItem(long uid) {
        this.uid = uid;
    }

    /**
     * Sets only the listed fields. isCustomerPoint, the attribute list, remarks, fees and the link
     * uids keep their defaults and must be set through setters.
     */
    public SdkTicketItem(long uid, SdkTicket sdkTicket, List<SdkGuider> sdkGuiders, SdkProduct sdkProduct, SdkPromotionRule sdkPromotionRule, String name, BigDecimal buyPrice, BigDecimal sellPrice, BigDecimal customerPrice, BigDecimal quantity, BigDecimal discount, BigDecimal customerDiscount,
                         BigDecimal totalAmount, BigDecimal totalProfit, int isCustomerDiscount, String productAttribute1, String productAttribute2) {
        this.uid = uid;
        this.sdkTicket = sdkTicket;
        this.sdkGuiders = sdkGuiders;
        this.sdkProduct = sdkProduct;
        this.sdkPromotionRule = sdkPromotionRule;
        this.name = name;
        this.buyPrice = buyPrice;
        this.sellPrice = sellPrice;
        this.customerPrice = customerPrice;
        this.quantity = quantity;
        this.discount = discount;
        this.customerDiscount = customerDiscount;
        this.totalAmount = totalAmount;
        this.totalProfit = totalProfit;
        this.isCustomerDiscount = isCustomerDiscount;
        this.productAttribute1 = productAttribute1;
        this.productAttribute2 = productAttribute2;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public SdkTicket getSdkTicket() {
        return sdkTicket;
    }

    public void setSdkTicket(SdkTicket sdkTicket) {
        this.sdkTicket = sdkTicket;
    }

    public List<SdkGuider> getSdkGuiders() {
        return sdkGuiders;
    }

    public void setSdkGuiders(List<SdkGuider> sdkGuiders) {
        this.sdkGuiders = sdkGuiders;
    }

    public SdkProduct getSdkProduct() {
        return sdkProduct;
    }

    public void setSdkProduct(SdkProduct sdkProduct) {
        this.sdkProduct = sdkProduct;
    }

    public SdkPromotionRule getSdkPromotionRule() {
        return sdkPromotionRule;
    }

    public void setSdkPromotionRule(SdkPromotionRule sdkPromotionRule) {
        this.sdkPromotionRule = sdkPromotionRule;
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

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public BigDecimal getTotalProfit() {
        return totalProfit;
    }

    public void setTotalProfit(BigDecimal totalProfit) {
        this.totalProfit = totalProfit;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public BigDecimal getCustomerDiscount() {
        return customerDiscount;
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

    public int getIsCustomerPoint() {
        return isCustomerPoint;
    }

    public void setIsCustomerPoint(int isCustomerPoint) {
        this.isCustomerPoint = isCustomerPoint;
    }

    public String getProductAttribute1() {
        return productAttribute1;
    }

    public void setProductAttribute1(String productAttribute1) {
        this.productAttribute1 = productAttribute1;
    }

    public String getProductAttribute2() {
        return productAttribute2;
    }

    public void setProductAttribute2(String productAttribute2) {
        this.productAttribute2 = productAttribute2;
    }

    public List<SdkProductAttribute> getSdkProductAttributes() {
        return sdkProductAttributes;
    }

    public void setSdkProductAttributes(List<SdkProductAttribute> sdkProductAttributes) {
        this.sdkProductAttributes = sdkProductAttributes;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public List<String> getDiscountTypes() {
        return discountTypes;
    }

    public void setDiscountTypes(List<String> discountTypes) {
        this.discountTypes = discountTypes;
    }

    public SdkCustomerPassProductCost getSdkCustomerPassProductCost() {
        return sdkCustomerPassProductCost;
    }

    public void setSdkCustomerPassProductCost(SdkCustomerPassProductCost sdkCustomerPassProductCost) {
        this.sdkCustomerPassProductCost = sdkCustomerPassProductCost;
    }

    public boolean isHasRefund() {
        return hasRefund;
    }

    public void setHasRefund(boolean hasRefund) {
        this.hasRefund = hasRefund;
    }

    public long getKitchenOrderItemUid() {
        return kitchenOrderItemUid;
    }

    public void setKitchenOrderItemUid(long kitchenOrderItemUid) {
        this.kitchenOrderItemUid = kitchenOrderItemUid;
    }

    public BigDecimal getOldQty() {
        return oldQty;
    }

    public void setOldQty(BigDecimal oldQty) {
        this.oldQty = oldQty;
    }

    public BigDecimal getTaxFee() {
        return taxFee;
    }

    public void setTaxFee(BigDecimal taxFee) {
        this.taxFee = taxFee;
    }

    public BigDecimal getServiceFee() {
        return serviceFee;
    }

    public void setServiceFee(BigDecimal serviceFee) {
        this.serviceFee = serviceFee;
    }

    public int getDisableMergeAndSplit() {
        return disableMergeAndSplit;
    }

    public void setDisableMergeAndSplit(int disableMergeAndSplit) {
        this.disableMergeAndSplit = disableMergeAndSplit;
    }

    public List<SdkDiscountDetail> getDiscountDetails() {
        return discountDetails;
    }

    public void setDiscountDetails(List<SdkDiscountDetail> discountDetails) {
        this.discountDetails = discountDetails;
    }

    public long getPromotionPassProductUid() {
        return promotionPassProductUid;
    }

    public void setPromotionPassProductUid(long promotionPassProductUid) {
        this.promotionPassProductUid = promotionPassProductUid;
    }

    public String getPackageUid() {
        return packageUid;
    }

    public void setPackageUid(String packageUid) {
        this.packageUid = packageUid;
    }

    public List<SdkSaleGuider> getSdkSaleGuiders() {
        return sdkSaleGuiders;
    }

    public void setSdkSaleGuiders(List<SdkSaleGuider> sdkSaleGuiders) {
        this.sdkSaleGuiders = sdkSaleGuiders;
    }

    public String getProductionDate() {
        return productionDate;
    }

    public void setProductionDate(String productionDate) {
        this.productionDate = productionDate;
    }

    public int getShelfLife() {
        return shelfLife;
    }

    public void setShelfLife(int shelfLife) {
        this.shelfLife = shelfLife;
    }

    public BigDecimal getOldTotalAmount() {
        return oldTotalAmount;
    }

    public void setOldTotalAmount(BigDecimal oldTotalAmount) {
        this.oldTotalAmount = oldTotalAmount;
    }

    public ArrayList<MatchSceneMarketingRule> getMatchSceneMarketingRuleList() {
        return matchSceneMarketingRuleList;
    }

    public void setMatchSceneMarketingRuleList(ArrayList<MatchSceneMarketingRule> matchSceneMarketingRuleList) {
        this.matchSceneMarketingRuleList = matchSceneMarketingRuleList;
    }

    public SdkNextConsumptionReminder getTicketItemNextConsumptionReminder() {
        return ticketItemNextConsumptionReminder;
    }

    public void setTicketItemNextConsumptionReminder(SdkNextConsumptionReminder ticketItemNextConsumptionReminder) {
        this.ticketItemNextConsumptionReminder = ticketItemNextConsumptionReminder;
    }

    public long getProductOrderItemId() {
        return productOrderItemId;
    }

    public void setProductOrderItemId(long productOrderItemId) {
        this.productOrderItemId = productOrderItemId;
    }


    public SdkTicketCycleProduct getSdkTicketCycleProduct() {
        return sdkTicketCycleProduct;
    }

    public void setSdkTicketCycleProduct(SdkTicketCycleProduct sdkTicketCycleProduct) {
        this.sdkTicketCycleProduct = sdkTicketCycleProduct;
    }

    /**
     * Object.clone gives a shallow copy, so guiders, product, attribute lists and discount details
     * stay shared with this line. quantity, totalAmount and totalProfit are replaced by add(ZERO)
     * results; all three must be non-null here or a NullPointerException is thrown.
     * disableMergeAndSplit is an int already copied by super.clone, so the setter stores the same
     * value again.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        SdkTicketItem sdkTicketItem = (SdkTicketItem) super.clone();
        sdkTicketItem.setQuantity(quantity.add(BigDecimal.ZERO));
        sdkTicketItem.setTotalAmount(totalAmount.add(BigDecimal.ZERO));
        sdkTicketItem.setTotalProfit(totalProfit.add(BigDecimal.ZERO));
        sdkTicketItem.setDisableMergeAndSplit(disableMergeAndSplit);
        return sdkTicketItem;
    }

    /**
     * Sums each attribute value read as a number, times the line quantity. Attributes with empty
     * values, or values that parse to zero, add nothing. For values "2" and "3.5" with quantity 2,
     * the result is 2×2 + 3.5×2 = 11. With a null or empty attribute list it returns zero.
     */
    public BigDecimal getTagsAmount() {
        BigDecimal tResult = BigDecimal.ZERO;
        if (ListUtil.isNotEmpty(sdkProductAttributes)) {
            for (SdkProductAttribute attribute : sdkProductAttributes) {
                String value = attribute.getAttributeValue();
                if (StringUtils.isNotEmpty(value)) {
                    try {
                        BigDecimal price = NumberUtils.parseOrZero(value);
                        if (price.compareTo(BigDecimal.ZERO) != 0) {
                            tResult = tResult.add(price.multiply(quantity));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return tResult;
    }

    /**
     * The total in minutes is quantity times the product's minutes-for-sale-price count. The day
     * form is tried first, so a total that divides evenly into both days and hours is shown in
     * days. Needs sdkProduct to be non-null, and returns null when the product has no time
     * attribute.
     */
    public String covertQty2Time() {
        SyncProductCommonAttribute ta = sdkProduct.getTimeAttribute();
        if (ta != null) {
            // The minutes count is taken as an int, but quantity may be fractional, so the product
            // can carry a decimal scale.
            BigDecimal minutes = quantity.multiply(new BigDecimal(ta.getMinutesForSalePrice().intValue()));
            // Uses compareTo rather than equals, because a remainder such as 0.0 from a fractional
            // quantity has scale 1 and would not equal BigDecimal.ZERO under equals.
            if (minutes.remainder(NumberUtils.MINUTES_PER_DAY).compareTo(BigDecimal.ZERO) == 0) {
                // The remainder check above makes this division exact, so scale 0 with half-even
                // rounding changes nothing and the label holds a whole number of days.
                return minutes.divide(NumberUtils.MINUTES_PER_DAY, 0, BigDecimal.ROUND_HALF_EVEN) + "天";
            }

            if (minutes.remainder(NumberUtils.SIXTY).compareTo(BigDecimal.ZERO) == 0) {
                return minutes.divide(NumberUtils.SIXTY, 0, BigDecimal.ROUND_HALF_EVEN) + "小时";
            }

            // Reached when neither division is even. The number keeps its own scale, so a total of
            // 45.0 prints as 45.0分钟 rather than 45分钟.
            return minutes + "分钟";
        }

        return null;
    }
}
