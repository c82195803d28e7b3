/*
 * Assembles a kitchen display order through setters: header values such as uid, account, time,
 * order state and type, source, day sequence, remarks, order id, reservation time and web order
 * number, plus the list of product items. Only numberName can be read back through the class, so
 * the object is built once and then handed on whole.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.util.List;

/**
 * An order sent to the kitchen display: its header and its product items.
 */
public class KitchenOrder implements Serializable {
    /**
     * uid and orderId are separate long fields, and each stays 0 until its own setter runs.
     */
    private long uid;
    private String account;
    private String datetime;
    private int mealnotice;
    private int orderState;
    private String orderType;
    private String orderSource;
    private String daySeq;
    private String remarks;
    private String numberName;
    private long orderId;
    private String reservationTime;
    private String webOrderNo;
    private List<SdkKitchenProductItem> productItems;

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public void setMealnotice(int mealnotice) {
        this.mealnotice = mealnotice;
    }

    public void setOrderState(int orderState) {
        this.orderState = orderState;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public void setOrderSource(String orderSource) {
        this.orderSource = orderSource;
    }

    public void setDaySeq(String daySeq) {
        this.daySeq = daySeq;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    /**
     * The only getter, so numberName is the single header value that other code can read from a
     * built order.
     */
    public String getNumberName() {
        return numberName;
    }

    public void setNumberName(String numberName) {
        this.numberName = numberName;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public void setReservationTime(String reservationTime) {
        this.reservationTime = reservationTime;
    }

    public void setWebOrderNo(String webOrderNo) {
        this.webOrderNo = webOrderNo;
    }

    /**
     * Stores the caller's list itself, so items added to that list later also appear in this
     * order.
     */
    public void setProductItems(List<SdkKitchenProductItem> productItems) {
        this.productItems = productItems;
    }
}
