/*
 * Lets the user reorder payment methods, switch each one on or off, and save the result.
 * loadPaymentConfigs fills the shared paymentConfigs list from storage, or from the enabled
 * in-memory pay methods when storage is empty. The adapter renders that list, while the drag
 * listener and each row's visibility click move entries within it. canExit returns false while no
 * entry is enabled, and exit replaces all stored configs with the list, numbered in its current
 * order.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.database.PaymentConfigManager;
import cn.valririo.www.log.Logger;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkPaymentConfig;

import com.mobeta.android.dslv.DragSortListView;

import java.util.Iterator;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class PaymentConfigActivity extends SettingBaseActivity {
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_iv)
    ImageView rightIv;
    @Bind(R.id.payment_config_ls)
    DragSortListView paymentConfigLs;

    /**
     * The one list that the adapter reads and that loading, drops and visibility clicks change.
     * Its index order is what exit saves, so each item's order field only matches the screen after
     * exit renumbers it.
     */
    private List<SdkPaymentConfig> paymentConfigs;
    private PaymentConfigManager paymentConfigManager = PaymentConfigManager.getInstance();
    PaymentConfigAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_payment_config);
        ButterKnife.bind(this);

        // Runs before the adapter is created because getCount and getView read paymentConfigs
        // directly.
        loadPaymentConfigs();

        titleTv.setText(R.string.menu_payment);
        adapter = new PaymentConfigAdapter();
        paymentConfigLs.setAdapter(adapter);

        paymentConfigLs.setDragSortListener(new DragSortListView.DragSortListener() {
            @Override
            public void drag(int from, int to) {
                Logger.debug("setDragSortListener drag from = " + from + ", to = " + to);
            }

            @Override
            public void drop(int from, int to) {
                Logger.debug("setDragSortListener drop from = " + from + ", to = " + to);
                // Moves the dragged entry to its new index. For example, [A, B, C] with from 0 and
                // to 2 becomes [B, C] after the removal and [B, C, A] after the insert.
                if (from != to) {
                    SdkPaymentConfig item = paymentConfigs.get(from);
                    paymentConfigs.remove(from);
                    paymentConfigs.add(to, item);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void remove(int which) {
            }
        });
    }

    protected void loadPaymentConfigs() {
        paymentConfigs = paymentConfigManager.query(null, null);
        // Empty storage means first use, so configs are built from the pay methods instead of
        // being loaded.
        if (!ListUtil.isNotEmpty(paymentConfigs)) {
            for (SdkCustomerPayMethod vp : RamStatic.payMethods) {
                int enable = vp.getEnable();
                // not create it if its visibility is gone when first create the config.
                if (enable == 1) {
                    SdkPaymentConfig item = new SdkPaymentConfig();
                    item.setCode(vp.getCode());
                    item.setEnable(enable);
                    item.setOrder(0);
                    item.setName(vp.getDisplayName());
                    paymentConfigs.add(item);
                }
            }
            // Orders follow list position: the first enabled pay method gets 0, the next gets 1,
            // and so on.
            for (int i = 0; i < paymentConfigs.size(); i++) {
                SdkPaymentConfig item = paymentConfigs.get(i);
                item.setOrder(i);
            }
        } else {
            // Walks backwards so that removing index i never shifts entries not yet visited. With
            // three entries, dropping index 1 leaves index 0 where the loop finds it next.
            for (int i = paymentConfigs.size() - 1; i > -1; i--) {
                SdkPaymentConfig item = paymentConfigs.get(i);
                // Refreshes each stored entry's name from the pay method with the same code, so
                // the shown name follows current pay method data.
                for (SdkCustomerPayMethod vp : RamStatic.payMethods) {
                    if (vp.getCode().equals(item.getCode())) {
                        item.setName(vp.getDisplayName());
                        break;
                    }
                }
                // Entries still without a name, such as those whose code matches no pay method,
                // are removed.
                if (item.getName() == null) {
                    paymentConfigs.remove(i);
                }
            }
        }
    }

    @Override
    protected boolean canExit() {
        // Stops at the first entry with enable 1; an empty list counts as none enabled.
        Iterator<SdkPaymentConfig> iterator = paymentConfigs.iterator();
        boolean atLeastOneEnabled = false;
        while (iterator.hasNext()) {
            if (iterator.next().getEnable() == 1) {
                atLeastOneEnabled = true;
                break;
            }
        }
        // With no enabled entry, the user gets the at-least-one-payment message and false is
        // returned.
        if (!atLeastOneEnabled) {
            sendCode(R.string.at_least_one_payment);
        }
        return atLeastOneEnabled;
    }

    @Override
    protected void exit() {
        // All stored rows are deleted and rewritten, so entries dropped during loading also leave
        // storage. The loop then renumbers order to match the list position left by drags and
        // toggles.
        paymentConfigManager.deleteAllData();
        for (int i = 0; i < paymentConfigs.size(); i++) {
            SdkPaymentConfig item = paymentConfigs.get(i);
            item.setOrder(i);
        }
        paymentConfigManager.insertAll(paymentConfigs);
        super.exit();
    }

    class PaymentConfigAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        PaymentConfigAdapter() {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return paymentConfigs.size();
        }

        @Override
        public Object getItem(int position) {
            return paymentConfigs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_payment_config, parent, false);
            }
            // The holder travels as the view's tag, so a recycled row keeps its bound views and
            // only needs a new config.
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            if (viewHolder == null) {
                viewHolder = new ViewHolder(convertView);
            }
            SdkPaymentConfig figure = paymentConfigs.get(position);
            if (viewHolder.config == null || viewHolder.config != figure) {
                viewHolder.bindConfig(figure);
            }
            // Refreshed on every call, since a click may have changed enable on the same config
            // object.
            viewHolder.updateView();
            convertView.setTag(viewHolder);
            return convertView;
        }

        class ViewHolder {
            @Bind(R.id.name_tv)
            TextView nameTv;
            @Bind(R.id.visibility_iv)
            ImageView visibilityIv;
            @Bind(R.id.drag_iv)
            ImageView dragIv;

            SdkPaymentConfig config;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }

            void bindConfig(SdkPaymentConfig config) {
                this.config = config;
            }

            void updateView() {
                String name = config.getName();
                // Names with this prefix are dot-separated. When a name splits into exactly three
                // parts, only the middle one is shown, so prefix.Alpha.beta displays Alpha; any
                // other part count shows the full name.
                if (name.startsWith("pospalopenpay")) {
                    String[] array = name.split("\\.");
                    if (array.length == 3) {
                        nameTv.setText(array[1]);
                    } else {
                        nameTv.setText(name);
                    }
                } else {
                    nameTv.setText(name);
                }
                // Enabled rows show an activated icon and a drag handle. Disabled rows hide the
                // handle with INVISIBLE, which keeps its space so the names stay aligned.
                visibilityIv.setActivated(config.getEnable() == 1);
                dragIv.setVisibility(config.getEnable() == 1 ? View.VISIBLE : View.INVISIBLE);
            }

            @OnClick(R.id.visibility_iv)
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.visibility_iv:
                        Logger.debug("visibility_iv onClick");
                        // 1 means enabled, 5 means disabled
                        int newEnable = config.getEnable() == 1 ? 5 : 1;
                        config.setEnable(newEnable);
                        // Enabling moves the entry right after the last enabled one, or to the
                        // front if none is enabled, and disabling moves it to the end. For
                        // example, [A1, B1, C5, D5] with D enabled gives [A, B, D, C]; then
                        // disabling A gives [B, D, C, A].
                        if (newEnable != 5) {
                            paymentConfigs.remove(config);
                            boolean added = false;
                            for (int i = paymentConfigs.size() - 1; i > -1; i--) {
                                if (paymentConfigs.get(i).getEnable() == 1) {
                                    // add to the back of the last enabled config.
                                    paymentConfigs.add(i + 1, config);
                                    added = true;
                                    break;
                                }
                            }
                            if (!added) {
                                paymentConfigs.add(0, config);
                            }
                        } else {
                            paymentConfigs.remove(config);
                            paymentConfigs.add(config);
                        }
                        // Redraws all rows, since the move changes which config each position
                        // shows.
                        PaymentConfigAdapter.this.notifyDataSetChanged();
                        break;
                }
            }
        }
    }
}
