/*
 * Lets the user pick one or more restaurant tables to hang the current sale on, under one of three
 * tabs: single table, split onto a table in state 1 or 2, or combine several state-0 tables.
 * Tapping an area in the left list loads its tables into the right list; a table tap is checked
 * against its show state and the active mode, and the chosen tables then go to
 * PopTableCommitActivity, whose result (remark, count, guider, wait, print) drives commitReceipts.
 * In network mode the table list loads only after the host answers. The outcome of a hang arrives
 * as HangEvent posts that are turned into LoadingEvents and closed out in onLoadingEvent.
 * selectedTables and isSplit carry state across the round trip to the commit screen.
 */
package cn.valririo.www.android_phone_pos.activity.hang;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.comm.HangWarningDialog;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.CurrencyConfig;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.log.Logger;
import cn.valririo.www.manager.CheckoutHelper;
import cn.valririo.www.manager.HangLog;
import cn.valririo.www.manager.PriceChangeLogger;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.HangTicket;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.HangEvent;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.service.net.SocketConstants;
import cn.valririo.www.service.net.SocketSender;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkRestaurantTable;

import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

/**
 * Relies on BaseActivity for registerBus, shouldInit, sendCode, sendMessage, showLoadingRes,
 * hideLoading, addHandlerTag and the tag field.
 */
public class HangTableActivity extends BaseActivity {
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.single_tv)
    TextView singleTv;
    @Bind(R.id.split_tv)
    TextView splitTv;
    @Bind(R.id.combine_tv)
    TextView combineTv;
    @Bind(R.id.title_bar)
    LinearLayout titleBar;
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
    @Bind(R.id.ok_btn)
    TextView okBtn;
    @Bind(R.id.combine_ll)
    LinearLayout combineLl;

    /**
     * Built once in onCreate over the shared area list.
     */
    private AreaAdapter areaAdapter;
    /**
     * Rebuilt on every area tap so that its selection flags match the new table list.
     */
    private TableAdapter tableAdapter;
    /**
     * Null until an area row is tapped. The table list listener and TableAdapter.getView read
     * tables from it, so a table can only be tapped after an area is chosen.
     */
    private SdkRestaurantArea selectedArea;
    /**
     * The last tapped table; showHangWarning and its dialog callbacks act on this field when their
     * buttons are pressed.
     */
    private SdkRestaurantTable selectedTable;
    /**
     * Saved by commitTables before the commit screen starts and read in onActivityResult, since
     * that method takes only remark, cnt, guider, wait and print from the result.
     */
    private List<SdkRestaurantTable> selectedTables;
    /**
     * Head count from the commit screen, defaulting to 1 when the extra is absent.
     */
    private int cnt;
    private SdkGuider sdkGuider;

    /**
     * Reassigned to the selected area's table list on each area tap. TableAdapter counts rows by
     * it, and the OK button and the combine label index into it by flag position.
     */
    private List<SdkRestaurantTable> tables = new ArrayList<>();
    private List<SdkRestaurantTable> cachedTables = new ArrayList<>();

    private int tableUseType = -1; // 0 单桌，1 拆台 2 并台
    private LoadingDialog loadingDialog;

    /**
     * Set true only by the warning dialog's OK button and reset on every table tap;
     * onActivityResult reads it to choose commitAsSplit over commitReceipts.
     */
    private boolean isSplit = false;

    /**
     * With funMode 0 the sale is hung locally and the screen closes at once. Otherwise the
     * request goes out by mode and the screen stays open under a dialog tagged "hang" until
     * onHangEvent and onLoadingEvent close it. The tag must match in all three places. Only the
     * local and single-table paths pass the print flag on.
     */
    private void commitReceipts(List<SdkRestaurantTable> tables, String remark, int cnt, boolean wait, boolean print) {
        Logger.debug("hangReceipts tableUseType = " + tableUseType);
        // Remark and guider reach CheckoutHelper only through the shared selling data, so they are
        // written here before any hang call.
        RamStatic.shared.sellingData.remark = remark;
        RamStatic.shared.sellingData.guider = sdkGuider;
        RamStatic.shared.sellingData.cnt = cnt;

        if (SettingsLoader.funMode == 0) {
            CheckoutHelper.hangLocal("0", RamStatic.shared.sellingData, cnt, tables, wait, print);
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            if (tableUseType == 0) {
                CheckoutHelper.hangSingle(RamStatic.shared.sellingData, cnt, tables, wait, print);
            } else if (tableUseType == 1) {
                CheckoutHelper.hangSplit(RamStatic.shared.sellingData, cnt, tables, wait);
            } else if (tableUseType == 2) {
                CheckoutHelper.hangCombine(RamStatic.shared.sellingData, cnt, tables, wait);
            }
            Logger.debug("hangReceipts net");

            loadingDialog = LoadingDialog.newInstanceWithMsg("hang", ViewHelper.getString(R.string.client_hanging));
            loadingDialog.showFromActivity(this);
        }
    }

    private void commitTables(List<SdkRestaurantTable> tables) {
        selectedTables = tables;

        Intent i = new Intent(this, PopTableCommitActivity.class);
        // ArrayList is Serializable, so the cast holds for the lists built in commitSingleTable
        // and onClick.
        i.putExtra("tables", (Serializable) tables);
        // onActivityResult handles only request code 48 with RESULT_OK, so this launch must use
        // that code.
        ActivityLauncher.startForResult48(this, i);
    }

    private void commitSingleTable(SdkRestaurantTable table) {
        // Single and split commits both use the list path, with one element.
        List<SdkRestaurantTable> tables = new ArrayList<>(1);
        tables.add(table);
        commitTables(tables);
    }

    /**
     * 拆单时使用
     */
    private void commitAsSplit(List<SdkRestaurantTable> tables, String remark, int cnt, boolean wait, boolean print) {
        // Forces type 1 so the network path calls hangSplit whatever tab is active, then puts the
        // tab's value back. In funMode 0 the type is not read.
        int copyTableUseType = tableUseType;
        tableUseType = 1;
        commitReceipts(tables, remark, cnt, wait, print);
        tableUseType = copyTableUseType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hang_table);
        ButterKnife.bind(this);

        registerBus();

        // Each area tap points tables at the area's list and builds a fresh TableAdapter, so
        // selectedFlags is sized to that list and starts all false. It also clears the combine
        // label, so combine picks never carry across areas.
        areaLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                areaAdapter.setSelectedPosition(position);
                selectedArea = RamStatic.sdkRestaurantAreas.get(position);

                tables = selectedArea.getSdkRestaurantTables();
                tableAdapter = new TableAdapter();
                tablesTv.setText("");
                tableLs.setAdapter(tableAdapter);
            }
        });
        // Created after the listener is set; the listener reads this field only when a row is
        // tapped.
        areaAdapter = new AreaAdapter();
        areaLs.setAdapter(areaAdapter);

        tableLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Indexes the same list that tables was set to, so the position matches the row
                // shown.
                selectedTable = selectedArea.getSdkRestaurantTables().get(position);
                // State 5 is refused in every mode, before isSplit is reset or the mode is
                // checked.
                if (selectedTable.getShowState() == 5) {
                    sendCode(R.string.hang_web_order_warning);
                    return;
                }

                // Cleared here so that only a tap ending in the warning dialog's OK button commits
                // as a split.
                isSplit = false;
                int tableState = selectedTable.getShowState();
                // Single mode commits a state-0 table directly and sends states 1 and 2 to the
                // warning dialog. Split mode commits only states 1 and 2. Combine mode only
                // toggles state-0 tables and leaves the commit to the OK button. Any other state,
                // or tableUseType -1, does nothing.
                if (tableUseType == 0) { //单桌模式
                    if (tableState == 0) {
                        commitSingleTable(selectedTable);
                    } else if (tableState == 3) {
                        sendCode(R.string.combined_can_not_split);
                    } else if (tableState == 1 || tableState == 2) {
                        showHangWarning(tableState);
                    }
                } else if (tableUseType == 1) { // 拆单模式
                    if (tableState == 0) {
                        sendCode(R.string.split_need_more_people);
                    } else if (tableState == 3) {
                        sendCode(R.string.combined_can_not_split);
                    } else if (tableState == 1 || tableState == 2) {
                        commitSingleTable(selectedTable);
                    }
                } else if (tableUseType == 2) { //并台模式
                    if (tableState == 3) {
                        sendCode(R.string.combined_can_not_combine);
                    } else if (tableState == 1 || tableState == 2) {
                        sendCode(R.string.combined_need_no_people);
                    } else if (tableState == 0) {
                        tableAdapter.onItemClick(position);
                        boolean[] flags = tableAdapter.getSelectedFlags();
                        List<SdkRestaurantTable> list = new ArrayList<>(4);
                        StringBuilder b = new StringBuilder(32);
                        // Rebuilds the label from all flags: flags {true, false, true} over tables
                        // A, B, C give "A,C,", and the trailing comma is then removed to show
                        // "A,C".
                        for (int i = 0; i < flags.length; i++) {
                            if (flags[i]) {
                                b.append(tables.get(i).getName()).append(',');
                            }
                        }

                        if (b.length() > 0) {
                            b.deleteCharAt(b.length() - 1);
                            tablesTv.setText(b.toString());
                        } else {
                            tablesTv.setText("");
                        }
                    }
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other request code, or a cancelled commit screen, leaves the selection as it was,
        // and nothing is hung.
        if (requestCode == 48 && resultCode == Activity.RESULT_OK) {
            String remark = data.getStringExtra("remark");
            cnt = data.getIntExtra("cnt", 1);
            sdkGuider = (SdkGuider) data.getSerializableExtra("sdkGuider");

            Logger.log("chl", "isSplit >>>>> " + isSplit);
            boolean wait = data.getBooleanExtra("wait", false);
            // print defaults to true and wait to false when the commit screen omits them.
            boolean print = data.getBooleanExtra("print", true);
            if (isSplit) {
                commitAsSplit(selectedTables, remark, cnt, wait, print);
            } else {
                commitReceipts(selectedTables, remark, cnt, wait, print);
            }
        }
    }

    /**
     * Resets to single mode through the tab's click handler and loads the first area's tables
     * through the area list listener. With no areas, only the mode is reset and the table list
     * keeps whatever it showed.
     */
    private void selectDefaultEntries() {
        singleTv.performClick();

        if (areaAdapter.getCount() > 0) {
            // A null view is accepted because the area listener uses only the position.
            areaLs.performItemClick(null, 0, 0);
        }
    }

    @Override
    protected boolean shouldInit() {
        // In funMode 0 the tables load at once. In mode 1 they load only when onHangEvent gets
        // a successful type-1 reply. Any other mode loads nothing here.
        if (SettingsLoader.funMode == 0) {
            selectDefaultEntries();
        } else if (SettingsLoader.funMode == 1) {
            // 联网模式下先向主机发送请求，收到回复后再加载桌台
            HangTicket sHangTicket = new HangTicket();
            // The reply to this type-1 ticket is expected as a type-1 HangEvent, which hides the
            // loading view and loads the tables.
            sHangTicket.setAccount(RamStatic.loginAccount.getAccount());
            sHangTicket.setType(1);
            sHangTicket.setMarkNO("0");
            sHangTicket.setSdkSocketOrder(null);

            SocketSender.send(sHangTicket);

            showLoadingRes(R.string.get_host_hang);
        }

        // The base result is returned unchanged; the work above only starts the loading.
        return super.shouldInit();
    }

    @OnClick({R.id.single_tv, R.id.split_tv, R.id.combine_tv, R.id.ok_btn, R.id.search_tv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.single_tv:
                combineLl.setVisibility(View.GONE);
                splitTv.setSelected(false);
                combineTv.setSelected(false);
                singleTv.setSelected(true);

                splitTv.setTextSize(14);
                combineTv.setTextSize(14);
                singleTv.setTextSize(16f);
                tableUseType = 0;
                if (tableAdapter != null)
                    tableAdapter.notifyDataSetChanged();

                break;
            case R.id.split_tv:
                combineLl.setVisibility(View.GONE);
                singleTv.setSelected(false);
                combineTv.setSelected(false);
                splitTv.setSelected(true);

                singleTv.setTextSize(14);
                combineTv.setTextSize(14);
                splitTv.setTextSize(16f);
                tableUseType = 1;
                if (tableAdapter != null)
                    tableAdapter.notifyDataSetChanged();

                break;
            case R.id.combine_tv:
                combineLl.setVisibility(View.VISIBLE);
                singleTv.setSelected(false);
                splitTv.setSelected(false);
                combineTv.setSelected(true);

                singleTv.setTextSize(14);
                splitTv.setTextSize(14);
                combineTv.setTextSize(16f);
                tableUseType = 2;

                if (tableAdapter != null)
                    tableAdapter.notifyDataSetChanged();
                break;
            case R.id.ok_btn:
                // With no area chosen yet there is no adapter, so the empty flag array leads to
                // the error message.
                boolean[] flags = tableAdapter != null ? tableAdapter.getSelectedFlags() : new boolean[0];
                List<SdkRestaurantTable> list = new ArrayList<>(4);
                boolean hasSelected = false;
                // Gathers the flagged tables in list order; flags {false, true, true} yield the
                // tables at positions 1 and 2.
                for (int i = 0; i < flags.length; i++) {
                    if (flags[i]) {
                        list.add(tables.get(i));
                        hasSelected = true;
                    }
                }

                // A single flagged table is enough to go on to the commit screen; none shows the
                // error.
                if (hasSelected) {
                    commitTables(list);
                } else {
                    sendCode(R.string.hang_combined_need_more_error);
                }

                break;
            case R.id.search_tv:
                break;
        }
    }

    @Subscribe
    public void onHangEvent(final HangEvent event) {
        // The branches touch views and finish the activity, which must happen on the UI thread
        // whatever thread posted the event.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int resultType = event.getType();
                // 112233 为成功结果码
                if (event.getResult() == 112233) {
                    if (resultType == 1) {
                        hideLoading();
                        selectDefaultEntries();
                    } else if (resultType == 0) {
                        LoadingEvent e = new LoadingEvent();
                        e.setTag("hang");
                        e.setStatus(1);
                        e.setMsg(ViewHelper.getString(R.string.client_hanged));
                        BusProvider.getInstance().post(e);
                    } else if (resultType == 2) {
                        // This tag must equal the one addToHangTicket gave its loading dialog and
                        // the one onLoadingEvent compares against.
                        String clientHangAddTag = tag + "clientHangAdd";
                        LoadingEvent e = new LoadingEvent();
                        e.setTag(clientHangAddTag);
                        e.setStatus(1);
                        e.setMsg(ViewHelper.getString(R.string.client_add_to_success));
                        BusProvider.getInstance().post(e);

                        addHandlerTag(clientHangAddTag);
                    } else if (resultType == 3) {

                    } else if (resultType == 4) {
                        //主机返回挂单被删除
                        if (ListUtil.isNotEmpty(event.getDeleteReceiptUids())) {
                            // Reloads through selectDefaultEntries, which also resets the mode to
                            // single.
                            selectDefaultEntries();
                        }
                    } else if (resultType == 5) {

                    }
                } else {
                    // Without the table list the screen cannot proceed, so it closes with
                    // RESULT_CANCELED.
                    if (resultType == 1) {
                        hideLoading();
                        sendMessage(event.getMsg());
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                    } else if (resultType == 0) {
                        String errorMsg = event.getMsg();
                        Logger.debug("XXXXX errorMsg = " + errorMsg + ", ? = " + errorMsg.equals(SocketConstants.FATAL_ERROR_MSG));
                        LoadingEvent e = new LoadingEvent();
                        e.setTag("hang");
                        e.setStatus(2);
                        e.setMsg(errorMsg);
                        // customerArgs tells onLoadingEvent what to do: 1 for "repeat", with the
                        // message replaced; 2 for the socket fatal message; 3 for anything else.
                        if (errorMsg.equals("repeat")) {
                            e.setMsg(getString(R.string.warning_table_has_customer));
                            e.setCustomerArgs(1);
                        } else if (errorMsg.equals(SocketConstants.FATAL_ERROR_MSG)) {
                            e.setCustomerArgs(2);
                        } else {
                            e.setCustomerArgs(3);
                        }
                        BusProvider.getInstance().post(e);
                    } else if (resultType == 2) {
                        String clientHangAddTag = tag + "clientHangAdd";
                        LoadingEvent e = new LoadingEvent();
                        e.setTag(clientHangAddTag);
                        e.setStatus(2);
                        e.setMsg(event.getMsg());
                        BusProvider.getInstance().post(e);
                    } else if (resultType == 3) {

                    } else if (resultType == 4) {

                    } else if (resultType == 5) {

                    }
                }
            }
        });
    }

    @Subscribe
    public void onLoadingEvent(LoadingEvent event) {
        String eventTag = event.getTag();
        // Tag "hang" covers the hang started in commitReceipts. Callback code 1 closes with
        // RESULT_OK, and code 2 acts on the customerArgs set in onHangEvent.
        if (eventTag.equals("hang")) {
            if (event.getCallBackCode() == 1) {
                // 挂单完成
                setResult(Activity.RESULT_OK);
                finish();
            }

            if (event.getCallBackCode() == 2) {
                int args = event.getCustomerArgs();
                // Args 1 reloads the tables and 2 closes with RESULT_CANCELED. Args 3 reloads when
                // an area was chosen and otherwise closes without setting a result.
                if (args == 1) {
                    selectDefaultEntries();
                } else if (args == 2) {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                } else if (args == 3) {
                    if (selectedArea != null) {
                        selectDefaultEntries();
                    } else {
                        finish();
                    }
                }
            }
        } else {
            // Add-to-hang outcomes close the screen only on success; a failure leaves it open.
            String clientHangAddTag = tag + "clientHangAdd";
            if (eventTag.equals(clientHangAddTag)) {
                if (event.getCallBackCode() == 1) {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }
        }
    }


    // 展示挂单警告对话框
    private void showHangWarning(int tableState) {
        // Chooses the dialog text and whether a middle button appears, then wires three outcomes.
        // OK marks the next commit as a split and opens the commit screen for selectedTable; the
        // middle button adds the sale to the table's first hang receipt; cancel and dismiss only
        // log.
        int resId;
        boolean showSplit;
        // The middle add-to button is offered only for state 1 on a table that
        // CheckoutHelper.isSplitTable rejects. State 2, or a split table, gets the other message
        // and no middle button.
        if (tableState == 1 && !CheckoutHelper.isSplitTable(selectedTable)) {
            showSplit = true;
            resId = R.string.hang_commit_warning_msg;
        } else {
            showSplit = false;
            resId = R.string.hang_commit_split_msg;
        }

        HangWarningDialog dialog = HangWarningDialog.newInstanceByResIds(R.string.hang_commit_warning_title, resId);
        if (showSplit)
            dialog.setMiddleText(getString(R.string.hang_commit_warning_split));
        else
            dialog.setMiddleText(null);
        dialog.setOkText(getString(R.string.hang_commit_warning_combine));
        dialog.setCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onCancelled() {
                Logger.log("chl", "doNegativeClick");
            }

            @Override
            public void onResult(Intent intent) {
                Logger.log("chl", "doPositiveClick");
                // Set before commitSingleTable so that onActivityResult sends the result through
                // commitAsSplit.
                isSplit = true;
                commitSingleTable(selectedTable);
            }

            @Override
            public void onDismissed() {
                Logger.log("chl", "closeClick");
            }
        });
        // This overload takes the middle-button listener, separate from the result callback set
        // above.
        dialog.setCallback(new HangWarningDialog.MiddleClickListener() {
            @Override
            public void onMiddleClick() {
                Logger.log("chl", "onMiddleClick");
                if (selectedTable != null) {
                    List<HangReceipt> hangReceipts = HangLog.queryHangReceipts(selectedTable);
                    // With no receipts for the table the middle button does nothing; otherwise
                    // only the first receipt is logged and extended.
                    if (ListUtil.isNotEmpty(hangReceipts)) {
                        PriceChangeLogger.logHangOperation(3, hangReceipts.get(0), null, null, null, null, null);

                        // In funMode 0 or 4 the add is local and the screen closes at once. In
                        // mode 1 it waits for a type-2 HangEvent. Other modes do nothing.
                        if (SettingsLoader.funMode == 0 || SettingsLoader.funMode == 4) {
                            CheckoutHelper.addToHangLocal(hangReceipts.get(0), RamStatic.shared.sellingData, true);
                            setResult(Activity.RESULT_OK);
                            finish();
                        } else if (SettingsLoader.funMode == 1) {
                            //向主机发送添加挂单请求
                            CheckoutHelper.addToHangNet(hangReceipts.get(0), RamStatic.shared.sellingData);
                            addToHangTicket();
                        }
                    }
                }
            }
        });

        dialog.showFromActivity(this);
    }

    public void addToHangTicket() {
        // The tag is built the same way in onHangEvent and onLoadingEvent, so a change here must
        // be made there too.
        String clientHangAddTag = tag + "clientHangAdd";
        loadingDialog = LoadingDialog.newInstanceWithMsg(clientHangAddTag, ViewHelper.getString(R.string.client_hang_adding));
        loadingDialog.showFromActivity(this);
        addHandlerTag(clientHangAddTag);
    }

    /**
     * Rows are the current tables list; selectedFlags marks, by row position, the tables picked in
     * combine mode.
     */
    class TableAdapter extends BaseAdapter {
        /**
         * Sized once from tables when the adapter is built. Because a new adapter is built
         * whenever tables is reassigned, the flags and rows stay the same length.
         */
        private boolean[] selectedFlags = new boolean[tables.size()];

        public boolean[] getSelectedFlags() {
            return selectedFlags;
        }

        public void onItemClick(int position) {
            // Toggles and redraws, so a second tap on the same row unselects it.
            selectedFlags[position] = !selectedFlags[position];
            notifyDataSetChanged();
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
            // Rows are reused, and a reused row already carries its holder in its tag.
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.adapter_hang_table_hang, null);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder(convertView);
            }

            // Reads from selectedArea, the same list tables was set to, so it agrees with
            // getCount.
            SdkRestaurantTable table = selectedArea.getSdkRestaurantTables().get(position);
            // The row text is rebound only when the table differs by equals from the last one
            // bound to this holder. The tag is set at that point, which covers every new holder
            // because its boundTable starts null.
            if (holder.boundTable == null || !holder.boundTable.equals(table)) {
                holder.bindTable(table);
                convertView.setTag(holder);
            }

            // States 1 and 2 are enabled only in split mode, 3 and 5 never, and any other state in
            // every mode except split. A state-0 table, for example, is enabled in single and
            // combine mode and disabled in split mode.
            int tableState = table.getShowState();
            if (tableState == 1) {
                if (tableUseType == 1) {
                    convertView.setEnabled(true);
                } else {
                    convertView.setEnabled(false);
                }
            } else if (tableState == 2) {
                if (tableUseType == 1) {
                    convertView.setEnabled(true);
                } else {
                    convertView.setEnabled(false);
                }
            } else if (tableState == 3) { // 并台
                convertView.setEnabled(false);
            } else if (tableState == 5) {
                convertView.setEnabled(false);
            } else {
                if (tableUseType == 1) { // 拆台
                    convertView.setEnabled(false);
                } else {
                    convertView.setEnabled(true);
                }
            }

            // Activated marks the rows flagged in combine mode.
            if (selectedFlags[position]) {
                convertView.setActivated(true);
            } else {
                convertView.setActivated(false);
            }

            return convertView;
        }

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

            SdkRestaurantTable boundTable;

            ViewHolder(View convertView) {
                ButterKnife.bind(this, convertView);
            }

            /**
             * Writes name, count, info and time for the table and records it as boundTable, which
             * getView compares to skip rebinding.
             */
            void bindTable(SdkRestaurantTable table) {
                tableTv.setText(table.getName());

                int tableState = table.getShowState();
                // State 0 shows only the empty label; any other state shows the count and the two
                // info lines.
                if (tableState != 0) {
                    emptyTv.setVisibility(View.GONE);
                    info1Tv.setVisibility(View.VISIBLE);
                    info2Tv.setVisibility(View.VISIBLE);
                    if (table.getShowState() == 5) {
                        cntTv.setText(ViewHelper.getString(R.string.hang_self_web_order));
                    } else {
                        cntTv.setText(table.getCnt() + ViewHelper.getString(R.string.unit_ren));
                    }

                    // Service state 1 shows the booking label in place of the amount.
                    if (table.getServiceState() == 1) {
                        info1Tv.setText(R.string.book);
                    } else {
                        info1Tv.setText(CurrencyConfig.currencySymbol + NumberUtils.formatDefault(table.getAmount()));
                    }

                    String datetime = table.getDatetime();
                    if (!StringUtils.isNullOrEmpty(datetime)) {
                        // Keeps characters 11 to 15, the hours and minutes when the text has the
                        // form yyyy-MM-dd HH:mm:ss; a non-empty value must be at least 16
                        // characters long.
                        datetime = datetime.substring(11, 16);
                        Logger.debug("datetime = " + datetime);
                        info2Tv.setText(datetime);
                    } else {
                        info2Tv.setText("");
                    }

                    // A combined table that is not the host replaces the amount or booking text
                    // with the combine-to message.
                    if (tableState == 3 && !table.getIsHost()) {
                        info1Tv.setText(getString(R.string.hang_table_combine_to, table.getCombineMsg()));
                    }
                } else {
                    emptyTv.setVisibility(View.VISIBLE);
                    cntTv.setText("");
                    info1Tv.setVisibility(View.GONE);
                    info2Tv.setVisibility(View.GONE);
                }

                boundTable = table;
            }
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
    }

    /**
     * Lists RamStatic.sdkRestaurantAreas and highlights the chosen area; the area tap listener
     * reads the same static list by position.
     */
    class AreaAdapter extends BaseAdapter {
        /**
         * -1 means no area is highlighted.
         */
        private int selectedPosition = -1;
        private LayoutInflater inflater;
        private List<SdkRestaurantArea> sdkRestaurantAreas;

        public AreaAdapter() {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Keeps the list reference it finds at construction, which getCount, getItem and
            // getView then use.
            sdkRestaurantAreas = RamStatic.sdkRestaurantAreas;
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

            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder(convertView);
            }

            SdkRestaurantArea area = sdkRestaurantAreas.get(position);
            // Rebinds when the holder was last bound to a different area object, compared by
            // identity.
            if (holder.boundArea == null || holder.boundArea != area) {
                holder.bindArea(area);
            }

            if (position == selectedPosition) {
                convertView.setActivated(true);
            } else {
                convertView.setActivated(false);
            }

            // The count view is hidden on every row.
            holder.numTv.setVisibility(View.GONE);

            // Set on every call, unlike TableAdapter, which sets the tag only when rebinding.
            convertView.setTag(holder);

            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        public void setSelectedPosition(int selectedPosition) {
            // Redraws only when the position changes, so tapping the highlighted area again does
            // not refresh the area list.
            if (this.selectedPosition != selectedPosition) {
                this.selectedPosition = selectedPosition;
                notifyDataSetChanged();
            }
        }

        class ViewHolder {
            SdkRestaurantArea boundArea;

            @Bind(R.id.name_tv)
            AutofitTextView nameTv;
            @Bind(R.id.num_tv)
            TextView numTv;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }

            /**
             * Stores the area so that getView can skip rebinding while the holder shows the same
             * area.
             */
            void bindArea(SdkRestaurantArea area) {
                nameTv.setText(area.getName());
                boundArea = area;
            }
        }
    }
}
