/*
 * Builds the text lines of a production slip. The slip has a double-size title, the producer's
 * name when a producer is given, the current time, and one two-column row per product with its
 * produced quantity, placed between two divider lines. All layout goes through a PrinterHelper
 * built on the printer passed in, so line widths and separators follow that printer.
 */
package cn.valririo.www.hardware.receipt;

import cn.valririo.www.hardware.socket.Printer;
import cn.valririo.www.hardware.socket.PrinterHelper;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.vo.ProduceProductVo;
import cn.valririo.www.vo.SdkProducer;

import java.util.ArrayList;
import java.util.List;

/**
 * 生产单：生产员及生产的商品数量。
 */
public class ProduceTicketEvent extends PrintJob {
    private SdkProducer producer;
    private List<ProduceProductVo> products;

    public ProduceTicketEvent(SdkProducer producer, List<ProduceProductVo> products) {
        this.producer = producer;
        this.products = products;
    }

    @Override
    public List<String> toPrintStrings(Printer printer) {
        this.printer = printer;
        PrinterHelper helper = new PrinterHelper(printer);

        List<String> lines = new ArrayList<>();
        lines.addAll(helper.getTitleLines("生产单"));
        if (producer != null) {
            lines.add("生产员：" + producer.getName() + printer.lineSeparator);
        }
        lines.add("时间：" + DateUtils.getDateTimeString() + printer.lineSeparator);
        lines.add(helper.getDividerLine());
        // The product list must not be null, since it is iterated without a check. A row whose
        // name and quantity do not fit on one line is wrapped by getTwoColumnLines.
        for (ProduceProductVo vo : products) {
            lines.addAll(helper.getTwoColumnLines(vo.getProduct().getName(), NumberUtils.formatQuantity(vo.getProduceQty())));
        }
        lines.add(helper.getDividerLine());
        return lines;
    }
}
