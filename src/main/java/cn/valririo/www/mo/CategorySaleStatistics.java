/*
 * Holds the sales figures of one category: the category itself, a count of sales, the product
 * quantity and the amount as BigDecimal values, and the ticket payments behind them. Each field is
 * only stored and returned through a getter and setter pair, with no checks or derived values.
 */
package cn.valririo.www.mo;

import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkTicketPayment;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * Sales of one category over a shift, as printed in the shift report.
 */
public class CategorySaleStatistics implements Serializable {
    private SdkCategory sdkCategory;
    /**
     * An int count, kept apart from saleProductQty, which as a BigDecimal can hold fractional
     * quantities.
     */
    private int saleCount;
    private BigDecimal saleProductQty;
    /**
     * Stays null until setSaleAmount is called, so code that adds up amounts must expect null.
     */
    private BigDecimal saleAmount;
    private List<SdkTicketPayment> sdkTicketPayments;

    public SdkCategory getSdkCategory() {
        return sdkCategory;
    }

    public void setSdkCategory(SdkCategory sdkCategory) {
        this.sdkCategory = sdkCategory;
    }

    public int getSaleCount() {
        return saleCount;
    }

    public void setSaleCount(int saleCount) {
        this.saleCount = saleCount;
    }

    public BigDecimal getSaleProductQty() {
        return saleProductQty;
    }

    public void setSaleProductQty(BigDecimal saleProductQty) {
        this.saleProductQty = saleProductQty;
    }

    public BigDecimal getSaleAmount() {
        return saleAmount;
    }

    public void setSaleAmount(BigDecimal saleAmount) {
        this.saleAmount = saleAmount;
    }

    public List<SdkTicketPayment> getSdkTicketPayments() {
        return sdkTicketPayments;
    }

    public void setSdkTicketPayments(List<SdkTicketPayment> sdkTicketPayments) {
        // Stores the caller's list itself, so later changes to that list show through
        // getSdkTicketPayments.
        this.sdkTicketPayments = sdkTicketPayments;
    }
}
