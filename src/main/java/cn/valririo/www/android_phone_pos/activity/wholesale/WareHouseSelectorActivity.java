/*
 * Shows a list of warehouse users the cashier can pick from and returns the pick to the caller.
 * The list starts with a default entry built from the logged-in user. A server request then fills
 * it, and refreshList rebuilds it after every change. The caller's current choice arrives in the
 * "selected_user" extra and is drawn checked. The tapped entry goes back under the same key with
 * RESULT_OK.
 */
package cn.valririo.www.android_phone_pos.activity.wholesale;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.base.BaseSlideActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.http.api.ApiCallback;
import cn.valririo.www.http.api.ApiClient;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.RepertoryUser;
import cn.valririo.www.util.json.JsonParser;
import cn.valririo.www.vo.SdkUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择仓库
 */

public class WareHouseSelectorActivity extends BaseSlideActivity {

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

    /**
     * Backing list read by WarehouseAdapter through this field; a parsed response replaces the
     * whole list object, so the adapter always sees the latest one.
     */
    private List<RepertoryUser> warehouses = new ArrayList<>();

    private WarehouseAdapter adapter;
    /**
     * Entry whose row shows as checked; getView matches it by user id, not by object identity.
     */
    private RepertoryUser selectedUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warehouse_selector);
        ButterKnife.bind(this);
        registerBus();

        // The caller's current choice may be absent, in which case no row is checked.
        selectedUser = (RepertoryUser) getIntent().getSerializableExtra("selected_user");

        storeLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedUser = warehouses.get(position);

                // The chosen entry goes back under the same extra name it came in with.
                setResult(RESULT_OK, new Intent().putExtra("selected_user", selectedUser));
                finish();
            }
        });

        // Shows the default entry at once, before the network request returns.
        refreshList();
        loadWarehouses();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Requests the warehouse users with a copy of the default parameters, leaving
     * HttpConfig.defaultParams untouched; request type 0 with no result class means the raw body
     * is parsed here.
     */
    private void loadWarehouses() {
        showLoadingDefault();

        String url = HttpConfig.buildUrl(HttpConfig.apiRoot, "pos/v1/user/queryWarehouseUserUsers");
        Map<String, String> params = new HashMap<>(HttpConfig.defaultParams);
        ApiClient.post(url, this, params, null, 0, new ApiCallback() {
            @Override
            public void success(ApiRespondData apiRespondData) {
                hideLoading();
                Logger.log("response...." + apiRespondData.getRaw());
                // Any earlier list is dropped first; when the status is "error" in any case, the
                // list stays empty and only the default entry will show.
                warehouses.clear();
                if (!"error".equalsIgnoreCase(apiRespondData.getStatus())) {
                    warehouses = JsonParser.parseList(apiRespondData.getRaw(), "data", RepertoryUser.class);
                }
                refreshList();
            }

            @Override
            public void error(ApiRespondData apiRespondData) {
                hideLoading();
                warehouses.clear();
                // On failure the list falls back to just the default entry.
                refreshList();
            }
        });
    }

    /**
     * Rebuilds what the ListView shows: drops the entry for the logged-in user, puts an entry
     * built from that user at position 0 labelled with the default-warehouse string and the user's
     * company, e.g. "<default>(Shop A)", and installs a new adapter.
     */
    private void refreshList() {
        SdkUser userM = RamStatic.sdkUser;

        for (RepertoryUser w : warehouses) {
            if (userM != null) {
                if (userM.getId() == w.getUserId()) {
                    warehouses.remove(w);
                    // Leaving the loop right after remove keeps the for-each iterator from
                    // stepping over a changed list, which would throw
                    // ConcurrentModificationException; only the first match is removed.
                    break;
                }
            }
        }

        RepertoryUser rM = new RepertoryUser(userM);
        rM.setCompany(getString(R.string.default_warehouse) + "(" + userM.getCompany() + ")");
        warehouses.add(0, rM);
        adapter = new WarehouseAdapter();
        storeLs.setAdapter(adapter);
    }

    class WarehouseAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return warehouses.size();
        }

        @Override
        public Object getItem(int position) {
            return warehouses.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when the ListView has no recycled view to reuse.
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.adapter_single_radio, null);
            }

            // The holder travels in the view's tag; a new holder starts at position -1, so its
            // first bind always happens.
            ViewHolder2 vh = (ViewHolder2) convertView.getTag();
            if (vh == null) {
                vh = new ViewHolder2(convertView);
            }
            // Text is rebound only when this view last showed a different position.
            if (vh.position != position) {
                vh.bindData(position);
                convertView.setTag(vh);
            }

            // The check state is set on every call, because a recycled view may still carry the
            // previous row's state.
            if (selectedUser != null && selectedUser.getUserId() == warehouses.get(position).getUserId()) {
                vh.checkIv.setActivated(true);
            } else {
                vh.checkIv.setActivated(false);
            }

            return convertView;
        }

        class ViewHolder2 {
            /**
             * Position whose data the views currently show; -1 until first bound.
             */
            int position;

            LinearLayout rootLl;
            TextView nameTv;
            ImageView checkIv;

            ViewHolder2(View v) {
                position = -1;
                rootLl = v.findViewById(R.id.root_ll);
                nameTv = v.findViewById(R.id.name_tv);
                checkIv = v.findViewById(R.id.check_iv);
            }

            void bindData(int position) {
                nameTv.setText(warehouses.get(position).getCompany());

                this.position = position;
            }
        }
    }
}
