/*
 * Serializable record of a guider credited on a sale. Its uid, name, job number, type, append mode
 * and commission schemes are filled through setters, and only the uid has a getter.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.util.List;

/**
 * A guider credited with a sale, and the commission schemes that apply.
 */
public class SdkSaleGuider implements Serializable {
    private long guiderUid;
    private String guiderName;
    private String guiderJobNumber;
    private String guiderType;
    /**
     * Primitive int, 0 until set; no value is checked.
     */
    private int appendMode;
    /**
     * Stored by reference, so later changes the caller makes to the list show through here; null
     * stays null.
     */
    private List<SdkSchemeCommission> sdkSchemeCommissions;

    public long getGuiderUid() {
        return guiderUid;
    }

    public void setGuiderUid(long guiderUid) {
        this.guiderUid = guiderUid;
    }

    public void setGuiderName(String guiderName) {
        this.guiderName = guiderName;
    }

    public void setGuiderJobNumber(String guiderJobNumber) {
        this.guiderJobNumber = guiderJobNumber;
    }

    public void setGuiderType(String guiderType) {
        this.guiderType = guiderType;
    }

    public void setAppendMode(int appendMode) {
        this.appendMode = appendMode;
    }

    public void setSdkSchemeCommissions(List<SdkSchemeCommission> sdkSchemeCommissions) {
        this.sdkSchemeCommissions = sdkSchemeCommissions;
    }
}
