/*
 * Adapts a string array into RecyclerView rows that act as a single-choice tab bar, tracking one
 * selected position (initially 0). Each row's text colour, underline and icon reflect whether it
 * is the selected one. A row click reports its position to the OnItemClickListener, then records
 * the selection and rebinds every row. setSelectedPosition lets the owner change the selection
 * from code; it also calls the listener but leaves redrawing to the caller.
 */
package cn.valririo.www.android_phone_pos.verification;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

public class VerificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private String[] items;
    private OnItemClickListener itemClickListener;
    /**
     * Defaults to 0, so the first item shows as selected before any click.
     */
    private int selectedPosition;//选中项position

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public VerificationAdapter(Context context, String[] items, OnItemClickListener itemClickListener) {
        this.context = context;
        this.items = items;
        this.itemClickListener = itemClickListener;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Also calls the item-click listener with the new position, but does not redraw; callers must
     * call notifyDataSetChanged themselves, as VerificationActivity does.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        itemClickListener.onItemClick(selectedPosition);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_verification_item, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof Holder) {
            // Rows other than position 0 have their activated state cleared before binding.
            if (position != 0) {
                viewHolder.itemView.setActivated(false);
            }
            ((Holder) viewHolder).bindItem(items[position], position);
            // The listener runs before selectedPosition is updated, so during onItemClick
            // getSelectedPosition still returns the previous tab. notifyDataSetChanged then
            // rebinds every row so both the old and new selection redraw.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(position);
                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    class Holder extends RecyclerView.ViewHolder {
        @Bind(R.id.name_tv)
        TextView nameTv;
        @Bind(R.id.bottom_line)
        TextView bottomLine;
        @Bind(R.id.icon)
        ImageView icon;

        public Holder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Colours, underline and icon all come from comparing this row's position to
         * selectedPosition. The icon pair is chosen by matching the row name against four string
         * resources, and a name matching none of them leaves the icon background unchanged.
         */
        private void bindItem(String name, int position) {
            nameTv.setText(name);
            nameTv.setTextColor(position == selectedPosition
                    ?
                    context.getResources().getColor(R.color.pp_blue)
                    :
                    context.getResources().getColor(R.color.pp_gray_light));
            bottomLine.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);

            if (name.equals(context.getString(R.string.verification_web_order))) {
                icon.setBackgroundResource(position == selectedPosition
                        ?
                        R.drawable.hexiao_weborder_icon_selected
                        :
                        R.drawable.hexiao_weborder_icon_normal);
            } else if (name.equals(context.getString(R.string.verification_tuangou))) {
                icon.setBackgroundResource(position == selectedPosition
                        ?
                        R.drawable.hexiao_tuangou_icon_selected
                        :
                        R.drawable.hexiao_tuangou_icon_normal);
            } else if (name.equals(context.getString(R.string.verification_scan_buy))) {
                icon.setBackgroundResource(position == selectedPosition
                        ?
                        R.drawable.hexiao_scan_buy_icon_selected
                        :
                        R.drawable.hexiao_scan_buy_icon_normal);
            } else if (name.equals(context.getString(R.string.verification_coupon))) {
                icon.setBackgroundResource(position == selectedPosition
                        ?
                        R.drawable.hexiao_coupon_icon_selected
                        :
                        R.drawable.hexiao_coupon_icon_normal);
            }
        }
    }
}
