/*
 * Shows one web or take-out order on a single screen and moves it through its server-side states.
 * onCreate takes the order from the intent or, when only a hangReceipt is passed, looks it up
 * locally by its web order number. renderOrderDetail then fills the delivery, customer, item, fee
 * and payment sections once, and updateStateButtons enables only the action buttons that fit the
 * current state. Action taps send tagged HTTP requests whose replies come back over the event bus
 * to onHttpRespond, which writes the returned state to the in-memory order, to OrderDataManager
 * and to the buttons. Logistics dispatch, its cancellation and the pickers for delivery type,
 * cargo type and cancel reason go through ApiCallback objects and onActivityResult. These steps
 * share the logisticsOrderUid, deliverOrder, cancelReasons, cargoTypes and cancelPending fields.
 */
package cn.valririo.www.android_phone_pos.activity.weborder;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.CurrencyConfig;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.customer.OrderHelper;
import cn.valririo.www.database.CustomerCache;
import cn.valririo.www.database.OrderDataManager;
import cn.valririo.www.database.ProductDb;
import cn.valririo.www.hardware.receipt.PrintTicketEvent;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.http.api.ApiCallback;
import cn.valririo.www.checkout.SellingManager;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.mo.TicketCustomer;
import cn.valririo.www.otto.TakeOutOrderAutoEvent;
import cn.valririo.www.service.net.PrintService;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.view.StaticListView;
import cn.valririo.www.vo.DeliverGoodsType;
import cn.valririo.www.vo.DeliverOrderCancelReason;
import cn.valririo.www.vo.Item;
import cn.valririo.www.vo.LogisticsOrderDistributionInfo;
import cn.valririo.www.vo.OrderPayInfo;
import cn.valririo.www.vo.OrderStateResult;
import cn.valririo.www.vo.ProductOrderAndItems;
import cn.valririo.www.vo.ProductorderExtraFee;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerSearch;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.SingleItemSelectBean;
import cn.valririo.www.vo.TakeoutDeliverOrder;
import cn.valririo.www.vo.TakeoutDeliverOrderDetail;

import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.grantland.widget.AutofitTextView;

public class TakeOutDetailActivity extends BaseActivity {

    /**
     * The order on screen; every handler reads and changes this one object, and state changes are
     * also written back through OrderDataManager so the local database matches.
     */
    private ProductOrderAndItems order;
    /**
     * Uid of the attached logistics order, 0 when there is none. requestDelivery replaces it with
     * a new timestamp id before its add request, and every delivery detail query and the cancel
     * call use its current value.
     */
    private long logisticsOrderUid;
    /**
     * Non-null only when the screen is opened with a hangReceipt. In that case notifyOrderChanged
     * closes the screen with RESULT_OK, and the checkout ticket is built with its flag set to
     * true.
     */
    private HangReceipt hangReceipt;

    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_tv)
    TextView rightTv;
    @Bind(R.id.delivery_tv)
    TextView deliveryTv;
    @Bind(R.id.customer_info_tv)
    TextView customerInfoTv;
    @Bind(R.id.remark_ll)
    LinearLayout remarkLl;
    @Bind(R.id.remark_tv)
    TextView remarkTv;
    @Bind(R.id.product_lv)
    StaticListView productLv;
    @Bind(R.id.order_fee_ll)
    LinearLayout orderFeeLl;
    @Bind(R.id.order_pay_ll)
    LinearLayout orderPayLl;
    @Bind(R.id.order_receive_tv)
    TextView orderReceiveTv;
    @Bind(R.id.order_kds_tv)
    TextView orderKdsTv;
    @Bind(R.id.order_delivery_tv)
    TextView orderDeliveryTv;
    @Bind(R.id.order_checkout_tv)
    TextView orderCheckoutTv;

    @Bind(R.id.datetime_tv)
    TextView dateTimeTv;

    @Bind(R.id.order_kds_ll)
    LinearLayout orderKdsLl;

    @Bind(R.id.order_kds_arrow)
    ImageView orderKdsArrow;

    /**
     * DeliveryInfoCallback saves this through saveDeliverOrder at most once and then sets it to
     * null, so later detail queries do not save it again.
     */
    TakeoutDeliverOrder deliverOrder;  //保存回调的物流单信息，用于在收到前台信息之后查找物流渠道

    @Bind(R.id.line_fl)
    FrameLayout lineFl;

    @Bind(R.id.indicator_iv)
    ImageView indicatorIv;

    @Bind(R.id.deliver_ll)
    LinearLayout deliverLl;

    @Bind(R.id.delivertype_iv)
    ImageView deliverTypeIv;

    @Bind(R.id.delivertype_tv)
    TextView deliverTypeTv;

    @Bind(R.id.deliver_status_tv)
    TextView deliverStatusTv;

    @Bind(R.id.copy_btn)
    Button copy_btn;

    /**
     * Kept from the last reason query so that the position returned by the reason picker can be
     * mapped back to a reason id and text.
     */
    private DeliverOrderCancelReason[] cancelReasons;
    /**
     * Cargo types from the last requestGoodsTypes reply; the position returned by the goods-type
     * picker indexes into this list.
     */
    private List<DeliverGoodsType.CargoTypesBean> cargoTypes;

    /**
     * Suffixes added to the base tag for each kind of request; onHttpRespond compares the full tag
     * with these to pick the branch that handles a reply.
     */
    public final String cancelOrderTag = "cancelOrder";
    public final String receivedOrderTag = "receivedOrder";
    public final String deliveryOrderTag = "deliveryOrder";
    public final String checkoutOrderTag = "checkoutOrder";
    public final String memberInfoTag = "memberInfo";
    /**
     * Set once requestDelivery has submitted the order ticket, so the later ship reply does not
     * submit it a second time.
     */
    private boolean deliverOrderSent = false;
    /**
     * Set when cancelling the order first needs the logistics order cancelled with a reason. After
     * that logistics cancel succeeds, the order cancel continues instead of the screen only
     * refreshing the delivery status.
     */
    private boolean cancelPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_takeout_detail);
        ButterKnife.bind(this);

        // The bus is registered before any request is sent, because replies and
        // TakeOutOrderAutoEvent reach this screen only through its @Subscribe methods.
        registerBus();

        if (getIntent() != null) {
            // Callers pass either the order itself or a hangReceipt; when both are present, the
            // order passed directly is used.
            order = (ProductOrderAndItems) getIntent().getSerializableExtra("args_order");
            hangReceipt = (HangReceipt) getIntent().getSerializableExtra("args_hang_receipt");
            // Without an order, the hangReceipt's web order number is looked up in the local
            // database, and the screen closes without rendering if nothing matches.
            if (order == null && hangReceipt != null) {
                String orderNo = hangReceipt.getWebOrderNo();
                order = OrderDataManager.getInstance().queryByOrderNo(orderNo);

                if (order == null) {
                    finish();
                    return;
                }
            }

            // Copied once here; later logistics steps update this field and the order's uid
            // together.
            logisticsOrderUid = order.getLogisticsOrderUid();
        }

        // Must run only once, because it appends rows to the fee and payment layouts with addView;
        // a second call would add every row again.
        renderOrderDetail();
    }

    private void renderOrderDetail() {
        titleTv.setText(R.string.takeout_detail_title);

        rightTv.setText(R.string.order_cancel);
        rightTv.setClickable(true);

        //渲染配送信息
        SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm");
        // Delivery types 1 and 2 show fixed labels. Any other type shows the delivery time
        // followed by a suffix, or else the reservation label followed by the reservation time, or
        // else the deliver-now label. Both times use the month-day hour:minute pattern.
        Integer deliveryType = order.getDeliveryType();
        if (deliveryType == 1) {
            deliveryTv.setText(R.string.delivery_self);
        } else if (deliveryType == 2) {
            deliveryTv.setText(R.string.instore);
        } else {
            Date deliveryTime = order.getDeliveryTime();
            if (deliveryTime != null) {
                String timeStr = timeFormat.format(deliveryTime);
                deliveryTv.setText(timeStr + deliveryTv.getResources().getString(R.string.takeout_order_delivery));
            } else {
                Date reservationTime = order.getReservationTime();
                if (reservationTime != null) {
                    String timeStr = timeFormat.format(reservationTime);
                    deliveryTv.setText(ViewHelper.getString(R.string.takeout_reversation) + timeStr);
                } else {
                    deliveryTv.setText(ViewHelper.getString(R.string.takeout_order_delivery_now));
                }
            }
        }

        String customerName = order.getCustomerName();
        String customerTel = order.getCustomerTel();
        String customerAddress = order.getCustomerAddress();
        StringBuilder info = new StringBuilder();
        // Name and phone share the first line, separated by a space, and the address goes on the
        // second line.
        info.append(customerName).append(" ").append(customerTel).append("\n").append(customerAddress);
        customerInfoTv.setText(info);

        //渲染备注信息
        String remark = order.getComment();
        // The whole remark block is hidden when the comment is null or empty.
        if (!TextUtils.isEmpty(remark)) {
            remarkLl.setVisibility(View.VISIBLE);
            remarkTv.setText(remark);
        } else {
            remarkLl.setVisibility(View.GONE);
        }

        dateTimeTv.setText(timeFormat.format(order.getDatetime()));

        //渲染商品信息
        List<Item> productList = order.getOrderItems();
        Logger.debug("takeout", "productList size >>> " + productList.size());

        //本地计算订单商品总额
        BigDecimal productAmount = BigDecimal.ZERO;
        // The goods total is summed from each item's own total rather than read from the order, so
        // items of 12.50 and 7.50 show 20.00. With no items, the list is hidden and the total
        // stays zero.
        if (ListUtil.isNotEmpty(productList)) {
            ProductAdapter productAdapter = new ProductAdapter(this, productList);
            productLv.setAdapter(productAdapter);

            for (Item item : productList) {
                productAmount = productAmount.add(item.getProductTotalAmount());
            }
        } else {
            productLv.setVisibility(View.GONE);
        }

        //渲染订单费用数据
        String str_total_qty = getString(R.string.takeout_total_qty, order.getTotalQuantity().intValue());
        // Fee rows are appended in this order: item count (label only), goods total, shipping fee,
        // extra fees, package fee and tax when above zero, and finally the receivable total in
        // blue.
        TakeOutFeeView tc = new TakeOutFeeView(this, str_total_qty, null);
        orderFeeLl.addView(tc.getView());

        String str_product_amount = ViewHelper.getString(R.string.takeout_order_product_total_amount);
        String product_amount = CurrencyConfig.currencySymbol + NumberUtils.formatAmount(productAmount);
        TakeOutFeeView tp = new TakeOutFeeView(this, str_product_amount, product_amount);
        orderFeeLl.addView(tp.getView());

        String str_shipping_fee = ViewHelper.getString(R.string.takeout_order_shipping_fee);
        String shipping_fee = "+" + CurrencyConfig.currencySymbol + NumberUtils.formatAmount(order.getShippingFee());
        TakeOutFeeView ts = new TakeOutFeeView(this, str_shipping_fee, shipping_fee);
        orderFeeLl.addView(ts.getView());

        //渲染附加费
        List<ProductorderExtraFee> extraFeeList = order.getExtraFees();
        addExtraFees(extraFeeList);

        // The package fee and tax rows appear only for non-null values above zero; a zero or
        // negative value adds no row.
        if (order.getPackageFee() != null && order.getPackageFee().compareTo(BigDecimal.ZERO) > 0) {
            String str_package_fee = ViewHelper.getString(R.string.takeout_order_package_fee);
            String package_fee = "+" + CurrencyConfig.currencySymbol + NumberUtils.formatAmount(order.getPackageFee());
            TakeOutFeeView tf = new TakeOutFeeView(this, str_package_fee, package_fee);
            orderFeeLl.addView(tf.getView());
        }

        if (order.getTaxFee() != null && order.getTaxFee().compareTo(BigDecimal.ZERO) > 0) {
            String str_tax_fee = ViewHelper.getString(R.string.tax_amount);
            String tax_fee = "+" + CurrencyConfig.currencySymbol + NumberUtils.formatAmount(order.getTaxFee());
            TakeOutFeeView tfs = new TakeOutFeeView(this, str_tax_fee, tax_fee);
            orderFeeLl.addView(tfs.getView());
        }

        String str_receivable_amount = ViewHelper.getString(R.string.takeout_order_receivable_amount);
        // The receivable row uses the order's own total, not the local goods total plus the fees
        // listed above.
        String receivable_amount = CurrencyConfig.currencySymbol + NumberUtils.formatAmount(order.getTotalAmount());
        TakeOutFeeView tr = new TakeOutFeeView(this, str_receivable_amount, receivable_amount);
        tr.setLeftStyle(0, ViewHelper.getColor(R.color.pp_blue));
        tr.setRightStyle(0, ViewHelper.getColor(R.color.pp_blue));
        orderFeeLl.addView(tr.getView());

        //渲染订单支付信息
        List<OrderPayInfo> payInfoList = order.getOrderPayinfos();
        // With pay records present, each record adds a row with its method's display name and its
        // own amount. Otherwise a single row shows the whole order total under a label taken from
        // the payment method name, else the cash-on-delivery label for payType 1, else the
        // platform label for the ZIYING_PLATFORM source, else the online-pay label.
        if (ListUtil.isNotEmpty(payInfoList)) {
            for (OrderPayInfo payInfo : payInfoList) {
                String method_name = payInfo.getPayMethodName();
                method_name = OrderHelper.getPayMethodDisplayName(method_name);
                String pay_amount = CurrencyConfig.currencySymbol + NumberUtils.formatAmount(payInfo.getPayAmount());
                TakeOutFeeView tpi = new TakeOutFeeView(this, method_name, pay_amount);
                orderPayLl.addView(tpi.getView());
            }
        }else {
            String payMethod = order.getPaymentMethod();
            String payInfo = "";
            if(!TextUtils.isEmpty(payMethod)){
                payMethod = OrderHelper.getPayMethodDisplayName(payMethod);
                payInfo = payMethod;
            }else{
                if(order.getPayType() == 1){
                    payInfo = ViewHelper.getString(R.string.takeout_order_cash_on_delivery); // 货到付款
                }else if (order.getOrderSource().equals("ZIYING_PLATFORM")) {
                    payInfo = ViewHelper.getString(R.string.order_source_ziying_platform_pay); // 自营商城支付
                }else {
                    payInfo = ViewHelper.getString(R.string.takeout_order_pay_online); // 在线支付
                }
            }

            String payAmount = CurrencyConfig.currencySymbol + NumberUtils.formatAmount(order.getTotalAmount());
            TakeOutFeeView tpi = new TakeOutFeeView(this, payInfo, payAmount);
            orderPayLl.addView(tpi.getView());
        }

        String str_received_amount = ViewHelper.getString(R.string.takeout_order_received_amount);
        // The received row repeats the order total and uses the same blue style as the receivable
        // row.
        String received_amount = NumberUtils.formatAmount(order.getTotalAmount());
        TakeOutFeeView trr = new TakeOutFeeView(this, str_received_amount, received_amount);
        trr.setLeftStyle(0, ViewHelper.getColor(R.color.pp_blue));
        trr.setRightStyle(0, ViewHelper.getColor(R.color.pp_blue));
        orderPayLl.addView(trr.getView());

        //根据条件显示按钮
        if ("餐饮行业".equals(RamStatic.sdkUser.getIndustry()) || "烘焙行业".equals(RamStatic.sdkUser.getIndustry())) {
            orderKdsLl.setVisibility(View.VISIBLE);
            orderKdsArrow.setVisibility(View.VISIBLE);
        } else {
            orderKdsLl.setVisibility(View.GONE);
            orderKdsArrow.setVisibility(View.GONE);
        }

        Integer state = order.getState();
        // Button states are set first; the delivery button text is then chosen here and replaces
        // any text updateStateButtons set. States 101 and -1 read as delivering, delivery types 0
        // and 4 as delivery, and everything else as in-store.
        updateStateButtons(state);

        if (state == 101 || state == -1) {
            orderDeliveryTv.setText(getString(R.string.delivering));
        } else {
            if (order.getDeliveryType() == 0 || order.getDeliveryType() == 4) {
                orderDeliveryTv.setText(R.string.order_delivery);
            } else {
                orderDeliveryTv.setText(R.string.instore);
            }
        }

        //有物流单时显示配送状态
        if (logisticsOrderUid != 0 && state != 3) {
            deliverLl.setVisibility(View.VISIBLE);
            lineFl.setVisibility(View.VISIBLE);

            //移动指示器到配送按钮上
            deliverLl.post(new Runnable() {
                @Override
                public void run() {
                    int[] location = new int[2];
                    orderDeliveryTv.getLocationOnScreen(location);
                    int x = location[0];
                    int width = indicatorIv.getMeasuredWidth();
                    // Centres the indicator under the delivery button. For example, a button at x
                    // 300 that is 200 wide, with a 40-wide indicator, gives 300 + 100 - 20 = 380.
                    x = x + orderDeliveryTv.getMeasuredWidth() / 2 - width / 2;
                    // 指示器位置
                    indicatorIv.layout(x, indicatorIv.getTop(), x + width, indicatorIv.getBottom());

                    // The detail query fills the status row through DeliveryInfoCallback once the
                    // reply arrives.
                    OrderHelper.queryLogisticsOrderDetail(logisticsOrderUid, Integer.valueOf(102), new DeliveryInfoCallback());
                }
            });
        } else {
            deliverLl.setVisibility(View.GONE);
            lineFl.setVisibility(View.GONE);
        }
    }

    /**
     * 添加订单附加费，负数以减号显示
     */
    private void addExtraFees(List<ProductorderExtraFee> extraFeeList) {
        // A null or empty list adds no rows.
        if (ListUtil.isNotEmpty(extraFeeList)) {
            for (ProductorderExtraFee feeInfo : extraFeeList) {
                String symbol;
                BigDecimal fee = feeInfo.getFee();

                // Only values above zero get a plus sign. Zero and negative values get a minus
                // sign and are shown as their absolute value, so -3.00 becomes a minus, the
                // currency symbol and 3.00.
                if (fee.compareTo(BigDecimal.ZERO) > 0) {
                    symbol = "+ ";
                } else {
                    symbol = "- ";
                    fee = fee.abs();
                }

                String name = feeInfo.getDesc();
                String amount = symbol + CurrencyConfig.currencySymbol + NumberUtils.formatAmount(fee);
                TakeOutFeeView tf = new TakeOutFeeView(this, name, amount);
                orderFeeLl.addView(tf.getView());
            }
        }
    }

    /**
     * 根据订单状态更新按钮
     */
    private void updateStateButtons(final int state) {
        //按照订单状态设置按钮
        int stateEnableColor = ViewHelper.getColor(R.color.takeout_order_item_completed);
        // All four buttons are first reset to a white, disabled look with the completed-item text
        // colour, so each state below only has to turn on the buttons it allows. A state not
        // listed leaves all four disabled.
        int stateNormalColor = ViewHelper.getColor(R.color.white);

        //设置颜色
        orderReceiveTv.setBackgroundResource(R.color.white);
        orderReceiveTv.setTextColor(stateEnableColor);
        orderKdsTv.setBackgroundResource(R.color.white);
        orderKdsTv.setTextColor(stateEnableColor);
        orderDeliveryTv.setBackgroundResource(R.color.white);
        orderDeliveryTv.setTextColor(stateEnableColor);
        orderCheckoutTv.setBackgroundResource(R.color.white);
        orderCheckoutTv.setTextColor(stateEnableColor);

        //设置状态
        orderReceiveTv.setEnabled(false);
        orderKdsTv.setEnabled(false);
        orderDeliveryTv.setEnabled(false);
        orderCheckoutTv.setEnabled(false);

        // States 0 and 1 allow receive; 2 allows checkout; 5 and 8 allow kitchen dispatch and
        // delivery; 100 allows the same two with the dispatch-again label; -1 and 101 show
        // delivering in the active style but keep the button disabled. State 3 enables nothing and
        // hides the logistics row and divider.
        switch (state) {
            case 0:
            case 1:
                orderReceiveTv.setBackgroundResource(R.drawable.takeout_order_state_bg);
                orderReceiveTv.setTextColor(stateNormalColor);
                orderReceiveTv.setEnabled(true);
                break;
            case 2:
                orderCheckoutTv.setBackgroundResource(R.drawable.takeout_order_state_bg);
                orderCheckoutTv.setTextColor(stateNormalColor);
                orderCheckoutTv.setEnabled(true);
                break;
            case 3:
                orderDeliveryTv.setText(R.string.order_delivery);
                deliverLl.setVisibility(View.GONE);
                lineFl.setVisibility(View.GONE);
                break;
            case 5:
            case 8:
                orderKdsTv.setText(R.string.order_kds);
                orderKdsTv.setBackgroundResource(R.drawable.takeout_order_state_bg);
                orderKdsTv.setTextColor(stateNormalColor);
                orderKdsTv.setEnabled(true);

                orderDeliveryTv.setBackgroundResource(R.drawable.takeout_order_state_bg);
                orderDeliveryTv.setTextColor(stateNormalColor);
                orderDeliveryTv.setEnabled(true);
                break;
            case 100:
                orderKdsTv.setText(R.string.takeout_order_kds_again);
                orderKdsTv.setBackgroundResource(R.drawable.takeout_order_state_bg);
                orderKdsTv.setTextColor(stateNormalColor);
                orderKdsTv.setEnabled(true);

                orderDeliveryTv.setBackgroundResource(R.drawable.takeout_order_state_bg);
                orderDeliveryTv.setTextColor(stateNormalColor);
                orderDeliveryTv.setEnabled(true);
                break;
            case -1:
            case 101: //配送中
                orderDeliveryTv.setText(ViewHelper.getString(R.string.delivering));
                orderDeliveryTv.setBackgroundResource(R.drawable.takeout_order_state_bg);
                orderDeliveryTv.setTextColor(stateNormalColor);
                orderDeliveryTv.setEnabled(false);
                break;
        }
    }

    @OnClick({R.id.order_receive_tv, R.id.order_kds_tv, R.id.order_delivery_tv,
            R.id.order_checkout_tv, R.id.deliver_ll, R.id.copy_btn})
    public void onClick(View v) {
        // The state is read once per tap. The kitchen dialog's callback compares against this
        // captured value, not against the state at the moment the dialog is confirmed.
        final String orderNo = order.getOrderNo();
        final int state = order.getState();

        switch (v.getId()) {
            case R.id.order_kds_tv:
                WarningDialog diag = WarningDialog.newInstanceWithResTitle(R.string.takeout_order_kds_confirm, R.string.takeout_order_kds_confirm_desc);
                diag.setCancelText(RequestQueue.getInstance().getResources().getString(R.string.takeout_order_kds_confirm_not));
                diag.setOkText(RequestQueue.getInstance().getResources().getString(R.string.takeout_order_kds_confirm_yes));
                diag.setCallback(new BaseDialogFragment.DialogCallback() {
                    @Override
                    public void onCancelled() {
                    }

                    @Override
                    public void onResult(Intent data) {
                        // A change to 100 is written to the buttons, the database and the order
                        // only when the state is not already 100. The kitchen order is dispatched
                        // on every confirm, including repeats.
                        if (state != 100) {
                            updateStateButtons(100);
                            OrderDataManager.getInstance().updateState(order.getId(), 100);
                            order.setState(100);
                        }

                        OrderHelper.dispatchKitchenOrder(order);
                    }

                    @Override
                    public void onDismissed() {

                    }
                });
                diag.showFromActivity(this);
                break;
            case R.id.order_receive_tv:
                // The reply is handled in onHttpRespond under the received tag, where the loading
                // view is hidden.
                showLoadingRes(R.string.takeout_order_receiving);
                requestReceiveOrder(orderNo);
                break;
            case R.id.order_delivery_tv:
                // KeyboardUtil.isFastClick is applied on top of the binder's debouncing; a tap it
                // flags does nothing at all.
                if (KeyboardUtil.isFastClick()) {
                    return;
                }

                // Orders that need no logistics dispatch go straight to the ship request, and its
                // reply is handled under the delivery tag.
                if (!OrderHelper.isLogisticsDispatchNeeded(order)) {
                    showLoadingRes(R.string.takeout_order_deliverying);
                    requestShipOrder(orderNo);
                } else {
                    // With exactly two delivery options, the second is used directly and no picker
                    // is shown. Types 5 and 2 ask for packing details, type 4 first fetches cargo
                    // types, and any other type adds a logistics order only if none is attached
                    // yet.
                    if (RamStatic.deliverBeans.size() == 2) {
                        switch (RamStatic.deliverBeans.get(1).getTypeId()) {
                            case 5:
                            case 2: {
                                showPackageDialog(RamStatic.deliverBeans.get(1).getTypeId());
                            }
                            break;
                            case 4: {
                                requestGoodsTypes();
                            }
                            break;
                            default: {
                                if (order.getLogisticsOrderUid() == 0) {
                                    requestDelivery();
                                }
                            }
                            break;
                        }
                    } else {
                        // The picker returns its position through onActivityResult (request 215).
                        // That position indexes into RamStatic.deliverBeans, which must not change
                        // in between.
                        ArrayList<SingleItemSelectBean> deliveryList = new ArrayList<>();
                        for (int i = 0; i < RamStatic.deliverBeans.size(); i++) {
                            String type = RamStatic.deliverBeans.get(i).getType();
                            int resId = ViewHelper.getLogoRes(RamStatic.deliverBeans.get(i).getTypeId());
                            deliveryList.add(new SingleItemSelectBean(resId, type));
                        }
                        ActivityLauncher.openSingleItemButtonSelect(activeInstance, getString(R.string.title_deliver_type), deliveryList, -1, getString(R.string.deliver));
                    }
                }
                break;
            case R.id.order_checkout_tv:
                showLoadingRes(R.string.takeout_order_checkout_online);

                // When the order has a customer number, the member is fetched and cached first,
                // and checkout is requested from the member reply in onHttpRespond. Otherwise
                // checkout is requested at once.
                String customerNumber = order.getCustomerNumber();
                if (!TextUtils.isEmpty(customerNumber)) {
                    queryMemberInfo(customerNumber);
                } else {
                    requestCheckoutOrder(orderNo);
                }
                break;
            case R.id.deliver_ll:
                // Opens the delivery detail screen with the whole order.
                ActivityLauncher.openDeliverDetail(activeInstance, order);
                break;

            case R.id.copy_btn:
                // Copies the address when it is non-empty, then the phone, then the name, each as
                // a separately labelled plain-text clip with a 50 ms pause between writes, and
                // then shows the success hint. Nothing is copied or shown when the clipboard
                // service is unavailable.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (null != clipboard) {
                    String address = order.getCustomerAddress();
                    if (StringUtils.isNotEmpty(address)) {
                        ClipData address_clip = ClipData.newPlainText("valririoCustomerAddress", address);
                        clipboard.setPrimaryClip(address_clip);
                    }

                    SystemClock.sleep(50);

                    String tel = order.getCustomerTel();
                    ClipData tel_clip = ClipData.newPlainText("valririoCustomerTel", tel);
                    clipboard.setPrimaryClip(tel_clip);

                    SystemClock.sleep(50);

                    String name = order.getCustomerName();
                    ClipData name_clip = ClipData.newPlainText("valririoCustomerName", name);
                    clipboard.setPrimaryClip(name_clip);
                    sendCode(R.string.copy_success_hint);
                }
                break;
        }
    }

    /**
     * 3.处理返回键
     */
    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
        // Back runs exit, which sets the result and finishes, and the key event is still passed on
        // to the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Logger.debug("takeout", "keyCode " + keyCode);
                exit();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 4.处理左上角点击事件
     */
    @Override
    public void onTitleLeftClick(View v) {
        Logger.debug("takeout", "onTitleLeftClick????");
        exit();
    }

    /**
     * 5.处理右上角点击事件
     */
    @Override
    public void onTitleRightClick(View v) {
        Logger.debug("takeout", "onTitleRightClick????");

        // For state 3, this only shows the cancelled notice and runs notifyOrderChanged; no
        // request is sent.
        if (order.getState() == 3) {
            sendCode(R.string.takeout_order_canceed);
            notifyOrderChanged();
        } else if (order.getLogisticsOrderUid() != 0 && order.getLogisticsOrderType() == 0) {
            OrderHelper.queryLogisticsOrderDetail(logisticsOrderUid, Integer.valueOf(102), new ApiCallback() {
                @Override
                public void success(ApiRespondData respondData) {
                    boolean needCancel = true;
                    boolean needReason = true;
                    if (respondData.isSuccess()) {
                        TakeoutDeliverOrderDetail detail = (TakeoutDeliverOrderDetail) respondData.getResult();
                        if (detail != null && detail.getDistributionInfos() != null && detail.getDistributionInfos().length > 0) {
                            LogisticsOrderDistributionInfo[] infos = detail.getDistributionInfos();
                            // Only the last distribution entry counts. A status of 10 or 100
                            // blocks the cancel; 70 or 101 cancels the order without a reason; any
                            // other status, or a reply without entries, goes through the reason
                            // picker. For example, a last status of 70 runs cancelOrder at once.
                            Integer status = infos[infos.length - 1].getCurrentStatus();
                            if (status == 10 || status == 100) {
                                needCancel = false;
                            }

                            if (status == 70 || status == 101) {
                                needReason = false;
                            }
                        }
                    } else {
                        String[] msg = respondData.getMessages();
                        Logger.debug("takeout", " error message : " + msg);

                        if (msg != null && msg.length > 0) {
                            RequestQueue.getInstance().sendMessage(msg[0]);
                        }
                        return;
                    }

                    if (!needCancel) {
                        TakeOutDetailActivity.this.sendMessage(ViewHelper.getString(R.string.order_delivering_cancel_fail));
                    } else if (!needReason) {
                        cancelOrder();
                    } else {
                        cancelPending = true;
                        requestCancelReasons();
                    }
                }

                @Override
                public void error(ApiRespondData respondData) {
                    String[] msg = respondData.getMessages();
                    Logger.debug("takeout", " error message : " + msg);

                    if (msg != null && msg.length > 0) {
                        RequestQueue.getInstance().sendMessage(msg[0]);
                    }
                }
            });
        } else {
            cancelOrder();
        }
    }

    /**
     * The refund-first path applies only to one source and payment method pair. State 4 only shows
     * a warning, and otherwise the refund is sent under a tag ending in web_order_refund.
     * onHttpRespond sends the order cancel only after a successful refund reply.
     */
    private void cancelOrder() {
        //微信迷你商城、微信支付要先调用退款接口
        if ("ZIYING_MINIAPP".equals(order.getOrderSource()) && "Wxpay".equalsIgnoreCase(order.getPaymentMethod())) {
            if (order.getState() == 4) {
                sendCode(R.string.web_order_cancel_warning);
            } else {
                showLoadingRes(R.string.takeout_order_canceling);
                OrderHelper.refundPayment(RamStatic.cashierData.getLoginCashier().getUid(), order.getOrderNo(), order.getTotalAmount(), 34, tag + "web_order_refund");
                addHandlerTag(tag + "web_order_refund");
            }
        } else {
            showLoadingRes(R.string.takeout_order_canceling);
            requestCancelOrder(order.getOrderNo());
        }
    }

    private void requestCancelReasons() {
        showLoadingLogged(ViewHelper.getString(R.string.loading));
        OrderHelper.queryCancelReasons(Integer.valueOf(103), order.getLogisticsPlatform(), new ApiCallback() {
            @Override
            public void success(ApiRespondData data) {
                hideLoading();
                if (!data.isSuccess()) {
                    String[] msg = data.getMessages();
                    Logger.debug("takeout", " error message : " + msg);

                    if (msg != null && msg.length > 0) {
                        RequestQueue.getInstance().sendMessage(msg[0]);
                    }
                    return;
                }

                // The reasons are kept in cancelReasons so that the picker's position maps back to
                // an id. A missing or empty list stops the flow with a notice, and no picker
                // opens.
                cancelReasons = (DeliverOrderCancelReason[]) data.getResult();

                if (cancelReasons == null || cancelReasons.length == 0) {
                    sendCode(R.string.can_not_get_message);
                    return;
                }

                ArrayList<SingleItemSelectBean> cancelReasonList = new ArrayList<>();
                for (DeliverOrderCancelReason item : cancelReasons) {
                    cancelReasonList.add(new SingleItemSelectBean(item.getReason()));
                }

                // The picker title is what onActivityResult compares to recognise this choice when
                // the result comes back.
                ActivityLauncher.openSingleItemButtonSelect(activeInstance,
                        getString(R.string.title_cancel_reason),
                        cancelReasonList,
                        -1,
                        getString(R.string.deliver_cancel));

            }

            @Override
            public void error(ApiRespondData respondData) {
                hideLoading();
                String[] msg = respondData.getMessages();
                Logger.debug("takeout", " error message : " + msg);

                if (msg != null && msg.length > 0) {
                    RequestQueue.getInstance().sendMessage(msg[0]);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 215 brings back results from three pickers. The title extra tells which picker
        // it was, and defaultPosition is the chosen index into the list that picker was built
        // from.
        if (requestCode == 215) {
            if (resultCode == RESULT_OK) {
                String title = data.getStringExtra("title");
                if (getString(R.string.title_deliver_type).equals(title)) {
                    int itemPosition = data.getIntExtra("defaultPosition", -1);
                    // Type 0 ships without logistics; types 5 and 2 ask for packing; type 4
                    // fetches cargo types; any other type adds a logistics order unless one is
                    // attached, posted so that it runs after this callback returns.
                    switch (RamStatic.deliverBeans.get(itemPosition).getTypeId()) {
                        case 0: {
                            showLoadingRes(R.string.takeout_order_deliverying);
                            requestShipOrder(order.getOrderNo());
                        }
                        break;
                        case 5:
                        case 2: {
                            showPackageDialog(RamStatic.deliverBeans.get(itemPosition).getTypeId());
                        }
                        break;
                        case 4: {
                            requestGoodsTypes();
                        }
                        break;
                        default: {
                            if (order.getLogisticsOrderUid() == 0) {
                                deliveryTv.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        requestDelivery();
                                    }
                                });
                            }
                        }
                        break;
                    }
                } else if (getString(R.string.title_deliver_goods_type).equals(title)) {
                    int itemPosition = data.getIntExtra("defaultPosition", -1);
                    // The chosen cargo type is stored on the order before requestDelivery, which
                    // sends the order to addLogisticsOrder.
                    int cargoType = cargoTypes.get(itemPosition).getType();
                    order.setCargoType(cargoType);

                    deliveryTv.post(new Runnable() {
                        @Override
                        public void run() {
                            requestDelivery();
                        }
                    });
                } else if (getString(R.string.title_cancel_reason).equals(title)) {//取消配送对话框
                    showLoadingLogged(ViewHelper.getString(R.string.deliver_canceling));
                    int itemPosition = data.getIntExtra("defaultPosition", -1);
                    // The logistics cancel sends the chosen reason's id and text, so the position
                    // must fall within the cancelReasons array that this picker was built from.
                    OrderHelper.cancelLogisticsOrder(logisticsOrderUid,
                            cancelReasons[itemPosition].getId(),
                            cancelReasons[itemPosition].getReason(),
                            Integer.valueOf(3),
                            new ApiCallback() {
                                @Override
                                public void success(ApiRespondData data) {
                                    hideLoading();

                                    if (!data.isSuccess()) {
                                        String[] msg = data.getMessages();
                                        Logger.debug("takeout", " error message : " + msg);

                                        if (msg != null && msg.length > 0) {
                                            WarningDialog diag = WarningDialog.newInstance(ViewHelper.getString(R.string.title_cancel_deliver_fail), msg[0]);
                                            diag.setSingleButton(true);
                                            diag.showFromActivity(activeInstance);
                                        }
                                        return;
                                    }

                                    // On success the order is marked -1 with logistics type 1 and
                                    // saved. If cancelPending is set, the order cancel follows;
                                    // otherwise the buttons switch to -1 and the delivery status
                                    // is loaded again.
                                    order.setState(-1);
                                    order.setLogisticsOrderType(1);
                                    OrderDataManager.getInstance().updateOrder(order);

                                    if (cancelPending) {
                                        cancelOrder();
                                    } else {
                                        TakeOutDetailActivity.this.sendMessage(ViewHelper.getString(R.string.cancel_success));
                                        updateStateButtons(-1);
                                        OrderHelper.queryLogisticsOrderDetail(logisticsOrderUid, Integer.valueOf(102), new DeliveryInfoCallback());
                                    }
                                }

                                @Override
                                public void error(ApiRespondData data) {
                                    hideLoading();
                                    String[] msg = data.getMessages();
                                    Logger.debug("takeout", " error message : " + msg);

                                    if (msg != null && msg.length > 0) {
                                        RequestQueue.getInstance().sendMessage(msg[0]);
                                    }
                                }
                            }
                    );
                }
            }
        } else if (DeliverDetailActivity.requestCodeDeliver == requestCode) {
            // RESULT_OK clears the logistics uid, saves the order, hides the row and sends the
            // ship request. Result code 1 carries an updated order whose state and logistics
            // fields are copied in before the buttons and status are refreshed; that path does not
            // save to the database here.
            if (RESULT_OK == resultCode) {
                logisticsOrderUid = 0;
                order.setLogisticsOrderUid(logisticsOrderUid);
                OrderDataManager.getInstance().updateOrder(order);
                deliverLl.setVisibility(View.GONE);
                lineFl.setVisibility(View.GONE);

                showLoadingRes(R.string.takeout_order_deliverying);
                requestShipOrder(order.getOrderNo());
            } else if (1 == resultCode) {
                ProductOrderAndItems deliverWithOrder = (ProductOrderAndItems) data.getSerializableExtra(DeliverDetailActivity.EXTRA_DELIVER_ENTITY);
                int state = deliverWithOrder.getState();
                logisticsOrderUid = deliverWithOrder.getLogisticsOrderUid();
                int logisticsOrderType = deliverWithOrder.getLogisticsOrderType();
                String logisticsPlatform = deliverWithOrder.getLogisticsPlatform();

                order.setState(state);
                order.setLogisticsOrderUid(logisticsOrderUid);
                order.setLogisticsOrderType(logisticsOrderType);
                order.setLogisticsPlatform(logisticsPlatform);

                updateStateButtons(order.getState());
                OrderHelper.queryLogisticsOrderDetail(logisticsOrderUid, Integer.valueOf(102), new DeliveryInfoCallback());
            }
        }
    }

    private void exit() {
        // Returns the order as it now stands to the starting screen under args_order with
        // RESULT_OK, whether or not anything changed.
        Intent intent = new Intent();
        intent.putExtra("args_order", order);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData apiRespondData) {
        String tag = apiRespondData.getTag();
        // Replies whose tag is not in handlerTags are ignored. Each request method here calls
        // addHandlerTag with the tag it sends, so only this screen's requests get past this check.
        if (!handlerTags.contains(tag)) {
            return;
        }

        // The member reply is matched first, then any tag containing web_order_refund, and every
        // other tag falls through to the order-state branch.
        if (tag.equals(this.tag + memberInfoTag)) {
            if (apiRespondData.isSuccess()) {
                SdkCustomerSearch result = (SdkCustomerSearch) apiRespondData.getResult();
                List<SdkCustomer> cus = result.getSdkCustomers();
                // Only the customer whose number equals the order's is cached, keyed by the order
                // number. Checkout is requested even when no customer matches.
                for (SdkCustomer c : cus) {
                    if (c.getNumber().equals(order.getCustomerNumber())) {
                        TicketCustomer customer = new TicketCustomer(c, order.getOrderNo());
                        CustomerCache.getInstance().saveCustomer(customer);
                        break;
                    }
                }
                requestCheckoutOrder(order.getOrderNo());
            } else {
                hideLoading();
                sendCode(R.string.web_order_customer_error);
            }
        }else if (tag.contains("web_order_refund")) {
            // A successful refund response continues with the order cancel request.
            if (!apiRespondData.isSuccess()) {
                hideLoading();
                String[] messages = apiRespondData.getMessages();
                if (messages != null && messages.length > 0) {
                    sendMessage(messages[0]);
                }
                return;
            }
            sendCode(R.string.refund_success);
            requestCancelOrder(order.getOrderNo());
            return;
        }else {
            // Order-state replies carry an OrderStateResult. For each of the four request tags,
            // its state is written to the buttons, the database and the order.
            final int orderId = order.getId();

            if (apiRespondData.isSuccess()) {
                OrderStateResult result = (OrderStateResult) apiRespondData.getResult();
                if (result != null) {
                    int state = result.getState();
                    int payType = order.getPayType();
                    int isDirty = result.getIsDirty();
                    // A cancel reply also clears the local receipt and, when the screen was opened
                    // with a hangReceipt, closes the screen.
                    if (tag.equals(this.tag + cancelOrderTag)) {
                        updateStateButtons(state);

                        OrderDataManager.getInstance().updateState(orderId, state);
                        order.setState(state);
                        notifyOrderChanged();
                        hideLoading();
                    } else if (tag.equals(this.tag + receivedOrderTag)) {
                        updateStateButtons(state);

                        //更新订单状态
                        OrderDataManager.getInstance().updateState(orderId, state);
                        order.setState(state);
                        hideLoading();
                    } else if (tag.equals(this.tag + deliveryOrderTag)) {
                        // The ticket is submitted here only for delivery types 0 and 4, and only
                        // if requestDelivery has not already submitted it.
                        if (!deliverOrderSent) {
                            if (order.getDeliveryType() == 0 || order.getDeliveryType() == 4) {
                                OrderHelper.submitOrderTicket(order);
                            }
                        }

                        updateStateButtons(state);

                        //更新订单状态
                        OrderDataManager.getInstance().updateState(orderId, state);
                        order.setState(state);
                        hideLoading();

                        // For payType 2 the user is offered checkout right away; confirming calls
                        // performClick on the checkout button, which runs the same onClick path as
                        // a tap.
                        if (payType == 2) {
                            WarningDialog diag = WarningDialog.newInstanceWithResTitle(R.string.takeout_order_checkout_warning, R.string.takeout_order_checkout_warning_desc);
                            diag.setCancelText(RequestQueue.getInstance().getResources().getString(R.string.takeout_order_checkout_warning_not));
                            diag.setOkText(RequestQueue.getInstance().getResources().getString(R.string.takeout_order_checkout_warning_yes));
                            diag.setCallback(new BaseDialogFragment.DialogCallback() {
                                @Override
                                public void onCancelled() {
                                    Logger.debug("takeout", "发货成功 下次再说");
                                }

                                @Override
                                public void onResult(Intent data) {
                                    Logger.debug("takeout", "发货成功，收银单据");
                                    orderCheckoutTv.performClick();
                                }

                                @Override
                                public void onDismissed() {

                                }
                            });
                            diag.showFromActivity(this);
                        }
                    } else if (tag.equals(this.tag + checkoutOrderTag)) {
                        hideLoading();
                        updateStateButtons(state);
                        OrderDataManager.getInstance().updateState(orderId, state);
                        order.setState(state);
                        hideLoading();

                        // A non-zero isDirty only shows the already-checked-out notice; no
                        // state-based follow-up runs for it.
                        if (isDirty == 0) {
                            // Other pay types load the order into the cart, open its order detail
                            // and clear the local receipt. For payType 2 a ticket is built, and a
                            // dialog offers printing or finishing. Its cancel button carries the
                            // print label, so onCancelled is the print path.
                            if (payType != 2) {
                                OrderHelper.loadOrderIntoCart(order);
                                OrderQueryHelper.openOrderDetail(this, order);
                                notifyOrderChanged();
                            } else {
                                ArrayList<SdkTicketItem> items = new ArrayList<>();
                                final Ticket ticket = OrderHelper.buildTicketWithItems(order, items, hangReceipt != null);

                                WarningDialog diag = WarningDialog.newInstanceWithResTitle(R.string.takeout_order_online, R.string.takeout_order_checkout_complete_desc);
                                diag.setCancelText(RequestQueue.getInstance().getResources().getString(R.string.takeout_order_checkout_print));
                                diag.setOkText(RequestQueue.getInstance().getResources().getString(R.string.takeout_order_checkout_completed));
                                diag.setCallback(new BaseDialogFragment.DialogCallback() {
                                    @Override
                                    public void onCancelled() {
                                        Logger.debug("takeout", "收银成功！打印小票");

                                        List<Product> productForExchange = OrderHelper.buildProducts(order);
                                        PrintService.getInstance().addPrintJob(new PrintTicketEvent(ticket, productForExchange, 0, null));
                                        notifyOrderChanged();
                                    }

                                    @Override
                                    public void onResult(Intent data) {
                                        Logger.debug("takeout", "收银成功！直接完成");
                                        notifyOrderChanged();
                                    }

                                    @Override
                                    public void onDismissed() {

                                    }
                                });
                                diag.showFromActivity(this);
                            }

                            // The local receipt is deleted after either path, using the state from
                            // this reply.
                            OrderHelper.deleteWebReceipt(order.getDeliveryType(), state, order.getOrderNo());
                        } else {
                            sendCode(R.string.takeout_order_have_checkouted);
                        }
                    }
                } else {
                    hideLoading();
                }
            } else {
                // On failure the first message is shown. If the reply still carries a state, it is
                // applied as in a success, and states 3 or 4 also run notifyOrderChanged.
                String[] messages = apiRespondData.getMessages();
                if (messages != null && messages.length > 0) {
                    sendMessage(messages[0]);
                }
                OrderStateResult result = (OrderStateResult) apiRespondData.getResult();
                if (result != null) {
                    int state = result.getState();

                    if (state == 3 || state == 4) {
                        notifyOrderChanged();
                    }

                    updateStateButtons(state);

                    //更新订单状态
                    OrderDataManager.getInstance().updateState(orderId, state);
                    order.setState(state);
                }

                hideLoading();
            }
        }
    }

    /**
     * 处理接单状态
     *
     * @param event TakeOutOrderAutoEvent
     */
    @Subscribe
    public void onTakeOutOrderAutoEvent(TakeOutOrderAutoEvent event) {
        int state = event.getState();
        String orderNo = event.getOrderNo();
        // Events for other order numbers are ignored. For this order the new state updates only
        // the in-memory order and the buttons, not the database.
        if (orderNo.equals(order.getOrderNo())) {
            Logger.debug("takeout", "Detail onTakeOutOrderAutoEvent");
            int odlState = order.getState();
            order.setState(state);
            updateStateButtons(state);
        }
    }

    public void requestCancelOrder(String orderNo) {
        // The reply is handled in onHttpRespond under the cancel tag, which updates the state and
        // runs notifyOrderChanged.
        postOrderRequest(HttpConfig.apiRoot + "pos/v1_02/order/cancel", orderNo, tag + cancelOrderTag);
    }

    private void requestReceiveOrder(String orderNo) {
        postOrderRequest(HttpConfig.apiRoot + "pos/v1_02/order/neworderconfirm", orderNo, tag + receivedOrderTag);
    }

    private void queryMemberInfo(String customerNumber) {
        // Searches customers by number using the default params, and the reply reaches the member
        // branch of onHttpRespond.
        String url = HttpConfig.buildUrl(HttpConfig.apiRoot, "pos/v1/customer/queryCustomerPage");
        Map<String, String> map = new HashMap<>(HttpConfig.defaultParams);
        map.put("number", customerNumber);
        ApiRequest apiRequest = new ApiRequest(url, map, SdkCustomerSearch.class, tag + memberInfoTag);
        RequestQueue.getRequestQueue().add(apiRequest);
        addHandlerTag(this.tag + memberInfoTag);
    }

    private void requestShipOrder(String orderNo) {
        postOrderRequest(HttpConfig.apiRoot + "pos/v1_02/order/ship", orderNo, tag + deliveryOrderTag);
    }

    private void requestCheckoutOrder(String orderNo) {
        postOrderRequest(HttpConfig.apiRoot + "pos/v1_02/order/complete", orderNo, tag + checkoutOrderTag);
    }

    /**
     * Every order action posts the default params plus orderNo and expects an OrderStateResult
     * under the given tag. An empty order number sends nothing and registers no tag.
     */
    public void postOrderRequest(String url, String orderNo, String tag) {
        if (!TextUtils.isEmpty(orderNo)) {
            // A new HashMap copies the defaults, so putting orderNo here leaves
            // HttpConfig.defaultParams unchanged.
            Map<String, String> map = new HashMap<>(HttpConfig.defaultParams);
            map.put("orderNo", orderNo);
            ApiRequest apiRequest = new ApiRequest(url, map, OrderStateResult.class, tag);
            RequestQueue.getRequestQueue().add(apiRequest);
            Logger.debug("takeout", "add request!!!! == " + tag);
            addHandlerTag(tag);
        }
    }

    private void notifyOrderChanged() {
        // Deletes the local web receipt for the order's current delivery type, state and number.
        // The screen stays open unless it was opened with a hangReceipt.
        if (order != null) {
            OrderHelper.deleteWebReceipt(order.getDeliveryType(), order.getState(), order.getOrderNo());

            //从挂单进入时返回RESULT_OK并关闭
            if (hangReceipt != null) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    /**
     * Adapts the order's items to the product list and reuses row views through the holder stored
     * in each view's tag.
     */
    class ProductAdapter extends BaseAdapter {
        private Context mContext;
        private List<Item> items;

        public ProductAdapter(Context mContext, List<Item> items) {
            this.mContext = mContext;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ProductViewHolder holder;

            // A row is inflated only when no recycled view is offered; a recycled view already
            // carries its holder in its tag.
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.adapter_takeout_detail, parent, false);
                holder = new ProductViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ProductViewHolder) view.getTag();
            }

            Item item = items.get(position);
            holder.bindItem(item);

            return view;
        }

        class ProductViewHolder {
            @Bind(R.id.name_tv)
            TextView nameTv;
            @Bind(R.id.remark_tv)
            TextView remarkTv;
            @Bind(R.id.qty_tv)
            TextView qtyTv;

            public ProductViewHolder(View view) {
                ButterKnife.bind(this, view);
            }

            public void bindItem(Item item) {
                String name = item.getProductName();
                BigDecimal quantity = item.getProductQuantity();

                // For sources that are not take-out ones, the locally enabled product's attribute
                // text is appended in brackets, so a name Latte with the attribute Large shows as
                // Latte(Large). A product not found locally keeps its plain name.
                if (!OrderHelper.isTakeoutSource(order.getOrderSource())) {
                    SdkProduct p = ProductDb.getInstance().getEnabledProductByUid(item.getProductUid());
                    if (p != null) {
                        String attr = SellingManager.getProductAttributeTextSimple(p);
                        if (!TextUtils.isEmpty(attr)) {
                            name += "(" + attr + ")";
                        }
                    }
                }

                nameTv.setText(name);

                // The remark line joins the item's attribute names with its comment and is hidden
                // when the result is empty.
                String remark = OrderHelper.joinAttributeNames(item.getAttributes(), item.getComment());
                if (!TextUtils.isEmpty(remark)) {
                    remarkTv.setVisibility(View.VISIBLE);
                    remarkTv.setText(remark);
                } else {
                    remarkTv.setVisibility(View.GONE);
                }

                // The quantity is truncated to an integer, so 1.5 shows as x1.
                qtyTv.setText("x" + quantity.intValue());
            }
        }
    }

    private void showDeliverStatus(LogisticsOrderDistributionInfo info) {
        int dispatcherCode = OrderHelper.getDeliverTypeCode(order.getLogisticsPlatform());
        deliverTypeIv.setImageResource(ViewHelper.getLogoRes(dispatcherCode));
        deliverTypeTv.setText(OrderHelper.getDeliverNameByPlatform(order.getLogisticsPlatform()));

        // The drawable and colour are reset first because an earlier call may have left the
        // failure look on this view.
        deliverStatusTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        deliverStatusTv.setTextColor(ViewHelper.getColor(R.color.deliver_status_color));

        Drawable drawableLeft;
        int status = info.getCurrentStatus();
        // Statuses -1 and 101 show the failure text with an error icon, and 101 also shows the
        // server's content or a generic failure notice. Any status not listed keeps the text
        // already on screen.
        switch (status) {
            case -1:
                drawableLeft = getResources().getDrawable(R.drawable.error_deliver);
                deliverStatusTv.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
                deliverStatusTv.setCompoundDrawablePadding(ViewHelper.dpToPx(8));
                deliverStatusTv.setText(getString(R.string.deliver_fail));
                deliverStatusTv.setTextColor(ViewHelper.getColor(R.color.deliver_fail_color));
                break;
            case 1: //等待接单
                deliverStatusTv.setText(ViewHelper.getString(R.string.deliver_waiting_receive));
                break;
            case 2: //等待重新接单
                deliverStatusTv.setText(ViewHelper.getString(R.string.deliver_waiting_retry_receive));
                break;
            case 5: //等待取餐
                deliverStatusTv.setText(ViewHelper.getString(R.string.deliver_waiting_take));
                break;
            case 10: //配送中
                String statusStr = ViewHelper.getString(R.string.delivering_info, info.getDeliverName(), info.getDeliverTel());
                SpannableString spannableString = new SpannableString(statusStr);
                // The first six characters get the status colour at 16 dp and the rest get the
                // order-number colour at 12 dp, so the formatted string needs at least six
                // characters.
                spannableString.setSpan(new ForegroundColorSpan(ViewHelper.getColor(R.color.deliver_status_color)), 0, 6, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(ViewHelper.getColor(R.color.deliver_order_no_color)), 6, statusStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                spannableString.setSpan(new AbsoluteSizeSpan(16, true), 0, 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new AbsoluteSizeSpan(12, true), 6, statusStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                deliverStatusTv.setText(spannableString);
                break;
            case 100:
                Integer orderState = order.getState();
                // A finished delivery also sends the ship request unless the order state is 8, 2
                // or 4, and its reply then updates the order state through onHttpRespond.
                if (orderState != 8 && orderState != 2 && orderState != 4) {
                    showLoadingRes(R.string.takeout_order_deliverying);
                    requestShipOrder(order.getOrderNo());
                }

                String updateTime = info.getUpdateTime();
                // Characters 5 to 15 of the update time are shown; for text laid out as yyyy-MM-dd
                // HH:mm:ss, that is MM-dd HH:mm.
                deliverStatusTv.setText(ViewHelper.getString(R.string.deliver_success, updateTime.substring(5, 16)));
                break;
            case 101: //配送失败
                String content = info.getContent();
                if (StringUtils.isNotEmpty(content)) {
                    RequestQueue.getInstance().sendMessage(content);
                } else {
                    RequestQueue.getInstance().sendCode(R.string.deliver_fail);
                }
                drawableLeft = getResources().getDrawable(R.drawable.error_deliver);
                deliverStatusTv.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
                deliverStatusTv.setCompoundDrawablePadding(ViewHelper.dpToPx(8));
                deliverStatusTv.setText(getString(R.string.deliver_fail));
                deliverStatusTv.setTextColor(ViewHelper.getColor(R.color.deliver_fail_color));
                break;
        }
    }

    /**
     * 获取配送物品类型
     */
    private void requestGoodsTypes() {
        // Fetches cargo types for a fixed platform key. A failed reply shows its first message and
        // an empty list shows a notice; otherwise the list is kept in cargoTypes and shown in a
        // picker whose title sends the choice back through onActivityResult.
        OrderHelper.queryPlatformConstants("ShunFeng", Integer.valueOf(104), new ApiCallback() {
            @Override
            public void success(ApiRespondData respondData) {
                if (!respondData.isSuccess()) {
                    String[] msg = respondData.getMessages();
                    Logger.debug("takeout", " error message : " + msg);

                    if (msg != null && msg.length > 0) {
                        RequestQueue.getInstance().sendMessage(msg[0]);
                    }
                    return;
                }

                DeliverGoodsType constants = (DeliverGoodsType) respondData.getResult();
                if (constants == null || ListUtil.isEmpty(constants.getCargoTypes())) {
                    sendCode(R.string.can_not_get_message);
                    return;
                }

                cargoTypes = constants.getCargoTypes();
                ArrayList<SingleItemSelectBean> cargoList = new ArrayList<>();
                for (int i = 0; i < cargoTypes.size(); i++) {
                    cargoList.add(new SingleItemSelectBean(cargoTypes.get(i).getTypeName()));
                }

                ActivityLauncher.openSingleItemButtonSelect(activeInstance, getString(R.string.title_deliver_goods_type), cargoList, -1, getString(R.string.deliver));
            }

            @Override
            public void error(ApiRespondData respondData) {
                String[] msg = respondData.getMessages();
                Logger.debug("takeout", " error message : " + msg);

                if (msg != null && msg.length > 0) {
                    RequestQueue.getInstance().sendMessage(msg[0]);
                }
            }
        });
    }

    /**
     * 显示配送包装确认对话框
     */
    private void showPackageDialog(final int dispatcher) {
        // Asks for package count, weight and platform packing through DeliveryFeeHelper. A count
        // above zero stores all three on the order, with packing stored as 1 or 0, and starts
        // requestDelivery; a count of zero or less does nothing.
        DeliveryFeeHelper.requestDeliveryFee(this, order.getTotalQuantity(), OrderHelper.getDeliverName(dispatcher), new DeliverPackageFragment.ConfirmListener() {
            @Override
            public void onConfirm(BigDecimal cargoNum, BigDecimal cargoWeight, boolean isNeedPackage) {
                if (cargoNum.compareTo(NumberUtils.ZERO) > 0) {
                    Logger.logValues("打包信息：数量=", cargoNum, "，重量=", cargoWeight, "，平台打包=", isNeedPackage);

                    order.setCargoNum(cargoNum);
                    order.setCargoWeight(cargoWeight);
                    order.setIsNeedPackage(isNeedPackage ? 1 : 0);
                    requestDelivery();
                }
            }
        });
    }

    private void requestDelivery() {
        showLoadingRes(R.string.deliver_loading);
        // The new uid is generated locally before the request and stays in the field; the later
        // detail queries and saveDeliverOrder both use it.
        logisticsOrderUid = NumberUtils.generateTimestampId();
        OrderHelper.addLogisticsOrder(order, logisticsOrderUid, Integer.valueOf(101), new ApiCallback() {
            @Override
            public void success(ApiRespondData respondData) {
                hideLoading();
                if (!respondData.isSuccess()) {
                    String[] msg = respondData.getMessages();
                    Logger.debug("takeout", " error message : " + msg);
                    if (msg != null && msg.length > 0) {
                        WarningDialog diag = WarningDialog.newInstance(ViewHelper.getString(R.string.title_deliver_fail), msg[0]);
                        diag.setSingleButton(true);
                        diag.showFromActivity(TakeOutDetailActivity.this);
                    }
                    return;
                }

                // The returned logistics order is held in deliverOrder until DeliveryInfoCallback
                // sees a detail status other than -1 and saves it to the order.
                deliverOrder = (TakeoutDeliverOrder) respondData.getResult();
                updateStateButtons(101);

                // Delivery types 0 and 4 submit the order ticket now and set deliverOrderSent, so
                // the later ship reply skips that step.
                if (order.getDeliveryType() == 0 || order.getDeliveryType() == 4) {
                    OrderHelper.submitOrderTicket(order);
                    deliverOrderSent = true;
                }

                deliverLl.setVisibility(View.VISIBLE);
                lineFl.setVisibility(View.VISIBLE);

                OrderHelper.queryLogisticsOrderDetail(logisticsOrderUid, Integer.valueOf(102), new DeliveryInfoCallback());
            }

            @Override
            public void error(ApiRespondData respondData) {
                hideLoading();
                String[] msg = respondData.getMessages();
                Logger.debug("takeout", " error message : " + msg);

                if (msg != null && msg.length > 0) {
                    RequestQueue.getInstance().sendMessage(msg[0]);
                }
            }
        });
    }

    public void saveDeliverOrder(TakeoutDeliverOrder logisticsOrder) {
        // Marks the order as delivering (101) with logistics type 0, the current uid and the
        // platform taken from the logistics order, then saves it to the database.
        order.setState(101);
        order.setLogisticsOrderUid(logisticsOrderUid);
        order.setLogisticsOrderType(0);
        order.setLogisticsPlatform(logisticsOrder.getLogisticsPlatform());
        OrderDataManager.getInstance().updateOrder(order);
    }

    /**
     * Shared by every logistics detail query on this screen. A successful reply saves a pending
     * deliverOrder when the detail status is not -1, then always clears deliverOrder, and shows
     * the last distribution entry if there is one.
     */
    class DeliveryInfoCallback implements ApiCallback {
        @Override
        public void success(ApiRespondData respondData) {
            if (!respondData.isSuccess()) {
                String[] msg = respondData.getMessages();
                Logger.debug("takeout", " error message : " + msg);

                if (msg != null && msg.length > 0) {
                    RequestQueue.getInstance().sendMessage(msg[0]);
                }
                return;
            }

            TakeoutDeliverOrderDetail detail = (TakeoutDeliverOrderDetail) respondData.getResult();
            if (detail != null && detail.getStatus() != -1 && deliverOrder != null) {
                saveDeliverOrder(deliverOrder);
            }
            deliverOrder = null;

            if (detail != null && detail.getDistributionInfos() != null && detail.getDistributionInfos().length > 0) {
                LogisticsOrderDistributionInfo[] infos = detail.getDistributionInfos();
                TakeOutDetailActivity.this.showDeliverStatus(infos[infos.length - 1]);
            }
        }

        @Override
        public void error(ApiRespondData respondData) {
            String[] msg = respondData.getMessages();
            Logger.debug("takeout", " error message : " + msg);

            if (msg != null && msg.length > 0) {
                RequestQueue.getInstance().sendMessage(msg[0]);
            }
        }
    }

}
