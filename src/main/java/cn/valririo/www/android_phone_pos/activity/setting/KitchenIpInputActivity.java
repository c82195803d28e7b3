/*
 * Edits one kitchen printer's IP address and its DSP flag. onCreate reads uid, ip, use-dsp, name
 * and deviceType from the launching intent. It then fills the IP field with the stored ip, or with
 * a prefix built from the device's own address. The user can send a rate-limited test print, and
 * checking the DSP box hides the test button. On exit, if the text passes validation, the activity
 * returns uid, ip and the checkbox state as an OK result, and an untouched default prefix becomes
 * an empty ip.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.log.Logger;
import cn.valririo.www.service.net.PrintService;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.StringUtils;

import me.grantland.widget.AutofitTextView;

public class KitchenIpInputActivity extends SettingBaseActivity {
    @Bind(R.id.ip_et)
    EditText ipEt;
    @Bind(R.id.test_btn)
    Button testBtn;
    @Bind(R.id.use_dsp_cb)
    CheckBox useDspCb;
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_iv)
    ImageView rightIv;


    private long uid;
    private String ip;
    private boolean useDsp;
    private String name;
    /**
     * Holds the prefix shown when no ip was passed in; canExit and exit compare the field against
     * it.
     */
    private String defaultIp = "";
    private int deviceType = 0;
    // 上次点击测试打印的时间
    private long lastTestTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kitchen_printer_editor);
        ButterKnife.bind(this);

        // uid falls back to 0 when the intent lacks it; all extras are read before setupViews,
        // which uses name and ip.
        uid = getIntent().getLongExtra("uid", 0);
        ip = getIntent().getStringExtra("ip");
        useDsp = getIntent().getBooleanExtra("use-dsp", false);
        name = getIntent().getStringExtra("name");
        deviceType = getIntent().getIntExtra("deviceType", 0);
        setupViews();
    }

    protected void setupViews() {
        titleTv.setText(name);
        String currentIp = KeyboardUtil.getLocalIp();
        if (!StringUtils.isNullOrEmpty(currentIp) && KeyboardUtil.isValidIp(currentIp)) {
            // 如果是正确的ip地址,则取该IP最后一个点之前的部分(含点)
            defaultIp = currentIp.substring(0, currentIp.lastIndexOf(".") + 1);
        } else {
            // Used when the device reports no valid local address.
            defaultIp = getString(R.string.default_input_ip);
        }
        Logger.debug("currentIp = " + currentIp);
        Logger.debug("defaultIp = " + defaultIp);
        Logger.debug("ip = " + ip);

        // 如果不是空
        if (!StringUtils.isNullOrEmpty(ip)) {
            ipEt.setText(ip);
        } else {
            ipEt.setText(defaultIp);
        }
        // Puts the cursor at the end so typing continues after the prefix or the stored ip.
        if (ipEt.length() > 0) {
            ipEt.setSelection(ipEt.length());
        }

        // The listener is attached before setChecked, so a true useDsp fires it and hides the test
        // button from the start.
        useDspCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    testBtn.setVisibility(View.INVISIBLE);
                } else {
                    testBtn.setVisibility(View.VISIBLE);
                }
            }
        });

        useDspCb.setChecked(useDsp);

        KeyboardUtil.showKeyboard(ipEt);
    }

    @OnClick(R.id.test_btn)
    public void onClick() {
        String ip = ipEt.getText().toString();
        // testBtn's id is always test_btn, so the test branch is the one that runs.
        switch (testBtn.getId()) {
            case R.id.test_btn:// 测试打印

                // Empty or malformed text shows an error and sends no print.
                if (ip.equals("") || !KeyboardUtil.isValidIp(ip)) {
                    sendCode(R.string.input_ip_error);
                    return;
                }

                // Allows one test every 10 seconds: after a test at 1000 ms, a click at 9000 ms
                // (8000 elapsed) gets the warning and one at 12000 ms prints. lastTestTime starts
                // at 0, so the first click always passes.
                if (System.currentTimeMillis() - lastTestTime > 10000) {
                    lastTestTime = System.currentTimeMillis();
                    // deviceType 1 passes 1; every other value passes 0.
                    int thirdSdkDeviceType = deviceType == 1 ? 1 : 0;
                    PrintService.getInstance().testPrint(ip, thirdSdkDeviceType);
                } else {
                    sendCode(R.string.print_test_warning);
                }

                break;
            default:
                break;
        }

    }

    @Override
    protected void onDestroy() {
        KeyboardUtil.hideKeyboard(ipEt);
        super.onDestroy();
    }

    @Override
    protected boolean canExit() {
        String ip = ipEt.getText().toString();
        // Accepts empty text, text equal to the default prefix (even though 192.168.1. alone is
        // not a valid ip), or a valid ip.
        if (!StringUtils.isNullOrEmpty(ip) && !ip.equals(defaultIp) && !KeyboardUtil.isValidIp(ip)) {
            sendCode(R.string.input_ip_error);
            return false;
        }

        return true;
    }

    @Override
    protected void exit() {
        // When validation fails, no result is set and canExit has already shown the error.
        if (canExit()) {
            String newIp = ipEt.getText().toString();
            // Leaving the default prefix untouched is saved as no ip.
            if (newIp.equals(defaultIp)) {
                newIp = "";
            }
            Intent okData = new Intent();
            okData.putExtra("uid", uid);
            okData.putExtra("ip", newIp);
            okData.putExtra("use-dsp", useDspCb.isChecked());
            setResult(Activity.RESULT_OK, okData);
        }
    }


}
