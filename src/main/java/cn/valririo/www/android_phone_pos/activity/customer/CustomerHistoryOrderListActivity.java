/*
 * Lists a customer's tickets from the last 15 days, page by page, and opens a ticket's detail when
 * a row is tapped. shouldInit fixes the date range and requests the first page. onHttpRespond, an
 * Otto bus subscriber, accepts only responses whose tag this screen registered. It either starts
 * or extends the shared tickets list, switches between the empty view and the list, and decides
 * whether load-more stays enabled. Each load-more sends the page info from the last response back
 * to the server, so historyPage must be set before one can run.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.CurrencyConfig;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.Logger;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.vo.SdkCustomer;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.grantland.widget.AutofitTextView;

/**
 * 客户历史消费交易列表
 */
public class CustomerHistoryOrderListActivity extends BaseActivity {
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.title_bar)
    LinearLayout titleBar;
    @Bind(R.id.order_ls)
    ListView orderLs;
    @Bind(R.id.null_ll)
    LinearLayout nullLl;
    @Bind(R.id.swipe_pfl)
    PtrClassicFrameLayout swipePfl;

    /**
     * Set once in shouldInit and reused by every load-more, so all pages cover the same time
     * window.
     */
    private String startDate;
    private String endDate;
    private SdkCustomer sdkCustomer;
    /**
     * Latest response page, null until the first response arrives; its page info is the cursor for
     * the next load-more.
     */
    private CustomerHistoryPage historyPage;
    /**
     * Accumulated tickets: the first page's list is taken as is, and later pages are appended to
     * it; the adapter and the row-click listener both index into it.
     */
    private List<CustomerHistoryPage.HistoryTicket> tickets;
    private HistoryOrderAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_history_order_list);

        ButterKnife.bind(this);

        // Registration lets onHttpRespond receive request results from the bus.
        registerBus();

        // The customer arrives in the intent under "customer"; its uid goes into every request.
        sdkCustomer = (SdkCustomer) getIntent().getSerializableExtra("customer");

        swipePfl.setPtrHandler(new com.chanven.lib.cptr.PtrHandler() {
            @Override
            public void onRefreshBegin(com.chanven.lib.cptr.PtrFrameLayout frame) {

            }

            @Override
            public boolean checkCanDoRefresh(com.chanven.lib.cptr.PtrFrameLayout frame, View content, View header) {
                // Returning false means pull-down refresh never starts, so only load-more at the
                // bottom fetches data.
                return false;
            }
        });

        swipePfl.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void loadMore() {
                Logger.log("swipePfl loadMore");
                CustomerPlaceholder placeholder = historyPage.getPageInfo();
                // Passes back the previous page's info so the server returns the following page,
                // with queryAllStoreConsume set to 1.
                loadHistoryTickets(sdkCustomer.getUid(), startDate, endDate, 1, placeholder);
            }
        });
        swipePfl.setLoadMoreEnable(true);
        // Keeps the loading indicator up for at least 2000 ms.
        swipePfl.setLoadingMinTime(2000);

        swipePfl.setHeaderView(new com.chanven.lib.cptr.header.MaterialHeader(this));

        orderLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row position maps directly to tickets because the adapter shows that list in
                // order.
                ActivityLauncher.openCustomerHistoryOrderDetail(CustomerHistoryOrderListActivity.this, sdkCustomer, tickets.get(position));
            }
        });
    }

    @Override
    protected boolean shouldInit() {
        // Range runs from 15 days before now up to now, both with time of day.
        startDate = DateUtils.addDaysFromNowWithTime(-15);
        endDate = DateUtils.getDateTimeString();

        // First page: no placeholder, so postBackParameter is null.
        loadHistoryTickets(sdkCustomer.getUid(), startDate, endDate, 1, null);

        return super.shouldInit();
    }

    /**
     * 获取小票信息
     *
     * @param uid
     */
    private void loadHistoryTickets(long uid, String startDate, String endDate, int queryAllStoreConsume, CustomerPlaceholder placeholder) {
        String url = HttpConfig.buildUrl(HttpConfig.apiRoot, "pos/v1/ticket/queryCustomerHistoryTickets");
        Map<String, Object> params = new HashMap<>(HttpConfig.defaultParams);

        params.put("customerUid", uid);
        params.put("startTime", startDate);
        params.put("endTime", endDate);
        params.put("queryAllStoreConsume", queryAllStoreConsume);
        params.put("postBackParameter", placeholder);

        // The "history_ticket" suffix is what onHttpRespond matches, and addHandlerTag registers
        // the full tag so the response passes its handlerTags check.
        String requestTag = tag + "history_ticket";
        ApiRequest request = new ApiRequest<>(url, params, CustomerHistoryPage.class, requestTag);
        RequestQueue.getRequestQueue().add(request);
        addHandlerTag(requestTag);
        showLoadingDefault();
    }

    @com.squareup.otto.Subscribe
    public void onHttpRespond(ApiRespondData respondData) {
        String resultTag = respondData.getTag();
        // Every response on the bus arrives here, so tags this screen did not register are
        // ignored.
        if (!handlerTags.contains(resultTag)) {
            return;
        }

        hideLoading();
        if (!respondData.isSuccess()) {
            sendMessage(respondData.getAllErrorMessage());
            return;
        }

        if (resultTag.contains("history_ticket")) {
            historyPage = (CustomerHistoryPage) respondData.getResult();

            // Non-empty list means a follow-up page, which is appended. Otherwise the page's list
            // is taken and a new adapter is attached.
            if (ListUtil.isNotEmpty(tickets)) {
                tickets.addAll(historyPage.getCustomerHistoryTickets());
                adapter.notifyDataSetChanged();
            } else {
                tickets = historyPage.getCustomerHistoryTickets();
                adapter = new HistoryOrderAdapter();
                orderLs.setAdapter(adapter);
            }

            if (tickets != null && tickets.size() > 0) {
                nullLl.setVisibility(View.GONE);
                swipePfl.setVisibility(View.VISIBLE);
            } else {
                nullLl.setVisibility(View.VISIBLE);
                swipePfl.setVisibility(View.GONE);
            }

            // Example: with pageSize 10, two full pages give 20 tickets, 20 % 10 == 0 and the last
            // page is non-empty, so more may exist. A second page of 7 gives 17, which leads to
            // setNoMoreData.
            int pageSize = historyPage.getPageSize();
            int ticketSize = tickets == null ? 0 : tickets.size();
            if (ticketSize != 0 && ticketSize % pageSize == 0 && historyPage.getCustomerHistoryTickets() != null && historyPage.getCustomerHistoryTickets().size() >= 1) {
                swipePfl.loadMoreComplete(true);
                return;
            }

            swipePfl.setNoMoreData();
        }
    }

    class HistoryOrderAdapter extends BaseAdapter {
        /**
         * -1 means no row is shown activated.
         */
        private int selectedPosition = -1;

        @Override
        public int getCount() {
            // Before the first response tickets is null, so the list shows no rows.
            return tickets == null ? 0 : tickets.size();
        }

        @Override
        public Object getItem(int position) {
            return tickets.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused; only a missing one is inflated.
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.adapter_customer_history_order, null);
            }

            // The holder rides on the row's tag, and a freshly inflated row has none yet.
            OrderRowHolder holder = (OrderRowHolder) convertView.getTag();
            if (holder == null) {
                holder = new OrderRowHolder(convertView);
            }

            CustomerHistoryPage.HistoryTicket ticket = tickets.get(position);

            // 绑定数据
            if (holder.ticket == null || !holder.ticket.equals(ticket)) {
                holder.bind(ticket);
                convertView.setTag(holder);
            }

            // Activated state is set on every call because a recycled row may still carry it from
            // another position.
            if (selectedPosition == position) {
                convertView.setActivated(true);
            } else {
                convertView.setActivated(false);
            }
            return convertView;
        }

        class OrderRowHolder {
            TextView typeTv;
            TextView snTv;
            TextView timeTv;
            TextView amountTv;

            /**
             * Last ticket bound to this row, compared in getView to skip redundant rebinding.
             */
            CustomerHistoryPage.HistoryTicket ticket;

            OrderRowHolder(View view) {
                typeTv = view.findViewById(R.id.type_tv);
                snTv = view.findViewById(R.id.sn_tv);
                timeTv = view.findViewById(R.id.time_tv);
                amountTv = view.findViewById(R.id.amount_tv);
            }

            void bind(CustomerHistoryPage.HistoryTicket ticket) {
                // A refund flag of 1 shows the type label; any other value hides it.
                if (ticket.getRefund() == 1) {
                    typeTv.setVisibility(View.VISIBLE);
                } else {
                    typeTv.setVisibility(View.GONE);
                }

                snTv.setText(ticket.getSn());
                timeTv.setText(ticket.getDatetime());
                // Shows the configured currency symbol followed by NumberUtils.formatDefault of
                // the total.
                amountTv.setText(CurrencyConfig.currencySymbol + NumberUtils.formatDefault(ticket.getTotalAmount()));

                this.ticket = ticket;
            }
        }
    }
}
