/*
 * Message naming one hang item by its order and item uids, with its new price, discount and
 * quantity. It has setters only and is not Serializable.
 */
package cn.valririo.www.mo;

import java.math.BigDecimal;

/**
 * A changed hang item: its new price, discount and quantity.
 */
public class SocketHangItemChange {
    /**
     * Together with hangOrderItemUid it locates the changed item; both are primitive and read 0
     * until set.
     */
    private long hangOrderUid;
    private long hangOrderItemUid;
    private BigDecimal price;
    private BigDecimal discount;
    private BigDecimal quantity;

    public void setHangOrderUid(long hangOrderUid) {
        this.hangOrderUid = hangOrderUid;
    }

    public void setHangOrderItemUid(long hangOrderItemUid) {
        this.hangOrderItemUid = hangOrderItemUid;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }
}
