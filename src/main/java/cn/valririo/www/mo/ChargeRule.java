package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A recharge rule: paying requireAmount gives a gift. giftType 0 is money (giftAmount), 2 points
 * (giftPoint), 3 and 4 a gift or a shopping card (giftShoppingCardRule*). chargeType 0 charges the balance,
 * otherwise a shopping card (chargeShoppingCardRule*).
 */
public class ChargeRule implements Serializable {
    private long uid;
    private int chargeType;
    private BigDecimal requireAmount;
    private int giftType;
    private BigDecimal giftAmount;
    private BigDecimal giftPoint;
    private Long chargeShoppingCardRuleUid;
    private String chargeShoppingCardRuleName;
    private Long giftShoppingCardRuleUid;
    private String giftShoppingCardRuleName;

    public long getUid() {
        return uid;
    }

    public int getChargeType() {
        return chargeType;
    }

    public BigDecimal getRequireAmount() {
        return requireAmount;
    }

    public int getGiftType() {
        return giftType;
    }

    public BigDecimal getGiftAmount() {
        return giftAmount;
    }

    public BigDecimal getGiftPoint() {
        return giftPoint;
    }

    public Long getChargeShoppingCardRuleUid() {
        return chargeShoppingCardRuleUid;
    }

    public String getChargeShoppingCardRuleName() {
        return chargeShoppingCardRuleName;
    }

    public Long getGiftShoppingCardRuleUid() {
        return giftShoppingCardRuleUid;
    }

    public String getGiftShoppingCardRuleName() {
        return giftShoppingCardRuleName;
    }
}
