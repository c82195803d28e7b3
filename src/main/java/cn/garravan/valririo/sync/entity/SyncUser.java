/*
 * Holds a user's account and company, which can be read and written. It also holds tel, address,
 * email and industry, which can be set but have no getters in this class.
 */
package cn.garravan.valririo.sync.entity;

/**
 * Synced record (User); only the fields the app reads or writes.
 */
public class SyncUser extends Entity {
    /**
     * The setters store null or empty strings unchanged.
     */
    private String account;
    private String company;
    private String tel;
    private String address;
    private String email;
    private String industry;

    public String getAccount() {
        return account;
    }

    public String getCompany() {
        return company;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }
}
