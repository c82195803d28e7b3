package cn.valririo.www.vo;

import java.io.Serializable;

/**
 * Answer of the server to the creation of a delivery (logistics) order.
 */
public class TakeoutDeliverOrder implements Serializable {

    private String logisticsPlatform;

    public String getLogisticsPlatform() {
        return logisticsPlatform;
    }
}
