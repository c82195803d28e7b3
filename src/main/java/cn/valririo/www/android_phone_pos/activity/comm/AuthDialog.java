/*
 * Shows a modal prompt for a cashier's job number and password, then decides whether that cashier
 * may approve the action named by the authUid argument. newInstance stores authUid in the fragment
 * arguments, and onCreateDialog inflates the form and wires the keyboard action and the three
 * buttons. On OK, findMatchingCashier searches the enabled cashiers in the database and checkAuth
 * applies the rule for authUid. Only a cashier who passes both is handed to
 * AuthCallback.onAuthorized, after the dialog is dismissed. Cancel, close and a system cancel all
 * report onCancel, and the callback is used without a null check, so setCallback must come first.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.database.CashierDao;
import cn.valririo.www.log.Logger;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.vo.SdkCashier;

import java.math.BigDecimal;
import java.util.ArrayList;

public class AuthDialog extends BaseDialogFragment {
    private AuthCallback callback;
    /**
     * Limit compared with the cashier's lowest discount or lowest price when authUid is 222222 or
     * 222223. It must be set before those checks run, because BigDecimal.compareTo throws on a
     * null argument.
     */
    private BigDecimal thresholdAmount;
    private EditText jobNumberEt;
    private EditText passwordTv;
    private Button okBtn;
    private Button cancelBtn;
    private ImageButton closeIb;

    public void setCallback(AuthCallback callback) {
        this.callback = callback;
    }

    public void setThresholdAmount(BigDecimal thresholdAmount) {
        this.thresholdAmount = thresholdAmount;
    }

    /**
     * Runs when the dialog is cancelled by the system, such as by the back key, and reports cancel
     * just as the cancel and close buttons do.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        callback.onCancel();
        super.onCancel(dialog);
    }

    /**
     * authUid travels in the arguments Bundle so it survives the fragment being recreated, and
     * onCreateDialog reads it back under the same key.
     */
    public static AuthDialog newInstance(long authUid) {
        AuthDialog dialog = new AuthDialog();
        Bundle bundle = new Bundle();
        bundle.putLong("authUid", authUid);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        final long authUid = getArguments().getLong("authUid");

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_auth, null, false);

        jobNumberEt = view.findViewById(R.id.job_number_tv);
        passwordTv = view.findViewById(R.id.password_tv);
        okBtn = view.findViewById(R.id.ok_btn);
        cancelBtn = view.findViewById(R.id.cancel_btn);
        closeIb = view.findViewById(R.id.close_ib);

        // Lets the keyboard action on the password field submit the form. event is null for
        // soft-keyboard actions; for a hardware Enter only ACTION_DOWN counts, so one press does
        // not submit twice. Returning false keeps the default handling.
        passwordTv.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Logger.debug("actionId = " + actionId);
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                        okBtn.performClick();
                    }
                }
                return false;
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On failure the dialog stays open and checkAuth has already shown the reason. On
                // success dismiss runs first, so the keyboard and dialog are gone before the
                // caller continues.
                SdkCashier cashier = checkAuth(authUid);
                if (cashier != null) {
                    dismiss();
                    callback.onAuthorized(cashier);
                }
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                callback.onCancel();
            }
        });

        closeIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                callback.onCancel();
            }
        });

        dialog.setContentView(view);

        return dialog;
    }

    /**
     * Returns the first enabled cashier whose job number and password both equal the typed text
     * exactly, or null after showing one message. A missing job number is checked first, then a
     * missing password, then no match. The comparison is case-sensitive and untrimmed. Example:
     * typing 1001 with an empty password shows not_input_password and never queries the database.
     */
    private SdkCashier findMatchingCashier() {
        String jobNumber = jobNumberEt.getText() == null ? null : jobNumberEt.getText().toString();
        String password = passwordTv.getText() == null ? null : passwordTv.getText().toString();
        if (jobNumber == null || jobNumber.equals("")) {
            sendCode(R.string.not_input_cashier);
        } else if (password == null || password.equals("")) {
            sendCode(R.string.not_input_password);
        } else {
            // Only cashiers whose enable column is 1 are considered, so a disabled account gets
            // the same wrong-password message as a bad password.
            ArrayList<SdkCashier> cashiers = CashierDao.getInstance().query("enable=?", new String[]{"1"});
            if (cashiers.size() > 0) {
                for (SdkCashier sdkCashier : cashiers) {
                    Logger.debug("sdkCashier = " + sdkCashier.getName() + ", " +
                            "jobNumber = " + sdkCashier.getJobNumber());
                    if (sdkCashier.getJobNumber().equals(jobNumber) && sdkCashier.getPassword().equals(password)) {
                        return sdkCashier;
                    }
                }
            }

            sendCode(R.string.cashier_password_error);
        }

        return null;
    }

    /**
     * Returns the cashier when the rule for authUid allows it and null otherwise; each refusal
     * shows cashier_has_no_auth, and a failed lookup returns null with no second message. 222220
     * and 222221 test the back-end and front-end flags, and -1 accepts any matching cashier.
     * 222222 and 222223 compare against thresholdAmount, the listed long values are refused when
     * hasAuth is true, and any other value passes only when hasAuth is true.
     */
    private SdkCashier checkAuth(final long authUid) {
        SdkCashier sdkCashier = findMatchingCashier();

        if (sdkCashier != null) {
            if (authUid == 222220) {
                if (sdkCashier.getAuthBackend() == 1) {
                    return sdkCashier;
                } else {
                    sendCode(R.string.cashier_has_no_auth);
                    return null;
                }
            } else if (authUid == 222221) {
                if (sdkCashier.getAuthFrontend() == 1) {
                    return sdkCashier;
                } else {
                    sendCode(R.string.cashier_has_no_auth);
                    return null;
                }
            } else if (authUid == -1l) {
                return sdkCashier;
            } else if (authUid == 1369635735297559806l
                    || authUid == 1356752338915953766l
                    || authUid == 1401955886445701772l
                    || authUid == 1473430314500210927l
                    || authUid == 1369619075620716938l
                    || authUid == 1473430314500210940l) {
                // For these permissions the cashier is refused when hasAuth reports true
                if (sdkCashier.hasAuth(authUid)) {
                    sendCode(R.string.cashier_has_no_auth);
                    return null;
                } else {
                    return sdkCashier;
                }
            } else if (authUid == 222222) {
                // A cashier with no lowest discount is unrestricted. Otherwise the lowest discount
                // must be at or below the threshold: with a lowest discount of 80, a threshold of
                // 85 passes and a threshold of 75 is refused.
                Integer discount = sdkCashier.getLowestDiscount();
                if (discount == null) {
                    return sdkCashier;
                } else {
                    BigDecimal lowestDiscount = new BigDecimal(discount);
                    if (lowestDiscount.compareTo(thresholdAmount) <= 0) {
                        return sdkCashier;
                    } else {
                        // After this message control falls through to the final return null.
                        sendCode(R.string.cashier_has_no_auth);
                    }
                }
            } else if (authUid == 222223) {
                // A cashier with no lowest price is unrestricted. Otherwise the lowest price must
                // be at or above the threshold: with a lowest price of 10, a threshold of 8 passes
                // and a threshold of 12 is refused.
                BigDecimal lowestPrice = sdkCashier.getLowestPrice();
                if (lowestPrice == null) {
                    return sdkCashier;
                } else {
                    if (lowestPrice.compareTo(thresholdAmount) >= 0) {
                        return sdkCashier;
                    } else {
                        sendCode(R.string.cashier_has_no_auth);
                    }
                }
            } else if (sdkCashier.hasAuth(authUid)) {
                return sdkCashier;
            } else {
                sendCode(R.string.cashier_has_no_auth);
                return null;
            }
        }


        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The window exists once the dialog is shown, so its width is set here from a dimension
        // resource, with height wrapping the content. The job number field then gets the soft
        // keyboard.
        getDialog().getWindow().setLayout(ViewHelper.getDimen(R.dimen.dialog_width_mini), WindowManager.LayoutParams.WRAP_CONTENT);

        KeyboardUtil.showKeyboard(jobNumberEt);
    }

    @Override
    public void dismiss() {
        // Every button path goes through this override, so the keyboard is hidden while the field
        // is still attached.
        KeyboardUtil.hideKeyboard(jobNumberEt);
        super.dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        super.onDismiss(dialog);
    }

    /**
     * Implemented by the caller: onAuthorized receives the cashier who passed checkAuth, and
     * onCancel covers the cancel button, the close button and a system cancel.
     */
    public interface AuthCallback {
        void onAuthorized(SdkCashier cashier);

        void onCancel();
    }
}
