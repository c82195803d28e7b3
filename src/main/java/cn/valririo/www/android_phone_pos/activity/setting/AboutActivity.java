/*
 * The About settings screen shows the app version and contact rows, opens web pages, a chat link
 * or the dialer when a row is tapped, and asks the server whether a newer version exists. onCreate
 * binds the views, fills in the version text, hides rows based on the company setting and a string
 * resource, and starts a silent version check. Tapping the version row runs the same check again
 * with messages shown. Both checks go through checkVersion, whose callback can show a red dot and
 * a single VersionUpdateDialog held in a field. onDestroy cancels requests registered under this
 * activity.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.dialog.VersionUpdateDialog;
import cn.valririo.www.http.api.ApiCallback;
import cn.valririo.www.http.api.ApiClient;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkVersion;

import java.util.HashMap;
import java.util.Map;

import me.grantland.widget.AutofitTextView;

public class AboutActivity extends SettingBaseActivity {


    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_iv)
    ImageView rightIv;
    @Bind(R.id.logo_iv)
    ImageView logoIv;
    @Bind(R.id.app_name_tv)
    TextView appNameTv;
    @Bind(R.id.version_tv)
    TextView versionTv;
    @Bind(R.id.website_tv)
    TextView websiteTv;
    @Bind(R.id.website_ll)
    LinearLayout websiteLl;
    @Bind(R.id.help_tv)
    TextView helpTv;
    @Bind(R.id.help_ll)
    LinearLayout helpLl;
    @Bind(R.id.protocol_tv)
    TextView protocolTv;
    @Bind(R.id.protocol_ll)
    LinearLayout protocolLl;
    @Bind(R.id.tel_tv)
    TextView telTv;
    @Bind(R.id.tel_ll)
    LinearLayout telLl;
    @Bind(R.id.qq_tv)
    TextView qqTv;
    @Bind(R.id.qq_ll)
    LinearLayout qqLl;
    @Bind(R.id.qq_dv)
    View qq_dv;
    @Bind(R.id.detail_ll)
    LinearLayout detailLl;
    @Bind(R.id.company_iv)
    ImageView companyIv;
    @Bind(R.id.about_ll)
    LinearLayout aboutLl;
    @Bind(R.id.reddot_iv)
    ImageView reddotIv;
    @Bind(R.id.version_num_tv)
    TextView versionNumTv;
    @Bind(R.id.version_ll)
    LinearLayout versionLl;
    /**
     * Held so that a second tap while the dialog is open does not create another. It stays null
     * until a newer version is found during a check with showTip true.
     */
    VersionUpdateDialog versionDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bind, because the binder looks up views in the activity's
        // content.
        setContentView(R.layout.activity_setting_about_new);
        ButterKnife.bind(this);
        registerBus();

        titleTv.setText(R.string.menu_about);

        // Both labels get the same version name, and only the header label gets a V prefix.
        versionTv.setText("V" + KeyboardUtil.getVersionName());
        versionNumTv.setText(KeyboardUtil.getVersionName());
        // With showTip false only the red dot can change; no dialog or message appears.
        checkVersion(false);
        // The company logo is hidden only for this exact company value; any other value keeps it.
        if (SettingsLoader.company.equals("kybiopos")) {
            companyIv.setVisibility(View.GONE);
        }
        // An empty number string hides both the row and the divider bound as qq_dv.
        if (StringUtils.isNullOrEmpty(getString(R.string.about_qq_num))) {
            qqLl.setVisibility(View.GONE);
            qq_dv.setVisibility(View.GONE);
        }
    }

    @OnClick({R.id.website_ll, R.id.help_ll, R.id.protocol_ll, R.id.tel_ll, R.id.qq_ll, R.id.version_ll})
    public void onClick(View view) {
        // Each case matches one id from the annotation; any other id falls to default and is
        // ignored.
        switch (view.getId()) {
            case R.id.website_ll:
                try {
                    // This address comes from a string resource, while the help and protocol rows
                    // below use fixed addresses.
                    String url = getString(R.string.web_site);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    // A chooser lets the user pick a browser. If no activity can handle the
                    // intent, startActivity throws and the catch shows the failure code.
                    startActivity(Intent.createChooser(intent, getString(R.string.open_web)));
                } catch (Exception e) {
                    e.printStackTrace();
                    sendCode(R.string.open_website_fail);
                }
                break;
            case R.id.help_ll:
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("http://www.shopapp.example/help.html"));
                    startActivity(Intent.createChooser(intent, getString(R.string.open_web)));
                } catch (Exception e) {
                    e.printStackTrace();
                    sendCode(R.string.open_website_fail);
                }
                break;
            case R.id.protocol_ll:
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("http://beta.shopapp.example/agreement_phone.html"));
                    startActivity(Intent.createChooser(intent, getString(R.string.open_web)));
                } catch (Exception e) {
                    e.printStackTrace();
                    sendCode(R.string.open_website_fail);
                }
                break;
            case R.id.qq_ll:
                try {
                    // This row has no failure message; if nothing handles the URI, the exception
                    // is only printed.
                    Uri uri = Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=123456789&version=1&src_type=web&web_src=b.qq.com");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tel_ll:
                try {
                    // ACTION_DIAL opens the dialer with the number filled in but does not place
                    // the call. The number is whatever text the tel row shows.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + telTv.getText()));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failure here shows a one-button WarningDialog instead of the short code
                    // message the web rows use.
                    WarningDialog d = WarningDialog.newInstanceWithMessageRes(R.string.tel_fail_warning);
                    d.setSingleButton(true);
                    d.showFromActivity(this);
                }
                break;
            case R.id.version_ll:
                // Passing true makes every outcome visible to the user, including the case where
                // there is no update.
                checkVersion(true);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests registered under this activity, the same object that checkVersion
        // passes to ApiClient.post.
        ApiClient.cancelRequests(this);
    }

    private void checkVersion(final boolean showTip) {
        // A capacity of 4 holds the two entries without resizing, since the threshold at the
        // default load factor is 3.
        Map<String, String> params = new HashMap<>(4);
        // The edition joins a fixed prefix with the company value; for example, company abc sends
        // android_pos_phone_abc.
        params.put("edition", "android_pos_phone_" + SettingsLoader.company);
        params.put("clientVersion", KeyboardUtil.getVersionName());

        // The result is expected as an SdkVersion. The success callback still checks isSuccess and
        // treats a false flag like the error callback.
        ApiClient.post(HttpConfig.buildUrl("version/get/"), this, params, SdkVersion.class, null, new ApiCallback() {
            @Override
            public void success(ApiRespondData apiRespondData) {
                if (apiRespondData.isSuccess()) {
                    SdkVersion serverVersion = (SdkVersion) apiRespondData.getResult();
                    // A null result and a quiet value other than 1 both end in the no-new-version
                    // message; only quiet 1 leads to the comparison.
                    if (serverVersion != null) {
                        //判断新版本
                        if (serverVersion.getQuiet() == 1) {
                            // The versions are compared part by part, each dot-separated part
                            // by its leading numeric value.
                            if (StringUtils.compareVersion(serverVersion.getNumber(), KeyboardUtil.getVersionName()) > 0) {
                                // The red dot is shown even on the silent check. The null test
                                // covers the field having been cleared by the binder's unbind.
                                if (reddotIv != null) {
                                    reddotIv.setVisibility(View.VISIBLE);
                                }
                                if (showTip) {
                                    //提示更新
                                    if (versionDialog != null && versionDialog.isShowing()) {
                                        // Returns while a dialog is already visible, so repeated
                                        // taps do not stack dialogs; the red dot has already been
                                        // set above.
                                        return;
                                    }
                                    // The dialog receives the server's version object to show the
                                    // update details.
                                    versionDialog = new VersionUpdateDialog(AboutActivity.this, R.style.TransParentDialogStyle, serverVersion);
                                    versionDialog.show();
                                }
                            } else {
                                // For example, server 1.2.0 against local 1.2.0 compares as 0, so
                                // a requested check reports that the app is already up to date.
                                if (showTip) {
                                    sendCode(R.string.version_new_already);
                                }
                            }
                        } else {
                            if (showTip) {
                                sendCode(R.string.version_new_null);
                            }
                        }
                    } else {
                        if (showTip) {
                            sendCode(R.string.version_new_null);
                        }
                    }
                } else {
                    if (showTip) {
                        // Uses sendMessage with the resolved text rather than sendCode, the same
                        // way the error callback does.
                        sendMessage(getString(R.string.version_new_error));
                    }
                }
            }

            @Override
            public void error(ApiRespondData apiRespondData) {
                // Request failures stay silent on the startup check and are reported only when the
                // user tapped the version row.
                if (showTip) {
                    sendMessage(getString(R.string.version_new_error));
                }
            }
        });
    }


}
