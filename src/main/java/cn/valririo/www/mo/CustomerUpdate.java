/*
 * Collects the edited member fields through setters only, so the object is filled and then handed
 * on whole; no field can be read back through the class.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The member fields sent when a member is edited.
 */
public class CustomerUpdate implements Serializable {
    /**
     * Identifies the member being edited; as a long it reads 0 if setCustomerUid is never called.
     */
    private long customerUid;
    private String name;
    private String tel;
    /**
     * Also a long, so an unset category is 0, not null.
     */
    private long customerCategoryUid;
    private String birthday;
    private String expiryDate;
    private String qq;
    private String email;
    private String address;
    private String remarks;
    /**
     * Archive values here map String to String, narrower than the Object values of the
     * attached-info answer.
     */
    private HashMap<String, String> customerArchives;

    public void setCustomerUid(long customerUid) {
        this.customerUid = customerUid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setCustomerCategoryUid(long customerCategoryUid) {
        this.customerCategoryUid = customerCategoryUid;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    /**
     * Keeps the caller's map itself, so later edits to that map change what is sent.
     */
    public void setCustomerArchives(HashMap<String, String> customerArchives) {
        this.customerArchives = customerArchives;
    }
}
