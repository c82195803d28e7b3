/*
 * Shows a list of enabled product units and returns the tapped one to the caller. onCreate reads
 * the caller's current unit from the "unit" extra. It copies each unit from RamStatic.productUnits
 * whose enable flag is not -1 into unitList, then shows either the list or the empty notice.
 * UnitAdapter draws rows from unitList and marks the row matching selectedUnit. A tap sends that
 * row's unit back in a "unit" extra with RESULT_OK and closes the screen.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.sync.entity.SyncProductUnit;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.log.Logger;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

/**
 * 选择商品单位
 */
public class ProductUnitActivity extends BaseActivity {

    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_iv)
    ImageView rightIv;
    @Bind(R.id.unit_ls)
    ListView unitLs;
    @Bind(R.id.unit_null_notice)
    TextView unitNullNotice;

    /**
     * Rows follow this list's order, so a list position indexes it directly; it is filled once in
     * onCreate, before the adapter is set.
     */
    private List<SyncProductUnit> unitList;
    /**
     * Null when the caller passed no "unit" extra, in which case no row is marked.
     */
    private SyncProductUnit selectedUnit;
    private UnitAdapter unitAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_unit);
        ButterKnife.bind(this);
        registerBus();

        selectedUnit = (SyncProductUnit) getIntent().getSerializableExtra("unit");

        titleTv.setText(R.string.unit);

        unitList = new ArrayList<>();
        // Iterating throws NullPointerException if productUnits is null. Example: units A, B
        // (enable -1) and C give unitList [A, C], so two rows.
        for (SyncProductUnit unit : RamStatic.productUnits) {
            if (unit.getEnable() == -1) {
                continue;
            }
            unitList.add(unit);
        }

        // An empty list still gets an adapter below; it just has zero rows behind the notice.
        if (unitList == null || unitList.size() <= 0) {
            unitLs.setVisibility(View.GONE);
            unitNullNotice.setVisibility(View.VISIBLE);
        }

        unitLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Logger.debug("onItemClick position = " + position);
                Intent data = new Intent();
                data.putExtra("unit", unitList.get(position));
                setResult(RESULT_OK, data);
                finish();
            }
        });

        initAdapter(selectedUnit);
        // INVISIBLE hides the icon and stops it taking taps while keeping its layout space.
        rightIv.setVisibility(View.INVISIBLE);
    }

    @OnClick(R.id.right_iv)
    public void onViewClicked(View view) {
        view.getId();
    }

    /**
     * Must run after unitList is filled, since getCount and getView read it on every layout pass.
     */
    private void initAdapter(SyncProductUnit selectedUnit) {
        this.selectedUnit = selectedUnit;
        unitAdapter = new UnitAdapter();
        unitLs.setAdapter(unitAdapter);
    }

    /**
     * getItem returns null, so the click listener takes units from unitList by position rather
     * than through the adapter.
     */
    class UnitAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public UnitAdapter() {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return unitList.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_product_add_ctg, parent, false);
            }

            // The holder is kept in the row's tag, so a recycled row reuses its holder instead of
            // looking its views up again.
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder(convertView);
            }

            // Text and icon are only rebound when the row last showed a different position; a
            // fresh holder starts at -1, so its first use always binds.
            if (holder.position != position) {
                holder.updateItem(position);
            }

            SyncProductUnit unit = unitList.get(position);
            if (null != unit) {
                // Activation is recomputed on every call by matching uid, so a recycled row that
                // was activated is reset when it shows another unit.
                if (null != selectedUnit && unit.getUid() == selectedUnit.getUid()) {
                    Logger.debug("setActivated true");
                    convertView.setActivated(true);
                    Logger.debug("holder.state.isActivated() = " + holder.stateIv.isActivated());
                } else {
                    Logger.debug("setActivated false");
                    convertView.setActivated(false);
                }
            } else {
                Logger.debug("selectedCategoryOption == null");
                convertView.setActivated(false);
            }
            convertView.setTag(holder);
            return convertView;
        }

        class ViewHolder {
            @Bind(R.id.name_tv)
            TextView nameTv;
            @Bind(R.id.state_iv)
            ImageView stateIv;

            int position = -1;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }

            void updateItem(int position) {
                SyncProductUnit unit = unitList.get(position);
                nameTv.setText(unit.getName());
                if (unit.equals(selectedUnit)) {
                    stateIv.setImageResource(R.drawable.setting_arrow_bg);
                } else {
                    stateIv.setImageResource(R.drawable.product_category_radio_button);
                }
                this.position = position;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
