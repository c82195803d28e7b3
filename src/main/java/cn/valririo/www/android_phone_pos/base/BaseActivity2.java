/*
 * Base screen for the app's activities that stacks BaseFragment2 instances in one container,
 * tracks foreground and first-focus state, and cancels its tagged network requests when destroyed.
 * onCreate records the starting locale and layout direction, which onConfigurationChanged compares
 * against to decide whether to relaunch the activity with its own intent. An activity recreated
 * from saved state is finished through finishRestored instead of being rebuilt. startFragment
 * keeps currentFragment pointing at the fragment it added last.
 */
package cn.valririo.www.android_phone_pos.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;

import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.log.Logger;
import cn.valririo.www.otto.BusProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BaseActivity2 extends FragmentActivity {
    protected FragmentActivity hostActivity;
    protected String tag;

    // 在前台的标识
    protected boolean resumed;
    // 弹出窗体实例
    private PopupWindow popupWindow;
    // 弹出窗体已显示
    protected boolean popupShowing;
    // 请求标签
    protected List<String> requestTags = new ArrayList<>(4);

    // locale and layout direction this activity was created with
    private Locale activityLocale;
    /**
     * -999 means the direction is unknown; below API 17 it is never read or compared, because both
     * onCreate and onConfigurationChanged guard on JELLY_BEAN_MR1.
     */
    private int activityLayoutDirection = -999;

    // activity是否被重建了
    protected boolean restored = false;
    private boolean busRegistered = false;

    /**
     * Set once the window first gains focus, so onFirstFocus runs only once per instance.
     */
    protected boolean focusHandled = false;

    protected boolean visible = true;

    /**
     * Only startFragment assigns this, so popping the back stack leaves it pointing at the removed
     * fragment.
     */
    public BaseFragment2 currentFragment;

    /**
     * Hook run from onCreate when saved state exists; by default the recreated activity closes
     * itself, and subclasses may override it.
     */
    protected void finishRestored() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The baseline must be captured before any configuration change arrives, or the first
        // comparison in onConfigurationChanged would be against null.
        activityLocale = getResources().getConfiguration().locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            activityLayoutDirection = getResources().getConfiguration().getLayoutDirection();
        }
        // recreated from saved state: finish instead
        if (savedInstanceState != null) {
            // On this path hostActivity and tag stay null, so subclass code running after a
            // restore must check restored before using them.
            restored = true;
            finishRestored();
        } else {
            hostActivity = this;
            tag = getClass().getSimpleName() + "-";
            System.out.println(this + " onCreate");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;

        // Paired with PageTracker.onPause in onPause, so each visible period is reported as one
        // resume and pause.
        com.stats.page.PageTracker.onResume(this);

        System.out.println(this + " onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;

        com.stats.page.PageTracker.onPause(this);

        System.out.println(this + " onPause");
    }

    @Override
    protected void onDestroy() {
        if (busRegistered) {
            BusProvider.getInstance().unregister(this);
        }

        // 结束所有的请求
        for (String tmpTag : requestTags) {
            Logger.debug("tag = " + tmpTag);
            RequestQueue.getRequestQueue().cancelAll(tmpTag);
        }
        requestTags.clear();

        super.onDestroy();
        // Cleared after super.onDestroy so subclasses can still use hostActivity during their own
        // teardown.
        hostActivity = null;

        System.out.println(this + " onDestroy");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sets result 0 and finishes, but the event is still passed to super and its return
        // value is used.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(0);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && !focusHandled) {
            focusHandled = true;
            onFirstFocus();
        }
    }

    /**
     * The return value is ignored by onWindowFocusChanged; subclasses override this for work that
     * needs laid-out views.
     */
    protected boolean onFirstFocus() {
        return true;
    }

    // ---------------------------------------------------------------
    // base title bar
    // ---------------------------------------------------------------

    /**
     * 隐藏弹出窗体
     */
    public void dismissPopup() {
        // The flag is reset even when nothing was dismissed, so a stale true cannot block later
        // popups.
        if (popupWindow != null && popupShowing) {
            popupWindow.dismiss();
        }
        popupShowing = false;
    }

    public void onTitleLeftClick(View view) {
        setResult(0);
        finish();
    }

    public void onTitleRightClick(View view) {
    }

    // ---------------------------------------------------------------
    //  Fragment Operation
    // ---------------------------------------------------------------

    /**
     * 开启一个Fragment，同时将栈顶fragment隐藏
     *
     * @param fragment
     */
    public void startFragment(BaseFragment2 fragment) {
        startFragment(fragment, true);
    }

    public void startFragment(BaseFragment2 fragment, boolean hide) {
        // Every fragment started without an explicit layout goes into R.id.content_ll, which the
        // subclass layout must contain.
        startFragment(fragment, R.id.content_ll, hide);
    }

    /**
     * 开启一个Fragment，同时将栈顶fragment隐藏
     *
     * @param fragment
     * @param layoutId
     */
    public void startFragment(BaseFragment2 fragment, int layoutId, boolean hide) {
        Logger.debug("startFragment fragment = " + fragment);

        // The check uses reference equality, so a new instance of the same class is still added.
        if (currentFragment == fragment) {
            // 如果开启的为当前Fragment，则直接返回
            return;
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // The first fragment, with an empty back stack, appears without animation; later ones
        // animate by animType. Types 0 and 1 also set pop animations, 2 and 3 only enter and exit,
        // and any other value leaves the transaction's defaults.
        if (fm.getBackStackEntryCount() > 0) {
            // animType: 0 horizontal push, 1 vertical slide, 2 and 3 the same without pop animations
            if (fragment.animType == 0) {
                transaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_right_out,
                        R.anim.push_right_in, R.anim.push_left_out);
            } else if (fragment.animType == 1) {
                transaction.setCustomAnimations(R.anim.slide_bottom_to_top, R.anim.slide_bottom_out_top,
                        R.anim.slide_top_to_bottom, R.anim.slide_top_out_bottom);
            } else if (fragment.animType == 2) {
                transaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_right_out);
            } else if (fragment.animType == 3) {
                transaction.setCustomAnimations(R.anim.slide_bottom_to_top, R.anim.slide_bottom_out_top);
            }
        } else {
            transaction.setCustomAnimations(0, 0, 0, 0);
        }
        // The fragment is added rather than replacing the old one, so the previous fragment stays
        // in the container unless hide is true.
        transaction.add(layoutId, fragment, fragment.getClass().getName());
        if (currentFragment != null && hide) {
            transaction.hide(currentFragment);
        }
        transaction.addToBackStack(null);
        // This avoids the exception that commit throws after onSaveInstanceState, at the cost of
        // possibly losing this transaction if the state is restored.
        transaction.commitAllowingStateLoss();

        // Updated at once, even though the transaction runs asynchronously.
        currentFragment = fragment;
    }

    /**
     * finish the activity
     */
    protected void doExit() {
        setResult(0);
        finish();
    }

    // ---------------------------------------------------------------
    // super methods
    // ---------------------------------------------------------------

    private void restartActivity() {
        // The shared restart flag is set before finishing, then the same intent relaunches the
        // screen under the new configuration.
        RamStatic.shared.setRestarting(true);
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.debug("MainActivity onConfigurationChanged = " + newConfig);
        super.onConfigurationChanged(newConfig);
        // A locale change takes priority; direction is checked only when the locale is the same.
        // For example, a baseline of en_US and a new zh_CN restarts once, and the updated baseline
        // stops a second restart.
        if (!newConfig.locale.equals(activityLocale)) {
            // system language changed
            activityLocale = newConfig.locale;
            restartActivity();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // system layout direction changed
            int currentDirection = newConfig.getLayoutDirection();
            // Comparing with -999 can't happen here, because on API 17 and above onCreate has
            // already stored a real direction.
            if (activityLayoutDirection != currentDirection) {
                activityLayoutDirection = currentDirection;
                restartActivity();
            }
        }
    }
}
