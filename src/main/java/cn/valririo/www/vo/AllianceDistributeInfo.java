package cn.valririo.www.vo;

import java.io.Serializable;

/**
 * Coupon distribution entry of an alliance promotion, read from the server's JSON.
 */
public class AllianceDistributeInfo implements Serializable {

    private String loadCouponDetailUrl;

    public String getLoadCouponDetailUrl() {
        return loadCouponDetailUrl;
    }
}
