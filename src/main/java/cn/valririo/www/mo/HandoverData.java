package cn.valririo.www.mo;

import java.math.BigDecimal;
import java.util.List;

/**
 * One row of the handover screen: a name and an amount, with child rows. absAmount is the group's
 * denominator for its children's progress rings.
 */
public class HandoverData {
    private String name;
    private BigDecimal amount;
    private BigDecimal absAmount;
    private List<HandoverData> subHandoverDatas;
    private Integer payMethodCode;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getAbsAmount() {
        return absAmount;
    }

    public void setAbsAmount(BigDecimal absAmount) {
        this.absAmount = absAmount;
    }

    public List<HandoverData> getSubHandoverDatas() {
        return subHandoverDatas;
    }

    public void setSubHandoverDatas(List<HandoverData> subHandoverDatas) {
        this.subHandoverDatas = subHandoverDatas;
    }

    public void setPayMethodCode(Integer payMethodCode) {
        this.payMethodCode = payMethodCode;
    }
}
