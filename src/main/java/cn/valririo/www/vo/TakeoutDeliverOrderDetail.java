package cn.valririo.www.vo;

import java.io.Serializable;

/**
 * State of a delivery (logistics) order and its steps so far.
 */
public class TakeoutDeliverOrderDetail implements Serializable {

    private int status;
    private LogisticsOrderDistributionInfo[] distributionInfos;

    public int getStatus() {
        return status;
    }

    public LogisticsOrderDistributionInfo[] getDistributionInfos() {
        return distributionInfos;
    }
}
