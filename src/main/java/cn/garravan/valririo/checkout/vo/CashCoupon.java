package cn.garravan.valririo.checkout.vo;

import cn.garravan.valririo.checkout.promotion.CashCouponRule;

import java.util.Date;

/**
 * A cash coupon handed in with the order: its code, the rule it was issued under and its expiry.
 */
public class CashCoupon {
    private long cashCouponRuleUid;
    private String code;
    private Date expiredDate;
    private CashCouponRule cashCouponRule;

    public long getCashCouponRuleUid() {
        return cashCouponRuleUid;
    }

    public void setCashCouponRuleUid(long cashCouponRuleUid) {
        this.cashCouponRuleUid = cashCouponRuleUid;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setExpiredDate(Date expiredDate) {
        this.expiredDate = expiredDate;
    }

    public CashCouponRule getCashCouponRule() {
        return cashCouponRule;
    }

    public void setCashCouponRule(CashCouponRule cashCouponRule) {
        this.cashCouponRule = cashCouponRule;
    }
}
