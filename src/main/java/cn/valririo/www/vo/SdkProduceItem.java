/*
 * Builds one production record through setters alone: the time, the cashier, the quantity
 * produced, the kind of staff and the producer who did it, and the semi-finished product made. No
 * getters exist.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One production record sent to the server.
 */
public class SdkProduceItem implements Serializable {

    private long uid;
    private String produceTime;
    private long cashierUid;
    private BigDecimal quantity;
    /**
     * Enum-typed, so only a listed kind of staff can be set; PRODUCER is the only constant.
     */
    private OperationStaffType operationStaffType;
    private long producerUid;
    private long semiFinishedProductUid;

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setProduceTime(String produceTime) {
        this.produceTime = produceTime;
    }

    public void setCashierUid(long cashierUid) {
        this.cashierUid = cashierUid;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public void setOperationStaffType(OperationStaffType operationStaffType) {
        this.operationStaffType = operationStaffType;
    }

    public void setProducerUid(long producerUid) {
        this.producerUid = producerUid;
    }

    public void setSemiFinishedProductUid(long semiFinishedProductUid) {
        this.semiFinishedProductUid = semiFinishedProductUid;
    }

    /**
     * Who carried out the production.
     */
    public enum OperationStaffType {
        PRODUCER
    }
}
