package cn.valririo.www.vo;

import cn.garravan.valririo.checkout.promotion.PassProduct;

import java.io.Serializable;

/**
 * A pass product used on a ticket, with the uses taken and left, for the receipt.
 */
public class TicketCustomerPassProductCostPrint implements Serializable {

    private PassProduct passProduct;
    private int useTimes;
    private int availableTimes;

    public TicketCustomerPassProductCostPrint(PassProduct passProduct, int useTimes, int availableTimes) {
        this.passProduct = passProduct;
        this.useTimes = useTimes;
        this.availableTimes = availableTimes;
    }
}
