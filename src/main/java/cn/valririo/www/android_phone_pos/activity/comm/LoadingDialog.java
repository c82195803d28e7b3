/*
 * Shows a loading message with a spinner and later switches it to a success, failure or warning
 * state. It talks to the rest of the app only through LoadingEvent on the Otto bus. The factories
 * store a tag, message, type and optional count or function names. onCreateDialog registers with
 * the bus and sets up the buttons for the given type. onLoadingEvent picks out events whose tag
 * matches and passes them to updateStatus, which changes the icon and buttons and may auto-dismiss
 * after 2000 ms with a callback code. Every button dismisses the dialog and posts a LoadingEvent
 * with the tag and an action code.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.log.Logger;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.LoadingEvent;

import me.grantland.widget.AutofitTextView;

/**
 * 加载弹框，通过Bus注册接收耗时结果并更新
 */
public class LoadingDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * This is resolved once, when the class loads, and is used whenever no message, or a null one,
     * was supplied.
     */
    private static final String defaultMsg = ViewHelper.getString(R.string.loading);

    /**
     * This is the mode from the arguments. 0 is plain loading; 1 and 3 show buttons after a delay;
     * 2 shows a function button on failure; 4 offers up to three named functions.
     */
    private int type = 0;
    private AutofitTextView statusTv;
    private View resetDivider;
    private Button cancelBtn;
    private Button okBtn;
    private LinearLayout doubleBtnLl;
    private Button funBtn;
    private LinearLayout funBtnLayout;
    private Button funBtn2;
    private View funDivider2;
    private LinearLayout exFunLayout;
    private TextView exFun1Tv, exFun2Tv, exFun3Tv;
    private View exFun1Divider, exFun2Divider, exFun3Divider;
    private ImageView statusIv;
    private ProgressBar progressBar;
    private String msg;
    private String tag;
    /**
     * It is kept in a field so that updateStatus can remove the pending callback for type 1 before
     * it shows the buttons.
     */
    private Runnable showCancelRunnable;

    /**
     * Passing a null msg still shows the default loading text, because Bundle.getString with a
     * default returns that default for null values.
     */
    public static final LoadingDialog newInstance(String tag) {
        return newInstanceWithMsg(tag, null);
    }

    public static final LoadingDialog newInstanceWithMsg(String tag, String msg) {
        return newInstanceWithType(tag, msg, 0);
    }

    /**
     * No "count" is stored here, so types 1 and 3 made this way read count 0 and show their
     * buttons after a zero delay.
     */
    public static final LoadingDialog newInstanceWithType(String tag, String msg, int type) {
        LoadingDialog loadingDialog = new LoadingDialog();
        Bundle bundle = new Bundle();
        bundle.putString("tag", tag);
        bundle.putString("msg", msg);
        bundle.putInt("type", type);
        loadingDialog.setArguments(bundle);

        return loadingDialog;
    }

    /**
     * The count is in seconds. The delay posted in onCreateDialog is count * 1000 ms, so a count
     * of 5 waits 5000 ms.
     */
    public static final LoadingDialog newInstanceWithCount(String tag, String msg, int type, int count) {
        LoadingDialog loadingDialog = new LoadingDialog();
        Bundle bundle = new Bundle();
        bundle.putString("tag", tag);
        bundle.putString("msg", msg);
        bundle.putInt("type", type);
        bundle.putInt("count", count);
        loadingDialog.setArguments(bundle);

        return loadingDialog;
    }

    /**
     * The array is used only for type 4 and only when it has exactly three entries. The entry
     * "NONE" hides that slot.
     */
    public static final LoadingDialog newInstanceWithFunNames(String tag, String msg, int type, String[] funNameArr) {
        LoadingDialog loadingDialog = new LoadingDialog();
        Bundle bundle = new Bundle();
        bundle.putString("tag", tag);
        bundle.putString("msg", msg);
        bundle.putInt("type", type);
        bundle.putStringArray("funNameArr", funNameArr);
        loadingDialog.setArguments(bundle);

        return loadingDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The bus is registered first, so that onLoadingEvent can receive status updates for this
        // dialog's tag.
        registerBus();

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // This resets any vertical offset the base dialog window had, leaving it at the window's
        // gravity position.
        params.y = 0;
        window.setAttributes(params);

        // Outside touches, the back key and the fragment's own cancel flag are all disabled. The
        // dialog closes only through its buttons or the auto-dismiss paths in updateStatus.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        setCancelable(false);

        View v = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_loading, null, false);
        statusTv = v.findViewById(R.id.status_tv);
        resetDivider = v.findViewById(R.id.reset_dv);
        cancelBtn = v.findViewById(R.id.cancel_btn);
        okBtn = v.findViewById(R.id.ok_btn);
        doubleBtnLl = v.findViewById(R.id.double_btn_ll);
        funBtn = v.findViewById(R.id.fun_btn);
        statusIv = v.findViewById(R.id.status_iv);
        progressBar = v.findViewById(R.id.progressBar);
        funBtnLayout = v.findViewById(R.id.fun_btn_ll);
        funBtn2 = v.findViewById(R.id.fun_btn2);
        funDivider2 = v.findViewById(R.id.fun_dv2);
        exFunLayout = v.findViewById(R.id.ex_fun_ll);
        exFun1Tv = v.findViewById(R.id.ex_fun1_tv);
        exFun2Tv = v.findViewById(R.id.ex_fun2_tv);
        exFun3Tv = v.findViewById(R.id.ex_fun3_tv);
        exFun1Divider = v.findViewById(R.id.ex_fun1_dv);
        exFun2Divider = v.findViewById(R.id.ex_fun2_dv);
        exFun3Divider = v.findViewById(R.id.ex_fun3_dv);

        cancelBtn.setOnClickListener(this);
        okBtn.setOnClickListener(this);
        funBtn.setOnClickListener(this);
        funBtn2.setOnClickListener(this);
        exFun1Tv.setOnClickListener(this);
        exFun2Tv.setOnClickListener(this);
        exFun3Tv.setOnClickListener(this);

        tag = getArguments().getString("tag");
        // Values from the arguments are copied into fields because onClick and the bus callbacks
        // read them long after creation.
        msg = getArguments().getString("msg", defaultMsg);
        type = getArguments().getInt("type", 0);

        statusTv.setText(msg);
        // The cancel/ok row starts hidden for every type and appears only when a type-1 failure
        // arrives.
        doubleBtnLl.setVisibility(View.GONE);
        // Type 2 has no branch here, so its function-button row keeps the layout's initial
        // visibility until a failure status comes in.
        if (type == 0) {
            resetDivider.setVisibility(View.GONE);
            funBtnLayout.setVisibility(View.GONE);
        } else if (type == 1) {
            final int count = getArguments().getInt("count", 0);
            showCancelRunnable = new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        funBtnLayout.setVisibility(View.VISIBLE);
                        funBtn.setText(R.string.cancel);
                        resetDivider.setVisibility(View.VISIBLE);
                        funBtn.setVisibility(View.VISIBLE);
                    }
                }
            };
            // With count 3 the cancel button appears 3000 ms later, unless a status update removes
            // this runnable first. isAdded() prevents touching views after the fragment has gone.
            statusTv.postDelayed(showCancelRunnable, count * 1000);
        } else if (type == 3) {
            // This runnable is not kept in a field, so updateStatus cannot remove it. It shows
            // cancel and force-complete after count * 1000 ms.
            final int count = getArguments().getInt("count", 0);
            statusTv.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        funBtnLayout.setVisibility(View.VISIBLE);
                        resetDivider.setVisibility(View.VISIBLE);
                        funBtn.setText(R.string.cancel);
                        funBtn.setVisibility(View.VISIBLE);
                        funDivider2.setVisibility(View.VISIBLE);
                        funBtn2.setText(R.string.pay_force_completed);
                        funBtn2.setVisibility(View.VISIBLE);
                    }
                }
            }, count * 1000);
        } else if (type == 4) {
            // The labels are set now, but their container exLunLayout is shown only when a success
            // status with event type 4 arrives.
            String[] funNameArr = getArguments().getStringArray("funNameArr");
            if (funNameArr != null && funNameArr.length == 3) {
                exFun1Tv.setText(funNameArr[0]);
                exFun2Tv.setText(funNameArr[1]);
                exFun3Tv.setText(funNameArr[2]);

                // Each slot is hidden together with its divider. An array like {"A", "NONE", "C"}
                // leaves only the first and third options.
                if (funNameArr[0].equals("NONE")) {
                    exFun1Divider.setVisibility(View.GONE);
                    exFun1Tv.setVisibility(View.GONE);
                }

                if (funNameArr[1].equals("NONE")) {
                    exFun2Divider.setVisibility(View.GONE);
                    exFun2Tv.setVisibility(View.GONE);
                }

                if (funNameArr[2].equals("NONE")) {
                    exFun3Divider.setVisibility(View.GONE);
                    exFun3Tv.setVisibility(View.GONE);
                }
            }
        }

        dialog.setContentView(v);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        // In every case the dialog is dismissed first, with state loss allowed, so the call does
        // not throw if state was already saved. Then the event is posted so the listener can act
        // on the choice.
        switch (v.getId()) {
            case R.id.cancel_btn:
                dismissAllowingStateLoss();
                LoadingEvent cancelEvent = new LoadingEvent();
                cancelEvent.setTag(tag);
                cancelEvent.setActionCode(1);
                BusProvider.getInstance().post(cancelEvent);
                break;
            case R.id.ok_btn:
                dismissAllowingStateLoss();
                LoadingEvent okEvent = new LoadingEvent();
                okEvent.setTag(tag);
                okEvent.setActionCode(2);
                BusProvider.getInstance().post(okEvent);
                break;
            case R.id.fun_btn:
                dismissAllowingStateLoss();
                LoadingEvent resetEvent = new LoadingEvent();
                resetEvent.setTag(tag);

                // The same button means cancel (1) for types 1 and 3 and reset (3) for type 2. For
                // other types no action code is set.
                if (type == 1 || type == 3) {
                    resetEvent.setActionCode(1);
                } else if (type == 2) {
                    resetEvent.setActionCode(3);
                }

                BusProvider.getInstance().post(resetEvent);
                break;
            case R.id.fun_btn2:
                dismissAllowingStateLoss();
                LoadingEvent resetEvent2 = new LoadingEvent();
                resetEvent2.setTag(tag);

                // The second function button exists only for type 3, where it posts action 5 for
                // force-complete.
                if (type == 3) {
                    resetEvent2.setActionCode(5);
                }

                BusProvider.getInstance().post(resetEvent2);
                break;
            // The three extra functions post action codes 6, 7 and 8 in slot order.
            case R.id.ex_fun1_tv:
                dismissAllowingStateLoss();
                LoadingEvent exFun1Event = new LoadingEvent();
                exFun1Event.setTag(tag);
                exFun1Event.setActionCode(6);
                BusProvider.getInstance().post(exFun1Event);
                break;
            case R.id.ex_fun2_tv:
                dismissAllowingStateLoss();
                LoadingEvent exFun2Event = new LoadingEvent();
                exFun2Event.setTag(tag);
                exFun2Event.setActionCode(7);
                BusProvider.getInstance().post(exFun2Event);
                break;
            case R.id.ex_fun3_tv:
                dismissAllowingStateLoss();
                LoadingEvent exFun3Event = new LoadingEvent();
                exFun3Event.setTag(tag);
                exFun3Event.setActionCode(8);
                BusProvider.getInstance().post(exFun3Event);
                break;
        }
    }

    /**
     * The type parameter comes from the event and shadows the field. The field decides the type-1
     * cleanup, while the parameter chooses the success and failure layout.
     */
    public void updateStatus(final int status, int type, String msg, final int customerArgs) {
        statusTv.setText(msg);

        // For type 1 the delayed cancel button is cancelled and hidden, so it cannot appear after
        // a result has arrived.
        if (this.type == 1) {
            statusTv.removeCallbacks(showCancelRunnable);
            resetDivider.setVisibility(View.GONE);
            funBtnLayout.setVisibility(View.GONE);
        }

        // Status 1 is success, 2 is failure and 3 is warning. Any other value only changes the
        // text.
        if (status == 1) {
            progressBar.setVisibility(View.GONE);
            statusIv.setImageResource(R.drawable.loading_success);
            statusIv.setActivated(false);
            statusIv.setPressed(true);

            resetDivider.setVisibility(View.GONE);
            doubleBtnLl.setVisibility(View.GONE);
            funBtnLayout.setVisibility(View.GONE);

            // A type-4 success keeps the dialog open with the extra function options. Every other
            // success closes on its own after 2000 ms.
            if (type == 4) {
                exFunLayout.setVisibility(View.VISIBLE);
            } else {
                statusIv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may have been removed during the delay, so dismissing is
                        // skipped then. The callback event (code 1 for success) is still posted
                        // either way.
                        if (getFragmentManager() != null) {
                            dismissAllowingStateLoss();
                        }
                        LoadingEvent event = new LoadingEvent();
                        event.setTag(tag);
                        event.setCallBackCode(1);
                        event.setCustomerArgs(customerArgs);
                        BusProvider.getInstance().post(event);
                    }
                }, 2000);
            }
        } else if (status == 2) {
            // A failure replaces the spinner with the fail icon. Types 1 and 2 stay open and wait
            // for a button, and type 0 closes itself.
            progressBar.setVisibility(View.GONE);
            statusIv.setImageResource(R.drawable.loading_fail);
            statusIv.setActivated(true);
            statusIv.setPressed(false);

            // Type 1 shows the cancel/ok row, which posts action codes 1 and 2.
            if (type == 1) {
                //失败界面需要显示按钮

                resetDivider.setVisibility(View.VISIBLE);
                doubleBtnLl.setVisibility(View.VISIBLE);
                funBtnLayout.setVisibility(View.GONE);
            } else if (type == 2) {
                //失败页面只显示功能按钮

                resetDivider.setVisibility(View.VISIBLE);
                doubleBtnLl.setVisibility(View.GONE);
                funBtnLayout.setVisibility(View.VISIBLE);
                funBtn.setVisibility(View.VISIBLE);
                funBtn2.setVisibility(View.GONE);
            } else if (type == 0) {
                //自动取消弹出框，不保持显示
                resetDivider.setVisibility(View.GONE);
                doubleBtnLl.setVisibility(View.GONE);
                funBtnLayout.setVisibility(View.GONE);

                // The type-0 failure closes after 2000 ms and posts callback code 2 with the
                // caller's customerArgs.
                statusIv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getFragmentManager() != null) {
                            dismissAllowingStateLoss();
                        }
                        LoadingEvent event = new LoadingEvent();
                        event.setTag(tag);
                        event.setCallBackCode(2);
                        event.setCustomerArgs(customerArgs);
                        BusProvider.getInstance().post(event);
                    }
                }, 2000);
            }

        } else if (status == 3) {
            // A warning always closes after 2000 ms, whatever its type, and posts callback code 4.
            progressBar.setVisibility(View.GONE);
            statusIv.setImageResource(R.drawable.loading_warning);
            statusIv.setActivated(true);
            statusIv.setPressed(false);

            statusIv.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getFragmentManager() != null) {
                        dismissAllowingStateLoss();
                    }
                    LoadingEvent event = new LoadingEvent();
                    event.setTag(tag);
                    event.setCallBackCode(4);
                    event.setCustomerArgs(customerArgs);
                    BusProvider.getInstance().post(event);
                }
            }, 2000);
        }
    }

    /**
     * Otto delivers every LoadingEvent to each registered dialog. The tag check makes sure only
     * the dialog created with the same tag reacts.
     */
    @com.squareup.otto.Subscribe
    public void onLoadingEvent(final LoadingEvent event) {
        Logger.debug("LoadingDialog = " + LoadingDialog.this + " onLoadingEvent = " + event);

        int status = event.getStatus();
        // Events with status 0 or below carry no result for this dialog and are ignored.
        if (event.getTag().equals(tag) && status > 0) {
            int type = event.getType();
            final int customerArgs = event.getCustomerArgs();
            updateStatus(status, type, event.getMsg(), customerArgs);
        }
    }
}
