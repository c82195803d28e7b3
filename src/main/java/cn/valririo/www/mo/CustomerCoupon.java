package cn.valririo.www.mo;

import java.io.Serializable;

/**
 * A coupon code a member holds, as the coupon query returns it. A coupon counts as valid until a check
 * marks it invalid. Two coupons are equal when their codes are equal.
 */
public class CustomerCoupon implements Serializable {
    private String code;
    private long promotionCouponUid;
    private String createdDateTime;
    private String startDate;
    private String expiredDate;
    private boolean valid = true;

    public String getCode() {
        return code;
    }

    public long getPromotionCouponUid() {
        return promotionCouponUid;
    }

    public String getCreatedDateTime() {
        return createdDateTime;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getExpiredDate() {
        return expiredDate;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CustomerCoupon)) {
            return false;
        }
        String other = ((CustomerCoupon) o).code;
        return code == null ? other == null : code.equals(other);
    }

    @Override
    public int hashCode() {
        return code == null ? 0 : code.hashCode();
    }
}
