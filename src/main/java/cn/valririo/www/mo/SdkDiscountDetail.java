/*
 * A plain discount record: only the type and rate have getters here, while the rule uid and the
 * four amounts are set but cannot be read back through this class.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One discount applied to a ticket item. discountType holds a DiscountType name; discountRate is the
 * percentage (100 = none); the amounts are per unit and, as totals, for the line.
 */
public class SdkDiscountDetail implements Serializable {
    /**
     * Stored as text rather than as DiscountType, so a name matching no constant is not rejected
     * here.
     */
    private String discountType;
    /**
     * Boxed, so it stays null when no rule uid is set.
     */
    private Long discountRuleUid;
    /**
     * A BigDecimal percentage, so fractional rates such as 85.5 fit.
     */
    private BigDecimal discountRate;
    private BigDecimal discountAmount;
    private BigDecimal discountTotalAmount;
    private BigDecimal credentialAmount;
    private BigDecimal credentialTotalAmount;

    public String getDiscountType() {
        return discountType;
    }

    public void setDiscountType(String discountType) {
        this.discountType = discountType;
    }

    public void setDiscountRuleUid(Long discountRuleUid) {
        this.discountRuleUid = discountRuleUid;
    }

    public BigDecimal getDiscountRate() {
        return discountRate;
    }

    public void setDiscountRate(BigDecimal discountRate) {
        this.discountRate = discountRate;
    }

    public void setDiscountAmount(BigDecimal discountAmount) {
        this.discountAmount = discountAmount;
    }

    public void setDiscountTotalAmount(BigDecimal discountTotalAmount) {
        this.discountTotalAmount = discountTotalAmount;
    }

    public void setCredentialAmount(BigDecimal credentialAmount) {
        this.credentialAmount = credentialAmount;
    }

    public void setCredentialTotalAmount(BigDecimal credentialTotalAmount) {
        this.credentialTotalAmount = credentialTotalAmount;
    }
}
