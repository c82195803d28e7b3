/*
 * Lists the non-reversed tickets from the last seven days and lets the user filter them by serial
 * number from a search field in the title bar. shouldInit and a debounced text watcher both reload
 * allTickets and displayedTickets and set a new adapter. The adapter's rows show the item count,
 * customer name, amount, a refund label and an upload-status icon. Upload events deliver a
 * uid-to-state map that the adapter prefers over each ticket's stored sent state. Tapping a row
 * opens its detail by ticket uid. A result for request 56 either finishes this screen or reloads
 * it.
 */
package cn.valririo.www.android_phone_pos.activity.history;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.CurrencyConfig;
import cn.valririo.www.database.CustomerCache;
import cn.valririo.www.database.DatabaseHelper;
import cn.valririo.www.database.TicketDao;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.mo.TicketCustomer;
import cn.valririo.www.otto.TicketUploadEvent;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkTicket;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.grantland.widget.AutofitTextView;

public class HistoryOrderListActivity extends BaseActivity {
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_tv)
    TextView rightTv;
    @Bind(R.id.order_ls)
    ListView orderLs;
    @Bind(R.id.title_bar)
    LinearLayout titleBar;
    @Bind(R.id.clear_iv)
    ImageView clearIv;
    @Bind(R.id.keyword_et)
    EditText keywordEt;
    @Bind(R.id.title_search_ll)
    LinearLayout titleSearchLl;

    private HistoryOrderAdapter adapter;
    private List<Ticket> allTickets;
    /**
     * The list that both the adapter and the row click listener index into; every load assigns it
     * the same list as allTickets.
     */
    private List<Ticket> displayedTickets;
    private TicketDao ticketDao;

    public HistoryOrderListActivity() {
        ticketDao = TicketDao.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_order_list);
        ButterKnife.bind(this);
        registerBus();
        rightTv.setClickable(true);

        orderLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes displayedTickets, so it must be the same list that the
                // current adapter was drawn from.
                ActivityLauncher.openHistoryOrderDetail(HistoryOrderListActivity.this, displayedTickets.get(position).getSdkTicket().getUid());
            }
        });

        keywordEt.addTextChangedListener(new TextWatcher() {
            // Debounce delay: the query runs only after the text has stayed unchanged this long.
            private final long delayMillis = 500;
            private Timer timer = new Timer();

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Each edit cancels the pending task and schedules a new one, so typing "12"
                // quickly triggers a single query for "12". A cancelled Timer cannot schedule
                // again, hence the new instance.
                timer.cancel();
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The TimerTask runs on the Timer's own thread, so the query and the
                        // adapter swap are posted to the UI thread, where views may be touched.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showLoadingDefault();
                                allTickets = queryTickets(s.toString());
                                displayedTickets = allTickets;
                                adapter = new HistoryOrderAdapter();
                                orderLs.setAdapter(adapter);
                                hideLoading();
                            }
                        });
                    }
                }, delayMillis);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 56 is handled: result 1 finishes this screen, RESULT_OK reloads the
        // list, and any other result code is ignored.
        if (requestCode != 56) {
            return;
        }

        if (resultCode == 1) {
            finish();
        } else if (resultCode == RESULT_OK) {
            shouldInit();
        }
    }

    @Override
    public void onTitleRightClick(View view) {
        // Toggles between the plain title and the search field; the right-hand text reads cancel
        // while searching and search otherwise.
        if (titleTv.getVisibility() == View.VISIBLE) {
            titleTv.setVisibility(View.GONE);
            titleSearchLl.setVisibility(View.VISIBLE);
            rightTv.setText(R.string.cancel);
            KeyboardUtil.showKeyboard(keywordEt);
        } else {
            // Clearing non-empty text fires the watcher, so the full list is reloaded after the
            // delay; an already empty field causes no reload.
            if (keywordEt.length() > 0) {
                keywordEt.setText("");
            }
            titleSearchLl.setVisibility(View.GONE);
            titleTv.setVisibility(View.VISIBLE);
            rightTv.setText(R.string.search);
            KeyboardUtil.hideKeyboard(keywordEt);
        }
    }

    @Override
    protected boolean shouldInit() {
        // An empty keyword selects the unfiltered query.
        allTickets = queryTickets("");
        displayedTickets = allTickets;
        adapter = new HistoryOrderAdapter();
        orderLs.setAdapter(adapter);
        return super.shouldInit();
    }

    private List<Ticket> queryTickets(String sn) {
        List<Ticket> result = new LinkedList<>();
        // Cutoff from seven days before now; only rows whose datetime is at or after it are
        // returned.
        String date1 = DateUtils.addDaysFromNowWithTime(-7);

        // With a keyword, "12" becomes "%12%" and matches any sn containing it. Without one, a row
        // is dropped only when its sn ends in 9999 and its sentState is 10 at the same time.
        if (sn != null && !sn.equals("")) {
            result = ticketDao.query("sn like ? AND reversed=? AND datetime>=?", new String[]{"%" + sn + "%", "0", date1});
        } else {
            result = ticketDao.query("reversed=? AND datetime>=? AND (sn NOT LIKE '%9999' OR sentState!=?)", new String[]{"0", date1, "10"});
        }

        return result;
    }

    class HistoryOrderAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        /**
         * Ticket uid to sent state from the latest upload event; it stays null until the first
         * event arrives.
         */
        private HashMap<Long, Integer> ticketStatusMap;

        public HistoryOrderAdapter() {
            this.inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void setTicketStatusMap(HashMap<Long, Integer> ticketStatusMap) {
            this.ticketStatusMap = ticketStatusMap;
            // Redraws the rows so each one picks up its state from the new map.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return displayedTickets.size();
        }

        @Override
        public Object getItem(int position) {
            return displayedTickets.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_history_order, parent, false);
            }

            // The holder is cached in the view's tag (set below), so recycled views reuse their
            // looked-up fields.
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder(convertView);
            }

            Ticket ticket = displayedTickets.get(position);
            // bind runs only when the holder shows a different ticket object, which skips its
            // database queries when the same row is drawn again.
            if (holder.boundTicket == null || holder.boundTicket != ticket) {
                holder.bind(ticket);
            }

            // The refund label is set again here because bind may be skipped for this row.
            if (ticket.getSdkTicket().getRefund() == 1) {
                holder.typeTv.setVisibility(View.VISIBLE);
            } else {
                holder.typeTv.setVisibility(View.GONE);
            }

            // A state from the map wins and is written into the ticket, so the ticket keeps it
            // even without a map entry. For example, a map value of 2 activates the icon and sets
            // the ticket's sentState to 2.
            Integer sentState = ticketStatusMap == null ? null : ticketStatusMap.get(ticket.getSdkTicket().getUid());
            if (sentState == null) {
                sentState = ticket.getSentState();
            } else {
                ticket.setSentState(sentState);
            }
            // States 0, 2 and 4 activate the icon; any other value deactivates it.
            if (sentState.intValue() == 0 || sentState.intValue() == 2 || sentState.intValue() == 4) {
                holder.uploadStatusIv.setActivated(true);
            } else {
                holder.uploadStatusIv.setActivated(false);
            }

            convertView.setTag(holder);
            return convertView;
        }

        class ViewHolder {
            @Bind(R.id.upload_status_iv)
            ImageView uploadStatusIv;
            @Bind(R.id.type_tv)
            TextView typeTv;
            @Bind(R.id.sn_tv)
            TextView snTv;
            @Bind(R.id.ntf_msg_tv)
            TextView infoTv;
            @Bind(R.id.amount_tv)
            TextView amountTv;

            /**
             * Compared by reference in getView to decide whether bind must run.
             */
            Ticket boundTicket;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }

            void bind(Ticket ticket) {
                final SdkTicket sdkTicket = ticket.getSdkTicket();

                if (sdkTicket.getRefund() == 1) {
                    typeTv.setVisibility(View.VISIBLE);
                } else {
                    typeTv.setVisibility(View.GONE);
                }

                snTv.setText(sdkTicket.getSn());

                // The default name is replaced only when the first cached customer for this sn has
                // a non-null SdkCustomer with a non-zero uid.
                String customerName = getResources().getString(R.string.no_customer);
                String condition = "sn=?";
                String[] conditionValues = new String[]{sdkTicket.getSn()};

                List<TicketCustomer> ticketCustomers = CustomerCache.getInstance().query(condition, conditionValues);
                if (ListUtil.isNotEmpty(ticketCustomers)) {
                    TicketCustomer ticketCustomer = ticketCustomers.get(0);
                    SdkCustomer sdkCustomer = ticketCustomer.getSdkCustomer();

                    if (sdkCustomer != null && sdkCustomer.getUid() != 0) {
                        customerName = sdkCustomer.getName();
                    }
                }

                // "0" is kept when the cursor has no rows, lacks the allQuantity column or the sum is null.
                String orderQuantity = "0";
                // Adds up the item quantities of this ticket by its uid; the result becomes the
                // first value in the info text.
                String sql = "SELECT SUM(quantity) AS allQuantity from ticketitem WHERE ticketUid=" + sdkTicket.getUid();
                Cursor cursor = DatabaseHelper.getDatabase().rawQuery(sql, null);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        int ti = cursor.getColumnIndex("allQuantity");
                        cursor.moveToFirst();
                        Logger.log("allQuantity index = " + ti);
                        // A missing column gives index -1, which is skipped just like a null sum.
                        if (ti > -1 && !cursor.isNull(ti)) {
                            orderQuantity = cursor.getString(ti);
                        }
                    }

                    cursor.close();
                }

                // The resource string is filled with the quantity and then the customer name.
                infoTv.setText(getString(R.string.history_order_info, orderQuantity, customerName));
                // Shows the configured currency symbol followed by the formatted total amount.
                amountTv.setText(CurrencyConfig.currencySymbol + NumberUtils.formatDefault(sdkTicket.getTotalAmount()));

                boundTicket = ticket;
            }
        }
    }

    @com.squareup.otto.Subscribe
    public void onTicketUploadEvent(final TicketUploadEvent event) {
        Logger.log("onTicketUploadEvent = " + event.getTicketStatusMap());
        // Posted to the UI thread because setTicketStatusMap triggers a redraw of the list.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Before the first load there is no adapter, and the event is dropped.
                if (adapter != null) {
                    adapter.setTicketStatusMap(event.getTicketStatusMap());
                }
            }
        });
    }
}
