/*
 * Lists the tables of each area with their hang receipts and lets the user open a table's receipt,
 * move a receipt to an empty table, or gather several tables' receipts into RamStatic.shared.
 * loadAreas copies RamStatic.sdkRestaurantAreas and selects the first area. That click rebuilds
 * the rows through refreshTables and installs a fresh TableAdapter. A table click acts by mode,
 * which only onClick changes; both the click handler and TableAdapter read mode, combineTables and
 * the exchange source. Host replies arrive as HangEvents in onHangEvent. Results from launched
 * screens either go back to the caller before finishing or reload the lists.
 */
package cn.valririo.www.android_phone_pos.activity.hang;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.CurrencyConfig;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.database.SelfOrderRepository;
import cn.valririo.www.log.Logger;
import cn.valririo.www.manager.HangLog;
import cn.valririo.www.manager.CheckoutHelper;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.HangTableExchange;
import cn.valririo.www.mo.HangTicket;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SocketHangTableExchange;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.CaculateEvent;
import cn.valririo.www.otto.HangEvent;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.service.net.SocketSender;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkRestaurantTable;

import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class HangTableGetActivity extends BaseActivity {
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_tv)
    TextView rightTv;
    @Bind(R.id.search_tv)
    TextView searchTv;
    @Bind(R.id.area_ls)
    ListView areaLs;
    @Bind(R.id.table_ls)
    ListView tableLs;
    @Bind(R.id.opera_ll)
    LinearLayout operaLl;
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
    @Bind(R.id.bottom_ll)
    LinearLayout bottomLl;
    @Bind(R.id.self_order_num_tv)
    TextView selfOrderNumTv;
    @Bind(R.id.self_order_rl)
    RelativeLayout selfOrderRl;

    /**
     * Copy of RamStatic.sdkRestaurantAreas made by loadAreas. AreaAdapter holds this same list
     * object, and the area click handler indexes into it by position.
     */
    private List<SdkRestaurantArea> areas = new ArrayList<>();
    /**
     * Rows for the selected area, rebuilt by refreshTables. TableAdapter reads this list directly,
     * so a clicked position maps straight to tables.get(position).
     */
    private List<SdkRestaurantTable> tables = new ArrayList<>();
    /**
     * Tables picked in combine mode, in the order tapped. Table clicks toggle entries, cancel_btn
     * clears them, and TableAdapter marks them activated.
     */
    private List<SdkRestaurantTable> combineTables = new ArrayList<>();
    /**
     * Null until the first area is selected. After that it is replaced, not updated, on every area
     * click and on a 0 result from requests 52 and 53.
     */
    private TableAdapter tableAdapter;
    /**
     * Only onClick assigns this field. The table click handler and TableAdapter.getView both
     * branch on it.
     */
    private int mode = 0;//0:普通模式  1:交换桌台  2：合台
    /**
     * Set on the first pick in mode 1, only for a row with showState 1. It is cleared after a
     * local exchange succeeds or when exchange mode is left.
     */
    private SdkRestaurantTable exchangeSourceTable;
    /**
     * Set only to a row with showState 0 while a source is already chosen.
     */
    private SdkRestaurantTable exchangeTargetTable;
    /**
     * Created with tag "tableExchange", the same tag onHangEvent puts on the LoadingEvent it posts
     * with the exchange outcome.
     */
    private LoadingDialog loadingDialog;
    /**
     * Cleared when onCreate hides combineBtn, so leaving exchange mode does not show that button
     * again.
     */
    private boolean combineEnabled = true;
    /**
     * Set when requests 52 or 53 return 442 outside funMode 0; onResume clears it and reruns
     * shouldInit once.
     */
    private boolean needReload = false;

    /**
     * funMode 0 builds the screen from areas already in memory. Modes 1 and 3 reset the
     * held-order maps and ask the host for its held orders; the reply arrives as a HangEvent and
     * loadAreas runs from onHangEvent. Other funMode values load nothing here.
     */
    @Override
    protected boolean shouldInit() {
        if (SettingsLoader.funMode == 0) {
            loadAreas();

        } else if (SettingsLoader.funMode == 1 || SettingsLoader.funMode == 3) {
            // New maps replace the old ones before the request, so entries from an earlier load do
            // not carry into this one.
            RamStatic.tableUidMap = new HashMap<>();
            RamStatic.sameIdMap = new LinkedHashMap<>();
            RamStatic.hangReceipts = new LinkedList<>();
            HangTicket hangTicket = new HangTicket();
            hangTicket.setAccount(RamStatic.loginAccount.getAccount());
            hangTicket.setType(1);
            hangTicket.setMarkNO("0");
            hangTicket.setSdkSocketOrder(null);
            SocketSender.send(hangTicket);
            // The loading indicator stays up until onHangEvent calls hideLoading on the reply.
            showLoadingRes(R.string.get_host_hang);
        }
        return super.shouldInit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance skips the layout, the view binding and bus registration.
        if (restored) {
            return;
        }

        setContentView(R.layout.activity_hang_table_get);
        ButterKnife.bind(this);
        // Registration comes after ButterKnife.bind because the Subscribe handlers touch bound
        // views.
        registerBus();

        titleTv.setText(R.string.menu_hang_get);
        rightTv.setVisibility(View.VISIBLE);

        // Marks the row, stores the area and rebuilds tables. It then installs a new TableAdapter,
        // which starts with no exchange source even if exchangeSourceTable is still set.
        areaLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                areaAdapter.setSelectedIndex(position);
                selectedArea = areas.get(position);
                refreshTables();
                tableAdapter = new TableAdapter();
                tableLs.setAdapter(tableAdapter);
            }
        });

        tableLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row may be a clone made by refreshTables, carrying its own hangReceiptIndex.
                selectedTable = tables.get(position);
                if (mode == 0) {
                    // A showState 0 row shows the empty label in bindState and only produces a
                    // message here; every other state opens the detail screen.
                    if (selectedTable.getShowState() == 0) {
                        sendCode(R.string.table_not_hang);
                    } else {
                        openHangDetail(selectedTable);
                    }
                } else if (mode == 1) {
                    Logger.debug("DDDDDDD selectTable = " + selectedTable);
                    // The first pick must have showState 1. State 5 and every other state are
                    // refused with different messages, leaving no source chosen.
                    if (exchangeSourceTable == null) {
                        if (selectedTable.getShowState() == 1) {
                            exchangeSourceTable = selectedTable;
                            tableAdapter.setExchangeSource(exchangeSourceTable);
                            tableAdapter.notifyDataSetChanged();
                        } else if (selectedTable.getShowState() == 5) {
                            //提示自助点餐订单不能操作
                            sendCode(R.string.self_table_exchange_warning);
                        } else {
                            sendCode(R.string.table_exchange_only_single);
                        }
                    } else {
                        //已选源桌台，选择目标桌台
                        if (selectedTable.getShowState() == 0) {
                            // The target must have showState 0; any other state sends
                            // table_exchange_only_null and keeps the source selected.
                            exchangeTargetTable = selectedTable;
                            // In funMode 0 the exchange runs locally and its result code is
                            // known at once. Otherwise it is sent to the host, and the result
                            // comes back through onHangEvent type 6.
                            if (SettingsLoader.funMode == 0) {
                                int code = CheckoutHelper.exchangeTable(exchangeSourceTable, exchangeTargetTable);
                                Logger.debug("XXXXXX DDDD result = " + code);
                                // Result codes map to messages: 0 means success, 4 sends
                                // table_exchange_only_null, and any other code sends
                                // table_exchange_only_single while keeping both picks.
                                if (code == 0) {
                                    sendCode(R.string.table_exchange_success);

                                    HangLog.record(exchangeTargetTable, tag + "-TableExchange");

                                    exchangeSourceTable = null;
                                    exchangeTargetTable = null;
                                    tableAdapter.setExchangeSource(exchangeSourceTable);
                                    tableAdapter.notifyDataSetChanged();
                                    // mode is still 1 here, so the simulated click takes onClick's
                                    // exit branch: the button label is restored, combine shows
                                    // again if combineEnabled, and mode becomes 0.
                                    exchangeBtn.performClick();
                                } else if (code == 4) {
                                    sendCode(R.string.table_exchange_only_null);
                                } else {
                                    sendCode(R.string.table_exchange_only_single);

                                }
                            } else {
                                // The request carries only the two table uids. Until the reply,
                                // the screen stays in mode 1 with the source still highlighted.
                                HangTableExchange hangTableExchange = new HangTableExchange();
                                SocketHangTableExchange socketHangTableExchange = new SocketHangTableExchange();
                                socketHangTableExchange.setFromTableUid(exchangeSourceTable.getUid());
                                socketHangTableExchange.setToTableUid(exchangeTargetTable.getUid());
                                hangTableExchange.setSocketHangTableExchange(socketHangTableExchange);
                                SocketSender.send(hangTableExchange);
                                loadingDialog = LoadingDialog.newInstanceWithMsg("tableExchange", getString(R.string.client_table_exchanging));
                                loadingDialog.showFromActivity(HangTableGetActivity.this);
                            }
                        } else {
                            sendCode(R.string.table_exchange_only_null);
                        }
                    }
                } else if (mode == 2) {
                    Logger.debug("DDDDDDD selectTable = " + selectedTable);
                    //合台
                    if (selectedTable.getShowState() == 1) {
                        // The paid check returns before the toggle, so a table with payFlag above
                        // 0 or a recorded payment never enters combineTables.
                        if (selectedTable.getPayFlag() > 0 || CheckoutHelper.hasPayment(selectedTable)) {
                            sendCode(R.string.paied_can_not_handle);
                            return;
                        }

                        // Membership uses SdkRestaurantTable.equals. Tapping a picked row a second
                        // time removes it.
                        if (!combineTables.contains(selectedTable)) {
                            combineTables.add(selectedTable);
                        } else {
                            combineTables.remove(selectedTable);
                        }
                        if (combineTables.size() > 0) {
                            // Example: picks named "A1" then "B2" give "A1/B2/". The last
                            // character is then deleted, leaving "A1/B2" in tablesTv.
                            StringBuilder sb = new StringBuilder(32);
                            for (SdkRestaurantTable table : combineTables) {
                                sb.append(table.getName()).append("/");
                            }
                            if (sb.length() > 0) {
                                sb.deleteCharAt(sb.length() - 1);
                            }
                            tablesTv.setText(sb.toString());
                        } else {
                            tablesTv.setText("");
                        }
                        tableAdapter.notifyDataSetChanged();
                    } else if (selectedTable.getShowState() == 0) {
                        sendCode(R.string.table_combine_not_null);
                    } else if (selectedTable.getShowState() == 5) {
                        //提示自助点餐订单不能操作
                        sendCode(R.string.self_table_exchange_warning);
                    } else {
                        sendCode(R.string.table_combine_only_single);
                    }
                }
            }
        });

        // Combine is offered only in funMode 0 or when isCheckoutEnabled is on.
        if (SettingsLoader.funMode != 0 && !SettingsLoader.isCheckoutEnabled) {
            combineBtn.setVisibility(View.GONE);
            combineEnabled = false;
        }
    }

    /**
     * Picks which receipt group of the table to show. A row from refreshTables has index i and
     * reads uids.get(i). A row with a null index reads the first uid. The first HangReceipt of
     * that group goes to the next screen.
     */
    private void openHangDetail(SdkRestaurantTable table) {
        List<Long> uids = RamStatic.tableUidMap.get(table.getUid());
        Integer index = table.getHangReceiptIndex();
        Long targetUid = (index == null) ? uids.get(0) : uids.get(index);
        List<HangReceipt> hangReceipts = RamStatic.sameIdMap.get(targetUid);

        if (table.getShowState() == 5) {
            // showState 5 rows open the take-out detail instead of HangOrderDetailActivity.
            ActivityLauncher.openTakeOutDetailFromHang(this, hangReceipts.get(0));
        } else {
            Intent intent = new Intent(HangTableGetActivity.this, HangOrderDetailActivity.class);
            intent.putExtra("hangTable", hangReceipts.get(0));
            // The index is passed as an extra and is null for rows that refreshTables did not
            // split.
            intent.putExtra("hangReceiptIndex", index);
            ActivityLauncher.startForResult52(HangTableGetActivity.this, intent);
        }
    }

    /**
     * Created by loadAreas. The area click handler calls it, so areas must be loaded before any
     * area row is clicked.
     */
    private AreaAdapter areaAdapter;

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flag before shouldInit makes each deferred reload run once per flag set.
        if (needReload) {
            needReload = false;
            shouldInit();
        }
    }

    /**
     * 刷新桌台信息
     */
    private void refreshTables() {
        // Clearing first means a null selectedArea leaves an empty row list rather than stale
        // rows.
        tables.clear();
        if (selectedArea == null) {
            return;
        }
        List<SdkRestaurantTable> source = selectedArea.getSdkRestaurantTables();
        for (SdkRestaurantTable checkTable : source) {
            // Tables in states 2 and 5 are expanded into one row per uid in tableUidMap for that
            // table. Every other state adds the area's own table object unchanged.
            if (checkTable.getShowState() == 2 || checkTable.getShowState() == 5) {
                //多挂单的桌台查询出来
                Logger.debug("checkTable.amount = " + checkTable.getAmount());
                String name = checkTable.getName();
                List<Long> uids = RamStatic.tableUidMap.get(checkTable.getUid());
                for (int i = 0; i < uids.size(); i++) {
                    Long uid = uids.get(i);
                    List<HangReceipt> list = RamStatic.sameIdMap.get(uid);
                    // The row amount is the sum over every receipt in the group; receipts of 30
                    // and 12.5 give 42.5.
                    BigDecimal amount = BigDecimal.ZERO;
                    for (HangReceipt ht : list) {
                        amount = amount.add(ht.getAmount());
                    }
                    try {
                        // Each expanded row gets its own copy so it can carry a per-group amount,
                        // count, time and index.
                        SdkRestaurantTable t = (SdkRestaurantTable) checkTable.clone();
                        HangReceipt hangReceipt = list.get(0);
                        t.setName(name);
                        t.setAmount(amount);
                        Logger.debug("i =  " + i);
                        Logger.debug("hangReceipt.getAmount() = " + hangReceipt.getAmount());
                        t.setCnt(hangReceipt.getCnt());
                        // i is the position in uids. openHangDetail uses it to find the same group
                        // again, so the order of tableUidMap's list must not change between the
                        // two calls.
                        t.setHangReceiptIndex(i);
                        t.setDatetime(hangReceipt.getDatetime());
                        t.setShowName(hangReceipt.getShowName());
                        tables.add(t);
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                tables.add(checkTable);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug("onActivityResult requestCode = " + requestCode + ", resultCode = " + resultCode + ", data = " + data);
        // Requests 52 and 53 share handling. 440 forwards data, 441 forwards only the code, and
        // both then finish. 443 is handled only for 52, and so is 442, which reloads at once in
        // funMode 0 and otherwise defers to onResume.
        if (requestCode == 52) {
            HangReceipt hangTable = (HangReceipt) getIntent().getSerializableExtra("hangTable");
            Integer index = (Integer) getIntent().getSerializableExtra("hangReceiptIndex");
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
                if (SettingsLoader.funMode == 0) {
                    shouldInit();
                } else {
                    needReload = true;
                }
            } else if (resultCode == 0) {
                // Rebuilds rows for the area already selected and replaces the adapter so that
                // recycled row views rebind.
                refreshTables();
                tableAdapter = new TableAdapter();
                tableLs.setAdapter(tableAdapter);

                // Marks RamStatic.shared as initialized and then posts a CaculateEvent with an
                // empty change list.
                RamStatic.shared.initialized = true;
                ArrayList<Product> changeList = new ArrayList<>(10);
                CaculateEvent caculateEvent = new CaculateEvent(changeList);
                BusProvider.getInstance().post(caculateEvent);
            }
        } else if (requestCode == 53) {
            if (resultCode == 440) {
                setResult(440, data);
                finish();
            } else if (resultCode == 441) {
                setResult(441);
                finish();
            } else if (resultCode == 0) {
                refreshTables();
                tableAdapter = new TableAdapter();
                tableLs.setAdapter(tableAdapter);

                RamStatic.shared.initialized = true;
                ArrayList<Product> changeList = new ArrayList<>(10);
                CaculateEvent caculateEvent = new CaculateEvent(changeList);
                BusProvider.getInstance().post(caculateEvent);
            }
        } else if (requestCode == 90) {
            if (resultCode == RESULT_OK) {
                loadAreas();
            }
        } else if (requestCode == 244) {
            if (resultCode == RESULT_OK) {
                setResult(9875, data);
                finish();
            }
            if (resultCode == 1) {
                if (SettingsLoader.funMode == 0) {
                    loadAreas();
                }
            }
        }
    }


    /**
     * Each call builds a new AreaAdapter, so the selected index starts at -1 again before the
     * first area is clicked below.
     */
    private void loadAreas() {
        Logger.debug("loadTableData sdkRestaurantAreas.size() = " + RamStatic.sdkRestaurantAreas.size());
        areas.clear();
        areas.addAll(RamStatic.sdkRestaurantAreas);
        areaAdapter = new AreaAdapter(areas);
        areaLs.setAdapter(areaAdapter);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // performItemClick with a null view runs the area click handler for row 0. With no
                // areas, the table list and its adapter keep whatever they showed before.
                if (areas.size() > 0) {
                    //主动选中第一个区域
                    areaLs.performItemClick(null, 0, 0);
                }
                // The self-order badge is refreshed on every load, whether or not any area exists.
                refreshSelfOrderCount();
            }
        });
    }

    /**
     * Set by the area click handler; refreshTables reads it and returns an empty list while it is
     * null.
     */
    private SdkRestaurantArea selectedArea;
    /**
     * The last row tapped; kept between clicks but only read within the same click.
     */
    private SdkRestaurantTable selectedTable;

    @OnClick({R.id.right_tv, R.id.search_tv, R.id.self_order_tv, R.id.exchange_btn, R.id.cancel_btn, R.id.combine_btn})
    public void onClick(View v) {
        switch (v.getId()) {
            // Leaves combine mode and drops every picked table. The exchange button comes back
            // only in funMode 0. tableAdapter must already exist, which happens after the
            // first area is selected.
            case R.id.cancel_btn:
                mode = 0;
                combineBtn.setText(R.string.combine_table_checkout);
                if (SettingsLoader.funMode == 0) {
                    exchangeBtn.setVisibility(View.VISIBLE);
                }
                cancelBtn.setVisibility(View.GONE);

                combineTables.clear();
                tablesTv.setText("");
                tableAdapter.notifyDataSetChanged();
                break;
            // Exchange and combine exclude each other: entering exchange hides combineBtn, and
            // entering combine hides exchangeBtn. Leaving exchange clears both picks and the
            // adapter's highlight.
            case R.id.exchange_btn:
                if (mode == 1) {
                    exchangeBtn.setText(R.string.exchange_table);
                    if (combineEnabled) {
                        combineBtn.setVisibility(View.VISIBLE);
                    }
                    mode = 0;

                    exchangeSourceTable = null;
                    exchangeTargetTable = null;
                    tableAdapter.setExchangeSource(exchangeSourceTable);
                    tableAdapter.notifyDataSetChanged();
                } else {
                    exchangeBtn.setText(R.string.exit_exchange_table);
                    combineBtn.setVisibility(View.GONE);
                    mode = 1;
                }
                break;
            case R.id.combine_btn:
                // A second press confirms. It collects the receipts of every picked table through
                // HangLog.queryHangReceipts. When none are found, nothing happens and the screen
                // stays in mode 2.
                if (mode == 2) {
                    if (ListUtil.isNotEmpty(combineTables)) {
                        List<HangReceipt> combineList = new ArrayList<>();
                        for (SdkRestaurantTable st : combineTables) {
                            combineList.addAll(HangLog.queryHangReceipts(st));
                        }


                        if (combineList.size() > 0) {
                            RamStatic.shared.initialized = true;
                            // The receipts are handed over through RamStatic.shared, then result
                            // 441 is set and the screen finishes.
                            RamStatic.shared.hangReceipts = combineList;
                            setResult(441);
                            finish();
                        }
                    } else {
                        //提示需选择更多桌台
                        sendCode(R.string.table_combine_need_more);
                    }
                } else {
                    // A first press only enters mode 2 and shows cancelBtn; table clicks then
                    // build combineTables.
                    mode = 2;
                    combineBtn.setText(R.string.confirm_combine_table);
                    exchangeBtn.setVisibility(View.GONE);
                    cancelBtn.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.search_tv:
                // Search and self-order screens open from activeInstance; their results come back
                // as requests handled in onActivityResult.
                ActivityLauncher.openHangTableSearch(activeInstance);
                break;
            case R.id.self_order_tv:
                ActivityLauncher.openSelfOrderGet(activeInstance);
                break;
        }
    }

    /**
     * Shows one row per area in the list it was given, with at most one row activated, at
     * selectedIndex.
     */
    class AreaAdapter extends BaseAdapter {

        class ViewHolder {
            @Bind(R.id.name_tv)
            AutofitTextView nameTv;
            @Bind(R.id.num_tv)
            TextView numTv;

            SdkRestaurantArea area;

            ViewHolder(View convertView) {
                ButterKnife.bind(this, convertView);
            }

            void bindArea(SdkRestaurantArea area) {
                nameTv.setText(area.getName());
                this.area = area;
            }
        }

        private List<SdkRestaurantArea> sdkRestaurantAreas;

        private LayoutInflater inflater;
        /**
         * -1 means no row is activated until setSelectedIndex is called.
         */
        private int selectedIndex = -1;

        public AreaAdapter(List<SdkRestaurantArea> sdkRestaurantAreas) {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.sdkRestaurantAreas = sdkRestaurantAreas;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return sdkRestaurantAreas.size();
        }

        @Override
        public Object getItem(int position) {
            return sdkRestaurantAreas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_hang_area, parent, false);
            }
            // The holder rides on the row view's tag, so a recycled row reuses its bound views.
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            if (viewHolder == null) {
                viewHolder = new ViewHolder(convertView);
            }
            SdkRestaurantArea area = sdkRestaurantAreas.get(position);
            // The name is rebound only when the row now shows a different area object, compared by
            // identity.
            if (viewHolder.area == null || viewHolder.area != area) {
                viewHolder.bindArea(area);
            }
            if (position == selectedIndex) {
                convertView.setActivated(true);
            } else {
                convertView.setActivated(false);
            }
            // The count view is always hidden for area rows.
            viewHolder.numTv.setVisibility(View.GONE);
            convertView.setTag(viewHolder);
            return convertView;
        }

        public void setSelectedIndex(int selectedIndex) {
            // Only a change of index redraws the list. Clicking the same area again still rebuilds
            // the table rows in the click handler.
            if (this.selectedIndex != selectedIndex) {
                this.selectedIndex = selectedIndex;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Draws rows straight from the activity's tables list and reads mode and combineTables to set
     * each row's enabled and activated state.
     */
    class TableAdapter extends BaseAdapter {
        class ViewHolder {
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

            SdkRestaurantTable table;

            ViewHolder(View convertView) {
                ButterKnife.bind(this, convertView);
            }

            void bindTable(SdkRestaurantTable table) {
                // Example: name "A1" with showName "x" shows "A1(x)"; an empty showName shows just
                // "A1".
                StringBuilder sb = new StringBuilder(16);
                sb.append(table.getName());
                if (!TextUtils.isEmpty(table.getShowName())) {
                    sb.append("(");
                    sb.append(table.getShowName());
                    sb.append(")");
                }
                tableTv.setText(sb.toString());
                this.table = table;
            }

            @SuppressWarnings("all")
            void bindState() {
                // Runs on every getView because state, amount and time can change while the row
                // still holds an equal table.
                int state = table.getShowState();
                if (state != 0) {
                    emptyTv.setVisibility(View.GONE);
                    info1Tv.setVisibility(View.VISIBLE);
                    info2Tv.setVisibility(View.VISIBLE);
                    if (table.getShowState() == 5) {
                        cntTv.setText(ViewHelper.getString(R.string.hang_self_web_order));
                    } else {
                        int cnt = table.getCnt();
                        // A count of 4 shows "4" followed by the unit string; a count of 0 shows
                        // nothing.
                        cntTv.setText((cnt == 0) ? "" : (cnt + ViewHelper.getString(R.string.unit_ren)));
                    }
                    if (table.getServiceState() == 1) {
                        //已预定
                        info1Tv.setText(R.string.book);
                    } else {
                        info1Tv.setText(CurrencyConfig.currencySymbol + NumberUtils.formatDefault(table.getAmount()));
                    }
                    String datetime = table.getDatetime();
                    if (!StringUtils.isNullOrEmpty(datetime)) {
                        // Requires a datetime of at least 16 characters and shows the five
                        // characters at indices 11 to 15. For a value with ten date characters, a
                        // separator, then hours and minutes, that is the HH:mm part.
                        String time = datetime.substring(11, 16);
                        Logger.debug("datetime = " + time);
                        info2Tv.setText(time);
                    } else {
                        info2Tv.setText("");
                    }

                    // For state 3 rows that are not the host, the combine message replaces the
                    // amount or booking text set above.
                    if (state == 3) {
                        if (!table.getIsHost()) {
                            info1Tv.setText(getString(R.string.hang_table_combine_to, table.getCombineMsg()));
                        }
                    }
                } else {
                    emptyTv.setVisibility(View.VISIBLE);
                    cntTv.setText("");
                    info1Tv.setVisibility(View.GONE);
                    info2Tv.setVisibility(View.GONE);
                }
            }
        }

        /**
         * The row highlighted while a target is picked. It changes only through setExchangeSource,
         * and a new adapter starts with it null.
         */
        private SdkRestaurantTable exchangeSource;

        public void setExchangeSource(SdkRestaurantTable exchangeSource) {
            this.exchangeSource = exchangeSource;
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

        @SuppressWarnings("all")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.adapter_hang_table_get, null);
            }
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            if (viewHolder == null) {
                viewHolder = new ViewHolder(convertView);
            }
            SdkRestaurantTable table = tables.get(position);
            // Uses equals rather than identity, unlike AreaAdapter. The tag is set only here, but
            // a new holder has a null table and so always reaches it.
            if (viewHolder.table == null || !viewHolder.table.equals(table)) {
                viewHolder.bindTable(table);
                convertView.setTag(viewHolder);
            }
            viewHolder.bindState();

            int state = table.getShowState();
            // With a source picked in mode 1, only empty (state 0) rows are enabled. In every
            // other case empty rows are disabled and the rest enabled.
            if (mode == 1 && exchangeSource != null) {
                if (state == 0) {
                    convertView.setEnabled(true);
                } else {
                    convertView.setEnabled(false);
                }
            } else {
                if (state == 0) {
                    convertView.setEnabled(false);
                } else {
                    convertView.setEnabled(true);
                }
            }

            // A row is activated when it is the exchange source or one of the picked combine
            // tables; both checks use equals.
            if ((exchangeSource != null && exchangeSource.equals(table))
                    || (ListUtil.isNotEmpty(combineTables) && combineTables.contains(table))) {
                convertView.setActivated(true);
            } else {
                convertView.setActivated(false);
            }
            return convertView;
        }

    }


    @Subscribe
    public void onHangEvent(final HangEvent hangEvent) {
        // The event may arrive off the UI thread, so work is posted with runOnUiThread.
        // isFinishing is checked again inside because the activity can finish before the runnable
        // runs.
        if (isFinishing()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                // hideLoading runs for every event handled here, including types that change
                // nothing.
                hideLoading();
                int type = hangEvent.getType();
                int result = hangEvent.getResult();
                // Only a result of 112233 takes this branch. Results other than 112233 are handled
                // only in funMode 1.
                if (result == 112233) {
                    if (type == 1 || type == 5) {
                        loadAreas();
                    } else if (type == 0) {
                        loadAreas();
                    } else if (type == 2) {
                        //不处理
                    } else if (type == 3) {
                        //不处理
                    } else if (type == 4) {
                        // A type 4 event reloads only when it lists deleted receipt uids.
                        List<Long> uids = hangEvent.getDeleteReceiptUids();
                        if (ListUtil.isNotEmpty(uids)) {
                            loadAreas();
                        }
                    } else if (type == 6) {
                        if (SettingsLoader.funMode != 1) {
                            sendCode(R.string.client_table_exchanged);
                            // Example: an exchange from uid 7 to uid 9 reloads when any row in
                            // tables has uid 7 or 9, split clones included. Tables in other areas
                            // are not in tables and are not checked.
                            long fromUid = hangEvent.getFromTableUid();
                            long toUid = hangEvent.getToTableUid();
                            boolean needSync = false;
                            for (SdkRestaurantTable table : tables) {
                                long uid = table.getUid();
                                if (fromUid == uid || toUid == uid) {
                                    needSync = true;
                                    break;
                                }
                            }
                            if (needSync) {
                                loadAreas();
                            }
                        } else {
                            // In funMode 1 the exchange came from this screen, so the outcome
                            // goes to the "tableExchange" loading dialog (status 1 here, 2 for the
                            // other result).
                            LoadingEvent loadingEvent = new LoadingEvent();
                            loadingEvent.setTag("tableExchange");
                            loadingEvent.setStatus(1);
                            loadingEvent.setMsg(getString(R.string.table_exchange_success));
                            BusProvider.getInstance().post(loadingEvent);
                        }
                    }
                } else {
                    // Outside funMode 1, results other than 112233 are ignored.
                    if (SettingsLoader.funMode == 1) {
                        if (type == 1) {
                            if (resumed) {
                                // Each way of closing the dialog, whether a result, dismissal or
                                // cancel, finishes the screen.
                                WarningDialog warningDialog = WarningDialog.newInstanceWithMessage(hangEvent.getMsg());
                                warningDialog.setSingleButton(true);
                                warningDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                                    @Override
                                    public void onResult(Intent data) {
                                        finish();
                                    }

                                    @Override
                                    public void onDismissed() {
                                        finish();
                                    }

                                    @Override
                                    public void onCancelled() {
                                        finish();
                                    }
                                });
                                warningDialog.showFromActivity(HangTableGetActivity.this);
                            } else {
                                // When the screen is not resumed, the message is shown through
                                // sendMessage and the screen finishes at once, without a dialog.
                                sendMessage(hangEvent.getMsg());
                                finish();
                            }
                        } else if (type == 6) {
                            LoadingEvent loadingEvent = new LoadingEvent();
                            loadingEvent.setTag("tableExchange");
                            // Status 2 carries the host's own message for the exchange.
                            loadingEvent.setStatus(2);
                            loadingEvent.setMsg(hangEvent.getMsg());
                            BusProvider.getInstance().post(loadingEvent);
                        } else {
                            // Any other type reloads the areas.
                            loadAreas();
                        }
                    }
                }
            }
        });
    }

    @Subscribe
    public void onLoadingEvent(LoadingEvent loadingEvent) {
        if (loadingEvent.getTag().equals("tableExchange")) {
            if (loadingEvent.getCallBackCode() == 1) {
                finish();
            } else {
                loadAreas();
            }
        }
    }


    private void refreshSelfOrderCount() {
        // When self-order is off, the whole block is hidden and no count is queried.
        if (RamStatic.isSelfOrderEnabled()) {
            selfOrderRl.setVisibility(View.VISIBLE);
            // Counts every self order by querying with both arguments null.
            int cnt = SelfOrderRepository.getInstance().query(null, null).size();
            if (cnt > 0) {
                selfOrderNumTv.setVisibility(View.VISIBLE);
                selfOrderNumTv.setText(String.valueOf(cnt));
                // The animation replays on every refresh while the count is above 0.
                selfOrderNumTv.startAnimation(AnimationUtils.loadAnimation(activeInstance, R.anim.down_to_up));
            } else {
                selfOrderNumTv.setVisibility(View.GONE);
            }
        } else {
            selfOrderRl.setVisibility(View.GONE);
        }
    }


    @Subscribe
    public void onRefreshEvent(RefreshEvent refreshEvent) {
        // Only type 32 updates the badge; the view work is posted to the UI thread because the
        // event may arrive on another thread.
        if (refreshEvent.getType() == 32) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshSelfOrderCount();
                }
            });
        }
    }
}
