/*
 * Base fragment that tracks resumed and hidden state, cancels its tagged requests on destroy, and
 * passes the back key down through nested child fragments. handleBackPressed first asks the
 * deepest current child, then pops this fragment's own child back stack. The send helpers forward
 * values to the shared RequestQueue instance. It relies on its host being a BaseActivity2, because
 * dismissPopup casts getActivity.
 */
package cn.valririo.www.android_phone_pos.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.log.Logger;
import cn.valririo.www.otto.BusProvider;

import java.util.ArrayList;
import java.util.List;

public class BaseFragment2 extends Fragment {
    // 在前台的标识
    protected boolean resumed = true;
    // 是否可见
    protected boolean visible = true;
    // 请求标签
    protected List<String> requestTags = new ArrayList<>(4);

    // 日志标识
    protected String tag;

    // 弹出窗体已显示
    protected boolean popupShowing;

    /**
     * Subclasses set this when they show a child fragment; handleBackPressed re-reads it from the
     * child manager after each pop.
     */
    protected BaseFragment2 currentChildFragment;

    // 0: horizontal push, 1: vertical slide, 2 and 3: the same without pop animations
    protected int animType = 0;

    private boolean busRegistered = false;

    /**
     * The flag lets onDestroyView unregister only fragments that registered, so bus registration
     * is tied to the view's lifetime.
     */
    protected void registerBus() {
        busRegistered = true;
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tag = this.getClass().getSimpleName() + "-";
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        Logger.debug("BaseFragment-->" + this + " onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        Logger.debug("BaseFragment-->" + this + " onPause");
    }

    @Override
    public void onDestroy() {
        // 结束普通的请求
        for (String tag : requestTags) {
            // Each tag in requestTags is cancelled through the shared queue, so responses never
            // reach a destroyed fragment.
            RequestQueue.getRequestQueue().cancelAll(tag);
        }
        requestTags.clear();
        // This casts the host to BaseActivity2, so a fragment hosted by any other activity would
        // throw a ClassCastException here.
        dismissPopup();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (busRegistered) {
            BusProvider.getInstance().unregister(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.debug("BaseFragment-->" + this + " onHiddenChanged = " + hidden);
        // onHiddenChanged reports only hide and show changes, so visible stays true for a fragment
        // that was never hidden.
        visible = !hidden;
    }

    /**
     * Returns true when the back press was consumed. Example: if the child consumes it, this
     * returns at once; otherwise a child back stack with two entries is popped to one and true is
     * returned, and with no entries it returns false so the caller can handle the key.
     */
    public boolean handleBackPressed() {
        Logger.debug("BaseFragment onBackPressed currentFragment = " + currentChildFragment);
        if (currentChildFragment == null) {
            return false;
        }
        if (currentChildFragment.handleBackPressed()) {
            return true;
        }

        FragmentManager fm = getChildFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            List<android.support.v4.app.Fragment> fragments = fm.getFragments();
            for (Fragment fragment : fragments) {
                Logger.debug("BaseFragment onBackPressed fragment = " + fragment);
            }
            // The pop runs immediately so that findFragmentById below sees the container after the
            // pop.
            fm.popBackStackImmediate();
            // The cast assumes every fragment in content_ll is a BaseFragment2, and the result is
            // null if the container is now empty.
            currentChildFragment = (BaseFragment2) fm.findFragmentById(R.id.content_ll);
            Logger.debug("BaseFragment onBackPressed currentFragment = " + currentChildFragment);
            return true;
        }
        return false;
    }

    /**
     * 隐藏弹出窗体
     */
    public void dismissPopup() {
        ((BaseActivity2) getActivity()).dismissPopup();
        popupShowing = false;
    }

    public void setDisplayValue(int displayValue, int chineseCountToo) {
        RequestQueue.getInstance().sendCode(displayValue, chineseCountToo);
    }

    public void sendText(String text, int chineseCountToo) {
        RequestQueue.getInstance().sendMessage(text, chineseCountToo);
    }

    /**
     * The int and String helpers pass 0 as chineseCountToo to the two-argument senders.
     */
    public void sendInt(int displayValue) {
        setDisplayValue(displayValue, 0);
    }

    public void sendString(String text) {
        sendText(text, 0);
    }
}
