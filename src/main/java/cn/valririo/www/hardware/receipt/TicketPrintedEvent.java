/*
 * Receipt templates that fill in the cashier name from the logged-in cashier. One constructor
 * takes a ticket with its products. The other takes a delivery or online order's items together
 * with its sale time, day sequence, platform, times and comment.
 */
package cn.valririo.www.hardware.receipt;

import cn.valririo.www.app.RamStatic;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.vo.Item;

import java.util.List;

/**
 * 单据商品标签（杯贴），收银员取当前登录收银员。
 */
public class TicketPrintedEvent extends ReceiptTemplate {

    public TicketPrintedEvent(Ticket ticket, List<Product> products, long index) {
        super(ticket, products, cashierName(), index);
    }

    /**
     * 外卖/网单：deliveryTime 作为附加字段，comment 作为订单备注
     */
    public TicketPrintedEvent(Ticket ticket, List<Item> items, String saleTime, String daySeq, String platformName,
                              String deliveryTime, String reservationTime, String comment, long index) {
        super(ticket, items, saleTime, daySeq, platformName, deliveryTime, comment, reservationTime, cashierName(), index);
    }

    /**
     * Returns an empty string rather than null when no cashier data or no logged-in cashier
     * exists, so the template always gets a name.
     */
    private static String cashierName() {
        if (RamStatic.cashierData != null && RamStatic.cashierData.getLoginCashier() != null) {
            return RamStatic.cashierData.getLoginCashier().getName();
        }
        return "";
    }
}
