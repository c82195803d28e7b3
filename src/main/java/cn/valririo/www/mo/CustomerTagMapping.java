/*
 * Holds a tag uid and a member user id; the user id can only be written, since the class has no
 * getter for it.
 */
package cn.valririo.www.mo;

import java.io.Serializable;

/**
 * Links a member to one customer tag.
 */
public class CustomerTagMapping implements Serializable {
    private long customerTagUid;
    private int userId;

    public long getCustomerTagUid() {
        return customerTagUid;
    }

    public void setCustomerTagUid(long customerTagUid) {
        this.customerTagUid = customerTagUid;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
