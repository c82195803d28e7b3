/*
 * Builds a stock-taking request through setters only; with no getters, its fields can be read back
 * only reflectively, for instance by serialization of the whole object.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

/**
 * A stock taking sent to the server.
 */
public class SdkStockTaking implements Serializable {

    private long cashierUid;
    private int operateType;
    private String remark;
    /**
     * Stores the caller's list reference as is, so later changes to that list show up here.
     */
    private List<SdkStockTakingItem> sdkStockTakingItems;

    public void setCashierUid(long cashierUid) {
        this.cashierUid = cashierUid;
    }

    public void setOperateType(int operateType) {
        this.operateType = operateType;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSdkStockTakingItems(List<SdkStockTakingItem> sdkStockTakingItems) {
        this.sdkStockTakingItems = sdkStockTakingItems;
    }
}
