/*
 * Stand-in for com.chanven.lib.cptr.PtrHandler (CommonPullToRefresh), which Maven Central does not
 * serve: asked whether a pull may start a refresh, and told when one starts.
 */
package com.chanven.lib.cptr;

import android.view.View;

public interface PtrHandler {

    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    void onRefreshBegin(PtrFrameLayout frame);
}
