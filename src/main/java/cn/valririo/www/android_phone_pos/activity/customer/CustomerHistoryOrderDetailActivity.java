/*
 * Shows the detail of one past order of a customer. onCreate binds the views, registers on the
 * event bus and sends a ticket-detail request built from the intent extras. The reply arrives in
 * onHttpRespond, which stores it in ticket and calls showTicket. showTicket fills the title, the
 * customer line, the item list, the totals, the fee rows, the derived discount and the payment
 * list. Two inner adapters render items and payments, and each reuses row views through a holder
 * kept in the view tag.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.activity.comm.NetWarningDialog;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.CurrencyConfig;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.Logger;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.view.NonScrollListView;
import cn.valririo.www.view.StaticListView;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkTicketAdd;
import cn.valririo.www.vo.SdkTicketAddItem;
import cn.valririo.www.vo.SdkTicketAddItemAttribute;
import cn.valririo.www.vo.SdkTicketPayment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.grantland.widget.AutofitTextView;

public class CustomerHistoryOrderDetailActivity extends BaseActivity {
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_tv)
    TextView rightTv;
    @Bind(R.id.customer_tv)
    TextView customerTv;
    @Bind(R.id.customer_ll)
    LinearLayout customerLl;
    @Bind(R.id.remark_tv)
    TextView remarkTv;
    @Bind(R.id.remark_ll)
    LinearLayout remarkLl;
    @Bind(R.id.info_tv)
    TextView infoTv;
    @Bind(R.id.qty_tv)
    TextView qtyTv;
    @Bind(R.id.amount_tv)
    TextView amountTv;
    @Bind(R.id.deliver_fee_tv)
    TextView deliverFeeTv;
    @Bind(R.id.deliver_fee_ll)
    LinearLayout deliverFeeLl;
    @Bind(R.id.tax_fee_tv)
    TextView taxFeeTv;
    @Bind(R.id.tax_fee_ll)
    LinearLayout taxFeeLl;
    @Bind(R.id.service_fee_tv)
    TextView serviceFeeTv;
    @Bind(R.id.service_fee_ll)
    LinearLayout serviceFeeLl;
    @Bind(R.id.discount_tv)
    TextView discountTv;
    @Bind(R.id.discount_ll)
    LinearLayout discountLl;
    @Bind(R.id.pay_amount_tv)
    TextView payAmountTv;
    @Bind(R.id.payments_ls)
    NonScrollListView paymentsLs;
    @Bind(R.id.real_take_tv)
    TextView realTakeTv;
    @Bind(R.id.pay_ll)
    LinearLayout payLl;
    @Bind(R.id.subtotal_ll)
    LinearLayout subtotalLl;
    @Bind(R.id.data_ls)
    ScrollView dataLs;
    @Bind(R.id.print_btn)
    TextView printBtn;
    @Bind(R.id.car_info_ll)
    LinearLayout carInfoLl;
    @Bind(R.id.history_order_ls)
    StaticListView historyOrderLs;

    /**
     * Read from the intent and sent as ticketSn.
     */
    private String sn;
    /**
     * Comes from the "customer" intent extra; showTicket reads its name and number, so the screen
     * must be started with it.
     */
    private SdkCustomer sdkCustomer;
    /**
     * Stays null until a successful response arrives. OrderProductAdapter reads its item list when
     * it is constructed, so it must be set before that adapter is built.
     */
    private SdkTicketAdd ticket;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_history_order_detail);
        ButterKnife.bind(this);
        // Registration lets onHttpRespond receive the response event.
        registerBus();

        sdkCustomer = (SdkCustomer) getIntent().getSerializableExtra("customer");
        sn = getIntent().getStringExtra("sn");
        // If the ticketUserId extra is absent, 0 is sent.
        loadTicketDetail(getIntent().getLongExtra("ticketUserId", 0), sn);
    }

    private void loadTicketDetail(Long ticketUserId, String ticketSn) {
        String url = HttpConfig.buildUrl(HttpConfig.apiRoot, "pos/v1/ticket/queryTicketDetails");
        // Copying the defaults leaves the shared default map unchanged when the two ticket keys
        // are added.
        Map<String, Object> params = new HashMap<>(HttpConfig.defaultParams);
        params.put("ticketUserId", ticketUserId);
        params.put("ticketSn", ticketSn);
        // The request tag equals the handler tag added below, and that match is how onHttpRespond
        // recognises this reply.
        ApiRequest request = new ApiRequest<SdkTicketAdd>(url, params, SdkTicketAdd.class, tag + "ticket_detail");
        RequestQueue.getRequestQueue().add(request);
        addHandlerTag(tag + "ticket_detail");
        // hideLoading in onHttpRespond ends this indicator for both success and failure.
        showLoadingDefault();
    }

    private void showTicket(SdkTicketAdd ticket) {
        // A refund flag of 1 puts the refund label before the sn; any other value shows the sn
        // alone.
        if (ticket.getRefund() == 1) {
            titleTv.setText(getString(R.string.customer_history_order_refund) + ticket.getSn());
        } else {
            titleTv.setText(ticket.getSn());
        }
        customerTv.setText(sdkCustomer.getName() + "/" + sdkCustomer.getNumber());
        String remark = ticket.getRemark();
        if (StringUtils.isNullOrEmpty(remark)) {
            remarkTv.setText(R.string.no_remark);
        } else {
            remarkTv.setText(remark);
        }
        // Joins the formatted order time with a string resource that is filled with the item count
        // as text.
        infoTv.setText(DateUtils.formatDate(this.ticket.getDatetime(), "")
                + getString(R.string.customer_history_order_infotv, this.ticket.getTicketItems().size() + ""));
        // Created here, after ticket has been set, because the adapter reads the item list when it
        // is constructed.
        OrderProductAdapter orderProductAdapter = new OrderProductAdapter();
        historyOrderLs.setAdapter(orderProductAdapter);
        BigDecimal qty = BigDecimal.ZERO;
        BigDecimal amount = BigDecimal.ZERO;
        BigDecimal payAmount = this.ticket.getTotalAmount();
        // Items are summed at list price. For example, 2 × 10.00 and 1 × 5.00 give qty 3 and
        // amount 25.00.
        for (SdkTicketAddItem item : this.ticket.getTicketItems()) {
            qty = qty.add(item.getQuantity());
            amount = amount.add(item.getQuantity().multiply(item.getSellPrice()));
        }
        qtyTv.setText(NumberUtils.formatDefault(qty));
        amountTv.setText(CurrencyConfig.currencySymbol + NumberUtils.formatDefault(amount));
        payAmountTv.setText(CurrencyConfig.currencySymbol + NumberUtils.formatDefault(payAmount));

        BigDecimal taxFee = this.ticket.getTaxFee();
        BigDecimal serviceFee = this.ticket.getServiceFee();

        // The discount is derived, not read: the list-price sum minus the ticket total, raised
        // below by each fee that is shown. For example, amount 25, total 22, tax 1 and service fee
        // 0.5 give 3 + 1 + 0.5 = 4.5.
        BigDecimal discountValue = amount.subtract(payAmount);

        // A fee counts only if it is non-null and not zero after the configured rounding. A fee
        // that rounds to zero hides its row and leaves the discount unchanged.
        if (taxFee != null && NumberUtils.roundByRoundingType(taxFee).compareTo(BigDecimal.ZERO) != 0) {
            // When SettingsLoader.isShowChange is true, the tax row is hidden and tax is not added
            // to the discount, even when the tax is non-zero.
            if (!SettingsLoader.isShowChange) {
                discountValue = discountValue.add(taxFee);

                taxFeeTv.setText(CurrencyConfig.currencySymbol + NumberUtils.formatDefault(taxFee));
                taxFeeLl.setVisibility(View.VISIBLE);
            } else {
                taxFeeLl.setVisibility(View.GONE);
            }
        } else {
            taxFeeLl.setVisibility(View.GONE);
        }


        // The service fee has no such setting; any non-zero fee is shown and added.
        if (serviceFee != null && NumberUtils.roundByRoundingType(serviceFee).compareTo(BigDecimal.ZERO) != 0) {
            discountValue = discountValue.add(serviceFee);

            serviceFeeTv.setText(CurrencyConfig.currencySymbol + NumberUtils.formatDefault(serviceFee));
            serviceFeeLl.setVisibility(View.VISIBLE);
        } else {
            serviceFeeLl.setVisibility(View.GONE);
        }

        discountTv.setText(CurrencyConfig.currencySymbol + NumberUtils.formatDefault(discountValue));

        PaymentAdapter paymentAdapter = new PaymentAdapter(this.ticket.getSdkTicketpayments());
        paymentsLs.setAdapter(paymentAdapter);

        // Shows the ticket total again, the same value as payAmountTv.
        realTakeTv.setText(CurrencyConfig.currencySymbol + NumberUtils.formatDefault(ticket.getTotalAmount()));
    }

    class PaymentAdapter extends BaseAdapter {
        private List<SdkTicketPayment> payments;
        /**
         * Takes the inflater from the enclosing activity when the adapter is constructed.
         */
        private LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        public PaymentAdapter(List<SdkTicketPayment> payments) {
            this.payments = payments;
        }

        @Override
        public int getCount() {
            // The payment list passed in must not be null, since its size gives the row count.
            return payments.size();
        }

        @Override
        public Object getItem(int i) {
            return payments.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = layoutInflater.inflate(R.layout.adapter_history_order_payment, viewGroup, false);
            }
            // A new row has no tag yet, so a holder is made here and stored below; a recycled row
            // brings its own holder.
            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder == null) {
                holder = new ViewHolder(view);
            }
            // A recycled row that already shows this position is not rebound. boundPosition starts
            // at -1, so a fresh holder always binds.
            if (holder.boundPosition != i) {
                holder.bindRow(i);
            }
            view.setTag(holder);
            return view;
        }

        class ViewHolder {
            @Bind(R.id.name_tv)
            TextView nameTv;
            @Bind(R.id.amount_tv)
            TextView amountTv;

            int boundPosition = -1;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }

            void bindRow(int position) {
                String payName = PaymentAdapter.this.payments.get(position).getPayMethod();
                if (payName.startsWith("pospalopenpay")) {
                    // openpay methods with three dot-separated parts show the middle part
                    String openpay[] = payName.split("\\.");
                    // Names that split into any other number of parts are shown in full.
                    if (openpay.length == 3) {
                        payName = openpay[1];
                    }
                }
                nameTv.setText(payName);
                // Row amounts have no currency symbol, unlike the totals.
                amountTv.setText(NumberUtils.formatDefault(PaymentAdapter.this.payments.get(position).getAmount()));
                boundPosition = position;
            }
        }
    }

    class OrderProductAdapter extends BaseAdapter {
        private List<SdkTicketAddItem> ticketItems = ticket.getTicketItems();

        @Override
        public int getCount() {
            Logger.debug("ProductAdapter getCount = " + ticketItems.size());
            return ticketItems.size();
        }

        @Override
        public Object getItem(int i) {
            return ticketItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                // The row is inflated without a parent.
                view = View.inflate(viewGroup.getContext(), R.layout.adapter_customer_history_order_product, null);
            }
            ProductViewHolder holder = (ProductViewHolder) view.getTag();
            if (holder == null) {
                holder = new ProductViewHolder(view);
            }
            SdkTicketAddItem item = ticketItems.get(i);
            Logger.debug("ProductAdapter item = " + item);

            // Rebinding is skipped when the holder already shows an equal item, as judged by
            // SdkTicketAddItem.equals. A new holder's item is null, so it always binds and gets
            // stored in the tag.
            if (holder.item == null || !holder.item.equals(item)) {
                holder.bindItem(item);
                view.setTag(holder);
            }
            return view;
        }

        private class ProductViewHolder {
            TextView nameTv;
            TextView qtyTv;
            TextView remarkTv;
            SdkTicketAddItem item;

            /**
             * Looks up its three views by id directly rather than through ButterKnife.
             */
            ProductViewHolder(View view) {
                nameTv = view.findViewById(R.id.name_tv);
                qtyTv = view.findViewById(R.id.qty_tv);
                remarkTv = view.findViewById(R.id.remark_tv);
            }

            void bindItem(SdkTicketAddItem item) {
                nameTv.setText(item.getName());
                qtyTv.setText("x" + NumberUtils.formatDefault(item.getQuantity()));
                List<SdkTicketAddItemAttribute> attributes = new ArrayList<>(item.getTicketItemAttributes());

                //if itemRemark exists, display it
                String itemRemark = null;
                // Only the first attribute with uid -1 is taken as the item remark. It is removed
                // from a copy of the list so it is not shown again among the priced attributes below.
                for (int i = 0; i < attributes.size(); i++) {
                    SdkTicketAddItemAttribute attribute = attributes.get(i);
                    if (attribute.getProductAttributeUid() == -1) {
                        itemRemark = attribute.getAttributeName();
                        attributes.remove(i);
                        break;
                    }
                }

                // The remark row is hidden only when there is neither an item remark nor any
                // remaining attribute.
                if (StringUtils.isNullOrEmpty(itemRemark) && !ListUtil.isNotEmpty(attributes)) {
                    remarkTv.setText("");
                    remarkTv.setVisibility(View.GONE);
                } else {
                    StringBuffer remarkSb = new StringBuffer(20);
                    if (ListUtil.isNotEmpty(attributes)) {
                        int size = attributes.size();
                        for (int i = 0; i < size; i++) {
                            SdkTicketAddItemAttribute attribute = attributes.get(i);
                            // The attribute value is parsed as a number; a non-numeric value
                            // throws NumberFormatException.
                            BigDecimal attriPrice = new BigDecimal(attribute.getAttributeValue());
                            String prefix = "";
                            // A positive price adds "(+price)", a negative one adds "(price)" with
                            // its minus sign, and zero adds nothing. For example, Large at 2
                            // becomes Large followed by (+ and the formatted 2), while Hot at 0
                            // stays Hot.
                            if (attriPrice.signum() == 1) {
                                prefix = "(+" + NumberUtils.formatDefault(attriPrice) + ")";
                            } else if (attriPrice.signum() == -1) {
                                prefix = "(" + NumberUtils.formatDefault(attriPrice) + ")";
                            }
                            remarkSb.append(attribute.getAttributeName() + prefix);
                            // Attributes are separated by a comma with no space.
                            if (i != size - 1) {
                                remarkSb.append(",");
                            }
                        }
                    }

                    // When an item remark is present, it comes first and is set off from the
                    // attributes by a comma and a space, as in "less ice, Large(+…),Hot".
                    String remark = (StringUtils.isNullOrEmpty(itemRemark) ? "" : itemRemark + ", ") + remarkSb;

                    remarkTv.setText(ViewHelper.getString(R.string.remark) + ": " + remark);
                    remarkTv.setVisibility(View.VISIBLE);
                }
                // The item is stored after binding so that getView can skip rebinding an equal
                // item.
                this.item = item;
            }
        }
    }

    @com.squareup.otto.Subscribe
    public void onHttpRespond(ApiRespondData apiRespondData) {
        String tag = apiRespondData.getTag();

        // Other screens' responses travel on the same bus; any tag this activity did not add is
        // ignored.
        if (!handlerTags.contains(tag)) {
            return;
        }

        hideLoading();
        if (apiRespondData.isSuccess()) {
            // Only the detail reply is handled here. ticket is assigned before showTicket because
            // that method also reads this.ticket.
            if (tag.contains("ticket_detail")) {
                ticket = (SdkTicketAdd) apiRespondData.getResult();
                showTicket(ticket);
            }
        } else {
            // 业务失败:
            if (apiRespondData.getVolleyError() == null) {
                // With no network error, the failure came from the server, and its messages are
                // passed on.
                sendMessage(apiRespondData.getAllErrorMessage());
            } else if (resumed) { // 网络错误
                // The dialog opens only while the activity is resumed; otherwise a string resource
                // is sent instead.
                NetWarningDialog.newInstance().showFromActivity(this);
            } else {
                sendCode(R.string.net_error_warning);
            }
        }
    }
}
