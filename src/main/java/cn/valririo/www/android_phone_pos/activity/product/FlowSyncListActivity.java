/*
 * Lists stored sync records, each an in or out transfer between two companies, and opens a
 * record's detail screen on tap. onCreate binds the views, registers with the bus and loads every
 * record through loadData into syncList. SyncListAdapter, the click listener and the empty check
 * all read that shared list. Each row keeps a SyncViewHolder in its tag. bindSync fills the
 * company, time and item summary once per record, and getView applies the sent and confirmed state
 * on every call. A result for request code 106 reloads the list.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.database.ProductCkDao;
import cn.valririo.www.database.SyncDao;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.SdkProductCK;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.vo.SdkSync;

import java.util.List;

public class FlowSyncListActivity extends BaseActivity {
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_bar)
    RelativeLayout titleBar;
    @Bind(R.id.null_ll)
    LinearLayout nullLl;
    @Bind(R.id.order_ls)
    ListView orderLs;


    private SyncListAdapter adapter;
    /**
     * Replaced as a whole by loadData, never changed in place, so the adapter and click listener
     * always read the latest query result.
     */
    private List<SdkSync> syncList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flow_sync);
        // Must come before loadData, because loadData calls setAdapter on orderLs, which is still
        // null until it is bound.
        ButterKnife.bind(this);
        registerBus();

        // Runs before the listener and the empty check below, since both dereference syncList.
        loadData();

        orderLs.setVisibility(View.VISIBLE);
        orderLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions match syncList indexes one to one, because the adapter serves
                // syncList in order.
                ActivityLauncher.openFlowSyncDetail(FlowSyncListActivity.this, syncList.get(position));
            }
        });

        // This empty state is decided only here, so a reload from onActivityResult does not switch
        // between the list and nullLl.
        if (syncList.size() < 1) {
            nullLl.setVisibility(View.VISIBLE);
            orderLs.setVisibility(View.GONE);
        }
    }

    private void loadData() {
        syncList = SyncDao.getInstance().query(null, null);
        // A new adapter is built on every load, so the list redraws from the new syncList.
        adapter = new SyncListAdapter();
        orderLs.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 106 triggers a reload; other results leave the list as it is.
        if (requestCode == 106) {
            loadData();
        }
    }

    class SyncListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return syncList.size();
        }

        @Override
        public Object getItem(int i) {
            return syncList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as its id.
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            if (convertView == null) {
                convertView = View.inflate(viewGroup.getContext(), R.layout.adapter_flow_sync, null);
            }

            // A freshly inflated row has no tag yet, so a holder is created for it.
            SyncViewHolder viewHolder = (SyncViewHolder) convertView.getTag();

            if (viewHolder == null) {
                viewHolder = new SyncViewHolder(convertView);
            }

            SdkSync sdkSync = syncList.get(i);

            // The per-record work, including a product query, runs only when the row last showed a
            // different record. equals decides this, and the tag is stored at the same time.
            if (viewHolder.sdkSync == null || !viewHolder.sdkSync.equals(sdkSync)) {
                viewHolder.bindSync(sdkSync);
                convertView.setTag(viewHolder);
            }

            // These defaults come from the inflated layout and are restored first, so a recycled
            // row that last showed, for example, a refused record does not carry that text or
            // colour over to an unsent one.
            viewHolder.stateTv.setText(viewHolder.defaultStateText);
            viewHolder.stateTv.setTextColor(viewHolder.defaultStateColors);

            // Only sent records get a state. Confirmed 1 shows the ok text and 2 the refused text,
            // while any other value keeps the defaults. The gray icons set below replace the
            // coloured ones set by bindSync.
            if (sdkSync.getHasSent() == 1) {
                if (sdkSync.getConfirmed() == 1) {
                    viewHolder.stateTv.setText(getResources().getString(R.string.product_flow_state_ok));
                    viewHolder.stateTv.setTextColor(Color.parseColor("#999999"));
                } else if (sdkSync.getConfirmed() == 2) {
                    viewHolder.stateTv.setText(getResources().getString(R.string.product_flow_state_refuce));
                    viewHolder.stateTv.setTextColor(Color.parseColor("#ff5556"));
                }

                /**
                 * 记录出入单，12为入方，其他为出方
                 * */
                if (sdkSync.getSyncTypeNumber() == 12) {
                    viewHolder.stateIv.setBackgroundDrawable(getResources().getDrawable(R.drawable.flow_in_gray_icon));
                } else {
                    viewHolder.stateIv.setBackgroundDrawable(getResources().getDrawable(R.drawable.flow_out_gray_icon));
                }
            }

            return convertView;
        }


        class SyncViewHolder {
            ImageView stateIv;
            TextView nameTv;
            TextView dataTv;
            TextView stateTv;
            CharSequence defaultStateText;
            /**
             * Captured once in the constructor, before any state text or colour is applied.
             */
            ColorStateList defaultStateColors;


            /**
             * Record last bound to this row; getView compares against it to skip rebinding.
             */
            SdkSync sdkSync;

            SyncViewHolder(View view) {
                nameTv = view.findViewById(R.id.name_tv);
                dataTv = view.findViewById(R.id.data_tv);
                stateTv = view.findViewById(R.id.state_tv);
                stateIv = view.findViewById(R.id.state_iv);
                defaultStateText = stateTv.getText();
                defaultStateColors = stateTv.getTextColors();
            }

            void bindSync(final SdkSync sdkSync) {
                String formCompany = sdkSync.getFromSdkUser().getCompany();
                String toCompany = sdkSync.getToSdkUser().getCompany();
                String datatime = sdkSync.getDatetime();
                Logger.debug("datetime..." + datatime);
                Logger.debug("datetime..11111." + DateUtils.formatSmartTime(datatime));
                // Product lines are matched on the record's uid, passed as a string argument.
                List<SdkProductCK> productCKs = ProductCkDao.getInstance().query("syncUid=?", new String[]{"" + sdkSync.getUid()});
                int count = 0;
                for (SdkProductCK sdkProductCK : productCKs) {
                    // Sums the stock change across all lines. For example, lines of 3 and 5 give
                    // count 8 and the text "共2款 8件".
                    count += sdkProductCK.getUpdateStock().intValue();
                }

                String content = "共" + productCKs.size() + "款 " + count + "件";

                dataTv.setText(DateUtils.formatSmartTime(datatime) + " " + content);
                /**
                 * 记录出入单，12为入方，其他为出方
                 * */
                if (sdkSync.getSyncTypeNumber() == 12) {
                    stateIv.setBackgroundDrawable(getResources().getDrawable(R.drawable.flow_in_icon));
                    nameTv.setText(ViewHelper.getString(R.string.flow_from) + " " + formCompany);
                } else {
                    stateIv.setBackgroundDrawable(getResources().getDrawable(R.drawable.flow_out_icon));
                    nameTv.setText(ViewHelper.getString(R.string.flow_send_to) + " " + toCompany);
                }
                // Set last, after every view is filled, so the getView comparison only skips rows
                // that were fully bound.
                this.sdkSync = sdkSync;
            }

        }
    }


}
