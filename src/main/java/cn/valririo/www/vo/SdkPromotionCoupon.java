/*
 * Holds a coupon template in read-only form: every field has a getter, and none has a setter or
 * constructor argument. Dates and usable hours stay as raw strings, and this class neither parses
 * nor compares them.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

/**
 * A coupon template: its name, dates and the hours it can be used in.
 */
public class SdkPromotionCoupon implements Serializable {

    private long uid;
    private String name;
    private String startDate;
    private String endDate;
    private String avaliableBeginTime;
    private String avaliableEndTime;
    private String description;
    private String couponTemplate;

    public long getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getAvaliableBeginTime() {
        return avaliableBeginTime;
    }

    public String getAvaliableEndTime() {
        return avaliableEndTime;
    }

    public String getDescription() {
        return description;
    }

    public String getCouponTemplate() {
        return couponTemplate;
    }
}
