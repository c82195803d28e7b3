/*
 * Holds one delivery step and exposes only getters. The class declares no constructor or setters,
 * so its values arrive through field-level deserialization, and any field the source omits stays
 * null.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

/**
 * One delivery status step of a logistics order, read from the server's JSON.
 */
public class LogisticsOrderDistributionInfo implements Serializable {

    /**
     * Boxed Integer, so a missing status reads as null. Unboxing it without a null check throws
     * NullPointerException.
     */
    private Integer currentStatus;
    private String content;
    private String deliverName;
    private String deliverTel;
    private String updateTime;

    public Integer getCurrentStatus() {
        return currentStatus;
    }

    public String getContent() {
        return content;
    }

    public String getDeliverName() {
        return deliverName;
    }

    public String getDeliverTel() {
        return deliverTel;
    }

    public String getUpdateTime() {
        return updateTime;
    }
}
