/*
 * Shows online orders in a RecyclerView with an optional "load more" footer row. The order list is
 * shared by reference with the caller. While isShowFooter is set, one extra position past the last
 * order becomes the footer, and getItemCount, getItemViewType and onBindViewHolder all use that
 * rule. showFooter and hideFooter flip the flag and tell the RecyclerView about the added or
 * removed row.
 */
package cn.valririo.www.android_phone_pos.activity.weborder.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.valririo.www.android_phone_pos.activity.weborder.OnItemClickListener;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.vo.ProductOrderAndItems;

import java.util.ArrayList;
import java.util.List;

/**
 * 线上订单Adapter
 */
public class WebOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These view-type values are what getItemViewType returns and onCreateViewHolder switches on.
     */
    private final int TYPE_NORMAL = 1;
    private final int TYPE_FOOTER = 0;

    private List<ProductOrderAndItems> orders = new ArrayList<>();
    private Context context;
    private boolean isShowFooter = false;

    private OnItemClickListener listener;

    public WebOrderAdapter(Context context, List<ProductOrderAndItems> orders) {
        this.context = context;
        // The list is kept by reference, so changes the caller makes to it appear here once the
        // adapter is notified.
        this.orders = orders;
    }

    /**
     * 设置回调监听
     */
    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only these two types are ever produced by getItemViewType, so the null return below is
        // not reached through it.
        if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(context).inflate(R.layout.load_more_layout, parent, false);
            return new FooterViewHolder(view);
        } else if (viewType == TYPE_NORMAL) {
            View view = LayoutInflater.from(context).inflate(R.layout.takeout_order_item_layout, parent, false);
            return new OrderViewHolder(context, view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The footer row has nothing to bind. With 5 orders and the footer shown, position 5 is
        // the footer and positions 0 to 4 are orders.
        if (isShowFooter && position == getItemCount() - 1) {
            return;
        } else {
            if (holder instanceof OrderViewHolder) {
                ((OrderViewHolder) holder).bindOrder(orders.get(position));
                ((OrderViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(position);
                        }
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // The footer adds exactly one row after the orders.
        return isShowFooter ? orders.size() + 1 : orders.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (isShowFooter && position == getItemCount() - 1) {
            return TYPE_FOOTER;
        } else {
            return TYPE_NORMAL;
        }
    }

    public void showFooter() {
        if (!isShowFooter) {
            isShowFooter = true;
            // After the flag is set the count is orders.size() + 1, so the inserted position is
            // orders.size(), just after the last order.
            notifyItemInserted(getItemCount() - 1);
        }
    }

    public void hideFooter() {
        if (isShowFooter) {
            isShowFooter = false;
            // After the flag is cleared the count is orders.size(), which is the position the
            // footer occupied.
            notifyItemRemoved(getItemCount());
        }
    }

    protected class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
