package cn.valririo.www.vo;

import java.io.Serializable;

/**
 * A kind of cash income or expense.
 */
public class SdkSyncIncomeExpenseStyle implements Serializable {

    private String content;
    private long uid;

    public String getContent() {
        return content;
    }

    public long getUid() {
        return uid;
    }
}
