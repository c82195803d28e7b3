package cn.valririo.www.mo;

import java.io.Serializable;

/**
 * A customer found in an outside member system.
 */
public class OuterCustomer implements Serializable {
    private String code;
    private String fullName;
    private String mobile;

    public String getCode() {
        return code;
    }

    public String getFullName() {
        return fullName;
    }

    public String getMobile() {
        return mobile;
    }
}
