/*
 * Shows a slide-in list of product units so the user can pick one, then returns the pick to the
 * caller. onCreate reads the current selection from the "args_select_unit" extra. loadUnits then
 * filters the in-memory unit cache into unitList and chooses between the list and the empty view.
 * initRecyclerView wires an adapter whose check mark follows the selection. A row tap returns the
 * unit under the same extra key with RESULT_OK and finishes, while back or close finish with
 * RESULT_CANCELED.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.sync.entity.SyncProductUnit;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseSlideActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.android_phone_pos.view.EmptyView;
import cn.valririo.www.android_phone_pos.view.ListDividerDecoration;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.view.BaseRecyclerViewAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PopUnitSelectActivity extends BaseSlideActivity {

    @Bind(R.id.unit_recycler_view)
    RecyclerView unitRecyclerView;
    @Bind(R.id.empty_view)
    EmptyView emptyView;

    private UnitAdapter unitAdapter;
    private List<SyncProductUnit> unitList;
    /**
     * Holds the unit passed in, or null when none was given; the adapter keeps its own reference
     * for drawing check marks.
     */
    private SyncProductUnit selectedUnit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_unit_select);
        // Binding must follow setContentView, because the views are looked up in the inflated
        // layout.
        ButterKnife.bind(this);

        if (getIntent() != null) {
            Serializable serializable = getIntent().getSerializableExtra("args_select_unit");
            if (serializable != null) {
                selectedUnit = (SyncProductUnit) serializable;
            }
        }

        // loadUnits must run before initRecyclerView, because the adapter is built on unitList.
        loadUnits();
        initRecyclerView();
        emptyView.setEmptyText(getString(R.string.add_unit_first));
    }

    private void loadUnits() {

        // A new list is built on each call, so the adapter works on this filtered snapshot rather
        // than on RamStatic.productUnits itself.
        unitList = new ArrayList<>();
        // Units with enable == -1 are deleted and not offered for selection
        for (SyncProductUnit unit : RamStatic.productUnits) {
            if (unit.getEnable().intValue() != -1) {
                unitList.add(unit);
            }
        }

        // Example: with three cached units of which one has enable -1, two rows show and the empty
        // view stays hidden. If every unit is -1, only the empty view shows.
        if (ListUtil.isNotEmpty(unitList)) {
            unitRecyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            unitRecyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void initRecyclerView() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        unitRecyclerView.setLayoutManager(layoutManager);
        unitRecyclerView.addItemDecoration(new ListDividerDecoration(2, ViewHelper.getDimen(R.dimen.main_product_padding)));
        unitAdapter = new UnitAdapter(unitList, unitRecyclerView);
        unitAdapter.setSelectedUnit(selectedUnit);
        unitRecyclerView.setAdapter(unitAdapter);

        unitAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

                // position indexes unitList, the same list the adapter draws, so the tapped row
                // and the returned unit match.
                selectedUnit = unitList.get(position);
                unitAdapter.setSelectedUnit(selectedUnit);
                // Redraws every row so the check mark moves to the tapped unit before the screen
                // closes.
                unitAdapter.notifyDataSetChanged();

                Intent intent = new Intent();
                // The caller reads the chosen unit back under the same key it used to pass in the
                // old selection.
                intent.putExtra("args_select_unit", selectedUnit);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @OnClick({R.id.close_ib, R.id.back_iv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_ib:
            case R.id.back_iv:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }

    class UnitAdapter extends BaseRecyclerViewAdapter<SyncProductUnit> {

        public void setSelectedUnit(SyncProductUnit selectedUnit) {
            this.selectedUnit = selectedUnit;
        }

        private SyncProductUnit selectedUnit;

        public UnitAdapter(List<SyncProductUnit> mDataList, RecyclerView mRecyclerView) {
            super(mDataList, mRecyclerView);
        }

        @Override
        public int getViewType(int position) {
            // Every position uses one row type.
            return 1;
        }

        @Override
        public RecyclerView.ViewHolder createHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_single_radio_50, viewGroup, false);
            return new Holder(view);
        }

        @Override
        public void bindHolder(RecyclerView.ViewHolder holder, int position) {
            // Holders of any other type are left untouched.
            if (holder instanceof Holder) {
                ((Holder) holder).bindUnit(mDataList.get(position));
            }
        }

        class Holder extends RecyclerView.ViewHolder {

            @Bind(R.id.name_tv)
            TextView nameTv;
            @Bind(R.id.check_iv)
            ImageView checkIv;

            public Holder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }

            /**
             * The check icon is activated only when the unit equals the adapter's selectedUnit, as
             * decided by SyncProductUnit.equals. With no selection, every row is unchecked.
             */
            public void bindUnit(SyncProductUnit unit) {

                nameTv.setText(unit.getName());

                if (unit != null) {
                    if (unit.equals(selectedUnit)) {
                        checkIv.setActivated(true);
                    } else {
                        checkIv.setActivated(false);
                    }
                } else {
                    checkIv.setActivated(false);
                }
            }
        }
    }
}
