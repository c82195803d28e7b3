/*
 * Shows one stored sale or refund ticket together with its refund tickets, and runs the reverse,
 * refund, reprint and payment-status query actions for it. onCreate loads the ticket named by the
 * uid extra, adds the non-reversed tickets whose sellTicketUid points at it, and loads one item
 * list per ticket. refreshView then fills the header, items, totals, payment rows and button
 * states from that state. A reverse first goes through tryRemoteReverse, which returns true when
 * it has sent a tagged HTTP request. The reply arrives in onHttpRespond, which calls
 * doLocalReverse. doLocalReverse may instead hand off to an external payment screen, whose answer
 * comes back through onActivityResult. The caller receives result 1 when stock was reused and
 * RESULT_OK otherwise.
 */
package cn.valririo.www.android_phone_pos.activity.history;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.sync.entity.SyncCate;
import cn.valririo.www.android_phone_pos.PosConstants;
import cn.valririo.www.android_phone_pos.activity.checkout.CheckoutPayLauncher;
import cn.valririo.www.android_phone_pos.activity.comm.AuthDialog;
import cn.valririo.www.android_phone_pos.activity.comm.NetWarningDialog;
import cn.valririo.www.android_phone_pos.activity.comm.ReverseTicketDialog;
import cn.valririo.www.android_phone_pos.activity.hang.HistoryOrderItemAdapter;
import cn.valririo.www.android_phone_pos.activity.weborder.OrderQueryHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.app.CurrencyConfig;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.checkout.SellingManager;
import cn.valririo.www.checkout.TicketSession;
import cn.valririo.www.customer.CustomerUtils;
import cn.valririo.www.customer.OnlinePayApi;
import cn.valririo.www.customer.RefundApi;
import cn.valririo.www.database.OrderDataManager;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.database.ThirdPartyPaymentDao;
import cn.valririo.www.database.TicketDao;
import cn.valririo.www.database.TicketItemDao;
import cn.valririo.www.hardware.payment_equipment.PaymentResult;
import cn.valririo.www.hardware.socket.DelayedTask;
import cn.valririo.www.hardware.receipt.KitchenTicketTask;
import cn.valririo.www.hardware.receipt.PrintTicketEvent;
import cn.valririo.www.hardware.receipt.TicketPrintedEvent;
import cn.valririo.www.manager.CheckoutHelper;
import cn.valririo.www.network.NetworkUtil;
import cn.valririo.www.helper.ProductCacheUtil;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.KitchenOrder;
import cn.valririo.www.mo.LocalUserPrinter;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkThirdPartyPayment;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.service.net.PrintService;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.view.NonScrollListView;
import cn.valririo.www.view.StaticExpandableListView;
import cn.valririo.www.vo.ProductOrderAndItems;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.SdkTicketPayment;

import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.grantland.widget.AutofitTextView;

public class HistoryOrderDetailActivity extends BaseActivity {
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_tv)
    TextView rightTv;
    @Bind(R.id.table_tv)
    TextView tableTv;
    @Bind(R.id.table_ll)
    LinearLayout tableLl;
    @Bind(R.id.customer_tv)
    TextView customerTv;
    @Bind(R.id.customer_ll)
    LinearLayout customerLl;
    @Bind(R.id.remark_tv)
    TextView remarkTv;
    @Bind(R.id.remark_ll)
    LinearLayout remarkLl;
    @Bind(R.id.history_order_els)
    StaticExpandableListView historyOrderEls;
    @Bind(R.id.qty_tv)
    TextView qtyTv;
    @Bind(R.id.amount_tv)
    TextView amountTv;
    @Bind(R.id.deliver_fee_tv)
    TextView deliverFeeTv;
    @Bind(R.id.discount_tv)
    TextView discountTv;
    @Bind(R.id.pay_amount_tv)
    TextView payAmountTv;
    @Bind(R.id.payments_ls)
    NonScrollListView paymentsLs;
    @Bind(R.id.real_take_tv)
    TextView realTakeTv;
    @Bind(R.id.subtotal_ll)
    LinearLayout subtotalLl;
    @Bind(R.id.data_ls)
    ScrollView dataLs;
    @Bind(R.id.refund_btn)
    TextView refundBtn;
    @Bind(R.id.reverse_btn)
    TextView reverseBtn;
    @Bind(R.id.print_btn)
    TextView printBtn;
    @Bind(R.id.car_info_ll)
    LinearLayout carInfoLl;
    @Bind(R.id.refund_dv)
    View refundDv;
    @Bind(R.id.refund_qty_tv)
    TextView refundQtyTv;
    @Bind(R.id.refund_payment_tv)
    TextView refundPaymentTv;
    @Bind(R.id.refund_amount_tv)
    TextView refundAmountTv;
    @Bind(R.id.refund_ll)
    LinearLayout refundLl;
    @Bind(R.id.pay_ll)
    LinearLayout payLl;
    @Bind(R.id.deliver_fee_ll)
    LinearLayout deliverFeeLl;
    @Bind(R.id.tax_fee_ll)
    LinearLayout taxFeeLl;
    @Bind(R.id.tax_fee_tv)
    TextView taxFeeTv;
    @Bind(R.id.service_fee_ll)
    LinearLayout serviceFeeLl;
    @Bind(R.id.service_fee_tv)
    TextView serviceFeeTv;
    @Bind(R.id.discount_ll)
    LinearLayout discountLl;
    @Bind(R.id.query_btn)
    TextView queryBtn;
    @Bind(R.id.real_take_text)
    TextView realTakeText;
    @Bind(R.id.shipping_fee_ll)
    LinearLayout shippingFeeLl;
    @Bind(R.id.shipping_fee_tv)
    TextView shippingFeeTv;
    @Bind(R.id.surcharge_ll)
    LinearLayout surchargeLl;
    @Bind(R.id.surcharge_tv)
    TextView surchargeTv;
    @Bind(R.id.tipping_ll)
    LinearLayout tippingLl;
    @Bind(R.id.tipping_tv)
    TextView tippingTv;
    /**
     * Index 0 is always the ticket being shown, and any later entries are its non-reversed refund
     * tickets in query order. ticketItemGroups runs parallel to this list, index for index.
     */
    private List<Ticket> orderTickets;
    /**
     * Holds only the shown ticket's items (ticketItemGroups.get(0)). Totals, reversal, reprint and
     * kitchen printing all use this list and never the refund tickets' items.
     */
    private List<SdkTicketItem> ticketItems;
    /**
     * One item list per entry of orderTickets, at the same index. onCreate finishes the screen
     * rather than store an empty group.
     */
    private List<List<SdkTicketItem>> ticketItemGroups;
    private Ticket ticket;
    /**
     * Cached once in onCreate from ticket.getSdkTicket(). refreshView and the refund helpers
     * sometimes read orderTickets.get(0).getSdkTicket() instead.
     */
    private SdkTicket sdkTicket;
    private long uid;
    /**
     * Sum of the refund tickets' totals, written by refreshRefundInfo and handed to the refund
     * screen by startRefund. It stays zero when no refund block is shown.
     */
    private BigDecimal refundAmount = BigDecimal.ZERO;
    /**
     * refreshView sets it back to true on each run and clears it when any item has a pass-product
     * discount. It disables the refund button and hides the reuse-stock choice in the reverse
     * dialog.
     */
    private boolean refundable = true;
    /**
     * Set by refreshView when any payment has code 19 and never cleared afterwards. Like a
     * non-refundable ticket, it hides the reuse-stock choice in the reverse dialog.
     */
    private boolean hasSpecialPay = false;
    /**
     * Records which reverse-dialog button was pressed. It is read again when an async answer
     * arrives (onHttpRespond, onActivityResult) to decide whether loadTicket runs and whether the
     * result is 1 or RESULT_OK.
     */
    private boolean reuseStock = false;
    /**
     * Limits the customer lookup in tryRemoteReverse to once per screen. Once the lookup succeeds,
     * later calls go straight on to the order and payment checks.
     */
    private boolean customerFetched = false;
    private SdkCustomer sdkCustomer = null;
    /**
     * The web order matched by the ticket's web order number in refreshView, or null. It drives
     * the order source, the pay-type-2 rules and the mini-app refund. A successful
     * web_order_refund sets it back to null.
     */
    private ProductOrderAndItems productOrder;
    /**
     * The remark typed in the reverse dialog, or null. It is written to the ticket just before the
     * local reverse, whether that happens in doLocalReverse or after a successful external
     * reverse.
     */
    private String reverseRemark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_order_detail);
        ButterKnife.bind(this);
        registerBus();

        // 0 is the default for a missing extra, so both a missing uid and an explicit uid of 0 end
        // the screen with the ticket error.
        uid = getIntent().getLongExtra("uid", 0);
        if (uid == 0) {
            sendCode(R.string.error_ticket);
            finish();
            return;
        }

        // The uid goes in as a bound string argument, and only the first matching row is used.
        List<Ticket> tickets = TicketDao.getInstance().query("uid=?", new String[]{uid + ""});
        if (ListUtil.isEmpty(tickets)) {
            sendCode(R.string.error_ticket);
            finish();
            return;
        }

        ticket = tickets.get(0);
        sdkTicket = ticket.getSdkTicket();

        // Loads the refund tickets that point at this sale. Reversed refunds are filtered out, so
        // they are neither listed nor counted in the refunded total.
        List<Ticket> refTickets = TicketDao.getInstance().query("sellTicketUid=? AND reversed=0", new String[]{
                ticket.getSdkTicket().getUid() + ""
        });

        // The +1 leaves room for the sale itself, which is always placed first.
        orderTickets = new ArrayList<>(refTickets.size() + 1);
        orderTickets.add(0, ticket);
        if (ListUtil.isNotEmpty(refTickets)) {
            orderTickets.addAll(refTickets);
        }

        ticketItemGroups = new ArrayList<>(orderTickets.size());
        for (Ticket tt : orderTickets) {
            SdkTicket et = tt.getSdkTicket();
            List<SdkTicketItem> mItems = TicketItemDao.getInstance().queryItems("ticketUid=?", new String[]{et.getUid() + ""});
            // If any ticket, including a refund ticket, has no items, the whole screen closes with
            // the ticket error, so partial data is never shown.
            if (!ListUtil.isNotEmpty(mItems)) {
                sendCode(R.string.error_ticket);
                finish();
                return;
            }

            ticketItemGroups.add(mItems);
        }

        ticketItems = ticketItemGroups.get(0);

        // Hidden before the first refreshView. refreshView never touches discountLl, so the
        // discount row stays hidden for the life of the screen.
        if (KeyboardUtil.isDiscountHidden()) {
            discountLl.setVisibility(View.GONE);
        }

        refreshView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug("requestCode = " + requestCode + ", resultCode = " + resultCode);

        // Only two request codes are handled. Any other is just logged.
        switch (requestCode) {
            // When this request returns RESULT_OK, RESULT_OK is passed on to this screen's caller
            // and the screen closes. Any other result leaves the screen open.
            case 57: {
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            }

            // Answer from the external payment screen. The operation extra says which action it
            // reports and defaults to 16843, the reverse branch, when it is absent.
            case 16841: {
                // No data (the terminal screen closed without an answer) leaves the ticket as it is.
                if (data == null) {
                    break;
                }
                PaymentResult result = (PaymentResult) data.getSerializableExtra("payResultData");
                int operation = data.getIntExtra("operation", 16843);
                Logger.debug("chl", "operation  === " + operation);
                if (resultCode == RESULT_OK) {
                    // External reverse confirmed. The same local steps as doLocalReverse follow:
                    // store the remark, reverse the ticket in RamStatic, print with mode 6, and
                    // call loadTicket when stock is reused. The receipt is skipped under one
                    // company setting.
                    if (operation == 16843) {// 退货
                        sendCode(R.string.refund_success);
                        if (reverseRemark != null) {
                            ticket.setReverRemark(reverseRemark);
                        }
                        RamStatic.shared.reverseTicket(ticket, ticketItems);
                        if (!SettingsLoader.company.equals("ump")) {
                            SellingManager.printTicket(ticket, ticketItems, 6);
                        }
                        if (reuseStock) {
                            RamStatic.shared.loadTicket(ticket, ticketItems);
                            setResult(1);
                        } else {
                            setResult(RESULT_OK);
                        }
                        finish();
                        return;
                    } else if (operation == 16848) {
                        sendCode(R.string.reprint_success);
                        reprintWithAuth();
                    } else {
                        // Any other operation is a payment-status answer. Code 0 means paid, -1
                        // means failed, and any other code leaves the payment unconfirmed.
                        int code = result.getResultCode();
                        if (code == 0) {
                            // 刷卡支付成功
                            sendCode(R.string.pay_success);
                            // Undoes what refreshView did for an unconfirmed payment: printing is
                            // enabled again, the paid label is shown and the query button is
                            // hidden. Reverse is always re-enabled, but refund only when
                            // extRefundEnabled is on.
                            printBtn.setEnabled(true);
                            realTakeText.setText(R.string.product_real_take);
                            queryBtn.setVisibility(View.GONE);
                            if (!reverseBtn.isEnabled()) {
                                reverseBtn.setEnabled(true);
                            }
                            if (PosConstants.extRefundEnabled && !refundBtn.isEnabled()) {
                                refundBtn.setEnabled(true);
                            }
                            // Under one company setting, the serial of the first third-party
                            // payment is appended to the remark in parentheses. For example,
                            // remark "note" with serial "123" becomes "note(123)", and a null
                            // remark becomes just "123".
                            if (SettingsLoader.company.equals("ump")) {
                                SdkThirdPartyPayment sdkThirdPartyPayment = (SdkThirdPartyPayment) result.getThirdPartyPayments().get(0);
                                String sn = sdkThirdPartyPayment.getSn();
                                Logger.debug("chl", "thirdPaySn >>> " + sn);
                                String remark = ticket.getRemark();
                                if (remark != null) {
                                    remark += "(" + sn + ")";
                                } else {
                                    remark = sn;
                                }
                                ticket.setRemark(remark);
                            }

                            // State 1 replaces 10 or 11. refreshView treats only those two states
                            // specially, so later redraws show the ticket as paid.
                            ticket.setSentState(1);

                            // If the payment screen returns the payment it used, that payment
                            // replaces every existing payment on the ticket. Both the ticket total
                            // and the take money are set to its amount, and the screen is redrawn.
                            SdkTicketPayment sdkTicketPayment = (SdkTicketPayment) data.getSerializableExtra("pay_type");
                            if (sdkTicketPayment != null) {
                                List<SdkTicketPayment> sdkTicketPayments = new ArrayList<>(1);
                                sdkTicketPayments.add(sdkTicketPayment);
                                ticket.setSdkTicketpayments(sdkTicketPayments);
                                ticket.getSdkTicket().setTotalAmount(sdkTicketPayment.getAmount());
                                ticket.setTakeMoney(sdkTicketPayment.getAmount());
                                refreshView();
                            }
                            // Stores the new state and any replaced payment, then queues receipt
                            // and kitchen printing for the now-paid ticket.
                            TicketDao.getInstance().update(ticket);
                            printTicketJobs(result.getThirdPartyPayments());
                        } else if (code == -1) {
                            // 刷卡支付失败
                            sendMessage(result.getErrorMsg());
                            // After a failed payment, printing stays disabled and the failed label
                            // is shown, matching what refreshView shows for state 11.
                            printBtn.setEnabled(false);
                            realTakeText.setText(R.string.history_order_pay_fail);
                            queryBtn.setVisibility(View.GONE);
                            //更新本地数据
                            ticket.setSentState(11);
                            TicketDao.getInstance().update(ticket);
                        } else {
                            // 结果状态不确定
                            sendCode(R.string.history_order_query_unconfirm);
                        }
                    }
                } else {
                    // 刷卡失败
                    sendMessage(result.getErrorMsg());

                    // When the external screen returns a non-OK result for a reprint, the receipt
                    // is still reprinted locally after the error message.
                    if (operation == 16848) {
                        reprintWithAuth();
                    }
                }
                break;
            }
        }
    }

    /**
     * Code -20001 always shows the online-pay label. Otherwise the first configured pay method
     * with the same code supplies the display name, and the payment's stored name is kept when
     * none matches.
     */
    private String getRealPaymentName(SdkTicketPayment payment) {
        String payMethodName;
        int code = payment.getPayMethodCode();
        Logger.debug("getRealPaymentName code = " + code);
        if (code == -20001) {
            return ViewHelper.getString(R.string.takeout_order_pay_online);
        }
        payMethodName = payment.getPayMethod();
        for (SdkCustomerPayMethod method : RamStatic.payMethods) {
            if (method.getCode() == code) {
                payMethodName = method.getDisplayName();
                break;
            }
        }

        Logger.debug("getRealPaymentName payMethodName = " + payMethodName);

        return payMethodName;
    }

    private void refreshRefundInfo() {
        // The refund block appears when the sale already has refund tickets, or when the shown
        // ticket is itself a refund.
        if (orderTickets.size() > 1 || sdkTicket.getRefund() == 1) {
            BigDecimal refundQty = BigDecimal.ZERO;
            BigDecimal refundAmount = BigDecimal.ZERO;
            // With refund tickets present, the sums run over tickets 1 to n. A lone refund ticket
            // sums over itself at index 0. For example, a sale with refunds of 5.00 (1 item) and
            // 3.00 (2 items) shows quantity 3 and amount 8.00.
            for (int i = orderTickets.size() > 1 ? 1 : 0; i < orderTickets.size(); i++) {
                refundAmount = refundAmount.add(orderTickets.get(i).getSdkTicket().getTotalAmount());
                List<SdkTicketItem> items = ticketItemGroups.get(i);
                for (SdkTicketItem item : items) {
                    refundQty = refundQty.add(item.getQuantity());
                }
            }

            refundQtyTv.setText(getString(R.string.history_order_back_qty, NumberUtils.formatDefault(refundQty)));
            // The label comes from ticket 0's first payment, so that ticket needs at least one
            // payment.
            SdkTicketPayment payment = orderTickets.get(0).getSdkTicketpayments().get(0);
            refundPaymentTv.setText(getRealPaymentName(payment) + getString(R.string.back_product_btn));
            // Copies the local sum into the field that startRefund passes on. The local variable
            // shares the field's name, hence the explicit this.
            this.refundAmount = refundAmount;
            refundAmountTv.setText(CurrencyConfig.currencySymbol + NumberUtils.formatDefault(refundAmount));
            refundLl.setVisibility(View.VISIBLE);
        }
    }

    private void refreshView() {
        SdkTicket sdkTicket = orderTickets.get(0).getSdkTicket();

        boolean sellingViaOrder = false;
        // The web order is looked up by the ticket's web order number and may be null, which skips
        // the order-source copy and leaves sellingViaOrder false.
        productOrder = OrderDataManager.getInstance().queryByOrderNo(sdkTicket.getWebOrderNo());
        if (productOrder != null) {
            // The order source is copied onto the shown ticket and onto each entry of
            // orderTickets.
            ticket.setOrderSource(productOrder.getOrderSource());
            for (Ticket refTicket : orderTickets) {
                refTicket.setOrderSource(productOrder.getOrderSource());
            }
            // Pay type 2 marks the sale as coming through a web order. Once refund info exists,
            // refund is then disabled, as with card payments.
            sellingViaOrder = productOrder.getPayType().intValue() == 2;
        }

        if (sdkTicket.getRefund() == 1) {
            titleTv.setText(R.string.back_receipt);
        } else {
            titleTv.setText(R.string.sale_receipt);
        }

        // 显示桌台和人数
        List<SdkRestaurantTable> restaurantTables = ticket.getSdkRestaurantTables();
        // Builds the area name of the first table, then each table name followed by a comma,
        // removes the final comma, and appends the people count after a space when it is positive.
        // For example, area "A", tables "1" and "2" and 4 people give "A1,2 4".
        if (ListUtil.isNotEmpty(restaurantTables)) {
            StringBuilder builder = new StringBuilder(32);
            builder.append(restaurantTables.get(0).getRestaurantAreaName());
            for (SdkRestaurantTable table : restaurantTables) {
                builder.append(table.getName());
                builder.append(',');
            }
            builder.deleteCharAt(builder.length() - 1);

            Integer peopleNum = sdkTicket.getPeopleNum();
            if (peopleNum != null && peopleNum > 0) {
                builder.append(' ');
                builder.append(peopleNum);
            }

            tableTv.setText(builder.toString());
        } else {
            // Without table records the mark number is shown instead, and null, empty or "0" count
            // as no table.
            String restaurantTable = orderTickets.get(0).getMarkNO();
            if (StringUtils.isNullOrEmpty(restaurantTable) || restaurantTable.equals("0")) {
                tableTv.setText(getString(R.string.no_table_number));
            } else {
                tableTv.setText(restaurantTable);
            }
        }

        SdkCustomer sdkCustomer = sdkTicket.getSdkCustomer();
        // A customer with uid 0 is treated the same as no customer.
        if (sdkCustomer != null && sdkCustomer.getUid() != 0) {
            customerTv.setText(sdkCustomer.getName());
        } else {
            customerTv.setText(R.string.no_customer);
        }

        String remark = ticket.getRemark();
        if (StringUtils.isNullOrEmpty(remark)) {
            remarkTv.setText(R.string.no_remark);
        } else {
            remarkTv.setText(remark);
        }


        // The adapter gets every ticket and its item group, so refund tickets are listed under the
        // sale.
        HistoryOrderItemAdapter adapter = new HistoryOrderItemAdapter(orderTickets, ticketItemGroups);
        historyOrderEls.setAdapter(adapter);

        int groups = historyOrderEls.getCount();
        // Every group is expanded here, and the group-click listener below returns true to consume
        // taps, so groups cannot be collapsed.
        for (int i = 0; i < groups; i++) {
            historyOrderEls.expandGroup(i);
        }

        historyOrderEls.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                return true;
            }
        });

        // Totals cover only the shown ticket's items. amount is each item's sell price times its
        // quantity, plus positive attribute values times quantity. For example, 2 × 10.00 with a
        // +1.50 attribute gives 20.00 + 3.00 = 23.00.
        BigDecimal qty = BigDecimal.ZERO;
        BigDecimal amount = BigDecimal.ZERO;
        refundable = true;
        BigDecimal pointExProductAmount = BigDecimal.ZERO;
        BigDecimal tag = BigDecimal.ZERO;
        boolean promoProduct = false;
        for (SdkTicketItem item : ticketItems) {
            qty = qty.add(item.getQuantity());
            amount = amount.add(item.getSellPrice().multiply(item.getQuantity()));
            List<String> discountTypes = item.getDiscountTypes();
            if (ListUtil.isNotEmpty(discountTypes)) {
                for (String discountType : discountTypes) {
                    Logger.debug("discountType = " + discountType);
                    // This check uses contains, so any discount type whose text includes the
                    // pass-product name blocks refund. The point-exchange check below needs an
                    // exact match.
                    if (discountType.contains(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT.name())) {
                        refundable = false;
                    }

                    if (discountType.equals(DiscountType.CUSTOMER_POINT_EXCHANGE_PRODUCT_DISCOUNT.name())) {
                        // Point-exchanged items are valued at the product's own sell price rather
                        // than the ticket line's price, and that value is later taken out of the
                        // discount and listed as a payment row.
                        BigDecimal amt = item.getSdkProduct().getSellPrice().multiply(item.getQuantity());
                        Logger.debug("amount = " + amt);
                        pointExProductAmount = pointExProductAmount.add(amt);
                    }
                }
            }

            List<SdkProductAttribute> productAttributes = item.getSdkProductAttributes();
            if (ListUtil.isNotEmpty(productAttributes)) {
                for (SdkProductAttribute sdkProductAttribute : productAttributes) {
                    // Attribute values that fail to parse become zero. Together with the > 0
                    // check, zero, negative and unparsable values add nothing.
                    BigDecimal amountA = NumberUtils.parseOrZero(sdkProductAttribute.getOriginalAttributeValue());
                    if (amountA.compareTo(BigDecimal.ZERO) > 0) {
                        tag = tag.add(amountA.multiply(item.getQuantity()));
                    }
                }
            }

            // A non-zero promotion pass uid on any item disables the refund button.
            if (item.getPromotionPassProductUid() != 0) {
                promoProduct = true;
            }
        }

        amount = amount.add(tag);

        Logger.debug("pointExProductAmount = " + pointExProductAmount);

        qtyTv.setText(NumberUtils.formatDefault(qty));
        StringBuilder sb = new StringBuilder(32);
        sb.append(CurrencyConfig.currencySymbol);
        sb.append(NumberUtils.formatDefault(amount));
        // When isShowChange is on, the tax is appended to the amount text, for example
        // "<symbol>23.00, <include-tax label>: <symbol>2.00", and the separate tax row below stays
        // hidden.
        if (SettingsLoader.isShowChange) {
            sb.append(", ").append(getString(R.string.product_include_tax)).append(": ");
            sb.append(CurrencyConfig.currencySymbol).append(NumberUtils.formatDefault(sdkTicket.getTaxFee()));
        }
        amountTv.setText(sb.toString());


        List<PaymentLine> lines = new ArrayList<>(4);
        List<SdkTicketPayment> sdkTicketPayments = ticket.getSdkTicketpayments();
        // count is used again in the refund rule, which allows at most one payment.
        int count = sdkTicketPayments.size();
        BigDecimal totalPayAmount = BigDecimal.ZERO;
        boolean cardPayMethod = false;
        boolean thirdPay = false;
        BigDecimal changeAmount = ticket.getChangeMoney();
        for (int i = 0; i < count; i++) {
            SdkTicketPayment payment = sdkTicketPayments.get(i);
            totalPayAmount = totalPayAmount.add(payment.getAmount());

            String payName = getRealPaymentName(payment);
            int payMethodCode = payment.getPayMethodCode();
            // Codes 11, 12, 13 and 16 mark a card payment. Once refund info exists this disables
            // refund, and on a refund ticket it also disables reverse.
            if (payMethodCode == 11
                    || payMethodCode == 13
                    || payMethodCode == 12
                    || payMethodCode == 16) {
                cardPayMethod = true;
            }
            // Codes 17 and 8 on a ticket with a web order number disable reverse, unless
            // isWxMiniAppOrder later clears this flag.
            if (!StringUtils.isNullOrEmpty(sdkTicket.getWebOrderNo()) && (payMethodCode == 17
                    || payMethodCode == 8)) {
                thirdPay = true;
            }
            if (payMethodCode == 19) {
                hasSpecialPay = true;
            }

            BigDecimal payAmount = payment.getAmount();
            // Code 1 rows show the amount plus change, and positive change also gets its own row.
            // For example, a stored 18.00 with 2.00 change shows a 20.00 row and a 2.00 change
            // row.
            if (payMethodCode == 1 && changeAmount.compareTo(BigDecimal.ZERO) != 0) {
                payAmount = payAmount.add(changeAmount);
            }

            PaymentLine line = new PaymentLine();
            line.name = payName;
            line.amount = payAmount;

            lines.add(line);
        }

        if (changeAmount.compareTo(BigDecimal.ZERO) > 0) {
            PaymentLine pl = new PaymentLine();
            pl.name = getString(R.string.change);
            pl.amount = changeAmount;
            lines.add(pl);
        }

        BigDecimal appliedMoneyFromCustomerPoint = ticket.getAppliedMoneyFromCustomerPoint();
        if (appliedMoneyFromCustomerPoint == null) {
            appliedMoneyFromCustomerPoint = BigDecimal.ZERO;
        }
        BigDecimal totalAmount = sdkTicket.getTotalAmount();
        Logger.debug("originalAmount = " + amount + ", totalAmount = " + totalAmount + ", tagAmount = " + tag);
        Logger.debug("appliedMoneyFromCustomerPoint = " + appliedMoneyFromCustomerPoint);
        // The discount starts as item amount minus ticket total minus money paid with points. Fees
        // included in the total are then added back and point-exchanged items taken out. For
        // example, items 23.00, total 20.00, no points and a 1.00 service fee give 23.00 − 20.00 +
        // 1.00 = 4.00.
        BigDecimal discount = amount
                .subtract(totalAmount)
                .subtract(appliedMoneyFromCustomerPoint);
        BigDecimal taxFee = sdkTicket.getTaxFee();
        BigDecimal serviceFee = sdkTicket.getServiceFee();
        BigDecimal shippingFee = sdkTicket.getShippingFee();
        BigDecimal surchargeAmount = ticket.getSurchargeAmount();
        BigDecimal gratuity = sdkTicket.getGratuity();
        // Surcharge and gratuity only switch their rows on or off. Unlike tax (when shown
        // separately), service fee and shipping fee, they are never added back into the discount.
        boolean hasSurcharge = surchargeAmount != null && NumberUtils.roundByRoundingType(surchargeAmount).compareTo(BigDecimal.ZERO) != 0;

        // Fees are compared after rounding by the configured rounding type, so an amount that
        // rounds to zero hides its row.
        if (taxFee == null || NumberUtils.roundByRoundingType(taxFee).compareTo(BigDecimal.ZERO) == 0) {
            taxFeeLl.setVisibility(View.GONE);
        } else if (!SettingsLoader.isShowChange) {
            discount = discount.add(taxFee);
            taxFeeTv.setText(CurrencyConfig.currencySymbol + NumberUtils.formatDefault(taxFee));
            taxFeeLl.setVisibility(View.VISIBLE);
        } else {
            taxFeeLl.setVisibility(View.GONE);
        }

        if (serviceFee == null || NumberUtils.roundByRoundingType(serviceFee).compareTo(BigDecimal.ZERO) == 0) {
            serviceFeeLl.setVisibility(View.GONE);
        } else {
            discount = discount.add(serviceFee);
            serviceFeeTv.setText(CurrencyConfig.currencySymbol + NumberUtils.formatDefault(serviceFee));
            serviceFeeLl.setVisibility(View.VISIBLE);
        }

        if (!hasSurcharge) {
            surchargeLl.setVisibility(View.GONE);
        } else {
            surchargeTv.setText(CurrencyConfig.currencySymbol + NumberUtils.formatDefault(surchargeAmount));
            surchargeLl.setVisibility(View.VISIBLE);
        }

        if (gratuity == null || NumberUtils.roundByRoundingType(gratuity).compareTo(BigDecimal.ZERO) == 0) {
            tippingLl.setVisibility(View.GONE);
        } else {
            tippingTv.setText(CurrencyConfig.currencySymbol + NumberUtils.formatDefault(gratuity));
            tippingLl.setVisibility(View.VISIBLE);
        }

        if (shippingFee == null || NumberUtils.roundByRoundingType(shippingFee).compareTo(BigDecimal.ZERO) == 0) {
            shippingFeeLl.setVisibility(View.GONE);
        } else {
            discount = discount.add(shippingFee);
            shippingFeeTv.setText(CurrencyConfig.currencySymbol + NumberUtils.formatDefault(shippingFee));
            shippingFeeLl.setVisibility(View.VISIBLE);
        }

        // Point-exchanged items count as a payment row rather than a discount, so their value
        // leaves the discount here.
        discount = discount.subtract(pointExProductAmount);

        // Points money and point-exchanged items both use the point_ex_money label, so both rows
        // appear with the same name when both are positive.
        if (appliedMoneyFromCustomerPoint.compareTo(BigDecimal.ZERO) > 0) {
            PaymentLine pl = new PaymentLine();
            pl.name = getString(R.string.point_ex_money);
            pl.amount = appliedMoneyFromCustomerPoint;
            lines.add(pl);
        }

        if (pointExProductAmount.compareTo(BigDecimal.ZERO) > 0) {
            PaymentLine pl = new PaymentLine();
            pl.name = getString(R.string.point_ex_money);
            pl.amount = pointExProductAmount;
            lines.add(pl);
        }

        discountTv.setText(CurrencyConfig.currencySymbol + NumberUtils.formatDefault(discount));
        payAmountTv.setText(CurrencyConfig.currencySymbol + NumberUtils.formatDefault(sdkTicket.getTotalAmount()));

        // The payments list and paid amount are shown only for a sale. For a refund ticket the
        // whole pay block is hidden.
        if (sdkTicket.getRefund() == 0) {
            paymentsLs.setAdapter(new PaymentAdapter(lines));
            realTakeTv.setText(CurrencyConfig.currencySymbol + NumberUtils.formatDefault(sdkTicket.getTotalAmount()));
            payLl.setVisibility(View.VISIBLE);
        } else {
            payLl.setVisibility(View.GONE);
        }

        refreshRefundInfo();

        int prePay = ticket.getPrePay();

        Logger.debug("chl", "history prePay ===  " + prePay);

        // True when the ticket is a refund or already has refund tickets. Below it is used only to
        // disable refund for card payments or pay-type-2 web orders.
        boolean canRefund = sdkTicket.getRefund() == 1 || orderTickets.size() > 1;

        // Refund needs an unrefunded sale with at most one payment and function mode other than 4.
        // No pass-discount or promotion items, no prepay, no general open pay, and no refund
        // restriction. With external pay enabled, a code 3 or external-method payment also needs
        // extRefundEnabled. get(0) requires at least one payment.
        if (SettingsLoader.funMode != 4 && sdkTicket.getRefund() == 0 && refundable && count <= 1 && (
                !PosConstants.flagSl
                        || sdkTicketPayments.get(0).getPayMethodCode() != 3 && !hasSpecialPayment(sdkTicketPayments)
                        || PosConstants.extRefundEnabled) && !sdkTicketPayments.get(0).isGeneralOpenPay() && prePay == 0 && !promoProduct
                && !RamStatic.isRefundRestricted()) {
            refundBtn.setEnabled(true);
        } else {
            refundBtn.setEnabled(false);
        }

        // This runs after the main refund rule and can only switch refund off, never on.
        if ((cardPayMethod || sellingViaOrder) && canRefund) {
            refundBtn.setEnabled(false);
        }

        // Unconfirmed (10) and failed (11) payments cannot be refunded, whatever the rules above
        // decided.
        if (ticket.getSentState() == 10 || ticket.getSentState() == 11) {
            refundBtn.setEnabled(false);
        }

        if (isWxMiniAppOrder()) {
            thirdPay = false;
        }

        // Reverse needs a ticket with no refund tickets, no third-party web payment, a sent state
        // other than 10 or 11, and, on a refund ticket, no card or device payment.
        if (orderTickets.size() <= 1 && !thirdPay && ticket.getSentState() != 10 && ticket.getSentState() != 11 && (
                sdkTicket.getRefund() != 1 || !cardPayMethod && !hasSpecialPayment(sdkTicketPayments))) {
            reverseBtn.setEnabled(true);
        } else {
            reverseBtn.setEnabled(false);
        }

        // A prepaid ticket can always be reversed, which overrides every reverse check above.
        if (prePay == 1) {
            reverseBtn.setEnabled(true);
        }

        // State 10 shows the query button and the unconfirmed label. State 11 shows the failed
        // label. Both disable printing, and any other state shows the paid label with printing
        // enabled.
        if (ticket.getSentState() == 10) {
            queryBtn.setVisibility(View.VISIBLE);
            realTakeText.setText(R.string.history_order_pay_unconfirm);
            printBtn.setEnabled(false);
        } else if (ticket.getSentState() == 11) {
            queryBtn.setVisibility(View.GONE);
            realTakeText.setText(R.string.history_order_pay_fail);
            printBtn.setEnabled(false);
        } else {
            queryBtn.setVisibility(View.GONE);
            realTakeText.setText(R.string.product_real_take);
            printBtn.setEnabled(true);
        }
    }

    /**
     * True when any payment's code is in RamStatic.devicePayMethodCodes.
     */
    private boolean hasSpecialPayment(List<SdkTicketPayment> sdkTicketPayments) {
        for (SdkTicketPayment payment : sdkTicketPayments) {
            if (RamStatic.devicePayMethodCodes.contains(payment.getPayMethodCode())) {
                return true;
            }
        }

        return false;
    }

    private void reverseTicket() {
        // Cleared first so that a remark from an earlier dialog is never applied to this reverse.
        reverseRemark = null;

        ReverseTicketDialog dialog = ReverseTicketDialog.showFromActivity(new ReverseTicketDialog.ReverseTicketListener() {
            @Override
            public void onCancelWithRemark(String stockRv) {
                // The reuse-stock choice. If a remote request was sent, onHttpRespond finishes the
                // reverse later. Otherwise the local reverse runs now and closes the screen with
                // result 1, unless it handed off to an external screen.
                reuseStock = true;
                reverseRemark = stockRv;
                if (!tryRemoteReverse() && doLocalReverse(true)) {
                    setResult(1);
                    finish();
                }

                Logger.debug("reverseTicket reuse");
            }

            @Override
            public void onConfirmWithRemark(String direct) {
                // The direct choice follows the same path without reusing stock and closes with
                // RESULT_OK.
                reuseStock = false;
                reverseRemark = direct;
                if (!tryRemoteReverse() && doLocalReverse(false)) {
                    setResult(RESULT_OK);
                    finish();
                }

                Logger.debug("reverseTicket direct");
            }

            @Override
            public void onDismissed() {

            }
        });

        // The reuse-stock (cancel) button is hidden when the ticket is not refundable or has a
        // code 19 payment.
        if (!refundable || hasSpecialPay) {
            dialog.setHideCancel(true);
        } else {
            dialog.setHideCancel(false);
        }

        dialog.showFromActivity(this);
    }

    /**
     * Tries each remote path in turn: customer lookup (only once), mini-app web order refund,
     * prepaid refund, then a payment-code refund. It sends at most one request and returns true
     * when one was sent. The reply is matched in onHttpRespond by the tag registered through
     * addHandlerTag. False means no remote step applies and the caller reverses locally.
     */
    private boolean tryRemoteReverse() {
        sdkCustomer = ticket.getSdkTicket().getSdkCustomer();
        // A linked customer is fetched again first. On success onHttpRespond stores it, sets
        // customerFetched and calls this method again, which then moves past this step.
        if (sdkCustomer != null && sdkCustomer.getUid() != 0 && !customerFetched) {
            showLoadingDefault();
            String refundTag = tag + "searchCustomers";
            CustomerUtils.queryCustomerByUid(sdkCustomer.getUid() + "", refundTag);
            addHandlerTag(refundTag);
            return true;
        }

        if (isWxMiniAppOrder()) {
            String wxMiniAppTag = tag + "web_order_refund";
            // Refunds the web order's full total under the logged-in cashier, always with code 34.
            OrderQueryHelper.refundPayment(RamStatic.cashierData.getLoginCashier().getUid(),
                    productOrder.getOrderNo(), productOrder.getTotalAmount(), 34, wxMiniAppTag);
            addHandlerTag(wxMiniAppTag);
            showLoadingDefault();
            return true;
        }

        // 预付款
        if (ticket.getPrePay() == 1) {
            String generalTag = tag + "generalPayReverse";
            RefundApi.refundUnifiedPayment(sdkTicket.getUid(), generalTag);
            addHandlerTag(generalTag);
            showLoadingDefault();
            return true;
        }

        List<SdkTicketPayment> sdkTicketPayments = ticket.getSdkTicketpayments();
        int len = sdkTicketPayments.size();
        // Payment 0 is the default, so the ticket needs at least one payment. With exactly two
        // payments, the first that is open pay, face pay or matches isWxOrAliPay is used instead.
        SdkTicketPayment payment = sdkTicketPayments.get(0);
        if (len == 2) {
            for (SdkTicketPayment candidate : sdkTicketPayments) {
                if (candidate.isGeneralOpenPay() || candidate.isGeneralFacePay() || candidate.isWxOrAliPay()) {
                    payment = candidate;
                    break;
                }
            }
        }

        String webOrderNo = null;
        // For a pay-type-2 web order, the web order number is used, falling back to the order
        // number when it is null. Otherwise webOrderNo stays null.
        if (productOrder != null && productOrder.getPayType().intValue() == 2) {
            webOrderNo = productOrder.getWebOrderNo();
            if (webOrderNo == null) {
                webOrderNo = productOrder.getOrderNo();
            }
        }

        int code = payment.getPayMethodCode();
        // The listed codes are refunded by ticket payment unless the code is also a device pay
        // method, which is left to the local path. Face pay always goes this way.
        if ((!RamStatic.devicePayMethodCodes.contains(code) && (code == 11
                || code == 13
                || code == 15
                || code == -10000
                || code == 14
                || code == 17
                || code == 8)
        ) || payment.isGeneralFacePay()) {
            String orderTag = tag + "orderReverse";
            // The ticket's own web order number is sent when it differs from the ticket serial.
            // When they are equal, the pay-type-2 number worked out above, or null, is sent.
            RefundApi.refundByTicketPayment(null, sdkTicket != null && !sdkTicket.getSn().equals(sdkTicket.getWebOrderNo()) ? sdkTicket
                    .getWebOrderNo() : webOrderNo, sdkTicket.getUid(), payment, payment.getAmount(), orderTag);
            addHandlerTag(orderTag);
            showLoadingDefault();
            return true;
        } else if (payment.isGeneralOpenPay()) {
            String generalTag = tag + "generalPayReverse";
            // Open pay refunds go through refundByCode with the ticket's stored external order
            // number and the pay method code.
            RefundApi.refundByCode(sdkTicket.getLakalaOrderNo(), webOrderNo, sdkTicket.getUid(), code, payment.getAmount(), generalTag);

            addHandlerTag(generalTag);
            showLoadingDefault();
            return true;
        }

        return false;
    }

    /**
     * Either hands the reverse to the external payment screen or applies it locally. A handoff
     * returns false and the answer comes back through onActivityResult. Otherwise the remark is
     * stored, the ticket is reversed in RamStatic, a mode 6 receipt is printed, loadTicket is
     * called when stock is reused, and the method returns true.
     */
    private boolean doLocalReverse(boolean reuseStock) {
        for (SdkTicketPayment payment : ticket.getSdkTicketpayments()) {
            Integer code = payment.getPayMethodCode();
            // && binds tighter than ||, so code 3 (under any company setting but one) and a device
            // pay code are alternatives. The positive-amount and flagSl conditions apply to both,
            // and the first payment that qualifies starts the external reverse.
            if ((code == 3 && !SettingsLoader.company.equals("sunmi")
                    || RamStatic.devicePayMethodCodes.contains(code))
                    && payment.getAmount().compareTo(BigDecimal.ZERO) > 0 && PosConstants.flagSl) {
                SdkTicket sdkTicket = ticket.getSdkTicket();
                Logger.debug("ExtPay.startReverse");
                CheckoutPayLauncher.startReverse(this, sdkTicket.getSn(), sdkTicket.getUid(), payment.getAmount(), code);

                return false;
            }
        }

        if (reverseRemark != null) {
            ticket.setReverRemark(reverseRemark);
        }

        RamStatic.shared.reverseTicket(ticket, ticketItems);
        SellingManager.printTicket(ticket, ticketItems, 6);

        if (reuseStock) {
            RamStatic.shared.loadTicket(ticket, ticketItems);
        }

        return true;
    }

    private void startRefund() {
        // Passes the refunded total from refreshRefundInfo, which is zero when there are no
        // refunds yet.
        ActivityLauncher.openRefundProduct(this, ticket, refundAmount);
    }

    private void doReprint() {
        // Print mode 3 here, while both reverse paths print with mode 6.
        SellingManager.printTicket(ticket, ticketItems, 3);
    }

    @OnClick({R.id.refund_btn, R.id.reverse_btn, R.id.print_btn, R.id.query_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.refund_btn: {
                // Refund and reverse each check their own permission id. Without that permission
                // an AuthDialog asks another cashier to authorise, and the action runs only after
                // authorisation succeeds.
                if (RamStatic.cashierData.getLoginCashier().hasAuth(1382324675028800625L)) {
                    startRefund();
                } else {
                    final AuthDialog authDialog = AuthDialog.newInstance(1382324675028800625L);
                    authDialog.setCallback(new AuthDialog.AuthCallback() {
                        @Override
                        public void onAuthorized(SdkCashier authCashier) {
                            startRefund();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });

                    authDialog.showFromActivity(this);
                }

                break;
            }

            case R.id.reverse_btn: {
                if (RamStatic.cashierData.getLoginCashier().hasAuth(1377242648924369935L)) {
                    reverseTicket();
                } else {
                    final AuthDialog authDialog = AuthDialog.newInstance(1377242648924369935L);
                    authDialog.setCallback(new AuthDialog.AuthCallback() {
                        @Override
                        public void onAuthorized(SdkCashier authCashier) {
                            reverseTicket();
                            authDialog.dismiss();
                        }

                        @Override
                        public void onCancel() {
                            authDialog.dismiss();
                        }
                    });

                    authDialog.showFromActivity(this);
                }

                break;
            }

            case R.id.print_btn: {
                // Tickets paid with a method that passes either OnlinePayApi check are reprinted
                // through the external screen. All others go to the local reprint after the
                // permission check.
                if (!tryOnlinePay()) {
                    reprintWithAuth();
                }

                break;
            }

            case R.id.query_btn: {
                SdkTicket sdkTicket = ticket.getSdkTicket();
                // Starts an external status query for this ticket's payment, identified by its
                // serial and uid.
                CheckoutPayLauncher.startQuery(this, sdkTicket.getSn(), sdkTicket.getUid());
                break;
            }
        }
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData respondData) {
        String tag = respondData.getTag();
        // Only replies whose tag was registered through addHandlerTag are handled. Every other
        // reply is ignored.
        if (!handlerTags.contains(tag)) {
            return;
        }

        hideLoading();
        // All three refund kinds share the same success path: local reverse, then set the result
        // and finish.
        if (tag.contains("orderReverse") || tag.contains("generalPayReverse") || tag.contains("web_order_refund")) {
            // 退货
            if (respondData.isSuccess()) {
                sendCode(R.string.del_success);
                // doLocalReverse may start an external reverse and return false, in which case the
                // screen stays open and waits for onActivityResult.
                boolean reversed = doLocalReverse(reuseStock);

                // The mini-app refund marks the stored web order with state 3 and drops
                // productOrder. This happens before the early return, so it also applies when the
                // local reverse is handed off.
                if (productOrder != null && tag.contains("web_order_refund")) {
                    OrderDataManager.getInstance().updateState(productOrder.getId(), 3);
                    productOrder = null;
                }

                if (!reversed) {
                    return;
                }

                if (reuseStock) {
                    setResult(1);
                } else {
                    setResult(RESULT_OK);
                }
                finish();
                return;
            }

            // With no network error object, the failure came from the server and its message is
            // shown. With a network error and no connectivity, the warning dialog opens. Otherwise
            // any message is shown.
            if (respondData.getVolleyError() == null) {
                sendMessage(respondData.getAllErrorMessage());
            } else if (!NetworkUtil.isNetworkAvailable()) {
                NetWarningDialog.newInstance().showFromActivity(this);
            } else {
                if (respondData.getAllErrorMessage() != null) {
                    sendMessage(respondData.getAllErrorMessage());
                }
            }
        } else if (tag.contains("searchCustomers")) {
            if (respondData.isSuccess()) {
                SdkCustomer sdkCustomer = (SdkCustomer) respondData.getResult();

                if (sdkCustomer == null) {
                    hideLoading();
                    sendCode(R.string.search_no_customers);
                    return;
                }

                ticket.getSdkTicket().setSdkCustomer(sdkCustomer);
                customerFetched = true;
                // Continues the chain. With customerFetched now set, tryRemoteReverse skips the
                // lookup and may send the order or payment refund, and if it does, the reply comes
                // back through this method again.
                if (tryRemoteReverse()) {
                    return;
                }

                if (!doLocalReverse(reuseStock)) {
                    return;
                }

                if (reuseStock) {
                    setResult(1);
                } else {
                    setResult(RESULT_OK);
                }

                finish();
            } else {
                if (respondData.getVolleyError() == null) {
                    String msg = respondData.getAllErrorMessage();
                    sendMessage(StringUtils.isNullOrEmpty(msg) ? getString(R.string.http_error_search_customer) : msg);
                } else {
                    sendCode(R.string.net_error_warning);
                }
            }
        }
    }

    private boolean isWxMiniAppOrder() {
        // Needs a matched web order. The order source must match exactly, with case counting,
        // while the payment method is compared ignoring case.
        return productOrder != null && "ZIYING_MINIAPP".equals(productOrder.getOrderSource()) && "Wxpay".equalsIgnoreCase(productOrder.getPaymentMethod());
    }


    /**
     * Called from onActivityResult once a payment is confirmed. It saves receipt data, converts
     * the items to products, writes the ticket serial onto the third-party payments, queues
     * kitchen jobs, and finally queues the printed-ticket event.
     */
    public void printTicketJobs(List<SdkThirdPartyPayment> paymentList) {
        CashierData cashierData = RamStatic.cashierData;
        cashierData.saveReceiptData(false, false, sdkTicket.getTotalAmount(), ticket.getSdkTicketpayments(), sdkTicket.getWebOrderNo(), sdkTicket.getTaxFee(), sdkTicket
                .getServiceFee(), TicketSession.buildPromotionPassDataFromItems(ticketItems));

        List<Product> ticketProducts = new ArrayList<>();
        for (SdkTicketItem item : ticketItems) {
            Product product = SellingManager.convertTicketItem(item);
            ticketProducts.add(product);
        }
        ProductCacheUtil.updateProducts(ticketProducts, true);
        // A null or empty third-party payment list skips the serial update.
        if (paymentList != null && paymentList.size() > 0) {
            for (SdkThirdPartyPayment tp : paymentList) {
                tp.setSn(ticket.getSdkTicket().getSn());
                ThirdPartyPaymentDao.getInstance().updatePayment(tp);
            }
        }

        CashierData.saveCashierData();

        PrintService printService = PrintService.getInstance();

        String kitchenTemplate = "";
        // With isUseScanner on, a PrintTicketEvent is queued before any kitchen job.
        if (SettingsLoader.isUseScanner) {
            PrintTicketEvent event = new PrintTicketEvent(ticket, ticketProducts, 0, null);
            printService.addPrintJob(event);
        }
        if (SettingsLoader.isW58Kitchen) {
            kitchenTemplate = SettingsLoader.kitchenTemplateText; // 厨房模板
        } else {
            kitchenTemplate = SettingsLoader.kitchenPrinterTemplate80; // 厨房模板
        }

        // With isUseNetKitchenPrinter off, kitchen routing uses product attributes 2, 3 and 4. Otherwise it
        // uses category printer uids.
        boolean isUseKitchen = !SettingsLoader.isUseNetKitchenPrinter;
        if (isUseKitchen) {
            List<Product> allProducts = new ArrayList<>();
            List<Product> prints = new ArrayList<>();
            List<Product> prints2 = new ArrayList<>();
            List<Product> prints3 = new ArrayList<>();
            // 将所有的商品分给各自的打印机
            for (Product p : ticketProducts) {
                boolean added = false;
                String attr2 = p.getSdkProduct().getAttribute2();
                if (attr2 != null && attr2.equalsIgnoreCase("y")) {
                    prints.add(p);
                    allProducts.add(p);
                    added = true;
                }
                String attr3 = p.getSdkProduct().getAttribute3();
                if (attr3 != null && attr3.equalsIgnoreCase("y")) {
                    prints2.add(p);
                    if (!added) {
                        allProducts.add(p);
                        added = true;
                    }
                }
                String attr4 = p.getSdkProduct().getAttribute4();
                if (attr4 != null && attr4.equalsIgnoreCase("y")) {
                    prints3.add(p);
                    if (!added) {
                        allProducts.add(p);
                        added = true;
                    }
                }
            }
            // Two probe tasks are reused for each printer index. setIndex runs before each
            // hasPrinter check so the probe asks about that index, and the first block relies on
            // the index 1 given at construction.
            DelayedTask printerTask = new DelayedTask(KitchenTicketTask.class, 1L);
            DelayedTask kitchenOrder = new DelayedTask(KitchenOrder.class, 1L);
            // 第一台打印机
            if (prints.size() > 0) {
                // Each index can get both a kitchen order and a kitchen ticket task, depending on
                // which printer kinds hasPrinter finds for it.
                if (printService.hasPrinter(kitchenOrder)) {
                    CheckoutHelper.printKitchenOrder(ticket, prints, null, 1L, 0, null, null);
                }
                if (printService.hasPrinter(printerTask)) {
                    KitchenTicketTask kitchenTask = new KitchenTicketTask(ticket, prints, 1L);
                    kitchenTask.setPrintMode(0);
                    printService.addIndexedPrintJob(kitchenTask, 1L);
                }
            }
            if (prints2.size() > 0) {
                printerTask.setIndex(2L);
                kitchenOrder.setIndex(2L);
                if (printService.hasPrinter(kitchenOrder)) {
                    CheckoutHelper.printKitchenOrder(ticket, prints2, null, 2L, 0, null, null);
                }
                if (printService.hasPrinter(printerTask)) {
                    KitchenTicketTask kitchenTask = new KitchenTicketTask(ticket, prints2, 2L);
                    kitchenTask.setPrintMode(0);
                    printService.addIndexedPrintJob(kitchenTask, 2L);
                }
            }
            if (prints3.size() > 0) {
                printerTask.setIndex(3L);
                kitchenOrder.setIndex(3L);
                if (printService.hasPrinter(kitchenOrder)) {
                    CheckoutHelper.printKitchenOrder(ticket, prints3, null, 3L, 0, null, null);
                }
                if (printService.hasPrinter(printerTask)) {
                    KitchenTicketTask kitchenTask = new KitchenTicketTask(ticket, prints3, 3L);
                    kitchenTask.setPrintMode(0);
                    printService.addIndexedPrintJob(kitchenTask, 3L);
                }
            }
            if (allProducts.size() > 0) {
                printerTask.setIndex(0L);
                kitchenOrder.setIndex(0L);
                if (printService.hasPrinter(kitchenOrder)) {
                    CheckoutHelper.printKitchenOrder(ticket, allProducts, null, 0L, 0, null, null);
                }
                if (printService.hasPrinter(printerTask)) {
                    KitchenTicketTask kitchenTask = new KitchenTicketTask(ticket, allProducts, 0L);
                    kitchenTask.setPrintMode(0);
                    printService.addIndexedPrintJob(kitchenTask, 0L);
                }
            }
        } else {
            // 分类设置打印机的商品
            ProductDao productDao = ProductDao.getInstance();
            Map<Long, List<Product>> productToPrinter = new HashMap<>();
            for (Product product : ticketProducts) {
                List<SyncCate> cates = productDao.query("productUid=?", new String[]{product.getSdkProduct().getUid() + ""});
                if (cates.size() > 0) {
                    for (SyncCate cate : cates) {
                        // 得到此分类的打印机UID，如果存在此打印机则替换，如果不存在则添加
                        String printUids = cate.getPrinterUids();
                        if (printUids != null && !printUids.equals("")) {
                            // Printer uids are comma-separated, and each uid collects the product,
                            // so one product can go to several printers. Long.parseLong throws
                            // NumberFormatException on an entry that is not a number.
                            String[] uids = printUids.split(",");
                            for (String u : uids) {
                                Long printerUid = Long.parseLong(u);
                                List<Product> printerProducts = productToPrinter.get(printerUid);
                                if (printerProducts == null) {
                                    printerProducts = new ArrayList<>(5);
                                }
                                printerProducts.add(product);
                                productToPrinter.put(printerUid, printerProducts);
                            }
                        }
                    }
                }
            }
            // 如果没有设置打印机就不在打印该订单项
            Set<Long> uids = productToPrinter.keySet();
            for (Long uid : uids) {
                List<Product> printerProducts = productToPrinter.get(uid);
                if (printerProducts == null || printerProducts.size() == 0) {
                    continue;
                }
                // Only the first configured printer with this uid is used. Device type 0 gets a
                // kitchen ticket task and any other type a kitchen order. A uid with no configured
                // printer prints nothing.
                for (LocalUserPrinter localUserPrinter : RamStatic.userPrinters) {
                    if (localUserPrinter.getSyncUserPrinter().getUid() != uid) {
                        continue;
                    }

                    Logger.debug("localUserPrinter.getDeviceType() = " + localUserPrinter.getDeviceType());
                    if (localUserPrinter.getDeviceType() == 0) {
                        KitchenTicketTask kitchenTask = new KitchenTicketTask(ticket, printerProducts, uid);
                        kitchenTask.setPrintMode(0);
                        printService.addIndexedPrintJob(kitchenTask, uid);
                    } else {
                        CheckoutHelper.printKitchenOrder(ticket, printerProducts, null, uid, 0, null, null);
                    }
                    break;
                }
            }
        }

        // The printed-ticket event is queued last, after every kitchen job.
        TicketPrintedEvent event = new TicketPrintedEvent(ticket, ticketProducts, 0L);
        printService.addPrintJob(event);
    }

    private boolean tryOnlinePay() {
        Ticket targetTicket = ticket;
        List<SdkTicketPayment> sdkTicketpayments = targetTicket.getSdkTicketpayments();
        // The first payment whose code passes either OnlinePayApi check starts an external reprint
        // and returns true. False tells onClick to reprint locally.
        for (SdkTicketPayment payment : sdkTicketpayments) {
            Integer code = payment.getPayMethodCode();
            if (OnlinePayApi.isLandiErpPayMethod(code) || OnlinePayApi.isFuiouPayMethod(code)) {
                SdkTicket sdkTicket = targetTicket.getSdkTicket();
                CheckoutPayLauncher.startReprint(this, sdkTicket.getSn(), sdkTicket.getUid(), code);
                return true;
            }
        }

        return false;
    }

    private void reprintWithAuth() {
        // Reprints at once with the reprint permission. Otherwise an AuthDialog must authorise
        // first, and cancelling prints nothing.
        if (RamStatic.cashierData.getLoginCashier().hasAuth(1369619075620792870L)) {
            doReprint();
        } else {
            final AuthDialog authDialog = AuthDialog.newInstance(1369619075620792870L);
            authDialog.setCallback(new AuthDialog.AuthCallback() {
                @Override
                public void onAuthorized(SdkCashier authCashier) {
                    doReprint();
                }

                @Override
                public void onCancel() {
                    authDialog.dismiss();
                }
            });

            authDialog.showFromActivity(this);
        }
    }

    /**
     * A list adapter over the PaymentLine rows built in refreshView, with one row per payment,
     * change or points entry showing a name and a formatted amount.
     */
    class PaymentAdapter extends BaseAdapter {
        private List<PaymentLine> rows;
        private LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        public PaymentAdapter(List<PaymentLine> rows) {
            this.rows = rows;
        }

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_history_order_payment, parent, false);
            }

            // The holder lives in the row view's tag. A recycled view keeps its holder and is
            // rebound only when it last showed a different position.
            ViewHolder vh = (ViewHolder) convertView.getTag();
            if (vh == null) {
                vh = new ViewHolder(convertView);
            }

            if (vh.position != position) {
                vh.bindRow(position);
            }

            convertView.setTag(vh);

            return convertView;
        }

        class ViewHolder {
            @Bind(R.id.name_tv)
            TextView nameTv;
            @Bind(R.id.amount_tv)
            TextView amountTv;
            /**
             * Starts at -1 so the first getView for a new holder always binds its row.
             */
            int position = -1;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }

            void bindRow(int position) {
                nameTv.setText(rows.get(position).name);
                amountTv.setText(NumberUtils.formatDefault(rows.get(position).amount));
                this.position = position;
            }
        }
    }

    /**
     * One row of the payments list: the display name and the amount shown, which for code 1
     * payments already includes the change.
     */
    class PaymentLine {
        String name;
        BigDecimal amount;
    }
}
