/*
 * Reads, sorts and acts on online orders for the web-order screens. searchOrders turns an optional
 * source, state set and time bound into a SQL selection with bound arguments and runs it through
 * OrderDataManager. splitOrdersByAction and filterOrders sort fetched orders into caller-owned
 * lists, and both fill their output list in reverse. The remaining methods act on single orders or
 * lists: they open an order in checkout, pass orders on for signing, save them locally, or attach
 * them to tables and queue receipt printing. The query, cache and save methods are static
 * synchronized, so they share one class lock.
 */
package cn.valririo.www.android_phone_pos.activity.weborder;

import android.content.Intent;
import android.text.TextUtils;

import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.customer.OrderHelper;
import cn.valririo.www.database.OrderDataManager;
import cn.valririo.www.hardware.receipt.PrintTicketEvent;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.service.net.PrintService;
import cn.valririo.www.takeout.TakeOutPollingManager;
import cn.valririo.www.settings.SettingsStore;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.vo.OrderSource;
import cn.valririo.www.vo.OrderState;
import cn.valririo.www.vo.ProductOrderAndItems;
import cn.valririo.www.vo.SdkTicketDeliveryType;
import cn.valririo.www.vo.SdkTicketItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 线上订单查询 Helper
 */
public class OrderQueryHelper extends OrderHelper {

    /**
     * 查询
     * @param source 订单来源
     * @param state 订单状态
     * @param datetime 如果大于0，会根据taskBy 与 datetime 共同查询
     * @param taskBy true 查询晚于 datetime 的订单，false 查询早于 datetime 的订单
     * @param limit 查询订单条数
     */
    public static synchronized List<ProductOrderAndItems> searchOrders(OrderSource source, OrderState state, long datetime, boolean taskBy, int limit) {
        // The selection is a WHERE fragment with ? placeholders. args holds one value per
        // placeholder, in the same order.
        StringBuilder sqlStringBuilder = new StringBuilder();
        String[] args = null;
        // When both filters are set, the state values fill args[0] to args[size-1] and the LIKE
        // pattern takes the last slot. For three states the loop builds "(state=? OR state=? OR
        // state=?) AND orderSource like ?".
        if (source != null && state != null) {
            List<Integer> orderState = state.getOrderState();
            int size2Add = orderState.size();
            args = new String[size2Add + 1];
            // A single state needs no parentheses: "state=? AND orderSource like ?" with args
            // {state, pattern}.
            if (size2Add == 1) {
                sqlStringBuilder.append("state=? AND ");
                sqlStringBuilder.append("orderSource like ?");
                args[0] = String.valueOf(orderState.get(0));
                args[1] = source.getOrderSourceByLikeSql();
            } else {
                for (int index = 0; index < args.length; index++) {
                    if (index == 0) {
                        sqlStringBuilder.append("(state=? OR ");
                    } else if (index == size2Add - 1) {
                        sqlStringBuilder.append("state=?) AND ");
                    } else if (index == args.length - 1) {
                        sqlStringBuilder.append("orderSource like ?");
                    } else {
                        sqlStringBuilder.append("state=? OR ");
                    }

                    if (index == args.length - 1) {
                        args[index] = source.getOrderSourceByLikeSql();
                    } else {
                        args[index] = String.valueOf(orderState.get(index));
                    }
                }
            }
        } else if (source != null && state == null) {
            args = new String[1];
            sqlStringBuilder.append("orderSource like ?");
            args[0] = source.getOrderSourceByLikeSql();
        } else if (source == null && state != null) {
            List<Integer> orderState = state.getOrderState();
            int size2Add = orderState.size();
            args = new String[size2Add];
            if (size2Add == 1) {
                sqlStringBuilder.append("state=? ");
                args[0] = String.valueOf(orderState.get(0));
            } else {
                for (int index = 0; index < size2Add; index++) {
                    if (index == 0) {
                        sqlStringBuilder.append("(state=? OR ");
                    } else if (index == size2Add - 1) {
                        sqlStringBuilder.append("state=?)");
                    } else {
                        sqlStringBuilder.append("state=? OR ");
                    }
                    args[index] = String.valueOf(orderState.get(index));
                }
            }
        }

        // The time bound is written into the SQL as a literal number, not a placeholder, so args
        // keeps its size. AND is added only when a filter is already present. With no filters and
        // datetime 0 or less, the selection is empty and args stays null.
        if (datetime > 0) {
            if (TextUtils.isEmpty(sqlStringBuilder)) {
                if (taskBy) {
                    sqlStringBuilder.append("datetime > ");
                    sqlStringBuilder.append(datetime);
                } else {
                    sqlStringBuilder.append("datetime < ");
                    sqlStringBuilder.append(datetime);
                }
            } else {
                if (taskBy) {
                    sqlStringBuilder.append(" AND datetime > ");
                    sqlStringBuilder.append(datetime);
                } else {
                    sqlStringBuilder.append(" AND datetime < ");
                    sqlStringBuilder.append(datetime);
                }
            }
        }

        Logger.debug("chl", "searchKeywords == " + sqlStringBuilder.toString());

        // limit is passed straight to the data manager as the maximum number of rows.
        return OrderDataManager.getInstance().query(sqlStringBuilder.toString(), args, limit);
    }

    /**
     * 根据动作码对订单集合 <productOrders> 进行分组
     * @param productOrders 源订单集合
     * @param acceptedOrders 动作码为1且符合过滤条件的订单集合（此方法将清空该集合）
     * @param ignoredOrders 动作码为0的订单集合（此方法将清空该集合）
     * @param insertedOrders 动作码为1的订单集合，可为null
     * @param source 过滤的平台订单
     * @param state 过滤的订单状态
     * @return 最后一个订单的动作码是否不为 -1
     */
    public static boolean splitOrdersByAction(List<ProductOrderAndItems> productOrders, List<ProductOrderAndItems> acceptedOrders, List<ProductOrderAndItems> ignoredOrders, List<ProductOrderAndItems> insertedOrders, OrderSource source, OrderState state) {
        // acceptedOrders is cleared unconditionally, so it must not be null. ignoredOrders is
        // cleared only when it has entries and may be null.
        acceptedOrders.clear();

        if (ListUtil.isNotEmpty(ignoredOrders)) {
            ignoredOrders.clear();
        }

        // This flag is reassigned for every order, so the result reflects only the last one. It is
        // true unless that order has action code -1. An empty or null list gives false.
        boolean existDeleteOperate = false;
        if (ListUtil.isNotEmpty(productOrders)) {
            for (ProductOrderAndItems productOrder : productOrders) {
                int actionCode = OrderDataManager.getInstance().getActionCode(productOrder);
                Logger.debug("chl", "net actionCode = " + actionCode);
                if (actionCode == -1) {
                    existDeleteOperate = false;
                    continue;
                }

                existDeleteOperate = true;

                // insertedOrders gets every code-1 order before the source and state filters run,
                // so it can hold orders that acceptedOrders does not.
                if (insertedOrders != null && actionCode == 1) {
                    insertedOrders.add(productOrder);
                }

                if (actionCode == 1) {
                    String orderSource = productOrder.getOrderSource();
                    int orderState = productOrder.getState();
                    // A match means the order's source contains the filter's source string. An
                    // order whose source is null passes this check.
                    if (source != null && orderSource != null && !orderSource.contains(source.getOrderSource())) {
                        Logger.debug("chl", orderSource + " != " + source.getOrderSource());
                        continue;
                    }
                    if (state != null && !state.getOrderState().contains(orderState)) {
                        Logger.debug("chl", orderState + " != " + state.getOrderState().get(0));
                        continue;
                    }
                }

                // Accepted orders go to the front, so input A, B, C ends up as C, B, A. Codes
                // other than -1, 0 and 1 still set the flag but go into no list.
                if (actionCode == 1) {
                    acceptedOrders.add(0, productOrder);
                } else if (actionCode == 0 && ignoredOrders != null) {
                    ignoredOrders.add(productOrder);
                }
            }
        }

        return existDeleteOperate;
    }

    /**
     * 根据 <source> 与 <state> 对订单进行过滤
     */
    public static void filterOrders(List<ProductOrderAndItems> productOrders, List<ProductOrderAndItems> acceptedOrders, OrderSource source, OrderState state) {
        // Uses the same source and state rules as splitOrdersByAction, but without action codes.
        // Survivors are also prepended, so they come out in reverse input order.
        acceptedOrders.clear();
        if (ListUtil.isNotEmpty(productOrders)) {
            for (ProductOrderAndItems productOrder : productOrders) {
                String orderSource = productOrder.getOrderSource();
                int orderState = productOrder.getState();
                if (source != null && orderSource != null && !orderSource.contains(source.getOrderSource())) {
                    Logger.debug("chl", orderSource + " != " + source.getOrderSource());
                    continue;
                }
                if (state != null && !state.getOrderState().contains(orderState)) {
                    Logger.debug("chl", orderState + " != " + state.getOrderState().get(0));
                    continue;
                }

                acceptedOrders.add(0, productOrder);
            }
        }
    }

    /**
     * 打开订单详情界面
     */
    public static void openOrderDetail(BaseActivity baseActivity, ProductOrderAndItems productOrder) {
        String webOrderNo = productOrder.getOrderNo();
        // The remark is the source remark, two spaces, then the comment, or nothing after the
        // spaces when the comment is null.
        String sourceRemark = getOrderSourceRemark(productOrder.getOrderSource()) + "  " + (productOrder.getComment() == null ? "" : productOrder.getComment());
        SdkTicketDeliveryType deliveryType = getDeliveryType(productOrder.getOrderSource(), productOrder.getDeliveryType());
        String webReservationTime = productOrder.getReservationTimeStr();

        int stockFlowType = productOrder.getStockFlowType();
        String warehouseUserName = productOrder.getWarehouseUserName();
        long warehouseUserId = productOrder.getWarehouseUserId();

        String orderSource = productOrder.getOrderSource();
        // isFromTakeout is always true here. The extras carry order number, remark, delivery type,
        // reservation time, stock-flow and warehouse-user data, source and shipping fee into the
        // checkout launch.
        Intent intent = new Intent();
        intent.putExtra("isFromTakeout", true);
        intent.putExtra("webOrderNo", webOrderNo);
        intent.putExtra("sourceRemark", sourceRemark);
        intent.putExtra("webDeliveryType", deliveryType);
        intent.putExtra("webReservationTime", webReservationTime);
        intent.putExtra("webReservationTime", webReservationTime);
        intent.putExtra("stockFlowType", stockFlowType);
        intent.putExtra("warehouseUserName", warehouseUserName);
        intent.putExtra("warehouseUserId", warehouseUserId);
        intent.putExtra("orderSource", orderSource);
        intent.putExtra("shippingFee", productOrder.getShippingFee());
        ActivityLauncher.openCheckoutWithIntent(baseActivity, intent);
    }

    /**
     * 复制订单集合，按设置交给轮询管理器处理或直接签收
     */
    public static synchronized void cacheOrders(List<ProductOrderAndItems> productOrders) {
        if (ListUtil.isNotEmpty(productOrders)) {
            // The new list holds the same order objects, so later changes to the caller's list do
            // not change what is passed on.
            List<ProductOrderAndItems> productOrderInfos = new ArrayList<>(productOrders.size());
            productOrderInfos.addAll(productOrders);

            // With automatic handling on, signing goes through the polling manager. Otherwise orders are
            // marked received directly.
            boolean isSyncOrder = SettingsStore.isTakeOutAuto();
            if (isSyncOrder) {
                TakeOutPollingManager.getInstance().processOrders(productOrderInfos);
            } else {
                signOrdersReceived(productOrderInfos);
            }
        }
    }

    /**
     * 将新订单存入本地订单库
     */
    public static synchronized void saveOrders(List<ProductOrderAndItems> productOrders) {
        // Null or empty input does nothing. Otherwise each order is saved with its own call, in
        // list order.
        if (ListUtil.isNotEmpty(productOrders)) {
            for (ProductOrderAndItems productOrder : productOrders) {
                OrderDataManager.getInstance().saveOrder(productOrder);
            }
        }
    }

    /**
     * 处理收到的新订单：堂食订单挂到对应餐台，设置了自动打印的渠道打印订单小票
     */
    public static void processPendingOrders(List<ProductOrderAndItems> productOrders) {
        if (ListUtil.isEmpty(productOrders)) {
            return;
        }

        // Table handling runs for the whole list before any order is considered for printing.
        tableOrderToRb(productOrders);

        for (ProductOrderAndItems productOrder : productOrders) {
            if (isAutoPrintEnabled(productOrder.getOrderSource())) {
                // Each order from a channel with auto print enabled gets its own print job. The
                // ticket is built with an empty item list, and the products are built separately
                // from the order.
                Ticket ticket = buildTicket(productOrder, new ArrayList<SdkTicketItem>());
                List<Product> products = buildProducts(productOrder);
                PrintService.getInstance().addPrintJob(new PrintTicketEvent(ticket, products, 0, null));
            }
        }
    }
}
