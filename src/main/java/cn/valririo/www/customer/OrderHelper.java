/*
 * Connects online orders to the point of sale. It counts stored orders by source and state for the
 * order tabs, and it reports state changes and logistics actions to the server. It also turns a
 * ProductOrderAndItems into cart products, Tickets, kitchen jobs and label jobs, and hangs table
 * orders on restaurant tables. convertSocketOrders turns socket orders into order objects,
 * autoProcessOrders saves a batch and then either passes it to the polling manager or reports each
 * order received, and the ticket builders all end in buildTicketObject. State is shared through
 * RamStatic: the selling data, the in-memory hang receipts and table maps, and the daily serial
 * counter that buildTicketObject advances.
 */
package cn.valririo.www.customer;

import android.content.Context;
import android.text.TextUtils;

import cn.garravan.valririo.checkout.discount.BasketDiscountCalculator;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.sync.entity.SyncCate;
import cn.garravan.valririo.sync.entity.SyncSelfServiceOrder;
import cn.garravan.valririo.sync.entity.SyncSelfServiceOrderItem;
import cn.garravan.valririo.sync.entity.SyncSelfServiceOrderItemAttribute;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.checkout.CheckoutSession;
import cn.valririo.www.checkout.DiscountCalculator;
import cn.valririo.www.database.CustomerCache;
import cn.valririo.www.database.GuiderDao;
import cn.valririo.www.database.HangReceiptStore;
import cn.valririo.www.database.OrderDataManager;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.database.ProductDb;
import cn.valririo.www.database.SelfOrderRepository;
import cn.valririo.www.database.SelfServiceOrderItemAttributeSqlDao;
import cn.valririo.www.database.SelfServiceOrderItemSqlDao;
import cn.valririo.www.database.TicketDao;
import cn.valririo.www.database.TicketItemDao;
import cn.valririo.www.guider.service.SaleGuiderService;
import cn.valririo.www.hardware.socket.DelayedTask;
import cn.valririo.www.hardware.printer.job.KitchenPrintEvent;
import cn.valririo.www.hardware.receipt.KitchenTicketTask;
import cn.valririo.www.hardware.receipt.PrintTicketEvent;
import cn.valririo.www.hardware.receipt.TicketPrintedEvent;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.http.api.ApiCallback;
import cn.valririo.www.http.api.ApiClient;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.Logger;
import cn.valririo.www.manager.CheckoutHelper;
import cn.valririo.www.manager.HangLog;
import cn.valririo.www.helper.ProductCacheUtil;
import cn.valririo.www.settings.SettingsStore;
import cn.valririo.www.mo.HangOrderDel;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.KitchenOrder;
import cn.valririo.www.mo.LocalUserPrinter;
import cn.valririo.www.mo.MatchSceneMarketingRule;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkDiscountDetail;
import cn.valririo.www.mo.SdkKitchenProductItem;
import cn.valririo.www.mo.SdkTicketDeliveryTypeEnum;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.mo.TicketCustomer;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.service.net.PrintService;
import cn.valririo.www.service.net.SocketSender;
import cn.valririo.www.takeout.TakeOutPollingManager;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.DeliverGoodsType;
import cn.valririo.www.vo.DeliverOrderCancelReason;
import cn.valririo.www.vo.Item;
import cn.valririo.www.vo.ItemAttribute;
import cn.valririo.www.vo.OrderPayInfo;
import cn.valririo.www.vo.OrderSource;
import cn.valririo.www.vo.OrderState;
import cn.valririo.www.vo.OrderStateResult;
import cn.valririo.www.vo.ProductOrderAddItem;
import cn.valririo.www.vo.ProductOrderAndItems;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerGet;
import cn.valririo.www.vo.SdkCustomerPassProductCost;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkCustomerSearch;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkPromotionComboGroup;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkSocketOrder;
import cn.valririo.www.vo.SdkSocketOrderItem;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketDeliveryType;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.SdkUserLabelPrinter;
import cn.valririo.www.vo.ShoppingCardCost;
import cn.valririo.www.vo.TakeoutDeliverOrder;
import cn.valririo.www.vo.TakeoutDeliverOrderDetail;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class OrderHelper {

    /**
     * 获取订单渠道列表
     */
    public static List<OrderSource> buildOrderSources() {
        // Builds the source tabs in a fixed order: ZIYING, ELEME_WAIMAI and MEITUAN_WAIMAI always,
        // then KOUBEI_WAIMAI and ELEBE_WAIMAI depending on two SettingsLoader flags. Each entry's
        // count is queried when the list is built, so the list is a snapshot that does not refresh
        // by itself.
        List<OrderSource> orderSources = new ArrayList<>(4);

        String orderSourceZiyingName = RequestQueue.getInstance().getString(R.string.order_source_ziying);
        String orderSourceEleName = RequestQueue.getInstance().getString(R.string.order_source_ele);
        String orderSourceMeituanName = RequestQueue.getInstance().getString(R.string.order_source_meituan);
        String orderSourceKoubeiName = RequestQueue.getInstance().getString(R.string.order_source_koubei);
        String orderSourceEleBeName = RequestQueue.getInstance().getString(R.string.order_source_eleBe);

        OrderSource ziyingSource = new OrderSource(orderSourceZiyingName, "ZIYING");
        ziyingSource.setOrderNum(countOrdersBySource(ziyingSource));
        orderSources.add(ziyingSource);

        OrderSource elemeSource = new OrderSource(orderSourceEleName, "ELEME_WAIMAI");
        elemeSource.setOrderNum(countOrdersBySource(elemeSource));
        orderSources.add(elemeSource);

        OrderSource meituanSource = new OrderSource(orderSourceMeituanName, "MEITUAN_WAIMAI");
        meituanSource.setOrderNum(countOrdersBySource(meituanSource));
        orderSources.add(meituanSource);

        // The KOUBEI_WAIMAI tab appears only while isShowUnit is false; the flag is read afresh
        // each time the list is built.
        if (!SettingsLoader.isShowUnit) {
            // 口碑
            OrderSource koubeiSource = new OrderSource(orderSourceKoubeiName, "KOUBEI_WAIMAI");
            koubeiSource.setOrderNum(countOrdersBySource(koubeiSource));
            orderSources.add(koubeiSource);
        }

        // The ELEBE_WAIMAI tab is added only when isShowPosPrice is true, so the list holds three,
        // four or five entries depending on the two flags.
        if (SettingsLoader.isShowPosPrice) {
            // 饿百
            OrderSource eleBeSource = new OrderSource(orderSourceEleBeName, "ELEBE_WAIMAI");
            eleBeSource.setOrderNum(countOrdersBySource(eleBeSource));
            orderSources.add(eleBeSource);
        }

        return orderSources;
    }


    /**
     * 获取订单状态列表
     */
    public static List<OrderState> buildOrderStates(OrderSource orderSource) {
        // Builds six state tabs. Each OrderState holds a list of raw state codes that
        // countOrdersByState joins with OR. The count is narrowed to the given source, and a null
        // source counts all sources.
        List<OrderState> orderStates = new ArrayList<>();

        String stayReceive = RequestQueue.getInstance().getString(R.string.stay_receive);
        String stayKds = RequestQueue.getInstance().getResources().getString(R.string.stay_kds);
        String stayShip = RequestQueue.getInstance().getResources().getString(R.string.stay_ship);
        String stayCheckout = RequestQueue.getInstance().getResources().getString(R.string.stay_checkout);
        String orderCanceld = RequestQueue.getInstance().getResources().getString(R.string.order_canceled);
        String orderCompleted = RequestQueue.getInstance().getResources().getString(R.string.order_completed);

        /*
         * 待接单订单状态 (orderState = 0, 1)
         */
        List<Integer> receiveStates = new ArrayList<>();
        receiveStates.add(0);
        receiveStates.add(1);
        OrderState receiveState = new OrderState(receiveStates, stayReceive);
        receiveState.setOrderNum(countOrdersByState(receiveState, orderSource));
        receiveState.setBatchName(RequestQueue.getInstance().getString(R.string.batch_receive));
        orderStates.add(receiveState);

        /*
         * 待厨打订单状态(orderState = 8)
         */
        List<Integer> kdsStates = new ArrayList<>();
        kdsStates.add(8);
        OrderState kdsState = new OrderState(kdsStates, stayKds);
        kdsState.setOrderNum(countOrdersByState(kdsState, orderSource));
        kdsState.setBatchName(RequestQueue.getInstance().getString(R.string.batch_kitchen_print));
        orderStates.add(kdsState);

        /*
         * 待发货订单状态 (orderState = 101, -1, 8, 100)
         */
        List<Integer> shipStates = new ArrayList<>();
        shipStates.add(101);
        shipStates.add(-1);
        // Code 8 is also in the kitchen-print tab, so an order in state 8 is counted under both
        // tabs.
        shipStates.add(8);
        shipStates.add(100);
        OrderState shipState = new OrderState(shipStates, stayShip);
        shipState.setOrderNum(countOrdersByState(shipState, orderSource));
        shipState.setBatchName(RequestQueue.getInstance().getString(R.string.batch_delivery));
        orderStates.add(shipState);

        /*
         * 待结账订单状态 (orderState = 2)
         */
        List<Integer> checkoutStates = new ArrayList<>();
        checkoutStates.add(2);
        OrderState checkoutState = new OrderState(checkoutStates, stayCheckout);
        checkoutState.setOrderNum(countOrdersByState(checkoutState, orderSource));
        checkoutState.setBatchName(RequestQueue.getInstance().getString(R.string.batch_checkout));
        orderStates.add(checkoutState);

        /*
         * 已取消状态(orderState = 3)
         */
        List<Integer> canceledStates = new ArrayList<>();
        canceledStates.add(3);
        OrderState canceledState = new OrderState(canceledStates, orderCanceld);
        canceledState.setOrderNum(countOrdersByState(canceledState, orderSource));
        // The cancelled and completed tabs get no batch name, unlike the four tabs above, which
        // each set one.
        orderStates.add(canceledState);

        /*
         * 已完成状态(orderState = 4)
         */
        List<Integer> completedStates = new ArrayList<>();
        completedStates.add(4);
        OrderState completedState = new OrderState(completedStates, orderCompleted);
        completedState.setOrderNum(countOrdersByState(completedState, orderSource));
        orderStates.add(completedState);

        return orderStates;
    }

    /**
     * 根据订单状态和订单来源更新订单数量
     */
    public static void refreshOrderCounts(List<OrderState> orderStates, OrderSource orderSource) {
        // Recounts each tab in place for the given source. The same OrderState objects are kept,
        // so callers that hold them see the new numbers. A null source counts across all sources.
        for (OrderState orderState : orderStates) {
            orderState.setOrderNum(countOrdersByState(orderState, orderSource));
        }
    }

    /**
     * Counts orders whose source matches the pattern from getOrderSourceByLikeSql. It leaves out
     * subscribed hang receipts and the ZIYING_QUEUE source, the same two exclusions that
     * countOrdersByState applies.
     */
    private static int countOrdersBySource(OrderSource orderSource) {
        return OrderDataManager.getInstance().count("orderSource like ? AND subscribeHangReceipt = 0 AND orderSource != 'ZIYING_QUEUE'",
                new String[]{orderSource.getOrderSourceByLikeSql()});
    }

    private static int countOrdersByState(OrderState orderState, OrderSource orderSource) {
        List<Integer> orderStates = orderState.getOrderState();
        int voLen = orderStates.size();

        // The WHERE clause gets one ? per value, so states and the source pattern travel in
        // selectionArgs and are never concatenated into the SQL text.
        StringBuilder selectionSb = new StringBuilder();
        selectionSb.append("subscribeHangReceipt = 0 AND orderSource != 'ZIYING_QUEUE' AND ( ");

        String[] selectionArgs;
        // Without a source the states are only joined with or. For codes [0, 1] the tail is '(
        // state=? or state=? )' with args {"0","1"}.
        if (orderSource == null) {
            selectionArgs = new String[voLen];
            for (int i = 0; i < voLen; i++) {
                if (i == voLen - 1) {
                    selectionSb.append("state=?");
                } else {
                    selectionSb.append("state=? or ");
                }

                selectionArgs[i] = String.valueOf(orderStates.get(i));
            }
        } else {
            // With a source the argument array has one extra slot at the end for the LIKE pattern.
            selectionArgs = new String[voLen + 1];
            if (voLen == 1) {
                selectionSb.append("state=? AND ");
                selectionSb.append("orderSource like ?");

                selectionArgs[0] = String.valueOf(orderStates.get(0));
                selectionArgs[1] = orderSource.getOrderSourceByLikeSql();
            } else {
                // With several codes the states are grouped in parentheses before AND orderSource
                // like ?. For codes [101, -1, 8, 100]: i=0 writes '(state=? or ', i=1 and i=2
                // write 'state=? or ', i=3 (voLen-1) writes 'state=?) AND ', and i=4 writes
                // 'orderSource like ?'. Args 0 to 3 hold the codes and arg 4 holds the pattern.
                // For two codes, i=1 closes the group and i=2 takes the pattern.
                for (int i = 0; i < selectionArgs.length; i++) {
                    if (i == 0) {
                        selectionSb.append("(state=? or ");
                    } else if (i == voLen - 1) {
                        selectionSb.append("state=?) AND ");
                    } else if (i == selectionArgs.length - 1) {
                        selectionSb.append("orderSource like ?");
                    } else {
                        selectionSb.append("state=? or ");
                    }

                    if (i == selectionArgs.length - 1) {
                        selectionArgs[i] = orderSource.getOrderSourceByLikeSql();
                    } else {
                        selectionArgs[i] = String.valueOf(orderStates.get(i));
                    }
                }
            }
        }
        // Closes the bracket that was opened after the two fixed exclusions.
        selectionSb.append(" )");


        return OrderDataManager.getInstance().count(selectionSb.toString(), selectionArgs);
    }


    /**
     * 上报订单已接收的接口
     */
    public static void reportNewOrderReceived(String orderNo, Integer tag, ApiCallback apiCallback) {
        // An empty or null order number returns before any request, so the callback is never
        // called in that case; the three reports below behave the same way.
        if (TextUtils.isEmpty(orderNo)) {
            return;
        }
        // All four state reports share postOrderState and differ only in the endpoint path under
        // apiRoot.
        String url = HttpConfig.apiRoot + "pos/v1_02/order/NewOrderReceived";
        postOrderState(url, orderNo, tag, apiCallback);

    }

    /**
     * 上报订单已确认的接口
     */
    public static void confirmNewOrder(String orderNo, Integer tag, ApiCallback apiCallback) {
        if (TextUtils.isEmpty(orderNo)) {
            return;
        }
        String url = HttpConfig.apiRoot + "pos/v1_02/order/neworderconfirm";
        postOrderState(url, orderNo, tag, apiCallback);
    }

    /*
     * 上报订单已发货的接口
     */
    public static void shipOrder(String orderNo, Integer tag, ApiCallback apiCallback) {
        if (TextUtils.isEmpty(orderNo)) {
            return;
        }

        String url = HttpConfig.apiRoot + "pos/v1_02/order/ship";
        postOrderState(url, orderNo, tag, apiCallback);
    }

    /*
     * 上报订单已完成的接口
     */
    public static void completeOrder(String orderNo, Integer tag, ApiCallback apiCallback) {
        if (TextUtils.isEmpty(orderNo)) {
            return;
        }

        String url = HttpConfig.apiRoot + "pos/v1_02/order/complete";
        postOrderState(url, orderNo, tag, apiCallback);
    }

    private static void postOrderState(String url, String orderNo, Integer tag, ApiCallback apiCallback) {
        // Copies the default parameters into a new map before adding orderNo, so
        // HttpConfig.defaultParams is not changed by this request. The response is parsed as
        // OrderStateResult and passed to the callback together with the caller's tag.
        Map<String, Object> params = new HashMap<>(HttpConfig.defaultParams);
        params.put("orderNo", orderNo);
        ApiClient.post(url, RequestQueue.getInstance(), params, OrderStateResult.class, tag, apiCallback);
    }


    /**
     * 根据会员编号查找会员信息
     *
     * @param customerNumber 会员编号
     */
    public static void searchCustomerByNumber(String customerNumber, Integer tag, ApiCallback apiCallback) {
        // Searches customers by member number. The result is parsed as SdkCustomerSearch, which
        // queryCustomerForOrder then scans for an exact number match.
        String path = "pos/v1/customer/queryCustomerPage";
        String url = HttpConfig.buildUrl(HttpConfig.apiRoot, path);

        Map<String, Object> params = new HashMap<>(HttpConfig.defaultParams);
        params.put("number", customerNumber);

        ApiClient.post(url, RequestQueue.getInstance(), params, SdkCustomerSearch.class, tag, apiCallback);
    }

    /**
     * 商户进行退款时，调用该接口
     *
     * @param auhtor     授权人id
     * @param webOrderNo 线上单号（如果有的话）
     * @param refund     退款金额
     * @param type      支付方式编码
     */
    public static void refundPayment(long auhtor, String webOrderNo, BigDecimal refund, int type, String tag) {
        // Unlike the other calls here, the refund is queued as an ApiRequest with a string tag,
        // and no callback object is passed in. The amount goes out as the given BigDecimal and the
        // pay method as its numeric code.
        String urlBase = HttpConfig.apiRoot;
        String path = "pos/v1/payment/refund";
        String url = HttpConfig.buildUrl(urlBase, path);

        Map<String, Object> params = new HashMap<>(HttpConfig.defaultParams);
        params.put("cashierUid", auhtor);
        params.put("webOrderNo", webOrderNo);
        params.put("totalAmount", refund);
        params.put("paymethodCode", type);

        ApiRequest request = new ApiRequest(url, params, null, tag);
        RequestQueue.getRequestQueue().add(request);
    }

    /**
     * 打印KDS标签和厨房小票
     *
     * @param state 订单状态
     */
    private static void dispatchKitchenOrders(ProductOrderAndItems pao, int state) {
        // buildTicket fills this list with one SdkTicketItem per order item. The same list is then
        // split across the printers, so an order with no items prints at most its labels.
        List<SdkTicketItem> items = new ArrayList<>();
        Ticket ticket = buildTicket(pao, items); // 线上订单的Ticket

        // 判断是否需要打印KDS标签
        if (state == 0) {
            printLabels(ticket, pao);
        }

        PrintService printService = PrintService.getInstance();

        // States 1 and 6 send order state -1 to kitchen orders and mark the ticket tasks as
        // reprints; state 0 keeps order state 0 and reprint 0. For example, cancelWebOrder passes
        // 6, which gives orderState -1 and reprint 1.
        int orderState = 0;
        if (state == 1) {
            orderState = -1;
        }

        if (state == 6) {
            orderState = -1;
        }

        int reprint = 0;
        if (state == 1 || state == 6) {
            reprint = 1;
        }

        // 判断是否需要打印厨房小票
        if (!ListUtil.isNotEmpty(items)) {
            return;
        }

        // With network kitchen printers, routing comes from product categories. Each category's
        // printerUids is a comma-separated list, and the item joins the list of every uid named
        // there. An item whose categories name printers 3 and 5 ends up in both lists.
        if (SettingsLoader.isUseNetKitchenPrinter) {
            // 按分类绑定的打印机分组打印
            ProductDao categoryBll = ProductDao.getInstance();
            Map<Long, List<SdkTicketItem>> categoryPrinterMap = new HashMap<>();
            for (SdkTicketItem ticketItem : items) {
                List<SyncCate> caegoryList = categoryBll.query("productUid=?", new String[]{ticketItem.getSdkProduct().getUid() + ""});
                if (caegoryList.size() > 0) {
                    for (SyncCate c : caegoryList) {
                        String userPrinterUids = c.getPrinterUids();
                        if (userPrinterUids == null || userPrinterUids.equals("")) {
                            continue;
                        }

                        String[] printerUids = userPrinterUids.split(",");
                        for (String tmpPrinterUid : printerUids) {
                            // Each comma-separated part must be a plain number, or parseLong
                            // throws NumberFormatException.
                            Long index = Long.parseLong(tmpPrinterUid);
                            List<SdkTicketItem> tmpSdkTicketItems = categoryPrinterMap.get(index);
                            if (tmpSdkTicketItems == null) {
                                tmpSdkTicketItems = new ArrayList<>(5);
                            }

                            tmpSdkTicketItems.add(ticketItem);
                            categoryPrinterMap.put(index, tmpSdkTicketItems);
                        }
                    }
                }
            }

            // Each printer group is matched against the user's configured printers. A group whose
            // uid matches none of them is not printed.
            Iterator<Long> iter = categoryPrinterMap.keySet().iterator();
            while (iter.hasNext()) {
                Long key = iter.next();
                List<SdkTicketItem> value = categoryPrinterMap.get(key);
                if (value == null || value.size() == 0) {
                    continue;
                }

                for (LocalUserPrinter userPrinter : RamStatic.userPrinters) {
                    if (userPrinter.getSyncUserPrinter().getUid() == key.longValue()) {
                        // Device type 0 gets the KitchenTicketTask built from the ticket; any
                        // other device type gets a KitchenOrder through printKitchenTicket. The
                        // break stops at the first printer with this uid.
                        if (userPrinter.getDeviceType() == 0) {
                            KitchenTicketTask ticketTask = new KitchenTicketTask(ticket, value, key, true);
                            ticketTask.setReprint(reprint);

                            // 打印厨房小票
                            printService.addIndexedPrintJob(ticketTask, key);

                        } else {
                            printKitchenTicket(pao, categoryPrinterMap.get(key), key, orderState);
                        }

                        break;
                    }
                }
            }

        } else {
            // Without network printers, routing comes from three product attribute flags:
            // attribute2, attribute3 and attribute4 set to y, in any case, send the item to
            // printers 1, 2 and 3. allItems collects each flagged item once for index 0, and the
            // added flag prevents duplicates. Example: an item with attribute2=y and attribute4=Y
            // goes to printers 1 and 3 and appears once in allItems.
            List<SdkTicketItem> allItems = new ArrayList<>(); // 所有打印项
            List<SdkTicketItem> firstItems = new ArrayList<>(); // 第一打印机打印项
            List<SdkTicketItem> secondItems = new ArrayList<>(); // 第二打印机打印项
            List<SdkTicketItem> thirdItems = new ArrayList<>(); // 第三打印机打印项

            for (SdkTicketItem ticketItem : items) {
                boolean added = false;

                String isPrint1 = ticketItem.getSdkProduct().getAttribute2();
                if (isPrint1 != null) {
                    if (isPrint1.equalsIgnoreCase("y")) {
                        firstItems.add(ticketItem);
                        allItems.add(ticketItem);
                        added = true;
                    }
                }


                String isPrint2 = ticketItem.getSdkProduct().getAttribute3();
                if (isPrint2 != null) {
                    if (isPrint2.equalsIgnoreCase("y")) {
                        secondItems.add(ticketItem);

                        if (!added) {
                            allItems.add(ticketItem);
                            added = true;
                        }

                    }
                }

                String isPrint3 = ticketItem.getSdkProduct().getAttribute4();
                if (isPrint3 != null) {
                    if (isPrint3.equalsIgnoreCase("y")) {
                        thirdItems.add(ticketItem);

                        if (!added) {
                            allItems.add(ticketItem);
                        }
                    }
                }
            }

            // These keys ask the print service whether a printer exists for each job type at an
            // index. The same two objects are moved to indexes 2, 3 and 0 with setIndex, so each
            // block must set the index before it checks hasPrinter.
            DelayedTask ticketKey = new DelayedTask(KitchenTicketTask.class, 1L);
            DelayedTask orderKey = new DelayedTask(KitchenOrder.class, 1L);

            // 是否需要打印第一打印机的厨房小票 & 厨房标签
            if (firstItems.size() > 0) {
                // Both job kinds can run for one index: a KitchenOrder through printKitchenTicket
                // and a KitchenTicketTask. Each runs only if hasPrinter reports a printer for its
                // type at that index.
                if (printService.hasPrinter(orderKey)) {
                    // 打印厨房小票
                    printKitchenTicket(pao, firstItems, 1L, orderState);
                }

                if (printService.hasPrinter(ticketKey)) {
                    // 打印厨房小票(新)
                    KitchenTicketTask ticketTask = new KitchenTicketTask(ticket, firstItems, 1L, true);
                    ticketTask.setReprint(reprint);
                    printService.addIndexedPrintJob(ticketTask, 1L);
                }
            }

            // 是否需要打印第二打印的厨房小票 & 厨房标签
            if (secondItems.size() > 0) {
                ticketKey.setIndex(2L);
                orderKey.setIndex(2L);

                if (printService.hasPrinter(orderKey)) {
                    // 打印厨房小票
                    printKitchenTicket(pao, secondItems, 2L, orderState);
                }

                if (printService.hasPrinter(ticketKey)) {
                    // 打印厨房小票(新)
                    KitchenTicketTask ticketTask = new KitchenTicketTask(ticket, secondItems, 2L, true);
                    ticketTask.setReprint(reprint);
                    printService.addIndexedPrintJob(ticketTask, 2L);
                }
            }

            // 是否需要打印第三打印的厨房小票 & 厨房标签
            if (thirdItems.size() > 0) {
                ticketKey.setIndex(3L);
                orderKey.setIndex(3L);

                if (printService.hasPrinter(orderKey)) {
                    // 打印厨房小票
                    printKitchenTicket(pao, thirdItems, 3L, orderState);
                }

                if (printService.hasPrinter(ticketKey)) {
                    // 打印厨房小票(新)
                    KitchenTicketTask ticketTask = new KitchenTicketTask(ticket, thirdItems, 3L, true);
                    ticketTask.setReprint(reprint);
                    printService.addIndexedPrintJob(ticketTask, 3L);
                }
            }

            // Index 0 receives every item that any of the three flags selected, as one combined
            // ticket.
            if (allItems.size() > 0) {
                // 所有的小票 & KDS
                ticketKey.setIndex(0L);
                orderKey.setIndex(0L);

                if (printService.hasPrinter(orderKey)) {
                    printKitchenTicket(pao, allItems, 0L, orderState);
                }

                if (printService.hasPrinter(ticketKey)) {
                    KitchenTicketTask ticketTask = new KitchenTicketTask(ticket, allItems, 0L, true);
                    ticketTask.setReprint(reprint);
                    printService.addIndexedPrintJob(ticketTask, 0L);
                }
            }
        }
    }

    /**
     * 打印KDS标签和厨房小票
     */
    public static void dispatchKitchenOrder(ProductOrderAndItems pao) {
        // Entry point for a first dispatch. State 0 prints the labels, uses kitchen order state 0
        // and sets no reprint flag.
        dispatchKitchenOrders(pao, 0);
    }

    /**
     * 打印厨房小票
     *
     * @param printerUid 打印机序号
     * @param status     厨房单状态
     */
    private static void printKitchenTicket(ProductOrderAndItems pao, List<SdkTicketItem> items, long printerUid, int status) {
        // Turns ticket items into one KitchenOrder and queues it for the printer at printerUid.
        // The order uid is the order number from its fifth character onward, parsed as a long:
        // 'ABCD123456' gives 123456. That remainder must be digits, or parseLong throws.
        List<SdkKitchenProductItem> kitchenProductItems = new Stack<>();
        long orderUid = Long.parseLong(pao.getOrderNo().substring(4, pao.getOrderNo().length()));
        // One timestamp is shared by the order and all its items, so they print with the same
        // time.
        String datetime = DateUtils.getDateTimeString();

        for (SdkTicketItem ticketItem : items) {
            // 生成打印数据
            SdkKitchenProductItem kitchenProductItem = new SdkKitchenProductItem();
            SdkProduct product = ticketItem.getSdkProduct();

            long uid = ticketItem.getUid();
            // An item without a uid gets a generated timestamp id, so every kitchen line has a
            // non-zero uid.
            if (uid == 0) {
                uid = NumberUtils.generateTimestampId();
            }
            kitchenProductItem.setUid(uid);

            kitchenProductItem.setName(product.getName());
            kitchenProductItem.setPrice(ticketItem.getTotalAmount());
            kitchenProductItem.setQty(ticketItem.getQuantity());
            kitchenProductItem.setRemarks(ticketItem.getRemarks());
            kitchenProductItem.setSdkProductAttributes(ticketItem.getSdkProductAttributes());
            kitchenProductItem.setOrderUid(orderUid);
            kitchenProductItem.setDatetime(datetime);
            kitchenProductItem.setProductUid(product.getUid());
            kitchenProductItem.setOrderItemId(ticketItem.getKitchenOrderItemUid());

            // 是否系统套餐

            if (ticketItem.getDiscountTypes() != null
                    && ticketItem.getDiscountTypes().contains(DiscountType.PROMOTION_COMBO.name())
                    && ListUtil.isNotEmpty(RamStatic.shared.comboGroups)) {
                // The combo name is looked up only when the discount types include PROMOTION_COMBO
                // and combo groups are loaded. The first group whose rule uid equals the item's
                // promotion rule uid supplies the name; if none matches, the name stays unset.
                long comboRuleId = ticketItem.getSdkPromotionRule().getUid();
                Logger.debug("XXXX222 comboUid = " + comboRuleId);

                SdkPromotionComboGroup sdkPromotionComboGroup = null;
                for (SdkPromotionComboGroup tmpGroup : RamStatic.shared.comboGroups) {
                    if (tmpGroup.getSdkPromotionRule().getUid() == comboRuleId) {
                        sdkPromotionComboGroup = tmpGroup;
                        break;
                    }
                }
                if (sdkPromotionComboGroup != null) {
                    kitchenProductItem.setComboName(sdkPromotionComboGroup.getComboName());
                }
            }

            kitchenProductItems.add(kitchenProductItem);
        }

        KitchenOrder kitchenOrder = new KitchenOrder();
        kitchenOrder.setProductItems(kitchenProductItems);
        kitchenOrder.setUid(orderUid);
        kitchenOrder.setAccount(RamStatic.loginAccount.getAccount());
        kitchenOrder.setMealnotice(0);
        kitchenOrder.setDatetime(datetime);
        kitchenOrder.setOrderState(status);
        kitchenOrder.setOrderType(getDeliveryType(pao.getOrderSource(), pao.getDeliveryType()).getName());
        kitchenOrder.setOrderSource(pao.getOrderSource());
        kitchenOrder.setDaySeq(pao.getDaySeq());
        kitchenOrder.setRemarks(getOrderSourceRemark(pao.getOrderSource()) + "  " + (pao.getComment() == null ? "" : pao.getComment()));
        // The shown number starts as the last four characters of the customer phone, so a phone
        // ending 1234 shows 1234; a shorter value is used whole. The phone must not be null.
        String tel = pao.getCustomerTel();
        String nTel;
        if (tel.length() >= 4) {
            nTel = tel.substring(tel.length() - 4, tel.length());
        } else {
            nTel = tel;
        }

        kitchenOrder.setNumberName(nTel);
        kitchenOrder.setOrderId(pao.getId());

        String reservationTime = null;
        if (pao.getReservationTime() != null) {
            reservationTime = DateUtils.formatDateDefault(pao.getReservationTime());
        }
        kitchenOrder.setReservationTime(reservationTime);

        // Order of precedence for numberName: area.table when both names are present, then the day
        // sequence, then the address with the mobile-ordering prefix removed, then any address
        // containing a dot, and otherwise the phone digits set above.
        String signStr = pao.getDaySeq();
        if (pao.getRestaurantAreaName() != null && pao.getRestaurantTableName() != null) {
            signStr = pao.getRestaurantAreaName() + "." + pao.getRestaurantTableName();
        }

        if (signStr != null) {
            kitchenOrder.setNumberName(signStr);
        } else {
            String address = pao.getCustomerAddress();
            if (address != null && address.contains("手机点餐.")) {
                kitchenOrder.setNumberName(address.replace("手机点餐.", ""));
            } else if (address != null && address.contains(".")) {
                kitchenOrder.setNumberName(address);
            }
        }

        Logger.log("chl", "==== numberName == " + kitchenOrder.getNumberName());
        Logger.log("chl", "printer index = " + printerUid);
        kitchenOrder.setWebOrderNo(pao.getOrderNo());

        // 打印厨房小票
        PrintService.getInstance().addIndexedPrintJob(kitchenOrder, printerUid);
    }


    /**
     * Builds the source line that heads order remarks. Takeout and platform sources use the
     * takeout_order_from template with the platform name, ZIYING_MINIAPP gives an empty string,
     * ZIYING_WHOLESALE has its own text, and any other or null source falls back to the ZIYING
     * name.
     */
    public static String getOrderSourceRemark(String orderSource) {
        Context c = RequestQueue.getInstance();
        String orderSourceZiyingName = c.getResources().getString(R.string.order_source_ziying);
        String orderSourceEleName = c.getResources().getString(R.string.order_source_ele);
        String orderSourceMeituanName = c.getResources().getString(R.string.order_source_meituan);
        String orderSourceBaiduName = c.getResources().getString(R.string.order_source_baidu);
        String orderSourceKoubeiName = c.getResources().getString(R.string.order_source_koubei);
        String orderSourceEleBeName = c.getResources().getString(R.string.order_source_eleBe);
        String orderSourceZiyingPlatformName = c.getResources().getString(R.string.order_source_ziying_platform);

        String remark;
        if ("BAIDU_WAIMAI".equals(orderSource)) {
            remark = RequestQueue.getInstance().getString(R.string.takeout_order_from, orderSourceBaiduName);
        } else if ("MEITUAN_WAIMAI".equals(orderSource)) {
            remark = RequestQueue.getInstance().getString(R.string.takeout_order_from, orderSourceMeituanName);
        } else if ("ELEME_WAIMAI".equals(orderSource)) {
            remark = RequestQueue.getInstance().getString(R.string.takeout_order_from, orderSourceEleName);
        } else if ("ZIYING_MINIAPP".equals(orderSource)) {
            remark = "";
        } else if ("ZIYING_WHOLESALE".equals(orderSource)) {
            remark = RequestQueue.getInstance().getString(R.string.order_from_whole);
        } else if ("KOUBEI_WAIMAI".equals(orderSource)) {
            remark = RequestQueue.getInstance().getString(R.string.takeout_order_from, orderSourceKoubeiName);
        } else if ("ELEBE_WAIMAI".equals(orderSource)) {
            remark = RequestQueue.getInstance().getString(R.string.takeout_order_from, orderSourceEleBeName);
        } else if ("ZIYING_PLATFORM".equals(orderSource)) {
            remark = RequestQueue.getInstance().getString(R.string.takeout_order_from, orderSourceZiyingPlatformName);
        } else {
            remark = RequestQueue.getInstance().getString(R.string.takeout_order_from, orderSourceZiyingName);
        }
        return remark;
    }

    /**
     * Maps a source code to its display name. There is no special case for ZIYING_MINIAPP or
     * ZIYING_WHOLESALE, so they get the ZIYING name, as do unknown and null codes.
     */
    public static String getOrderSourceName(String orderSource) {
        // 获取订单来源
        String orderSourceName;
        if ("BAIDU_WAIMAI".equals(orderSource)) {
            orderSourceName = RequestQueue.getInstance().getString(R.string.order_source_baidu);
        } else if ("MEITUAN_WAIMAI".equals(orderSource)) {
            orderSourceName = RequestQueue.getInstance().getString(R.string.order_source_meituan);
        } else if ("ELEME_WAIMAI".equals(orderSource)) {
            orderSourceName = RequestQueue.getInstance().getString(R.string.order_source_ele);
        } else if ("KOUBEI_WAIMAI".equals(orderSource)) {
            orderSourceName = RequestQueue.getInstance().getString(R.string.order_source_koubei);
        } else if ("ELEBE_WAIMAI".equals(orderSource)) {
            // 饿百
            orderSourceName = RequestQueue.getInstance().getString(R.string.order_source_eleBe);
        } else if ("ZIYING_PLATFORM".equals(orderSource)) {
            // 自营平台
            orderSourceName = RequestQueue.getInstance().getString(R.string.order_source_ziying_platform);
        } else {
            orderSourceName = RequestQueue.getInstance().getString(R.string.order_source_ziying);
        }
        return orderSourceName;
    }


    /**
     * 用于将商品项中的商品属性列表和商品备注转化为商品属性
     */
    private static List<SdkProductAttribute> buildProductAttributes(Item soi) {
        // Structured attributes are copied first. Then each comma-separated part of the item
        // comment becomes a name-only attribute whose value and original value are '0'. Example:
        // attribute Large with comment 'no ice,less sugar' gives three entries: Large, no ice and
        // less sugar.
        List<ItemAttribute> itemAttributes = soi.getAttributes();
        List<SdkProductAttribute> sdkProductAttributes = new ArrayList<>();
        if (ListUtil.isNotEmpty(itemAttributes)) {
            for (ItemAttribute soia : itemAttributes) {
                SdkProductAttribute sdkProductAttribute = new SdkProductAttribute();
                sdkProductAttribute.setUid(soia.getProductAttributeUid());
                sdkProductAttribute.setAttributeGroup(soia.getAttributeGroup());
                sdkProductAttribute.setAttributeName(soia.getAttributeName());
                sdkProductAttribute.setAttributeValue(soia.getAttributeValue());
                sdkProductAttributes.add(sdkProductAttribute);
            }
        }

        String remarks = soi.getComment();
        if (!TextUtils.isEmpty(remarks)) {
            String[] strs = remarks.split(",");
            for (int i = 0; i < strs.length; i++) {
                SdkProductAttribute sdkProductAttribute = new SdkProductAttribute();
                sdkProductAttribute.setAttributeName(strs[i]);
                sdkProductAttribute.setAttributeValue("0");
                sdkProductAttribute.setOriginalAttributeValue("0");
                sdkProductAttributes.add(sdkProductAttribute);
            }
        }

        return sdkProductAttributes;
    }

    /**
     * 构建收银的商品数据
     */
    public static List<Product> buildProducts(ProductOrderAndItems pao) {
        // Converts each order item into a cart Product. The product is looked up by barcode; if it
        // is not in the local database, a bare SdkProduct is built from the item's product uid and
        // buy price. Name, barcode, prices and flags are then overwritten from the order, so the
        // cart shows the order's values rather than the catalogue's.
        List<Product> products = new ArrayList<>();

        List<Item> orderItemList = pao.getOrderItems();
        for (Item soi : orderItemList) {
            SdkProduct sdkProduct = ProductDb.getInstance().findFirstProduct("barcode=?",
                    new String[]{"" + soi.getProductBarcode()});

            if (sdkProduct == null) {
                sdkProduct = new SdkProduct(soi.getProductUid());
                sdkProduct.setBuyPrice(soi.getProductBuyPrice());
            }

            sdkProduct.setName(soi.getProductName());
            sdkProduct.setBarcode(soi.getProductBarcode());
            sdkProduct.setCustomerPrice(soi.getCustomerPrice());
            sdkProduct.setIsCustomerDiscount(soi.getIsCustomerDiscount() ? 1 : 0);
            sdkProduct.setIsPoint(soi.getCustomerPoint() ? 1 : 0);
            // The sell price comes from getDeliveryPrice: for takeout sources it is the line total
            // divided by quantity, and for other sources it is the item's sell price.
            sdkProduct.setSellPrice(getDeliveryPrice(pao.getOrderSource(), soi));

            // In wholesale mode the buy price from the order replaces the buy price of any local
            // product.
            if (RamStatic.isWholesale()) {
                Logger.debug("buyPrice......批发进货价使用接口返回的=" + soi.getProductBuyPrice());
                sdkProduct.setBuyPrice(soi.getProductBuyPrice());
            }

            Product product = new Product(sdkProduct, soi.getProductQuantity());
            product.setAmount(soi.getProductTotalAmount());
            if (soi.getManualDiscount() != null) {
                product.setManualDiscount(soi.getManualDiscount());
            }
            product.setProductUnitName(soi.getUnit());
            product.setOrder(soi.getOrderId());
            product.setTaxFee(BigDecimal.ZERO);
            product.setTags(buildProductAttributes(soi));
            product.setSdkCustomerPassProductCost(buildPassProductCost(soi));

            // 订单优惠类型
            String discountTypesStr = soi.getDiscountTypes();
            // Discount details arrive as a JSON array string and are parsed into SdkDiscountDetail
            // objects. A null string leaves the details unset.
            if (discountTypesStr != null) {
                Type t = new TypeToken<List<SdkDiscountDetail>>() {
                }.getType();
                List<SdkDiscountDetail> list = JsonUtil.getInstance().fromJson(discountTypesStr, t);
                product.setDiscountDetails(list);
            }

            String matchRule = soi.getSceneMarketingRule();
            // Scene marketing rules are parsed only when the string is not empty. buildTicketItem
            // passes the string to the parser without this check.
            if(!TextUtils.isEmpty(matchRule)){
                ArrayList<MatchSceneMarketingRule> matchSceneMarketingRuleList = JsonUtil.getInstance().fromJson(matchRule, new TypeToken<ArrayList<MatchSceneMarketingRule>>(){}.getType());
                product.setMatchSceneMarketingRuleList(matchSceneMarketingRuleList);
            }

            products.add(product);
        }


        return products;
    }


    /**
     * 获取订单的支付列表信息
     */
    public static List<SdkTicketPayment> buildPayments(ProductOrderAndItems pao) {
        // A takeout source always yields exactly one payment for the order total. Other sources
        // yield one payment per distinct pay info, or, when there are no pay infos, one payment
        // built from the payment method string.
        List<SdkTicketPayment> payments = new ArrayList<>(1);
        String orderSource = pao.getOrderSource();

        if (isTakeoutSource(orderSource)) {
            SdkTicketPayment payment = new SdkTicketPayment();

            // payType 1, which convertSocketOrders sets for the 'Cash' method, also rewrites the
            // order's paymentMethod to 'Cash'. Otherwise an empty method maps each platform to its
            // own pay code, and any method that is given is recorded as generic online payment
            // with code -20001.
            if (pao.getPayType() == 1) {
                pao.setPaymentMethod("Cash");
                payment.setPayMethod("货到付款");
                payment.setPayMethodCode(6);
            } else {
                if (TextUtils.isEmpty(pao.getPaymentMethod())) {
                    if ("MEITUAN_WAIMAI".equals(orderSource)) {
                        payment.setPayMethod("美团外卖");
                        payment.setPayMethodCode(39);
                    } else if ("ELEME_WAIMAI".equals(orderSource)) {
                        payment.setPayMethod("饿了么外卖");
                        payment.setPayMethodCode(40);
                    } else if ("KOUBEI_WAIMAI".equals(orderSource)) {
                        payment.setPayMethod("口碑外卖");
                        payment.setPayMethodCode(-193);
                    } else if ("ELEBE_WAIMAI".equals(orderSource)) {
                        payment.setPayMethod("饿百零售");
                        payment.setPayMethodCode(-1014);
                    } else {
                        // The only takeout source not matched above is BAIDU_WAIMAI, which is
                        // recorded with code 41.
                        payment.setPayMethod("百度外卖");
                        payment.setPayMethodCode(41);
                    }
                } else {
                    payment.setPayMethod("在线支付");
                    payment.setPayMethodCode(-20001);
                }
            }

            payment.setAmount(pao.getTotalAmount());
            payments.add(payment);
        } else {
            List<OrderPayInfo> orderPayinfos = pao.getOrderPayinfos();
            if (ListUtil.isNotEmpty(orderPayinfos)) {
                for (OrderPayInfo payInfo : orderPayinfos) {
                    SdkTicketPayment parsePayment = new SdkTicketPayment();
                    parsePayment.setAmount(payInfo.getPayAmount());
                    parsePayment.setName(payInfo.getPayMethodName());
                    parsePayment.setPayMethod(getPayMethodName(payInfo.getPayMethodName(), false));
                    parsePayment.setPayMethodCode(payInfo.getPayMethodCode());
                    parsePayment.setCouponFee(payInfo.getCouponFee());

                    // A pay info is merged into an earlier entry when SdkTicketPayment's equals
                    // treats the two as the same; its amount is then added to that entry instead
                    // of adding a new one. For example, matching infos of 10 and 5 leave one
                    // payment of 15.
                    if (payments.contains(parsePayment)) {
                        SdkTicketPayment ticketPayment = payments.get(payments.indexOf(parsePayment));
                        ticketPayment.setAmount(ticketPayment.getAmount().add(payInfo.getPayAmount()));
                    } else {
                        payments.add(parsePayment);
                    }
                }
            } else {
                String paymentMethod = pao.getPaymentMethod();
                SdkTicketPayment payment = new SdkTicketPayment();

                // Without pay infos, the method string is matched case-insensitively to a fixed
                // name and code. An unknown string keeps its own text with code -20000.
                if ("Cash".equalsIgnoreCase(paymentMethod)) {
                    payment.setPayMethod("货到付款");
                    payment.setPayMethodCode(6);
                } else if ("CustomerBalance".equalsIgnoreCase(paymentMethod)) {
                    payment.setPayMethod("网店会员储值");
                    payment.setPayMethodCode(7);
                } else if ("AliPay".equalsIgnoreCase(paymentMethod) || "FastAliPay".equalsIgnoreCase(paymentMethod)) {
                    payment.setPayMethod("网店支付宝");
                    payment.setPayMethodCode(8);
                } else if ("Wxpay".equalsIgnoreCase(paymentMethod)) {
                    payment.setPayMethod("网店微信");
                    payment.setPayMethodCode(17);
                } else if ("购物卡".equalsIgnoreCase(paymentMethod)) {
                    payment.setPayMethod(RequestQueue.getInstance().getString(R.string.pay_type_shopping_card));
                    payment.setPayMethodCode(19);
                } else {
                    payment.setPayMethod(paymentMethod);
                    payment.setPayMethodCode(-20000);
                }

                // An empty or null method on a ZIYING_PLATFORM order replaces the -20000 result
                // with the platform pay name and code -1048.
                if (TextUtils.isEmpty(paymentMethod)) {
                    if ("ZIYING_PLATFORM".equals(pao.getOrderSource())) {
                        payment.setPayMethod(RequestQueue.getInstance().getString(R.string.order_source_ziying_platform_pay));
                        payment.setPayMethodCode(-1048);
                    }
                }

                payment.setAmount(pao.getTotalAmount());
                payments.add(payment);
            }
        }

        return payments;
    }


    /**
     * 根据后台给出的支付方式，返回对应的支付名称
     */
    public static String getPayMethodName(String paymentStr, boolean useShowName) {
        // Maps a backend payment string to a display name. paymentStr must not be null, because
        // string methods are called on it. Strings that match no branch become the generic
        // online-pay text.
        if (paymentStr.equalsIgnoreCase("Cash")) {
            paymentStr = RequestQueue.getInstance().getString(R.string.pay_face);
        } else if (paymentStr.equalsIgnoreCase("CustomerBalance")) {
            paymentStr = RequestQueue.getInstance().getString(R.string.pay_type_estore_customer);
        } else if (paymentStr.equalsIgnoreCase("AliPay") || paymentStr.equalsIgnoreCase("FastAliPay")) {
            paymentStr = RequestQueue.getInstance().getString(R.string.pay_type_estore_alipay);
        } else if (paymentStr.equalsIgnoreCase("Wxpay")) {
            paymentStr = RequestQueue.getInstance().getString(R.string.pay_type_estore_weixin);
        } else if (paymentStr.startsWith("pospalopenpay")) {
            boolean hasChanged = false;

            // Show names are looked up only when useShowName is true. The first name that matches ends
            // the search, even when its show name is empty.
            if (useShowName) {
                for (SdkCustomerPayMethod customerPayMethod : RamStatic.customerPayMethods) {
                    if (customerPayMethod.getName().equals(paymentStr)) {
                        if (!TextUtils.isEmpty(customerPayMethod.getShowName())) {
                            paymentStr = customerPayMethod.getShowName();
                            hasChanged = true;
                        }

                        break;
                    }
                }
            }

            if (!hasChanged) {
                String[] arr = paymentStr.split("\\.");
                if (arr.length == 3) {
                    paymentStr = arr[1];
                } else {
                    paymentStr = RequestQueue.getInstance().getString(R.string.online_pay);
                }
            }
        } else if (paymentStr.equalsIgnoreCase("购物卡")) {
            paymentStr = RequestQueue.getInstance().getString(R.string.pay_type_shopping_card);
        } else {
            paymentStr = RequestQueue.getInstance().getString(R.string.online_pay);
        }

        return paymentStr;
    }

    /**
     * Same mapping with the show-name lookup turned on.
     */
    public static String getPayMethodDisplayName(String paymentStr) {
        return getPayMethodName(paymentStr, true);
    }

    /**
     * 创建订单Ticket
     */
    public synchronized static Ticket buildTicket(ProductOrderAndItems pao, List<SdkTicketItem> sdkTicketItems) {
        // Builds a display ticket with needInsert false, so there is no serial number and the
        // customer comes from the order's own fields. This method is static synchronized, so it
        // holds the class lock shared with this class's other static synchronized methods.
        List<SdkTicketPayment> payments = buildPayments(pao);
        return buildTicketObject(pao, payments, sdkTicketItems, false, false, null);
    }

    /**
     * 将接单加载到购物车里去
     */
    public static void loadOrderIntoCart(ProductOrderAndItems pao) {
        // 转化购物车商品数据
        List<Product> products = buildProducts(pao);

        // Replaces the shared cart contents. products and resultPlus both receive the same Product
        // objects, so a change made through one list shows in the other.
        RamStatic.shared.sellingData.products.clear();
        RamStatic.shared.sellingData.products.addAll(products);

        RamStatic.shared.sellingData.resultPlus.clear();
        RamStatic.shared.sellingData.resultPlus.addAll(products);

        // The cart totals come straight from the order fields rather than from the products:
        // paidAmount takes the total quantity and amount takes the total amount.
        RamStatic.shared.sellingData.paidAmount = pao.getTotalQuantity();
        RamStatic.shared.sellingData.amount = pao.getTotalAmount();

        // modeFlag is 'area.table' when both names exist; otherwise it is the day sequence, which
        // may be null.
        String signStr = pao.getDaySeq();
        if (pao.getRestaurantAreaName() != null && pao.getRestaurantTableName() != null) {
            signStr = pao.getRestaurantAreaName() + "." + pao.getRestaurantTableName();
        }

        RamStatic.shared.sellingData.modeFlag = signStr;

        // The member is found in CustomerCache by the order number, stored as sn. When no row is
        // cached, the previous loginMember stays as it was.
        List<TicketCustomer> tcList = CustomerCache.getInstance().query("sn=?", new String[]{pao.getOrderNo()});
        if (tcList.size() > 0) {
            RamStatic.shared.sellingData.loginMember = tcList.get(0).getSdkCustomer();
        }
        RamStatic.shared.sellingData.discountResult = null;
    }

    /**
     * Works out reward points by running discount calculator instance 3 over the order's products
     * with the cached member, or with null if none is cached. It reads CustomerCache, so it must
     * run before buildTicketWithCashier deletes the cached rows.
     */
    private static BigDecimal calcCustomerRewardPoint(ProductOrderAndItems ppao) {
        List<Product> products = buildProducts(ppao);
        SdkCustomer loginMember = null;
        List<TicketCustomer> tcList = CustomerCache.getInstance().query("sn=?", new String[]{ppao.getOrderNo()});
        Logger.log("chl", ">>>>>>>>>>>>>ticketCustomers size >>>>> " + tcList.size());
        if (tcList.size() > 0) {
            loginMember = tcList.get(0).getSdkCustomer();
        }

        DiscountCalculator discountCalculator = DiscountCalculator.getInstance(3);
        BasketDiscountCalculator discountResult = discountCalculator.calculateDiscountDefault(products, loginMember, false);
        BigDecimal customerRewardPoint = discountResult.getCustomerRewardPoint();
        Logger.log("chl", "会员积分 == " + NumberUtils.formatDefault(customerRewardPoint));
        return customerRewardPoint;
    }

    /**
     * 将接单相应的商品加入购物车
     */
    public static void loadOrderItemsToCart(ProductOrderAndItems pao) {
        // 转化购物车商品数据
        List<Product> products = new ArrayList<>();
        // Same conversion as buildProducts, with these differences: in wholesale mode sellPrice2
        // replaces the sell price when it is set, the wholesale buy-price override is absent, each
        // product keeps its order item id, and discount details and scene rules are not parsed.
        List<Item> orderItemList = pao.getOrderItems();
        for (Item soi : orderItemList) {
            SdkProduct sdkProduct = ProductDb.getInstance().findFirstProduct("barcode=?",
                    new String[]{"" + soi.getProductBarcode()});

            if (sdkProduct == null) {
                sdkProduct = new SdkProduct(soi.getProductUid());
                sdkProduct.setBuyPrice(soi.getProductBuyPrice());
            }

            sdkProduct.setName(soi.getProductName());
            sdkProduct.setBarcode(soi.getProductBarcode());
            sdkProduct.setSellPrice(getDeliveryPrice(pao.getOrderSource(), soi));
            sdkProduct.setCustomerPrice(soi.getCustomerPrice());
            sdkProduct.setIsCustomerDiscount(soi.getIsCustomerDiscount() ? 1 : 0);
            sdkProduct.setIsPoint(soi.getCustomerPoint() ? 1 : 0);

            if (RamStatic.isWholesale()
                    && sdkProduct.getSellPrice2() != null) {
                sdkProduct.setSellPrice(sdkProduct.getSellPrice2());
            }

            Product product = new Product(sdkProduct, soi.getProductQuantity());
            product.setAmount(soi.getProductTotalAmount());
            if (soi.getManualDiscount() != null) {
                product.setManualDiscount(soi.getManualDiscount());
            }

            product.setProductUnitName(soi.getUnit());
            product.setOrder(soi.getOrderId());
            product.setTaxFee(BigDecimal.ZERO);
            product.setTags(buildProductAttributes(soi));
            product.setSdkCustomerPassProductCost(buildPassProductCost(soi));
            product.setProductOrderItemId(soi.getId());

            products.add(product);
        }

        RamStatic.shared.sellingData.products.clear();
        RamStatic.shared.sellingData.products.addAll(products);

        RamStatic.shared.sellingData.resultPlus.clear();
        RamStatic.shared.sellingData.resultPlus.addAll(products);

        RamStatic.shared.sellingData.paidAmount = pao.getTotalQuantity();
        RamStatic.shared.sellingData.amount = pao.getTotalAmount();

        // The guider is looked up by the order's guider uid. When none matches, the earlier guider
        // in the selling data stays.
        List<SdkGuider> guiders = (ArrayList<SdkGuider>) GuiderDao.getInstance().query("uid=?", new String[]{pao.getGuiderUid() + ""});
        if (guiders != null && guiders.size() > 0) {
            RamStatic.shared.sellingData.guider = guiders.get(0);
        }
    }

    /**
     * 发送Socket数据和提交订单以供打印
     */
    public static void submitOrderTicket(ProductOrderAndItems pao) {
        sendOrderToDevice(pao, 0);
    }


    /**
     * Builds a display ticket and queues one KitchenPrintEvent with the filled item list. type is
     * passed to the event unchanged, and submitOrderTicket passes 0.
     */
    public static void sendOrderToDevice(ProductOrderAndItems pao, int type) {
        List<SdkTicketPayment> payments = buildPayments(pao);

        List<SdkTicketItem> itemList = new ArrayList<>();
        Ticket ticket = buildTicketObject(pao, payments, itemList, false, false, null);

        PrintService printService = PrintService.getInstance();
        KitchenPrintEvent kitchenPrintEvent = new KitchenPrintEvent(ticket, itemList, type);
        printService.addPrintJob(kitchenPrintEvent);
    }

    /**
     * 构建Ticket对象
     */
    public static Ticket buildTicketWithItems(ProductOrderAndItems pao, List<SdkTicketItem> sdkTicketItems, boolean isHangReceipt) {
        return buildTicketWithCashier(pao, sdkTicketItems, isHangReceipt, null);
    }

    /**
     * Builds the checkout ticket for an online order and records it. In order: items are filled
     * and a serial number is assigned (needInsert true), takeout amounts are rescaled, receipt
     * data is saved, reward points are computed, the ticket and its items are cached, and the
     * order's cached member rows are removed.
     */
    public static Ticket buildTicketWithCashier(ProductOrderAndItems pao, List<SdkTicketItem> sdkTicketItems, boolean isHangReceipt, SdkCashier sdkCashier) {
        List<SdkTicketPayment> payments = buildPayments(pao);

        if (sdkTicketItems == null) {
            sdkTicketItems = new ArrayList<>();
        }

        Ticket ticket = buildTicketObject(pao, payments, sdkTicketItems, true, isHangReceipt, sdkCashier);
        // Non-takeout orders settle at the order total. Only takeout orders go through the
        // rescaling below.
        BigDecimal paidFeeInComboPrintOrder = pao.getTotalAmount();
        if (isTakeoutSource(pao.getOrderSource())) {
            BigDecimal discount;

            BigDecimal totalAmountWhithOutShipmentFee = new BigDecimal(0);
            List<Item> orderItems = pao.getOrderItems();
            if (ListUtil.isNotEmpty(orderItems)) {
                for (Item soi : orderItems) {
                    totalAmountWhithOutShipmentFee = totalAmountWhithOutShipmentFee.add(soi.getProductTotalAmount());
                }
            }

            // When a point rate is set, the settled amount is the items total times the rate over
            // 100, and the discount is the rate itself. Example: items 50.00 at rate 85 give
            // 42.50.
            if (SettingsLoader.pointRate != null) {
                // 百分比扣率
                paidFeeInComboPrintOrder = totalAmountWhithOutShipmentFee.multiply(SettingsLoader.pointRate).divide(NumberUtils.HUNDRED);
                discount = SettingsLoader.pointRate;
            } else {
                // 数值累减
                if (SettingsLoader.deliveryFeeConfig.equals("1")) {
                    paidFeeInComboPrintOrder = pao.getPoiReceive().add(pao.getServiceFee().abs());
                } else if (SettingsLoader.deliveryFeeConfig.equals("2")) {
                    paidFeeInComboPrintOrder = pao.getPoiReceive();
                } else {
                    paidFeeInComboPrintOrder = totalAmountWhithOutShipmentFee;
                }
                discount = paidFeeInComboPrintOrder.divide(totalAmountWhithOutShipmentFee, 3, BigDecimal.ROUND_HALF_UP).multiply(NumberUtils.HUNDRED);
            }

            // 外卖的的折扣金额
            payments.get(0).setAmount(paidFeeInComboPrintOrder);
            // payments holds the single takeout payment from buildPayments, and that payment
            // received the settled amount. The order's own totalAmount is also overwritten, so
            // later readers of pao see the settled value.
            ticket.setTakeMoney(paidFeeInComboPrintOrder);
            pao.setTotalAmount(paidFeeInComboPrintOrder); // 外卖的结算金额(由前端计算)

            // Each line total is scaled by the discount percentage, and its profit becomes the
            // scaled total minus buy price × quantity. The loop sums those costs, and the ticket
            // profit is the settled amount minus that sum. At 80, a 20.00 line with cost 12.00
            // becomes 16.00 with profit 4.00.
            BigDecimal totalProfit = new BigDecimal(0);
            for (SdkTicketItem item : sdkTicketItems) {
                item.setDiscount(discount);
                item.setTotalAmount(item.getTotalAmount().multiply(discount).divide(NumberUtils.HUNDRED));
                BigDecimal gross = item.getBuyPrice().multiply(item.getQuantity());
                item.setTotalProfit(item.getTotalAmount().subtract(gross));
                totalProfit = totalProfit.add(gross);
            }

            SdkTicket sdkTicket = ticket.getSdkTicket();
            sdkTicket.setTotalAmount(paidFeeInComboPrintOrder);
            sdkTicket.setDiscount(discount);
            sdkTicket.setTotalProfit(paidFeeInComboPrintOrder.subtract(totalProfit));
            sdkTicket.setServiceFee(BigDecimal.ZERO);
        }
        // Receipt data is saved with the settled amount: the rescaled value for takeout and the
        // order total otherwise.
        RamStatic.cashierData.saveReceiptData(false, false, paidFeeInComboPrintOrder, payments, pao.getOrderNo(), BigDecimal.ZERO, BigDecimal.ZERO, null);
        // Reward points are computed before the cached member rows are deleted below, because
        // calcCustomerRewardPoint reads them.
        BigDecimal customerRewardPoint = calcCustomerRewardPoint(pao);
        ticket.setCustomerRewardPoint(customerRewardPoint);

        ProductCacheUtil.cacheTicket(ticket, sdkTicketItems);
        ProductCacheUtil.cacheTicketItems(sdkTicketItems, true);

        // Cached TicketCustomer rows for this order are removed only when the order has a customer
        // number. buildTicketObject and calcCustomerRewardPoint have already read them above.
        if (!StringUtils.isNullOrEmpty(pao.getCustomerNumber())) {
            List<TicketCustomer> tcList = CustomerCache.getInstance().query("sn=?", new String[]{pao.getOrderNo()});
            if (tcList.size() > 0) {
                for (TicketCustomer tc : tcList) {
                    CustomerCache.getInstance().delete(tc);
                }
            }
        }
        return ticket;
    }

    /**
     * Assembles the Ticket, fills sdkTicketItems with one item per order item, and returns null
     * for a null order. needInsert marks a ticket being recorded: it takes the member from
     * CustomerCache, stamps the current time and uses up a daily serial number. Without it, the
     * member comes from the order fields, the order time is used and sn stays empty. The ticket
     * uid comes from getWebOrderTicketUid.
     */
    public static Ticket buildTicketObject(ProductOrderAndItems pao,
                                           List<SdkTicketPayment> payments,
                                           List<SdkTicketItem> sdkTicketItems,
                                           boolean needInsert,
                                           boolean isHangReceipt,
                                           SdkCashier cashier) {
        if (pao != null) {
            // step1. 生成购物导购
            List<SdkGuider> guiders = new ArrayList<>(1);
            // When isResetTemplates is false, a placeholder guider with uid 0 and an epoch
            // creation date is used. Otherwise the session guider is taken, if one is chosen.
            if (!SettingsLoader.isResetTemplates) {
                SdkGuider guider = new SdkGuider(0);
                guider.setCreatedDatetime("1970-01-01 00:00:00");
                guiders.add(guider);
            } else if (RamStatic.shared.sellingData.guider != null) {
                guiders.add(RamStatic.shared.sellingData.guider);
            }

            // step2. 生成ticketItem
            List<Item> orderItemList = pao.getOrderItems();
            for (Item soi : orderItemList) {
                SdkTicketItem item = buildTicketItem(pao.getOrderSource(), soi, guiders);

                // A pass product already applied on the item is kept. Otherwise, for an order with
                // a customer id, findPassProductUid picks one from the loaded pass products by
                // product uid, or returns 0.
                if (soi.getAppliedCustomerPassProductUid() > 0) {
                    item.setPromotionPassProductUid(soi.getAppliedCustomerPassProductUid());
                } else {
                    if (pao.getCustomerId() != null) {
                        item.setPromotionPassProductUid(findPassProductUid(soi.getProductUid()));
                    }
                }

                sdkTicketItems.add(item);
            }

            SdkTicket sdkTicket = new SdkTicket(OrderHelper.getWebOrderTicketUid(pao.getOrderNo()));
            SdkCashier sdkCashier;
            if (cashier == null) {
                sdkCashier = RamStatic.cashierData.getLoginCashier();
            } else {
                sdkCashier = cashier;
            }
            // The cashier is replaced by the result of deepCopy, and its auth list is emptied
            // before it is attached to the ticket. With no cashier given and no one logged in, the
            // ticket has no cashier.
            if (sdkCashier != null) {
                sdkCashier = sdkCashier.deepCopy();
                sdkCashier.setSdkCashierAuths(new ArrayList<>());
                sdkTicket.setSdkCashier(sdkCashier);
            }

            SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            if (needInsert) {
                // 查找对应的会员
                SdkCustomer tmpCustomer = null;
                List<TicketCustomer> tcList = CustomerCache.getInstance().query("sn=?", new String[]{pao.getOrderNo()});
                if (tcList.size() > 0) {
                    tmpCustomer = tcList.get(0).getSdkCustomer();
                }

                // With no cached member, a placeholder customer with uid 0 and an epoch creation
                // date is attached, like the placeholder guider above.
                if (tmpCustomer != null) {
                    sdkTicket.setSdkCustomer(tmpCustomer);
                } else {
                    SdkCustomer defaultCustomer = new SdkCustomer(0);
                    defaultCustomer.setCreatedDate("1970-01-01 00:00:00");
                    sdkTicket.setSdkCustomer(defaultCustomer);
                }

                String date = DateUtils.getDateTimeString();
                sdkTicket.setDatetime(date);

            } else {
                // The customer is built from the order's own fields, including the balance after
                // payment; the cache is not used on this path.
                SdkCustomer customer = new SdkCustomer((int) pao.getCustomerId());
                customer.setNumber(pao.getCustomerNumber());
                customer.setName(pao.getCustomerName());
                customer.setTel(pao.getCustomerTel());
                customer.setMoney(pao.getCustomerMoneyAfterPayment());
                sdkTicket.setSdkCustomer(customer);

                if (pao.getDatetime() != null) {
                    sdkTicket.setDatetime(dateTimeFormat.format(pao.getDatetime()));
                }
            }

            sdkTicket.setDiscount(pao.getDiscount());
            sdkTicket.setLocked(0);
            sdkTicket.setRefund(0);
            sdkTicket.setReversed(0);
            sdkTicket.setWebOrderNo(pao.getOrderNo());
            sdkTicket.setTotalAmount(pao.getTotalAmount());
            sdkTicket.setRounding(new BigDecimal(0));
            sdkTicket.setTotalProfit(pao.getTotalProfit());
            sdkTicket.setSpendOutStore(1);
            sdkTicket.setShippingFee(pao.getShippingFee());
            String orderNo = "";
            // snSequence counts tickets within the day stored in snDate. On the first ticket of a
            // new day, or when snDate is unset, it restarts at 1 and dailySequence is reset to the
            // minimum mark number from settings. The sn is the current millisecond timestamp
            // followed by the counter padded to four digits, so the seventh ticket appends 0007;
            // counts above 9999 keep all their digits.
            if (needInsert) {
                // 按日累计的流水号，跨日重置
                if (RamStatic.snDate != null && DateUtils.getDayString().equals(RamStatic.snDate)) {
                    RamStatic.snSequence++;
                } else {
                    RamStatic.snSequence = 1;
                    RamStatic.snDate = DateUtils.getDayString();
                    RamStatic.dailySequence = SettingsStore.getMinMarkNo();
                }

                DecimalFormat df = new DecimalFormat("0000");
                orderNo = df.format(RamStatic.snSequence);
                orderNo = DateUtils.getTimestampMillis() + orderNo;
                sdkTicket.setSn(orderNo);
            } else {
                sdkTicket.setSn("");
            }

            // Wholesale orders use the order number itself as sn, overriding both branches above.
            if ("ZIYING_WHOLESALE".equals(pao.getOrderSource())) {
                sdkTicket.setSn(pao.getOrderNo());
            }
            sdkTicket.setPayMethod(pao.getPaymentMethod());


            // Each item points at the finished SdkTicket, so items carry their ticket when they
            // are cached or printed.
            for (SdkTicketItem item : sdkTicketItems) {
                item.setSdkTicket(sdkTicket);
            }

            String signStr = pao.getDaySeq();
            if (pao.getRestaurantAreaName() != null && pao.getRestaurantTableName() != null) {
                signStr = pao.getRestaurantAreaName() + "." + pao.getRestaurantTableName();
            }

            // Takeout orders get a takeout delivery type, with KOUBEI_WAIMAI given its own type.
            // Other orders map their numeric delivery type through toDeliveryType.
            String orderSource = pao.getOrderSource();
            if (isTakeoutSource(orderSource)) {
                if ("KOUBEI_WAIMAI".equals(orderSource)) {
                    sdkTicket.setSdkTicketDeliveryType(SdkTicketDeliveryTypeEnum.KOUBEI_ORDER.getSdkTicketDeliveryType());
                } else {
                    sdkTicket.setSdkTicketDeliveryType(SdkTicketDeliveryTypeEnum.TAKEOUT_ORDER.getSdkTicketDeliveryType());
                }
            } else {
                sdkTicket.setSdkTicketDeliveryType(OrderHelper.toDeliveryType(pao.getDeliveryType()));
            }

            sdkTicket.setPackageFee(pao.getPackageFee());
            sdkTicket.setUsedPoint(pao.getUsedPoint());
            sdkTicket.setPointToMoney(pao.getPointToMoney());
            sdkTicket.setPoiReceive(pao.getPoiReceive());
            sdkTicket.setDeliveryTime(pao.getDeliveryTime());
            sdkTicket.setActivityFeePlatF(pao.getActivityFeePlatFormPart());
            sdkTicket.setActivityFeeShopPart(pao.getActivityFeeShopPart());
            Ticket ticket = new Ticket(sdkTicket, sdkTicket.getTotalAmount(), new BigDecimal(0), new BigDecimal(0), new BigDecimal(0), 1, -999);
            // Contact name, phone, address and comment are copied only for display tickets;
            // recorded tickets leave them unset.
            if (!needInsert) {
                ticket.setOrderName(pao.getCustomerName());
                ticket.setOrderTel(pao.getCustomerTel());
                ticket.setOrderAddress(pao.getCustomerAddress());
                ticket.setOrderComment(getOrderSourceRemark(pao.getOrderSource()) + "  " + (pao.getComment() == null ? "" : pao.getComment()));
            }

            ticket.setMarkNO(signStr);
            ticket.setPaymentMethod(pao.getPaymentMethod());
            ticket.setSdkTicketpayments(payments);
            // Reward points start at zero here, and buildTicketWithCashier sets them after its
            // calculation.
            ticket.setCustomerRewardPoint(BigDecimal.ZERO);
            ticket.setRemark(getOrderSourceRemark(pao.getOrderSource()) + "  " + (pao.getComment() == null ? "" : pao.getComment()));
            ticket.setDaySeq(pao.getDaySeq());

            // The reservation time falls back to the delivery time and stays unset when both are
            // null.
            if (pao.getReservationTime() != null) {
                ticket.setReservationTime(dateTimeFormat.format(pao.getReservationTime()));
            } else {
                if(pao.getDeliveryTime() != null){
                    ticket.setReservationTime(dateTimeFormat.format(pao.getDeliveryTime()));
                }
            }

            ticket.setOrderSource(getOrderSourceName(pao.getOrderSource()));
            ticket.setOrderSourceSn(pao.getOrderSourceSn());
            if ("ZIYING_WHOLESALE".equals(pao.getOrderSource())) {
                // 如果是批发订单，就设置stockFlowType和warehouseUserName
                ticket.setStockFlowType(pao.getStockFlowType());
                ticket.setWarehouseUserName(pao.getWarehouseUserName() == null ? "" : pao.getWarehouseUserName());
            }
            ticket.setIsHangReceipt(isHangReceipt ? 1 : 0);
            ticket.setAlreadyCalculatePointToMoney(1);
            ticket.setInvoiceTitle(pao.getInvoiceTitle());
            ticket.setTaxpayerId(pao.getTaxpayerId());

            // Pay infos that used a shopping card become ShoppingCardCost rows tied to this
            // ticket's uid.
            attachShoppingCards(ticket, pao.getOrderPayinfos());

            return ticket;
        }

        return null;
    }

    /**
     * Builds one ticket item from an order item. The catalogue product is found by barcode or
     * built from the item's uid and buy price, then its name, barcode, prices and flags are
     * overwritten from the order. Both the kitchen order item uid and the product order item id
     * take the order item id; printKitchenTicket reads the former. Quantity, total and profit are
     * copied unchanged.
     */
    private static SdkTicketItem buildTicketItem(String orderSource, Item soi, List<SdkGuider> guiders) {
        SdkProduct parseProduct = ProductDb.getInstance().findFirstProduct("barcode=?",
                new String[]{"" + soi.getProductBarcode()});

        if (parseProduct == null) {
            parseProduct = new SdkProduct(soi.getProductUid());
            parseProduct.setBuyPrice(soi.getProductBuyPrice());
        }

        BigDecimal deliveryPrice = getDeliveryPrice(orderSource, soi);
        parseProduct.setName(soi.getProductName());
        parseProduct.setBarcode(soi.getProductBarcode());
        parseProduct.setSellPrice(deliveryPrice);
        parseProduct.setCustomerPrice(soi.getCustomerPrice());
        parseProduct.setIsCustomerDiscount(soi.getIsCustomerDiscount() ? 1 : 0);
        parseProduct.setIsPoint(soi.getCustomerPoint() ? 1 : 0);

        SdkTicketItem item = new SdkTicketItem(NumberUtils.generateTimestampId());
        item.setKitchenOrderItemUid(soi.getId());
        item.setBuyPrice(parseProduct.getBuyPrice());
        item.setName(parseProduct.getName());
        item.setCustomerDiscount(soi.getCustomerDiscount());
        item.setCustomerPrice(soi.getCustomerPrice());
        // A missing product discount is stored as 100, meaning full price.
        if (soi.getProductDiscount() == null) {
            item.setDiscount(new BigDecimal(100));
        } else {
            item.setDiscount(soi.getProductDiscount());
        }

        item.setIsCustomerDiscount(soi.getIsCustomerDiscount() ? 1 : 0);
        item.setIsCustomerPoint(soi.getCustomerPoint() ? 1 : 0);
        item.setQuantity(soi.getProductQuantity());
        item.setSdkProduct(parseProduct);
        item.setSellPrice(deliveryPrice);
        item.setTotalAmount(soi.getProductTotalAmount());
        item.setTotalProfit(soi.getProductTotalProfit());

        // With isResetTemplates, the guiders are turned into sale guider records for this product.
        // Otherwise the guider list is attached directly, and it may be the uid-0 placeholder.
        if (SettingsLoader.isResetTemplates) {
            Product p = new Product(parseProduct, soi.getProductQuantity());
            item.setSdkSaleGuiders(SaleGuiderService.buildSaleGuiders(guiders, p));
        } else {
            item.setSdkGuiders(guiders);
        }

        item.setProductAttribute1(parseProduct.getAttribute1());
        item.setProductAttribute2(parseProduct.getAttribute2());

        item.setSdkProductAttributes(buildProductAttributes(soi)); // 设置商品属性列表（备注已转化在其中）
        item.setTaxFee(BigDecimal.ZERO);
        item.setServiceFee(BigDecimal.ZERO);
        // Discount details come from the JSON string when it is present. Otherwise a product
        // discount becomes one manual-discount entry whose amount is the per-unit reduction at two
        // decimals, rounded half-even. Example: sell price 20.00 at 85 gives 20.00 - 17.00 = 3.00.
        String discountTypesStr = soi.getDiscountTypes();
        if (discountTypesStr != null) {
            Type t = new TypeToken<List<SdkDiscountDetail>>() {
            }.getType();
            List<SdkDiscountDetail> list = JsonUtil.getInstance().fromJson(discountTypesStr, t);
            item.setDiscountDetails(list);
        } else {
            if (soi.getProductDiscount() != null) {
                SdkDiscountDetail discountDetail = new SdkDiscountDetail();
                discountDetail.setDiscountRate(soi.getProductDiscount());
                discountDetail.setDiscountType(DiscountType.ITEM_MANUAL_DISCOUNT.name());
                discountDetail.setDiscountAmount(item.getSellPrice().subtract(item.getSellPrice().multiply(soi.getProductDiscount()).divide(NumberUtils.HUNDRED, 2, RoundingMode.HALF_EVEN)));
                List<SdkDiscountDetail> list = new ArrayList<>(1);
                list.add(discountDetail);
                item.setDiscountDetails(list);
            }
        }

        // 生产和有效期字段
        item.setProductionDate(parseProduct.getProductionDate());
        item.setShelfLife(parseProduct.getShelfLife());

        SdkCustomerPassProductCost cpptc = buildPassProductCost(soi);
        item.setSdkCustomerPassProductCost(cpptc);

        item.setProductOrderItemId(soi.getId());

        String matchRule = soi.getSceneMarketingRule();
        ArrayList<MatchSceneMarketingRule> matchSceneMarketingRuleList = JsonUtil.getInstance().fromJson(matchRule, new TypeToken<ArrayList<MatchSceneMarketingRule>>(){}.getType());
        item.setMatchSceneMarketingRuleList(matchSceneMarketingRuleList);

        return item;
    }

    /**
     * Returns the usage of an applied pass product, or null when none is applied (uid 0). The use
     * count is the quantity truncated to an int, so 3.0 gives 3. An item with a package number
     * always counts as one use.
     */
    private static SdkCustomerPassProductCost buildPassProductCost(Item soi) {
        long appliedCustomerPassProductUid = soi.getAppliedCustomerPassProductUid();
        if (appliedCustomerPassProductUid != 0) {
            SdkCustomerPassProductCost sdkCustomerPassProductCost = new SdkCustomerPassProductCost();
            sdkCustomerPassProductCost.setUid(appliedCustomerPassProductUid);
            if (StringUtils.isNullOrEmpty(soi.getPackageNo())) {
                sdkCustomerPassProductCost.setUseTime(soi.getProductQuantity().intValue());
            } else {
                sdkCustomerPassProductCost.setUseTime(1);
            }

            return sdkCustomerPassProductCost;
        }

        return null;
    }

    /**
     * 将Socket线上订单转为ProductOrderAndItems对象
     */
    public static List<ProductOrderAndItems> convertSocketOrders(List<SdkSocketOrder> socketOrders) {
        // Returns null rather than an empty list when there are no socket orders, so callers must
        // check for null.
        List<ProductOrderAndItems> productOrderAndItems = null;
        if (ListUtil.isNotEmpty(socketOrders)) {
            productOrderAndItems = new ArrayList<>(socketOrders.size());

            // Both times share one try block. If the order time fails to parse, the reservation
            // time is not parsed either; the order is still converted with both left unset, and
            // the exception is only printed.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            for (SdkSocketOrder so : socketOrders) {
                ProductOrderAndItems pao = new ProductOrderAndItems();
                pao.setId((int) so.getId());

                try {
                    if (!TextUtils.isEmpty(so.getDatetime())) {
                        pao.setDatetime(sdf.parse(so.getDatetime()));
                    }

                    if (!TextUtils.isEmpty(so.getReservationTime())) {
                        pao.setReservationTime(sdf.parse(so.getReservationTime()));
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                pao.setCustomerName(so.getCustomerName());
                pao.setCustomerNumber(so.getCustomerNumber());
                // A missing customer uid becomes 0. The numeric strings for discount, totals and
                // quantity go through parseOrZero.
                pao.setCustomerId(so.getCustomerUid() != null ? so.getCustomerUid().intValue() : 0);
                pao.setCustomerTel(so.getCustomerTel());
                pao.setCustomerAddress(so.getCustomerAddress());
                pao.setDiscount(NumberUtils.parseOrZero(so.getDiscount()));
                pao.setTotalAmount(NumberUtils.parseOrZero(so.getTotalAmount()));
                pao.setTotalProfit(NumberUtils.parseOrZero(so.getTotalProfit()));
                pao.setTotalQuantity(NumberUtils.parseOrZero(so.getTotalQuantity()));
                pao.setOrderNo(so.getOrderNo());
                pao.setPaymentMethod(so.getPaymentMethod());
                pao.setComment(so.getComment());
                pao.setDeliveryType(so.getDeliveryType());
                pao.setState(1);
                Logger.log("chl", "OrderSource === " + so.getOrderSource());
                // An empty source defaults to ZIYING_WAIMAI, which isTakeoutSource does not count
                // as takeout.
                if (!TextUtils.isEmpty(so.getOrderSource())) {
                    pao.setOrderSource(so.getOrderSource());
                } else {
                    pao.setOrderSource("ZIYING_WAIMAI");
                }

                pao.setOrderSourceKey(so.getOrderSourceKey());
                pao.setTaxFee(so.getTaxFee());
                pao.setServiceFee(so.getServiceFee());
                pao.setShippingFee(so.getShippingFee());
                pao.setRestaurantAreaName(so.getRestaurantAreaName());
                pao.setRestaurantTableName(so.getRestaurantTableName());
                pao.setStockFlowType(so.getStockFlowType());
                pao.setWarehouseUserName(so.getWarehouseUserName() == null ? "" : so.getWarehouseUserName());
                pao.setWarehouseUserId(so.getWarehouseUserId());
                pao.setGuiderUid(so.getGuiderUid());
                pao.setDeliveryTime(so.getDeliveryTime());
                pao.setUsedPoint(so.getUsedPoint());
                pao.setPointToMoney(so.getPointToMoney());
                // 现金为货到付款，其余为在线支付
                if ("Cash".equals(so.getPaymentMethod())) {
                    // Only the exact string 'Cash' gives payType 1. Any other value, including
                    // null or another letter case, gives 2.
                    pao.setPayType(1);
                } else {
                    pao.setPayType(2);
                }

                pao.setDaySeq(so.getDaySeq());
                pao.setWebOrderNo(so.getWebOrderNo());
                pao.setOrderPayinfos(so.getOrderPayinfos());

                List<SdkSocketOrderItem> socketOrderItems = so.getSdkSocketOrderItems();
                if (ListUtil.isNotEmpty(socketOrderItems)) {
                    List<Item> items = new ArrayList<>();
                    for (SdkSocketOrderItem soi : socketOrderItems) {
                        Item orderItem = new Item();
                        orderItem.setId(soi.getId());
                        orderItem.setProductName(soi.getProductName());
                        orderItem.setProductBarcode(soi.getProductBarcode());
                        orderItem.setProductUid(soi.getProductUid());
                        orderItem.setProductPrice(NumberUtils.parseOrZero(soi.getProductPrice()));
                        orderItem.setProductSellPrice(soi.getProductEShopSellPrice());
                        orderItem.setProductQuantity(NumberUtils.parseOrZero(soi.getProductQuantity()));
                        // The same discount string feeds both the product discount and the manual
                        // discount.
                        orderItem.setProductDiscount(NumberUtils.parseOrZero(soi.getProductDiscount()));
                        orderItem.setManualDiscount(NumberUtils.parseOrZero(soi.getProductDiscount()));
                        orderItem.setProductTotalAmount(NumberUtils.parseOrZero(soi.getProductTotalAmount()));
                        orderItem.setProductTotalProfit(NumberUtils.parseOrZero(soi.getProductTotalProfit()));
                        orderItem.setIsCustomerDiscount(soi.getIsCustomerDiscount());
                        orderItem.setCustomerDiscount(soi.getCustomerDiscount());
                        orderItem.setCustomerPrice(soi.getCustomerPrice());
                        orderItem.setPromotionRuleUid(soi.getPromotionRuleUid());
                        orderItem.setCustomerPoint(soi.getIsCustomerPoint());
                        orderItem.setProductBuyPrice(soi.getProductBuyPrice());
                        orderItem.setDiscountTypes(soi.getDiscountTypes());
                        orderItem.setEshopSellPrice(soi.getEshopsellprice());
                        orderItem.setProductEShopSellPrice(soi.getProductEShopSellPrice());
                        // 设置商品属性列表
                        if (ListUtil.isNotEmpty(soi.getSdkProductAttributes())) {
                            List<ItemAttribute> soias = new ArrayList<>();
                            // Each attribute is linked to its order item through
                            // productOrderItemId.
                            for (SdkProductAttribute sdkProductAttribute : soi.getSdkProductAttributes()) {
                                ItemAttribute soia = new ItemAttribute();
                                soia.setProductAttributeUid(sdkProductAttribute.getUid());
                                soia.setAttributeGroup(sdkProductAttribute.getAttributeGroup());
                                soia.setAttributeName(sdkProductAttribute.getAttributeName());
                                soia.setAttributeValue(sdkProductAttribute.getAttributeValue());
                                soia.setProductOrderItemId(orderItem.getId());
                                soias.add(soia);
                            }
                            orderItem.setAttributes(soias);
                        }
                        orderItem.setPackageNo(soi.getPackageNo());
                        orderItem.setAppliedCustomerPassProductUid(soi.getAppliedCustomerPassProductUid());
                        orderItem.setSceneMarketingRule(soi.getSceneMarketingRule());

                        items.add(orderItem);
                    }
                    pao.setOrderItems(items);
                }

                productOrderAndItems.add(pao);
            }
        }

        return productOrderAndItems;
    }

    /**
     * 格式化SdkSocketOrderItem属性
     */
    public static String joinAttributeNames(List<ItemAttribute> attributes, String remarks) {
        // Joins attribute names with commas, then appends the remarks after a comma, or alone when
        // there are no attributes. Example: Large and Hot with remarks 'no ice' give 'Large,Hot,no
        // ice'. Each entry is cast to SdkProductAttribute, so the list must hold that type.
        StringBuilder stringBuffer = new StringBuilder();
        if (ListUtil.isNotEmpty(attributes)) {
            for (int i = 0; i < attributes.size(); i++) {
                SdkProductAttribute sdkProductAttribute = (SdkProductAttribute) attributes.get(i);
                String tmpAttributeName = sdkProductAttribute.getAttributeName();
                if (!TextUtils.isEmpty(tmpAttributeName)) {
                    if (i != attributes.size() - 1) {
                        stringBuffer.append(tmpAttributeName);
                        stringBuffer.append(",");
                    } else {
                        stringBuffer.append(tmpAttributeName);
                    }
                }
            }

            if (!TextUtils.isEmpty(remarks)) {
                stringBuffer.append(",");
                stringBuffer.append(remarks);
            }
        } else {
            if (!TextUtils.isEmpty(remarks)) {
                stringBuffer.append(remarks);
            }
        }

        return stringBuffer.toString();
    }


    /**
     * 打印商品标签
     */
    private static void printLabels(Ticket ticket, ProductOrderAndItems pao) {
        // First queues one label job for the whole order at index 0, then one per label printer
        // bound through product categories. labelPrinterUids is comma-separated; items are grouped
        // by uid, and only uids that match a configured label printer get a job.
        PrintService printService = PrintService.getInstance();
        String deliveryDatetime = "";
        if (pao.getDeliveryTime() != null) {
            deliveryDatetime = DateUtils.formatDateDefault(pao.getDeliveryTime());
        }

        String datetime = "";
        if (pao.getDatetime() != null) {
            datetime = DateUtils.formatDateDefault(pao.getDatetime());
        }

        String reservationTime = "";
        if (pao.getReservationTime() != null) {
            reservationTime = DateUtils.formatDateDefault(pao.getReservationTime());
        }

        TicketPrintedEvent labelPrintEvent = new TicketPrintedEvent(ticket, pao
                .getOrderItems(), datetime, pao.getDaySeq(), getOrderSourceName(pao
                .getOrderSource()), deliveryDatetime, reservationTime,
                pao.getComment(), 0L);
        printService.addPrintJob(labelPrintEvent);


        // 按分类绑定的标签打印机分组打印
        List<Item> orderItemList = pao.getOrderItems();

        ProductDao bll = ProductDao.getInstance();
        Map<Long, List<Item>> categoryPrinterMap = new HashMap<Long, List<Item>>();


        for (Item soi : orderItemList) {
            List<SyncCate> caegoryList = bll.query("productUid=?", new String[]{soi.getProductUid() + ""});
            if (caegoryList.size() > 0) {
                for (SyncCate c : caegoryList) {
                    String labelPrinterUids = c.getLabelPrinterUids();
                    if (TextUtils.isEmpty(labelPrinterUids)) {
                        continue;
                    }

                    String[] printerUids = labelPrinterUids.split(",");
                    for (String tmpPrinterUid : printerUids) {
                        Long index = Long.parseLong(tmpPrinterUid);
                        List<Item> tmpItems = categoryPrinterMap.get(index);
                        if (tmpItems == null) {
                            tmpItems = new ArrayList<>(5);
                        }

                        tmpItems.add(soi);
                        categoryPrinterMap.put(index, tmpItems);
                    }
                }
            }
        }

        Iterator<Long> iter = categoryPrinterMap.keySet().iterator();
        while (iter.hasNext()) {
            Long key = iter.next();
            List<Item> value = categoryPrinterMap.get(key);
            if (value == null || value.size() == 0) {
                continue;
            }

            for (SdkUserLabelPrinter userPrinter : RamStatic.sdkUserLabelPrinters) {
                long index = userPrinter.getUid();
                if (index == key) {
                    labelPrintEvent = new TicketPrintedEvent(ticket, value, datetime, pao
                            .getDaySeq(), getOrderSourceName(pao.getOrderSource()),
                            deliveryDatetime, reservationTime, pao.getComment(), index);

                    printService.addIndexedPrintJob(labelPrintEvent, index);
                    break;
                }
            }
        }
    }

    /**
     * Null and 0 map to web order, 1 to self order, 2 to in-store and 3 to subscribe. Any other
     * number also falls back to web order.
     */
    private static SdkTicketDeliveryType toDeliveryType(Integer deliveryType) {
        if (deliveryType == null || deliveryType == 0) {
            return SdkTicketDeliveryTypeEnum.WEB_ORDER.getSdkTicketDeliveryType();
        }
        if (deliveryType == 1) {
            return SdkTicketDeliveryTypeEnum.SELF_ORDER.getSdkTicketDeliveryType();
        }
        if (deliveryType == 2) {
            return SdkTicketDeliveryTypeEnum.INSTORE_ORDER.getSdkTicketDeliveryType();
        }
        if (deliveryType == 3) {
            return SdkTicketDeliveryTypeEnum.SUBSCRIBE_ORDER.getSdkTicketDeliveryType();
        }
        return SdkTicketDeliveryTypeEnum.WEB_ORDER.getSdkTicketDeliveryType();
    }

    /**
     * Every takeout source maps to the takeout type here, including KOUBEI_WAIMAI, which
     * buildTicketObject gives its own type.
     */
    public static SdkTicketDeliveryType getDeliveryType(String orderSource, Integer deliveryType) {
        if (isTakeoutSource(orderSource)) {
            return SdkTicketDeliveryTypeEnum.TAKEOUT_ORDER.getSdkTicketDeliveryType();
        }
        return toDeliveryType(deliveryType);
    }

    /**
     * 堂食下单处理，将线上堂食订单挂到对应餐台
     */
    public synchronized static void tableOrderToRb(List<ProductOrderAndItems> pAndItems) {
        // All of this runs only in function mode 0. In other modes the orders are left untouched.
        boolean appRed = SettingsLoader.funMode == 0;
        // setRedMode is true only when all four takeout automation settings are on, and in that
        // case online-paid orders (payType 2) are skipped by the test below.
        if (appRed) {
            boolean setRedMode = SettingsStore.isTakeOutAutoReceive()
                    && SettingsStore.isTakeOutAutoKds()
                    && SettingsStore.isTakeOutAutoDelivery()
                    && SettingsStore.isTakeOutAutoCheckout();

            if (ListUtil.isNotEmpty(pAndItems)) {
                for (ProductOrderAndItems orderItems : pAndItems) {
                    // Cancelled (3) and completed (4) orders are never hung on a table.
                    if ((orderItems.getState() != 3
                            && orderItems.getState() != 4)
                            && !(setRedMode && orderItems.getPayType() == 2)) {
                        List<SdkRestaurantTable> restaurantTables = new ArrayList<>(pAndItems.size());
                        // Only delivery type 1 orders are placed. The table is found by area name
                        // and then table name, and an order whose table cannot be found is
                        // skipped.
                        if (orderItems.getDeliveryType() == 1) {
                            restaurantTables.clear();
                            List<SdkRestaurantArea> restaurantAreas = findAreasByName(orderItems.getRestaurantAreaName());
                            SdkRestaurantTable sdkRestaurantTable = findTableByName(orderItems.getRestaurantTableName(), restaurantAreas);
                            if (sdkRestaurantTable != null) {
                                // 当前餐台是 0 或 5 状态的，才能插入新的线上订单
                                if (sdkRestaurantTable.getShowState() == 0 || sdkRestaurantTable.getShowState() == 5) {
                                    restaurantTables.add(sdkRestaurantTable);

                                    // Each product gets its own generated hang item uid before the
                                    // receipt is built.
                                    List<Product> productList = buildProducts(orderItems);
                                    for (Product product : productList) {
                                        product.setHangItemUid(NumberUtils.generateTimestampId());
                                    }

                                    HangReceipt hangReceipt = buildHangReceipt(orderItems, restaurantTables, productList);
                                    boolean success = addHangReceipt(hangReceipt);
                                    int payType = orderItems.getPayType();
                                    // An online-paid order prints its hang receipt right after a
                                    // successful insert. A duplicate web order number makes
                                    // addHangReceipt return false, so nothing is printed.
                                    if (success && payType == 2) {
                                        // 在线支付订单自动打印
                                        Logger.log("chl", " >>>>>>>>>>>>>>>>>>>> printHangReceipt ");
                                        CheckoutHelper.printHangReceipt(hangReceipt, false, false);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 构造HangReceipt对象
     */
    private static HangReceipt buildHangReceipt(ProductOrderAndItems pao, List<SdkRestaurantTable> ticketItems, List<Product> products) {
        HangReceipt hangReceipt;
        String datetime = DateUtils.getDateTimeString();

        // The receipt uid and sameId are two separate generated ids. The receipt starts with the
        // current time, and setDatetime below replaces it with the order's own time; the guider
        // comes from the shared selling data.
        hangReceipt = new HangReceipt(NumberUtils.generateTimestampId(), datetime, "", products, null, ticketItems);
        hangReceipt.setAmount(pao.getTotalAmount());

        hangReceipt.setSameId(NumberUtils.generateTimestampId());
        hangReceipt.setSdkRestaurantTables(ticketItems);
        hangReceipt.setSdkGuider(RamStatic.shared.sellingData.guider);
        hangReceipt.setFlag(0);
        // The cashier uid is set only when cashier data exists and a cashier is logged in.
        if (RamStatic.cashierData != null
                && RamStatic.cashierData.getLoginCashier() != null) {
            hangReceipt.setCashierUid(RamStatic.cashierData.getLoginCashier().getUid());
        }
        hangReceipt.setRemark(pao.getComment());
        hangReceipt.setWebOrderNo(pao.getOrderNo());

        SdkCustomer customer = new SdkCustomer((int) pao.getCustomerId());
        customer.setName(pao.getCustomerName());
        customer.setAddress(pao.getCustomerAddress());
        customer.setNumber(pao.getCustomerNumber());
        customer.setTel(pao.getCustomerTel());
        hangReceipt.setSdkCustomer(customer);
        hangReceipt.setDatetime(DateUtils.formatDateDefault(pao.getDatetime()));
        hangReceipt.setDeliverType(pao.getDeliveryType());

        return hangReceipt;
    }

    /**
     * 根据区域名称查询区域列表
     */
    public static List<SdkRestaurantArea> findAreasByName(String areaName) {
        // Returns every area whose name equals areaName, possibly several. An empty name or no
        // loaded areas gives an empty list.
        List<SdkRestaurantArea> tmpRestaurantAreas = new ArrayList<>(1);
        if (!TextUtils.isEmpty(areaName)) {
            if (!ListUtil.isNotEmpty(RamStatic.sdkRestaurantAreas)) {
                return tmpRestaurantAreas;
            }

            for (SdkRestaurantArea sdkRestaurantArea : RamStatic.sdkRestaurantAreas) {
                String tmpName = sdkRestaurantArea.getName();
                if (areaName.equals(tmpName)) {
                    tmpRestaurantAreas.add(sdkRestaurantArea);
                }
            }
        }

        return tmpRestaurantAreas;
    }

    /**
     * 根据餐台名称和区域列表查询相应的餐台
     */
    public static SdkRestaurantTable findTableByName(String tableName, List<SdkRestaurantArea> sdkRestaurantAreas) {
        // Searches the areas in order and returns the first table whose name matches, or null.
        // When two areas hold tables with the same name, the earlier area wins.
        SdkRestaurantTable sdkRestaurantTable = null;
        if (!TextUtils.isEmpty(tableName) && ListUtil.isNotEmpty(sdkRestaurantAreas)) {
            for (SdkRestaurantArea area : sdkRestaurantAreas) {
                List<SdkRestaurantTable> tmpRestaurantTables = area.getSdkRestaurantTables();
                if (ListUtil.isNotEmpty(tmpRestaurantTables)) {
                    for (SdkRestaurantTable tmpTable : tmpRestaurantTables) {
                        String tmpName = tmpTable.getName();
                        if (tableName.equals(tmpName)) {
                            sdkRestaurantTable = tmpTable;
                            break;
                        }
                    }
                }

                if (sdkRestaurantTable != null) {
                    break;
                }
            }
        }

        return sdkRestaurantTable;
    }


    /**
     * 插入挂单信息
     */
    private synchronized static boolean addHangReceipt(HangReceipt hangReceipt) {
        // The receipt is stored before any checks, so the store keeps it even when the method
        // later returns false.
        HangReceiptStore.getInstance().insert(hangReceipt);

        List<SdkRestaurantTable> sdkRestaurantTables = hangReceipt.getSdkRestaurantTables();
        int cnt = hangReceipt.getCnt();
        String date = hangReceipt.getDatetime();
        long sameId = hangReceipt.getSameId();

        if (ListUtil.isNotEmpty(RamStatic.sdkRestaurantAreas)) {

            // Each receipt starts its own sameId group in sameIdMap.
            List<HangReceipt> sameIdHangReceipts = new ArrayList<>();
            sameIdHangReceipts.add(hangReceipt);
            RamStatic.sameIdMap.put(sameId, sameIdHangReceipts);

            if (ListUtil.isNotEmpty(sdkRestaurantTables)) {
                // 保存餐台id与sameId的映射关系
                SdkRestaurantTable firstTable = sdkRestaurantTables.get(0);
                // tableUidMap links a table uid to the sameIds hung on it. When the first table
                // has no list yet, one new list is shared by every table of the receipt. Otherwise
                // the sameId is appended only to the first table's existing list.
                List<Long> sameIdList = RamStatic.tableUidMap.get(firstTable.getUid());
                if (sameIdList == null) {
                    sameIdList = new ArrayList<>();
                    sameIdList.add(sameId);
                    for (SdkRestaurantTable tmpStt : sdkRestaurantTables) {
                        RamStatic.tableUidMap.put(tmpStt.getUid(), sameIdList);
                    }
                } else {
                    sameIdList.add(sameId);
                }

                SdkRestaurantArea firstTableArea = null;
                for (SdkRestaurantArea tmpSra : RamStatic.sdkRestaurantAreas) {
                    if (tmpSra.getUid() == firstTable.getRestaurantAreaUid()) {
                        firstTableArea = tmpSra;
                        break;
                    }
                }

                // If the first table's area is not loaded, the method returns false before the
                // duplicate check and before the in-memory list is updated.
                if (firstTableArea == null) {
                    return false;
                }

                List<SdkRestaurantTable> stts = firstTableArea.getSdkRestaurantTables();
                // Table display state changes only for single-table receipts. A free table (0)
                // becomes 5 with this receipt's count, amount and time. A table already at 5
                // accumulates: count 2 and 30.00 plus a receipt of 1 and 12.00 gives 3 and 42.00.
                // Other states keep their show state, but service state is set to 2 in every case.
                if (sdkRestaurantTables.size() == 1) {
                    for (SdkRestaurantTable stt : stts) {
                        if (stt.getUid() == firstTable.getUid()) {
                            if (stt.getShowState() == 0) {
                                stt.setShowState(5);
                                stt.setCnt(cnt);
                                stt.setAmount(hangReceipt.getAmount());
                                stt.setDatetime(date);
                                stt.setSameId(NumberUtils.generateTimestampId());
                            } else if (stt.getShowState() == 5) {
                                stt.setShowState(5);
                                stt.setCnt(cnt + stt.getCnt());
                                stt.setAmount(hangReceipt.getAmount().add(stt.getAmount()));
                                stt.setDatetime(date);
                                stt.setSameId(NumberUtils.generateTimestampId());
                            }
                            stt.setServiceState(2);
                            break;
                        }
                    }
                }
            }
        }

        // A receipt whose web order number is already in the in-memory list is not added again.
        // The false result stops tableOrderToRb from printing it.
        for (HangReceipt hr : RamStatic.hangReceipts) {
            if (hangReceipt.getWebOrderNo().equals(hr.getWebOrderNo())) {
                return false;
            }
        }

        RamStatic.hangReceipts.add(hangReceipt);
        return true;
    }


    /**
     * 删除挂单
     */
    public static void deleteWebReceipt(int deliveryType,
                                        int state,
                                        String webOrderNo) {
        // Acts only on table orders (delivery type 1) that are cancelled or completed and have an
        // order number. The first hang receipt with that number is the one acted on.
        if (deliveryType == 1) {
            if (state == 3
                    || state == 4) {
                Logger.log("chl", "deleteHangeWebReceipt == "
                        + webOrderNo);

                if (TextUtils.isEmpty(webOrderNo)) {
                    return;
                }

                HangReceipt tmpHr = null;
                for (HangReceipt hangReceipt : RamStatic.hangReceipts) {
                    if (webOrderNo.equals(hangReceipt.getWebOrderNo())) {
                        tmpHr = hangReceipt;
                        break;
                    }
                }

                if (tmpHr != null) {
                    // Function mode 0 removes the receipt locally, and mode 1 sends a socket
                    // delete. Any other mode leaves the receipt in place.
                    if (SettingsLoader.funMode == 0) {
                        removeHangReceipt(tmpHr);
                    } else if (SettingsLoader.funMode == 1) {
                        deleteHangOrder(tmpHr);
                    }
                }
            }
        }
    }


    /**
     * 移除挂单
     */
    public static void removeHangReceipt(HangReceipt hangReceipt) {
        // Without loaded areas, the receipt goes through deleteHangReceipts; with areas, it goes
        // through deleteTableHangReceipts. Either way the stored copy is deleted afterwards.
        List<HangReceipt> hangReceipts = new ArrayList<>();
        hangReceipts.add(hangReceipt);
        if (RamStatic.sdkRestaurantAreas == null
                || RamStatic.sdkRestaurantAreas.size() <= 0) {
            CheckoutHelper.deleteHangReceipts(hangReceipts, true);
        } else {
            CheckoutHelper.deleteTableHangReceipts(hangReceipts);
        }

        HangReceiptStore.getInstance().delete(hangReceipt);
    }

    /**
     * 云打印时删除挂单
     */
    public static void deleteHangOrder(HangReceipt hangReceipt) {
        // Sends a socket delete for the receipt's sameId instead of removing it locally, with
        // isNotKitchenPrint set to false.
        HangOrderDel hangOrderDel = new HangOrderDel();
        hangOrderDel.setIsNotKitchenPrint(false);
        List<Long> deleteReceiptUids = new ArrayList<>(1);
        deleteReceiptUids.add(hangReceipt.getSameId());
        hangOrderDel.setDeleteReceiptUids(deleteReceiptUids);
        SocketSender.send(hangOrderDel);
    }

    /**
     * 是否外卖订单
     */
    public static boolean isTakeoutSource(String orderSource) {
        // Exactly five sources count as takeout. ZIYING sources, including ZIYING_PLATFORM, do
        // not.
        return "BAIDU_WAIMAI".equals(orderSource) || "ELEME_WAIMAI".equals(orderSource)
                || "MEITUAN_WAIMAI".equals(orderSource) || "KOUBEI_WAIMAI".equals(orderSource)
                || "ELEBE_WAIMAI".equals(orderSource);
    }


    public static void cancelWebOrder(ProductOrderAndItems pao) {
        // Only a cancelled takeout order that has a non-reversed ticket is handled. The first such
        // ticket is reversed with a customer-cancel remark and printed as a type 6 ticket, and
        // dispatchKitchenOrders with state 6 then sends reprint kitchen jobs with order state -1.
        if (isTakeoutSource(pao.getOrderSource()) && pao.getState().equals(3)) {
            List<Ticket> tmpTickets = TicketDao.getInstance()
                    .query("reversed=? AND webOrderNo=?",
                            new String[]{"0", pao.getOrderNo()});
            if (tmpTickets.size() > 0) {
                Ticket tmpTicket = tmpTickets.get(0);
                List<SdkTicketItem> ticketItems = TicketItemDao.getInstance().queryItems("ticketUid=?",
                        new String[]{tmpTicket.getSdkTicket().getUid() + ""});
                tmpTicket.setReverRemark(RequestQueue.getInstance().getString(R.string.customer_cancel_web_order));
                RamStatic.shared.reverseTicket(tmpTicket, ticketItems);

                PrintService printService = PrintService.getInstance();
                PrintTicketEvent printTicketEvent = new PrintTicketEvent(
                        tmpTicket,
                        ticketItems,
                        6, null);
                printService.addPrintJob(printTicketEvent);

                OrderHelper.dispatchKitchenOrders(pao, 6);
            }
        }
    }


    public synchronized static List<ProductOrderAndItems> autoProcessOrders(
            List<ProductOrderAndItems> paos,
            List<ProductOrderAndItems> canceledPaos) {

        // The result of saveOrder picks the path: 1 adds the order to the returned list and starts
        // a member lookup, 0 runs the cancel path, and any other result skips the order.
        List<ProductOrderAndItems> autoPaos = new ArrayList<>();
        // 1、订单入库
        for (ProductOrderAndItems pao : paos) {
            int result = OrderDataManager.getInstance().saveOrder(pao);
            if (result == 1) {
                autoPaos.add(pao);
                queryCustomerForOrder(pao);
            } else if (result == 0) {
                cancelWebOrder(pao);
                // Cancelled takeout orders are also reported to the caller through canceledPaos; a
                // null list skips this step.
                if (isTakeoutSource(pao.getOrderSource())
                        && pao.getState().equals(3)
                        && canceledPaos != null) {
                    canceledPaos.add(pao);
                }
            }
        }

        // Next, with takeout automation on, the polling manager processes the new orders;
        // otherwise signOrdersReceived reports each order still in state 0.
        Logger.log("chl", "OrderAutoProcessHelper autoOrderList size >>>>>>>>>> " + autoPaos.size());

        // 2、告知外卖平台已接单
        if (SettingsStore.isTakeOutAuto()) {
            TakeOutPollingManager.getInstance().processOrders(autoPaos);
        } else {
            signOrdersReceived(autoPaos);
        }

        return autoPaos;
    }


    /**
     * 查询订单会员信息
     */
    public static void queryCustomerForOrder(final ProductOrderAndItems pao) {
        // The member lookup runs only when scaleDeviceId is 3 and the order has a customer number,
        // and the search uses tag 7. A null search result shows a not-found message, and an error
        // shows the first server message.
        if (SettingsLoader.scaleDeviceId != 3) {
            return;
        }

        String number = pao.getCustomerNumber();
        if (TextUtils.isEmpty(number)) {
            return;
        }

        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void success(ApiRespondData apiRespondData) {
                SdkCustomerSearch sdkCustomerSearch = (SdkCustomerSearch) apiRespondData.getResult();
                if (sdkCustomerSearch != null) {
                    List<SdkCustomer> tmpSdkCustomers = sdkCustomerSearch.getSdkCustomers();
                    SdkCustomer customer = null;
                    // Only a member whose number equals the order's exactly is used; if none
                    // matches, nothing is stored. getSdkCustomers is iterated directly, so it must
                    // not be null.
                    for (SdkCustomer tmpCustomer : tmpSdkCustomers) {
                        if (tmpCustomer.getNumber().equals(pao.getCustomerNumber())) {
                            customer = tmpCustomer;
                            break;
                        }
                    }

                    if (customer == null) {
                        return;
                    }

                    TicketCustomer tmpTicketCustomer = new TicketCustomer(customer, pao.getOrderNo());
                    // The member is cached under the order number, where buildTicketObject,
                    // loadOrderIntoCart and calcCustomerRewardPoint read it later.
                    CustomerCache.getInstance().saveCustomer(tmpTicketCustomer);
                    // When the member's name differs from the order's name, the member name and
                    // phone, plus the delivery time if set, are appended to the comment and saved
                    // to the order row.
                    if (!tmpTicketCustomer.getSdkCustomer().getName().equals(pao.getCustomerName())) {
                        String comment = pao.getComment();
                        if (comment == null) {
                            comment = "";
                        }

                        comment += " " + RequestQueue.getInstance().getString(R.string.web_order_customer)
                                + (tmpTicketCustomer.getSdkCustomer().getName()
                                + " " + tmpTicketCustomer.getSdkCustomer().getTel());
                        if (pao.getDeliveryTime() != null) {
                            comment += (" " + RequestQueue.getInstance().getString(R.string.web_order_delivery_time)
                                    + DateUtils.formatDateDefault(pao.getDeliveryTime()));
                        }

                        pao.setComment(comment);
                        OrderDataManager.getInstance().updateComment(pao.getId(), pao.getComment());
                    }

                } else {
                    RequestQueue.getInstance().sendMessage("查找不到会员");
                }
            }

            @Override
            public void error(ApiRespondData apiRespondData) {
                String[] errorMessages = apiRespondData.getMessages();
                if (errorMessages != null && errorMessages.length > 0) {
                    RequestQueue.getInstance().sendMessage(errorMessages[0]);
                }
            }
        };

        OrderHelper.searchCustomerByNumber(number, 7, apiCallback);
    }

    /**
     * 向服务端上报新订单已接收
     */
    protected static void signOrdersReceived(List<ProductOrderAndItems> orders) {
        for (ProductOrderAndItems pao : orders) {
            // Only orders still in state 0 are reported. On success the local order takes the
            // state the server returns; errors are only logged.
            if (pao.getState() == 0) {
                final String orderNo = pao.getOrderNo();
                ApiCallback confirmOrderCallback = new ApiCallback() {
                    @Override
                    public void success(ApiRespondData apiRespondData) {
                        OrderStateResult orderStateResult = (OrderStateResult) apiRespondData.getResult();
                        if (orderStateResult != null) {
                            int orderState = orderStateResult.getState();
                            Logger.log("chl", "signOrderReceived state = " + orderState);
                            // 更新订单本地状态
                            OrderDataManager.getInstance().updateState(orderNo, orderState);
                        }
                    }

                    @Override
                    public void error(ApiRespondData apiRespondData) {
                        Logger.log("chl", "received error");
                    }
                };
                OrderHelper.reportNewOrderReceived(orderNo, null, confirmOrderCallback);

            }
        }
    }


    /**
     * 删除自助下单记录
     */
    public static void deleteSelfServiceOrder(SyncSelfServiceOrder ssOrder) {
        if (ssOrder == null) {
            return;
        }

        // Child rows are deleted first: each item's attributes, then the item, then the order. The
        // self-service message counter is then reset to the number of remaining orders that have a
        // table name.
        List<SyncSelfServiceOrderItem> ssOrderItems = SelfServiceOrderItemSqlDao.getInstance().query("orderNo=?", new String[]{ssOrder.getOrderNo()});
        for (SyncSelfServiceOrderItem ssOrderItem : ssOrderItems) {
            // 删除购物车属性
            SelfServiceOrderItemAttributeSqlDao.getInstance().deleteByItemId(ssOrderItem.getId());

            // 删除购物车商品
            SelfServiceOrderItemSqlDao.getInstance().delete(ssOrderItem);
        }

        // 删除自助下单记录
        SelfOrderRepository.getInstance().delete(ssOrder);
        RamStatic.messageCounter.setmMsgSelfServiceOrderCount(SelfOrderRepository.getInstance().query("restaurantTableName IS NOT NULL", null).size());
    }

    /**
     * 处理自助下单记录，有会员号时先查询会员再挂到餐台
     */
    public static void syncSelfServiceOrders(List<SyncSelfServiceOrder> ssOrders) {
        if (ListUtil.isNotEmpty(ssOrders)) {
            for (SyncSelfServiceOrder ssOrder : ssOrders) {
                // An order with a member number is placed only after the asynchronous member
                // lookup succeeds with a non-empty response; otherwise it stays in the database
                // unplaced. An order without a number is placed at once with no member.
                if (!TextUtils.isEmpty(ssOrder.getCustomerNumber())) {
                    String url = HttpConfig.buildUrl("auth/customer/get/");
                    Map<String, Object> params = new HashMap<>(HttpConfig.defaultParams);
                    params.put("number", ssOrder.getCustomerNumber());
                    ApiClient.post(url, RequestQueue.getInstance(), params, null, null, new ApiCallback() {
                        @Override
                        public void success(ApiRespondData apiRespondData) {
                            String raw = apiRespondData.getRaw();
                            if (!TextUtils.isEmpty(raw)) {
                                SdkCustomerGet sdkCustomerGet = JsonUtil.getInstance().fromJson(raw, SdkCustomerGet.class);
                                placeSelfServiceOrder(ssOrder, sdkCustomerGet.getSdkCustomer());
                            }
                        }

                        @Override
                        public void error(ApiRespondData apiRespondData) {
                        }
                    });
                } else {
                    placeSelfServiceOrder(ssOrder, null);
                }
            }
        }
    }

    /**
     * Static synchronized, so orders arriving from separate lookup callbacks are placed one at a
     * time.
     */
    private synchronized static void placeSelfServiceOrder(SyncSelfServiceOrder ssOrder, SdkCustomer loginMember) {
        // 用区域和餐台名称匹配餐台
        List<SdkRestaurantArea> restaurantAreas = findAreasByName(ssOrder.getRestaurantAreaName());
        SdkRestaurantTable restaurantTable = findTableByName(ssOrder.getRestaurantTableName(), restaurantAreas);
        // An order whose table cannot be matched by area and name is left untouched.
        if (restaurantTable != null) {
            // 开始插入餐台账单数据
            List<SdkRestaurantTable> restaurantTables = new ArrayList<>();
            restaurantTables.add(restaurantTable);

            // 开始插入商品
            List<SyncSelfServiceOrderItem> ssOrderItems = SelfServiceOrderItemSqlDao.getInstance().query("orderNo=?", new String[]{ssOrder.getOrderNo()});
            List<Product> products = new ArrayList<>(ssOrderItems.size());
            // Each item uses the enabled product with its uid and the stored attributes; each
            // attribute value is also kept as the original value.
            for (SyncSelfServiceOrderItem ssOrderItem : ssOrderItems) {
                SdkProduct sdkProduct = ProductDb.getInstance().getEnabledProductByUid(ssOrderItem.getProductUid());
                Product product = new Product(sdkProduct, ssOrderItem.getProductQuantity());

                List<SyncSelfServiceOrderItemAttribute> ssOrderItemAttributes = SelfServiceOrderItemAttributeSqlDao.getInstance()
                        .query("productOrderItemId=?", new String[]{String.valueOf(ssOrderItem.getId())});
                List<SdkProductAttribute> attributes = new ArrayList<>(ssOrderItemAttributes.size());
                for (SyncSelfServiceOrderItemAttribute oa : ssOrderItemAttributes) {
                    SdkProductAttribute productAttribute = new SdkProductAttribute();
                    productAttribute.setUid(oa.getProductAttributeUid());
                    productAttribute.setAttributeGroup(oa.getAttributeGroup());
                    productAttribute.setAttributeName(oa.getAttributeName());
                    productAttribute.setOriginalAttributeValue(oa.getAttributeValue());
                    productAttribute.setAttributeValue(oa.getAttributeValue());
                    attributes.add(productAttribute);
                }
                product.setTags(attributes);

                products.add(product);
            }
            // 结算出结果
            BasketDiscountCalculator discountResult = DiscountCalculator.getInstance(1)
                    .calculateDiscountDefault(products, loginMember, false);
            // The discount result, from calculator instance 1 with the member if found, feeds the
            // summary. The session carries the result, amount, member, comment and table into the
            // hang calls.
            CheckoutHelper.CheckoutSummary summary = CheckoutHelper.createSummary(discountResult, products);
            CheckoutSession checkoutSession = new CheckoutSession();
            checkoutSession.discountResult = discountResult;
            checkoutSession.resultPlus = summary.getResultPlus();
            checkoutSession.amount = summary.getAmount();
            checkoutSession.loginMember = loginMember;
            checkoutSession.remark = ssOrder.getComment();
            checkoutSession.sdkRestaurantTables = restaurantTables;

            // The table's show state picks the path. State 0 calls hangLocal, deletes the record
            // and sets the self-service state to 2. State 1 with auto-add adds the session to the
            // table's first receipt, and does nothing when the table has none. State 1 without
            // auto-add, and state 2, call hangLocal and delete the record but do not update its
            // state. Any other state keeps the order.
            int state = restaurantTable.getShowState();
            int guestCount = ssOrder.getPeopleNum();
            if (state == 0) {
                // 空闲餐台直接开台
                CheckoutHelper.hangLocal("0", checkoutSession, guestCount, restaurantTables, false, true);
                deleteSelfServiceOrder(ssOrder);

                // 更新自助下单记录的状态
                HangLog.updateOrderState(ssOrder.getOrderNo(), 2);
            } else if (state == 1) {
                if (SettingsStore.getAutoHangAdd()) {
                    // 加到该餐台已有的挂单中
                    List<HangReceipt> receipts = HangLog.queryHangReceipts(restaurantTable);
                    if (ListUtil.isNotEmpty(receipts)) {
                        HangReceipt hangReceipt = receipts.get(0);
                        CheckoutHelper.addToHangLocal(hangReceipt, checkoutSession, true);
                        deleteSelfServiceOrder(ssOrder);
                        // 更新自助下单记录的状态
                        HangLog.updateOrderState(ssOrder.getOrderNo(), 2);
                    }
                } else {
                    CheckoutHelper.hangLocal("0", checkoutSession, guestCount, restaurantTables, false, true);
                    deleteSelfServiceOrder(ssOrder);
                }
            } else if (state == 2) {
                CheckoutHelper.hangLocal("0", checkoutSession, guestCount, restaurantTables, false, true);
                deleteSelfServiceOrder(ssOrder);
            }
        }
    }

    /**
     * 根据线上订单号获取ticket uid
     * 取单号去掉末三位，单号为空时生成新的uid
     */
    public static long getWebOrderTicketUid(String orderNo) {
        // A generated id is the default when the order number is empty. Otherwise the last three
        // characters are dropped and the rest is parsed, so '1234567890123' gives 1234567890; the
        // rest must be digits.
        long ticketUid = NumberUtils.generateTimestampId();
        Logger.log("chl", "getWebOrderTicketUid orderNo === " + orderNo);
        if (!TextUtils.isEmpty(orderNo)) {
            ticketUid = Long.parseLong(orderNo.substring(0, orderNo.length() - 3));
            Logger.log("chl", "getWebOrderTicketUid uid === " + ticketUid);
        }

        return ticketUid;
    }

    /**
     * 新增物流单
     */
    public static void addLogisticsOrder(ProductOrderAndItems pao, long logisticsOrderUid, Integer tag, ApiCallback apiCallback) {
        // Requires an order number. A null cargo count or weight is sent as zero, and each order
        // item is converted with the order's package flag.
        String webOrderNo = pao.getOrderNo();
        if (TextUtils.isEmpty(webOrderNo)) {
            return;
        }

        String url = HttpConfig.buildUrl(HttpConfig.apiRoot, "pos/v1/logisticsOrder/addByProductOrder");
        Map<String, Object> params = new HashMap<>(HttpConfig.defaultParams);
        params.put("webOrderNo", webOrderNo);
        params.put("logisticsOrderUid", logisticsOrderUid);
        params.put("cargoType", pao.getCargoType());
        BigDecimal cargoNum = pao.getCargoNum();
        params.put("cargoNum", cargoNum == null ? BigDecimal.ZERO : cargoNum);
        BigDecimal cargoWeight = pao.getCargoWeight();
        params.put("cargoWeight", cargoWeight == null ? BigDecimal.ZERO : cargoWeight);

        List<Item> sois = pao.getOrderItems();
        List<ProductOrderAddItem> oaItems = new ArrayList<>(sois.size());
        for (Item soi : sois) {
            oaItems.add(ProductOrderAddItem.fromProductOrderItem(soi, pao.getIsNeedPackage()));
        }
        params.put("items", oaItems);

        ApiClient.post(url, RequestQueue.getInstance(), params, TakeoutDeliverOrder.class, tag, apiCallback);
    }

    public static String getDeliverName(int deliveryType) {
        // Codes 1 to 6 map to fixed carrier names, and 0 or any other value gives the
        // self-delivery name. getDeliverTypeCode produces the same codes from platform strings.
        String defaultStr = RequestQueue.getInstance().getString(R.string.deliver_self);
        switch (deliveryType) {
            case 1:
                defaultStr = RequestQueue.getInstance().getString(R.string.deliver_dada);
                break;
            case 2:
                defaultStr = RequestQueue.getInstance().getString(R.string.deliver_fengniao);
                break;
            case 3:
                defaultStr = RequestQueue.getInstance().getString(R.string.deliver_kfw);
                break;
            case 4:
                defaultStr = RequestQueue.getInstance().getString(R.string.deliver_sf);
                break;
            case 5:
                defaultStr = RequestQueue.getInstance().getString(R.string.deliver_fnpt);
                break;
            case 6:
                defaultStr = RequestQueue.getInstance().getString(R.string.deliver_platform);
                break;
        }
        return defaultStr;
    }

    public static String getDeliverNameByPlatform(String platForm) {
        String defaultStr = RequestQueue.getInstance().getString(R.string.deliver_self);
        // The substring tests run in order, and the longer platform string is tested before the
        // shorter one it contains, or it would match the shorter carrier. A string that matches
        // nothing gives the self-delivery name, and platForm must not be null.
        if (platForm.contains("DADA")) {
            defaultStr = RequestQueue.getInstance().getString(R.string.deliver_dada);
        } else if (platForm.contains("KFW")) {
            defaultStr = RequestQueue.getInstance().getString(R.string.deliver_kfw);
        } else if (platForm.contains("ShunFeng")) {
            defaultStr = RequestQueue.getInstance().getString(R.string.deliver_sf);
        } else if (platForm.contains("FengNiaoPaoTui")) {
            defaultStr = RequestQueue.getInstance().getString(R.string.deliver_fnpt);
        } else if (platForm.contains("FengNiao")) {
            defaultStr = RequestQueue.getInstance().getString(R.string.deliver_fengniao);
        } else if (platForm.contains("SELF")) {
            defaultStr = RequestQueue.getInstance().getString(R.string.deliver_platform);
        }

        return defaultStr;
    }

    public static int getDeliverTypeCode(String platForm) {
        // Uses the same test order as getDeliverNameByPlatform, so the longer platform string
        // gives 5 rather than 2. No match gives 0.
        return platForm.contains("DADA") ? 1
                : (platForm.contains("KFW") ? 3
                : (platForm.contains("ShunFeng") ? 4
                : (platForm.contains("FengNiaoPaoTui") ? 5
                : (platForm.contains("FengNiao") ? 2
                : (platForm.contains("SELF") ? 6 : 0)))));
    }

    /**
     * 查询物流单详情
     */
    public static void queryLogisticsOrderDetail(long logisticsOrderUid, Integer tag, ApiCallback apiCallback) {
        // Returns without a request for uid 0.
        if (logisticsOrderUid == 0) {
            return;
        }

        String url = HttpConfig.buildUrl(HttpConfig.apiRoot, "pos/v1/logisticsOrder/queryOrderDetail");
        Map<String, Object> params = new HashMap<>(HttpConfig.defaultParams);
        params.put("logisticsOrderUid", logisticsOrderUid);
        ApiClient.post(url, RequestQueue.getInstance(), params, TakeoutDeliverOrderDetail.class, tag, apiCallback);
    }

    /**
     * 获取物流订单取消原因列表
     */
    public static void queryCancelReasons(Integer tag, String platform, ApiCallback apiCallback) {
        String url = HttpConfig.buildUrl(HttpConfig.apiRoot, "pos/v1/logisticsOrder/queryCancelReasons");
        Map<String, Object> params = new HashMap<>(HttpConfig.defaultParams);
        params.put("platForm", platform);
        // The response is parsed as an array of cancel reasons.
        ApiClient.post(url, RequestQueue.getInstance(), params, DeliverOrderCancelReason[].class, tag, apiCallback);
    }

    /**
     * 取消物流订单
     */
    public static void cancelLogisticsOrder(long logisticsOrderUid, int cancelReasonId, String cancelReason, Integer tag, ApiCallback apiCallback) {
        String url = HttpConfig.buildUrl(HttpConfig.apiRoot, "pos/v1/logisticsOrder/cancelLogisticsOrder");
        Map<String, Object> params = new HashMap<>(HttpConfig.defaultParams);
        params.put("logisticsOrderUid", logisticsOrderUid);
        params.put("cancelReasonId", cancelReasonId);
        params.put("cancelReason", cancelReason);
        ApiClient.post(url, RequestQueue.getInstance(), params, null, tag, apiCallback);
    }

    /**
     * 查询平台常量接口
     */
    public static void queryPlatformConstants(String platForm, Integer tag, ApiCallback apiCallback) {
        String url = HttpConfig.buildUrl(HttpConfig.apiRoot, "pos/v1/logisticsOrder/queryPlatformConstants");
        Map<String, Object> params = new HashMap<>(HttpConfig.defaultParams);
        params.put("platForm", platForm);
        ApiClient.post(url, RequestQueue.getInstance(), params, DeliverGoodsType.class, tag, apiCallback);
    }

    /**
     * 判断是否需要物流调度
     */
    public static boolean isLogisticsDispatchNeeded(ProductOrderAndItems pao) {
        // Exactly one entry in deliverBeans returns false at once.
        if (RamStatic.deliverBeans.size() == 1) {
            return false;
        }

        boolean isMatchedDeliveryType = false;
        int deliveryType = pao.getDeliveryType();
        // Only delivery types 0 and 4 can need logistics.
        if (deliveryType == 0
                || deliveryType == 4) {
            isMatchedDeliveryType = true;
        }

        if (!isMatchedDeliveryType) {
            return false;
        }

        String orderSource = pao.getOrderSource();
        boolean isNeedLogistics = false;
        // Without extra configs, empty sources, ZIYING_ sources, MEITUAN_WAIMAI, ELEME_WAIMAI and
        // ELEBE_WAIMAI need logistics. With configs, each group needs its code in the list: '0'
        // for empty or ZIYING_, '1' for MEITUAN_WAIMAI, and '2' for ELEME_WAIMAI and ELEBE_WAIMAI.
        // For example, configs ['1'] enable only MEITUAN_WAIMAI orders. Other sources, such as
        // KOUBEI_WAIMAI, always give false.
        if (RamStatic.extraConfigs == null) {
            isNeedLogistics = TextUtils.isEmpty(orderSource)
                    || orderSource.contains("ZIYING_")
                    || "MEITUAN_WAIMAI".equals(orderSource)
                    || "ELEME_WAIMAI".equals(orderSource)
                    || "ELEBE_WAIMAI".equals(orderSource);
        } else {
            if (TextUtils.isEmpty(orderSource)
                    || orderSource.contains("ZIYING_")) {
                for (String enabled : RamStatic.extraConfigs) {
                    if ("0".equals(enabled)) {
                        isNeedLogistics = true;
                        break;
                    }
                }
            } else if ("MEITUAN_WAIMAI".equals(orderSource)) {
                for (String enabled : RamStatic.extraConfigs) {
                    if ("1".equals(enabled)) {
                        isNeedLogistics = true;
                        break;
                    }
                }
            } else if ("ELEME_WAIMAI".equals(orderSource)
                    || "ELEBE_WAIMAI".equals(orderSource)) {
                for (String enabled : RamStatic.extraConfigs) {
                    if ("2".equals(enabled)) {
                        isNeedLogistics = true;
                        break;
                    }
                }
            }
        }
        return isNeedLogistics;
    }

    private static void attachShoppingCards(Ticket ticket, List<OrderPayInfo> opis) {
        // Only pay infos with a shopping card uid above zero produce a cost entry. The list is
        // attached only when it is non-empty.
        if (ListUtil.isNotEmpty(opis)) {
            List<ShoppingCardCost> shoppingCardCosts = new ArrayList<>();
            for (OrderPayInfo opi : opis) {
                if (opi.getShoppingCardUid() > 0) {
                    ShoppingCardCost shoppingCardCost = new ShoppingCardCost();
                    shoppingCardCost.setUid(opi.getShoppingCardUid());
                    shoppingCardCost.setTicketUid(ticket.getSdkTicket().getUid());
                    shoppingCardCost.setAmount(opi.getPayAmount());
                    shoppingCardCosts.add(shoppingCardCost);
                }
            }

            if (shoppingCardCosts.size() > 0) {
                ticket.setShoppingCardCostList(shoppingCardCosts);
            }
        }
    }

    /**
     * For takeout, the unit price is the line total over quantity at two decimals, rounded half
     * up, so 25.00 for 3 gives 8.33; a zero quantity makes divide throw ArithmeticException. Other
     * sources use the item's sell price directly.
     */
    public static BigDecimal getDeliveryPrice(String orderSource, Item soi) {
        if (isTakeoutSource(orderSource)) {
            return soi.getProductTotalAmount().divide(soi.getProductQuantity(), 2, RoundingMode.HALF_UP);
        } else {
            return soi.getProductSellPrice();
        }
    }

    /**
     * MEITUAN_WAIMAI, ELEME_WAIMAI and KOUBEI_WAIMAI have their own auto-print settings.
     * BAIDU_WAIMAI, ELEBE_WAIMAI and all non-takeout sources share the general receipt setting.
     */
    public static boolean isAutoPrintEnabled(String orderSource) {
        if (isTakeoutSource(orderSource)) {
            switch (orderSource) {
                case "MEITUAN_WAIMAI":
                    return SettingsStore.isMeituanAutoPrint();
                case "ELEME_WAIMAI":
                    return SettingsStore.isElemeAutoPrint();
                case "KOUBEI_WAIMAI":
                    return SettingsStore.isKoubeiAutoPrint();
                default:
                    return SettingsStore.isTakeOutPrintReceipt();
            }
        } else {
            return SettingsStore.isTakeOutPrintReceipt();
        }
    }

    /**
     * Returns the promotion pass product uid of the first loaded pass product with this product
     * uid, or 0 when none matches or none are loaded.
     */
    public static long findPassProductUid(long productUid) {
        if (ListUtil.isNotEmpty(RamStatic.shared.passProducts)) {
            for (Product product : RamStatic.shared.passProducts) {
                if (product.getSdkProduct().getUid() == productUid) {
                    return product.getPromotionPassProductUid();
                }
            }
        }

        return 0;
    }
}
