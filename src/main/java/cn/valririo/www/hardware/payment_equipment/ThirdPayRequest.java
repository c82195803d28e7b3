/*
 * Holds a payment request for a device: amount, order number, customer pay method, description,
 * order info text and a request tag. Only amount can be read back.
 */
package cn.valririo.www.hardware.payment_equipment;

import cn.valririo.www.vo.SdkCustomerPayMethod;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 第三方支付请求
 */
public class ThirdPayRequest implements Serializable {
    private BigDecimal amount;
    private String orderNo;
    /**
     * The request is Serializable, so if SdkCustomerPayMethod is not, serializing a request with
     * this field set throws an exception.
     */
    private SdkCustomerPayMethod payMethod;
    private String description;
    private String orderInfo;
    private String requestTag;

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setPayMethod(SdkCustomerPayMethod payMethod) {
        this.payMethod = payMethod;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setOrderInfo(String orderInfo) {
        this.orderInfo = orderInfo;
    }

    public void setRequestTag(String requestTag) {
        this.requestTag = requestTag;
    }
}
