/*
 * Turns per-account configuration values into boolean switches for the checkout discount logic.
 * Each value is fetched from the PromotionRepository singleton by the account uid and a fixed
 * numeric key. Every method does a fresh lookup on each call and caches nothing, so the answer
 * always reflects what the repository returns at that moment. Most switches are on only for an
 * exact "1". A few negate that test, so they are on by default when the value is missing.
 */
package cn.garravan.valririo.checkout.vo;

import cn.garravan.valririo.checkout.repository.PromotionRepository;

public class DiscountSwitch {
    
    public static boolean shoppingCardUnsuperPromotion(Integer accountUid) {
        String config = PromotionRepository.getInstance().getConfigValue(accountUid, 1002);
        // Calling equals on the literal means a null config gives false instead of throwing. Empty
        // strings and any value other than "1" also give false.
        return "1".equals(config);
    }
    
    /**
     * 
     * 优惠券使用后是否送券（0：不送，1：送）
     */
    public static boolean rewardCouponWhenCouponApplied(Integer accountUid) {
        String config = PromotionRepository.getInstance().getConfigValue(accountUid, 166);
        return "1".equals(config);
    }

    public static boolean comboShallAutoMatch(Integer accountUid) {
        String config = PromotionRepository.getInstance().getConfigValue(accountUid, 181);
        // Inverted test: a missing or unexpected value counts as on, and only an explicit "0"
        // turns the switch off.
        return !"0".equals(config);
    }

    /**
     *  使用通票的商品是否需要累计金额
     */
    public static boolean usePassProductNeedGaingPoint(Integer accountUid) {
        String config = PromotionRepository.getInstance().getConfigValue(accountUid, 603);
        return "1".equals(config);
    }

    /**
     * 附加费用后计税
     */
    public static boolean serviceFeeLevyTax(Integer accountUid) {
        String config = PromotionRepository.getInstance().getConfigValue(accountUid, 132);
        return "1".equals(config);
    }

    /**
     * 附加费折扣后计算
     */
    public static boolean serviceFeeBaseOnDiscountResult(Integer accountUid) {
        String config = PromotionRepository.getInstance().getConfigValue(accountUid, 151);
        // Negated: any value except exactly "1" returns true, so an unset key turns this switch
        // on.
        return !"1".equals(config);
    }
    
    public static boolean diffCashBackSuper(Integer accountUid) {
        String config = PromotionRepository.getInstance().getConfigValue(accountUid, 564);
        return "1".equals(config);
    }
    
    public static boolean cashBackSuperPromotion(Integer accountUid) {
        String config = PromotionRepository.getInstance().getConfigValue(accountUid, 806);
        // Same negated pattern: only "1" gives false, and null or anything else gives true.
        return !"1".equals(config); 
    }
    
    public static boolean comboSuperProductDiscount(Integer accountUid){
        String config = PromotionRepository.getInstance().getConfigValue(accountUid, 604);
        return "1".equals(config);
    }

    public static boolean manualSuperCashBackDiscount(Integer accountUid) {
        String config = PromotionRepository.getInstance().getConfigValue(accountUid, 606);
        return "1".equals(config);
    }

}
