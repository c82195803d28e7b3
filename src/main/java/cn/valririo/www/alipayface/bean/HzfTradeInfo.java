package cn.valririo.www.alipayface.bean;

import java.io.Serializable;

/**
 * A Hzf trade: payStatus is SUCCESS, USERPAYING, NOTPAY or a failure, with payError for the failure.
 */
public class HzfTradeInfo implements Serializable {
    private String tradeId;
    private String transactionId;
    private String payStatus;
    private String payError;

    public String getTradeId() {
        return tradeId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getPayStatus() {
        return payStatus;
    }

    public String getPayError() {
        return payError;
    }
}
