/*
 * Lets a cashier pick a shopping-card charge rule for a customer and pay for it, then reloads the
 * customer's cards and prints a receipt. Rules come from the local chargerule table in shouldInit.
 * Tapping a row selects or deselects a rule and renews the payment id uid. Confirm opens a
 * pay-info screen, and onActivityResult then starts a device payment, a scan step or
 * submitRecharge. Replies reach onHttpRespond on the bus and are matched by tag against
 * handlerTags. onLoadingEvent turns dialog callbacks into finishing with a result or cancelling a
 * payment.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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
import cn.valririo.www.log.Logger;
import cn.valririo.www.hardware.payment_equipment.PaymentResult;
import cn.valririo.www.hardware.receipt.LoadingSuccessEvent;
import cn.valririo.www.hardware.printer.receipt.CustomerRechargeReceipt;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.http.vo.ApiRespondData;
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
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerCategory;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkOnlinePayCancelResult;
import cn.valririo.www.vo.SdkShoppingCard;
import cn.valririo.www.vo.SdkTicketPayment;

import com.android.volley.DefaultRetryPolicy;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.grantland.widget.AutofitTextView;

/**
 * 购物卡购买页
 */

public class BuyShoppingCardActivity extends BaseActivity {
    @Bind(R.id.card_ls)
    ListView cardLs;
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_tv)
    TextView rightTv;
    @Bind(R.id.amount_tv)
    TextView amountTv;
    @Bind(R.id.buy_tv)
    TextView buyTv;
    @Bind(R.id.confirm_ll)
    LinearLayout confirmLl;

    /**
     * Built in shouldInit on the same list as shoppingCards, and tracks which rule is toggled on.
     */
    private RechargeRuleAdapter ruleAdapter;
    /**
     * The rule whose require and gift amounts are charged; set to null when the tapped rule is
     * toggled off.
     */
    private ChargeRule selectedRule;
    /**
     * Guiders from the pay-info result: the whole list in multi-guider mode, otherwise at most one
     * guider or null.
     */
    private List<SdkGuider> sdkGuiders;

    private SdkCustomer sdkCustomer;
    /**
     * Cards from the latest reload, filtered to locally enabled rules and sorted; null until a
     * reload finishes, and returned to the caller on finish.
     */
    private List<SdkShoppingCard> shoppingCardList;
    /**
     * Rows of the list in order; a tapped position indexes straight into it.
     */
    private List<ChargeRule> shoppingCards;

    private Integer customerRechargeToHeadquarter = RamStatic.userOption.getCustomerRechargeToHeadquarter();
    /**
     * Its pollEnabled flag decides whether submitRecharge opens a loading dialog, and its
     * loadingView is replaced each time a dialog is shown.
     */
    OnlinePayStatusHandler payHandler;
    // 是否需要打印
    private boolean have2Print;

    // 扫码付款时的付款码
    private String payCode = null;
    // 充值请求的时间
    private String datetime = null;
    /**
     * Defaults to the first configured method until the pay-info or device result replaces it.
     */
    private SdkCustomerPayMethod sdkCustomerPayMethod = RamStatic.customerPayMethods.get(0);
    /**
     * Payment id sent with each recharge; 0 until a row is tapped, and renewed whenever a new
     * attempt must not reuse it.
     */
    private long uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_customer_buy_shopping_card);
        ButterKnife.bind(this);
        // Needed before any request is sent, since onHttpRespond and onLoadingEvent only receive
        // events while registered.
        registerBus();

        titleTv.setText(R.string.customer_detail_buy_shopping_card);
        // Read before shouldInit, which uses the customer's category to filter rules.
        sdkCustomer = (SdkCustomer) getIntent().getSerializableExtra("sdkCustomer");

        cardLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The amount is shown first and then reset if the tap turned the rule off.
                selectedRule = shoppingCards.get(position);
                amountTv.setText(CurrencyConfig.currencySymbol + NumberUtils.formatMoney(selectedRule.getRequireAmount()));
                // toggleRule returns false when this tap deselects the rule, so selection and
                // amount go back to none and 0.00.
                if (!ruleAdapter.toggleRule(selectedRule)) {
                    selectedRule = null;
                    amountTv.setText(CurrencyConfig.currencySymbol + "0.00");
                }

                // 重新生成充值支付标识
                uid = NumberUtils.generateTimestampId();
            }
        });

        payHandler = new OnlinePayStatusHandler(BuyShoppingCardActivity.this) {
            @Override
            public void queryPayResult(String payResultCode) {
                // Turning polling off before resending with the stored payCode keeps
                // submitRecharge from opening a second loading dialog.
                pollEnabled = false;

                submitRecharge(payCode);
            }

            @Override
            public void onPayFinished(String message) {
                // 支付成功后刷新用户购物卡
                String tag = BuyShoppingCardActivity.this.tag + "getShoppingCard";
                // The reload reply comes back to onHttpRespond under the getShoppingCard tag,
                // which books the recharge and prints.
                CustomerUtils.loadShoppingCards(BuyShoppingCardActivity.this.sdkCustomer.getUid(), tag);
                BuyShoppingCardActivity.this.addHandlerTag(tag);
            }
        };
    }

    @Override
    protected boolean shouldInit() {
        // The adapter is created here rather than in onCreate; it gets the list view and the
        // active instance along with the rules.
        shoppingCards = getShoppingCards();
        ruleAdapter = new RechargeRuleAdapter(shoppingCards, cardLs, activeInstance);
        cardLs.setAdapter(ruleAdapter);

        return super.shouldInit();
    }

    // 点击确定购买
    @OnClick(R.id.confirm_ll)
    public void onClick() {
        if (selectedRule != null) {
            // Passes the rule amount and the current guiders, and flags single-guider mode as the
            // negation of isMultiGuider.
            ActivityLauncher.openPayInfo(this, selectedRule.getRequireAmount(), 2, !SettingsLoader.isMultiGuider, sdkGuiders);
        } else {
            sendCode(R.string.select_shopping_card_first);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 39 is the pay-info result, carrying pay method, guiders and the print
        // choice.
        if (requestCode == 39) {
            if (resultCode == RESULT_OK) {
                sdkCustomerPayMethod = (SdkCustomerPayMethod) data.getSerializableExtra("payType");
                if (SettingsLoader.isMultiGuider) {
                    // The guider list is kept whole only when isMultiGuider is set. Otherwise a
                    // single guider is kept, and only if it has a non-zero uid.
                    sdkGuiders = (List<SdkGuider>) data.getSerializableExtra("sdkGuiders");
                } else {
                    SdkGuider singleGuider = (SdkGuider) data.getSerializableExtra("singleGuider");
                    if ((singleGuider != null) && singleGuider.getUid() != 0) {
                        sdkGuiders = new ArrayList<>(1);
                        sdkGuiders.add(singleGuider);
                    } else {
                        sdkGuiders = null;
                    }
                }
                // Printing stays on when the extra is missing.
                have2Print = data.getBooleanExtra("have2Print", true);

                Integer payMethodCode = sdkCustomerPayMethod.getCode();
                // Goes to the payment device when flagSl is set and either the code is 3 on a
                // company setting other than the named one, or the code is in
                // devicePayMethodCodes. For example, code 3 with flagSl set and a different
                // company is sent to the device. The method returns even when the login check
                // fails, so no recharge is posted then.
                if (((payMethodCode == 3 && !SettingsLoader.company.equals("sunmi")) || RamStatic.devicePayMethodCodes.contains(payMethodCode)) && PosConstants.flagSl) {
                    if (checkLoginOrPrompt()) {
                        CheckoutPayLauncher.startPayment(BuyShoppingCardActivity.this, uid,
                                selectedRule.getRequireAmount(), sdkCustomerPayMethod, null, null, 16845);
                    }
                    return;
                }

                // Clearing payCode makes submitRecharge open the scan screen for scan-type
                // methods; other methods post the recharge straight away.
                payCode = null;
                payHandler.pollEnabled = true;
                submitRecharge(payCode);
            }

            // 扫码返回的付款码
        } else if (requestCode == 220 || requestCode == 221) {
            if (resultCode == RESULT_OK) {
                // Kept in the field so queryPayResult can resend the same code.
                payCode = data.getStringExtra("data");
                payHandler.pollEnabled = true;
                submitRecharge(payCode);
            }
        } else if (requestCode == 16841) {
            Logger.debug("resultCode = " + resultCode);
            // Read before the result check because a failed result may come without data.
            PaymentResult payResultData = data == null ? null : (PaymentResult) data.getSerializableExtra("payResultData");
            if (RESULT_OK == resultCode) {
                sendCode(R.string.pay_success);
                SdkTicketPayment ticketPayment = (SdkTicketPayment) data.getSerializableExtra("pay_type");
                // Records the method the device reports, so the recharge request and receipt use
                // it.
                updatePayMethodFromTicket(ticketPayment);

                payCode = null;
                payHandler.pollEnabled = true;
                submitRecharge(payCode);
            } else {
                if (payResultData != null) {
                    sendMessage(payResultData.getErrorMsg());
                }

                // 重新生成充值支付标识
                uid = NumberUtils.generateTimestampId();
            }
        }
    }

    /**
     * Resolves the category uid in order: the category object's uid, else a non-zero
     * customerCategoryUid, else 0. The query keeps rules that are unexpired, enabled and of charge
     * type 1, for category 0 or the customer's own category. For example, a customer in category 5
     * sees rules for categories 0 and 5, with the largest require amount first.
     */
    private List<ChargeRule> getShoppingCards() {
        List<ChargeRule> chargeRules = new ArrayList<>();
        ChargeRuleDao chargeRuleDao = ChargeRuleDao.getInstance();

        long cateUid = 0;
        SdkCustomerCategory sdkCustomerCategory = sdkCustomer.getSdkCustomerCategory();
        if (sdkCustomerCategory != null) {
            cateUid = sdkCustomer.getSdkCustomerCategory().getUid();
        } else {
            if (sdkCustomer.getCustomerCategoryUid() != 0) {
                cateUid = sdkCustomer.getCustomerCategoryUid();
            }
        }

        String sql = "(expiredDate IS NULL OR expiredDate>=?) AND cr.enable=1 AND cr.chargeType=? AND (cr.customerCategoryUid=0 OR cr.customerCategoryUid=?)";
        // The current date-time is compared as a string with expiredDate, and a null expiredDate
        // never expires.
        String[] selectionArgs = new String[]{DateUtils.getDateTimeString(), "1", "" + cateUid};

        Cursor cursor = DatabaseHelper.getDatabase().query("chargerule AS cr", null, sql, selectionArgs, null, null, "requireAmount DESC");
        Logger.debug("cursor = " + cursor.getCount());
        return chargeRuleDao.fromCursor(cursor);
    }

    /**
     * Style 1 is used for codes 11 and 13 and style 0 otherwise. The dialog uses the recharge tag,
     * the same tag that recharge events carry in onLoadingEvent.
     */
    private void showRechargeLoading(int payMethodCode) {
        int style = 0;
        if (payMethodCode == 11 || payMethodCode == 13) {
            style = 1;
        }
        payHandler.loadingView = LoadingDialog.newInstanceWithCount(tag + "customerRecharge", ViewHelper.getString(R.string.customer_recharge), style, 10);
        payHandler.loadingView.showFromActivity(BuyShoppingCardActivity.this);
    }

    /**
     * Returns false when it only opened the scan screen for a missing code, and true once a
     * request is queued.
     */
    private boolean submitRecharge(String payCode) {
        Integer payMethodCode = sdkCustomerPayMethod.getCode();

        // 扫码支付需要先获取付款码，没有付款码时先打开付款页
        if ((payMethodCode == 11 || payMethodCode == 13 || sdkCustomerPayMethod.isGeneralOpenPay())
                && payCode == null) {
            ActivityLauncher.openCheckoutByDevice(BuyShoppingCardActivity.this, sdkCustomerPayMethod, selectedRule.getRequireAmount(), false);
            return false;
        }

        String tag = BuyShoppingCardActivity.this.tag + "customerRecharge";
        // A fresh copy, so the shared default params are not changed.
        Map<String, Object> paramMap = new HashMap<>(HttpConfig.defaultParams);

        String rechargeMoney = NumberUtils.formatMoney(selectedRule.getRequireAmount());
        String giftMoney = NumberUtils.formatMoney(selectedRule.getGiftAmount());
        if (SettingsLoader.isMultiGuider) {
            List<SdkSaleGuider> saleGuiders = null;
            // With no guiders the list stays null.
            if (ListUtil.isNotEmpty(sdkGuiders)) {
                saleGuiders = new ArrayList<>(sdkGuiders.size());
                for (SdkGuider guider : sdkGuiders) {
                    SdkSaleGuider saleGuider = new SdkSaleGuider();
                    saleGuider.setGuiderUid(guider.getUid());
                    saleGuider.setGuiderName(guider.getName());
                    saleGuider.setGuiderJobNumber(guider.getJobNumber());
                    saleGuider.setGuiderType(SaleGuiderType.RANDOM.toString());
                    // Each guider is sent as type RANDOM with append mode 0.
                    saleGuider.setAppendMode(0);

                    SdkSchemeCommission sdkSchemeCommission = new SdkSchemeCommission();
                    sdkSchemeCommission.setGuiderType(SaleGuiderType.RANDOM.toString());
                    sdkSchemeCommission.setCommissionRuleSourceType(CommissionRuleSourceType.SHOPPINGCARD_RECHARGE.toString());

                    List<SdkSchemeCommission> sdkSchemeCommissions = new ArrayList<>(1);
                    sdkSchemeCommissions.add(sdkSchemeCommission);
                    saleGuider.setSdkSchemeCommissions(sdkSchemeCommissions);
                    saleGuiders.add(saleGuider);
                }
            }
            // Under isMultiGuider every guider is sent with a single commission entry for card
            // recharge. The key is put even when the list is null.
            paramMap.put("saleGuiderList", saleGuiders);
        } else {
            if (ListUtil.isNotEmpty(sdkGuiders)) {
                // Without isMultiGuider only the first guider's uid is sent.
                paramMap.put("guiderUid", sdkGuiders.get(0).getUid());
            }
        }

        String payMethod = sdkCustomerPayMethod.getApiName();
        // Code 13 sends a fixed method name instead of the method's API name.
        if (sdkCustomerPayMethod.getCode() == 13) {
            payMethod = "微信";
        }
        // Kept for the receipt printed after the card reload.
        datetime = DateUtils.getDateTimeString();

        paramMap.put("customerUid", sdkCustomer.getUid());
        paramMap.put("rechargeMoney", rechargeMoney);
        paramMap.put("giftMoney", giftMoney);
        paramMap.put("cashierUid", RamStatic.cashierData.getLoginCashier().getUid());
        paramMap.put("payMethod", payMethod);
        paramMap.put("datetime", datetime);
        // 0L stands for no rule.
        paramMap.put("chargeRuleUid", selectedRule == null ? 0L : selectedRule.getUid());
        paramMap.put("uid", uid);
        paramMap.put("payMethodCode", payMethodCode);

        // Scan-type methods use online pay. With isPointRuleV2 the whole parameter map goes as
        // JSON through OnlinePayApi; otherwise it goes as extraData to the scan-client endpoint.
        if (payMethodCode == 11 || payMethodCode == 13 || sdkCustomerPayMethod.isGeneralOpenPay()) {
            // 新一代扫码付款的流程
            if (SettingsLoader.isPointRuleV2) {
                String paramsJson = JsonUtil.getInstance().toJson(paramMap);
                DefaultRetryPolicy defaultRetryPolicy = ApiRequest.retryPolicyForOnlinePay();
                // The formatted money string is parsed back to a number, or zero if parsing fails.
                OnlinePayApi.payOnlineFull(uid, payCode, NumberUtils.parseOrZero(rechargeMoney), payMethodCode, null, "customerrecharge", paramsJson, tag, defaultRetryPolicy);
            } else {
                String payMethodName = sdkCustomerPayMethod.getName();
                String url = HttpConfig.buildUrl(HttpConfig.apiRoot, "pos/v1/UnifiedPayment/PosScanClient");
                Logger.debug("DDDDDD url = " + url);

                Map<String, Object> scanParams = new HashMap<>(HttpConfig.defaultParams);
                // The payment id is uid as a string, the same value sent as uid inside extraData.
                String paymentId = "" + uid;
                scanParams.put("totalAmount", rechargeMoney);
                scanParams.put("paymentId", paymentId);
                scanParams.put("paymethod", payMethodName);
                scanParams.put("code", payCode);
                scanParams.put("extraData", JsonUtil.getInstance().toJson(paramMap));
                scanParams.put("businessType", "customerrecharge");
                // The cashier number is added only when a logged-in cashier exists.
                if (RamStatic.cashierData != null && RamStatic.cashierData.getLoginCashier() != null) {
                    scanParams.put("cashierNumber", RamStatic.cashierData.getLoginCashier().getJobNumber());
                }

                ApiRequest scanRequest = new ApiRequest(url, scanParams, null, tag);
                scanRequest.setRetryPolicy(ApiRequest.retryPolicyForScanPay());

                RequestQueue.getRequestQueue().add(scanRequest);
            }
        } else {
            // Other methods post the recharge directly to the customer recharge endpoint with the
            // recharge retry policy.
            String url = HttpConfig.buildUrl("auth/pad/customer/recharge/");
            Logger.debug("DDDDDD url = " + url);
            ApiRequest apiRequest = new ApiRequest(url, paramMap, null, tag);
            apiRequest.setRetryPolicy(ApiRequest.retryPolicyForRecharge());

            RequestQueue.getRequestQueue().add(apiRequest);
        }
        // Without this tag, onHttpRespond would drop the reply.
        addHandlerTag(tag);

        // Only the first submit shows the dialog, because queryPayResult turns pollEnabled off
        // before resending.
        if (payHandler.pollEnabled) {
            // 转圈圈加载动画
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showRechargeLoading(payMethodCode);
                }
            });
        }

        return true;
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData apiRespondData) {
        String tag = apiRespondData.getTag();
        // Replies for other screens or unregistered tags are ignored.
        if (!handlerTags.contains(tag)) {
            return;
        }

        if (!apiRespondData.isSuccess()) {
            // A failure with no network error is a server-side rejection. A failed card reload is
            // reported under the recharge tag, so it reaches the recharge branch of
            // onLoadingEvent, and uid is renewed so the next attempt uses a new id.
            if (apiRespondData.getVolleyError() == null) {
                if (tag.contains("getShoppingCard")) {
                    // 获取购物卡失败时按充值结果提示
                    tag = this.tag + "customerRecharge";
                }

                uid = NumberUtils.generateTimestampId();
                payHandler.postErrorEvent(tag, apiRespondData.getAllErrorMessage());

                return;
            }

            // A network failure closes both the loading state and the recharge dialog; the warning
            // dialog shows only while the activity is active, otherwise a short message is sent.
            hideLoading();
            // 关闭转圈圈加载动画
            payHandler.loadingView.dismissAllowingStateLoss();
            if (isActive()) {
                NetWarningDialog netWarningDialog = NetWarningDialog.newInstance();
                netWarningDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                    @Override
                    public void onResult(Intent data) {
                    }

                    @Override
                    public void onCancelled() {
                    }

                    @Override
                    public void onDismissed() {

                    }
                });
                netWarningDialog.showFromActivity(BuyShoppingCardActivity.this);
            } else {
                sendCode(R.string.net_error_warning);
            }

            return;
        }

        if (tag.contains("customerRecharge")) {
            Integer payMethodCode = sdkCustomerPayMethod.getCode();

            // 充值成功
            if (SettingsLoader.isPointRuleV2 &&
                    (payMethodCode == 11
                            || payMethodCode == 13
                            || sdkCustomerPayMethod.isGeneralOpenPay())) {
                // With isPointRuleV2, scan-type replies are passed to the pay handler in mode 0,
                // which decides success, waiting or failure; all other replies go straight to a
                // card reload.
                payHandler.handlePayStatus(apiRespondData, tag, 0);
            } else {
                //充值成功再获取会员数据
                String rechargeGetCardTag = this.tag + "getShoppingCard";
                CustomerUtils.loadShoppingCards(sdkCustomer.getUid(), rechargeGetCardTag);
                addHandlerTag(rechargeGetCardTag);
            }

        } else if (tag.contains("getShoppingCard")) {
            // Keeps only cards whose rule uid matches an enabled row in the local shopping-card
            // table; a null or empty result gives an empty list.
            hideLoading();

            List<SdkShoppingCard> shoppingCards;
            SdkShoppingCard[] shoppingCardList = (SdkShoppingCard[]) apiRespondData.getResult();
            if (shoppingCardList != null && shoppingCardList.length > 0) {
                shoppingCards = new ArrayList<>(shoppingCardList.length);
                ShoppingCardDao shoppingCardDao = ShoppingCardDao.getInstance();
                for (SdkShoppingCard shoppingCard : shoppingCardList) {
                    List<?> shoppingCardRules = shoppingCardDao.query("uid=? AND enable=1", new String[]{shoppingCard.getShoppingCardRuleUid() + ""});
                    if (shoppingCardRules.size() > 0) {
                        shoppingCards.add(shoppingCard);
                    }
                }
            } else {
                shoppingCards = new ArrayList<>(0);
            }

            CustomerUtils.sortShoppingCards(shoppingCards);
            BuyShoppingCardActivity.this.shoppingCardList = shoppingCards;

            BigDecimal rechargeMoney = selectedRule.getRequireAmount();
            BigDecimal rechargeGiftMoney = selectedRule.getGiftAmount();
            // Books the require and gift amounts with the pay method into the cashier's takings.
            RamStatic.cashierData.chargeCustomerMoney(rechargeMoney, rechargeGiftMoney, sdkCustomerPayMethod);

            // 打印小票
            if (have2Print) {
                CustomerRechargeReceipt rechargeReceiptEvent = new CustomerRechargeReceipt(RamStatic.cashierData,
                        sdkCustomer, sdkCustomer.getMoney(), rechargeMoney, rechargeGiftMoney, datetime);
                rechargeReceiptEvent.setSdkGuiders(sdkGuiders);
                rechargeReceiptEvent.setChargeRule(selectedRule);

                rechargeReceiptEvent.setSdkShoppingCards(shoppingCards);
                String payTypeName = sdkCustomerPayMethod.getDisplayName();
                rechargeReceiptEvent.setPayType(payTypeName);
                PrintService.getInstance().addPrintJob(rechargeReceiptEvent);
            } else if (sdkCustomerPayMethod.getCode() == 1){
                LoadingSuccessEvent loadingSuccessEvent = LoadingSuccessEvent.create();
                PrintService.getInstance().addPrintJob(loadingSuccessEvent);
            }

            // Passes the amount, method and payment id uid to the third-party step.
            CustomerUtils.payByThirdParty(selectedRule.getRequireAmount(), sdkCustomerPayMethod, uid, "购物卡购买");
            // Posted under the recharge tag so onLoadingEvent handles the success on that tag.
            payHandler.postResourceEvent(this.tag + "customerRecharge", R.string.customer_recharge_success);

        } else if (tag.equals(this.tag + "onlinePayCancel")) {
            // Removed at once, so a repeated cancel reply is ignored.
            handlerTags.remove(tag);

            if (SettingsLoader.isPointRuleV2) {
                // Mode 1 lets the handler read the reply as a cancel result.
                payHandler.handlePayStatus(apiRespondData, tag, 1);
            } else {
                SdkOnlinePayCancelResult cancelResult = (SdkOnlinePayCancelResult) apiRespondData.getResult();
                Logger.debug("cancelResult = " + cancelResult);

                // Already paid counts as success; cancelled or no result counts as cancelled.
                if (cancelResult != null) {
                    LogWriter.getInstance().log("取消支付的结果：" + JsonUtil.getInstance().toJson(cancelResult));
                    if (cancelResult.isPayed()) {
                        payHandler.postSuccessEvent(tag, ViewHelper.getString(R.string.pay_success_already));
                    } else {
                        payHandler.postResourceEvent(tag, R.string.pay_cancel_already);
                    }
                } else {
                    LogWriter.getInstance().log("取消支付的结果：" + getString(R.string.pay_cancel_already));
                    payHandler.postResourceEvent(tag, R.string.pay_cancel_already);
                }
            }
        }
    }

    /**
     * Handles dialog callbacks. On the recharge tag, callback code 1 returns the customer and
     * reloaded cards and finishes, and action code 1 starts a cancel. On the cancel tag, the
     * callback code picks the next step.
     */
    @Subscribe
    public void onLoadingEvent(LoadingEvent loadingEvent) {
        String tag = loadingEvent.getTag();

        if (tag.contains("customerRecharge")) {
            int callBackCode = loadingEvent.getCallBackCode();
            if (callBackCode == 1) {
                Intent data = new Intent();
                data.putExtra("sdkCustomer", sdkCustomer);
                data.putExtra("shoppingCard", (Serializable) shoppingCardList);
                setResult(RESULT_OK, data);

                finish();
            }

            if (loadingEvent.getActionCode() == 1) {
                // Outstanding recharge requests are dropped before the cancel dialog replaces the
                // loading view.
                RequestQueue.getRequestQueue().cancelAll(this.tag + "customerRecharge");

                payHandler.loadingView = LoadingDialog.newInstanceWithMsg(this.tag + "onlinePayCancel", ViewHelper.getString(R.string.cancel));
                payHandler.loadingView.showFromActivity(BuyShoppingCardActivity.this);
                // The cancel uses the current uid, so it targets the same payment that was
                // submitted.
                payHandler.cancelOnlinePayment(uid, sdkCustomerPayMethod.getCode());

                addHandlerTag(this.tag + "onlinePayCancel");
            }

            // 取消订单的回调
        } else if (tag.equals(this.tag + "onlinePayCancel")) {
            Logger.debug("TAG_ONLINE_PAY_CANCEL = " + loadingEvent);
            int callBackCode = loadingEvent.getCallBackCode();

            // Code 1 gets a new id, code 2 does nothing, and code 4 reloads cards to confirm the
            // result.
            if (callBackCode == 1) {
                // 为已经支付提供再次充值机会
                uid = NumberUtils.generateTimestampId();

            } else if (callBackCode == 2) {

            } else if (callBackCode == 4) {
                // 取消后重新获取购物卡确认充值结果
                showRechargeLoading(1);

                String peopleCheckTag = this.tag + "getShoppingCard";
                CustomerUtils.loadShoppingCards(sdkCustomer.getUid(), peopleCheckTag);
                addHandlerTag(peopleCheckTag);
            }
        }
    }

    /**
     * Checks every configured method, so the last one matching the ticket's code wins; a null
     * ticket or no match keeps the current method.
     */
    private void updatePayMethodFromTicket(SdkTicketPayment sdkTicketPayment) {
        if (sdkTicketPayment != null) {
            int payMethodCode = sdkTicketPayment.getPayMethodCode();
            for (SdkCustomerPayMethod sdkCustomerPayMethod : RamStatic.customerPayMethods) {
                if (payMethodCode == sdkCustomerPayMethod.getCode()) {
                    this.sdkCustomerPayMethod = sdkCustomerPayMethod;
                    Logger.debug("chl", " sdkCustomerPayMethod name = " + this.sdkCustomerPayMethod.getName());
                }
            }
        }
    }

}
