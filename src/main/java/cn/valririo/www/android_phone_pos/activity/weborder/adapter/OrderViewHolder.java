/*
 * Shows one takeout order as a list row and runs the state actions that a tap on the row's source
 * block or state label can start. bindOrder fills the bound views from a ProductOrderAndItems and
 * attaches a new OrderActionListener that holds that order. The listener asks for confirmation,
 * then calls OrderQueryHelper with a numeric request type and passes itself as the callback. Its
 * success method branches on that type to set the row label through updateState, store the new
 * state through OrderDataManager and post an OrderStateEvent with the adapter position. The row's
 * Context is cast to TakeOutActivity for loading indicators, messages and dialogs, so the holder
 * works only inside that activity.
 */
package cn.valririo.www.android_phone_pos.activity.weborder.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog;
import cn.valririo.www.android_phone_pos.activity.weborder.DeliverPackageFragment;
import cn.valririo.www.android_phone_pos.activity.weborder.DeliveryFeeHelper;
import cn.valririo.www.android_phone_pos.activity.weborder.OrderQueryHelper;
import cn.valririo.www.android_phone_pos.activity.weborder.SingleItemSelectDialog;
import cn.valririo.www.android_phone_pos.activity.weborder.TakeOutActivity;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.CurrencyConfig;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.customer.OrderHelper;
import cn.valririo.www.database.CustomerCache;
import cn.valririo.www.database.OrderDataManager;
import cn.valririo.www.hardware.receipt.PrintTicketEvent;
import cn.valririo.www.http.api.ApiCallback;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.mo.TicketCustomer;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.OrderStateEvent;
import cn.valririo.www.service.net.PrintService;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.vo.DeliverBean;
import cn.valririo.www.vo.DeliverGoodsType;
import cn.valririo.www.vo.OrderStateResult;
import cn.valririo.www.vo.ProductOrderAndItems;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerSearch;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.SingleItemSelectBean;
import cn.valririo.www.vo.TakeoutDeliverOrder;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OrderViewHolder extends RecyclerView.ViewHolder {

    @Bind(R.id.order_item_source_ll)
    LinearLayout orderItemSourceLl;
    @Bind(R.id.order_item_source_tv)
    TextView orderItemSourceTv;
    @Bind(R.id.order_item_source_num)
    TextView orderItemSourceNum;
    @Bind(R.id.order_state_tv)
    TextView orderItemStateTv;
    @Bind(R.id.customer_phone_tv)
    TextView customerPhoneTv;
    @Bind(R.id.customer_delivery_time)
    TextView customerDeliveryTime;
    @Bind(R.id.order_datetime_tv)
    TextView orderDatetimeTv;
    @Bind(R.id.customer_address_tv)
    TextView customerAddressTv;
    @Bind(R.id.order_total_amount_tv)
    TextView orderTotalAmountTv;

    /**
     * Every action below casts this to TakeOutActivity, and updateState reads one string through
     * it; any other kind of Context makes those casts throw ClassCastException.
     */
    private Context mContext;

    public OrderViewHolder(Context context, View itemView) {
        super(itemView);
        mContext = context;
        // Runs in the constructor so that all bound fields are set before bindOrder writes into
        // them.
        ButterKnife.bind(this, itemView);
    }

    /**
     * Holders are recycled, so every call rewrites each view: both branches set visibility or
     * text, and a new listener replaces the one for the previous order.
     */
    public void bindOrder(ProductOrderAndItems item) {
        //订单平台
        String platform = item.getOrderSource();
        String platformString;
        int stateBgColor;

        // Maps the source code to a label and an accent colour; the first and fourth known codes
        // share one colour. Any other value, null included, falls to the self-run label, because
        // the constant-first equals is false for null. Only the exact value ZIYING_PLATFORM then
        // swaps in another label while keeping the self-run colour.
        if ("ELEME_WAIMAI".equals(platform)) {
            platformString = ViewHelper.getString(R.string.order_source_ele);
            stateBgColor = ViewHelper.getColor(R.color.takeout_order_ele_bg);
        } else if ("MEITUAN_WAIMAI".equals(platform)) {
            platformString = ViewHelper.getString(R.string.order_source_meituan);
            stateBgColor = ViewHelper.getColor(R.color.takeout_order_meituan_bg);
        } else if ("BAIDU_WAIMAI".equals(platform)) {
            platformString = ViewHelper.getString(R.string.order_source_baidu);
            stateBgColor = ViewHelper.getColor(R.color.takeout_order_baidu_bg);
        } else if ("ELEBE_WAIMAI".equals(platform)) {
            platformString = ViewHelper.getString(R.string.order_source_eleBe);
            stateBgColor = ViewHelper.getColor(R.color.takeout_order_ele_bg);
        } else {
            platformString = ViewHelper.getString(R.string.order_source_ziying);
            stateBgColor = ViewHelper.getColor(R.color.takeout_order_ziying_bg);
            if ("ZIYING_PLATFORM".equals(platform)) {
                platformString = ViewHelper.getString(R.string.order_source_ziying_platform);
            }
        }

        // A new drawable on each bind outlines the source block with a 2-pixel stroke in the
        // accent colour, and the label inside is filled with the same colour.
        GradientDrawable bg = new GradientDrawable();
        bg.setStroke(2, stateBgColor);
        orderItemSourceLl.setBackgroundDrawable(bg);
        orderItemSourceTv.setText(platformString);
        orderItemSourceTv.setBackgroundColor(stateBgColor);

        String daySeq = item.getDaySeq();
        // A null or empty day sequence hides the number view; otherwise it is shown with a leading
        // #, so a sequence of 12 reads #12.
        if (TextUtils.isEmpty(daySeq)) {
            orderItemSourceNum.setVisibility(View.GONE);
        } else {
            orderItemSourceNum.setVisibility(View.VISIBLE);
            orderItemSourceNum.setText("#" + daySeq);
        }

        //客户电话
        customerPhoneTv.setText(item.getCustomerTel());

        //期望送达时间
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
        String deliveryString;
        // Types 1 and 2 show fixed labels with no time. Other types show, in order of preference,
        // the delivery time as MM-dd HH:mm followed by the delivery suffix, then the reservation
        // time after the reservation prefix, then the deliver-now text when both times are null.
        Integer deliveryType = item.getDeliveryType();
        if (deliveryType == 1) {
            customerDeliveryTime.setText(R.string.delivery_self);
        } else if (deliveryType == 2) {
            customerDeliveryTime.setText(R.string.instore);
        } else {
            Date deliveryTime = item.getDeliveryTime();
            if (deliveryTime != null) {
                deliveryString = dateFormat.format(deliveryTime) + customerDeliveryTime.getResources().getString(R.string.takeout_order_delivery);
                customerDeliveryTime.setText(deliveryString);
            } else {
                Date reservationTime = item.getReservationTime();
                if (reservationTime != null) {
                    deliveryString = dateFormat.format(reservationTime);
                    customerDeliveryTime.setText(ViewHelper.getString(R.string.takeout_reversation) + deliveryString);
                } else {
                    customerDeliveryTime.setText(ViewHelper.getString(R.string.takeout_order_delivery_now));
                }
            }
        }

        // Only the time of day is shown; a null datetime sets empty text so a recycled row does
        // not keep the previous order's time.
        Date datetime = item.getDatetime();
        if (datetime != null) {
            SimpleDateFormat orderDatetime = new SimpleDateFormat("HH:mm");
            orderDatetimeTv.setText(orderDatetime.format(datetime));
        } else {
            orderDatetimeTv.setText("");
        }
        //地址
        customerAddressTv.setText(item.getCustomerAddress());
        //订单总额
        orderTotalAmountTv.setText(CurrencyConfig.currencySymbol + NumberUtils.formatMoney(item.getTotalAmount()));
        //订单状态
        updateState(item.getState());

        // A new listener per bind holds this item, so the source block and the state label both
        // act on the order the row showed when it was bound.
        OrderActionListener orderActionListener = new OrderActionListener(item);
        orderItemSourceLl.setOnClickListener(orderActionListener);
        orderItemStateTv.setOnClickListener(orderActionListener);
    }

    /**
     * Sets the state label's text and fill colour from the numeric order state. -1 and 100 both
     * read as awaiting shipment, 0 and 1 as awaiting acceptance, and 5 and 8 as awaiting KDS. 3
     * and 4 share the completed colour. Any value not listed matches no case and leaves the label
     * unchanged.
     */
    private void updateState(int state) {
        String stayReceiveState = ViewHelper.getString(R.string.stay_receive);
        String stayKdsState = ViewHelper.getString(R.string.stay_kds);
        String stayCheckoutState = ViewHelper.getString(R.string.stay_checkout);
        String orderCanceledState = ViewHelper.getString(R.string.order_canceled);
        String orderCompletedState = ViewHelper.getString(R.string.order_completed);
        String stayShipState = ViewHelper.getString(R.string.stay_ship);
        String deliveringState = mContext.getResources().getString(R.string.delivering);

        switch (state) {
            case -1:
                orderItemStateTv.setText(stayShipState);
                orderItemStateTv.setBackgroundColor(ViewHelper.getColor(R.color.takeout_state_received));
                break;
            case 0:
            case 1:
                //待接收
                orderItemStateTv.setText(stayReceiveState);
                orderItemStateTv.setBackgroundColor(ViewHelper.getColor(R.color.takeout_state_unreceive));
                break;
            case 2:
                //待结单
                orderItemStateTv.setText(stayCheckoutState);
                orderItemStateTv.setBackgroundColor(ViewHelper.getColor(R.color.takeout_state_received));
                break;
            case 3:
                //已关闭
                orderItemStateTv.setText(orderCanceledState);
                orderItemStateTv.setBackgroundColor(ViewHelper.getColor(R.color.takeout_state_completed));
                break;
            case 4:
                //订单完成
                orderItemStateTv.setText(orderCompletedState);
                orderItemStateTv.setBackgroundColor(ViewHelper.getColor(R.color.takeout_state_completed));
                break;
            case 5:
                orderItemStateTv.setText(stayKdsState);
                orderItemStateTv.setBackgroundColor(ViewHelper.getColor(R.color.takeout_state_received));
                break;
            case 8:
                //待kds
                orderItemStateTv.setText(stayKdsState);
                orderItemStateTv.setBackgroundColor(ViewHelper.getColor(R.color.takeout_state_received));
                break;
            case 100:
                //待发货
                orderItemStateTv.setText(stayShipState);
                orderItemStateTv.setBackgroundColor(ViewHelper.getColor(R.color.takeout_state_received));
                break;
            case 101:
                //配送中
                orderItemStateTv.setText(deliveringState);
                // 101 is the state that deliverOrder sets after a logistics order is created, and
                // onClick offers no action for it; the disabled colour marks that.
                orderItemStateTv.setBackgroundColor(ViewHelper.getColor(R.color.takeout_order_item_state_disable_bg));
                break;
        }
    }

    /**
     * The event carries the new state and this holder's adapter position, read at post time; if
     * the holder is no longer tied to an adapter item, that position is RecyclerView.NO_POSITION.
     */
    private void postStateEvent(int state) {
        int postion = getAdapterPosition();
        OrderStateEvent event = new OrderStateEvent(OrderStateEvent.TYPE_STATE);
        event.setState(state);
        event.setPostion(postion);
        // Every caller here stores the state through OrderDataManager before posting, so
        // subscribers that read the store see the new value.
        BusProvider.getInstance().post(event);
    }

    /**
     * Acts both as the click handler for one row and as the ApiCallback for the requests that
     * click starts, so replies reach success or error with the same order at hand.
     */
    class OrderActionListener implements View.OnClickListener, ApiCallback {

        /**
         * Changed in place by the delivery paths (cargo fields, state, logistics ids) before it is
         * saved or sent.
         */
        private ProductOrderAndItems order;

        public OrderActionListener(ProductOrderAndItems order) {
            this.order = order;
        }

        @Override
        public void onClick(View v) {
            // Only states -1, 0, 1, 2, 5, 8 and 100 open a confirmation; any other state, such as
            // 3, 4 or 101, returns from the default case before a dialog is built.
            final String orderNo = order.getOrderNo();
            String content;
            String subContent;
            String cancelText;
            String okText;

            // Read once at tap time and final, so the dialog callback carries out the action for
            // the state the user saw, whatever the order holds later.
            final int state = order.getState();
            switch (state) {
                case 0:
                case 1:
                    //待接单
                    content = ViewHelper.getString(R.string.takeout_order_receive_confirm);
                    subContent = ViewHelper.getString(R.string.takeout_order_receive_confirm_desc);
                    cancelText = ViewHelper.getString(R.string.takeout_order_receive_confirm_not);
                    okText = ViewHelper.getString(R.string.takeout_order_receive_confirm_yes);
                    break;

                case 5:
                case 8:
                    //待KDS
                    content = ViewHelper.getString(R.string.takeout_order_kds_confirm);
                    subContent = ViewHelper.getString(R.string.takeout_order_kds_confirm_desc);
                    cancelText = ViewHelper.getString(R.string.takeout_order_kds_confirm_not);
                    okText = ViewHelper.getString(R.string.takeout_order_kds_confirm_yes);
                    break;

                case 2:
                    //待结单
                    content = ViewHelper.getString(R.string.takeout_order_checkout_confirm);
                    subContent = ViewHelper.getString(R.string.takeout_order_checkout_confirm_desc);
                    cancelText = ViewHelper.getString(R.string.takeout_order_checkout_confirm_not);
                    okText = ViewHelper.getString(R.string.takeout_order_checkout_confirm_yes);
                    break;
                // -1 falls through to 100, so both states share the shipping texts here and the
                // shipping action in the callback.
                case -1:
                    //待发货
                case 100:
                    //已完成待发货
                    content = ViewHelper.getString(R.string.takeout_order_delivery_confirm);
                    subContent = ViewHelper.getString(R.string.takeout_order_delivery_confirm_desc);
                    cancelText = ViewHelper.getString(R.string.takeout_order_delivery_confirm_not);
                    okText = ViewHelper.getString(R.string.takeout_order_delivery_confirm_yes);
                    break;
                default:
                    return;
            }

            // Confirming runs the action for the captured state; cancel and dismiss do nothing, so
            // the order is left as it was.
            WarningDialog warningDialog = WarningDialog.newInstance(content, subContent);
            warningDialog.setCancelText(cancelText);
            warningDialog.setOkText(okText);
            warningDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                @Override
                public void onResult(Intent data) {
                    switch (state) {
                        // Acceptance shows a loading text and sends request type 4; success later
                        // applies the state from the reply.
                        case 0:
                        case 1:
                            ((TakeOutActivity) mContext).showLoadingRes(R.string.takeout_order_receiving);
                            //接单
                            OrderQueryHelper.confirmNewOrder(orderNo, 4, OrderActionListener.this);
                            break;
                        // Checkout: with a customer number, the customer is searched first (type
                        // 7) so that success can cache them before it chains the completion (type
                        // 6); without one, completion is sent directly.
                        case 2:
                            //结单
                            ((TakeOutActivity) mContext).showLoadingRes(R.string.takeout_order_checkout_online);
                            //等待结果
                            String customerNumber = order.getCustomerNumber();
                            if (!TextUtils.isEmpty(customerNumber)) {
                                // 收银
                                OrderQueryHelper.searchCustomerByNumber(customerNumber, 7, OrderActionListener.this);
                            } else {
                                OrderQueryHelper.completeOrder(orderNo, 6, OrderActionListener.this);
                            }
                            break;
                        case -1:
                        case 100:
                            // Orders that need no logistics dispatch are shipped directly with
                            // request type 5. Otherwise the shared RamStatic.deliverBeans list,
                            // read at confirm time, decides. With exactly two entries the second
                            // entry's type is used without asking; any other count opens a picker
                            // over all entries.
                            if (!OrderHelper.isLogisticsDispatchNeeded(order)) {
                                //处理中
                                ((TakeOutActivity) mContext).showLoadingRes(R.string.takeout_order_deliverying);
                                OrderQueryHelper.shipOrder(orderNo, 5, OrderActionListener.this);
                            } else {
                                if (RamStatic.deliverBeans.size() == 2) {
                                    // Type 4 asks for a cargo type, 2 and 5 ask for package
                                    // details, and anything else creates the logistics order at
                                    // once; unlike the picker below, type 0 here also goes to
                                    // deliverOrder.
                                    int type = RamStatic.deliverBeans.get(1).getTypeId();
                                    switch (type) {
                                        case 4:
                                            OrderActionListener.this.selectCargoType();
                                            break;
                                        case 2:
                                        case 5:
                                            OrderActionListener.this.showPackageDialog(type);
                                            break;
                                        default:
                                            OrderActionListener.this.deliverOrder();
                                    }
                                } else { //多种方式选择
                                    // The list is built in RamStatic.deliverBeans order because
                                    // the picked position is used to index that same list.
                                    ArrayList<SingleItemSelectBean> items = new ArrayList<>();
                                    // Each entry's type text becomes a row label, and its type id
                                    // picks the logo through getLogoRes, which returns 0 for ids
                                    // it does not know.
                                    for (DeliverBean deliverBean : RamStatic.deliverBeans) {
                                        String type = deliverBean.getType();
                                        int typeId = deliverBean.getTypeId();
                                        int drawalbeRes = getLogoRes(typeId);
                                        items.add(new SingleItemSelectBean(drawalbeRes, type));
                                    }

                                    SingleItemSelectDialog dialog = SingleItemSelectDialog
                                            .newInstance(ViewHelper.getString(R.string.title_deliver_goods_type), ViewHelper.getString(R.string.deliver), items, -1);
                                    dialog.showFromActivity(((TakeOutActivity) mContext));
                                    dialog.setCallback(new BaseDialogFragment.DialogCallback() {
                                        @Override
                                        public void onResult(Intent data) {
                                            int position = data.getIntExtra("defaultPosition", -1);
                                            int type = RamStatic.deliverBeans.get(position).getTypeId();
                                            // The picked type routes as in the two-entry case,
                                            // except that type 0 ships directly with request type
                                            // 5 under a loading text.
                                            switch (type) {
                                                case 0:
                                                    ((TakeOutActivity) mContext).showLoadingRes(R.string.takeout_order_deliverying);
                                                    OrderQueryHelper.shipOrder(orderNo, 5, OrderActionListener.this);
                                                    break;
                                                case 4:
                                                    OrderActionListener.this.selectCargoType();
                                                    break;
                                                case 2:
                                                case 5:
                                                    OrderActionListener.this.showPackageDialog(type);
                                                    break;
                                                default:
                                                    OrderActionListener.this.deliverOrder();
                                                    break;
                                            }
                                        }

                                        @Override
                                        public void onDismissed() {

                                        }

                                        @Override
                                        public void onCancelled() {

                                        }
                                    });
                                }
                            }

                            break;
                        // Moves the order from 5 or 8 to 100 locally, in the row, the store and on
                        // the bus, without a server state request. Only then is the order sent to KDS.
                        case 5:
                        case 8:

                            // The row, the store and the bus all move to 100 before
                            // dispatchKitchenOrder is called, and no reply is routed back to this
                            // listener for that step.
                            updateState(100);
                            OrderDataManager.getInstance().updateState(order.getId(), 100);
                            postStateEvent(100);
                            OrderQueryHelper.dispatchKitchenOrder(order);
                            break;
                    }
                }

                @Override
                public void onDismissed() {

                }

                @Override
                public void onCancelled() {

                }
            });
            // Shown only after its texts and callback are set, so a confirm always finds the
            // callback in place.
            warningDialog.showFromActivity((TakeOutActivity) mContext);
        }


        /**
         * Asks for package quantity, weight and whether platform packing is needed, for the
         * platform matching deliverType. A quantity at or below NumberUtils.ZERO stops
         * here: nothing is stored and no delivery is requested.
         */
        private void showPackageDialog(final int deliverType) {
            // The order's total quantity and the platform name from OrderHelper.getDeliverName
            // fill the dialog; the confirm listener receives the entered quantity, weight and
            // packing choice.
            DeliveryFeeHelper.requestDeliveryFee((TakeOutActivity) mContext, order.getTotalQuantity(), OrderHelper.getDeliverName(deliverType), new DeliverPackageFragment.ConfirmListener() {
                @Override
                public void onConfirm(BigDecimal num, BigDecimal weight, boolean isNeedPackage) {
                    if (num.compareTo(NumberUtils.ZERO) > 0) {
                        Logger.logValues("打包信息：数量=", num, "，重量=", weight, "，平台打包=", isNeedPackage);
                        order.setCargoNum(num);
                        order.setCargoWeight(weight);
                        // The packing choice is stored as 1 or 0 rather than as a boolean.
                        order.setIsNeedPackage(isNeedPackage ? 1 : 0);
                        // The cargo values are set on order first, because deliverOrder passes
                        // that same order object to addLogisticsOrder.
                        OrderActionListener.this.deliverOrder();
                    }
                }
            });
        }

        /**
         * Handles replies to request types 4, 5, 6 and 7 sent with this listener as callback;
         * getRequestType is matched against the number given to each OrderQueryHelper call.
         */
        @Override
        public void success(ApiRespondData apiRespondData) {
            int id = order.getId();
            int requestType = apiRespondData.getRequestType();
            Logger.log("chl", "requestType == " + requestType);

            // The customer search (7) is a middle step: it caches the matching customer, then
            // sends completion (6) with this listener and returns, so the loading text stays up
            // until the type 6 reply arrives.
            if (requestType == 7) {
                SdkCustomerSearch sdkCustomerSearch = (SdkCustomerSearch) apiRespondData.getResult();
                // A null result counts as an empty list: no customer is cached, but completion
                // still runs.
                List<SdkCustomer> sdkCustomers = sdkCustomerSearch == null ? new ArrayList<SdkCustomer>() : sdkCustomerSearch.getSdkCustomers();

                for (SdkCustomer customer : sdkCustomers) {
                    // 从列表中找到当前订单的客户信息
                    if (customer.getNumber().equals(order.getCustomerNumber())) {
                        TicketCustomer loginCustomer = new TicketCustomer(customer, order.getOrderNo());
                        CustomerCache customerCache = CustomerCache.getInstance();
                        customerCache.saveCustomer(loginCustomer);
                        break;
                    }
                }

                // 去收银
                OrderQueryHelper.completeOrder(order.getOrderNo(), 6, this);
                return;
            }

            // Every reply but the customer search (7) clears the loading indicator first.
            ((TakeOutActivity) mContext).hideLoading();
            if (apiRespondData.isSuccess()) {
                OrderStateResult result = (OrderStateResult) apiRespondData.getResult();
                // A successful reply without a result stops here, after the loading text has
                // already been hidden.
                if (result == null) {
                    return;
                }

                // isDirty is read only for type 6; the returned state is applied by types 4, 5 and
                // 6 alike.
                int state = result.getState();
                int payType = order.getPayType();
                int isDirty = result.getIsDirty();

                switch (requestType) {
                    case 4:
                        //接单
                        updateState(state);
                        OrderDataManager.getInstance().updateState(id, state);
                        postStateEvent(state);
                        break;
                    // Completion (6). An isDirty of 0 continues checkout: pay type 2 shows a
                    // dialog, and other pay types load the order into the cart and open its detail
                    // screen. A non-zero isDirty shows the already-checked-out message instead. In
                    // every case the returned state is then applied and deleteWebReceipt gets the
                    // delivery type, state and order number.
                    case 6:
                        if (isDirty == 0) {
                            if (payType == 2) {
                                final ArrayList<SdkTicketItem> sdkTicketItems = new ArrayList<>();
                                // The ticket is built once, before the dialog, so the print button
                                // reuses it; sdkTicketItems starts empty and is passed in with
                                // false.
                                final Ticket ticket = OrderQueryHelper.buildTicketWithItems(order, sdkTicketItems, false);

                                WarningDialog warningDialog = WarningDialog.newInstanceWithResTitle(R.string.takeout_order_online, R.string.takeout_order_checkout_complete_desc);
                                warningDialog.setCancelText(RequestQueue.getInstance().getResources().getString(R.string.takeout_order_checkout_print));
                                warningDialog.setOkText(RequestQueue.getInstance().getResources().getString(R.string.takeout_order_checkout_completed));
                                warningDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                                    @Override
                                    public void onResult(Intent data) {
                                        Logger.log("chl", "收银成功！直接完成");
                                    }

                                    @Override
                                    public void onDismissed() {

                                    }

                                    // The cancel button carries the print label, so cancelling is
                                    // what queues a print job with the ticket built above and the
                                    // products from buildProducts; confirming only logs.
                                    @Override
                                    public void onCancelled() {
                                        Logger.log("chl", "收银成功！打印小票");
                                        List<Product> printProducts = OrderQueryHelper.buildProducts(order);
                                        PrintService.getInstance().addPrintJob(new PrintTicketEvent(ticket, printProducts, 0, null));
                                    }
                                });
                                warningDialog.showFromActivity(((TakeOutActivity) mContext));

                            } else {
                                OrderQueryHelper.loadOrderIntoCart(order);
                                OrderQueryHelper.openOrderDetail(((TakeOutActivity) mContext), order);
                            }
                        } else {
                            ((TakeOutActivity) mContext).sendCode(R.string.takeout_order_have_checkouted);
                        }
                        // Runs for both isDirty outcomes and for every pay type.
                        updateState(state);
                        OrderDataManager.getInstance().updateState(id, state);
                        postStateEvent(state);
                        OrderHelper.deleteWebReceipt(order.getDeliveryType(), state, order.getOrderNo());
                        break;
                    // Shipping (5): delivery types 0 and 4 submit the order ticket first. The
                    // state is then applied. For pay type 2 a dialog offers to check out right
                    // away, and cancelling it only logs.
                    case 5:
                        //待处理
                        if (order.getDeliveryType() == 0 || order.getDeliveryType() == 4) {
                            OrderQueryHelper.submitOrderTicket(order);
                        }
                        updateState(state);
                        OrderDataManager.getInstance().updateState(id, state);
                        postStateEvent(state);
                        if (payType == 2) {
                            WarningDialog checkoutDialog = WarningDialog.newInstanceWithResTitle(R.string.takeout_order_checkout_warning, R.string.takeout_order_checkout_warning_desc);
                            checkoutDialog.setCancelText(RequestQueue.getInstance().getResources().getString(R.string.takeout_order_checkout_warning_not));
                            checkoutDialog.setOkText(RequestQueue.getInstance().getResources().getString(R.string.takeout_order_checkout_warning_yes));
                            checkoutDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                                @Override
                                public void onResult(Intent data) {
                                    Logger.log("chl", "发货成功，收银单据");
                                    ((TakeOutActivity) mContext).showLoadingRes(R.string.takeout_order_checkout_online);
                                    //等待结果
                                    String customerNumber = order.getCustomerNumber();
                                    // Same branching as the type 2 confirmation in onClick: a
                                    // customer search (7) when there is a customer number,
                                    // otherwise completion (6), with replies returning to this
                                    // listener.
                                    if (!TextUtils.isEmpty(customerNumber)) {
                                        // 收银
                                        OrderQueryHelper.searchCustomerByNumber(customerNumber, 7, OrderActionListener.this);
                                    } else {
                                        OrderQueryHelper.completeOrder(order.getOrderNo(), 6, OrderActionListener.this);
                                    }
                                }

                                @Override
                                public void onDismissed() {

                                }

                                @Override
                                public void onCancelled() {
                                    Logger.log("chl", "发货成功 下次再说");
                                }
                            });

                            checkoutDialog.showFromActivity(((TakeOutActivity) mContext));
                        }
                        break;
                }

            } else {
                //接口异常
                String[] messages = apiRespondData.getMessages();
                // Only the first server message is shown, and only when the array is non-empty.
                if (messages != null && messages.length > 0) {
                    ((TakeOutActivity) mContext).sendMessage(messages[0]);
                }

                // A failed reply can still carry the order's state from the server; when it does,
                // the row, store and bus are brought in line with it and deleteWebReceipt runs as
                // it does after a completion.
                OrderStateResult result = (OrderStateResult) apiRespondData.getResult();
                if (result != null) {
                    int state = result.getState();
                    updateState(state);
                    OrderDataManager.getInstance().updateState(id, state);
                    postStateEvent(state);
                    OrderHelper.deleteWebReceipt(order.getDeliveryType(), state, order.getOrderNo());
                }
            }

        }

        /**
         * Unlike a failed reply in success, no state is applied here: the first message, if any,
         * goes out through RequestQueue and the loading text is hidden.
         */
        @Override
        public void error(ApiRespondData apiRespondData) {
            String[] messages = apiRespondData.getMessages();
            Logger.log("chl", " error message : " + messages);
            if (messages != null && messages.length > 0) {
                RequestQueue.getInstance().sendMessage(messages[0]);
            }

            ((TakeOutActivity) mContext).hideLoading();
        }


        /**
         * Creates a logistics order for this order with request type 101 under a loading text. On
         * success, order records state 101, the generated id, logistics type 0 and the platform
         * from the reply, and the whole order is saved. The label is updated, and delivery types 0
         * and 4 also submit the order ticket. Unlike the other state changes in this class, it
         * posts no OrderStateEvent.
         */
        private void deliverOrder() {
            ((TakeOutActivity) mContext).showLoadingRes(R.string.deliver_loading);
            //发货
            final long uuid = NumberUtils.generateTimestampId();
            OrderQueryHelper.addLogisticsOrder(order, uuid, 101, new ApiCallback() {

                @Override
                public void success(ApiRespondData apiRespondData) {
                    ((TakeOutActivity) mContext).hideLoading();
                    // A rejected reply shows its first message in a single-button failure dialog
                    // and leaves the order unchanged; with no message, nothing is shown.
                    if (!apiRespondData.isSuccess()) {
                        String[] messages = apiRespondData.getMessages();
                        Logger.log("chl", " error message : " + messages);
                        if (messages != null && messages.length > 0) {
                            WarningDialog warningDialog = WarningDialog.newInstance(ViewHelper.getString(R.string.title_deliver_fail), messages[0]);
                            warningDialog.setSingleButton(true);
                            warningDialog.showFromActivity(((TakeOutActivity) mContext));
                        }
                        return;
                    }
                    TakeoutDeliverOrder deliverOrder = (TakeoutDeliverOrder) apiRespondData.getResult();


                    order.setState(101);
                    order.setLogisticsOrderUid(uuid);
                    order.setLogisticsOrderType(0);
                    order.setLogisticsPlatform(deliverOrder.getLogisticsPlatform());
                    // updateOrder saves every field set above in one write, rather than the
                    // state-only update used elsewhere.
                    OrderDataManager.getInstance().updateOrder(order);

                    updateState(101);
                    if (order.getDeliveryType() == 0 || order.getDeliveryType() == 4) {
                        OrderQueryHelper.submitOrderTicket(order);
                    }
                }

                @Override
                public void error(ApiRespondData apiRespondData) {
                    ((TakeOutActivity) mContext).hideLoading();
                    String[] messages = apiRespondData.getMessages();
                    Logger.log("chl", " error message : " + messages);
                    if (messages != null && messages.length > 0) {
                        RequestQueue.getInstance().sendMessage(messages[0]);
                    }
                }
            });
        }

        /**
         * Fetches cargo types with request type 104 and shows them in a picker; confirming the
         * picker calls deliverOrder. A failed reply shows its first message. A null result or an
         * empty list shows the cannot-get message, and no picker opens.
         */
        private void selectCargoType() {
            // Replies go to this inner callback, not to the listener's success method, and no
            // loading text is shown while waiting.
            OrderQueryHelper.queryPlatformConstants("ShunFeng", 104, new ApiCallback() {
                @Override
                public void success(ApiRespondData apiRespondData) {
                    if (!apiRespondData.isSuccess()) {
                        String[] messages = apiRespondData.getMessages();
                        Logger.log("chl", " error message : " + messages);
                        if (messages != null && messages.length > 0) {
                            RequestQueue.getInstance().sendMessage(messages[0]);
                        }
                    } else {
                        DeliverGoodsType result = (DeliverGoodsType) apiRespondData.getResult();
                        if ((result == null) || ListUtil.isEmpty(result.getCargoTypes())) {
                            ((TakeOutActivity) mContext).sendCode(R.string.can_not_get_message);
                        } else {
                            List<DeliverGoodsType.CargoTypesBean> cargoTypes = result.getCargoTypes();
                            ArrayList<SingleItemSelectBean> singleItemSelectBeans = new ArrayList<>();
                            // Only the type names are listed, in the order the server returned
                            // them, with no logo.
                            for (int i = 0; i < cargoTypes.size(); i++) {
                                DeliverGoodsType.CargoTypesBean cargoTypesBean = cargoTypes.get(i);
                                SingleItemSelectBean item = new SingleItemSelectBean(cargoTypesBean.getTypeName());
                                singleItemSelectBeans.add(item);
                            }

                            SingleItemSelectDialog dialog = SingleItemSelectDialog
                                    .newInstance(ViewHelper.getString(R.string.title_deliver_goods_type), ViewHelper.getString(R.string.deliver), singleItemSelectBeans, -1);
                            dialog.showFromActivity((TakeOutActivity) mContext);
                            dialog.setCallback(new BaseDialogFragment.DialogCallback() {
                                @Override
                                public void onResult(Intent data) {
                                    deliverOrder();
                                }

                                @Override
                                public void onDismissed() {

                                }

                                @Override
                                public void onCancelled() {

                                }
                            });
                        }
                    }
                }

                @Override
                public void error(ApiRespondData apiRespondData) {
                    String[] messages = apiRespondData.getMessages();
                    Logger.log("chl", " error message : " + messages);
                    if (messages != null && messages.length > 0) {
                        RequestQueue.getInstance().sendMessage(messages[0]);
                    }
                }
            });
        }

        /**
         * Maps a delivery type id to a logo: 0, 2 and 5 keep the self logo, 1, 3 and 4 each get
         * their own, and any other id returns 0, which the picker receives as the item's drawable.
         */
        public int getLogoRes(int type) {
            int drawableRes = R.drawable.logo_self;
            switch (type) {
                case 0:
                case 2:
                case 5:
                    break;
                case 1:
                    drawableRes = R.drawable.logo_dada;
                    break;
                case 3:
                    drawableRes = R.drawable.logo_kfw;
                    break;
                case 4:
                    drawableRes = R.drawable.logo_sf;
                    break;
                default:
                    drawableRes = 0;

            }
            return drawableRes;

        }
    }
}
