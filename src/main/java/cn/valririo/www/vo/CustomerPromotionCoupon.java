package cn.valririo.www.vo;

import cn.valririo.www.mo.CustomerCoupon;

import java.io.Serializable;

/**
 * A coupon held by the customer together with its coupon template.
 */
public class CustomerPromotionCoupon implements Serializable {

    private String code;
    private long promotionCouponUid;
    private String startDate;
    private String expiredDate;
    private String createdDateTime;
    private SdkPromotionCoupon promotionCoupon;
    private boolean manualAdd;

    public String getCode() {
        return code;
    }

    public long getPromotionCouponUid() {
        return promotionCouponUid;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getExpiredDate() {
        return expiredDate;
    }

    public String getCreatedDateTime() {
        return createdDateTime;
    }

    public SdkPromotionCoupon getPromotionCoupon() {
        return promotionCoupon;
    }

    public boolean isManualAdd() {
        return manualAdd;
    }

    /**
     * Builds a {@link CustomerPromotionCoupon} either from a coupon the customer owns or from a
     * code typed in at the till.
     */
    public static class Builder {

        private final CustomerPromotionCoupon coupon = new CustomerPromotionCoupon();

        public Builder(CustomerCoupon customerCoupon, SdkPromotionCoupon promotionCoupon) {
            coupon.code = customerCoupon.getCode();
            coupon.promotionCouponUid = customerCoupon.getPromotionCouponUid();
            coupon.startDate = customerCoupon.getStartDate();
            coupon.expiredDate = customerCoupon.getExpiredDate();
            coupon.createdDateTime = customerCoupon.getCreatedDateTime();
            coupon.promotionCoupon = promotionCoupon;
        }

        /**
         * A coupon entered by code has no dates of its own; the template's dates apply.
         */
        public Builder(boolean manualAdd, String code, SdkPromotionCoupon promotionCoupon) {
            coupon.manualAdd = manualAdd;
            coupon.code = code;
            coupon.promotionCouponUid = promotionCoupon.getUid();
            coupon.promotionCoupon = promotionCoupon;
        }

        public CustomerPromotionCoupon create() {
            return coupon;
        }
    }
}
