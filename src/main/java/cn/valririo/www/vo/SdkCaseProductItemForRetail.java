package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Unpacking rule of a case product: how many of the contained product one case holds.
 */
public class SdkCaseProductItemForRetail implements Serializable {

    private long uid;
    private long caseProductUid;
    private long caseItemProductUid;
    private BigDecimal caseItemProductQuantity;

    public long getUid() {
        return uid;
    }

    public long getCaseProductUid() {
        return caseProductUid;
    }

    public long getCaseItemProductUid() {
        return caseItemProductUid;
    }

    public BigDecimal getCaseItemProductQuantity() {
        return caseItemProductQuantity;
    }
}
