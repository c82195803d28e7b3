/*
 * Shows the cashier's function menu as a grid and reports the chosen function to the screen that
 * opened it, as an int under the "menu" extra with RESULT_OK, then closes. onCreate builds the
 * label list in setMenuItems from SettingsLoader modes and wholesale state, passes it to
 * MenuAdapter and installs the grid click handler. That handler maps a tapped label to a result
 * code, in many cases after a network check and a permission check. A missing permission opens an
 * AuthDialog whose onAuthorized callback repeats the same action, while onCancel leaves the menu
 * open. A few entries launch other screens directly, onActivityResult turns their replies into
 * result codes or a plain close, and every close goes through the overridden finish.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.comm.AuthDialog;
import cn.valririo.www.android_phone_pos.activity.comm.NetWarningDialog;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.PosConstants;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.log.Logger;
import cn.valririo.www.network.NetworkUtil;
import cn.valririo.www.otto.MessageUpdateEvent;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomerPayMethod;

import com.squareup.otto.Subscribe;

import de.hdodenhof.circleimageview.CircleImageView;

public class MenuActivity extends BaseActivity {

    @Bind(R.id.menu_gv)
    GridView menuGv;
    @Bind(R.id.cashier_iv)
    CircleImageView cashierIv;
    @Bind(R.id.back_ll)
    LinearLayout backLl;
    @Bind(R.id.name_tv)
    TextView nameTv;
    @Bind(R.id.login_time_tv)
    TextView loginTimeTv;
    @Bind(R.id.handover_tv)
    TextView handoverTv;
    @Bind(R.id.menu_ll)
    LinearLayout menuLl;
    @Bind(R.id.billing_ll)
    LinearLayout billingLl;

    /**
     * Labels shown in the grid, also used to resolve a tapped position back to a label; set once
     * in setMenuItems and left null if onCreate returns early.
     */
    private String[] menuItems;
    /**
     * Null whenever onCreate returned before building it, which is why onResume and
     * onMessageUpdateEvent check it before use.
     */
    private MenuAdapter menuAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each early return leaves the layout unset, the bound fields null and the bus
        // unregistered; the later ones guard the getLoginCashier calls further down.
        if (restored) {
            return;
        }

        if (RamStatic.cashierData == null) {
            return;
        }

        if (RamStatic.cashierData.getLoginCashier() == null) {
            return;
        }

        setContentView(R.layout.activity_menu);
        ButterKnife.bind(this);
        // Registered only after the early returns, so onMessageUpdateEvent is delivered only to a
        // fully built menu.
        registerBus();

        // setMenuItems must follow ButterKnife.bind because it changes the visibility of menuLl
        // and billingLl, and must precede the adapter because MenuAdapter receives menuItems.
        setMenuItems();
        setBillingListener();

        // Shows name and job number, e.g. name Li with job number 007 gives "Li(007)".
        nameTv.setText(RamStatic.cashierData.getLoginCashier().getName() + "(" + RamStatic.cashierData.getLoginCashier().getJobNumber() + ")");
        // Keeps characters 11 to 15 of the login datetime string, five characters; a string
        // shorter than 16 characters makes substring throw.
        loginTimeTv.setText(RamStatic.cashierData.getLoginDatetime().substring(11, 16));

        menuAdapter = new MenuAdapter(this, menuItems);
        menuGv.setAdapter(menuAdapter);

        // In wholesale mode with autoOpenBilling set, billing is launched as soon as the menu is
        // created, while the menu itself stays open underneath.
        if (RamStatic.isWholesale() && RamStatic.shared.autoOpenBilling) {
            ActivityLauncher.openBilling(this, false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (menuAdapter != null) {
            menuAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Each tap is resolved by comparing its label with localized resource strings, so a
     * string-array entry must match its menu_* string exactly or the tap does nothing.
     */
    private void setBillingListener() {
        menuGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Repeated taps that KeyboardUtil.isFastClick reports as too fast are dropped
                // before any lookup.
                if (KeyboardUtil.isFastClick()) {
                    return;
                }

                String menu = "";
                // A position past the end of menuItems leaves menu empty, and the empty check
                // below then ignores the tap.
                if (position < menuItems.length) {
                    menu = menuItems[position];
                }

                Logger.log("MenuPop onItemClick menu = " + menu);

                if (StringUtils.isNullOrEmpty(menu)) {
                    return;
                }

                // Handover returns code 0, the same code the handover text view sends through
                // onClick.
                if (menu.equals(ViewHelper.getString(R.string.menu_handover))) {
                    returnMenuResult(0);
                } else if (menu.equals(ViewHelper.getString(R.string.menu_open_cash_box))) {
                    // 开钱箱
                    returnMenuResult(1);
                } else if (menu.equals(ViewHelper.getString(R.string.menu_product_back))) {
                    // 退货
                    boolean hasPayMethod = Boolean.FALSE;
                    // Refund needs at least one usable pay method: enabled (getEnable() == 1),
                    // code not 3, 11 or 13, and code not in PosConstants.sectorCodeOffsets. For
                    // example, an enabled method with code 3 is skipped, and an enabled method
                    // whose code is in none of these sets ends the search at once.
                    for (SdkCustomerPayMethod p : RamStatic.payMethods) {
                        Integer code = p.getCode();
                        if (p.getEnable() == 1 && code != 3 && code != 11 && code != 13) {
                            // 排除不支持退款的支付方式
                            boolean excluded = false;
                            // A code listed in sectorCodeOffsets disqualifies the method even
                            // though it passed the checks above.
                            for (int excludedCode : PosConstants.sectorCodeOffsets) {
                                if (code == excludedCode) {
                                    excluded = true;
                                    break;
                                }
                            }
                            if (!excluded) {
                                hasPayMethod = Boolean.TRUE;
                                break;
                            }
                        }
                    }

                    // Wholesale mode skips the pay method requirement entirely.
                    if (hasPayMethod || RamStatic.isWholesale()) {
                        // With the permission, wholesale returns code 28 and retail returns code
                        // 2.
                        if (RamStatic.cashierData.getLoginCashier().hasAuth(1382324675028800625L)) {
                            if (RamStatic.isWholesale()) {
                                returnMenuResult(28);
                            } else {
                                returnMenuResult(2);
                            }
                        } else {
                            // After another cashier authorizes, wholesale opens refund mode
                            // directly instead of returning code 28, so the menu stays open in
                            // that case; retail still returns code 2.
                            AuthDialog authDialog = AuthDialog.newInstance(1382324675028800625L);
                            authDialog.setCallback(new AuthDialog.AuthCallback() {
                                @Override
                                public void onAuthorized(SdkCashier cashier) {
                                    if (RamStatic.isWholesale()) {
                                        ActivityLauncher.openRefundMode(MenuActivity.this);
                                    } else {
                                        returnMenuResult(2);
                                    }
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                            authDialog.showFromActivity(MenuActivity.this);
                        }
                    } else {
                        // Reached only in retail mode with no qualifying pay method; the menu
                        // stays open.
                        MenuActivity.this.sendCode(R.string.need_refund_payment);
                    }
                } else if (menu.equals(ViewHelper.getString(R.string.menu_add_customer))) {
                    // 添加会员
                    if (SettingsLoader.isShowChangeDue) {
                        // This entry is available only when SettingsLoader.isShowChangeDue is set;
                        // otherwise the has_no_auth message is shown and the menu stays open.
                        if (!NetworkUtil.isNetworkAvailable()) {
                            NetWarningDialog.newInstance().showFromActivity(MenuActivity.this);
                        } else {
                            // The permission here is checked through RamStatic.hasAuth, not
                            // through the login cashier's hasAuth as most other entries do.
                            if (RamStatic.hasAuth(1369619075620716938L)) {
                                returnMenuResult(3);
                            } else {
                                AuthDialog authDialog = AuthDialog.newInstance(1369619075620716938L);
                                authDialog.setCallback(new AuthDialog.AuthCallback() {
                                    @Override
                                    public void onAuthorized(SdkCashier cashier) {
                                        returnMenuResult(3);
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                                authDialog.showFromActivity(MenuActivity.this);
                            }
                        }
                    } else {
                        sendMessage(getString(R.string.has_no_auth));
                    }
                } else if (menu.equals(ViewHelper.getString(R.string.menu_ticket_history))) {
                    // 电子小票
                    returnMenuResult(4);
                } else if (menu.equals(ViewHelper.getString(R.string.menu_product_add))) {
                    // 商品维护
                    if (SettingsLoader.isShowProductCode) {
                        // Gated by SettingsLoader.isShowProductCode first, then by network, then
                        // by permission, and returns code 5 once all three pass.
                        if (!NetworkUtil.isNetworkAvailable()) {
                            NetWarningDialog.newInstance().showFromActivity(MenuActivity.this);
                        } else {
                            // Product management further down uses the same permission id but its
                            // own setting flag and code 29.
                            if (RamStatic.cashierData.getLoginCashier().hasAuth(1393235727077015344L)) {
                                returnMenuResult(5);
                            } else {
                                AuthDialog authDialog = AuthDialog.newInstance(1393235727077015344L);
                                authDialog.setCallback(new AuthDialog.AuthCallback() {
                                    @Override
                                    public void onAuthorized(SdkCashier cashier) {
                                        returnMenuResult(5);
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                                authDialog.showFromActivity(MenuActivity.this);
                            }
                        }
                    } else {
                        sendMessage(getString(R.string.has_no_auth));
                    }
                } else if (menu.equals(ViewHelper.getString(R.string.menu_product_check))) {
                    // 商品查询
                    returnMenuResult(6);
                } else if (menu.equals(ViewHelper.getString(R.string.menu_product_check_zero))) {
                    // 库存盘点
                    if (!NetworkUtil.isNetworkAvailable()) {
                        NetWarningDialog.newInstance().showFromActivity(MenuActivity.this);
                    } else {
                        // The stock-taking plans entry below is guarded by this same permission
                        // id.
                        if (RamStatic.cashierData.getLoginCashier().hasAuth(1393235705915497972L)) {
                            returnMenuResult(7);
                        } else {
                            AuthDialog authDialog = AuthDialog.newInstance(1393235705915497972L);
                            authDialog.setCallback(new AuthDialog.AuthCallback() {
                                @Override
                                public void onAuthorized(SdkCashier cashier) {
                                    returnMenuResult(7);
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                            authDialog.showFromActivity(MenuActivity.this);
                        }
                    }
                } else if (menu.equals(ViewHelper.getString(R.string.menu_stock_taking_plans))) {
                    // 盘点计划: opened from here under the stock-taking right; request 194 closes the menu
                    if (!NetworkUtil.isNetworkAvailable()) {
                        NetWarningDialog.newInstance().showFromActivity(MenuActivity.this);
                    } else {
                        if (RamStatic.cashierData.getLoginCashier().hasAuth(1393235705915497972L)) {
                            // Unlike most entries this launches a screen instead of returning a
                            // code.
                            ActivityLauncher.openCheckDataGet(MenuActivity.this);
                        } else {
                            AuthDialog authDialog = AuthDialog.newInstance(1393235705915497972L);
                            authDialog.setCallback(new AuthDialog.AuthCallback() {
                                @Override
                                public void onAuthorized(SdkCashier cashier) {
                                    ActivityLauncher.openCheckDataGet(MenuActivity.this);
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                            authDialog.showFromActivity(MenuActivity.this);
                        }
                    }
                } else if (menu.equals(ViewHelper.getString(R.string.menu_product_request))) {
                    // Returns code 8 with no network or permission check.
                    returnMenuResult(8);
                } else if (menu.equals(ViewHelper.getString(R.string.menu_product_flow_out))) {
                    // 库存调拨
                    if (!NetworkUtil.isNetworkAvailable()) {
                        NetWarningDialog.newInstance().showFromActivity(MenuActivity.this);
                    } else {
                        if (RamStatic.cashierData.getLoginCashier().hasAuth(1369620170904171735L)) {
                            returnMenuResult(9);
                        } else {
                            AuthDialog authDialog = AuthDialog.newInstance(1369620170904171735L);
                            authDialog.setCallback(new AuthDialog.AuthCallback() {
                                @Override
                                public void onAuthorized(SdkCashier cashier) {
                                    returnMenuResult(9);
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                            authDialog.showFromActivity(MenuActivity.this);
                        }
                    }
                } else if (menu.equals(ViewHelper.getString(R.string.menu_product_flow_sync))) {
                    // 同步调拨单
                    returnMenuResult(13);
                } else if (menu.equals(ViewHelper.getString(R.string.menu_web_order))) {
                    // 网络订单
                    returnMenuResult(14);
                } else if (menu.equals(ViewHelper.getString(R.string.menu_produce))) {
                    // 生产
                    returnMenuResult(10);
                } else if (menu.equals(ViewHelper.getString(R.string.menu_discard))) {
                    // 报损
                    if (!NetworkUtil.isNetworkAvailable()) {
                        NetWarningDialog.newInstance().showFromActivity(MenuActivity.this);
                    } else {
                        // Discard follows the common pattern: no network shows NetWarningDialog,
                        // the permission returns code 11, otherwise AuthDialog.
                        if (RamStatic.cashierData.getLoginCashier().hasAuth(1401955886445701772L)) {
                            returnMenuResult(11);
                        } else {
                            AuthDialog authDialog = AuthDialog.newInstance(1401955886445701772L);
                            authDialog.setCallback(new AuthDialog.AuthCallback() {
                                @Override
                                public void onAuthorized(SdkCashier cashier) {
                                    returnMenuResult(11);
                                }

                                @Override
                                public void onCancel() {

                                }
                            });

                            authDialog.showFromActivity(MenuActivity.this);
                        }
                    }
                } else if (menu.equals(ViewHelper.getString(R.string.menu_setting))) {
                    // 设置
                    returnMenuResult(12);
                } else if (menu.equals(ViewHelper.getString(R.string.menu_msg_center))) {
                    // 消息中心
                    returnMenuResult(15);
                } else if (menu.equals(ViewHelper.getString(R.string.menu_hang_get))) {
                    // 取挂单
                    returnMenuResult(16);
                } else if (menu.equals(ViewHelper.getString(R.string.menu_serving))) {
                    // 我要开单
                    returnMenuResult(17);
                } else if (menu.equals(ViewHelper.getString(R.string.menu_label_print))) {
                    // 标签管理
                    returnMenuResult(18);
                } else if (menu.equals(ViewHelper.getString(R.string.menu_order_goods))) {
                    // 订货
                    if (!NetworkUtil.isNetworkAvailable()) {
                        NetWarningDialog.newInstance().showFromActivity(MenuActivity.this);
                    } else {
                        // Order goods returns code 19 under the same network then permission
                        // pattern.
                        if (RamStatic.cashierData.getLoginCashier().hasAuth(1393235742745002815L)) {
                            returnMenuResult(19);
                        } else {
                            AuthDialog authDialog = AuthDialog.newInstance(1393235742745002815L);
                            authDialog.setCallback(new AuthDialog.AuthCallback() {
                                @Override
                                public void onAuthorized(SdkCashier cashier) {
                                    returnMenuResult(19);
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                            authDialog.showFromActivity(MenuActivity.this);
                        }
                    }
                } else if (menu.equals(ViewHelper.getString(R.string.menu_product_flow_in))) {
                    // 调拨入库
                    if (NetworkUtil.isNetworkAvailable()) {
                        // Without the permission no AuthDialog is offered; only a message is shown
                        // and the menu stays open.
                        if (RamStatic.hasAuth(1393235742745002816L)) {
                            returnMenuResult(20);
                        } else {
                            sendMessage(getString(R.string.cashier_has_no_auth));
                        }
                    } else {
                        NetWarningDialog.newInstance().showFromActivity(MenuActivity.this);
                    }
                } else if (menu.equals(ViewHelper.getString(R.string.cash_income_expense))) {
                    // 收支管理
                    returnMenuResult(22);
                }

                // 批发订货
                if (menu.equals(ViewHelper.getString(R.string.menu_whole_sale_order))) {
                    // These checks are separate if statements after the else-if chain, so they are
                    // evaluated even when a label earlier in the chain already called
                    // returnMenuResult and finish.
                    returnMenuResult(26);
                }

                if (menu.equals(ViewHelper.getString(R.string.menu_stock_search))) {
                    // In wholesale mode stock search needs no permission and returns code 27
                    // directly.
                    if (RamStatic.isWholesale() || RamStatic.cashierData.getLoginCashier().hasAuth(1369619075620456481L)) {
                        returnMenuResult(27);
                    } else {
                        AuthDialog authDialog = AuthDialog.newInstance(1369619075620456481L);
                        authDialog.setCallback(new AuthDialog.AuthCallback() {
                            @Override
                            public void onAuthorized(SdkCashier cashier) {
                                returnMenuResult(27);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        authDialog.showFromActivity(MenuActivity.this);
                    }
                }

                // 商品管理
                if (menu.equals(ViewHelper.getString(R.string.menu_product_edit))) {
                    // Product management is allowed only when SettingsLoader.isShowTotal is set,
                    // then needs the network and the permission before returning code 29.
                    if (SettingsLoader.isShowTotal) {
                        if (NetworkUtil.isNetworkAvailable()) {
                            if (RamStatic.cashierData.getLoginCashier().hasAuth(1393235727077015344L)) {
                                returnMenuResult(29);
                            } else {
                                AuthDialog authDialog = AuthDialog.newInstance(1393235727077015344L);
                                authDialog.setCallback(new AuthDialog.AuthCallback() {
                                    @Override
                                    public void onAuthorized(SdkCashier cashier) {
                                        returnMenuResult(29);
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                                authDialog.showFromActivity(MenuActivity.this);
                            }
                        } else {
                            NetWarningDialog.newInstance().showFromActivity(MenuActivity.this);
                        }
                    } else {
                        sendMessage(getString(R.string.has_no_auth));
                    }
                }

                // 订单核销
                if (menu.equals(ViewHelper.getString(R.string.menu_order_hexiao))) {
                    // Opens verification directly without setting a result or closing the menu.
                    ActivityLauncher.openVerification(MenuActivity.this);
                }
            }
        });
    }

    /**
     * The item set is chosen by funMode 3, 1 or 4 first. Otherwise scaleDeviceId 0 selects the
     * retail set. The wholesale check afterwards replaces whichever set was picked.
     */
    private void setMenuItems() {
        if (SettingsLoader.funMode == 3) {
            menuItems = ViewHelper.getStringArray(R.array.system_menu_hys);
        } else if (SettingsLoader.funMode == 1) {
            menuItems = ViewHelper.getStringArray(R.array.system_menu_hys_buy);
        } else if (SettingsLoader.funMode == 4) {

            // This broadcast is sent only in funMode 4, on every creation of the menu.
            Intent intent = new Intent();
            intent.setAction("com.outform.unhidebar");
            sendBroadcast(intent);

            // In funMode 4, isShowLabelSpec wins over isShowLabelDate; with neither set, the same
            // buy set as funMode 1 is used.
            if (SettingsLoader.isShowLabelSpec) {
                menuItems = ViewHelper.getStringArray(R.array.system_menu_hys_buy_new);
            } else if (SettingsLoader.isShowLabelDate) {
                menuItems = ViewHelper.getStringArray(R.array.system_menu_selfretail);
            } else {
                menuItems = ViewHelper.getStringArray(R.array.system_menu_hys_buy);
            }
        } else if (SettingsLoader.scaleDeviceId == 0) {
            menuItems = ViewHelper.getStringArray(R.array.system_menu_retail);
        } else {
            menuItems = ViewHelper.getStringArray(R.array.system_menu);
        }

        // The wholesale set replaces any set chosen above, so the mode checks only matter outside
        // wholesale.
        if (RamStatic.isWholesale()) {
            menuItems = ViewHelper.getStringArray(R.array.industory_wholesale_menu);

            // Wholesale hides the regular menu bar and shows the billing bar; other modes do the
            // opposite.
            menuLl.setVisibility(View.GONE);
            billingLl.setVisibility(View.VISIBLE);
        } else {
            menuLl.setVisibility(View.VISIBLE);
            billingLl.setVisibility(View.GONE);
        }
    }

    /**
     * Also reached through the listeners that ButterKnife attaches to these three views.
     */
    @OnClick({R.id.handover_tv, R.id.back_ll, R.id.billing_ll})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.handover_tv:
                returnMenuResult(0);
                break;
            case R.id.back_ll:
                // Back sets result 0, which equals Activity.RESULT_CANCELED, with no "menu" extra,
                // so the caller receives no menu code.
                setResult(0);
                finish();
                break;
            case R.id.billing_ll:
                // Billing returns code 25.
                returnMenuResult(25);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 171 replies are mapped to menu codes: RESULT_OK gives code 2, and resultCode 1
        // gives code 28; any other reply leaves the menu open.
        if (requestCode == 171) {
            if (resultCode == Activity.RESULT_OK) {
                returnMenuResult(2);
            } else if (resultCode == 1) {
                returnMenuResult(28);
            }
        } else if (requestCode == 194 && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    /**
     * The single exit used by almost every entry; the caller reads the chosen code from the "menu"
     * int extra.
     */
    private void returnMenuResult(int result) {
        Intent intent = new Intent();
        intent.putExtra("menu", result);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In wholesale mode the hardware back key returns code 0, the handover code, with
        // RESULT_OK instead of cancelling, and consumes the event; other keys and other modes use
        // the default handling.
        if (RamStatic.isWholesale()) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                Intent intent = new Intent();
                intent.putExtra("menu", 0);
                setResult(Activity.RESULT_OK, intent);
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Otto delivers MessageUpdateEvent here only after registerBus ran; the grid is redrawn so the
     * adapter can reflect the update.
     */
    @Subscribe
    public void onMessageUpdateEvent(MessageUpdateEvent event) {
        if (menuAdapter != null) {
            menuAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Every close path, including returnMenuResult, the back view, the wholesale back key and
     * request 194, runs through here and gets the slide transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }
}
