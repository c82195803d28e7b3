/*
 * The three public entry points only feed orders into handle, which picks a step from the order's
 * state. StateCallback and requestCourier return the server's answer through changeState and, when
 * the state moved, call handle again. The chain ends when a step is switched off, the server
 * refuses or errors, or it returns the same state. The shared state is the singleton's running
 * flag, the local order store behind OrderDataManager and the delivery options in
 * RamStatic.deliverBeans.
 */
package cn.valririo.www.takeout;

import android.content.Intent;
import android.text.TextUtils;

import cn.valririo.www.app.RamStatic;
import cn.valririo.www.customer.OrderHelper;
import cn.valririo.www.database.OrderDataManager;
import cn.valririo.www.hardware.receipt.PrintTicketEvent;
import cn.valririo.www.http.api.ApiCallback;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.otto.TakeOutOrderAutoEvent;
import cn.valririo.www.service.net.PrintService;
import cn.valririo.www.settings.SettingsStore;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.vo.OrderStateResult;
import cn.valririo.www.vo.ProductOrderAndItems;
import cn.valririo.www.vo.TakeoutDeliverOrder;

import java.util.List;

/**
 * 外卖订单自动处理。start 之后，交给它的订单按外卖设置里勾选的步骤（自动接单、自动出单、自动发货、自动结账）
 * 逐步向服务端提交，每步把服务端返回的状态存入本地订单并以 TakeOutOrderAutoEvent 通知界面，再接着做下一步。
 * 需要收银员选择配送方式或货物信息时，以 RefreshEvent（39 货物类型、40 配送方式、43 包裹信息）交给主界面，
 * 主界面选好后经 uploadOrders 交回（状态 102 呼叫配送，103 自行配送）。
 */
public class TakeOutPollingManager {
    private static TakeOutPollingManager instance;

    /**
     * Read on every step and volatile, so a stop made on one thread is seen by callbacks on
     * another. While false, only the state-0 received report and the 102/103 steps still run.
     */
    private volatile boolean running = false;

    private TakeOutPollingManager() {
    }

    public static synchronized TakeOutPollingManager getInstance() {
        if (instance == null) {
            instance = new TakeOutPollingManager();
        }
        return instance;
    }

    public void start() {
        running = true;
    }

    public void stop() {
        running = false;
    }

    /**
     * 新订单：上报已接收（开启自动接单时直接接单），再按设置继续处理
     */
    public void processOrders(List<ProductOrderAndItems> orders) {
        if (ListUtil.isEmpty(orders)) {
            return;
        }
        for (ProductOrderAndItems order : orders) {
            handle(order);
        }
    }

    /**
     * 状态在别处改变的订单（如配送完成）：保存新状态后按设置继续处理
     */
    public void updateOrderStates(List<ProductOrderAndItems> orders) {
        if (ListUtil.isEmpty(orders)) {
            return;
        }
        for (ProductOrderAndItems order : orders) {
            // The incoming state is saved, the web receipt cleaned up and the event posted before
            // the next step is chosen.
            changeState(order, order.getState());
            handle(order);
        }
    }

    /**
     * 收银员选好配送方式的订单：102 呼叫第三方配送，103 自行配送发货
     */
    public void uploadOrders(List<ProductOrderAndItems> orders) {
        if (ListUtil.isEmpty(orders)) {
            return;
        }
        for (ProductOrderAndItems order : orders) {
            // The main screen has already set the state to 102 or 103, and that alone chooses the
            // branch in handle.
            handle(order);
        }
    }

    private void handle(ProductOrderAndItems order) {
        String orderNo = order.getOrderNo();
        // Orders without a number or a state are dropped silently, with no log.
        if (TextUtils.isEmpty(orderNo) || order.getState() == null) {
            return;
        }

        int state = order.getState();
        Logger.debug("takeout", "auto handle " + orderNo + " state " + state);
        switch (state) {
            case 0:
            case 1:
                // With auto receive off, state 0 is only reported as received and state 1 gets
                // nothing. The server's answer still flows through StateCallback.
                if (running && SettingsStore.isTakeOutAutoReceive()) {
                    OrderHelper.confirmNewOrder(orderNo, null, new StateCallback(order, false));
                } else if (state == 0) {
                    OrderHelper.reportNewOrderReceived(orderNo, null, new StateCallback(order, false));
                }
                break;
            case 5:
            case 8:
                if (running && SettingsStore.isTakeOutAutoKds()) {
                    OrderHelper.dispatchKitchenOrder(order);
                    // The kitchen step has no server call: the state is set to 100 locally and
                    // handle runs again at once. So with auto KDS and auto delivery both on, a
                    // state-5 order is dispatched and then delivered in one pass.
                    changeState(order, 100);
                    handle(order);
                }
                break;
            case -1:
            case 100:
                if (running && SettingsStore.isTakeOutAutoDelivery()) {
                    deliver(order);
                }
                break;
            case 102:
                // Reached from uploadOrders whether or not running is set.
                requestCourier(order);
                break;
            case 103:
                OrderHelper.shipOrder(orderNo, null, new StateCallback(order, true));
                break;
            case 2:
                // Only orders paid online can be checked out without the cashier taking the payment.
                if (running && SettingsStore.isTakeOutAutoCheckout() && order.getPayType() != null && order.getPayType() == 2) {
                    OrderHelper.completeOrder(orderNo, null, new StateCallback(order, false));
                }
                break;
        }
    }

    /**
     * 发货：不需要物流调度时直接发货；只有一种第三方配送时直接使用；否则请主界面选择配送方式
     */
    private void deliver(ProductOrderAndItems order) {
        // shipped=true makes StateCallback submit the order ticket once the server accepts, for
        // delivery types 0 and 4.
        if (!OrderHelper.isLogisticsDispatchNeeded(order)) {
            OrderHelper.shipOrder(order.getOrderNo(), null, new StateCallback(order, true));
            return;
        }

        // Exactly two options count as a single courier choice, and only the entry at index 1 is
        // read. Type 4 asks for the cargo type (event 39), types 2 and 5 ask for package details
        // with the type as "id" (event 43), and any other type calls the courier at once. Any
        // other list size asks for a delivery method (event 40).
        if (RamStatic.deliverBeans.size() == 2) {
            int type = RamStatic.deliverBeans.get(1).getTypeId();
            switch (type) {
                case 4:
                    postRefreshEvent(39, order.getOrderNo(), null);
                    break;
                case 2:
                case 5:
                    Intent data = new Intent();
                    data.putExtra("id", type);
                    postRefreshEvent(43, order.getOrderNo(), data);
                    break;
                default:
                    order.setCargoType(null);
                    requestCourier(order);
                    break;
            }
        } else {
            postRefreshEvent(40, order.getOrderNo(), null);
        }
    }

    /**
     * 呼叫第三方配送，成功后订单为配送中（101）
     */
    private void requestCourier(final ProductOrderAndItems order) {
        // Made before the call so the uid sent to the server is the one stored on the order on
        // success.
        final long logisticsOrderUid = NumberUtils.generateTimestampId();
        OrderHelper.addLogisticsOrder(order, logisticsOrderUid, null, new ApiCallback() {
            @Override
            public void success(ApiRespondData data) {
                if (!data.isSuccess()) {
                    Logger.log("takeout", "deliver refused " + order.getOrderNo() + ": " + data.getAllErrorMessage());
                    // A refused call leaves the order's state as it was, posts no event and is not
                    // retried.
                    return;
                }
                TakeoutDeliverOrder deliverOrder = (TakeoutDeliverOrder) data.getResult();
                order.setLogisticsOrderUid(logisticsOrderUid);
                order.setLogisticsOrderType(0);
                if (deliverOrder != null) {
                    order.setLogisticsPlatform(deliverOrder.getLogisticsPlatform());
                }
                // Set directly rather than through changeState, so no web-receipt cleanup runs and
                // handle is not called again; the chain stops at 101.
                order.setState(101);
                ProductOrderAndItems stored = OrderDataManager.getInstance().queryByOrderNo(order.getOrderNo());
                // Only an order already stored locally is updated, and copying its id makes
                // updateOrder target that row.
                if (stored != null) {
                    order.setId(stored.getId());
                    OrderDataManager.getInstance().updateOrder(order);
                }
                if (order.getDeliveryType() == 0 || order.getDeliveryType() == 4) {
                    OrderHelper.submitOrderTicket(order);
                }
                postAutoEvent(order);
            }

            @Override
            public void error(ApiRespondData data) {
                Logger.log("takeout", "deliver failed " + order.getOrderNo() + ": " + data.getAllErrorMessage());
            }
        });
    }

    /**
     * The in-memory state is set first because postAutoEvent reads the state from the order.
     */
    private void changeState(ProductOrderAndItems order, int state) {
        order.setState(state);
        OrderDataManager.getInstance().updateState(order.getOrderNo(), state);
        OrderHelper.deleteWebReceipt(order.getDeliveryType(), state, order.getOrderNo());
        postAutoEvent(order);
    }

    private void postAutoEvent(ProductOrderAndItems order) {
        TakeOutOrderAutoEvent event = new TakeOutOrderAutoEvent();
        event.setState(order.getState());
        event.setOrderNo(order.getOrderNo());
        // The logistics uid and platform are only filled after a successful courier call, so
        // earlier events carry whatever the order already held.
        event.setLogisticsOrderUid(order.getLogisticsOrderUid());
        event.setPlatform(order.getLogisticsPlatform());
        BusProvider.getInstance().post(event);
    }

    private void postRefreshEvent(int type, String orderNo, Intent data) {
        RefreshEvent event = new RefreshEvent();
        event.setType(type);
        event.setContent(orderNo);
        event.setData(data);
        BusProvider.getInstance().post(event);
    }

    /**
     * 订单状态接口的回调：保存服务端返回的状态，状态有变化时继续下一步
     */
    private class StateCallback implements ApiCallback {
        private final ProductOrderAndItems order;
        /**
         * True only for shipOrder calls, so the order ticket is submitted just after a shipment is
         * accepted.
         */
        private final boolean shipped;

        StateCallback(ProductOrderAndItems order, boolean shipped) {
            this.order = order;
            this.shipped = shipped;
        }

        @Override
        public void success(ApiRespondData data) {
            OrderStateResult result = (OrderStateResult) data.getResult();
            if (!data.isSuccess()) {
                Logger.log("takeout", "order " + order.getOrderNo() + " refused: " + data.getAllErrorMessage());
            }
            // A refused answer that still carries a result has its state saved but does not go on
            // to the next step. With no result nothing is saved.
            if (result == null) {
                return;
            }

            // Taken before changeState overwrites it. Without the comparison, an answer that
            // repeats the state would send the same request again endlessly, for example state 0
            // reported as received over and over.
            int oldState = order.getState();
            int state = result.getState();
            if (data.isSuccess()) {
                if (shipped && (order.getDeliveryType() == 0 || order.getDeliveryType() == 4)) {
                    OrderHelper.submitOrderTicket(order);
                }
                // Printing happens only for a successful answer of state 4 with isDirty 0.
                if (state == 4 && result.getIsDirty() == 0) {
                    // 在线支付订单结账：记录销售单并打印小票
                    Ticket ticket = OrderHelper.buildTicketWithItems(order, null, false);
                    List<Product> products = OrderHelper.buildProducts(order);
                    PrintService.getInstance().addPrintJob(new PrintTicketEvent(ticket, products, 0, null));
                }
            }

            // Runs for refused answers as well, so whatever state the server returned is stored
            // and announced.
            changeState(order, state);
            if (data.isSuccess() && state != oldState) {
                handle(order);
            }
        }

        @Override
        public void error(ApiRespondData data) {
            // Nothing is saved and the chain stops. The order keeps its old state until one of the
            // entry points hands it in again.
            Logger.log("takeout", "order " + order.getOrderNo() + " failed: " + data.getAllErrorMessage());
        }
    }
}
