package cn.valririo.www.manager;

import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.service.net.LogWriter;
import cn.valririo.www.util.JsonUtil;

import java.math.BigDecimal;

/**
 * Writes the operations that change prices, quantities or orders into the daily log file, so
 * that they can be traced afterwards.
 */
public class PriceChangeLogger {

    public static void write(String text) {
        LogWriter.getInstance().log(text);
    }

    /**
     * A change to a hang order. type 0 deletes the order, 1 removes a product, 2 changes a
     * product's quantity or amount, 3 adds to the order. Unused values are null.
     */
    public static void logHangOperation(int type, HangReceipt receipt, Product product,
                                        BigDecimal oldQty, BigDecimal newQty,
                                        BigDecimal oldAmount, BigDecimal newAmount) {
        StringBuilder sb = new StringBuilder("hang operation ").append(type);
        if (receipt != null) {
            sb.append(" receipt=").append(receipt.getSameId());
        }
        if (product != null) {
            sb.append(" product=").append(JsonUtil.getInstance().toJson(product));
        }
        if (oldQty != null || newQty != null) {
            sb.append(" qty ").append(oldQty).append("->").append(newQty);
        }
        if (oldAmount != null || newAmount != null) {
            sb.append(" amount ").append(oldAmount).append("->").append(newAmount);
        }
        write(sb.toString());
    }

    /**
     * An operation on a saved ticket, e.g. 9 when an unsent ticket is dropped.
     */
    public static void record(Ticket ticket, int type) {
        write("ticket operation " + type + ": " + JsonUtil.getInstance().toJson(ticket));
    }

    public static void logSellPriceChange(String barcode, String oldPrice, String newPrice) {
        write("sell price " + barcode + ": " + oldPrice + "->" + newPrice);
    }

    public static void logBuyPriceChange(String barcode, String oldPrice, String newPrice) {
        write("buy price " + barcode + ": " + oldPrice + "->" + newPrice);
    }

    public static void logStockChange(String barcode, String oldStock, String newStock) {
        write("stock " + barcode + ": " + oldStock + "->" + newStock);
    }
}
