/*
 * Edits one device's IP address and returns it to the caller. onCreate reads uid, ip, deviceType
 * and name from the intent. It prefills the field with the given IP, or with a prefix built from
 * the local network address, and shows the test button only for device types 0 and 1. The test
 * button sends a throttled print test. The radar icon runs a HostScanner whose results fill the
 * field directly or through a selector answered in onActivityResult. exit checks the text with
 * canExit and returns it with the uid as an OK result.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.log.Logger;
import cn.valririo.www.service.net.HostScanner;
import cn.valririo.www.service.net.PrintService;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.StringUtils;

import java.util.Set;

import me.grantland.widget.AutofitTextView;

/**
 * IP输入
 */
public class IpInputActivity extends SettingBaseActivity {

    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_iv)
    ImageView rightIv;
    @Bind(R.id.ip_et)
    EditText ipEt;
    @Bind(R.id.test_btn)
    Button testBtn;
    @Bind(R.id.radar_iv)
    ImageView radarIv;

    private long uid;
    /**
     * Text shown when no IP is passed in. exit and canExit treat an unchanged prefix as no IP at
     * all.
     */
    private String defaultIpPrefix = "";
    private int deviceType = 0;
    private String name;
    /**
     * Time of the last accepted print test in milliseconds. Starting at 0 lets the first test
     * through.
     */
    private long lastTestTime = 0;
    /**
     * Hosts from the most recent scan, kept so that a later selector result can be turned back
     * into an IP.
     */
    private String[] scannedHosts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_ip_input);
        ButterKnife.bind(this);

        uid = getIntent().getLongExtra("uid", 0);
        String ip = getIntent().getStringExtra("ip");

        deviceType = getIntent().getIntExtra("deviceType", 0);
        name = getIntent().getStringExtra("name");

        titleTv.setText(name);

        String localIp = KeyboardUtil.getLocalIp();
        if (StringUtils.isNullOrEmpty(localIp) || !KeyboardUtil.isValidIp(localIp)) {
            defaultIpPrefix = getString(R.string.default_input_ip);
        } else {
            // Keeps everything up to and including the last dot. A local IP a.b.c.d gives the
            // prefix a.b.c., so the user types only the last part.
            int lastDot = localIp.lastIndexOf(".");
            defaultIpPrefix = localIp.substring(0, lastDot + 1);
        }

        if (!StringUtils.isNullOrEmpty(ip)) {
            ipEt.setText(ip);
        } else {
            ipEt.setText(defaultIpPrefix);
        }

        // Puts the cursor after the prefilled text so typing continues from its end.
        if (ipEt.length() > 0) {
            ipEt.setSelection(ipEt.length());
        }

        // The radar icon is hidden in every branch here, and the test button shows only for types
        // 0 and 1.
        switch (deviceType) {
            case 0:
            case 1:
                testBtn.setVisibility(View.VISIBLE);
                radarIv.setVisibility(View.GONE);
                break;
            case 3:
                testBtn.setVisibility(View.GONE);
                radarIv.setVisibility(View.GONE);
                break;
            default:
                testBtn.setVisibility(View.GONE);
                radarIv.setVisibility(View.GONE);
                break;
        }

        KeyboardUtil.showKeyboard(ipEt);
    }

    @Override
    protected void onDestroy() {
        KeyboardUtil.hideKeyboard(ipEt);
        super.onDestroy();
    }

    @OnClick({R.id.test_btn, R.id.radar_iv})
    public void onClick(View view) {
        String ipStr = ipEt.getText().toString();
        switch (view.getId()) {
            case R.id.test_btn:
                if (ipStr.equals("") || !KeyboardUtil.isValidIp(ipStr)) {
                    sendCode(R.string.input_ip_error);
                } else {
                    long nowTime = System.currentTimeMillis();
                    // Tests are limited to one per 10 seconds. After a test at time t, one at
                    // t+4000 ms shows the warning, while one at t+10001 ms goes through and resets
                    // the timer.
                    if (nowTime - lastTestTime > 10 * 1000) {
                        lastTestTime = nowTime;

                        // Type 1 sends 1 to testPrint, and every other type sends 0.
                        int printerType = deviceType == 1 ? 1 : 0;
                        PrintService.getInstance().testPrint(ipStr, printerType);
                    } else {
                        sendCode(R.string.print_test_warning);
                    }
                }

                break;
            case R.id.radar_iv:
                HostScanner scanner = new HostScanner(new HostScanner.ScanCallback() {
                    @Override
                    public void onHostsFound(final Set<String> hosts, String mac, int uid) {
                        Logger.info("HangHostScanner onFound ip = " + hosts);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();

                                // Each host string is split on a comma and a space, and its second
                                // part is taken as the IP, so every entry must contain that
                                // separator. One host fills the field at once. Several hosts open
                                // a selector with no preset choice (-1), answered in
                                // onActivityResult. An empty set only hides the loading.
                                scannedHosts = hosts.toArray(new String[hosts.size()]);
                                if (scannedHosts.length == 1) {
                                    String resultHost = scannedHosts[0];
                                    String hostIp = resultHost.split(", ")[1];
                                    ipEt.setText(hostIp);
                                    ipEt.setSelection(ipEt.length());
                                } else if (scannedHosts.length > 1) {
                                    ActivityLauncher.openSingleItemSelector(IpInputActivity.this, getString(R.string.choose_host), scannedHosts, -1);
                                }
                            }
                        });
                    }

                    @Override
                    public void onNoHostsFound(String mac, int uid) {
                        Logger.info("HangHostScanner onNotFound");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                            }
                        });
                        // The not-found message is sent from the callback itself, while hiding the
                        // loading is posted to the UI thread.
                        sendCode(R.string.host_not_found);
                    }
                });

                // The scan starts before the loading text is shown, and both callbacks hide that
                // text again.
                scanner.startScan();
                showLoadingRes(R.string.search_host);
                break;
        }
    }

    @Override
    protected void exit() {
        // When canExit fails, its error is shown and no result is set.
        if (canExit()) {
            String ipStr = ipEt.getText().toString();

            Intent data = new Intent();
            // An untouched prefix is returned as an empty string rather than as a partial address.
            if (ipStr.equals(defaultIpPrefix)) {
                data.putExtra("ip", "");
            } else {
                data.putExtra("ip", ipStr);
            }
            data.putExtra("uid", uid);

            setResult(Activity.RESULT_OK, data);
        }
    }

    @Override
    protected boolean canExit() {
        String ipStr = ipEt.getText().toString();
        // Empty text and the unchanged prefix both pass. Any other text must pass isValidIp, or
        // exit is refused with an error.
        if (!StringUtils.isNullOrEmpty(ipStr) && !ipStr.equals(defaultIpPrefix) && !KeyboardUtil.isValidIp(ipStr)) {
            sendCode(R.string.input_ip_error);
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with request code 75 is read as a position in scannedHosts, where -1 means
        // nothing was chosen. Otherwise the entry's second comma-separated part becomes the IP,
        // and the cursor moves to its end.
        if (requestCode == 75 && resultCode == Activity.RESULT_OK) {
            int index = data.getIntExtra("defaultPosition", -1);
            if (index > -1) {
                String resultHost = scannedHosts[index];
                String hostIp = resultHost.split(", ")[1];
                ipEt.setText(hostIp);
                ipEt.setSelection(ipEt.length());
            }
        }
    }
}
