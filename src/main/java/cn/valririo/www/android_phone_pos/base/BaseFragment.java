/*
 * Base for the app's fragments, which BaseActivity.startFragmentInto stacks. It tracks resumed and
 * hidden state, records request tags to cancel on destroy, and shows or hides loading through the
 * host activity, which must be a BaseActivity. animationType picks the transition
 * startFragmentInto applies, and a registration made by registerBus is undone in onDestroyView.
 */
package cn.valririo.www.android_phone_pos.base;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.log.Logger;
import cn.valririo.www.otto.BusProvider;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFragment extends Fragment {
    protected String tag;
    /**
     * Cleared through onHiddenChanged when startFragmentInto hides this fragment under a newer
     * one.
     */
    protected boolean visibleToUser = true;
    protected View rootView;
    protected boolean resumed = true;
    protected boolean loading;
    protected List<String> handlerTags = new ArrayList<>(4);
    //Fragment动画默认左右滑动
    protected int animationType = 0;
    // 是否已注册eventbus
    private boolean busRegistered = false;
    protected boolean restored = false;

    /**
     * Unlike BaseActivity.addHandlerTag, null and empty tags are accepted; only duplicates are
     * skipped.
     */
    protected void addHandlerTag(String tag) {
        Logger.debug("addHandlerTag tag = " + tag);
        if (!handlerTags.contains(tag)) {
            handlerTags.add(tag);
        }
    }

    /**
     * Looks a view up in rootView, the view this fragment inflated.
     */
    protected <T extends View> T findViewById(int id) {
        // rootView must be assigned by the subclass before this is called.
        return rootView.findViewById(id);
    }

    protected void registerBus() {
        busRegistered = true;
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tag = getClass().getSimpleName() + "-";

        if (savedInstanceState != null) {
            restored = true;
        }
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
        for (String tag : handlerTags) {
            RequestQueue.getRequestQueue().cancelAll(tag);
        }
        handlerTags.clear();

        // Also dismisses the host activity's loading popup, since loading is shown there.
        hideLoading();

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
        visibleToUser = !hidden;
    }

    public void showLoading(String loadingStr) {
        ((BaseActivity) getActivity()).showLoadingLogged(loadingStr);
        loading = true;
    }

    public void showLoadingRes(int resId) {
        showLoading(getString(resId));
    }

    public void showLoadingDefault() {
        showLoadingRes(R.string.loading);
    }

    public void hideLoading() {
        ((BaseActivity) getActivity()).hideLoading();
        loading = false;
    }

    public void sendCodeWithArg(int code, int arg) {
        RequestQueue.getInstance().sendCode(code, arg);
    }

    public void sendMessageWithArg(String message, int arg) {
        RequestQueue.getInstance().sendMessage(message, arg);
    }

    public void sendCode(int code) {
        sendCodeWithArg(code, 0);
    }

    public void sendMessage(String message) {
        sendMessageWithArg(message, 0);
    }

    /**
     * 判断Fragment当前是否可访问, 在进行fragmentManager相关操作前调用
     *
     * @return Fragment是否可见可用
     */
    protected boolean isViewReady() {
        // Checks that the fragment is not being removed, has an activity, is neither detached nor
        // unadded, and has a view.
        return !isRemoving() && getActivity() != null && !isDetached() && isAdded() && getView() != null;
    }
}
