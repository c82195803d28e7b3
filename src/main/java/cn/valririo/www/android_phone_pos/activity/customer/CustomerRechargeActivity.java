/*
 * Lets a cashier recharge a member's stored balance, or refund it when a refundMoney extra is
 * given, using either a charge rule from the local database or a manually keyed amount and gift.
 * Confirming the keypad opens a payment-info screen, and so does picking a rule in rule-only mode.
 * Its result sets the pay method, guiders and print flag, and checkAndRecharge then starts either
 * a device payment or submitRecharge, which posts the recharge to the server or first sends online
 * methods to a scan screen. Server replies reach onHttpRespond and loading-dialog events reach
 * onLoadingEvent through the event bus, and both are filtered by tags built from this activity's
 * tag. On success finishRecharge updates the cashier totals, prints a receipt and raises the local
 * balance, and the customer and shopping cards are returned as the activity result.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.PosConstants;
import cn.valririo.www.android_phone_pos.activity.OnlinePayStatusHandler;
import cn.valririo.www.android_phone_pos.activity.checkout.CheckoutPayLauncher;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.comm.NetWarningDialog;
import cn.valririo.www.android_phone_pos.activity.comm.NumberKeyboardFragment;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.CurrencyConfig;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.customer.CustomerUtils;
import cn.valririo.www.customer.OnlinePayApi;
import cn.valririo.www.database.ChargeRuleDao;
import cn.valririo.www.database.DatabaseHelper;
import cn.valririo.www.database.ShoppingCardDao;
import cn.valririo.www.hardware.payment_equipment.PaymentResult;
import cn.valririo.www.hardware.printer.receipt.CustomerRechargeReceipt;
import cn.valririo.www.hardware.receipt.LoadingSuccessEvent;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.ChargeRule;
import cn.valririo.www.mo.CommissionRuleSourceType;
import cn.valririo.www.mo.SaleGuiderType;
import cn.valririo.www.mo.SdkSaleGuider;
import cn.valririo.www.mo.SdkSchemeCommission;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.service.net.LogWriter;
import cn.valririo.www.service.net.PrintService;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerCategory;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkOnlinePayCancelResult;
import cn.valririo.www.vo.SdkShoppingCard;
import cn.valririo.www.vo.SdkTicketPayment;

import com.android.volley.DefaultRetryPolicy;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.grantland.widget.AutofitTextView;

/**
 * 单个Customer会员充值信息填写界面
 */
public class CustomerRechargeActivity extends BaseActivity {

    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_tv)
    TextView rightTv;
    @Bind(R.id.recharge_symbol_tv)
    TextView rechargeSymbolTv;
    @Bind(R.id.money_tv)
    TextView moneyTv;
    @Bind(R.id.money_ll)
    LinearLayout moneyLl;
    @Bind(R.id.gift_name_tv)
    TextView giftNameTv;
    @Bind(R.id.gift_symbol_tv)
    TextView giftSymbolTv;
    @Bind(R.id.gift_tv)
    TextView giftTv;
    @Bind(R.id.gift_ll)
    LinearLayout giftLl;
    @Bind(R.id.manual_recharge_ll)
    LinearLayout manualRechargeLl;
    @Bind(R.id.rule_ls)
    ListView ruleLs;
    @Bind(R.id.keyboard_fl)
    FrameLayout keyboardFl;
    @Bind(R.id.no_recharge_rules_tv)
    TextView noRechargeRulesTv;

    /**
     * Customer passed in through the intent. finishRecharge raises its balance locally, and it is
     * sent back as the activity result.
     */
    private SdkCustomer sdkCustomer;
    /**
     * Rules shown in ruleLs, in descending requireAmount order. List positions index straight into
     * this list.
     */
    private List<ChargeRule> chargeRules;
    private RechargeRuleAdapter ruleAdapter;
    /**
     * Rule currently chosen in the list, or null for a manual amount. It decides the chargeRuleUid
     * that is sent, which gift is used, and whether shopping cards are reloaded after success.
     */
    private ChargeRule selectedRule;
    private NumberKeyboardFragment numberKeyboardFragment;
    /**
     * Timestamp set when a recharge is submitted and reused later on the printed receipt.
     */
    private String datetime = null;

    /**
     * Shopping cards from the intent. They are replaced by a reloaded list when the chosen rule
     * has gift type 1.
     */
    private List<SdkShoppingCard> shoppingCardList;
    /**
     * When present, the screen works as a refund: the title changes, the amount is prefilled, and
     * rechargeType 1 is both sent and printed.
     */
    private String refundMoney;
    /**
     * Starts as the first configured customer pay method. It is replaced by the payment-info
     * result or by the method a device payment reports.
     */
    private SdkCustomerPayMethod sdkCustomerPayMethod;
    private List<SdkGuider> sdkGuiders;
    /**
     * Read from the payment-info result. It defaults to true when the extra is absent.
     */
    private boolean have2Print;
    /**
     * Id sent with each recharge and used as paymentId on the unified payment endpoint. It is
     * regenerated after each amount or gift edit, each rule click, each failed device payment and
     * each rejected request.
     */
    private long uid;
    /**
     * Read once when the activity is constructed. A value of 1 disables the gift row in onCreate.
     */
    private Integer customerRechargeToHeadquarter = RamStatic.userOption.getCustomerRechargeToHeadquarter();

    /**
     * Raised while a rule click writes the amount and gift fields, so the text watchers skip their
     * reset-and-reselect logic for those writes.
     */
    private boolean updatingFromRule = false;
    /**
     * Amount and scanned code of the current attempt. They are kept so payHandler's queryPayResult
     * can resubmit the same request.
     */
    private String payMoney = null;
    private String authCode = null;

    /**
     * Holds the online-payment loading dialog, the polling flag and cancellation. It is created at
     * the end of onCreate.
     */
    private OnlinePayStatusHandler payHandler;

    //查询充值规则
    private List<ChargeRule> queryChargeRules(boolean queryAll, BigDecimal requireAmount, BigDecimal giftAmount) {
        // Builds the rule list shown for this customer. A rule matches when its
        // customerCategoryUid is 0 or equals the customer's category uid, and only enabled,
        // unexpired rules of chargeType 0 are read.
        List<ChargeRule> chargeRules = new ArrayList<>();
        // Any nonzero gift skips the query, so the method returns the empty list created above.
        if (NumberUtils.isZero(giftAmount)) {
            ChargeRuleDao chargeRuleDao = ChargeRuleDao.getInstance();
            SdkCustomerCategory customerCategory = sdkCustomer.getSdkCustomerCategory();
            // The category uid stays 0 when the customer has neither a category object nor a
            // category uid. That still matches rules open to every category.
            long categoryUid = 0;
            if (customerCategory != null) {
                categoryUid = sdkCustomer.getSdkCustomerCategory().getUid();
            } else if (sdkCustomer.getCustomerCategoryUid() != 0) {
                categoryUid = sdkCustomer.getCustomerCategoryUid();
            }

            String sql;
            String[] args;

            // With queryAll or a zero amount, every current rule is returned. Otherwise only rules
            // whose requireAmount is at most the given amount are kept; for example, 150 keeps
            // rules of 100 and 150 but not 200.
            if (queryAll || requireAmount.compareTo(BigDecimal.ZERO) == 0) {
                sql = "(expiredDate IS NULL OR expiredDate>=?) AND cr.enable=1 AND cr.chargeType=? AND (cr.customerCategoryUid=0 OR cr.customerCategoryUid=?)";
                args = new String[]{DateUtils.getDateTimeString(), "0", categoryUid + ""};
            } else {
                String requireAmountStr = NumberUtils.formatDefault(requireAmount);
                sql = "(expiredDate IS NULL OR expiredDate>=?) AND cr.requireAmount<=? AND cr.enable=1 AND cr.chargeType=? AND (cr.customerCategoryUid=0 OR cr.customerCategoryUid=?)";
                args = new String[]{DateUtils.getDateTimeString(), requireAmountStr, "0", categoryUid + ""};
            }

            // 查询充值规则
            Cursor cur = DatabaseHelper.getDatabase().query("chargerule AS cr", null, sql, args, null, null, "requireAmount DESC");
            Logger.debug("cursor = " + cur.getCount());
            // The rows arrive in descending requireAmount order, and selectRuleByAmount relies on
            // that order.
            chargeRules = chargeRuleDao.fromCursor(cur);
        }

        return chargeRules;
    }

    /**
     * 根据输入的充值金额选择合适充值规则
     */
    private void selectRuleByAmount(BigDecimal requireAmount) {
        // 根据充值规则列表按降序排列，如果存在合适的充值规则选择，否者选择第一个充值规则
        int selectedPos = -1;
        // Because the list is in descending order, the first rule not above the amount is the
        // largest one reached. With rules 500, 200, 100 and an amount of 250, the loop stops at
        // index 1; with an amount of 50 no rule is reached and position 0 is used. Only the list
        // position changes here; selectedRule is left as it is.
        if (chargeRules.size() > 0) {
            for (int i = 0; i < chargeRules.size(); i++) {
                ChargeRule chargeRule = chargeRules.get(i);

                if (chargeRule.getRequireAmount().compareTo(requireAmount) <= 0) {
                    ruleLs.setSelection(i);
                    selectedPos = i;
                    break;
                }
            }

            if (selectedPos == -1) {
                ruleLs.setSelection(0);
            }
        }
    }

    @Override
    protected boolean shouldInit() {
        // Passing a zero requireAmount removes the amount filter, so every current rule is loaded
        // whether or not ruleRechargeOnly is set.
        chargeRules = queryChargeRules(SettingsLoader.ruleRechargeOnly, BigDecimal.ZERO, BigDecimal.ZERO);
        ruleAdapter = new RechargeRuleAdapter(chargeRules, ruleLs, activeInstance);
        ruleLs.setAdapter(ruleAdapter);

        // The empty notice appears only in rule-only mode, where manual entry is hidden and there
        // is nothing else to fall back on.
        if (SettingsLoader.ruleRechargeOnly && ListUtil.isEmpty(chargeRules)) {
            noRechargeRulesTv.setVisibility(View.VISIBLE);
        }

        // Clicking the amount row selects it and, when the keypad exists, points keypad input at
        // moneyTv.
        moneyLl.performClick();

        return super.shouldInit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_recharge);
        ButterKnife.bind(this);
        registerBus();

        Intent intent = getIntent();
        sdkCustomer = (SdkCustomer) intent.getSerializableExtra("sdkCustomer");
        // This cast is unchecked. The same list is later handed back in the result intent.
        shoppingCardList = (List<SdkShoppingCard>) intent.getSerializableExtra("shoppingCard");
        refundMoney = intent.getStringExtra("refundMoney");
        // get(0) requires at least one configured customer pay method.
        sdkCustomerPayMethod = RamStatic.customerPayMethods.get(0);

        // A refundMoney extra switches the title and writes the refund amount into moneyTv.
        if (refundMoney == null) {
            titleTv.setText(R.string.customer_recharge);
        } else {
            titleTv.setText(R.string.customer_refund_str);
            moneyTv.setText(refundMoney);
        }

        rechargeSymbolTv.setText(CurrencyConfig.currencySymbol);
        giftSymbolTv.setText(CurrencyConfig.currencySymbol);

        if (customerRechargeToHeadquarter == 1) {
            // 会员充值只能充值到总部，不能赠送
            giftLl.setEnabled(false);
        }

        // Rule-only mode hides manual entry and creates no keypad. numberKeyboardFragment then
        // stays null and the two text watchers below are never attached.
        if (SettingsLoader.ruleRechargeOnly) {
            manualRechargeLl.setVisibility(View.GONE);
        } else {
            manualRechargeLl.setVisibility(View.VISIBLE);
            numberKeyboardFragment = new NumberKeyboardFragment();
            numberKeyboardFragment.setInputType(2);
            getFragmentManager().beginTransaction()
                    .add(R.id.keyboard_fl, numberKeyboardFragment, numberKeyboardFragment.getClass().getName())
                    .commit();
            numberKeyboardFragment.setKeyboardListener(new NumberKeyboardFragment.KeyboardListener() {
                @Override
                public void onKeyAction(String action) {
                    // The keypad action opens the payment-info screen with the typed amount, or 0
                    // if it cannot be parsed. The single-guider flag passed is the negation of
                    // multiGuider.
                    ActivityLauncher.openPayInfo(CustomerRechargeActivity.this,
                            NumberUtils.parseOrZero(moneyTv.getText().toString()), 0,
                            !SettingsLoader.multiGuider, sdkGuiders);
                }
            });

            moneyTv.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Rule clicks raise updatingFromRule, so their own writes do not clear the
                    // rule they just chose.
                    if (updatingFromRule) {
                        return;
                    }

                    // A manual amount change drops any chosen rule and resets the gift to 0. It
                    // then moves the list to the rule matching the typed amount without selecting
                    // it.
                    giftNameTv.setText(R.string.customer_recharge_gift);
                    giftTv.setText("0");

                    if (ruleAdapter != null) {
                        selectedRule = null;
                        ruleAdapter.clearSelection();
                    }

                    BigDecimal requireAmount = NumberUtils.parseOrZero(CustomerRechargeActivity.this.moneyTv.getText().toString());

                    selectRuleByAmount(requireAmount);
                    // Every change of amount gets a new recharge id.
                    uid = NumberUtils.generateTimestampId();
                }
            });

            giftTv.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (updatingFromRule) {
                        return;
                    }

                    giftNameTv.setText(R.string.customer_recharge_gift);

                    if (ruleAdapter != null) {
                        selectedRule = null;
                        ruleAdapter.clearSelection();
                    }

                    String giftMoneyStr = CustomerRechargeActivity.this.giftTv.getText().toString();
                    BigDecimal giftMoney = NumberUtils.parseOrZero(giftMoneyStr);
                    Logger.debug("giftMoneyStr = " + giftMoneyStr);
                    Logger.debug("giftMoney = " + giftMoney);

                    // A zero gift moves the list by the typed amount, and any nonzero gift moves
                    // it to position 0. In both cases the rule selection stays cleared.
                    if (giftMoney.compareTo(BigDecimal.ZERO) == 0) {
                        BigDecimal requireAmount = NumberUtils.parseOrZero(CustomerRechargeActivity.this.moneyTv.getText().toString());

                        selectRuleByAmount(requireAmount);
                    } else {
                        if (chargeRules.size() > 0) {
                            ruleLs.setSelection(0);
                        }
                    }

                    uid = NumberUtils.generateTimestampId();
                }
            });
        }

        ruleLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // toggleRule reports whether the rule is selected after the click. False means the
                // click deselected it, so the fields are reset to 0.00 and selectedRule is
                // cleared.
                selectedRule = chargeRules.get(position);

                if (!ruleAdapter.toggleRule(selectedRule)) {
                    selectedRule = null;
                    moneyTv.setText("0.00");
                    giftNameTv.setText(R.string.customer_recharge_gift);
                    giftTv.setText("0.00");
                } else {
                    // The flag is raised around both writes because setText notifies the text
                    // watchers synchronously. It is lowered right afterwards so later manual edits
                    // are handled again.
                    updatingFromRule = true;

                    moneyTv.setText(NumberUtils.formatDefault(selectedRule.getRequireAmount()));

                    // Gift type 0 keeps the default gift label. Any other type shows the rule's
                    // shopping card rule name.
                    if (selectedRule.getGiftType() == 0) {
                        giftNameTv.setText(R.string.customer_recharge_gift);
                    } else {
                        giftNameTv.setText(selectedRule.getGiftShoppingCardRuleName());
                    }

                    giftTv.setText(NumberUtils.formatDefault(selectedRule.getGiftAmount()));

                    updatingFromRule = false;
                }

                uid = NumberUtils.generateTimestampId();

                if (numberKeyboardFragment != null) {
                    numberKeyboardFragment.setFirstInput(true);
                }

                // In rule-only mode there is no keypad action, so a selected rule goes straight to
                // the payment-info screen with the rule's amount.
                if (selectedRule != null && SettingsLoader.ruleRechargeOnly) {
                    ActivityLauncher.openPayInfo(CustomerRechargeActivity.this,
                            selectedRule.getRequireAmount(), 0, !SettingsLoader.multiGuider,
                            sdkGuiders);
                }

            }
        });

        // queryPayResult turns polling off and resubmits the saved payMoney and authCode.
        // onPayFinished runs the same completion as a direct server success.
        payHandler = new OnlinePayStatusHandler(CustomerRechargeActivity.this) {

            @Override
            public void queryPayResult(String tag) {
                pollEnabled = false;
                submitRecharge(payMoney, authCode);
            }

            @Override
            public void onPayFinished(String tag) {
                onRechargeDone(tag);
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 39 carries the payment-info choices: the pay method, the guiders and the print
        // flag. checkAndRecharge then validates the amount and submits.
        if (requestCode == 39) {
            if (resultCode == Activity.RESULT_OK) {
                sdkCustomerPayMethod = (SdkCustomerPayMethod) data.getSerializableExtra("payType");
                if (SettingsLoader.multiGuider) {
                    sdkGuiders = (List<SdkGuider>) data.getSerializableExtra("sdkGuiders");
                } else {
                    // In single-guider mode, a guider with uid 0 counts as none and leaves
                    // sdkGuiders null.
                    SdkGuider sdkGuider = (SdkGuider) data.getSerializableExtra("singleGuider");
                    if (sdkGuider != null && sdkGuider.getUid() != 0) {
                        sdkGuiders = new ArrayList<>(1);
                        sdkGuiders.add(sdkGuider);
                    } else {
                        sdkGuiders = null;
                    }
                }
                have2Print = data.getBooleanExtra("have2Print", true);

                checkAndRecharge();
            } else if (SettingsLoader.ruleRechargeOnly) {
                ruleAdapter.toggleRule(selectedRule);
                selectedRule = null;
            }
        } else if (requestCode == 220 || requestCode == 221) {
            if (resultCode == Activity.RESULT_OK) {
                if (SettingsLoader.ruleRechargeOnly) {
                    if (selectedRule != null) {
                        payMoney = NumberUtils.formatDefault(selectedRule.getRequireAmount());
                    }
                } else {
                    payMoney = moneyTv.getText().toString();
                }

                authCode = data.getStringExtra("data");

                payHandler.pollEnabled = true;
                submitRecharge(payMoney, authCode);
            } else if (SettingsLoader.ruleRechargeOnly) {
                ruleAdapter.toggleRule(selectedRule);
                selectedRule = null;
            }
        } else if (requestCode == 16841) {
            Logger.debug("resultCode = " + resultCode);
            // Request 16841 reports a device payment. data may be null, so both extras are read
            // behind null checks.
            PaymentResult res = data == null ? null : (PaymentResult) data.getSerializableExtra("payResultData");

            if (Activity.RESULT_OK == resultCode) {
                sendCode(R.string.pay_success);

                payMoney = moneyTv.getText().toString();

                SdkTicketPayment sdkTicketPayment = data == null ? null : (SdkTicketPayment) data.getSerializableExtra("pay_type");

                // The recorded pay method is switched to the one the device reports before the
                // recharge is submitted with polling on.
                updatePayMethod(sdkTicketPayment);
                authCode = null;
                payHandler.pollEnabled = true;
                submitRecharge(payMoney, authCode);
            } else {
                String errorMsg = res == null ? null : res.getErrorMsg();
                if (errorMsg != null) {
                    sendMessage(errorMsg);
                } else {
                    sendCode(R.string.pay_fail);
                }
                // A failed device payment gets a new id for the next attempt.
                uid = NumberUtils.generateTimestampId();
            }
        }
    }

    @OnClick({R.id.money_ll, R.id.gift_ll})
    public void onClick(View view) {
        // Selected marks the row and activated marks its text. The keypad writes into whichever
        // text view was set last.
        switch (view.getId()) {
            case R.id.money_ll:
                // 选中充值金额输入框
                giftLl.setSelected(false);
                moneyLl.setSelected(true);
                giftTv.setActivated(false);
                moneyTv.setActivated(true);
                if (numberKeyboardFragment != null) {
                    numberKeyboardFragment.setInputView(moneyTv);
                }
                break;
            case R.id.gift_ll:
                // 选中赠送金额输入框
                moneyLl.setSelected(false);
                giftLl.setSelected(true);
                moneyTv.setActivated(false);
                giftTv.setActivated(true);
                if (numberKeyboardFragment != null) {
                    numberKeyboardFragment.setInputView(giftTv);
                }
                break;
        }
    }

    private void showRechargeLoading(int code) {
        int loadingDoneStringID;
        int type = 0;
        // Codes 11 and 13 give dialog type 1; every other code gives type 0.
        if (code == 11 || code == 13) {
            type = 1;
        }

        loadingDoneStringID = R.string.customer_recharge;
        String msg = ViewHelper.getString(loadingDoneStringID);
        if (refundMoney != null) {
            loadingDoneStringID = R.string.customer_refund_str;
            msg = ViewHelper.getString(loadingDoneStringID);
        }
        // The dialog tag ends in customerRecharge, so its LoadingEvents are handled by the first
        // branch of onLoadingEvent. 10 is passed as the dialog's count.
        payHandler.loadingView = LoadingDialog.newInstanceWithCount(tag + "customerRecharge", msg, type, 10);
        payHandler.loadingView.showFromActivity(this);
    }

    private boolean submitRecharge(String payMoney, String authCode) {
        final Integer payMethodCode = sdkCustomerPayMethod.getCode();

        // Codes 11 and 13 and general open-pay methods need a scanned code. Without one, this only
        // opens the device checkout and returns false, and nothing is sent.
        if ((payMethodCode == 11 || payMethodCode == 13 || sdkCustomerPayMethod.isGeneralOpenPay()) && StringUtils.isNullOrEmpty(authCode)) {
            ActivityLauncher.openCheckoutByDevice(CustomerRechargeActivity.this, sdkCustomerPayMethod, NumberUtils.parseOrZero(payMoney), false);
            return false;
        }

        String rechargeTag = tag + "customerRecharge";
        // The map is copied from HttpConfig.defaultParams, so adding recharge fields leaves the shared
        // base map unchanged.
        final Map<String, Object> rechargeMap = new HashMap<>(HttpConfig.defaultParams);
        // The gift is always read from giftTv, even when a rule is chosen.
        String giftMoney = CustomerRechargeActivity.this.giftTv.getText().toString();

        // With multiGuider, every guider becomes a RANDOM sale guider carrying one
        // customer-recharge commission entry, and an empty guider list sends a null
        // saleGuiderList. Otherwise only the first guider's uid is sent, and nothing is sent when
        // there is none.
        if (SettingsLoader.multiGuider) {
            List<SdkSaleGuider> saleGuiders = null;
            if (ListUtil.isNotEmpty(this.sdkGuiders)) {
                saleGuiders = new ArrayList<>(this.sdkGuiders.size());
                for (SdkGuider sdkGuider : this.sdkGuiders) {
                    SdkSaleGuider saleGuider = new SdkSaleGuider();
                    saleGuider.setGuiderUid(sdkGuider.getUid());
                    saleGuider.setGuiderName(sdkGuider.getName());
                    saleGuider.setGuiderJobNumber(sdkGuider.getJobNumber());
                    saleGuider.setGuiderType(SaleGuiderType.RANDOM.toString());
                    saleGuider.setAppendMode(0);

                    SdkSchemeCommission schemeCommission = new SdkSchemeCommission();
                    schemeCommission.setGuiderType(SaleGuiderType.RANDOM.toString());
                    schemeCommission.setCommissionRuleSourceType(CommissionRuleSourceType.CUSTOMER_RECHARGE.toString());
                    ArrayList<SdkSchemeCommission> schemeCommissions = new ArrayList<>(1);
                    schemeCommissions.add(schemeCommission);
                    saleGuider.setSdkSchemeCommissions(schemeCommissions);

                    saleGuiders.add(saleGuider);
                }
            }
            rechargeMap.put("saleGuiderList", saleGuiders);
        } else {
            if (ListUtil.isNotEmpty(this.sdkGuiders)) {
                rechargeMap.put("guiderUid", this.sdkGuiders.get(0).getUid());
            }
        }

        String payMethodName = sdkCustomerPayMethod.getApiName();
        // Code 13 is sent under a fixed payment name instead of its API name.
        if (sdkCustomerPayMethod.getCode() == 13) {
            payMethodName = "微信";
        }

        // finishRecharge prints this same timestamp later.
        datetime = DateUtils.getDateTimeString();
        rechargeMap.put("customerUid", sdkCustomer.getUid());
        rechargeMap.put("rechargeMoney", payMoney);
        rechargeMap.put("giftMoney", giftMoney);
        rechargeMap.put("cashierUid", RamStatic.cashierData.getLoginCashier().getUid());
        rechargeMap.put("payMethod", payMethodName);
        rechargeMap.put("datetime", datetime);
        // A chargeRuleUid of 0 marks a recharge without a rule.
        rechargeMap.put("chargeRuleUid", selectedRule == null ? 0L : selectedRule.getUid());
        rechargeMap.put("uid", uid);
        rechargeMap.put("payMethodCode", payMethodCode);

        if (refundMoney == null) {
            rechargeMap.put("rechargeType", 0);
        } else {
            rechargeMap.put("rechargeType", 1);
        }

        String url;
        ApiRequest apiRequest;
        // Online methods go through payment. Either the unified scan endpoint receives the whole
        // recharge map as JSON extraData with uid as paymentId, or OnlinePayApi is used when
        // onlinePayByApi is set. Every other method posts the map straight to the recharge
        // endpoint.
        if (payMethodCode == 11 || payMethodCode == 13 || sdkCustomerPayMethod.isGeneralOpenPay()) {
            if (!SettingsLoader.onlinePayByApi) {
                String payWayStr = sdkCustomerPayMethod.getName();

                final Map<String, Object> payMap = new HashMap<>(HttpConfig.defaultParams);
                String paymentId = uid + "";
                payMap.put("totalAmount", payMoney);
                payMap.put("paymentId", paymentId);
                payMap.put("paymethod", payWayStr);
                payMap.put("code", authCode);
                payMap.put("extraData", JsonUtil.getInstance().toJson(rechargeMap));
                payMap.put("businessType", "customerrecharge");

                if (RamStatic.cashierData != null && RamStatic.cashierData.getLoginCashier() != null) {
                    payMap.put("cashierNumber", RamStatic.cashierData.getLoginCashier().getJobNumber());//获取当前收银员信息
                }

                url = HttpConfig.apiRoot;
                url = HttpConfig.buildUrl(url, "pos/v1/UnifiedPayment/PosScanClient");
                Logger.debug("DDDDDD url = " + url);
                apiRequest = new ApiRequest(url, payMap, null, rechargeTag);
                apiRequest.setRetryPolicy(ApiRequest.retryPolicy30sRetry5());
                RequestQueue.getRequestQueue().add(apiRequest);
            } else {

                String extraData = JsonUtil.getInstance().toJson(rechargeMap);
                DefaultRetryPolicy retryPolicy = ApiRequest.retryPolicy10sRetry17();
                OnlinePayApi.payOnlineFull(uid, authCode, NumberUtils.parseOrZero(payMoney), payMethodCode, null, "customerrecharge", extraData, rechargeTag, retryPolicy);
            }
        } else {
            url = HttpConfig.buildUrl("auth/pad/customer/recharge/");

            Logger.debug("DDDDDD url = " + url);
            apiRequest = new ApiRequest(url, rechargeMap, null, rechargeTag);
            apiRequest.setRetryPolicy(ApiRequest.retryPolicy60sRetry2());
            RequestQueue.getRequestQueue().add(apiRequest);
        }

        // Registering the tag lets onHttpRespond accept replies sent under it.
        addHandlerTag(rechargeTag);

        // The loading dialog appears only when the caller turned polling on. queryPayResult turns
        // polling off before resubmitting, so a repeat submit opens no second dialog.
        if (payHandler.pollEnabled) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showRechargeLoading(payMethodCode);
                }
            });
        }

        return true;
    }

    private void finishRecharge(List<SdkShoppingCard> sdkShoppingCards) {
        // This falls back to moneyTv when payMoney was never set.
        if (payMoney == null) {
            payMoney = moneyTv.getText().toString();
        }

        BigDecimal rechargeMoney = NumberUtils.parseOrZero(payMoney);
        // With a rule, the gift is the rule's amount; otherwise it is the typed gift.
        BigDecimal giftMoney = selectedRule == null ? NumberUtils.parseOrZero(giftTv.getText().toString()) : selectedRule.getGiftAmount();

        RamStatic.cashierData.chargeCustomerMoney(rechargeMoney, giftMoney, sdkCustomerPayMethod);

        try {
            // The receipt uses a clone taken before the balance update below, so it prints the
            // balance as it was before this recharge, next to the recharge and gift amounts.
            SdkCustomer sdkCustomerCopy = (SdkCustomer) sdkCustomer.clone();
            if (have2Print) {
                CustomerRechargeReceipt sdkChargeRequest = new CustomerRechargeReceipt(RamStatic.cashierData, sdkCustomerCopy, sdkCustomerCopy.getMoney(), rechargeMoney, giftMoney, datetime);
                sdkChargeRequest.setSdkGuiders(sdkGuiders);
                sdkChargeRequest.setChargeRule(selectedRule);
                sdkChargeRequest.setSdkShoppingCards(sdkShoppingCards);
                sdkChargeRequest.setPayType(sdkCustomerPayMethod.getDisplayName());

                if (refundMoney == null) {
                    sdkChargeRequest.setRechargeType(0);
                } else {
                    sdkChargeRequest.setRechargeType(1);
                }

                PrintService.getInstance().addPrintJob(sdkChargeRequest);
            } else if (sdkCustomerPayMethod.getCode() == 1) {
                LoadingSuccessEvent event = LoadingSuccessEvent.create();
                PrintService.getInstance().addPrintJob(event);
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        // A manual gift or a gift-type-0 rule adds to the balance, while other rule gift types do
        // not. For example, with a balance of 100, a recharge of 200 and a gift of 20, the result
        // is 320 without a rule and 300 with a type-1 rule.
        BigDecimal currentBalance = sdkCustomer.getMoney();
        currentBalance = currentBalance.add(rechargeMoney);
        if (selectedRule == null) {
            currentBalance = currentBalance.add(giftMoney);
        } else {
            //不影响余额的充值不需要加赠送金额
            if (selectedRule.getGiftType() == 0) {
                currentBalance = currentBalance.add(giftMoney);
            }
        }
        sdkCustomer.setMoney(currentBalance);

        CustomerUtils.payByThirdParty(NumberUtils.parseOrZero(payMoney), sdkCustomerPayMethod, uid, "会员充值");
    }

    @com.squareup.otto.Subscribe
    public void onHttpRespond(ApiRespondData apiRespondData) {
        String apiTag = apiRespondData.getTag();
        // Replies whose tag this activity never registered are ignored.
        if (!handlerTags.contains(apiTag)) {
            return;
        }

        if (apiRespondData.isSuccess()) {
            if (apiTag.contains("customerRecharge")) {
                final Integer payMethodCode = sdkCustomerPayMethod.getCode();

                // Successful online payments sent through the API are handed to payHandler with
                // mode 0. Every other recharge success goes straight to onRechargeDone.
                if (SettingsLoader.onlinePayByApi && (payMethodCode == 11 || payMethodCode == 13 || sdkCustomerPayMethod.isGeneralOpenPay())) {
                    payHandler.handlePayStatus(apiRespondData, apiTag, 0);
                } else {
                    onRechargeDone(apiTag);
                }
            } else if (apiTag.contains("getShoppingCard")) {
                hideLoading();
                List<SdkShoppingCard> sdkShoppingCards;
                // This is reached when a gift-type-1 rule triggered a card reload. A card is kept
                // only when the local shopping card table has an enabled row whose uid equals the
                // card's shoppingCardRuleUid.
                SdkShoppingCard[] dataArr = (SdkShoppingCard[]) apiRespondData.getResult();

                if (dataArr != null && dataArr.length > 0) {
                    sdkShoppingCards = new ArrayList<>(dataArr.length);
                    ShoppingCardDao shoppingCardDao = ShoppingCardDao.getInstance();
                    for (SdkShoppingCard sdkShoppingCard : dataArr) {
                        if (shoppingCardDao.query("uid=? AND enable=1", new String[]{sdkShoppingCard.getShoppingCardRuleUid() + ""}).size() > 0) {
                            sdkShoppingCards.add(sdkShoppingCard);
                        }
                    }
                } else {
                    sdkShoppingCards = new ArrayList<>(0);
                }

                CustomerUtils.sortShoppingCards(sdkShoppingCards);

                shoppingCardList = sdkShoppingCards;
                finishRecharge(shoppingCardList);

                int loadingDoneStringID = R.string.customer_recharge_success;
                if (refundMoney != null) {
                    loadingDoneStringID = R.string.customer_refund_success;
                }


                // The success is posted under the recharge tag rather than the shopping card tag,
                // so the recharge dialog receives it.
                payHandler.postResourceEvent((this.tag + "customerRecharge"), loadingDoneStringID);
            } else if (apiTag.equals(tag + "onlinePayCancel")) {
                // The cancel tag is removed here, so only the first cancel reply is processed.
                handlerTags.remove(apiTag);

                if (SettingsLoader.onlinePayByApi) {
                    payHandler.handlePayStatus(apiRespondData, apiTag, 1);
                } else {
                    SdkOnlinePayCancelResult sdkOnlinePayCancelResult = (SdkOnlinePayCancelResult) apiRespondData.getResult();
                    Logger.debug("cancelResult = " + sdkOnlinePayCancelResult);
                    if (sdkOnlinePayCancelResult != null) {
                        LogWriter.getInstance().log("取消支付的结果：" + JsonUtil.getInstance().toJson(sdkOnlinePayCancelResult));

                        // A cancel reply can report the payment as already made. In that case a
                        // success event is posted instead of a cancel.
                        if (sdkOnlinePayCancelResult.isPayed()) {
                            payHandler.postSuccessEvent(apiTag, ViewHelper.getString(R.string.pay_success_already));
                        } else {
                            payHandler.postResourceEvent(apiTag, R.string.pay_cancel_already);
                        }
                    } else {
                        LogWriter.getInstance().log("取消支付的结果：" + getString(R.string.pay_cancel_already));
                        payHandler.postResourceEvent(apiTag, R.string.pay_cancel_already);
                    }
                }
            }
        } else {
            // Network failures close both dialogs and warn the user, with a dialog only while the
            // activity is resumed. Unlike server-side errors, this branch keeps the current uid.
            if (apiRespondData.getVolleyError() != null) {
                hideLoading();
                payHandler.loadingView.dismissAllowingStateLoss();
                if (resumed) {
                    NetWarningDialog netWarningDialog = NetWarningDialog.newInstance();
                    netWarningDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                        @Override
                        public void onResult(Intent data) {
                            // 仅提示，不作任何结果处理
                        }

                        @Override
                        public void onCancelled() {

                        }

                        @Override
                        public void onDismissed() {

                        }
                    });
                    netWarningDialog.showFromActivity(this);
                } else {
                    sendCode(R.string.net_error_warning);
                }
            } else {
                // 待查询获取购物卡的错误提示的TAG都加上当前类
                if (apiTag.contains("getShoppingCard")) {
                    apiTag = this.tag + "customerRecharge";
                }

                // A rejected request gets a new id before the error reaches the dialog, so the
                // next submit does not reuse it.
                uid = NumberUtils.generateTimestampId();

                payHandler.postErrorEvent(apiTag, apiRespondData.getAllErrorMessage());
            }
        }
    }

    private void onRechargeDone(String apiTag) {
        // Gift-type-1 rules reload the customer's shopping cards first, and finishRecharge runs
        // only when that reply arrives in onHttpRespond. Every other case finishes at once and
        // posts success under apiTag.
        if (selectedRule != null && selectedRule.getGiftType() == 1) {
            String tagChild = "getShoppingCard";
            tagChild = this.tag + tagChild;

            CustomerUtils.loadShoppingCards(sdkCustomer.getUid(), tagChild);

            addHandlerTag(tagChild);
        } else {
            finishRecharge(shoppingCardList);

            int loadingDoneStringID = R.string.customer_recharge_success;
            if (refundMoney != null) {
                loadingDoneStringID = R.string.customer_refund_success;
            }

            payHandler.postResourceEvent(apiTag, loadingDoneStringID);
        }
    }

    private void checkAndRecharge() {
        // The amount is read from moneyTv, which a rule click also fills. A zero or unparsable
        // amount stops here with a prompt.
        payMoney = moneyTv.getText().toString();
        BigDecimal rechargeMoney = NumberUtils.parseOrZero(payMoney);
        if (rechargeMoney.compareTo(BigDecimal.ZERO) == 0) {
            sendCode(R.string.input_recharge_money);
            return;
        }

        Integer payMethodCode = sdkCustomerPayMethod.getCode();

        // Device payment is used only when PosConstants.flagSl is set. Any other method
        // submits directly with polling on.
        if ((payMethodCode == 3 && !SettingsLoader.company.equals("sunmi")
                || RamStatic.devicePayMethodCodes.contains(payMethodCode)) && PosConstants.flagSl) {

            // The device payment starts with the current uid and amount only if the login check
            // passes; otherwise nothing happens.
            if (checkLoginOrPrompt()) {
                CheckoutPayLauncher.startPayment(this, uid, rechargeMoney, sdkCustomerPayMethod,
                        null, null, 16845);
            }

        } else {
            authCode = null;
            payHandler.pollEnabled = true;
            submitRecharge(payMoney, null);

        }
    }

    @com.squareup.otto.Subscribe
    public void onLoadingEvent(LoadingEvent loadingEvent) {
        int callBackCode;
        String apiTag = loadingEvent.getTag();
        // Events from the recharge dialog: callBackCode 1 returns the updated customer and cards
        // and closes the screen. actionCode 1 cancels the online payment and opens a separate
        // cancel dialog under its own tag.
        if (apiTag.contains("customerRecharge")) {
            callBackCode = loadingEvent.getCallBackCode();
            if (callBackCode == 1) {
                Intent intent = new Intent();
                intent.putExtra("sdkCustomer", sdkCustomer);
                intent.putExtra("shoppingCard", (Serializable) shoppingCardList);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

            int actionCode = loadingEvent.getActionCode();
            if (actionCode == 1) {
                // Queued recharge requests are cancelled before the online cancel starts, so their
                // replies are not delivered.
                RequestQueue.getRequestQueue().cancelAll(tag + "customerRecharge");

                payHandler.loadingView = LoadingDialog.newInstanceWithMsg(tag + "onlinePayCancel",
                        ViewHelper.getString(R.string.cancel));
                payHandler.loadingView.showFromActivity(this);

                payHandler.cancelOnlinePayment(uid, sdkCustomerPayMethod.getCode());

                addHandlerTag(tag + "onlinePayCancel");
            }
        } else if (apiTag.equals(tag + "onlinePayCancel")) {
            Logger.debug("TAG_ONLINE_PAY_CANCEL = " + loadingEvent);
            callBackCode = loadingEvent.getCallBackCode();
            // Cancel-dialog outcomes: 1 takes a new uid and 2 does nothing. 4 runs the same
            // completion as onRechargeDone, reloading cards for gift-type-1 rules, after showing
            // the recharge dialog again.
            switch (callBackCode) {
                case 1:
                    uid = NumberUtils.generateTimestampId();

                    break;
                case 2:
                    break;
                case 4:
                    Logger.debug("selectedChargeRule = " + selectedRule);
                    showRechargeLoading(1);

                    if (selectedRule != null && selectedRule.getGiftType() == 1) {
                        String tagChild = "getShoppingCard";
                        tagChild = this.tag + tagChild;

                        CustomerUtils.loadShoppingCards(sdkCustomer.getUid(), tagChild);

                        addHandlerTag(tagChild);

                        showLoadingDefault();
                    } else {
                        finishRecharge(shoppingCardList);

                        final int loadingDoneStringID = refundMoney == null ? R.string.customer_recharge_success : R.string.customer_refund_success;
                        // Posting through leftIv queues the success event on the UI thread instead
                        // of sending it immediately.
                        leftIv.post(new Runnable() {
                            @Override
                            public void run() {
                                payHandler.postResourceEvent((CustomerRechargeActivity.this.tag + "customerRecharge"), loadingDoneStringID);
                            }
                        });
                    }

                    break;
            }
        }
    }

    private void updatePayMethod(SdkTicketPayment sdkTicketPayment) {
        // Switches to the first configured method whose code matches the reported one. A null
        // payment or no match keeps the current method.
        if (sdkTicketPayment != null) {
            int payMethodCode = sdkTicketPayment.getPayMethodCode();
            for (SdkCustomerPayMethod customerPayMethod : RamStatic.customerPayMethods) {
                if (payMethodCode == customerPayMethod.getCode()) {
                    sdkCustomerPayMethod = customerPayMethod;
                    Logger.log("chl", " sdkCustomerPayMethod name = " + sdkCustomerPayMethod.getName());
                    break;
                }
            }
        }
    }
}
