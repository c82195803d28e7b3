/*
 * Lets the cashier pick another store and send it the products held in
 * RamStatic.shared.funProducts as a stock flow-out. onCreate requests the store list.
 * onHttpRespond, an Otto subscriber, keeps every store except the logged-in account and shows it,
 * and typing in the keyword box filters that list after a 500 ms pause. The adapter highlights the
 * row whose user is selectedUser. Commit asks for confirmation, then submitFlowOut posts the items
 * with any remark. On success a print job is queued, RESULT_OK is set and the screen closes.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.sync.entity.SyncUser;
import cn.valririo.www.android_phone_pos.activity.comm.CommRemarkInputActivity;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.comm.MessageDialogFragment;
import cn.valririo.www.android_phone_pos.activity.comm.NetWarningDialog;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.base.BaseSlideActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.hardware.receipt.StockFlowInEvent;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.StockFlowsInItem;
import cn.valririo.www.service.net.PrintService;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkSupplier;

import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 选择分店的页面
 */
public class StoreSelectorActivity extends BaseSlideActivity {

    @Bind(R.id.title_tv)
    TextView titleTv;
    @Bind(R.id.close_ib)
    ImageButton closeIb;
    @Bind(R.id.store_ls)
    ListView storeLs;
    @Bind(R.id.null_tv)
    TextView nullTv;
    @Bind(R.id.null_ll)
    LinearLayout nullLl;
    @Bind(R.id.tv_add_remark)
    TextView tvAddRemark;
    @Bind(R.id.tv_commit)
    TextView tvCommit;
    @Bind(R.id.keyword_et)
    EditText keywordEt;

    /**
     * The store tapped in the list. It is compared by reference against filteredStores entries,
     * both in the click handler and in the adapter.
     */
    private SyncUser selectedUser;
    /**
     * The rows the adapter shows. The list is replaced on load and refilled by filterStores, while
     * allStores keeps the unfiltered copy.
     */
    private List<SyncUser> filteredStores = new ArrayList<>();
    private List<SyncUser> allStores;
    private StoreAdapter storeAdapter;
    private LoadingDialog loadingDialog;
    /**
     * Company of the store a flow-out was sent to. It is set in submitFlowOut for the print event
     * and cleared after success.
     */
    private String selectedCompany;
    /**
     * Debounce timer for the keyword box. A new one replaces it on every text change, because a
     * cancelled java.util.Timer cannot schedule again.
     */
    private Timer searchTimer;
    /**
     * Remark passed to the remark screen and sent with the flow-out. It stays empty until that
     * screen returns one.
     */
    String remark = "";
    /**
     * Set once in onCreate and sent as the request uid with every flow-out submitted from this
     * screen instance.
     */
    private long uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_selector);
        ButterKnife.bind(this);
        registerBus();

        // Tapping the already selected row does nothing. Otherwise the selection moves and the
        // list redraws so the highlight follows it.
        storeLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (selectedUser == filteredStores.get(position)) {
                    return;
                }

                selectedUser = filteredStores.get(position);
                storeAdapter.notifyDataSetChanged();
            }
        });

        loadStores();

        uid = NumberUtils.generateTimestampId();

        // initSearch uses keywordEt, so it must come after ButterKnife.bind.
        initSearch();
    }

    private void loadStores() {
        // Shows the loading view and queues the store-list request. The reply reaches
        // onHttpRespond under tag + "get-stores", which addHandlerTag registers so that method
        // accepts it.
        showLoadingDefault();

        String url = HttpConfig.buildUrl("auth/pad/usergroups/users/get/");
        Map<String, Object> params = new HashMap<>(HttpConfig.defaultParams);

        ApiRequest apiRequest = new ApiRequest<>(url, params, SyncUser[].class, tag + "get-stores");
        RequestQueue.getRequestQueue().add(apiRequest);
        addHandlerTag(tag + "get-stores");
    }

    private void bindAdapter() {
        // A new adapter is set on each load, so the ListView rebuilds from the current
        // filteredStores.
        storeAdapter = new StoreAdapter();
        storeLs.setAdapter(storeAdapter);
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData respondData) {
        String tag = respondData.getTag();
        // Replies whose tag was never registered through addHandlerTag are ignored.
        if (!handlerTags.contains(tag)) {
            return;
        }

        hideLoading();

        if (tag.equals(this.tag + "get-stores")) {
            if (respondData.isSuccess()) {
                SyncUser[] stores = (SyncUser[]) respondData.getResult();
                // The list is replaced, not cleared. The logged-in account is dropped by a
                // case-insensitive account match.
                filteredStores = new ArrayList<>(stores.length);
                for (SyncUser syncUser : stores) {
                    // only choose other store
                    if (!syncUser.getAccount().equalsIgnoreCase(RamStatic.loginAccount.getAccount())) {
                        filteredStores.add(syncUser);
                    }
                }

                // allStores keeps its own copy, so filtering can clear filteredStores without
                // losing the full list.
                allStores = new ArrayList<>(filteredStores.size());
                allStores.addAll(filteredStores);
                bindAdapter();
            } else {
                // A Volley error gets the network warning dialog; any other failure shows the
                // server's error messages.
                if (respondData.getVolleyError() != null) {
                    NetWarningDialog.newInstance()
                            .showFromActivity(this);
                } else {
                    sendMessage(respondData.getAllErrorMessage());
                }
            }
        }

        if (tag.equals(this.tag + "flow-out")) {
            if (respondData.isSuccess()) {
                // The print event takes selectedCompany and funProducts as they are when the reply
                // arrives, before selectedCompany is cleared below.
                StockFlowInEvent event = new StockFlowInEvent(selectedCompany, RamStatic.shared.funProducts, "", 0);
                PrintService.getInstance()
                        .addPrintJob(event);
                sendCode(R.string.flow_out_success);
                loadingDialog.dismissAllowingStateLoss();

                selectedCompany = null;

                setResult(RESULT_OK);

                finish();
            } else {
                if (respondData.getVolleyError() != null) {
                    // The warning dialog is shown only while the activity is resumed; otherwise a
                    // short network-error message is sent instead.
                    if (resumed) {
                        NetWarningDialog.newInstance()
                                .showFromActivity(this);
                    } else {
                        sendCode(R.string.net_error_warning);
                    }
                } else {
                    sendMessage(getString(R.string.flow_out_failed) + respondData.getAllErrorMessage());
                }

                // The dialog is dismissed with state loss allowed, so it also closes if the reply
                // comes after the activity's state was saved.
                loadingDialog.dismissAllowingStateLoss();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 107 with a returned Intent is handled. An empty remark relabels the
        // button as add. Otherwise the remark goes through StringUtils.filterText and the label
        // shows it was added.
        if (requestCode == 107 && data != null) {
            remark = data.getStringExtra("remark");
            if (!TextUtils.isEmpty(remark)) {
                remark = StringUtils.filterText(remark, "");
                tvAddRemark.setText(getString(R.string.flow_out_remark_added));
            } else {
                tvAddRemark.setText(getString(R.string.flow_out_remark_add));
            }
        }
    }

    @OnClick({R.id.tv_add_remark, R.id.tv_commit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_add_remark:
                Intent intent = new Intent(this, CommRemarkInputActivity.class);
                intent.putExtra("title", getResources().getString(R.string.flow_out_remark_enter));
                intent.putExtra("remark", remark);
                ActivityLauncher.startForResult107(this, intent);
                break;
            case R.id.tv_commit:
                // Commit is refused until a store is selected.
                if (selectedUser == null) {
                    sendCode(R.string.flow_out_store_select_please);
                    return;
                }

                // The confirmation text shows the product count, the total quantity from
                // getFunProductQty and the target store's company.
                final String msg = getString(R.string.flow_out_commit_affirm, RamStatic.shared.funProducts.size(), RamStatic.shared.getFunProductQty(), selectedUser.getCompany());
                MessageDialogFragment mdf = MessageDialogFragment.newInstanceWithMessage(msg);
                mdf.setCallback(new BaseDialogFragment.DialogCallback() {

                    @Override
                    public void onResult(Intent returnIntent) {
                        // Only confirming submits; cancel and dismiss leave the screen as it was.
                        // remark and selectedUser are read when the user confirms, not when the
                        // dialog opened.
                        submitFlowOut(remark, true, selectedUser);
                    }

                    @Override
                    public void onCancelled() {

                    }

                    @Override
                    public void onDismissed() {

                    }
                });

                mdf.showFromActivity(this);

                break;
        }
    }

    /**
     * Builds one stock-flow item per product in RamStatic.shared.funProducts and posts them all for
     * toSyncUser in a single request.
     */
    public void submitFlowOut(String remark, boolean confirmationRequired, SyncUser toSyncUser) {
        // Kept so the success branch in onHttpRespond can name the target store in the print
        // event.
        this.selectedCompany = toSyncUser.getCompany();

        List<StockFlowsInItem> items = new ArrayList<>();

        BigDecimal qty = BigDecimal.ZERO;
        for (Product product : RamStatic.shared.funProducts) {
            SdkProduct sdkProduct = product.getSdkProduct();
            SdkSupplier supplier = sdkProduct.getSdkSupplier();
            // A missing category or supplier becomes uid 0, and a missing supplier also gives a
            // null supplier name.
            StockFlowsInItem item = new StockFlowsInItem(sdkProduct.getUid(), sdkProduct.getName(), sdkProduct.getSdkCategory() == null ? 0 : sdkProduct.getSdkCategory().getUid(), product.getQty(), sdkProduct.getBuyPrice(), supplier == null ? 0 : supplier.getUid(), supplier == null ? null : supplier.getName(), sdkProduct.getBarcode(), sdkProduct.getSellPrice());
            item.setProductUnitUid(product.getProductUnitUid());
            item.setProductUnitName(product.getProductUnitName());

            items.add(item);

            qty = qty.add(sdkProduct.getSellPrice().multiply(product.getQty()));
        }

        // No result class is given for this request, so onHttpRespond only tells success from
        // failure for it.
        String url = HttpConfig.buildUrl("auth/pad/stockflows/in/");
        HashMap<String, Object> params = new HashMap<>(HttpConfig.defaultParams);
        params.put("confirmationRequired", confirmationRequired);
        params.put("stockFlowsInItems", items);
        params.put("toSdkUser", toSyncUser);
        params.put("remark", remark);
        params.put("cashierUid", RamStatic.cashierData.getLoginCashier().getUid());
        params.put("uid", uid);

        String tag = this.tag + "flow-out";

        ApiRequest apiRequest = new ApiRequest<>(url, params, null, tag);
        RequestQueue.getRequestQueue().add(apiRequest);

        // Registering the tag lets onHttpRespond accept the reply. The loading dialog shown next
        // is dismissed there on either outcome.
        addHandlerTag(tag);

        loadingDialog = LoadingDialog.newInstanceWithMsg(tag, ViewHelper.getString(R.string.flow_out_ing));
        loadingDialog.showFromActivity(this);
    }

    private void initSearch() {
        searchTimer = new Timer("timer-search");

        keywordEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the box first detaches the adapter.
                if (s.length() == 0) {
                    storeLs.setAdapter(null);
                }

                // Each keystroke cancels any pending search, so filterStores runs once, 500 ms
                // after typing stops. For example, typing three letters quickly schedules three
                // tasks, and only the last one runs.
                searchTimer.cancel();
                searchTimer = new Timer("timer-search");

                if (keywordEt.length() > 0) {
                    searchTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // TimerTask runs on the timer's own thread, so the filter, which
                            // touches the ListView, is posted to the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    filterStores();
                                }
                            });
                        }
                    }, 500);
                } else {
                    // With an empty box the list is emptied rather than reset to all stores. An
                    // adapter is created here if the store list has not loaded yet.
                    if (storeAdapter == null) {
                        storeAdapter = new StoreAdapter();
                    }

                    filteredStores.clear();
                    storeLs.setAdapter(storeAdapter);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
    }

    private void filterStores() {
        // Rebuilds filteredStores from allStores, and does nothing until the store list has
        // loaded.
        if (ListUtil.isNotEmpty(allStores)) {
            filteredStores.clear();
            String keyword = keywordEt.getText().toString();
            for (int i = 0; i < allStores.size(); i++) {
                // 搜索关键字完全符合客户名称
                if (keyword.equals(allStores.get(i).getCompany())) {
                    filteredStores.add(allStores.get(i));
                    storeLs.setAdapter(storeAdapter);
                    return;
                }

                // The substring test is case-sensitive.
                if (allStores.get(i).getCompany().contains(keyword)) {
                    filteredStores.add(allStores.get(i));
                }
            }
            storeLs.setAdapter(storeAdapter);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling keeps a pending search from filtering after the activity is destroyed.
        searchTimer.cancel();
        super.onDestroy();
    }

    /**
     * Reads the activity's filteredStores on every call, so refilling that list and then calling
     * notifyDataSetChanged or setAdapter updates the rows.
     */
    class StoreAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return filteredStores == null ? 0 : filteredStores.size();
        }

        @Override
        public Object getItem(int position) {
            return filteredStores.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.adapter_single_radio_50, null);
            }

            ViewHolder2 viewHolder = (ViewHolder2) convertView.getTag();
            if (viewHolder == null) {
                viewHolder = new ViewHolder2(convertView);
            }

            // The name is rebound only when the holder's stored position differs from the
            // requested one. The holder is kept as the view's tag for reuse.
            if (viewHolder.position != position) {
                viewHolder.bindView(position);
                convertView.setTag(viewHolder);
            }

            // The highlight is refreshed on every call by reference comparison with selectedUser,
            // so it follows notifyDataSetChanged after a tap.
            if (selectedUser == filteredStores.get(position)) {
                viewHolder.rootLl.setActivated(true);
            } else {
                viewHolder.rootLl.setActivated(false);
            }

            return convertView;
        }

        class ViewHolder2 {
            LinearLayout rootLl;
            TextView nameTv;
            ImageView checkIv;
            /**
             * -1 marks a holder not yet bound, so the first getView for a new holder always binds
             * it.
             */
            int position = -1;

            ViewHolder2(View convertView) {
                rootLl = convertView.findViewById(R.id.root_ll);
                nameTv = convertView.findViewById(R.id.name_tv);
                checkIv = convertView.findViewById(R.id.check_iv);
            }

            void bindView(int position) {
                Logger.debug("bindView position = " + position);

                SyncUser syncUser = filteredStores.get(position);
                nameTv.setText(syncUser.getCompany());

                this.position = position;
            }
        }
    }
}
