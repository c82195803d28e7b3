package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

/**
 * Coupon codes generated for an alliance promotion coupon, read from the server's JSON.
 */
public class AlliancePromotionCode implements Serializable {

    private List<String> promotionCouponCodeList;

    public List<String> getPromotionCouponCodeList() {
        return promotionCouponCodeList;
    }
}
