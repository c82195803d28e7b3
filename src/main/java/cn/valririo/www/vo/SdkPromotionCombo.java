/*
 * Ties one product and its quantity, plus an option package, to a combo group and its promotion
 * rule. Only the rule and group links have setters. uid, the option package, the product and the
 * quantity have getters only, so they read as null or 0 unless assigned outside these methods.
 */
package cn.valririo.www.vo;

import cn.garravan.valririo.sync.entity.SyncPromotionOptionPackage;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One product choice of a combo (set meal) group.
 */
public class SdkPromotionCombo implements Serializable {

    private long uid;
    private SdkPromotionRule sdkPromotionRule;
    /**
     * The group has its own sdkPromotionRule field, and nothing here keeps it equal to this
     * combo's rule.
     */
    private SdkPromotionComboGroup sdkPromotionComboGroup;
    private SyncPromotionOptionPackage syncPromotionOptionPackage;
    private SdkProduct sdkProduct;
    private BigDecimal productQuantity;

    public long getUid() {
        return uid;
    }

    public SdkPromotionRule getSdkPromotionRule() {
        return sdkPromotionRule;
    }

    public void setSdkPromotionRule(SdkPromotionRule sdkPromotionRule) {
        this.sdkPromotionRule = sdkPromotionRule;
    }

    public SdkPromotionComboGroup getSdkPromotionComboGroup() {
        return sdkPromotionComboGroup;
    }

    public void setSdkPromotionComboGroup(SdkPromotionComboGroup sdkPromotionComboGroup) {
        this.sdkPromotionComboGroup = sdkPromotionComboGroup;
    }

    public SyncPromotionOptionPackage getSyncPromotionOptionPackage() {
        return syncPromotionOptionPackage;
    }

    public SdkProduct getSdkProduct() {
        return sdkProduct;
    }

    public BigDecimal getProductQuantity() {
        return productQuantity;
    }
}
