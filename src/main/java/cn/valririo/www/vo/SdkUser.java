/*
 * Exposes a store account's ids and contact data read-only; nothing here assigns the fields, so
 * unset strings are null, ints 0 and isMaster false.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

/**
 * The store account (user) and its contact data.
 */
public class SdkUser implements Serializable {

    private int id;
    private int userId;
    private String account;
    private String company;
    private String tel;
    private String email;
    private String address;
    private String industry;
    private boolean isMaster;

    public int getId() {
        return id;
    }

    public int getUserId() {
        return userId;
    }

    public String getAccount() {
        return account;
    }

    public String getCompany() {
        return company;
    }

    public String getTel() {
        return tel;
    }

    public String getEmail() {
        return email;
    }

    public String getAddress() {
        return address;
    }

    public String getIndustry() {
        return industry;
    }

    /**
     * Named getIsMaster rather than isMaster, so bean introspection sees a property called
     * isMaster.
     */
    public boolean getIsMaster() {
        return isMaster;
    }
}
