/*
 * Renders a kitchen ticket for a list of dishes that are either Product or SdkTicketItem objects.
 * toPrintStrings picks a template by line width, adds a return or reprint title, builds one value
 * map per dish plus one map of ticket-level values, and hands them to fillTemplate, which repeats
 * the #item block per dish. Callers set printMode and reprint before rendering for the title to
 * appear.
 */
package cn.valririo.www.hardware.receipt;

import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.hardware.socket.Printer;
import cn.valririo.www.hardware.socket.PrinterHelper;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkTicketItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 厨房小票：按厨房模板（为空时用内置格式）打印菜品及备注。
 * printMode 1 退菜、8 补打；reprint 1 为重复打印。
 */
public class KitchenTicketTask extends PrintJob {
    /**
     * Fallback template. Rows between the two #item markers repeat once per dish, and every other
     * row is filled once from the ticket values.
     */
    private static final String DEFAULT_TEMPLATE = "[[#{牌号}]]\n"
            + "#{点送方式}\n"
            + "单号：#{单据号}\n"
            + "时间：#{下单时间}\n"
            + "--------------------------------\n"
            + "#item\n"
            + "[[#{商品名称} x#{数量}]]\n"
            + "#{备注}\n"
            + "#item\n"
            + "--------------------------------\n";

    private Ticket ticket;
    /**
     * Holds Product or SdkTicketItem elements; rendering treats every element that is not a
     * Product as an SdkTicketItem.
     */
    private List<?> items;
    private long index;
    private int printMode;
    private int reprint;

    /**
     * Both constructors store the list and index the same way; only the element type of the list
     * differs.
     */
    public KitchenTicketTask(Ticket ticket, List<Product> products, long index) {
        this.ticket = ticket;
        this.items = products;
        this.index = index;
    }

    public KitchenTicketTask(Ticket ticket, List<SdkTicketItem> ticketItems, long index, boolean fromTicketItems) {
        this.ticket = ticket;
        this.items = ticketItems;
        this.index = index;
    }

    public long getIndex() {
        return index;
    }

    public void setPrintMode(int printMode) {
        this.printMode = printMode;
    }

    public void setReprint(int reprint) {
        this.reprint = reprint;
    }

    @Override
    public List<String> toPrintStrings(Printer printer) {
        this.printer = printer;
        PrinterHelper helper = new PrinterHelper(printer);

        // Printers of 48 columns or more use the 80mm kitchen template and narrower ones the
        // general kitchen text, e.g. a 32-column printer gets kitchenTemplateText.
        String template = printer.getMaxLineLen() >= 48 ? SettingsLoader.kitchenPrinterTemplate80 : SettingsLoader.kitchenTemplateText;
        if (template == null || template.trim().length() == 0) {
            template = DEFAULT_TEMPLATE;
        }

        List<String> lines = new ArrayList<>();
        // printMode 1 is checked first, so a return ticket never also gets the reprint title, even
        // with reprint set to 1.
        if (printMode == 1) {
            lines.addAll(helper.getTitleLines(getResourceString(R.string.kitchen_receipt_return)));
        } else if (printMode == 8 || reprint == 1) {
            lines.addAll(helper.getTitleLines(getResourceString(R.string.kitchen_receipt_reprint)));
        }

        List<Map<String, String>> itemValues = new ArrayList<>();
        BigDecimal totalQty = BigDecimal.ZERO;
        for (Object o : items) {
            Map<String, String> v = new HashMap<>();
            String name;
            BigDecimal qty;
            String remarks;
            List<SdkProductAttribute> attributes;
            if (o instanceof Product) {
                Product p = (Product) o;
                name = p.getSdkProduct().getName();
                qty = p.getQty();
                remarks = p.getRemarks();
                attributes = p.getTags();
            } else {
                SdkTicketItem item = (SdkTicketItem) o;
                name = item.getName();
                qty = item.getQuantity();
                remarks = item.getRemarks();
                attributes = item.getSdkProductAttributes();
            }
            qty = qty == null ? BigDecimal.ZERO : qty;

            // Attribute names come first, then the free remarks, all comma-joined, e.g. attributes
            // Spicy and No onion with remark Quick give Spicy,No onion,Quick.
            StringBuilder remark = new StringBuilder();
            if (attributes != null) {
                for (SdkProductAttribute attribute : attributes) {
                    if (remark.length() > 0) {
                        remark.append(",");
                    }
                    remark.append(attribute.getAttributeName());
                }
            }
            if (remarks != null && remarks.length() > 0) {
                if (remark.length() > 0) {
                    remark.append(",");
                }
                remark.append(remarks);
            }

            v.put("商品名称", name == null ? "" : name);
            v.put("数量", NumberUtils.formatQuantity(qty));
            v.put("备注", remark.toString());
            itemValues.add(v);
            // Null quantities were set to zero above, so the total never meets a null.
            totalQty = totalQty.add(qty);
        }

        Map<String, String> values = new HashMap<>();
        values.put("牌号", ticket.getMarkNO() == null ? "" : ticket.getMarkNO());
        // When there is no delivery type the key stays absent and the template placeholder prints
        // empty.
        if (ticket.getSdkTicket().getSdkTicketDeliveryType() != null) {
            values.put("点送方式", ticket.getSdkTicket().getSdkTicketDeliveryType().getName());
        }
        values.put("单据号", ticket.getSdkTicket().getSn());
        // Both the order time and the print time take the current time at rendering.
        values.put("下单时间", DateUtils.getDateTimeString());
        values.put("打印时间", DateUtils.getDateTimeString());
        values.put("总数", NumberUtils.formatQuantity(totalQty));

        lines.addAll(fillTemplate(template, values, itemValues));
        return lines;
    }
}
