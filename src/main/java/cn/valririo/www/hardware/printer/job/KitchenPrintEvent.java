/*
 * Kitchen job built from ticket items for index 0; type goes to setPrintMode, where the parent
 * turns 1 and 8 into a title.
 */
package cn.valririo.www.hardware.printer.job;

import cn.valririo.www.hardware.receipt.KitchenTicketTask;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.vo.SdkTicketItem;

import java.util.List;

/**
 * 网单提交后打到全部菜品厨房打印机（序号 0）的厨房小票，type 为打印模式。
 */
public class KitchenPrintEvent extends KitchenTicketTask {

    public KitchenPrintEvent(Ticket ticket, List<SdkTicketItem> ticketItems, int type) {
        super(ticket, ticketItems, 0L, true);
        setPrintMode(type);
    }
}
