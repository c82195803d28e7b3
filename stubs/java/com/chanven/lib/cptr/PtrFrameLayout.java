/*
 * Stand-in for com.chanven.lib.cptr.PtrFrameLayout (CommonPullToRefresh), which Maven Central does
 * not serve. It holds one content view (a list). A pull down from the top of the content starts a
 * refresh when the PtrHandler allows it: the header is shown for at least the loading min time and
 * the handler is told. When load-more is on, scrolling the list to its last row asks the
 * OnLoadMoreListener for more, once for each length of the list, until setNoMoreData().
 */
package com.chanven.lib.cptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;

public class PtrFrameLayout extends FrameLayout {

    private PtrHandler ptrHandler;
    private OnLoadMoreListener onLoadMoreListener;
    private View headerView;
    private boolean loadMoreEnable;
    private boolean noMoreData;
    private int loadingMinTime = 500;
    private int loadMoreRequestedAt = -1;
    private float downY;
    private boolean pullHandled;
    private final int touchSlop;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPtrHandler(PtrHandler ptrHandler) {
        this.ptrHandler = ptrHandler;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.onLoadMoreListener = loadMoreListener;
    }

    public void setLoadMoreEnable(boolean loadMoreEnable) {
        this.loadMoreEnable = loadMoreEnable;
        View content = getContentView();
        if (loadMoreEnable && content instanceof AbsListView) {
            ((AbsListView) content).setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                        requestLoadMore(totalItemCount);
                    }
                }
            });
        }
    }

    /** A started refresh keeps its header shown at least this many milliseconds. */
    public void setLoadingMinTime(int time) {
        this.loadingMinTime = time;
    }

    public void setHeaderView(View header) {
        if (headerView != null) {
            removeView(headerView);
        }
        headerView = header;
        header.setVisibility(GONE);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    /** No further pages: load-more is not asked again. */
    public void setNoMoreData() {
        noMoreData = true;
    }

    /** A page has loaded; hasMore false stops further load-more requests. */
    public void loadMoreComplete(boolean hasMore) {
        noMoreData = !hasMore;
    }

    private void requestLoadMore(int listLength) {
        if (!loadMoreEnable || noMoreData || onLoadMoreListener == null || listLength == loadMoreRequestedAt) {
            return;
        }
        loadMoreRequestedAt = listLength;
        onLoadMoreListener.loadMore();
    }

    private View getContentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView) {
                return child;
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pullHandled = false;
                break;
            case MotionEvent.ACTION_MOVE:
                View content = getContentView();
                if (!pullHandled && ev.getY() - downY > touchSlop && content != null && !content.canScrollVertically(-1)) {
                    pullHandled = true;
                    if (ptrHandler != null && ptrHandler.checkCanDoRefresh(this, content, headerView)) {
                        startRefresh();
                    }
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private void startRefresh() {
        if (headerView != null) {
            headerView.setVisibility(VISIBLE);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    headerView.setVisibility(GONE);
                }
            }, loadingMinTime);
        }
        ptrHandler.onRefreshBegin(this);
    }
}
