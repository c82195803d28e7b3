/*
 * Shows suppliers as single-choice rows, using one layout and one view type for every position.
 * The activity stores the tapped supplier through setSelectedSupplier and then refreshes the list.
 * Each bound row compares its supplier with the stored one and marks the match as activated.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.view.BaseRecyclerViewAdapter;
import cn.valririo.www.vo.SdkSupplier;

import java.util.List;

public class FlowSuppliersAdapter extends BaseRecyclerViewAdapter<SdkSupplier> {
    /**
     * Read by every Holder, since Holder is an inner class; null means no row is marked.
     */
    private SdkSupplier selectedSupplier;

    public void setSelectedSupplier(SdkSupplier selectedSupplier) {
        this.selectedSupplier = selectedSupplier;
    }

    public FlowSuppliersAdapter(List<SdkSupplier> dataList, RecyclerView recyclerView) {
        super(dataList, recyclerView);
    }

    @Override
    public RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_single_radio_50, parent, false);
        return new Holder(view);
    }

    @Override
    public void bindHolder(RecyclerView.ViewHolder holder, int position) {
        // The instanceof check guards the cast, although createHolder only ever returns Holder.
        if (holder instanceof Holder) {
            ((Holder) holder).bindData(mDataList.get(position));
        }
    }

    @Override
    public int getViewType(int position) {
        // A constant type keeps every row on the single holder kind that createHolder makes.
        return 1;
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

        public void bindData(SdkSupplier sdkSupplier) {
            nameTv.setText(sdkSupplier.getName());

            // Both views are set in every branch because recycled holders keep the activated state
            // of the supplier they showed before; matching uses SdkSupplier.equals.
            if (selectedSupplier != null) {
                if (selectedSupplier.equals(sdkSupplier)) {
                    checkIv.setActivated(true);
                    nameTv.setActivated(true);
                } else {
                    checkIv.setActivated(false);
                    nameTv.setActivated(false);
                }
            } else {
                checkIv.setActivated(false);
                nameTv.setActivated(false);
            }
        }
    }
}
