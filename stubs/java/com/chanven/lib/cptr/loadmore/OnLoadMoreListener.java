/*
 * Stand-in for com.chanven.lib.cptr.loadmore.OnLoadMoreListener (CommonPullToRefresh), which Maven
 * Central does not serve: called when the list is scrolled to its end and more may be loaded.
 */
package com.chanven.lib.cptr.loadmore;

public interface OnLoadMoreListener {

    void loadMore();
}
