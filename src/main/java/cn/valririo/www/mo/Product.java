package cn.valririo.www.mo;

import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.sync.entity.SyncDiscardReason;
import cn.garravan.valririo.sync.entity.SyncProductAttributePackage;
import cn.garravan.valririo.sync.entity.SyncProductCommonAttribute;
import cn.garravan.valririo.sync.entity.SyncProductUnit;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanProductBatchStockItem;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.util.SerializeUtils;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCustomerPassProductCost;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkProductUnit;
import cn.valririo.www.vo.TicketItemPackage;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * A line of the cart, of a stock list or of a hang receipt: an SdkProduct with its quantity and what the
 * sale put on it (tags, remarks, guiders, discounts, combo and hang data, the unit it is counted in).
 * <p>
 * amount is the line's total. A new line starts at sell price × quantity; the discount calculation then
 * sets the discounted total. manualDiscount and promotionDiscount are percentages, 100 meaning none.
 * <p>
 * Two lines are equal when they hold the same product uid.
 */
public class Product implements Serializable {
    private SdkProduct sdkProduct;
    private BigDecimal qty;
    private BigDecimal amount;

    private BigDecimal manualDiscount = NumberUtils.HUNDRED;
    private int manualDiacountType;
    private BigDecimal promotionDiscount = NumberUtils.HUNDRED;
    private long promotionUid;
    private List<DiscountType> discountTypes = new ArrayList<>();
    private List<SdkDiscountDetail> discountDetails;
    private BigDecimal passProductAmount;
    private long promotionPassProductUid;
    private SdkCustomerPassProductCost sdkCustomerPassProductCost;
    private BigDecimal taxFee;
    private BigDecimal serviceFee;
    private ArrayList<MatchSceneMarketingRule> matchSceneMarketingRuleList;
    private SdkNextConsumptionReminder nextConsumptionReminder;

    private List<SdkProductAttribute> tags = new ArrayList<>();
    private String remarks;
    private List<SdkGuider> sdkGuiders;

    private boolean isNoCode;
    private boolean scaleWeighing;
    private int disableMergeAndSplit;
    private Long batchAddUid;
    private long batchId;

    private long groupUid;
    private long groupBatchUId;
    private int groupIndex;
    private int groupPosition;
    private String packageUid;
    private TicketItemPackage ticketItemPackage;

    private Integer flag = 0;
    private long hangItemUid;
    private long hangReceiptUid;
    private String servingTime;
    private Long order;
    private long productOrderItemId;
    private BigDecimal oldQty;

    private String showBarcode;
    private BigDecimal showSellPrice;
    private BigDecimal showMinPrice;
    private BigDecimal showMaxPrice;
    private boolean hasMore;

    private Long productUnitUid;
    private String productUnitName;
    private BigDecimal oldStock;
    private Integer adjustType;
    private boolean hasBatches;
    private List<SyncStockTakingPlanProductBatchStockItem> batchStockItems;
    private BigDecimal lastBuyPrice;
    private SupplierColor supplierColor;
    private SyncDiscardReason syncDiscardReason;

    /**
     * qty may be null (a stock line not counted yet); the amount is then zero.
     */
    public Product(SdkProduct sdkProduct, BigDecimal qty) {
        this.sdkProduct = sdkProduct;
        this.qty = qty;
        this.amount = getOriginalAmount();
    }

    public SdkProduct getSdkProduct() {
        return sdkProduct;
    }

    public void setSdkProduct(SdkProduct sdkProduct) {
        this.sdkProduct = sdkProduct;
    }

    public BigDecimal getQty() {
        return qty;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getManualDiscount() {
        return manualDiscount;
    }

    public void setManualDiscount(BigDecimal manualDiscount) {
        this.manualDiscount = manualDiscount;
    }

    public int getManualDiacountType() {
        return manualDiacountType;
    }

    public void setManualDiacountType(int manualDiacountType) {
        this.manualDiacountType = manualDiacountType;
    }

    public BigDecimal getPromotionDiscount() {
        return promotionDiscount;
    }

    public void setPromotionDiscount(BigDecimal promotionDiscount) {
        this.promotionDiscount = promotionDiscount;
    }

    public long getPromotionUid() {
        return promotionUid;
    }

    public void setPromotionUid(long promotionUid) {
        this.promotionUid = promotionUid;
    }

    public List<DiscountType> getDiscountTypes() {
        return discountTypes;
    }

    public void setDiscountTypes(List<DiscountType> discountTypes) {
        this.discountTypes = discountTypes;
    }

    public List<SdkDiscountDetail> getDiscountDetails() {
        return discountDetails;
    }

    public void setDiscountDetails(List<SdkDiscountDetail> discountDetails) {
        this.discountDetails = discountDetails;
    }

    public BigDecimal getPassProductAmount() {
        return passProductAmount;
    }

    public void setPassProductAmount(BigDecimal passProductAmount) {
        this.passProductAmount = passProductAmount;
    }

    public long getPromotionPassProductUid() {
        return promotionPassProductUid;
    }

    public void setPromotionPassProductUid(long promotionPassProductUid) {
        this.promotionPassProductUid = promotionPassProductUid;
    }

    public SdkCustomerPassProductCost getSdkCustomerPassProductCost() {
        return sdkCustomerPassProductCost;
    }

    public void setSdkCustomerPassProductCost(SdkCustomerPassProductCost sdkCustomerPassProductCost) {
        this.sdkCustomerPassProductCost = sdkCustomerPassProductCost;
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

    public ArrayList<MatchSceneMarketingRule> getMatchSceneMarketingRuleList() {
        return matchSceneMarketingRuleList;
    }

    public void setMatchSceneMarketingRuleList(ArrayList<MatchSceneMarketingRule> matchSceneMarketingRuleList) {
        this.matchSceneMarketingRuleList = matchSceneMarketingRuleList;
    }

    public SdkNextConsumptionReminder getNextConsumptionReminder() {
        return nextConsumptionReminder;
    }

    public void setNextConsumptionReminder(SdkNextConsumptionReminder nextConsumptionReminder) {
        this.nextConsumptionReminder = nextConsumptionReminder;
    }

    public List<SdkProductAttribute> getTags() {
        return tags;
    }

    public void setTags(List<SdkProductAttribute> tags) {
        this.tags = tags;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public List<SdkGuider> getSdkGuiders() {
        return sdkGuiders;
    }

    public void setSdkGuiders(List<SdkGuider> sdkGuiders) {
        this.sdkGuiders = sdkGuiders;
    }

    public boolean getIsNoCode() {
        return isNoCode;
    }

    public void setIsNoCode(boolean isNoCode) {
        this.isNoCode = isNoCode;
    }

    public boolean isScaleWeighing() {
        return scaleWeighing;
    }

    public void setScaleWeighing(boolean scaleWeighing) {
        this.scaleWeighing = scaleWeighing;
    }

    public int getDisableMergeAndSplit() {
        return disableMergeAndSplit;
    }

    public void setDisableMergeAndSplit(int disableMergeAndSplit) {
        this.disableMergeAndSplit = disableMergeAndSplit;
    }

    public Long getBatchAddUid() {
        return batchAddUid;
    }

    public void setBatchAddUid(Long batchAddUid) {
        this.batchAddUid = batchAddUid;
    }

    public long getBatchId() {
        return batchId;
    }

    public void setBatchId(long batchId) {
        this.batchId = batchId;
    }

    public long getGroupUid() {
        return groupUid;
    }

    public void setGroupUid(long groupUid) {
        this.groupUid = groupUid;
    }

    public long getGroupBatchUId() {
        return groupBatchUId;
    }

    public void setGroupBatchUId(long groupBatchUId) {
        this.groupBatchUId = groupBatchUId;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    public int getGroupPosition() {
        return groupPosition;
    }

    public void setGroupPosition(int groupPosition) {
        this.groupPosition = groupPosition;
    }

    public String getPackageUid() {
        return packageUid;
    }

    public void setPackageUid(String packageUid) {
        this.packageUid = packageUid;
    }

    public TicketItemPackage getTicketItemPackage() {
        return ticketItemPackage;
    }

    public void setTicketItemPackage(TicketItemPackage ticketItemPackage) {
        this.ticketItemPackage = ticketItemPackage;
    }

    public Integer getFlag() {
        return flag;
    }

    public void setFlag(Integer flag) {
        this.flag = flag;
    }

    public long getHangItemUid() {
        return hangItemUid;
    }

    public void setHangItemUid(long hangItemUid) {
        this.hangItemUid = hangItemUid;
    }

    public long getHangReceiptUid() {
        return hangReceiptUid;
    }

    public void setHangReceiptUid(long hangReceiptUid) {
        this.hangReceiptUid = hangReceiptUid;
    }

    public String getServingTime() {
        return servingTime;
    }

    public void setServingTime(String servingTime) {
        this.servingTime = servingTime;
    }

    public void setOrder(Long order) {
        this.order = order;
    }

    public long getProductOrderItemId() {
        return productOrderItemId;
    }

    public void setProductOrderItemId(long productOrderItemId) {
        this.productOrderItemId = productOrderItemId;
    }

    public void setOldQty(BigDecimal oldQty) {
        this.oldQty = oldQty;
    }

    public String getShowBarcode() {
        return showBarcode;
    }

    public void setShowBarcode(String showBarcode) {
        this.showBarcode = showBarcode;
    }

    public BigDecimal getShowSellPrice() {
        return showSellPrice;
    }

    public void setShowSellPrice(BigDecimal showSellPrice) {
        this.showSellPrice = showSellPrice;
    }

    public BigDecimal getShowMinPrice() {
        return showMinPrice;
    }

    public void setShowMinPrice(BigDecimal showMinPrice) {
        this.showMinPrice = showMinPrice;
    }

    public BigDecimal getShowMaxPrice() {
        return showMaxPrice;
    }

    public void setShowMaxPrice(BigDecimal showMaxPrice) {
        this.showMaxPrice = showMaxPrice;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public Long getProductUnitUid() {
        return productUnitUid;
    }

    public void setProductUnitUid(Long productUnitUid) {
        this.productUnitUid = productUnitUid;
    }

    public String getProductUnitName() {
        return productUnitName;
    }

    public void setProductUnitName(String productUnitName) {
        this.productUnitName = productUnitName;
    }

    public BigDecimal getOldStock() {
        return oldStock;
    }

    public void setOldStock(BigDecimal oldStock) {
        this.oldStock = oldStock;
    }

    public Integer getAdjustType() {
        return adjustType;
    }

    public void setAdjustType(Integer adjustType) {
        this.adjustType = adjustType;
    }

    public boolean getHasBatches() {
        return hasBatches;
    }

    public void setHasBatches(boolean hasBatches) {
        this.hasBatches = hasBatches;
    }

    public List<SyncStockTakingPlanProductBatchStockItem> getBatchStockItems() {
        return batchStockItems;
    }

    public void setBatchStockItems(List<SyncStockTakingPlanProductBatchStockItem> batchStockItems) {
        this.batchStockItems = batchStockItems;
    }

    public BigDecimal getLastBuyPrice() {
        return lastBuyPrice;
    }

    public void setLastBuyPrice(BigDecimal lastBuyPrice) {
        this.lastBuyPrice = lastBuyPrice;
    }

    public SupplierColor getSupplierColor() {
        return supplierColor;
    }

    public void setSupplierColor(SupplierColor supplierColor) {
        this.supplierColor = supplierColor;
    }

    public SyncDiscardReason getSyncDiscardReason() {
        return syncDiscardReason;
    }

    public void setSyncDiscardReason(SyncDiscardReason syncDiscardReason) {
        this.syncDiscardReason = syncDiscardReason;
    }

    /**
     * Sell price × quantity, before any discount; zero when either is missing. For example, 3 at 2.50
     * gives 7.50.
     */
    public BigDecimal getOriginalAmount() {
        if (sdkProduct == null || sdkProduct.getSellPrice() == null || qty == null) {
            return BigDecimal.ZERO;
        }
        return sdkProduct.getSellPrice().multiply(qty);
    }

    /**
     * The discounted unit price: amount ÷ quantity at 9 places, zero when the quantity is zero or
     * missing. For example, a line of 20 for 4 gives 5.
     */
    public BigDecimal getPriceAfterDiscount() {
        return NumberUtils.divideScaleNine(amount, qty);
    }

    /**
     * The quantity converted from the line's unit to the product's base unit.
     */
    public BigDecimal getBaseUnitQty() {
        return sdkProduct.getBaseUnitQty(qty, productUnitUid);
    }

    /**
     * Name of the product's base unit, "" when it has none.
     */
    public String getBaseUnitName() {
        if (sdkProduct != null) {
            SdkProductUnit baseUnit = sdkProduct.getBaseUnit();
            if (baseUnit != null) {
                SyncProductUnit syncProductUnit = baseUnit.getSyncProductUnit();
                if (syncProductUnit != null) {
                    return syncProductUnit.getName();
                }
            }
        }
        return "";
    }

    /**
     * True when the product has a tag package that must be chosen from (package type above 2).
     */
    public boolean tagHas2Select() {
        List<SyncProductAttributePackage> attributePackages = sdkProduct.getAttributePackages();
        if (attributePackages != null) {
            for (SyncProductAttributePackage attributePackage : attributePackages) {
                if (attributePackage.getPackageType() > 2) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * For a product sold by time, sets the quantity to the time since startTime in the product's sale
     * units: minutes since then ÷ minutes per sale price. For example, 90 minutes at 60 minutes a unit
     * gives 1.5. Other products keep their quantity.
     */
    public void updateTimeQty(String startTime) {
        SyncProductCommonAttribute timeAttribute = sdkProduct.getTimeAttribute();
        if (timeAttribute != null && timeAttribute.getMinutesForSalePrice() != null) {
            BigDecimal minutes = new BigDecimal(DateUtils.minutesSince(startTime));
            BigDecimal unitMinutes = new BigDecimal(timeAttribute.getMinutesForSalePrice().intValue());
            qty = NumberUtils.divideDefaultScale(minutes, unitMinutes);
        }
    }

    /**
     * Same product: the product uids are equal.
     */
    public boolean isSameProduct(Product product) {
        return product != null && sdkProduct != null && product.sdkProduct != null
                && sdkProduct.getUid() == product.sdkProduct.getUid();
    }

    /**
     * Same cart line: the same product on the same hang item. Tags, remarks, guiders and quantity may
     * differ, as they are what an edit of the line changes.
     */
    public boolean isAllSameProduct(Product product) {
        return isSameProduct(product) && hangItemUid == product.hangItemUid;
    }

    /**
     * The count record of this line: its quantity, unit and remarks under the given plan and
     * participant (both may be null). The record's sync uid is the product's category uid, 0 without a
     * category.
     */
    public SdkProductCK productConvert2Ck(Long planUid, Long participantUid) {
        SdkCategory sdkCategory = sdkProduct.getSdkCategory();
        SdkProductCK sdkProductCK = new SdkProductCK(sdkProduct, sdkCategory == null ? 0L : sdkCategory.getUid());
        sdkProductCK.setUpdateStock(qty);
        sdkProductCK.setRemarks(remarks);
        sdkProductCK.setProductUnitUid(productUnitUid);
        sdkProductCK.setProductUnitName(productUnitName);
        sdkProductCK.setUpdateUnitName(productUnitName);
        sdkProductCK.setPlanUid(planUid);
        sdkProductCK.setParticipantUid(participantUid);
        if (adjustType != null) {
            sdkProductCK.setAdjustType(adjustType);
        }
        sdkProductCK.setBatchStockItems(batchStockItems);
        return sdkProductCK;
    }

    /**
     * A copy that shares nothing with this line (through serialization), or null when copying fails.
     */
    public Product deepCopy() {
        return SerializeUtils.deepCopy(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Product)) {
            return false;
        }
        return isSameProduct((Product) o);
    }

    @Override
    public int hashCode() {
        if (sdkProduct == null) {
            return 0;
        }
        long uid = sdkProduct.getUid();
        return (int) (uid ^ (uid >>> 32));
    }
}
