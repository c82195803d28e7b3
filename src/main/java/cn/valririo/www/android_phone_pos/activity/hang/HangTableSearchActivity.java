/*
 * Shows the held tables from HangLog, narrows them by a typed keyword and opens the held order of
 * a tapped table. allTables holds the full list and tables holds the filtered list that the
 * adapter reads. Each rebuild of tables is followed by a new TableAdapter, because that adapter
 * sizes its activated array only once. Keystrokes are debounced through searchTimer, so
 * filterTables runs on the UI thread 500 ms after the last edit. onActivityResult either passes a
 * result from the order screen back to the caller and finishes, or reloads the list.
 */
package cn.valririo.www.android_phone_pos.activity.hang;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.CurrencyConfig;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.manager.HangLog;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.CaculateEvent;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.vo.SdkRestaurantTable;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HangTableSearchActivity extends BaseActivity {

    @Bind(R.id.keyword_et)
    EditText keywordEt;
    @Bind(R.id.clear_iv)
    ImageView clearIv;
    @Bind(R.id.table_lv)
    ListView tableLv;

    private TableAdapter tableAdapter;
    @Bind(R.id.dv)
    View dv;
    @Bind(R.id.tables_tv)
    TextView tablesTv;
    @Bind(R.id.cancel_btn)
    TextView cancelBtn;
    @Bind(R.id.exchange_btn)
    TextView exchangeBtn;
    @Bind(R.id.combine_btn)
    TextView combineBtn;

    private List<SdkRestaurantTable> allTables = new ArrayList<>();
    private List<SdkRestaurantTable> tables = new ArrayList<>();

    /**
     * The table picked by the last item click; handleTableClick reads its uid and receipt index.
     */
    private SdkRestaurantTable selectedTable;

    public HangTableSearchActivity() {
        // The default is 0, which routes item clicks to handleTableClick; onCreate then replaces
        // it with the "from" extra.
        this.fromSource = 0;
    }

    private int fromSource;

    private Timer searchTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hang_table_search);
        ButterKnife.bind(this);

        fromSource = getIntent().getIntExtra("from", 0);

        searchTimer = new Timer("timer-search");

        keywordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    clearIv.setVisibility(View.VISIBLE);
                } else {
                    clearIv.setVisibility(View.INVISIBLE);
                }

                // A cancelled java.util.Timer cannot schedule again, so each edit cancels the
                // pending search and makes a new timer. If "a" and then "b" are typed within 500
                // ms, filterTables runs only once, for "ab".
                searchTimer.cancel();
                searchTimer = new Timer("timer-search");
                searchTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // TimerTask runs on the timer's own thread, and filterTables touches
                        // views, so it is posted to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                filterTables();
                            }
                        });
                    }
                }, 500);
            }
        });

        tableLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (fromSource == 0) {
                    handleTableClick(position);
                } else if (fromSource == 1) {

                }
            }
        });

        tableLv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 隐藏输入法
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // Returning false leaves the touch unconsumed, so the list still scrolls and still
                // receives item clicks.
                imm.hideSoftInputFromWindow(keywordEt.getWindowToken(), 0);
                return false;
            }
        });
    }

    @Override
    protected boolean shouldInit() {
        // Focuses the search field and fills the list before returning the base class's result.
        keywordEt.requestFocus();
        loadTables();
        return super.shouldInit();
    }

    @Override
    protected void onDestroy() {
        // Cancels any pending search so that filterTables never runs after the activity is
        // destroyed.
        searchTimer.cancel();
        super.onDestroy();
    }

    private void handleTableClick(int position) {
        selectedTable = tables.get(position);

        // Maps the table uid to the uids of its held receipts. A missing or empty list means the
        // held orders changed since the list was built.
        List<Long> hangReceiptUids = RamStatic.tableUidMap.get(selectedTable.getUid());
        if (ListUtil.isNotEmpty(hangReceiptUids)) {
            Integer hri = selectedTable.getHangReceiptIndex();
            // A null receipt index means the first receipt is used. Otherwise the index picks one
            // of several receipts on the same table.
            Long hangReceiptUid = hri == null ? hangReceiptUids.get(0) : hangReceiptUids.get(hri);
            List<HangReceipt> hrs = RamStatic.sameIdMap.get(hangReceiptUid);
            // Show state 5 opens the take-out detail screen; any other state opens
            // HangOrderDetailActivity with the receipt and its index.
            if (selectedTable.getShowState() == 5) {
                ActivityLauncher.openTakeOutDetailFromHang(HangTableSearchActivity.this, hrs.get(0));
            } else {
                Intent intent = new Intent(HangTableSearchActivity.this, HangOrderDetailActivity.class);
                intent.putExtra("hangTable", hrs.get(0));
                intent.putExtra("hangReceiptIndex", hri);
                ActivityLauncher.startForResult52(HangTableSearchActivity.this, intent);
            }
        } else {
            // Tells the user the data is stale, reloads the held tables and filters them again
            // with the current keyword.
            sendCode(R.string.hang_order_has_changed);
            allTables = HangLog.getHangTables();
            filterTables();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 90 reloads the list only when the result is RESULT_OK.
        if (requestCode == 90) {
            if (resultCode == RESULT_OK) {
                loadTables();
            }
            return;
        }


        if (requestCode == 52) {
            // For request 52, results 440, 441 and 443 are passed back to this activity's caller
            // before it finishes, and only 440 forwards the data Intent. Result 442 reloads the
            // list.
            if (resultCode == 440) {
                setResult(440, data);
                finish();
            } else if (resultCode == 441) {
                setResult(441);
                finish();
            } else if (resultCode == 443) {
                setResult(443);
                finish();
            } else if (resultCode == 442) {
                loadTables();
            } else if (resultCode == RESULT_CANCELED) {
                // On cancel, clears the current sale, posts a CaculateEvent with an empty product
                // list so listeners recompute, and redraws the rows.
                RamStatic.shared.clearSelling(true);
                ArrayList<Product> ps = new ArrayList<>(10);
                CaculateEvent caculateEvent = new CaculateEvent(ps);
                BusProvider.getInstance().post(caculateEvent);
                tableAdapter.notifyDataSetChanged();
            }
        }
    }

    @OnClick({R.id.clear_iv, R.id.cancel_btn, R.id.exchange_btn, R.id.combine_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_btn:
                break;
            case R.id.clear_iv:
                keywordEt.setText("");
                break;
        }
    }

    private void filterTables() {
        tables.clear();
        // The match ignores case and surrounding spaces. For example, " A1 " becomes "a1", which
        // matches a table named "Table A12". An empty keyword shows every table.
        String keyword = keywordEt.getText().toString().trim().toLowerCase();

        if (keyword.length() > 0) {
            for (SdkRestaurantTable table : allTables) {
                if (table.getName().toLowerCase().contains(keyword)) {
                    tables.add(table);
                }
            }
        } else {
            tables.addAll(allTables);
        }

        // A new adapter is built so its activated array matches the new size of tables.
        tableAdapter = new TableAdapter();
        tableLv.setAdapter(tableAdapter);
    }

    private void loadTables() {
        // Resets tables to the full list even if a keyword is typed, until the next edit filters
        // it again.
        allTables = HangLog.getHangTables();
        tables.clear();
        tables.addAll(allTables);

        tableAdapter = new TableAdapter();
        tableLv.setAdapter(tableAdapter);
    }

    class TableAdapter extends BaseAdapter {

        /**
         * One flag per row, sized from tables when the adapter is built; getView sets each row's
         * activated state from it.
         */
        private boolean[] activateds;

        public TableAdapter() {
            activateds = new boolean[tables.size()];
        }

        @Override
        public int getCount() {
            return tables.size();
        }

        @Override
        public Object getItem(int position) {
            return tables.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.adapter_hang_table_get, null);
            }

            // The holder rides on the row's tag, so a recycled row reuses its bound views.
            ViewHolder vh = (ViewHolder) convertView.getTag();
            if (vh == null) {
                vh = new ViewHolder(convertView);
            }

            SdkRestaurantTable table = tables.get(position);
            // The row is rebound only when it shows a different table by equals, which skips
            // rework when the same row is redrawn.
            if (vh.boundTable == null || !vh.boundTable.equals(table)) {
                vh.bind(table);
                convertView.setTag(vh);
            }

            // Rows with show state 0 are disabled; every other state is enabled.
            if (table.getShowState() == 0) {
                convertView.setEnabled(false);
            } else {
                convertView.setEnabled(true);
            }


            if (activateds[position]) {
                convertView.setActivated(true);
            } else {
                convertView.setActivated(false);
            }

            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        class ViewHolder {
            SdkRestaurantTable boundTable;

            @Bind(R.id.table_tv)
            TextView tableTv;
            @Bind(R.id.cnt_tv)
            TextView cntTv;
            @Bind(R.id.info_1_tv)
            TextView info1Tv;
            @Bind(R.id.info_2_tv)
            TextView info2Tv;
            @Bind(R.id.empty_tv)
            TextView emptyTv;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }

            /**
             * Writes one table's name, head count, amount or booking mark and time into the row,
             * and records the table in boundTable.
             */
            void bind(SdkRestaurantTable table) {
                StringBuilder sb = new StringBuilder(16);
                sb.append(table.getName());
                Integer hri = table.getHangReceiptIndex();
                if (hri != null) {
                    sb.append("--");
                    // The index is zero-based but shown from one, so index 0 on table "A1" shows
                    // "A1--1".
                    sb.append(hri + 1);
                }
                tableTv.setText(sb.toString());

                if (table.getShowState() != 0) {
                    emptyTv.setVisibility(View.GONE);
                    info1Tv.setVisibility(View.VISIBLE);
                    info2Tv.setVisibility(View.VISIBLE);

                    if (table.getShowState() == 5) {
                        cntTv.setText(ViewHelper.getString(R.string.hang_self_web_order));
                    } else {
                        int cnt = table.getCnt();
                        // A count of 0 shows nothing; a count of 4 shows 4 followed by the
                        // unit_ren string.
                        cntTv.setText(cnt == 0 ? "" : (cnt + ViewHelper.getString(R.string.unit_ren)));
                    }

                    if (table.getServiceState() == 1) {
                        info1Tv.setText(R.string.book);
                    } else {
                        info1Tv.setText(CurrencyConfig.currencySymbol + NumberUtils.formatDefault(table.getAmount()));
                    }
                    // Takes characters 11 to 15 of the datetime. For a yyyy-MM-dd HH:mm:ss string
                    // that is the hour and minute. A string shorter than 16 characters throws
                    // StringIndexOutOfBoundsException.
                    String datetime = table.getDatetime().substring(11, 16);
                    Logger.debug("datetime = " + datetime);
                    info2Tv.setText(datetime);
                } else {
                    // Show state 0 shows only the empty label and hides the amount and time.
                    emptyTv.setVisibility(View.VISIBLE);
                    cntTv.setText("");
                    info1Tv.setVisibility(View.GONE);
                    info2Tv.setVisibility(View.GONE);
                }

                this.boundTable = table;
            }
        }
    }
}
