/*
 * Read-only holder of an account, a password and an industry string; with no setters, its fields
 * stay null unless filled from outside the class.
 */
package cn.valririo.www.mo;

import java.io.Serializable;

/**
 * A demo shop account offered for one industry.
 */
public class DemoAccount implements Serializable {
    private String account;
    private String password;
    private String industry;

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    public String getIndustry() {
        return industry;
    }
}
