/*
 * Describes one discount scheme by its type and promotion rule set, identifies it by a key, and
 * decides whether two schemes match. A match needs equal types, and when either side uses strict
 * matching, also the same product selection rule.
 */
package cn.garravan.valririo.checkout.vo;

import cn.garravan.valririo.checkout.promotion.PromotionRuleSet;

/**
 * 折扣模型
 */
public class DiscountModel {

    /**
     * 模型标识
     */
    private String modelKey;

    /**
     * 1：宽松匹配
     * 2：严格匹配，必须是同一条商品选择规则
     */
    private int matchType = 1;

    /** 促销规则配置参数 */
    private PromotionRuleSet promotionRuleConfiguration = new PromotionRuleSet();
    /** 优惠方式模型 "CUSTOMER_POINT_EXCHANGE_PRODUCT_AND_MONEY_V2" 、"CUSTOMER_POINT_EXCHANGE_MONEY"、"PROMOTION_GIFT" */
    private DiscountModelType discountModelType;

    /**
     * Keeps the default empty PromotionRuleSet and loose matching.
     */
    public DiscountModel(DiscountModelType discountModelType) {
        this.discountModelType = discountModelType;
    }

    public DiscountModel(DiscountModelType discountModelType, PromotionRuleSet promotionRuleConfiguration) {
        this.discountModelType = discountModelType;
        this.promotionRuleConfiguration = promotionRuleConfiguration;
    }

    public void setModelKey(String modelKey) {
        this.modelKey = modelKey;
    }

    public DiscountModelType getDiscountModelType() {
        return discountModelType;
    }

    public void setDiscountModelType(DiscountModelType discountModelType) {
        this.discountModelType = discountModelType;
    }

    public PromotionRuleSet getPromotionRuleConfiguration() {
        return promotionRuleConfiguration;
    }

    public void setPromotionRuleConfiguration(PromotionRuleSet promotionRuleConfiguration) {
        this.promotionRuleConfiguration = promotionRuleConfiguration;
    }

    public int getMatchType() {
        return matchType;
    }

    public void setMatchType(int matchType) {
        this.matchType = matchType;
    }

    /**
     * Without an explicit key, this uses the special offer rule's uid if the rule set has one, and
     * otherwise the product selection rule's uid, rendered as a string.
     */
    public String getModelKey() {
        if (this.modelKey == null) {
            if (promotionRuleConfiguration.hasSpecialOfferRule()) {
                return String.valueOf(promotionRuleConfiguration.getSpecialOfferRule().getUid());
            } else {
                return String.valueOf(promotionRuleConfiguration.getProductSelectionRule().getUid());
            }
        } else {
            return modelKey;
        }
    }

    /** 模型匹配 */
    public boolean isMatch(DiscountModel discountModel) {
        if (discountModel == null) {
            return false;
        }
        // 优惠方式不一样不用处理
        if (this.discountModelType != discountModel.getDiscountModelType()) {
            return false;
        }

        // Strict matching (2) on either side requires the same product selection rule uid. When
        // both sides are loose (1, or any value other than 2), equal types are enough.
        if (this.matchType == 2 || discountModel.getMatchType() == 2) {
            return promotionRuleConfiguration.getProductSelectionRule().getUid() == discountModel.getPromotionRuleConfiguration().getProductSelectionRule()
                    .getUid();
        }

        return true;
    }
}
