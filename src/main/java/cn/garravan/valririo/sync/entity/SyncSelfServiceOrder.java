/*
 * Read-only header of one self-service order: its number, customer details, area and table names,
 * people count, a comment and a creation time kept as a string. SyncSelfServiceOrderItem also
 * holds an orderNo field.
 */
package cn.garravan.valririo.sync.entity;

/**
 * Synced record (SelfServiceOrder); only the fields the app reads or writes.
 */
public class SyncSelfServiceOrder extends Entity {
    private String orderNo;
    private String customerNumber;
    private String customerName;
    private String customerTel;
    private String restaurantAreaName;
    private String restaurantTableName;
    /**
     * Primitive int, so an unset people count reads as 0.
     */
    private int peopleNum;
    private String comment;
    private String createTime;

    public String getOrderNo() {
        return orderNo;
    }

    public String getCustomerNumber() {
        return customerNumber;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getCustomerTel() {
        return customerTel;
    }

    public String getRestaurantAreaName() {
        return restaurantAreaName;
    }

    public String getRestaurantTableName() {
        return restaurantTableName;
    }

    public int getPeopleNum() {
        return peopleNum;
    }

    public String getComment() {
        return comment;
    }

    public String getCreateTime() {
        return createTime;
    }
}
