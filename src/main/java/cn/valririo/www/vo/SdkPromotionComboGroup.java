/*
 * Holds a combo's name, price, upper price, image path and category display setting, linked to its
 * promotion rule. Every field has a setter. showInCategory has no getter, so it is written but
 * never read back through this class.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A combo (set meal) sold for one price, together with its promotion rule.
 */
public class SdkPromotionComboGroup implements Serializable {

    private long uid;
    private SdkPromotionRule sdkPromotionRule;
    private String comboName;
    /**
     * Stored as given. No setter compares it with comboPriceMax, so either may be null and their
     * order is not enforced here.
     */
    private BigDecimal comboPrice;
    private BigDecimal comboPriceMax;
    private String defaultImagePath;
    /**
     * Write-only here: setShowInCategory stores it, and no method returns it.
     */
    private int showInCategory;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public SdkPromotionRule getSdkPromotionRule() {
        return sdkPromotionRule;
    }

    public void setSdkPromotionRule(SdkPromotionRule sdkPromotionRule) {
        this.sdkPromotionRule = sdkPromotionRule;
    }

    public String getComboName() {
        return comboName;
    }

    public void setComboName(String comboName) {
        this.comboName = comboName;
    }

    public BigDecimal getComboPrice() {
        return comboPrice;
    }

    public void setComboPrice(BigDecimal comboPrice) {
        this.comboPrice = comboPrice;
    }

    public BigDecimal getComboPriceMax() {
        return comboPriceMax;
    }

    public void setComboPriceMax(BigDecimal comboPriceMax) {
        this.comboPriceMax = comboPriceMax;
    }

    public String getDefaultImagePath() {
        return defaultImagePath;
    }

    public void setDefaultImagePath(String defaultImagePath) {
        this.defaultImagePath = defaultImagePath;
    }

    public void setShowInCategory(int showInCategory) {
        this.showInCategory = showInCategory;
    }
}
