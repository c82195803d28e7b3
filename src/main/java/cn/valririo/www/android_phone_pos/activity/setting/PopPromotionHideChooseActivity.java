/*
 * Lets the user mark promotion combo groups as hidden. The groups come from
 * RamStatic.shared.comboGroups, and the hidden uids come from a comma-separated preference string.
 * Each list tap toggles a group's uid in hiddenIds. The adapter redraws its check icon from that
 * same list, and onDestroy writes the list back to preferences. With no groups, only the empty
 * notice is shown.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.os.Bundle;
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

import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.util.PreferenceUtils;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkPromotionComboGroup;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class PopPromotionHideChooseActivity extends SettingBaseActivity {
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_iv)
    ImageView rightIv;
    @Bind(R.id.notice_tv)
    TextView noticeTv;
    @Bind(R.id.item_ls)
    ListView itemLs;

    private List<SdkPromotionComboGroup> promotionGroups;
    private List<String> hiddenIds;
    private String[] hiddenIdArray;
    private ValueAdapter adapter;
    @Bind(R.id.promotion_null_tv)
    TextView promotionNullTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pop_promotion_hide_choose);
        ButterKnife.bind(this);

        titleTv.setText(getString(R.string.promotion_show_hide));
        // When there are no groups, hiddenIds stays null, so onDestroy saves an empty string and
        // clears any earlier hidden list.
        if (RamStatic.shared.comboGroups == null || RamStatic.shared.comboGroups.size() <= 0) {
            itemLs.setVisibility(View.GONE);
            noticeTv.setVisibility(View.GONE);
            promotionNullTv.setVisibility(View.VISIBLE);
        } else {
            hiddenIds = new ArrayList<>(RamStatic.shared.comboGroups.size());
            promotionGroups = RamStatic.shared.comboGroups;

            // The stored value looks like "12,34,"; Java's split drops trailing empty strings, so
            // it yields ["12", "34"].
            String json = PreferenceUtils.getString(this, PreferenceUtils.promotionHide);
            if (!StringUtils.isNullOrEmpty(json)) {
                hiddenIdArray = json.split(",");

                for (int i = 0; i < hiddenIdArray.length; i++) {
                    hiddenIds.add(hiddenIdArray[i]);
                }
            }

            adapter = new ValueAdapter();
            itemLs.setAdapter(adapter);
            itemLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Toggles by value: a uid already in the list is removed (first match),
                    // otherwise it is appended.
                    if (hiddenIds.contains(promotionIdAt(position))) {
                        hiddenIds.remove(promotionIdAt(position));
                    } else {
                        hiddenIds.add(promotionIdAt(position));
                    }

                    // Redraws the rows so that the check icon follows the new hiddenIds contents.
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * The uid is turned into a String by concatenation, so it compares equal to the strings split
     * from the preference.
     */
    private String promotionIdAt(int position) {
        return promotionGroups.get(position).getSdkPromotionRule().getUid() + "";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Builds one entry plus a comma per uid, e.g. ["12", "34"] becomes "12,34,", which the
        // split in onCreate reads back.
        String json = "";
        if (hiddenIds != null) {
            for (int i = 0; i < hiddenIds.size(); i++) {
                json += hiddenIds.get(i) + ",";
            }
        }

        PreferenceUtils.putString(PopPromotionHideChooseActivity.this, PreferenceUtils.promotionHide, json);
    }

    class ValueAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Only reached when promotionGroups is set, because the adapter is created only in the
            // non-empty branch of onCreate.
            return promotionGroups.size();
        }

        @Override
        public Object getItem(int position) {
            return promotionGroups.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.adapter_single_radio, null);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();

            if (holder == null) {
                holder = new ViewHolder(convertView);
            }
            // bindData runs only when the holder's stored position differs; a new holder starts at
            // -1 and so always binds.
            if (holder.position != position) {
                holder.bindData(position);
            }

            // The activated state of the check icon marks a group as hidden.
            if (hiddenIds.contains(promotionIdAt(position))) {
                holder.checkIv.setActivated(true);
            } else {
                holder.checkIv.setActivated(false);
            }

            return convertView;
        }

        class ViewHolder {
            @Bind(R.id.root_ll)
            LinearLayout rootLl;
            @Bind(R.id.name_tv)
            TextView nameTv;
            @Bind(R.id.check_iv)
            ImageView checkIv;

            /**
             * -1 means that no position has been bound yet.
             */
            int position = -1;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }

            void bindData(int position) {
                nameTv.setText(promotionGroups.get(position).getComboName());

                this.position = position;
            }
        }
    }
}
