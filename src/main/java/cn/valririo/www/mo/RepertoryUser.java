package cn.valririo.www.mo;

import cn.valririo.www.vo.SdkUser;

import java.io.Serializable;

/**
 * A warehouse (a store account) that goods can be billed from.
 */
public class RepertoryUser implements Serializable {
    private long userId;
    private String company;

    public RepertoryUser() {
    }

    /**
     * The account's own warehouse: its id and company name.
     */
    public RepertoryUser(SdkUser user) {
        this.userId = user.getId();
        this.company = user.getCompany();
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }
}
