package cn.valririo.www.mo;

import cn.garravan.valririo.sync.entity.SyncStockTakingPlanProductBatchStockItem;
import cn.valririo.www.util.SerializeUtils;
import cn.valririo.www.vo.SdkProduct;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * A counted product (a row of product_check, or a line of a stock sync): the new stock in its unit, with
 * remarks, the plan and participant of a stock-taking plan, and, for a sync, the quantities actually
 * received. syncUid is the sync the line belongs to; a count without a plan uses the product's category
 * uid there.
 */
public class SdkProductCK implements Serializable {
    private SdkProduct sdkProduct;
    private long syncUid;
    private BigDecimal updateStock;
    private String updateUnitName;
    private String remarks;
    private Long productUnitUid;
    private String productUnitName;
    private Long planUid;
    private Long participantUid;
    private int adjustType;
    private BigDecimal giftQuantity;
    private BigDecimal actualQuantity;
    private BigDecimal actualGiftQuantity;
    private Integer varianceConfirmation;
    private List<SyncStockTakingPlanProductBatchStockItem> batchStockItems;

    public SdkProductCK(SdkProduct sdkProduct, long syncUid) {
        this.sdkProduct = sdkProduct;
        this.syncUid = syncUid;
    }

    public SdkProduct getSdkProduct() {
        return sdkProduct;
    }

    public long getSyncUid() {
        return syncUid;
    }

    public BigDecimal getUpdateStock() {
        return updateStock;
    }

    public void setUpdateStock(BigDecimal updateStock) {
        this.updateStock = updateStock;
    }

    public String getUpdateUnitName() {
        return updateUnitName;
    }

    public void setUpdateUnitName(String updateUnitName) {
        this.updateUnitName = updateUnitName;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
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

    public Long getPlanUid() {
        return planUid;
    }

    public void setPlanUid(Long planUid) {
        this.planUid = planUid;
    }

    public Long getParticipantUid() {
        return participantUid;
    }

    public void setParticipantUid(Long participantUid) {
        this.participantUid = participantUid;
    }

    public int getAdjustType() {
        return adjustType;
    }

    public void setAdjustType(int adjustType) {
        this.adjustType = adjustType;
    }

    public BigDecimal getGiftQuantity() {
        return giftQuantity;
    }

    public void setGiftQuantity(BigDecimal giftQuantity) {
        this.giftQuantity = giftQuantity;
    }

    public BigDecimal getActualQuantity() {
        return actualQuantity;
    }

    public void setActualQuantity(BigDecimal actualQuantity) {
        this.actualQuantity = actualQuantity;
    }

    public BigDecimal getActualGiftQuantity() {
        return actualGiftQuantity;
    }

    public void setActualGiftQuantity(BigDecimal actualGiftQuantity) {
        this.actualGiftQuantity = actualGiftQuantity;
    }

    public Integer getVarianceConfirmation() {
        return varianceConfirmation;
    }

    public void setVarianceConfirmation(Integer varianceConfirmation) {
        this.varianceConfirmation = varianceConfirmation;
    }

    public void setBatchStockItems(List<SyncStockTakingPlanProductBatchStockItem> batchStockItems) {
        this.batchStockItems = batchStockItems;
    }

    /**
     * The counted line as a Product: the product with the new stock as quantity, counted in this
     * record's unit, with its remarks, adjust type and batch items.
     */
    public Product convertToProduct() {
        Product product = new Product(sdkProduct, updateStock);
        product.setProductUnitUid(productUnitUid);
        product.setProductUnitName(productUnitName);
        product.setRemarks(remarks);
        product.setAdjustType(adjustType);
        product.setBatchStockItems(batchStockItems);
        return product;
    }

    /**
     * A copy that shares nothing with this record (through serialization), or null when copying fails.
     */
    public SdkProductCK deepCopy() {
        return SerializeUtils.deepCopy(this);
    }
}
