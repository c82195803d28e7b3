/*
 * Immutable record of one cash movement. The constructor sets every field and only getters follow.
 * The amount is a BigDecimal, so money keeps its exact decimal digits.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Cash put into or taken out of the drawer by a cashier, kept locally.
 */
public class CashIncomeExpenseRecord implements Serializable {

    private long cashierUid;
    private BigDecimal amount;
    private int payMethodCode;
    /**
     * datetime is a preformatted string; it is not parsed or validated here.
     */
    private String datetime;
    private String remark;
    /**
     * typeUid and payMethodCode are plain ids with no checks, so zero or any unknown code is
     * accepted.
     */
    private long typeUid;

    public CashIncomeExpenseRecord(long cashierUid, BigDecimal amount, int payMethodCode, String datetime,
            String remark, long typeUid) {
        this.cashierUid = cashierUid;
        this.amount = amount;
        this.payMethodCode = payMethodCode;
        this.datetime = datetime;
        this.remark = remark;
        this.typeUid = typeUid;
    }

    public long getCashierUid() {
        return cashierUid;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public int getPayMethodCode() {
        return payMethodCode;
    }

    public String getDatetime() {
        return datetime;
    }

    public String getRemark() {
        return remark;
    }

    public long getTypeUid() {
        return typeUid;
    }
}
