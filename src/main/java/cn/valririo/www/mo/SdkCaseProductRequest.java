/*
 * A plain request body holding the unpack id, the item product uid, the item rule uid, the least
 * item stock needed and a creation time; it computes nothing and each field is set only through
 * its setter.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Asks the server to unpack a case product into its item product.
 */
public class SdkCaseProductRequest implements Serializable {
    /**
     * The primitive longs read 0 until set.
     */
    private long unPackUid;
    private long caseItemProductUid;
    /**
     * BigDecimal, so a fractional stock quantity fits; null until set.
     */
    private BigDecimal atLeastNeedCaseItemProductStock;
    /**
     * Kept as a string; its format is whatever the caller puts in.
     */
    private String createTime;
    private long caseProductItemRuleUId;

    public long getUnPackUid() {
        return unPackUid;
    }

    public void setUnPackUid(long unPackUid) {
        this.unPackUid = unPackUid;
    }

    public long getCaseItemProductUid() {
        return caseItemProductUid;
    }

    public void setCaseItemProductUid(long caseItemProductUid) {
        this.caseItemProductUid = caseItemProductUid;
    }

    public BigDecimal getAtLeastNeedCaseItemProductStock() {
        return atLeastNeedCaseItemProductStock;
    }

    public void setAtLeastNeedCaseItemProductStock(BigDecimal atLeastNeedCaseItemProductStock) {
        this.atLeastNeedCaseItemProductStock = atLeastNeedCaseItemProductStock;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public long getCaseProductItemRuleUId() {
        return caseProductItemRuleUId;
    }

    public void setCaseProductItemRuleUId(long caseProductItemRuleUId) {
        this.caseProductItemRuleUId = caseProductItemRuleUId;
    }
}
