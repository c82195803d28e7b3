/*
 * Base dialog for the app. onCreateDialog builds a title-less, transparent, dimmed window placed
 * 60dp below the top, and the show methods then copy the host activity's system UI flags onto it
 * before letting it take focus. A DialogCallback set through setCallback hears about cancellation,
 * and a registration made by registerBus is undone on dismiss. The send helpers forward codes and
 * messages to the shared RequestQueue.
 */
package cn.valririo.www.android_phone_pos.base;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.otto.BusProvider;

public class BaseDialogFragment extends DialogFragment{
    /**
     * Computed once when the class loads and used as the window's y offset from the top.
     */
    private static final int dialogTopMargin = ViewHelper.dpToPx(60);
    protected DialogCallback hostActivity;
    // 是否注册了eventBus
    private boolean busRegistered = false;

    public void setCallback(DialogCallback callback) {
        hostActivity = callback;
    }


    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (hostActivity != null) {
            hostActivity.onCancelled();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        //去除dialog默认的标题栏
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        //显示前先设为不可获取焦点, 显示后再清除
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);//背景半透明
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams wl = window.getAttributes();
        //设置为 居中,顶部
        window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        wl.y = dialogTopMargin;

        window.setAttributes(wl);
        // Touches outside do not close the dialog, but Back does and reaches onCancel.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (busRegistered) {
            BusProvider.getInstance().unregister(this);
        }
        super.onDismiss(dialog);
    }

    /**
     * show only schedules a transaction; syncDialogWindow runs it at once so getDialog returns the
     * created dialog.
     */
    public void showDialog(FragmentManager fm) {
        this.show(fm, null);
        syncDialogWindow();
    }

    public void showFromActivity(BaseActivity activity) {
        if (activity.getFragmentManager() != null) {
            showDialog(activity.getFragmentManager());
        }
        syncDialogWindow();
    }

    public void showFromFragment(Fragment fragment) {
        // Nothing is shown when the fragment has no fragment manager; when it has one, the dialog
        // goes through its child manager.
        if (fragment.getFragmentManager() != null) {
            showDialog(fragment.getChildFragmentManager());
            syncDialogWindow();
        }
    }

    /**
     * The activity's system UI visibility is copied before FLAG_NOT_FOCUSABLE is cleared, so the
     * dialog takes focus already carrying the same flags, such as those from applyImmersiveMode.
     */
    private void syncDialogWindow() {
        getFragmentManager().executePendingTransactions();
        getDialog().getWindow().getDecorView().setSystemUiVisibility(
                this.getActivity().getWindow().getDecorView().getSystemUiVisibility());
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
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

    protected void registerBus() {
        busRegistered = true;
        BusProvider.getInstance().register(this);
    }

    /**
     * Host callback; in this class only onCancelled is called, from onCancel.
     */
    public interface DialogCallback {
        void onResult(Intent data);

        void onCancelled();

        void onDismissed();
    }
}
