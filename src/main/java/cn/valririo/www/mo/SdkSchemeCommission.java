package cn.valririo.www.mo;

import java.io.Serializable;

/**
 * A guider commission scheme: what the commission is for and how the guider was chosen.
 */
public class SdkSchemeCommission implements Serializable {
    private String commissionRuleSourceType;
    private String guiderType;

    public void setCommissionRuleSourceType(String commissionRuleSourceType) {
        this.commissionRuleSourceType = commissionRuleSourceType;
    }

    public void setGuiderType(String guiderType) {
        this.guiderType = guiderType;
    }
}
