package cn.valririo.www.manager;

import cn.garravan.valririo.checkout.discount.BasketDiscountCalculator;
import cn.garravan.valririo.sync.entity.SyncCate;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.checkout.CheckoutSession;
import cn.valririo.www.checkout.ExpectedPromotion;
import cn.valririo.www.checkout.SellingManager;
import cn.valririo.www.database.HangReceiptStore;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.hardware.receipt.KitchenTicketTask;
import cn.valririo.www.hardware.receipt.PrintTicketEvent;
import cn.valririo.www.hardware.receipt.TicketPrintedEvent;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.HangTicket;
import cn.valririo.www.mo.KitchenOrder;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkKitchenProductItem;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.service.net.PrintService;
import cn.valririo.www.service.net.SocketSender;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkSocketOrder;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketItem;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Hang (parked) orders. With funMode 0 this POS is the hang host: receipts are kept in
 * RamStatic.hangReceipts, grouped by sameId in RamStatic.sameIdMap and by table in
 * RamStatic.tableUidMap, stored through HangReceiptStore, and printed to the kitchen here. Other
 * modes send the order to the host over the LAN socket (HangTicket type 0 hangs, with the guest
 * count and the wait flag, type 2 adds; the host answers with a HangEvent).
 * <p>
 * Table showState: 0 free, 1 one order, 2 several orders (split), 3 one order over several tables
 * (combined), 5 web/self order. A receipt with flag 5 waits (not sent to the kitchen until woken).
 * Receipt status on a kitchen slip: 1 deleted, 4 discarded, 5 voided (all printed as returned),
 * 8 reprint.
 */
public class CheckoutHelper {

    private static final int HANG_TYPE_NEW = 0;
    private static final int HANG_TYPE_ADD = 2;

    /** Mark number of the last hang sent to the host, for clientAddToRepeatHang. */
    private static String lastClientMarkNo;

    // ---------------------------------------------------------------- summary

    /** Lines and payable amount of a discount result. */
    public static class CheckoutSummary {
        private final List<Product> resultPlus;
        private final BigDecimal amount;

        CheckoutSummary(List<Product> resultPlus, BigDecimal amount) {
            this.resultPlus = resultPlus;
            this.amount = amount;
        }

        public List<Product> getResultPlus() {
            return resultPlus;
        }

        public BigDecimal getAmount() {
            return amount;
        }
    }

    /** The priced lines of the products (combo lines flattened) and the final money. */
    public static CheckoutSummary createSummary(BasketDiscountCalculator discountResult, List<Product> products) {
        List<Product> resultPlus = new ArrayList<>();
        for (GroupProduct groupProduct : SellingManager.buildGroupProducts(discountResult, products)) {
            if (groupProduct.getMainProduct() != null) {
                resultPlus.add(groupProduct.getMainProduct());
            } else if (groupProduct.getGroupProducts() != null) {
                resultPlus.addAll(groupProduct.getGroupProducts());
            }
        }
        return new CheckoutSummary(resultPlus, discountResult.getFinalMoney());
    }

    // ---------------------------------------------------------------- hang on this POS (host)

    /**
     * Hangs the session's lines as a new order under the mark number and on the tables (none for a
     * mark-number hang). A waiting order (wait) is kept with flag 5 and not sent to the kitchen;
     * otherwise it is printed to the kitchen when print is set. When the session is the current
     * sale, the cart is emptied.
     */
    public static void hangLocal(String markNo, CheckoutSession session, int cnt, List<SdkRestaurantTable> tables,
                                 boolean wait, boolean print) {
        HangReceipt receipt = buildReceipt(markNo, session, cnt, tables);
        receipt.setSameId(NumberUtils.generateTimestampId());
        receipt.setFlag(wait ? 5 : 0);
        addReceipt(receipt);
        if (print && !wait) {
            printHangReceipt(receipt, false, false);
        }
        clearIfCurrentSale(session);
    }

    /**
     * Hangs the sale under a mark number: on this POS with funMode 0, else sent to the host.
     */
    public static void hangByMarkNo(String markNo, CheckoutSession session, int cnt) {
        if (SettingsLoader.funMode == 0) {
            hangLocal(markNo, session, cnt, null, false, true);
        } else {
            lastClientMarkNo = markNo;
            sendToHost(HANG_TYPE_NEW, markNo, session, null, cnt, false);
        }
    }

    /**
     * Adds the session's lines to a hung order: they become a new receipt of the order's group
     * (same sameId, mark number and tables), are printed to the kitchen when print is set and the
     * order is not waiting, and the tables take the added amount. When the session is the current
     * sale, the cart is emptied.
     */
    public static void addToHangLocal(HangReceipt target, CheckoutSession session, boolean print) {
        HangReceipt receipt = buildReceipt(target.getMarkNO(), session, 0, target.getSdkRestaurantTables());
        receipt.setSameId(target.getSameId());
        receipt.setFlag(target.getFlag() != null ? target.getFlag() : 0);
        if (receipt.getSdkCustomer() == null) {
            receipt.setSdkCustomer(target.getSdkCustomer());
        }
        addReceipt(receipt);
        if (print && (receipt.getFlag() == null || receipt.getFlag() != 5)) {
            printHangReceipt(receipt, false, false);
        }
        clearIfCurrentSale(session);
    }

    // ---------------------------------------------------------------- hang through the host

    /** Sends a new order on one table (or a split of an occupied one) to the host. */
    public static void hangSingle(CheckoutSession session, int cnt, List<SdkRestaurantTable> tables, boolean wait, boolean print) {
        sendToHost(HANG_TYPE_NEW, "0", session, tables, cnt, wait);
    }

    /** Sends a further order on an occupied table to the host. */
    public static void hangSplit(CheckoutSession session, int cnt, List<SdkRestaurantTable> tables, boolean wait) {
        sendToHost(HANG_TYPE_NEW, "0", session, tables, cnt, wait);
    }

    /** Sends one order over several tables to the host. */
    public static void hangCombine(CheckoutSession session, int cnt, List<SdkRestaurantTable> tables, boolean wait) {
        sendToHost(HANG_TYPE_NEW, "0", session, tables, cnt, wait);
    }

    /** Asks the host to add the session's lines to the hung order. */
    public static void addToHangNet(HangReceipt target, CheckoutSession session) {
        sendToHost(HANG_TYPE_ADD, target.getMarkNO(), session, target.getSdkRestaurantTables(), 0, false);
    }

    /** Asks the host to add the session's lines to the order under the mark number. */
    public static void clientHangAddByMarkNo(CheckoutSession session, String markNo) {
        sendToHost(HANG_TYPE_ADD, markNo, session, null, 0, false);
    }

    /**
     * After the host refused a hang because its mark number was taken: adds the current sale to
     * the order under that number instead.
     */
    public static void clientAddToRepeatHang() {
        clientHangAddByMarkNo(RamStatic.shared.sellingData, lastClientMarkNo);
    }

    // ---------------------------------------------------------------- tables

    /** True when the table holds more than one order. */
    public static boolean isSplitTable(SdkRestaurantTable table) {
        List<Long> sameIds = RamStatic.tableUidMap.get(table.getUid());
        return table.getShowState() == 2 || (sameIds != null && sameIds.size() > 1);
    }

    /** True when an order on the table has been paid. */
    public static boolean hasPayment(SdkRestaurantTable table) {
        for (HangReceipt receipt : HangLog.queryHangReceipts(table)) {
            if (receipt.getPayFlag() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Moves the one order of a table to a free table. Returns 0 when done, 4 when the target is not
     * free, 1 when the source does not hold exactly one order.
     */
    public static int exchangeTable(SdkRestaurantTable from, SdkRestaurantTable to) {
        SdkRestaurantTable source = findTable(from.getUid());
        SdkRestaurantTable target = findTable(to.getUid());
        if (source == null || target == null || target.getShowState() != 0
                || RamStatic.tableUidMap.get(target.getUid()) != null) {
            return 4;
        }
        List<Long> sameIds = RamStatic.tableUidMap.get(source.getUid());
        if (sameIds == null || sameIds.size() != 1) {
            return 1;
        }
        for (HangReceipt receipt : HangLog.queryHangReceipts(source)) {
            List<SdkRestaurantTable> tables = new ArrayList<>();
            for (SdkRestaurantTable table : receipt.getSdkRestaurantTables()) {
                tables.add(table.getUid() == source.getUid() ? target : table);
            }
            receipt.setSdkRestaurantTables(tables);
            HangReceiptStore.getInstance().update(receipt);
        }
        RamStatic.tableUidMap.remove(source.getUid());
        RamStatic.tableUidMap.put(target.getUid(), sameIds);
        target.setShowState(source.getShowState());
        target.setServiceState(source.getServiceState());
        target.setCnt(source.getCnt());
        target.setAmount(source.getAmount());
        target.setDatetime(source.getDatetime());
        target.setSameId(sameIds.get(0));
        freeTable(source);
        return 0;
    }

    // ---------------------------------------------------------------- removing

    /**
     * Removes the receipts (store included). dropGroup removes each receipt's whole order (all
     * receipts of its sameId); otherwise only the receipt itself leaves its order.
     */
    public static void deleteHangReceipts(List<HangReceipt> receipts, boolean dropGroup) {
        for (HangReceipt receipt : new ArrayList<>(receipts)) {
            removeHangReceipt(receipt, dropGroup);
        }
    }

    /** Removes the receipts with their whole orders (store included) and frees the tables left without an order. */
    public static void deleteTableHangReceipts(List<HangReceipt> receipts) {
        for (HangReceipt receipt : new ArrayList<>(receipts)) {
            removeHangReceipt(receipt, true);
        }
    }

    /**
     * Removes one receipt from memory and store, and its whole order when dropGroup is set. A table
     * left without orders becomes free; otherwise its count and amount lose the removed receipts'.
     */
    public static void removeHangReceipt(HangReceipt receipt, boolean dropGroup) {
        long sameId = receipt.getSameId();
        List<HangReceipt> group = RamStatic.sameIdMap.get(sameId);
        List<HangReceipt> removed = new ArrayList<>();
        if (dropGroup && group != null) {
            removed.addAll(group);
        }
        if (!containsUid(removed, receipt.getUid())) {
            removed.add(receipt);
        }
        for (HangReceipt r : removed) {
            removeByUid(RamStatic.hangReceipts, r.getUid());
            if (group != null) {
                removeByUid(group, r.getUid());
            }
            HangReceiptStore.getInstance().delete(r);
        }
        boolean groupGone = group == null || group.isEmpty();
        if (groupGone) {
            RamStatic.sameIdMap.remove(sameId);
        }
        if (receipt.getSdkRestaurantTables() == null) {
            return;
        }
        for (SdkRestaurantTable t : receipt.getSdkRestaurantTables()) {
            SdkRestaurantTable table = findTable(t.getUid());
            if (table == null) {
                continue;
            }
            List<Long> sameIds = RamStatic.tableUidMap.get(table.getUid());
            boolean held = sameIds != null && sameIds.contains(Long.valueOf(sameId));
            if (groupGone && sameIds != null) {
                sameIds.remove(Long.valueOf(sameId));
            }
            if (sameIds == null || sameIds.isEmpty()) {
                RamStatic.tableUidMap.remove(table.getUid());
                freeTable(table);
            } else if (held) {
                for (HangReceipt r : removed) {
                    table.setCnt(Math.max(0, table.getCnt() - r.getCnt()));
                    if (table.getAmount() != null && r.getAmount() != null) {
                        table.setAmount(table.getAmount().subtract(r.getAmount()));
                    }
                }
                if (groupGone) {
                    table.setShowState(sameIds.size() > 1 ? 2 : 1);
                }
            }
        }
    }

    // ---------------------------------------------------------------- checkout of hung orders

    /** One receipt holding the products, count and amount of all the receipts (the first's data). */
    public static HangReceipt combineReceipts(List<HangReceipt> receipts) {
        if (ListUtil.isEmpty(receipts)) {
            return null;
        }
        HangReceipt combined = receipts.get(0).deepCloneWithoutProducts();
        List<Product> products = new ArrayList<>();
        BigDecimal amount = BigDecimal.ZERO;
        int cnt = 0;
        for (HangReceipt receipt : receipts) {
            if (receipt.getProducts() != null) {
                products.addAll(receipt.getProducts());
            }
            if (receipt.getAmount() != null) {
                amount = amount.add(receipt.getAmount());
            }
            cnt += receipt.getCnt();
        }
        combined.setProducts(products);
        combined.setAmount(amount);
        combined.setCnt(cnt);
        return combined;
    }

    /** Adds the receipt's expected promotions to the current sale's. */
    public static void applyExpectPromotions(HangReceipt receipt) {
        List<ExpectedPromotion> promotions = receipt.getExpectPromotions();
        if (promotions == null) {
            return;
        }
        if (RamStatic.shared.sellingData.expectPromotions == null) {
            RamStatic.shared.sellingData.expectPromotions = new ArrayList<>();
        }
        for (ExpectedPromotion promotion : promotions) {
            if (!RamStatic.shared.sellingData.expectPromotions.contains(promotion)) {
                RamStatic.shared.sellingData.expectPromotions.add(promotion);
            }
        }
    }

    /**
     * After a hung order was checked out: on the host (funMode 0) the orders of the checked-out
     * receipts are removed and their tables freed (the client's host was told by the ticket).
     */
    public static void reset() {
        List<HangReceipt> checkedOut = RamStatic.shared.hangReceipts;
        if (checkedOut != null && SettingsLoader.funMode == 0) {
            for (HangReceipt receipt : new ArrayList<>(checkedOut)) {
                List<HangReceipt> group = RamStatic.sameIdMap.get(receipt.getSameId());
                removeHangReceipt(group != null && !group.isEmpty() ? group.get(0) : receipt, true);
            }
        }
        RamStatic.shared.hangReceipts = null;
    }

    /** Checkout left without paying: the hung orders stay as they are. */
    public static void onExit() {
        Logger.debug("checkout left, hang receipts kept: " + RamStatic.shared.hangReceipts);
    }

    /** The detail screen is left: the receipt as shown is written back to the store. */
    public static void releaseHangReceipt(HangReceipt receipt) {
        if (receipt != null && containsUid(RamStatic.hangReceipts, receipt.getUid())) {
            HangReceiptStore.getInstance().update(receipt);
        }
    }

    /**
     * Marks the hung receipt paid (payFlag 10) with the payment channel. Returns false when no
     * receipt has the uid.
     */
    public static boolean updateHangReceiptPaymentInfo(long receiptUid, String paymentChannel) {
        for (HangReceipt receipt : RamStatic.hangReceipts) {
            if (receipt.getUid() == receiptUid) {
                receipt.setPayFlag(10);
                receipt.setPaymentInfo(paymentChannel);
                HangReceiptStore.getInstance().update(receipt);
                return true;
            }
        }
        return false;
    }

    /**
     * Logs a change of a hung product (2 quantity, 5 removed, 6 amount); a removed product is
     * printed to the kitchen as returned.
     */
    public static void recordProductChange(HangReceipt receipt, Product product, int type) {
        PriceChangeLogger.logHangOperation(type, receipt, product, null, product.getQty(), null, product.getAmount());
        if (type == 5) {
            List<Product> products = new ArrayList<>();
            products.add(product);
            KitchenTicketTask task = new KitchenTicketTask(toTicket(receipt), products, 0L);
            task.setPrintMode(1);
            PrintService.getInstance().addPrintJob(task);
        }
    }

    // ---------------------------------------------------------------- printing

    /**
     * Prints the receipt's products to the kitchen, titled by its status (1, 4, 5 returned; 8
     * reprint), and also the bill (printReceipt) and product labels (printLabel) when asked. With
     * the back office's printers (isUseNetKitchenPrinter) each product goes to the printers it is bound to, as
     * at the checkout; else all go to kitchen printer 0.
     */
    public static void printHangReceipt(HangReceipt receipt, boolean printReceipt, boolean printLabel) {
        Ticket ticket = toTicket(receipt);
        Map<Long, List<Product>> slips = new LinkedHashMap<>();
        if (SettingsLoader.isUseNetKitchenPrinter) {
            for (Product product : receipt.getProducts()) {
                for (SyncCate cate : ProductDao.getInstance().query("productUid=?", new String[]{"" + product.getSdkProduct().getUid()})) {
                    for (String uid : cate.getPrinterUids() == null ? new String[0] : cate.getPrinterUids().split(",")) {
                        if (uid.isEmpty()) {
                            continue;
                        }
                        Long index = Long.parseLong(uid);
                        if (!slips.containsKey(index)) {
                            slips.put(index, new ArrayList<Product>());
                        }
                        slips.get(index).add(product);
                    }
                }
            }
        } else {
            slips.put(0L, receipt.getProducts());
        }
        int status = receipt.getStatus();
        for (Map.Entry<Long, List<Product>> slip : slips.entrySet()) {
            KitchenTicketTask task = new KitchenTicketTask(ticket, slip.getValue(), slip.getKey());
            if (status == 1 || status == 4 || status == 5) {
                task.setPrintMode(1);
            } else if (status == 8) {
                task.setPrintMode(8);
            }
            PrintService.getInstance().addIndexedPrintJob(task, slip.getKey());
        }
        if (printReceipt) {
            printReceipt(receipt);
        }
        if (printLabel) {
            PrintService.getInstance().addPrintJob(new TicketPrintedEvent(ticket, receipt.getProducts(), 0L));
        }
    }

    /** Prints the bill of the hung receipt (a reprint when its status is 8). */
    public static void printReceipt(HangReceipt receipt) {
        PrintService.getInstance().addPrintJob(new PrintTicketEvent(toTicket(receipt), receipt.getProducts(),
                receipt.getStatus() == 8 ? 3 : 0, null));
    }

    /**
     * Sends a ticket's dishes to the kitchen display at the printer index: the products, or else
     * the ticket items. numberName and remarks replace the ticket's mark number and remark when
     * given.
     */
    public static void printKitchenOrder(Ticket ticket, List<Product> products, List<SdkTicketItem> items,
                                         long printerIndex, int orderState, String numberName, String remarks) {
        String datetime = DateUtils.getDateTimeString();
        long orderUid = ticket.getSdkTicket().getUid();
        List<SdkKitchenProductItem> kitchenItems = new ArrayList<>();
        if (products != null) {
            for (Product product : products) {
                SdkKitchenProductItem item = new SdkKitchenProductItem();
                item.setUid(product.getHangItemUid() != 0 ? product.getHangItemUid() : NumberUtils.generateTimestampId());
                item.setName(product.getSdkProduct().getName());
                item.setPrice(product.getAmount());
                item.setQty(product.getQty());
                item.setRemarks(product.getRemarks());
                item.setSdkProductAttributes(product.getTags());
                item.setOrderUid(orderUid);
                item.setDatetime(datetime);
                item.setProductUid(product.getSdkProduct().getUid());
                kitchenItems.add(item);
            }
        } else if (items != null) {
            for (SdkTicketItem ticketItem : items) {
                SdkKitchenProductItem item = new SdkKitchenProductItem();
                item.setUid(ticketItem.getUid() != 0 ? ticketItem.getUid() : NumberUtils.generateTimestampId());
                item.setName(ticketItem.getName());
                item.setPrice(ticketItem.getTotalAmount());
                item.setQty(ticketItem.getQuantity());
                item.setRemarks(ticketItem.getRemarks());
                item.setSdkProductAttributes(ticketItem.getSdkProductAttributes());
                item.setOrderUid(orderUid);
                item.setDatetime(datetime);
                if (ticketItem.getSdkProduct() != null) {
                    item.setProductUid(ticketItem.getSdkProduct().getUid());
                }
                kitchenItems.add(item);
            }
        }
        KitchenOrder kitchenOrder = new KitchenOrder();
        kitchenOrder.setProductItems(kitchenItems);
        kitchenOrder.setUid(orderUid);
        kitchenOrder.setAccount(RamStatic.loginAccount.getAccount());
        kitchenOrder.setMealnotice(0);
        kitchenOrder.setDatetime(datetime);
        kitchenOrder.setOrderState(orderState);
        kitchenOrder.setDaySeq(ticket.getMarkNO());
        kitchenOrder.setNumberName(numberName != null ? numberName : ticket.getMarkNO());
        kitchenOrder.setRemarks(remarks != null ? remarks : ticket.getRemark());
        PrintService.getInstance().addIndexedPrintJob(kitchenOrder, printerIndex);
    }

    // ---------------------------------------------------------------- helpers

    private static HangReceipt buildReceipt(String markNo, CheckoutSession session, int cnt, List<SdkRestaurantTable> tables) {
        long uid = NumberUtils.generateTimestampId();
        List<Product> products = new ArrayList<>();
        for (Product line : session.resultPlus) {
            Product product = line.deepCopy();
            product.setHangItemUid(NumberUtils.generateTimestampId());
            product.setHangReceiptUid(uid);
            products.add(product);
        }
        HangReceipt receipt = new HangReceipt(uid, DateUtils.getDateTimeString(), markNo, products,
                session.loginMember, tables);
        receipt.setAmount(session.amount);
        receipt.setCnt(cnt);
        receipt.setDiscount(session.entireDiscount);
        receipt.setRemark(session.remark);
        receipt.setSdkGuider(session.guider);
        receipt.setShowName(session.showName);
        receipt.setExpectPromotions(session.expectPromotions);
        if (RamStatic.cashierData != null && RamStatic.cashierData.getLoginCashier() != null) {
            receipt.setCashierUid(RamStatic.cashierData.getLoginCashier().getUid());
        }
        return receipt;
    }

    /** Stores the receipt, adds it to its sameId group and marks its tables. */
    private static void addReceipt(HangReceipt receipt) {
        HangReceiptStore.getInstance().insert(receipt);
        RamStatic.hangReceipts.add(receipt);
        List<HangReceipt> group = RamStatic.sameIdMap.get(receipt.getSameId());
        boolean newGroup = group == null;
        if (newGroup) {
            group = new ArrayList<>();
            RamStatic.sameIdMap.put(receipt.getSameId(), group);
        }
        group.add(receipt);

        List<SdkRestaurantTable> tables = receipt.getSdkRestaurantTables();
        if (tables == null) {
            return;
        }
        for (SdkRestaurantTable t : tables) {
            SdkRestaurantTable table = findTable(t.getUid());
            if (table == null) {
                continue;
            }
            List<Long> sameIds = RamStatic.tableUidMap.get(table.getUid());
            if (sameIds == null) {
                sameIds = new ArrayList<>();
                RamStatic.tableUidMap.put(table.getUid(), sameIds);
            }
            if (!sameIds.contains(receipt.getSameId())) {
                sameIds.add(receipt.getSameId());
            }
            boolean wasFree = table.getShowState() == 0;
            if (tables.size() > 1) {
                table.setShowState(3);
            } else {
                table.setShowState(sameIds.size() > 1 ? 2 : 1);
            }
            table.setCnt((wasFree ? 0 : table.getCnt()) + receipt.getCnt());
            BigDecimal amount = receipt.getAmount() == null ? BigDecimal.ZERO : receipt.getAmount();
            table.setAmount(wasFree || table.getAmount() == null ? amount : table.getAmount().add(amount));
            if (wasFree) {
                table.setDatetime(receipt.getDatetime());
            }
            table.setSameId(receipt.getSameId());
        }
    }

    private static void freeTable(SdkRestaurantTable table) {
        table.setShowState(0);
        table.setServiceState(0);
        table.setCnt(0);
        table.setAmount(BigDecimal.ZERO);
        table.setDatetime(null);
        table.setSameId(0);
    }

    private static SdkRestaurantTable findTable(long tableUid) {
        for (SdkRestaurantArea area : RamStatic.sdkRestaurantAreas) {
            if (area.getSdkRestaurantTables() == null) {
                continue;
            }
            for (SdkRestaurantTable table : area.getSdkRestaurantTables()) {
                if (table.getUid() == tableUid) {
                    return table;
                }
            }
        }
        return null;
    }

    private static boolean containsUid(List<HangReceipt> receipts, long uid) {
        for (HangReceipt receipt : receipts) {
            if (receipt.getUid() == uid) {
                return true;
            }
        }
        return false;
    }

    private static void removeByUid(List<HangReceipt> receipts, long uid) {
        Iterator<HangReceipt> iterator = receipts.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getUid() == uid) {
                iterator.remove();
            }
        }
    }

    private static void clearIfCurrentSale(CheckoutSession session) {
        if (session == RamStatic.shared.sellingData) {
            RamStatic.shared.clearSellingData();
        }
    }

    /** A ticket carrying what the kitchen slip and the bill show of the hung receipt. */
    private static Ticket toTicket(HangReceipt receipt) {
        SdkTicket sdkTicket = new SdkTicket(receipt.getUid());
        sdkTicket.setSn(String.valueOf(receipt.getUid()));
        sdkTicket.setDatetime(receipt.getDatetime());
        BigDecimal amount = receipt.getAmount() == null ? BigDecimal.ZERO : receipt.getAmount();
        Ticket ticket = new Ticket(sdkTicket, amount, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, 0, -999);
        String markNo = receipt.getMarkNO();
        if (ListUtil.isNotEmpty(receipt.getSdkRestaurantTables())) {
            StringBuilder names = new StringBuilder();
            for (SdkRestaurantTable table : receipt.getSdkRestaurantTables()) {
                if (names.length() > 0) {
                    names.append(",");
                }
                names.append(table.getRestaurantAreaName()).append(".").append(table.getName());
            }
            markNo = names.toString();
        }
        ticket.setMarkNO(markNo);
        ticket.setRemark(receipt.getRemark());
        ticket.setSdkRestaurantTables(receipt.getSdkRestaurantTables());
        return ticket;
    }

    /**
     * Sends the session's lines to the hang host: type 0 hangs a new order, type 2 adds to the
     * order under the mark number (or on the tables). A new order carries its guest count and
     * whether it waits (kept, not sent to the kitchen).
     */
    private static void sendToHost(int type, String markNo, CheckoutSession session, List<SdkRestaurantTable> tables, int cnt, boolean wait) {
        HangTicket hangTicket = new HangTicket();
        hangTicket.setAccount(RamStatic.loginAccount.getAccount());
        hangTicket.setType(type);
        hangTicket.setMarkNO(markNo);
        hangTicket.setCnt(cnt);
        hangTicket.setWait(wait);
        hangTicket.setSdkSocketOrder(toSocketOrder(session, tables));
        SocketSender.send(hangTicket);
    }

    private static SdkSocketOrder toSocketOrder(CheckoutSession session, List<SdkRestaurantTable> tables) {
        JsonObject order = new JsonObject();
        order.addProperty("datetime", DateUtils.getDateTimeString());
        order.addProperty("comment", session.remark);
        order.addProperty("totalAmount", NumberUtils.formatDefault(session.amount));
        order.addProperty("discount", NumberUtils.formatDefault(session.entireDiscount));
        if (session.loginMember != null) {
            order.addProperty("customerUid", session.loginMember.getUid());
        }
        if (session.guider != null) {
            order.addProperty("guiderUid", session.guider.getUid());
        }
        if (ListUtil.isNotEmpty(tables)) {
            StringBuilder names = new StringBuilder();
            for (SdkRestaurantTable table : tables) {
                if (names.length() > 0) {
                    names.append(",");
                }
                names.append(table.getName());
            }
            order.addProperty("restaurantAreaName", tables.get(0).getRestaurantAreaName());
            order.addProperty("restaurantTableName", names.toString());
        }
        BigDecimal totalQty = BigDecimal.ZERO;
        JsonArray items = new JsonArray();
        for (Product product : session.resultPlus) {
            JsonObject item = new JsonObject();
            item.addProperty("productUid", product.getSdkProduct().getUid());
            item.addProperty("productName", product.getSdkProduct().getName());
            item.addProperty("productBarcode", product.getSdkProduct().getBarcode());
            item.addProperty("productPrice", NumberUtils.formatDefault(product.getSdkProduct().getSellPrice()));
            item.addProperty("productQuantity", NumberUtils.formatDefault(product.getQty()));
            item.addProperty("productTotalAmount", NumberUtils.formatDefault(product.getAmount()));
            item.addProperty("productDiscount", NumberUtils.formatDefault(product.getManualDiscount()));
            item.add("sdkProductAttributes", JsonUtil.getInstance().toJsonTree(product.getTags()));
            items.add(item);
            totalQty = totalQty.add(product.getQty());
        }
        order.addProperty("totalQuantity", NumberUtils.formatDefault(totalQty));
        order.add("sdkSocketOrderItems", items);
        return JsonUtil.getInstance().fromJson(order, SdkSocketOrder.class);
    }
}
