package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Amount counted by the cashier at handover for one payment method; sent in the handover request.
 */
public class CashierInputAmount implements Serializable {

    private int payMethodCode;
    private BigDecimal amount;

    public CashierInputAmount(int payMethodCode, BigDecimal amount) {
        this.payMethodCode = payMethodCode;
        this.amount = amount;
    }
}
