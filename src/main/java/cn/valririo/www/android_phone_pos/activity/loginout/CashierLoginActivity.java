package cn.valririo.www.android_phone_pos.activity.loginout;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.activity.buglyTest.TestLoginActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.otto.InitEvent;
import cn.valririo.www.service.SystemService;
import cn.valririo.www.util.KeyboardUtil;

import com.squareup.otto.Subscribe;

import hardware.printer.PrinterRegistry;

/**
 * Cashier sign-in for the saved shop account, opened by the welcome screen, the account login and
 * the main screens after a logout (extra "from" 1). The typed job number and password run the
 * cashier chain of TestLoginActivity: local cashier lookup, user info, cashier sign-in (offline on a
 * network error), shift, then MainActivity or HysMainActivity in function mode 4. Like the
 * self-service login it starts the background SystemService, whose start registers the printers.
 */
public class CashierLoginActivity extends TestLoginActivity {
    private EditText jobNumberEt;
    private EditText passwordEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashier_login);

        TextView accountTv = findViewById(R.id.title_tv);
        if (RamStatic.loginAccount != null) {
            accountTv.setText(RamStatic.loginAccount.getAccount());
        }
        jobNumberEt = findViewById(R.id.account_tv);
        passwordEt = findViewById(R.id.password_tv);
        findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CashierLoginActivity.this.onClick();
            }
        });
        passwordEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    CashierLoginActivity.this.onClick();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected boolean shouldInit() {
        if (SystemService.getInstance() == null) {
            RequestQueue.getInstance().startSystemService();
        }
        return super.shouldInit();
    }

    /**
     * Both fields are required; the login itself is TestLoginActivity's.
     */
    @Override
    public void onClick() {
        String inputJobNumber = jobNumberEt.getText().toString().trim();
        String inputPassword = passwordEt.getText().toString();
        if (TextUtils.isEmpty(inputJobNumber) || TextUtils.isEmpty(inputPassword)) {
            sendCode(R.string.cashier_login_error);
            return;
        }
        KeyboardUtil.hideKeyboard(passwordEt);
        jobNumber = inputJobNumber;
        cashierPassword = inputPassword;
        super.onClick();
    }

    // The bus finds only the subscribers declared by the registered class itself. onProgress is
    // left out: this screen runs no account sign-in, so a sync's progress must not save
    // TestLoginActivity's account.

    @Subscribe
    public void onServiceInitedOK(InitEvent initEvent) {
        if (initEvent.getType() == 0) {
            PrinterRegistry.registerPrinters();
        }
    }

    @Subscribe
    @Override
    public void onHttpRespond(ApiRespondData respondData) {
        super.onHttpRespond(respondData);
    }
}
