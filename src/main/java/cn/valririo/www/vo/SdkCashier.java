package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * A cashier (till user) with the authorities granted to him.
 */
public class SdkCashier implements Serializable {

    private long uid;
    private String jobNumber;
    private String name;
    private String password;
    private Integer lowestDiscount;
    private BigDecimal lowestPrice;
    private int authFrontend;
    private int authBackend;
    private List<Long> sdkCashierAuths;

    public long getUid() {
        return uid;
    }

    public String getJobNumber() {
        return jobNumber;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public Integer getLowestDiscount() {
        return lowestDiscount;
    }

    public BigDecimal getLowestPrice() {
        return lowestPrice;
    }

    public int getAuthFrontend() {
        return authFrontend;
    }

    public int getAuthBackend() {
        return authBackend;
    }

    public void setSdkCashierAuths(List<Long> sdkCashierAuths) {
        this.sdkCashierAuths = sdkCashierAuths;
    }

    /**
     * Whether the cashier holds the authority with the given uid.
     */
    public boolean hasAuth(long authUid) {
        return sdkCashierAuths != null && sdkCashierAuths.contains(authUid);
    }

    /**
     * Copy with its own authority list, so that changing the copy's list leaves this cashier as it is.
     */
    public SdkCashier deepCopy() {
        SdkCashier copy = new SdkCashier();
        copy.uid = uid;
        copy.jobNumber = jobNumber;
        copy.name = name;
        copy.password = password;
        copy.lowestDiscount = lowestDiscount;
        copy.lowestPrice = lowestPrice;
        copy.authFrontend = authFrontend;
        copy.authBackend = authBackend;
        copy.sdkCashierAuths = sdkCashierAuths == null ? null : new ArrayList<>(sdkCashierAuths);
        return copy;
    }
}
