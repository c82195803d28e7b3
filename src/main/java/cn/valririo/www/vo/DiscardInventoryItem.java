/*
 * Write-only bundle for one discarded product. Callers fill the product identity, prices,
 * category, quantity and reason through setters. The class has no getters, so its values can be
 * read back only from its fields directly.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One discarded product sent in a discard (loss) report.
 */
public class DiscardInventoryItem implements Serializable {

    private long productUid;
    private String barcode;
    private String name;
    private BigDecimal buyPrice;
    private BigDecimal sellPrice;
    private String category;
    /**
     * quantity is a BigDecimal, so a fractional amount such as 0.5 is held exactly.
     */
    private BigDecimal quantity;
    /**
     * The reason text and reasonUid are set separately, and nothing checks that they match.
     */
    private String reason;
    private long reasonUid;

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setBuyPrice(BigDecimal buyPrice) {
        this.buyPrice = buyPrice;
    }

    public void setSellPrice(BigDecimal sellPrice) {
        this.sellPrice = sellPrice;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setReasonUid(long reasonUid) {
        this.reasonUid = reasonUid;
    }
}
