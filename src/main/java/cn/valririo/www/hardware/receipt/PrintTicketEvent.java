/*
 * Renders a sales ticket from a Ticket and its item list. toPrintStrings chooses a template by
 * line width and adds a title for return, reprint or refund types. It then converts each item into
 * a value map while summing quantity, list-price total and line amounts, and fills ticket-level
 * values for store, cashier, guide, order, payment and member before calling fillTemplate. A
 * coupon section is appended after the template output when a coupon was given.
 */
package cn.valririo.www.hardware.receipt;

import cn.garravan.valririo.checkout.vo.Coupon;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.hardware.socket.Printer;
import cn.valririo.www.hardware.socket.PrinterHelper;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.SdkTicketPayment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 销售小票：按纸宽选用 SettingsLoader 中的小票模板并填入单据内容。
 * printType 1 退货、3 补打、6 退单，其余为普通销售。
 */
public class PrintTicketEvent extends PrintJob {
    private Ticket ticket;
    private List<?> items;
    private int printType;
    private Coupon coupon;
    private String printerName;

    /**
     * items 为 Product 或 SdkTicketItem 的列表
     */
    public PrintTicketEvent(Ticket ticket, List<?> items, int printType, Coupon coupon) {
        this.ticket = ticket;
        this.items = items;
        this.printType = printType;
        this.coupon = coupon;
    }

    /**
     * With this constructor getPrinterName returns the given name; the four-argument one leaves it
     * null.
     */
    public PrintTicketEvent(Ticket ticket, List<?> items, int printType, Coupon coupon, String printerName) {
        this(ticket, items, printType, coupon);
        this.printerName = printerName;
    }

    @Override
    public String getPrinterName() {
        return printerName;
    }

    /**
     * 按打印机行宽选模板：64 列及以上用 110mm 模板，48 列及以上用 80mm 模板，否则用 58mm 模板
     */
    protected String getTemplate(Printer printer) {
        if (printer.getMaxLineLen() >= 64) {
            return SettingsLoader.ticketTemplate110;
        } else if (printer.getMaxLineLen() >= 48) {
            return SettingsLoader.ticketTemplate80;
        }
        return SettingsLoader.ticketTemplate;
    }

    @Override
    public List<String> toPrintStrings(Printer printer) {
        this.printer = printer;
        PrinterHelper helper = new PrinterHelper(printer);

        String template = getTemplate(printer);

        List<String> lines = new ArrayList<>();
        // Any other printType, such as 0 for a normal sale, adds no title.
        if (printType == 1) {
            lines.addAll(helper.getTitleLines("退货"));
        } else if (printType == 3) {
            lines.addAll(helper.getTitleLines("补打小票"));
        } else if (printType == 6) {
            lines.addAll(helper.getTitleLines("退单"));
        }

        List<Map<String, String>> itemValues = new ArrayList<>();
        BigDecimal totalQty = BigDecimal.ZERO;
        BigDecimal originalTotal = BigDecimal.ZERO;
        BigDecimal itemsAmount = BigDecimal.ZERO;
        if (items != null) {
            for (Object o : items) {
                Map<String, String> v = new HashMap<>();
                String name;
                BigDecimal qty;
                BigDecimal price;
                BigDecimal amount;
                String remarks;
                // Only Product entries supply a barcode; SdkTicketItem entries keep the empty
                // string.
                String barcode = "";
                if (o instanceof Product) {
                    Product p = (Product) o;
                    name = p.getSdkProduct().getName();
                    qty = p.getQty();
                    price = p.getSdkProduct().getSellPrice();
                    amount = p.getAmount();
                    remarks = p.getRemarks();
                    barcode = p.getSdkProduct().getBarcode();
                } else {
                    SdkTicketItem item = (SdkTicketItem) o;
                    name = item.getName();
                    qty = item.getQuantity();
                    price = item.getSellPrice();
                    amount = item.getTotalAmount();
                    remarks = item.getRemarks();
                }
                // Null quantity, price and amount become zero, so the sums and the division below
                // never meet a null.
                qty = qty == null ? BigDecimal.ZERO : qty;
                price = price == null ? BigDecimal.ZERO : price;
                amount = amount == null ? BigDecimal.ZERO : amount;

                v.put("商品名称", name == null ? "" : name);
                v.put("数量", NumberUtils.formatQuantity(qty));
                v.put("单价", NumberUtils.formatAmount(price));
                // The discounted unit price is amount divided by quantity, e.g. 18 over 2 gives 9.
                // With quantity zero the amount itself is shown, which avoids dividing by zero.
                v.put("折后价", NumberUtils.formatAmount(qty.signum() == 0 ? amount : NumberUtils.divideDefaultScale(amount, qty)));
                v.put("小计", NumberUtils.formatAmount(amount));
                v.put("备注", remarks == null ? "" : remarks);
                v.put("条码", barcode == null ? "" : barcode);
                itemValues.add(v);

                totalQty = totalQty.add(qty);
                // 总计 sums list price times quantity before discounts, while 应收 below comes from
                // the ticket total or the summed line amounts.
                originalTotal = originalTotal.add(price.multiply(qty));
                itemsAmount = itemsAmount.add(amount);
            }
        }

        Map<String, String> values = new HashMap<>();
        // Store, cashier and guide keys are set only when their source exists; missing keys print
        // empty in the template.
        if (RamStatic.loginAccount != null) {
            values.put("店名", RamStatic.loginAccount.getCompany());
        }
        if (RamStatic.cashierData != null && RamStatic.cashierData.getLoginCashier() != null) {
            SdkCashier cashier = RamStatic.cashierData.getLoginCashier();
            values.put("收银员姓名", cashier.getName());
            values.put("收银员工号", cashier.getJobNumber());
        }
        if (ticket.getSdkGuider() != null) {
            values.put("导购员", ticket.getSdkGuider().getName());
        }
        // A null mark number is stored as null, which fillRow prints as empty.
        values.put("牌号", ticket.getMarkNO());
        if (ticket.getSdkTicket().getSdkTicketDeliveryType() != null) {
            values.put("点送方式", ticket.getSdkTicket().getSdkTicketDeliveryType().getName());
        }
        values.put("单据号", ticket.getSdkTicket().getSn());
        Object datetime = ticket.getSdkTicket().getDatetime();
        // With no order time on the ticket, the current time is used instead.
        values.put("下单时间", datetime == null ? DateUtils.getDateTimeString() : datetime.toString());
        values.put("打印时间", DateUtils.getDateTimeString());
        values.put("总计", NumberUtils.formatAmount(originalTotal));
        values.put("总数", NumberUtils.formatQuantity(totalQty));

        // Example: a ticket total of 95 is used as is. With no ticket total and lines of 60 and
        // 40, the receivable is 100.
        BigDecimal receivable = ticket.getTotalAmount() == null ? itemsAmount : ticket.getTotalAmount();
        values.put("应收", NumberUtils.formatAmount(receivable));

        StringBuilder payNames = new StringBuilder();
        BigDecimal paid = BigDecimal.ZERO;
        List<SdkTicketPayment> payments = ticket.getSdkTicketpayments();
        if (payments != null) {
            // Names are comma-joined in payment order, and every non-null amount adds to the paid
            // sum.
            for (SdkTicketPayment payment : payments) {
                if (payNames.length() > 0) {
                    payNames.append(",");
                }
                // A web order's payments carry only their shown name (payMethod).
                payNames.append(payment.getName() != null ? payment.getName() : payment.getPayMethod());
                if (payment.getAmount() != null) {
                    paid = paid.add(payment.getAmount());
                }
            }
        }
        BigDecimal change = ticket.getChangeMoney() == null ? BigDecimal.ZERO : ticket.getChangeMoney();
        values.put("支付方式", payNames.toString());
        // 实收 is what was paid plus change, e.g. payments of 50 with change 5 print 55 received and
        // 5 change.
        values.put("实收", NumberUtils.formatAmount(paid.add(change)));
        values.put("找零", NumberUtils.formatAmount(change));

        SdkCustomer customer = ticket.getSdkTicket().getSdkCustomer();
        // A sale without a member carries a placeholder customer with uid 0.
        if (customer != null && customer.getUid() != 0) {
            // Without a member, these six keys stay absent and their placeholders print empty.
            values.put("会员姓名", customer.getName());
            values.put("客户姓名", customer.getName());
            values.put("会员号", customer.getNumber());
            values.put("会员电话", customer.getTel());
            values.put("余额", NumberUtils.formatAmount(customer.getMoney()));
            // Points are turned to text with String.valueOf rather than the amount formatter.
            values.put("积分", String.valueOf(customer.getPoint()));
        }

        lines.addAll(fillTemplate(template, values, itemValues));

        // The coupon block comes after the template output, so it always sits at the end of the
        // ticket lines.
        if (coupon != null) {
            lines.add(helper.getDividerLine());
            lines.addAll(helper.getTitleLines(getResourceString(R.string.coupon)));
            // The code is printed twice: once wrapped in marker text and once as plain text.
            lines.add("####ABCD" + coupon.getCode() + "DCBA####" + printer.lineSeparator);
            lines.add(coupon.getCode() + printer.lineSeparator);
        }

        return lines;
    }
}
