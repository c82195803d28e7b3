/*
 * Sales ticket that reuses PrintTicketEvent's rendering as a plain sale, type 0 with no title and
 * no coupon, but overrides template choice so the printer's line width no longer matters.
 */
package cn.valririo.www.hardware.printer.receipt;

import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.hardware.receipt.PrintTicketEvent;
import cn.valririo.www.hardware.socket.Printer;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;

import java.util.List;

/**
 * 针式打印机小票（"针式基础模板"）：始终使用 110mm 宽的小票模板。
 */
public class DotMatrixTicketPrint extends PrintTicketEvent {

    public DotMatrixTicketPrint(Ticket ticket, List<Product> products) {
        super(ticket, products, 0, null);
    }

    @Override
    protected String getTemplate(Printer printer) {
        return SettingsLoader.ticketTemplate110;
    }
}
