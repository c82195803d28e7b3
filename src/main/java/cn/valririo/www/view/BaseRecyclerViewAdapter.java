/*
 * Row positions 0 to n-1 go to the subclass's getViewType, createHolder and bindHolder. Position n
 * is built and bound here as a plain TextView when the footer shows. The footer's text and tap
 * behaviour follow loadState, which the caller moves through loadMoreStart, loadMoreSuccess,
 * loadMoreEnd and loadMoreFail after each onLoadMore request. Row clicks are wired here for every
 * data row.
 */
package cn.valririo.www.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.newland.R;

import java.util.List;

/**
 * RecyclerView adapter over a list, with a row click listener and an optional "load more"
 * footer. Subclasses make and bind the rows; the footer is added after the last row when
 * setShowFooter(true) is set, and reaching it asks the OnLoadMoreListener for more data.
 */
public abstract class BaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Subclass view types must differ from this value, or their rows would get a footer holder.
     */
    private static final int TYPE_FOOTER = Integer.MIN_VALUE;

    /**
     * Only the idle state lets scrolling ask for more. Loading and end block it, and fail waits
     * for a tap on the footer.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_END = 2;
    private static final int STATE_FAIL = 3;

    protected List<T> mDataList;
    protected RecyclerView mRecyclerView;

    protected OnItemClickListener mOnItemClickListener;
    protected OnItemLongClickListener mOnItemLongClickListener;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean showFooter;
    private int loadState = STATE_IDLE;

    /**
     * The scroll listener is registered on the given RecyclerView at once, so the adapter must be
     * built with the view it serves.
     */
    public BaseRecyclerViewAdapter(List<T> dataList, RecyclerView recyclerView) {
        this.mDataList = dataList;
        this.mRecyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // While idle, every scroll callback that sees the footer calls onLoadMore again,
                // so calling loadMoreStart inside onLoadMore is what stops the repeats.
                if (!showFooter || onLoadMoreListener == null || loadState != STATE_IDLE) {
                    return;
                }
                RecyclerView.LayoutManager lm = rv.getLayoutManager();
                // Only LinearLayoutManager and its subclasses are checked. With 20 rows plus the
                // footer, getItemCount is 21, so the load fires once position 20, the footer, is
                // visible.
                if (lm instanceof LinearLayoutManager
                        && ((LinearLayoutManager) lm).findLastVisibleItemPosition() == getItemCount() - 1) {
                    onLoadMoreListener.onLoadMore();
                }
            }
        });
    }

    public abstract int getViewType(int position);

    public abstract RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType);

    public abstract void bindHolder(RecyclerView.ViewHolder holder, int position);

    /**
     * The given list itself is kept, and every row is redrawn.
     */
    public void setDataList(List<T> dataList) {
        this.mDataList = dataList;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.mOnItemLongClickListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.onLoadMoreListener = listener;
    }

    /**
     * Changing the footer changes the item count by one, so the whole list is refreshed.
     */
    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
        notifyDataSetChanged();
    }

    public void loadMoreStart() {
        setLoadState(STATE_LOADING);
    }

    /**
     * More rows arrived; the footer waits for the next scroll to the end.
     */
    public void loadMoreSuccess() {
        setLoadState(STATE_IDLE);
    }

    /**
     * Nothing more to load; the footer says so and asks no more.
     */
    public void loadMoreEnd() {
        setLoadState(STATE_END);
    }

    /**
     * Loading failed; a tap on the footer tries again.
     */
    public void loadMoreFail() {
        setLoadState(STATE_FAIL);
    }

    /**
     * Only the last position, the footer, is redrawn. While the footer is hidden, the state still
     * changes but nothing is redrawn.
     */
    private void setLoadState(int state) {
        loadState = state;
        if (showFooter) {
            notifyItemChanged(getItemCount() - 1);
        }
    }

    private int getDataCount() {
        // A null list counts as zero rows.
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public int getItemCount() {
        return getDataCount() + (showFooter ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // The footer sits at the data count: with 5 rows, it is position 5.
        if (showFooter && position == getDataCount()) {
            return TYPE_FOOTER;
        }
        return getViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            TextView footer = new TextView(parent.getContext());
            footer.setGravity(Gravity.CENTER);
            // Converts 12 dp to pixels, so density 2.0 gives 24 px of padding on every side.
            int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
            footer.setPadding(padding, padding, padding, padding);
            footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new FooterHolder(footer);
        }
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FooterHolder) {
            TextView footer = (TextView) holder.itemView;
            // Each case sets or clears the click listener, so a retry listener from the fail state
            // does not stay once the state changes.
            switch (loadState) {
                case STATE_LOADING:
                    footer.setText(R.string.loading);
                    footer.setOnClickListener(null);
                    break;
                case STATE_END:
                    footer.setText("\u6ca1\u6709\u66f4\u591a\u4e86");
                    footer.setOnClickListener(null);
                    break;
                case STATE_FAIL:
                    footer.setText("\u52a0\u8f7d\u5931\u8d25\uff0c\u70b9\u51fb\u91cd\u8bd5");
                    // The retry tap only calls onLoadMore and does not change the state itself, so
                    // the caller sets it again.
                    footer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onLoadMoreListener != null) {
                                onLoadMoreListener.onLoadMore();
                            }
                        }
                    });
                    break;
                default:
                    footer.setText("");
                    footer.setOnClickListener(null);
                    break;
            }
            return;
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time because rows may move after binding without
                // being bound again. NO_POSITION, for a row that is not placed yet, is ignored.
                int pos = holder.getAdapterPosition();
                if (mOnItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClick(pos);
                }
            }
        });
        // bindHolder runs after the default click listener is set, so a subclass can replace that
        // listener while binding.
        bindHolder(holder, position);
    }

    private static class FooterHolder extends RecyclerView.ViewHolder {
        FooterHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
