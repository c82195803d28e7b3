package cn.valririo.www.mo;

import java.io.Serializable;

/**
 * When the member is reminded to come back after this sale. remindType 1 comes from the product's
 * cycle, 0 from the ticket.
 */
public class SdkNextConsumptionReminder implements Serializable {
    private String nextConsumptionTime;
    private int remindType;
    private String remark;

    public void setNextConsumptionTime(String nextConsumptionTime) {
        this.nextConsumptionTime = nextConsumptionTime;
    }

    public void setRemindType(int remindType) {
        this.remindType = remindType;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
