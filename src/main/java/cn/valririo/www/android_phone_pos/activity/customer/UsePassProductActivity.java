/*
 * Lets a cashier spend some uses of a customer's pass product and books them as a ticket. onCreate
 * reads the customer and pass from the intent and computes the uses left. It wires a number
 * keyboard whose OK action checks the count, resolves the product or promotion combo the pass
 * covers, and then asks for the password or fetches the customer's pass products from the server.
 * The server reply re-checks the count, payWithProduct or payWithCombo loads the shared selling
 * data, showResults checks out a TicketSession, and onLoadingEvent saves it and returns the new
 * balance through completeUse.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.checkout.promotion.PassProduct;
import cn.garravan.valririo.sync.entity.SyncCustomerPassProduct;
import cn.valririo.www.android_phone_pos.activity.comm.GenNumberKeyboardFragment;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.comm.NetWarningDialog;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseSlideActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.checkout.CheckoutCallback;
import cn.valririo.www.checkout.TicketSession;
import cn.valririo.www.customer.CustomerUtils;
import cn.valririo.www.database.CustomerPassProductDao;
import cn.valririo.www.database.ProductDb;
import cn.valririo.www.database.PromotionComboGroupDao;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.network.NetworkUtil;
import cn.valririo.www.manager.PriceChangeLogger;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.CheckedPassProduct;
import cn.valririo.www.mo.CustomerAttachedInfo;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkPromotionCombo;
import cn.valririo.www.vo.SdkPromotionComboGroup;
import cn.valririo.www.vo.SdkTicketPayment;

import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class UsePassProductActivity extends BaseSlideActivity {
    @Bind(R.id.use_time_tv)
    TextView useTimeTv;
    @Bind(R.id.guider_tv)
    TextView guiderTv;
    @Bind(R.id.guider_ll)
    LinearLayout guiderLl;
    @Bind(R.id.print_cb)
    CheckBox printCb;
    @Bind(R.id.print_ll)
    LinearLayout printLl;
    @Bind(R.id.keyboard_fl)
    FrameLayout keyboardFl;
    @Bind(R.id.root_ll)
    LinearLayout rootLl;
    @Bind(R.id.pass_product_name_tv)
    TextView passProductNameTv;

    private PassProduct passProduct;
    /**
     * Uses still allowed. When usage is not limited by period this is the pass balance; otherwise
     * it is the period limit minus the uses already counted in this period.
     */
    private int remainingTimes;
    private CheckedPassProduct checkedPassProduct;
    private GenNumberKeyboardFragment keyboardFragment;
    /**
     * Count parsed from the keyboard input on OK; zero and counts above remainingTimes are
     * rejected before anything else runs.
     */
    private Integer selectedTimes;
    private List<SdkGuider> sdkGuiders;
    /**
     * Set only when the pass covers a single product (productUid non-zero); comboGroup and
     * comboList are set instead when it covers a promotion combo.
     */
    private SdkProduct sdkProduct;
    private SdkPromotionComboGroup comboGroup;
    private List<SdkPromotionCombo> comboList;
    private SdkCustomer sdkCustomer;
    /**
     * True when the store option demands customer pay auth and this customer has a password; the
     * password screen then runs before the server check.
     */
    private boolean needsPasswordAuth = false;
    /**
     * Ticket built in showResults and saved in onLoadingEvent; it stays null until a type 19
     * refresh event with products arrives.
     */
    TicketSession checkout;
    /**
     * Waiting dialog tagged tag + "waitPay"; the checkout callbacks post their result only while
     * it is non-null.
     */
    private LoadingDialog waitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_use_pass_product);
        ButterKnife.bind(this);
        registerBus();
        sdkCustomer = (SdkCustomer) getIntent().getSerializableExtra("sdkCustomer");
        checkedPassProduct = (CheckedPassProduct) getIntent().getSerializableExtra("passProduct");
        // When the checked pass product carries no pass, the screen shows an error and closes
        // before reading anything from it.
        passProduct = checkedPassProduct.getPassProduct();
        if (passProduct == null) {
            sendCode(R.string.pass_product_not_found);
            finish();
            return;
        }

        int limitType = passProduct.getUsageLimitType();
        // Limit type 0 counts only the total balance. For a period limit, for example 3 uses per
        // day with 1 used since the count start, remainingTimes is 3 - 1 = 2.
        if (limitType == 0) {
            remainingTimes = passProduct.getAvailableTimes();
        } else {
            int usedTimes = checkedPassProduct.getUseTimesFromCountStartTime();
            remainingTimes = passProduct.getUsageLimitTimes() - usedTimes;
        }

        passProductNameTv.setText(passProduct.getDescription());
        if (RamStatic.userOption.getCustomerPayAuth() == 1 && sdkCustomer != null && !StringUtils.isNullOrEmpty(sdkCustomer.getPassword())) {
            needsPasswordAuth = true;
        }
        keyboardFragment = new GenNumberKeyboardFragment();
        keyboardFragment.applyMode(9);
        keyboardFragment.setInputType(1);
        // The keyboard fragment goes into keyboard_fl, and its OK key drives the whole use flow
        // through the listener below.
        getFragmentManager().beginTransaction().add(R.id.keyboard_fl, keyboardFragment, keyboardFragment.getClass().getName()).commit();
        keyboardFragment.setActionListener(new GenNumberKeyboardFragment.ActionListener() {
            @Override
            public void onAction(String input) {
                // Spending a pass needs the server, so with no network the action shows a warning,
                // writes a log line and stops.
                if (!NetworkUtil.isNetworkAvailable()) {
                    NetWarningDialog.newInstance().showFromActivity(UsePassProductActivity.this);
                    PriceChangeLogger.write("次卡消费网络出错");
                    return;
                }

                String useTimeStr = useTimeTv.getText().toString();

                if (StringUtils.isNullOrEmpty(useTimeStr)) {
                    sendCode(R.string.input_null);
                    return;
                }

                // parseInt expects the keyboard to have produced only digits; the empty case is
                // caught just above.
                selectedTimes = Integer.parseInt(useTimeStr);
                if (selectedTimes == 0) {
                    sendCode(R.string.not_select_product);
                    return;
                }

                // A balance-only pass gets a plain quantity error. A period-limited pass gets a
                // message naming the period (1 day, 2 week, 3 month), the limit, the uses so far
                // and the uses left.
                if (selectedTimes > remainingTimes) {
                    if (passProduct.getUsageLimitType() == 0) {
                        sendCode(R.string.qty_error);
                    } else {
                        StringBuilder sb = new StringBuilder(32);
                        sb.append("超过使用次数：");
                        switch (passProduct.getUsageLimitType()) {
                            case 1:
                                sb.append("每日限制使用");
                                break;
                            case 2:
                                sb.append("每星期限制使用");
                                break;
                            case 3:
                                sb.append("每月限制使用");
                                break;
                        }
                        sb.append(passProduct.getUsageLimitTimes()).append("次").
                                append("，已经使用").
                                append(checkedPassProduct.getUseTimesFromCountStartTime()).
                                append("次").
                                append("，剩余").
                                append(remainingTimes).
                                append("次");
                        sendMessage(sb.toString());
                    }

                    return;
                }

                // productUid 0 means the pass covers a promotion combo. The cached group whose
                // rule uid matches the pass's rule is found and its combos are loaded from the
                // database; no match or an empty combo list ends the screen.
                if (passProduct.getProductUid() == 0) {
                    List<SdkPromotionComboGroup> groups = RamStatic.shared.loadPromotionComboGroups(false);
                    List<SdkPromotionCombo> combos = null;
                    for (SdkPromotionComboGroup group : groups) {
                        if (group.getSdkPromotionRule().getUid() == passProduct.getPromotionRuleUid()) {
                            combos = PromotionComboGroupDao.getInstance().query("promotionComboGroupUid=?", new String[]{group.getUid() + ""});
                            Logger.debug("combos.size = " + combos.size());
                            if (combos.size() == 0) {
                                sendCode(R.string.combo_product_not_exist);
                                doExit();
                                return;
                            }
                            // The first matching group wins, and the loop stops there.
                            comboGroup = group;
                            comboList = combos;
                            break;
                        }
                    }

                    if (comboGroup == null) {
                        sendCode(R.string.combo_product_not_exist);
                        doExit();
                        return;
                    }
                } else {
                    // Otherwise the pass covers one product, looked up by uid; if it is missing,
                    // the screen stays open with an error.
                    sdkProduct = ProductDb.getInstance().findFirstProduct("uid=?", new String[]{passProduct.getProductUid() + ""});
                    if (sdkProduct == null) {
                        sendMessage(getString(R.string.pass_product_not_found));
                        return;
                    }
                }

                // Both branches end in requestCustomerAttachedInfo: here directly, or in
                // onActivityResult's request code 43 branch, which makes the same call on
                // RESULT_OK.
                if (needsPasswordAuth) {
                    ActivityLauncher.openCustomerPassword(UsePassProductActivity.this, sdkCustomer);
                } else {
                    requestCustomerAttachedInfo();
                }
            }
        });

        keyboardFragment.setInputView(useTimeTv);

        //如果由促销规则激活，则直接按确定
        if (passProduct.getPromotionRuleUid() != 0) {
            // For a rule-activated pass the input views are hidden, because shouldInit presses OK
            // for the user.
            KeyboardUtil.hideKeyboard();
            rootLl.setVisibility(View.INVISIBLE);
            keyboardFl.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected boolean shouldInit() {
        if (passProduct.getPromotionRuleUid() != 0) {
            // Pressing OK runs the keyboard action on whatever useTimeTv holds, and relies on
            // onCreate having already set the listener and the input view.
            keyboardFragment.pressOk();
        }

        return super.shouldInit();
    }

    @OnClick({R.id.guider_ll, R.id.print_ll, R.id.close_ib})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.guider_ll:
                // The current guider selection is passed to the chooser; its reply is handled in
                // onActivityResult's request code 41 branch.
                Intent guiderIntent = new Intent(this, GuiderChooseActivity.class);
                if (sdkGuiders != null) {
                    guiderIntent.putExtra("sdkGuiders", (Serializable) sdkGuiders);
                }
                ActivityLauncher.startForResult41(this, guiderIntent);
                break;
            case R.id.print_ll:
                // Tapping the row toggles the checkbox, whose state later decides whether the
                // ticket uses queue printing.
                printCb.performClick();
                break;

            case R.id.close_ib:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 41) {
            if (resultCode == RESULT_OK) {
                // Guiders picked here are attached to every ticket product in showResults, unless
                // the pass was rule-activated.
                sdkGuiders = (List<SdkGuider>) data.getSerializableExtra("sdkGuiders");
                if (ListUtil.isNotEmpty(sdkGuiders)) {
                    StringBuilder sb = new StringBuilder(32);
                    for (SdkGuider guider : sdkGuiders) {
                        sb.append(guider.getName()).append(", ");
                    }
                    // Names are joined with ", " and the trailing separator is cut off, so "A, B,
                    // " becomes "A, B"; the empty-list branch keeps this delete from running on an
                    // empty builder.
                    sb.delete(sb.length() - 2, sb.length());
                    guiderTv.setText(sb.toString());
                } else {
                    guiderTv.setText("");
                }
            }
        } else if (requestCode == 43) {
            if (resultCode == RESULT_OK) {
                requestCustomerAttachedInfo();
            } else {
                // A cancelled password check ends the screen only for a rule-activated pass, whose
                // input views are hidden; otherwise the user can press OK again.
                if (passProduct.getPromotionRuleUid() != 0) {
                    RamStatic.shared.restoreSellingState();
                    doExit();
                }
            }
        } else if (requestCode == 10) {
            if (resultCode == RESULT_OK) {
                // On OK the waiting dialog is shown again, so the checkout callbacks, which need
                // waitDialog to be non-null, can report. On cancel the sale saved before paying is
                // restored and the screen closes.
                waitDialog = LoadingDialog.newInstanceWithMsg(tag + "waitPay", getString(R.string.paying));
                waitDialog.showFromActivity(this);
            } else if (resultCode == RESULT_CANCELED) {
                RamStatic.shared.restoreSellingState();
                doExit();
            }
        }
    }

    private void requestCustomerAttachedInfo() {
        showLoadingRes(R.string.refresh_pass_product);
        // onHttpResponse drops any reply whose tag is not registered, so registering tag +
        // "customerAttachedInfo" lets it handle this request's answer.
        String passProductTag = tag + "customerAttachedInfo";
        CustomerUtils.requestAttachedInfo(tag, sdkCustomer.getUid());
        addHandlerTag(passProductTag);
    }

    private void payWithProduct(SdkProduct sdkProduct, BigDecimal qty) {
        waitDialog = LoadingDialog.newInstanceWithMsg(tag + "waitPay", getString(R.string.paying));
        waitDialog.showFromActivity(this);
        // The current sale is saved first, so completeUse or a failed payment can restore it. The
        // shared selling data then gets pass-use mode, the customer, the pass uid and the product
        // at the chosen quantity.
        RamStatic.shared.saveSellingState();
        RamStatic.shared.sellingData.usePassProductOption = 1;
        RamStatic.shared.sellingData.loginMember = sdkCustomer;
        RamStatic.shared.addCustomerPassProductUid(passProduct.getCustomerPassProductUid());
        Product product = new Product(sdkProduct, qty);
        RamStatic.shared.addProduct(product);
    }

    private void payWithCombo() {
        // Same selling setup as payWithProduct, but the products come from the combo selection
        // screen. That screen is opened with the group's name, its price bounds and the combo
        // list, and no waiting dialog is shown here.
        RamStatic.shared.saveSellingState();
        RamStatic.shared.sellingData.usePassProductOption = 1;
        RamStatic.shared.sellingData.loginMember = sdkCustomer;
        RamStatic.shared.addCustomerPassProductUid(passProduct.getCustomerPassProductUid());
        RamStatic.shared.sellingData.promotionCombos = comboList;
        ActivityLauncher.openComboSelect(this, comboGroup.getComboName(), comboList, comboGroup.getComboPrice(), comboGroup.getComboPriceMax(), -1);
    }

    @Subscribe
    public void showResults(RefreshEvent event) {
        // A type 19 refresh with products in resultPlus starts the checkout; a timestamp-based
        // external order uid, the current amount and an empty payment list seed the TicketSession.
        if (event.getType() == 19) {
            List<Product> products = RamStatic.shared.sellingData.resultPlus;
            if (ListUtil.isNotEmpty(products)) {
                RamStatic.shared.externalOrderUid = NumberUtils.generateTimestampId();
                BigDecimal amount = RamStatic.shared.sellingData.amount;
                ArrayList<SdkTicketPayment> sdkTicketPayments = new ArrayList<>();
                checkout = new TicketSession(RamStatic.shared.externalOrderUid, amount, sdkTicketPayments);

                List<Product> cpProducts = new ArrayList<>();
                Product p;
                for (Product product : products) {
                    // Products are deep-copied, so guiders set on the ticket products do not
                    // change the shared selling data.
                    p = product.deepCopy();
                    if (passProduct.getPromotionRuleUid() == 0) {
                        p.setSdkGuiders(sdkGuiders);
                    }
                    cpProducts.add(p);
                }

                checkout.setProducts(cpProducts);
                // The customer is attached with four zero amounts, and tax, service fee and
                // rounding are taken from the current discount result.
                checkout.setCustomerInfo(sdkCustomer, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO);
                checkout.setUseQueuePrint(printCb.isChecked());
                checkout.setTaxFee(RamStatic.shared.sellingData.discountResult.getTaxFee());
                checkout.setServiceFee(RamStatic.shared.sellingData.discountResult.getServiceFee());
                checkout.setRounding(RamStatic.shared.sellingData.discountResult.getRounding());
                checkout.checkout();
                // Only a checkout left pending online pay is submitted. The callbacks post, on the
                // UI thread, a LoadingEvent tagged waitPay with status 1 on success or 2 on
                // failure, and only while waitDialog exists.
                if (checkout.isPendingOnlinePay()) {
                    checkout.submit(new CheckoutCallback() {
                        @Override
                        public void onFinished() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (waitDialog != null) {
                                        LoadingEvent event = new LoadingEvent();
                                        event.setTag(tag + "waitPay");
                                        event.setStatus(1);
                                        event.setMsg(ViewHelper.getString(R.string.pass_product_success));
                                        BusProvider.getInstance().post(event);
                                    }
                                }
                            });
                        }

                        @Override
                        public void error() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (waitDialog != null) {
                                        LoadingEvent event = new LoadingEvent();
                                        event.setTag(tag + "waitPay");
                                        event.setStatus(2);
                                        event.setMsg(getString(R.string.use_pass_product_fail));
                                        BusProvider.getInstance().post(event);
                                    }
                                }
                            });
                        }
                    });
                }
            }
        }
    }

    @Subscribe
    public void onHttpResponse(ApiRespondData respondData) {
        String dataTag = respondData.getTag();
        // Replies for other screens or requests are ignored.
        if (!handlerTags.contains(dataTag)) {
            return;
        }
        Logger.debug("data.tag = " + dataTag + ", isSuccess = " + respondData.isSuccess());
        hideLoading();
        if (respondData.isSuccess()) {
            if (dataTag.equals(tag + "customerAttachedInfo")) {
                CustomerAttachedInfo result = (CustomerAttachedInfo) respondData.getResult();
                List<SyncCustomerPassProduct> passProducts = result.getPassProducts();
                // The list is copied to an array that serves both the matching loop and the local
                // save and rebuild below.
                SyncCustomerPassProduct[] spps = new SyncCustomerPassProduct[passProducts.size()];
                passProducts.toArray(spps);
                for (SyncCustomerPassProduct spp : spps) {
                    if (spp.getUid() == passProduct.getCustomerPassProductUid()) {
                        // The count is read again from useTimeTv and checked against the server's
                        // balance, which may be lower than the local copy, for example 3 requested
                        // against 2 on the server.
                        int useTime = Integer.parseInt(useTimeTv.getText().toString());
                        if (useTime > spp.getAvailableTimes()) {
                            // 服务器剩余次数不足，更新本地次卡并返回
                            sendMessage(getString(R.string.pass_product_lack, spp.getAvailableTimes()));
                            // Every returned pass product is saved, and the sorted list goes back
                            // with result code 1 so the caller can refresh its pass list.
                            for (SyncCustomerPassProduct pp : spps) {
                                CustomerPassProductDao.getInstance().save(pp);
                            }

                            List<PassProduct> passProducts2 = CustomerUtils.matchPassProducts(spps);
                            CustomerUtils.sortPassProducts(passProducts2);

                            Intent updateIntent = new Intent();
                            updateIntent.putExtra("updatePassProducts", (Serializable) passProducts2);
                            setResult(1, updateIntent);
                            finish();
                        } else {
                            // Otherwise the local pass takes the server balance before paying, so
                            // completeUse subtracts from the fresh value.
                            passProduct.setAvailableTimes(spp.getAvailableTimes());
                            CustomerPassProductDao.getInstance().save(passProduct);
                            if (passProduct.getProductUid() != 0) {
                                payWithProduct(sdkProduct, new BigDecimal(useTime));
                            } else {
                                payWithCombo();
                            }
                        }

                        // Only the first record matching the customer pass uid is used; with no
                        // match nothing more happens beyond the loading indicator being hidden.
                        break;
                    }
                }
            }
        } else {
            if (dataTag.equals(tag + "customerAttachedInfo")) {
                sendMessage(respondData.getAllErrorMessage());
            }
        }
    }

    private void completeUse() {
        // Unregistering first stops further bus events from reaching an activity that is about to
        // finish.
        unregisterBus();
        int originTimes = passProduct.getAvailableTimes();
        int useTimes = Integer.parseInt(useTimeTv.getText().toString());
        // The new balance is the pre-use balance minus the used count, for example 10 - 3 = 7.
        int availableTimes = originTimes - useTimes;

        RamStatic.shared.clearDiscountResult();
        // The discount result built for the pass ticket is cleared, and the sale saved in
        // payWithProduct or payWithCombo is restored.
        RamStatic.shared.restoreSellingState();

        if (passProduct.getUsageLimitType() != 0) {
            // Period-limited passes also add this use to the period count, so remainingTimes is
            // correct the next time the screen opens.
            checkedPassProduct.setUseTimesFromCountStartTime(checkedPassProduct.getUseTimesFromCountStartTime() + useTimes);
        }

        Intent data = new Intent();
        // The balance is written to passProduct before checkedPassProduct is put into the result
        // intent.
        passProduct.setAvailableTimes(availableTimes);
        data.putExtra("passProduct", checkedPassProduct);
        setResult(RESULT_OK, data);
        finish();
    }

    @Subscribe
    public void onLoadingEvent(LoadingEvent event) {
        if (event.getTag().equals(tag + "waitPay")) {
            // Callback code 1 counts as a paid ticket: it is saved and printed without coupons and
            // the use completes. Code 2 only restores the sale and leaves the screen open for
            // another try.
            if (event.getCallBackCode() == 1) {
                checkout.setSkipCoupon(true);
                checkout.saveAndPrint();
                completeUse();
            } else if (event.getCallBackCode() == 2) {
                RamStatic.shared.clearDiscountResult();
                RamStatic.shared.restoreSellingState();
            }
        }
    }
}
