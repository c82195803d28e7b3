package cn.valririo.www.alipayface.bean;

import java.io.Serializable;

/**
 * Answer of the Hzf order query; errCode 0 is success and tradeInfo then holds the trade.
 */
public class HzfOrderQuery implements Serializable {
    private int errCode;
    private String errMsg;
    private HzfTradeInfo tradeInfo;

    public int getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public HzfTradeInfo getTradeInfo() {
        return tradeInfo;
    }
}
