/*
 * Base screen for the app's activities. It keeps live instances in a shared static stack, reuses a
 * single loading popup, and on destroy cancels queued requests by tag and leaves the event bus.
 * When keyFocusEnabled is set and the screen is resumed, key presses are collected as text in
 * scanBuffer and posted as an InputEvent on Enter. In the same mode the focus key drives
 * RamStatic.valueSource through a press/release pair guarded by focusPending. Fragments are
 * stacked into a container with per-fragment animations, a locale or layout-direction change
 * restarts the screen, and lifecycle hooks start and stop the card reader and page tracking, so
 * subclasses must call through to super.
 */
package cn.valririo.www.android_phone_pos.base;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.valririo.www.android_phone_pos.PosConstants;
import cn.valririo.www.android_phone_pos.activity.comm.NetWarningDialog;
import cn.valririo.www.android_phone_pos.activity.loginout.WelcomeActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.android_phone_pos.view.CustomPopupWindow;
import cn.valririo.www.settings.SettingsStore;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.hardware.device.StubValueSource;
import cn.valririo.www.log.Logger;
import cn.valririo.www.network.NetworkUtil;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.StringUtils;
import com.tracker.analytics.PageTracker;
import hardware.my_card_reader.CardReaderManager;
import hardware.my_card_reader.DefaultCardReader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BaseActivity extends AppCompatActivity {
    /**
     * 用来检测当前系统语言的变化
     */
    protected static Locale currentLocale;
    /**
     * Shared by all instances; -999 matches no value getLayoutDirection returns, so the first
     * comparison in onConfigurationChanged counts as a change.
     */
    protected static int layoutDirection = -999;
    /**
     * Static list of created activities with the newest at index 0: onCreate inserts at the front
     * and onDestroy removes, so instances restored from saved state never enter it.
     */
    public static List<Activity> activityStack = new ArrayList<>();
    protected BaseActivity activeInstance;
    protected String tag;
    /**
     * Request tags registered through addHandlerTag; onDestroy cancels every queued request under
     * each of them and then empties the list.
     */
    protected List<String> handlerTags;
    /**
     * Set by startFragmentInto to the fragment it last added; nothing in this class resets it when
     * the back stack pops.
     */
    public BaseFragment currentFragment;
    private PopupWindow loadingPopup;
    protected boolean resumed;
    protected boolean enabled = true;
    protected boolean loading;
    protected boolean restored = false;
    private boolean busRegistered = false;

    /**
     * Subclasses set this to turn on both the focus-key handling and the key-to-character capture
     * in onKeyDown, and the focus-end call in onPause.
     */
    protected boolean keyFocusEnabled = false;
    /**
     * True between a focus-key press that called getValue and the matching notifyFocusEnd, so key
     * repeat while held does not call getValue again.
     */
    protected boolean focusPending = false;
    protected int focusParam = 0;
    /**
     * Characters collected from key presses; dispatchKeyEvent posts and clears it on Enter, and
     * notifyFocusEnd clears it.
     */
    protected StringBuffer scanBuffer = new StringBuffer();
    /**
     * Set after the first window-focus gain so shouldInit runs once per instance.
     */
    protected boolean initialized = false;

    /**
     * Subclasses set this so onResume and onPause start and stop the card reader.
     */
    protected boolean cardReaderEnabled = false;
    protected boolean cardReaderPaused = false;

    public String getTag() {
        return tag;
    }

    public List<String> getHandlerTags() {
        return handlerTags;
    }

    /**
     * Null or empty tags and duplicates are ignored, so each tag is cancelled once in onDestroy.
     */
    public void addHandlerTag(String handlerTag) {
        if (!StringUtils.isNullOrEmpty(handlerTag) && !handlerTags.contains(handlerTag)) {
            handlerTags.add(handlerTag);
        }
    }

    public boolean isActive() {
        return resumed;
    }

    /**
     * Each construction resets the shared currentLocale to the current default, so
     * onConfigurationChanged compares against the locale in force when the newest screen was
     * built.
     */
    public BaseActivity() {
        currentLocale = Locale.getDefault();
        handlerTags = new ArrayList<>(4);
    }

    protected void redirectToWelcome() {
        finish();
        KeyboardUtil.launch(WelcomeActivity.class);
    }

    /**
     * The flag lets unregisterBus skip the unregister call for screens that never registered.
     */
    protected void registerBus() {
        busRegistered = true;
        BusProvider.getInstance().register(this);
    }

    protected void unregisterBus() {
        if (busRegistered) {
            BusProvider.getInstance().unregister(this);
            busRegistered = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // A non-null bundle means this instance was recreated from saved state; it is sent back to
        // the welcome screen and returns before activeInstance, tag and the stack are set.
        if (savedInstanceState != null) {
            restored = true;
            redirectToWelcome();
            return;
        }

        activeInstance = this;

        // Example: a subclass named MainActivity gets the tag "MainActivity-".
        tag = getClass().getSimpleName() + "-";

        System.out.println(this + " onCreate");
        activityStack.add(0, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Paired with stopCardReader in onPause, so the reader only reads while this screen is in
        // front.
        if (cardReaderEnabled) {
            startCardReader();
        }

        PageTracker.onPageResume(this);

        System.out.println(this + " onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        // Ends a focus press still in progress when the screen leaves the foreground, passing 0
        // where a key release passes 1.
        if (keyFocusEnabled) {
            notifyFocusEnd(0);
        }

        if (cardReaderEnabled) {
            stopCardReader();
        }

        PageTracker.onPagePause(this);
        System.out.println(this + " onPause");
    }

    @Override
    protected void onDestroy() {
        if (activityStack.contains(this)) {
            activityStack.remove(this);
        }

        unregisterBus();

        if (loadingPopup != null && loadingPopup.isShowing()) {
            loadingPopup.dismiss();
        }
        loading = false;

        for (String tag : handlerTags) {
            Logger.debug("tag = " + tag);
            RequestQueue.getRequestQueue().cancelAll(tag);
        }
        handlerTags.clear();

        super.onDestroy();

        activeInstance = null;

        System.out.println(this + " onDestroy");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent ev) {
        Logger.debug("keyCode = " + keyCode);
        // Back finishes the screen through doExit but does not return, so the key still goes
        // through the rest of this method and super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doExit();
        }

        if (keyFocusEnabled) {
            if (keyCode == KeyEvent.KEYCODE_FOCUS) {
                Logger.debug(this + " onKeyDown KEYCODE_FOCUS");
                // getValue is called only for a resumed screen with a value source that is not a
                // StubValueSource, when no press is pending and the device model is not APOS A3.
                if (resumed && RamStatic.valueSource != null && !(RamStatic.valueSource instanceof StubValueSource)
                        && !focusPending && !isA3Device()) {
                    focusPending = true;
                    RamStatic.valueSource.getValue(focusParam);
                    return true;
                }
            }

            if (resumed) {
                char charKey = '\0';
                // Maps letters, digits, period, slash and backslash to characters; for example
                // KEYCODE_C gives 'a' + 2 = 'c' and KEYCODE_7 gives '7'. Other keys leave charKey
                // at '\0' and go on to super.
                if (keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z) {
                    charKey = (char) ('a' + (keyCode - KeyEvent.KEYCODE_A));
                } else if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
                    charKey = (char) ('0' + (keyCode - KeyEvent.KEYCODE_0));
                } else if (keyCode == KeyEvent.KEYCODE_PERIOD) {
                    charKey = '.';
                } else if (keyCode == KeyEvent.KEYCODE_SLASH) {
                    charKey = '/';
                } else if (keyCode == KeyEvent.KEYCODE_BACKSLASH) {
                    charKey = '\\';
                }

                // A mapped key is consumed so it is not also delivered to focused views.
                if (charKey != '\0') {
                    scanBuffer.append(charKey);
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Logger.debug("BaseActivity dispatchKeyEvent = " + event);
        // dispatchKeyEvent runs before onKeyDown, so an Enter, numpad Enter or D-pad centre press
        // with buffered text is consumed here and never reaches onKeyDown. The posted event has
        // type 0 and the buffered text, e.g. "ab12" after keys A, B, 1, 2.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                || event.getKeyCode() == KeyEvent.KEYCODE_NUMPAD_ENTER
                || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER)
                && event.getAction() == KeyEvent.ACTION_DOWN
                && scanBuffer.length() > 0) {
            InputEvent inputEvent = new InputEvent();
            inputEvent.setType(0);
            inputEvent.setData(scanBuffer.toString());

            BusProvider.getInstance().post(inputEvent);

            scanBuffer.delete(0, scanBuffer.length());
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Passes the value to getOffset to end a focus press, then resets focusPending and the buffer;
     * with no value source or a stub, nothing changes, focusPending included.
     */
    protected void notifyFocusEnd(int value) {
        if (RamStatic.valueSource != null && !(RamStatic.valueSource instanceof StubValueSource)) {
            RamStatic.valueSource.getOffset(value);
            focusPending = false;
            if (scanBuffer.length() > 0) {
                scanBuffer.delete(0, scanBuffer.length());
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The release pairs with the press in onKeyDown: it ends only a press that set
        // focusPending, under the same resumed, source and device checks.
        if (keyFocusEnabled && keyCode == KeyEvent.KEYCODE_FOCUS) {
            Logger.debug(this + " onKeyUp KEYCODE_FOCUS");
            if (resumed && RamStatic.valueSource != null && !(RamStatic.valueSource instanceof StubValueSource)
                    && focusPending && !isA3Device()) {
                notifyFocusEnd(1);
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The result of shouldInit is ignored; initialized is set after it so later focus gains
        // skip it.
        if (hasFocus && !initialized) {
            shouldInit();
            initialized = true;
        }
    }

    /**
     * The four send helpers all forward to the shared RequestQueue; the single-argument forms pass
     * 0 as the argument.
     */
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
     * The popup is inflated once and reused, with only its text replaced on later calls. It is
     * shown only while resumed; otherwise the call does nothing and loading keeps its value.
     */
    public void showLoading(String loadingStr) {
        Logger.debug("hangReceipts isLoading = " + loading);
        Logger.debug("hangReceipts loadingStr = " + loadingStr);
        //如果activity已关闭, 并且弹窗还在显示着, 则不显示弹窗
        if (isFinishing() && loading) {
            return;
        }
        if (resumed) {
            if (loadingPopup == null) {
                final View view = View.inflate(this, R.layout.pop_loading, null);
                ((TextView) view.findViewById(R.id.load_str)).setText(loadingStr);
                loadingPopup = new CustomPopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                ((TextView) loadingPopup.getContentView().findViewById(R.id.load_str)).setText(loadingStr);
            }

            loadingPopup.setBackgroundDrawable(new ColorDrawable());
            loadingPopup.showAtLocation(this.getWindow().getDecorView(), Gravity.TOP, 0, 0);

            // hideLoading dismisses the popup only while this is true.
            loading = true;
        }
    }

    public void showLoadingLogged(String loadingStr) {
        Logger.debug("isFinishing = " + isFinishing() + ", isLoading = " + loading + ", isActive = " + resumed);
        showLoading(loadingStr);
    }

    public void showLoadingRes(int resId) {
        showLoading(getString(resId));
    }

    public void showLoadingDefault() {
        showLoadingRes(R.string.loading);
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    /**
     * loading is cleared either way, so a second call does nothing.
     */
    public void hideLoading() {
        if (loadingPopup != null && loading) {
            loadingPopup.dismiss();
        }

        loading = false;
    }

    /**
     * Adds into R.id.content_ll and hides the current fragment.
     */
    public void startFragment(BaseFragment fragment) {
        startFragmentAnimated(fragment, true);
    }

    public void startFragmentAnimated(BaseFragment fragment, boolean hideLastFragment) {
        startFragmentInto(fragment, R.id.content_ll, hideLastFragment);
    }

    public void startFragmentInto(BaseFragment fragment, int id, boolean hideLastFragment) {
        Logger.debug("startFragment fragment = " + fragment);

        // Passing the instance that is already current does nothing.
        if (currentFragment != fragment) {
            FragmentManager manager = getFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();

            // The first fragment, on an empty back stack, gets no animation. Types 0 and 1 set
            // enter, exit, pop-enter and pop-exit; types 2 and 3 set only enter and exit, so
            // popping back plays no custom animation; other types keep the defaults.
            if (manager.getBackStackEntryCount() > 0) {
                if (fragment.animationType == 0) {
                    transaction.setCustomAnimations(R.animator.push_left_in, R.animator.push_right_out,
                            R.animator.push_right_in, R.animator.push_left_out);
                } else if (fragment.animationType == 1) {
                    transaction.setCustomAnimations(R.animator.slide_bottom_to_top, R.animator.slide_bottom_out_top,
                            R.animator.slide_top_to_bottom, R.animator.slide_top_out_bottom);
                } else if (fragment.animationType == 2) {
                    transaction.setCustomAnimations(R.animator.push_left_in, R.animator.push_right_out);
                } else if (fragment.animationType == 3) {
                    transaction.setCustomAnimations(R.animator.slide_bottom_to_top, R.animator.slide_bottom_out_top);
                }
            } else {
                transaction.setCustomAnimations(0, 0, 0, 0);
            }


            // The fragment's class name is used as its tag.
            transaction.add(id, fragment, fragment.getClass().getName());

            if (currentFragment != null && hideLastFragment) {
                transaction.hide(currentFragment);
            }
            // Each add goes on the back stack so Back pops it; commitAllowingStateLoss does not
            // throw when called after the state has been saved, as commit does.
            transaction.addToBackStack(null);
            transaction.commitAllowingStateLoss();

            currentFragment = fragment;
        }
    }

    public void onTitleLeftClick(View view) {
        doExit();
    }

    /**
     * Finishes with RESULT_CANCELED; onKeyDown calls this for Back and onTitleLeftClick for the
     * title's left button.
     */
    public void doExit() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Click handler that does nothing, for layouts that bind a click with no effect.
     */
    public void clickNull(View view) {
    }

    public void doExit(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Applies full-screen flags only when PosConstants.flagSh is set: sticky immersive from
     * KitKat, otherwise fullscreen with low-profile navigation. The decor view is returned whether
     * or not flags were applied.
     */
    protected View applyImmersiveMode() {
        View decorView = getWindow().getDecorView();
        if (PosConstants.flagSh) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                decorView.setSystemUiVisibility(uiOptions);
            } else {
                int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LOW_PROFILE;
                decorView.setSystemUiVisibility(uiOptions);
            }
        }

        return decorView;
    }

    /**
     * Marks RamStatic.shared as restarting when it exists, then relaunches this screen with its
     * original intent.
     */
    protected void restartActivity() {
        if (RamStatic.shared != null) {
            RamStatic.shared.setRestarting(true);
        }
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Returning false keeps the options menu from being shown.
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.debug("MainActivity onConfigurationChanged = " + newConfig);
        super.onConfigurationChanged(newConfig);

        // A locale change restarts the screen; otherwise, from API 17, a layout-direction change,
        // such as left-to-right to right-to-left, does.
        if (!newConfig.locale.equals(currentLocale)) {
            currentLocale = newConfig.locale;
            restartActivity();
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (layoutDirection != newConfig.getLayoutDirection()) {
                layoutDirection = newConfig.getLayoutDirection();
                restartActivity();
            }
        }
    }

    /**
     * 检查状态, 不满足时弹出提示框
     *
     * @return 是否满足
     */
    protected boolean checkLoginOrPrompt() {
        // Returns true when the network is available; otherwise it shows NetWarningDialog over
        // this activity and returns false.
        if (NetworkUtil.isNetworkAvailable()) {
            return true;
        } else {
            NetWarningDialog.newInstance().showFromActivity(this);
            return false;
        }
    }

    public void onTitleRightClick(View view) {

    }

    /**
     * The reader is chosen by SettingsStore.getCustomerUseM1Card(). startCardReader and stopCardReader must
     * pick the same one.
     */
    protected void startCardReader() {
        // cardReaderPaused follows the reader: false after start, true after stop.
        cardReaderPaused = false;
        Logger.debug("SettingsStore.getCustomerUseM1Card() = " + SettingsStore.getCustomerUseM1Card());
        if (SettingsStore.getCustomerUseM1Card()) {
            CardReaderManager.getInstance().startReading();
        } else {
            DefaultCardReader.getInstance().startReading();
        }
    }

    protected void stopCardReader() {
        cardReaderPaused = true;
        if (SettingsStore.getCustomerUseM1Card()) {
            CardReaderManager.getInstance().stopReading();
        } else {
            DefaultCardReader.getInstance().stopReading();
        }
    }

    /**
     * Hook run once from onWindowFocusChanged; its return value is not used there.
     */
    protected boolean shouldInit() {
        return true;
    }

    /**
     * 实现Activity背景变暗效果
     */
    @SuppressWarnings("deprecation")
    protected void setWindowAlpha(float alpha) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            ViewGroup parent = (ViewGroup) this.getWindow().getDecorView().getRootView();
            // Values above 0.99 count as no dimming: 0.5 dims the root view through
            // KeyboardUtil.applyDim, while 1.0 clears it.
            if (alpha > 0.99F) {
                KeyboardUtil.clearDim(parent);
            } else {
                KeyboardUtil.applyDim(parent, alpha);
            }
        } else {
            // Before API 18 the window itself gets FLAG_DIM_BEHIND and the alpha.
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            layoutParams.alpha = alpha;
            getWindow().setAttributes(layoutParams);
        }
    }

    /**
     * Compares Build.MODEL exactly; on this model the focus key is not passed to the value source.
     */
    private boolean isA3Device() {
        return "APOS A3".equals(Build.MODEL);
    }
}
