/*
 * First registration screen, which collects an account, a password with its confirmation, and a
 * phone number. On OK the fields are validated, and a signed request to the user-add endpoint is
 * queued under a tag. An event-bus subscriber matches the response by that tag. On success it
 * opens the next step with the saved values; on failure it shows the server's error messages.
 */
package cn.valririo.www.android_phone_pos.activity.loginout;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.Logger;
import cn.valririo.www.util.Encryptor;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.vo.SdkVersion;

import com.andreabaccega.widget.FormEditText;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.Map;

public class Regist1Activity extends BaseActivity {

    /**
     * These hold the last submitted values, so the asynchronous response handler and
     * onActivityResult can pass them on after registerUser has returned.
     */
    private String account;
    private String password;
    private String tel;

    @Bind(R.id.account_et)
    FormEditText accountEt;
    @Bind(R.id.password_et)
    FormEditText passwordEt;
    @Bind(R.id.confirm_password_et)
    FormEditText confirmPasswordEt;
    @Bind(R.id.tel_et)
    FormEditText telEt;
    @Bind(R.id.ok_tv)
    TextView okTv;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_regist_1);
        ButterKnife.bind(this);

        // Bus registration is what lets onHttpRespond receive responses; without it the loading
        // indicator shown after submitting would never be hidden.
        registerBus();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug("accountEt open");
        KeyboardUtil.showKeyboard(accountEt);
    }

    @Override
    public void onDestroy() {
        KeyboardUtil.hideKeyboard(accountEt);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK with request code 4 returns the account and password to this screen's
        // caller and closes it. Any other result leaves the screen open.
        switch (resultCode) {
            case RESULT_OK:
                if (requestCode == 4) {
                    Intent result = new Intent();
                    result.putExtra("account", account);
                    result.putExtra("password", password);
                    setResult(RESULT_OK, result);

                    finish();
                }
                break;
        }
    }

    @OnClick({R.id.close_ib, R.id.ok_tv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_ib:
                onTitleLeftClick(null);
                break;
            case R.id.ok_tv:

                // The single & evaluates every testValidity call instead of stopping at the first
                // failure, so each field is checked on every press.
                boolean isAll = accountEt.testValidity() & passwordEt.testValidity()
                        & confirmPasswordEt.testValidity() & telEt.testValidity();
                // A password mismatch sends its message and skips the request, whatever isAll is.
                if (!passwordEt.getText().toString().equals(confirmPasswordEt.getText().toString())) {
                    sendCode(R.string.second_password_not_the_same);
                } else if (isAll) {
                    account = accountEt.getText().toString();
                    password = passwordEt.getText().toString();
                    tel = telEt.getText().toString();

                    registerUser(account, password, tel);
                }

                break;
        }
    }

    private void registerUser(String account, String password, String tel) {
        String url = HttpConfig.buildUrl("mobile/user/add/");
        Map<String, String> data = new HashMap(4);
        data.put("account", account);
        data.put("tel", tel);
        data.put("company", account);
        data.put("email", "regist@mail.example");
        data.put("industry", "零售行业");
        data.put("address", "示例省示例市示例区示例路");
        data.put("source", "android_pos_" + SettingsLoader.company);
        // The password itself is sent only as its MD5 digest, and the company field simply reuses
        // the account.
        data.put("encryptPassword", Encryptor.md5(password));

        // the request body is signed with the plain password as key
        String srcStr = JsonUtil.getInstance().toJson(data);
        String signingKey = password;
        String signature = Encryptor.sign(srcStr, signingKey);
        // This tag is recorded with addHandlerTag after queueing, and onHttpRespond uses it to
        // pick out this request's response.
        String registUserTag = tag + "registUser";
        ApiRequest request = new ApiRequest<SdkVersion>(url, data, SdkVersion.class,
                registUserTag, signature);

        RequestQueue.getRequestQueue().add(request);
        addHandlerTag(registUserTag);
        showLoadingDefault();
    }


    @Subscribe
    public void onHttpRespond(ApiRespondData respond) {
        String tag = respond.getTag();
        // The bus hands every ApiRespondData to each subscriber, so responses whose tag was not
        // registered here are ignored.
        if (handlerTags.contains(tag)) {
            hideLoading();
            if (respond.isSuccess()) {
                // The next step receives the three values saved in onClick before the request was
                // sent.
                ActivityLauncher.openRegist2(this, account, password, tel);
            } else {
                String msg = respond.getAllErrorMessage();
                sendMessage(msg);
            }
        }

    }
}
