package cn.valririo.www.helper;

import cn.valririo.www.database.ProductDb;
import cn.valririo.www.database.TicketDao;
import cn.valririo.www.database.TicketItemDao;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkTicketAdd;
import cn.valririo.www.vo.SdkTicketItem;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.List;

/**
 * Keeps the local copies of sold products and tickets up to date: stock of the product table after
 * a sale, refund or reversal, and the tickets stored for upload.
 */
public class ProductCacheUtil {

    /** Takes the sold quantities from stock (sale) or puts the refunded ones back (not a sale). */
    public static void updateProducts(List<Product> products, boolean sale) {
        if (products == null) {
            return;
        }
        for (Product product : products) {
            if (product == null || product.getSdkProduct() == null || product.getQty() == null) {
                continue;
            }
            changeStock(product.getSdkProduct(), sale ? product.getQty().abs().negate() : product.getQty().abs());
        }
    }

    /** Stock change of a ticket's items: taken from stock for a sale, put back for a refund. */
    public static void cacheTicketItems(List<SdkTicketItem> items, boolean sale) {
        changeItemsStock(items, sale);
    }

    /** Undoes a ticket's stock change: a reversed sale puts its items back, a reversed refund takes them again. */
    public static void reverseStock(List<SdkTicketItem> items, boolean refund) {
        changeItemsStock(items, refund);
    }

    /** Stores the ticket and its items, as a ticket to upload. */
    public static void cacheTicket(Ticket ticket, List<SdkTicketItem> items) {
        TicketDao.getInstance().save(ticket);
        TicketItemDao.getInstance().insertAll(items);
    }

    /** Marks each ticket to upload with its stored items (the ticket header is read without them). */
    public static void markTickets(List<SdkTicketAdd> tickets) {
        for (int i = 0; i < tickets.size(); i++) {
            SdkTicketAdd ticket = tickets.get(i);
            JsonObject json = JsonUtil.getInstance().toJsonTree(ticket).getAsJsonObject();
            json.add("ticketItems", JsonUtil.getInstance().toJsonTree(
                    TicketItemDao.getInstance().queryAddItems("ticketUid=?", new String[]{ticket.getUid() + ""})));
            tickets.set(i, JsonUtil.getInstance().fromJson(json, SdkTicketAdd.class));
        }
    }

    private static void changeItemsStock(List<SdkTicketItem> items, boolean takeFromStock) {
        if (items == null) {
            return;
        }
        for (SdkTicketItem item : items) {
            if (item.getSdkProduct() == null || item.getQuantity() == null) {
                continue;
            }
            BigDecimal qty = item.getQuantity().abs();
            changeStock(item.getSdkProduct(), takeFromStock ? qty.negate() : qty);
        }
    }

    private static void changeStock(SdkProduct sdkProduct, BigDecimal change) {
        ProductDb productDb = ProductDb.getInstance();
        BigDecimal stock = productDb.getStock(sdkProduct.getUid()).add(change);
        if (productDb.updateStock(sdkProduct.getUid(), stock) > 0) {
            sdkProduct.setStock(stock);
        }
    }
}
