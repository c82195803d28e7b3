/*
 * Shows the cashier's end-of-shift summary and carries out the handover. setCashierData builds
 * five groups of HandoverData from RamStatic.cashierData for an expandable list, whose rows draw a
 * share bar against their group's absolute total. OK runs startHandover, which either submits the
 * handover or posts a LoadingEvent at once when offline or tickets remain unuploaded;
 * onHttpRespond turns the server reply into a LoadingEvent. A LoadingEvent with callback code 1 or
 * 4 reaches onLoadingEvent, which saves the handover locally and ends in finishHandover, which
 * queues the receipt, clears the login and closes. Side paths print a sales flow list in the
 * background and, for a demo account, wipe the account and return RESULT_FIRST_USER.
 */
package cn.valririo.www.android_phone_pos.activity.loginout;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.checkout.CheckoutPayLauncher;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.customer.HandoverRequest;
import cn.valririo.www.customer.OnlinePayApi;
import cn.valririo.www.database.CashierDataDao;
import cn.valririo.www.database.DatabaseHelper;
import cn.valririo.www.database.SaleProductDao;
import cn.valririo.www.log.Logger;
import cn.valririo.www.hardware.payment_equipment.PaymentResult;
import cn.valririo.www.hardware.receipt.CashierTask;
import cn.valririo.www.hardware.receipt.FlowOutPrintJob;
import cn.valririo.www.hardware.receipt.ShiftReportPrint;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.network.NetworkUtil;
import cn.valririo.www.settings.SettingsStore;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.HandoverData;
import cn.valririo.www.mo.SdkSaleProduct;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InitEvent;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.service.net.PrintService;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.vo.CashierTicketPayment;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.refactor.library.SmoothCheckBox;

import com.squareup.otto.Subscribe;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class HandoverActivity extends BaseActivity {
    @Bind(R.id.cashier_iv)
    ImageView cashierIv;
    @Bind(R.id.back_ll)
    LinearLayout backLl;
    @Bind(R.id.name_tv)
    TextView nameTv;
    @Bind(R.id.login_time_tv)
    TextView loginTimeTv;
    @Bind(R.id.handover_els)
    ExpandableListView handoverEls;
    @Bind(R.id.print_scb)
    SmoothCheckBox printScb;
    @Bind(R.id.print_tv)
    TextView printTv;
    @Bind(R.id.ok_btn)
    Button okBtn;
    @Bind(R.id.print_products_btn)
    Button printProductsBtn;
    /**
     * Non-null from startHandover until a LoadingEvent with callback code 2 clears it. While it is
     * set, onClick ignores OK and product print, so a second handover cannot start.
     */
    private LoadingDialog loadingDialog;
    /**
     * Stamped once in startHandover, before any request, and reused by onLoadingEvent as the
     * logout time saved with the local handover record.
     */
    private String logoutDatetime;
    /**
     * Limits the demo-account warning to one showing per activity instance, since onResume runs on
     * every return to the screen.
     */
    private boolean warningShown = false;
    /**
     * Set by clearAccount. onInitEvent acts on type 6 events only while this is true, so such
     * events from other causes are ignored.
     */
    private boolean accountClearing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When restored is set, the method returns before setContentView and ButterKnife.bind, so
        // every bound view field stays null.
        if (restored) {
            return;
        }

        // Without a logged-in cashier the activity is left with no layout and no bus registration.
        if (RamStatic.cashierData == null || RamStatic.cashierData.getLoginCashier() == null) {
            return;
        }

        setContentView(R.layout.activity_handover);
        ButterKnife.bind(this);

        // Registers the @Subscribe handlers below. This happens after binding, because those
        // handlers touch the bound views.
        registerBus();

        nameTv.setText(RamStatic.cashierData.getLoginCashier().getName() + "(" + RamStatic.cashierData.getLoginCashier().getJobNumber() + ")");
        // Keeps the five characters from index 11 up to 16 of the login time; a stored value
        // shorter than 16 characters throws StringIndexOutOfBoundsException.
        loginTimeTv.setText(RamStatic.cashierData.getLoginDatetime().substring(11, 16));

        // Receipt printing starts ticked; finishHandover reads this box to decide whether to queue
        // the shift receipt.
        printScb.setChecked(true, false);

        setCashierData(RamStatic.cashierData);
    }

    /**
     * Builds the five groups in display order: counts, business takings, receivable total, cash to
     * hand over and recharge. A group's amount shows on its header, and its absAmount is the
     * denominator ChildViewHolder uses for each child's bar, so a group with absAmount zero or
     * below shows empty bars. It reads both the argument and RamStatic.cashierData, which onCreate
     * passes as the same object.
     */
    private void setCashierData(CashierData cashierData) {
        System.out.println("setCashierData data = " + cashierData);
        List<HandoverData> handoverDatas = new ArrayList<>(5);

        // 1. 笔数
        HandoverData cntData = new HandoverData();
        List<HandoverData> cntHandoverDatas = new ArrayList<>(3);
        // The header count adds only store and online tickets; return and deleted tickets appear
        // as children but are not added. Example: 8 store and 2 online tickets give 10, so the
        // store row's bar is 8 of 10.
        int cnt = cashierData.getOddNum() + cashierData.getNetOddNum();
        BigDecimal cntDecimal = new BigDecimal(cnt);
        cntData.setName(ViewHelper.getString(R.string.handover_odd));
        cntData.setAmount(cntDecimal);
        cntData.setAbsAmount(cntDecimal);
        cntData.setSubHandoverDatas(cntHandoverDatas);

        HandoverData oddCntData = new HandoverData();
        oddCntData.setName(ViewHelper.getString(R.string.store));
        oddCntData.setAmount(new BigDecimal(cashierData.getOddNum()));
        cntHandoverDatas.add(oddCntData);

        HandoverData eOddCntData = new HandoverData();
        eOddCntData.setName(ViewHelper.getString(R.string.estore));
        eOddCntData.setAmount(new BigDecimal(cashierData.getNetOddNum()));
        cntHandoverDatas.add(eOddCntData);

        HandoverData backOddCntData = new HandoverData();
        backOddCntData.setName(ViewHelper.getString(R.string.return_goods));
        backOddCntData.setAmount(new BigDecimal(cashierData.getBackOddNum()));
        cntHandoverDatas.add(backOddCntData);

        HandoverData delOddCntData = new HandoverData();
        delOddCntData.setName(ViewHelper.getString(R.string.del_receipt_cnt));
        delOddCntData.setAmount(new BigDecimal(cashierData.getDelOddNum()));
        cntHandoverDatas.add(delOddCntData);

        HandoverData delOddAmountData = new HandoverData();
        delOddAmountData.setName(ViewHelper.getString(R.string.del_receipt_amount));
        delOddAmountData.setAmount(cashierData.getDelSaleAmount());
        cntHandoverDatas.add(delOddAmountData);

        handoverDatas.add(cntData);

        // 2. 经营实收
        HandoverData productAmountData = new HandoverData();
        List<HandoverData> productAmountSubHandoverDatas = new ArrayList<>(4);
        // The group total is the sum of its four children. absAmount is that same signed sum, not
        // a sum of absolute values, so a negative total leaves every bar in this group at 0.
        BigDecimal productAmount = BigDecimal.ZERO;
        productAmountData.setName(ViewHelper.getString(R.string.business_actual_total));
        productAmountData.setSubHandoverDatas(productAmountSubHandoverDatas);

        HandoverData actualAmountData = new HandoverData();
        actualAmountData.setName(ViewHelper.getString(R.string.business_actual_product));
        actualAmountData.setAmount(cashierData.getActualAmount());
        productAmountSubHandoverDatas.add(actualAmountData);

        productAmount = productAmount.add(actualAmountData.getAmount());

        HandoverData buyPassProductAmountData = new HandoverData();
        buyPassProductAmountData.setName(ViewHelper.getString(R.string.business_actual_pass_product));
        List<CashierTicketPayment> buyPassProductPayments = cashierData.getBuyPassProductPayments();
        BigDecimal buyPassProductAmount = BigDecimal.ZERO;
        // Pass-product payments are summed into one row; when there are none the row shows zero.
        if (ListUtil.isNotEmpty(buyPassProductPayments)) {
            for (CashierTicketPayment buyPassProductPayment : buyPassProductPayments) {
                buyPassProductAmount = buyPassProductAmount.add(buyPassProductPayment.getAmount());
            }
        }
        buyPassProductAmountData.setAmount(buyPassProductAmount);
        productAmountSubHandoverDatas.add(buyPassProductAmountData);

        productAmount = productAmount.add(buyPassProductAmount);

        HandoverData chargeAmountData = new HandoverData();
        chargeAmountData.setName(ViewHelper.getString(R.string.business_actual_customer_recharge));
        chargeAmountData.setAmount(cashierData.getChargeAmount());
        productAmountSubHandoverDatas.add(chargeAmountData);

        productAmount = productAmount.add(chargeAmountData.getAmount());

        HandoverData otherAmountData = new HandoverData();
        otherAmountData.setName(ViewHelper.getString(R.string.business_actual_other));
        // The other-takings row pools gift-package, prepaid-card and prepay payments into one
        // amount.
        BigDecimal otherAmount = BigDecimal.ZERO;
        List<CashierTicketPayment> buyGiftPackagePayments = cashierData.getBuyGiftPackagePayments();
        if (ListUtil.isNotEmpty(buyGiftPackagePayments)) {
            for (CashierTicketPayment buyGiftPackagePayment : buyGiftPackagePayments) {
                otherAmount = otherAmount.add(buyGiftPackagePayment.getAmount());
            }
        }
        List<CashierTicketPayment> prepaidCardPayments = cashierData.getPrepaidCardPayments();
        if (ListUtil.isNotEmpty(prepaidCardPayments)) {
            for (CashierTicketPayment prepaidCardPayment : prepaidCardPayments) {
                otherAmount = otherAmount.add(prepaidCardPayment.getAmount());
            }
        }
        List<CashierTicketPayment> prepayPayments = cashierData.getPrepayPayments();
        if (ListUtil.isNotEmpty(prepayPayments)) {
            for (CashierTicketPayment prepayPayment : prepayPayments) {
                otherAmount = otherAmount.add(prepayPayment.getAmount());
            }
        }
        otherAmountData.setAmount(otherAmount);
        productAmountSubHandoverDatas.add(otherAmountData);

        productAmount = productAmount.add(otherAmountData.getAmount());

        productAmountData.setAmount(productAmount);
        productAmountData.setAbsAmount(productAmount);
        handoverDatas.add(productAmountData);

        // 3. 应收收银合计
        HandoverData allAmountData = new HandoverData();
        // The capacity is only a sizing hint; rows are added per payment below, plus the online
        // and takeout rows.
        List<HandoverData> allAmountSubHandoverDatas = new ArrayList<>(RamStatic.cashierData.getCashierTicketPayments().size());
        BigDecimal allAmount = BigDecimal.ZERO;
        BigDecimal allAbsAmount = BigDecimal.ZERO;
        // allAmount sums signed payment amounts and allAbsAmount their absolute values, so refunds
        // lower the header total but still widen the bar scale. Example: payments of 100 and −20
        // give allAmount 80 and allAbsAmount 120, and the −20 row's bar is 20 × 100 ÷ 120 = 16.67.
        for (CashierTicketPayment cashierTicketPayment : RamStatic.cashierData.getCashierTicketPayments()) {
            int enable = cashierTicketPayment.getSdkCustomerPayMethod().getEnable();
            // Methods with enable 0, 3 or 5 get at most a row from buildPaymentHandoverData and
            // are left out of both totals.
            if (enable == 0 || enable == 3 || enable == 5) {
                HandoverData paymentIncomeAmountData = buildPaymentHandoverData(cashierTicketPayment);
                if (paymentIncomeAmountData != null) {
                    allAmountSubHandoverDatas.add(paymentIncomeAmountData);
                }
                continue;
            }

            HandoverData paymentMethodData = new HandoverData();
            paymentMethodData.setName(cashierTicketPayment.getSdkCustomerPayMethod().getDisplayName());

            int payMethodCode = cashierTicketPayment.getSdkCustomerPayMethod().getCode();
            // For these six codes the stored amount is replaced by a recomputed sum. It covers
            // every scan-type payment in the whole list, each also added as a child row. It also
            // adds OCBC sale payments when the code is −10005, or OCBC scan payments when it is
            // −10006; these add to the sum without a child row.
            boolean b = payMethodCode == -10007 || payMethodCode == -10001 || payMethodCode == -10002 ||
                    payMethodCode == -10005 || payMethodCode == -10006 || payMethodCode == -30001;
            if (b) {
                BigDecimal amount = BigDecimal.ZERO;
                List<HandoverData> subHandoverDatas = new ArrayList<>();
                for (CashierTicketPayment tmpCashierTicketPayment : RamStatic.cashierData.getCashierTicketPayments()) {
                    SdkCustomerPayMethod sdkCustomerPayMethod = tmpCashierTicketPayment.getSdkCustomerPayMethod();
                    if (sdkCustomerPayMethod.isAllinPayScan()
                            || sdkCustomerPayMethod.isUmpPayScan()
                            || sdkCustomerPayMethod.isSxfPayScan()
                            || sdkCustomerPayMethod.isHuiFuPayScan()) {
                        HandoverData subData = new HandoverData();
                        subData.setPayMethodCode(sdkCustomerPayMethod.getCode());
                        subData.setName(tmpCashierTicketPayment.getSdkCustomerPayMethod().getDisplayName());
                        subData.setAmount(tmpCashierTicketPayment.getAmount());
                        subHandoverDatas.add(subData);
                        amount = amount.add(tmpCashierTicketPayment.getAmount());
                    } else if (sdkCustomerPayMethod.isOCBCSale() && payMethodCode == -10005
                            || sdkCustomerPayMethod.isOCBCScan() && payMethodCode == -10006) {
                        amount = amount.add(tmpCashierTicketPayment.getAmount());
                    }
                }

                paymentMethodData.setSubHandoverDatas(subHandoverDatas);

                // Writes the recomputed amount back into the payment held by
                // RamStatic.cashierData, which replaces the original value on the shared object
                // that finishHandover later hands to the receipt jobs.
                cashierTicketPayment.setAmount(amount);
            }

            paymentMethodData.setAmount(cashierTicketPayment.getAmount());
            allAmount = allAmount.add(cashierTicketPayment.getAmount());
            allAbsAmount = allAbsAmount.add(cashierTicketPayment.getAmount().abs());

            allAmountSubHandoverDatas.add(paymentMethodData);
        }

        // 加上网络订单和外卖
        if (RamStatic.cashierData.getOnlinePayAmount().compareTo(BigDecimal.ZERO) > 0) {
            // Reached only for a positive online order amount, which then joins both totals.
            HandoverData onlinePayAmountData = new HandoverData();
            onlinePayAmountData.setName(ViewHelper.getString(R.string.web_order_earning));
            onlinePayAmountData.setAmount(RamStatic.cashierData.getOnlinePayAmount());
            allAmountSubHandoverDatas.add(onlinePayAmountData);

            allAmount = allAmount.add(RamStatic.cashierData.getOnlinePayAmount());
            allAbsAmount = allAbsAmount.add(RamStatic.cashierData.getOnlinePayAmount().abs());
        }
        // Takeout gets a row for any non-zero amount, negative included, unlike the online row
        // above.
        if (RamStatic.cashierData.getTakeOutOrderAmount().compareTo(BigDecimal.ZERO) != 0) {
            HandoverData takeOutOrderAmountData = new HandoverData();
            takeOutOrderAmountData.setName(ViewHelper.getString(R.string.takeout_order_earning));
            takeOutOrderAmountData.setAmount(RamStatic.cashierData.getTakeOutOrderAmount());
            allAmountSubHandoverDatas.add(takeOutOrderAmountData);

            allAmount = allAmount.add(RamStatic.cashierData.getTakeOutOrderAmount());
            allAbsAmount = allAbsAmount.add(RamStatic.cashierData.getTakeOutOrderAmount().abs());
        }

        allAmountData.setName(ViewHelper.getString(R.string.all_amount));
        allAmountData.setAmount(allAmount);
        allAmountData.setAbsAmount(allAbsAmount);
        allAmountData.setSubHandoverDatas(allAmountSubHandoverDatas);

        handoverDatas.add(allAmountData);

        // 4. 应交现金
        BigDecimal handOverCash = BigDecimal.ZERO;
        // Cash to hand over is cash paid plus revolving fund, cash recharge, pass-product cash and
        // the cash income-expense balance; absAmount sums their absolute values. Example: cash
        // 300, revolving 100, income-expense −50 and the rest zero give 350 with absAmount 450.
        List<HandoverData> handOverCashSubHandOveRDatas = new ArrayList<>(4);
        BigDecimal handOverCashAbs = BigDecimal.ZERO;

        HandoverData payByCashData = new HandoverData();
        payByCashData.setName(ViewHelper.getString(R.string.pay_by_cash));
        BigDecimal payByCashAmount = BigDecimal.ZERO;
        // getCashPaidAmount is only called with a non-empty payment list; otherwise cash paid
        // stays zero.
        if (cashierData.getCashierTicketPayments() != null && cashierData.getCashierTicketPayments().size() > 0) {
            payByCashAmount = OnlinePayApi.getCashPaidAmount(cashierData.getCashierTicketPayments());
        }
        payByCashData.setAmount(payByCashAmount);
        handOverCashAbs = handOverCashAbs.add(payByCashAmount.abs());
        handOverCashSubHandOveRDatas.add(payByCashData);

        handOverCash = handOverCash.add(payByCashAmount);

        HandoverData revolvingData = new HandoverData();
        revolvingData.setName(ViewHelper.getString(R.string.resolve_money));
        BigDecimal revolvingAmount = cashierData.getRevolvingAmount();
        revolvingData.setAmount(revolvingAmount);
        handOverCashAbs = handOverCashAbs.add(revolvingAmount.abs());
        handOverCashSubHandOveRDatas.add(revolvingData);

        handOverCash = handOverCash.add(revolvingAmount);

        HandoverData rechargeCashData = new HandoverData();
        rechargeCashData.setName(ViewHelper.getString(R.string.recharge_by_cash));
        BigDecimal rechargeCashAmount = BigDecimal.ZERO;
        // Takes the first recharge payment whose method code is 1 and stops, so later payments
        // with that code are not added.
        for (CashierTicketPayment rechargePayment : RamStatic.cashierData.getRechargePayments()) {
            if (rechargePayment.getSdkCustomerPayMethod().getCode().intValue() == 1) {
                rechargeCashAmount = rechargePayment.getAmount();
                break;
            }
        }
        rechargeCashData.setAmount(rechargeCashAmount);
        handOverCashAbs = handOverCashAbs.add(rechargeCashAmount.abs());
        handOverCashSubHandOveRDatas.add(rechargeCashData);

        handOverCash = handOverCash.add(rechargeCashAmount);

        // 买通票
        HandoverData buyPassProductCashData = new HandoverData();
        buyPassProductCashData.setName(ViewHelper.getString(R.string.buy_pass_product));
        BigDecimal buyPassProductCashAmount = cashierData.getBuyPassProductCashAmount();
        buyPassProductCashData.setAmount(buyPassProductCashAmount);
        handOverCashAbs = handOverCashAbs.add(buyPassProductCashAmount.abs());
        handOverCashSubHandOveRDatas.add(buyPassProductCashData);

        handOverCash = handOverCash.add(buyPassProductCashAmount);

        // 现金收支
        BigDecimal incomeExpenseAmount = cashierData.getIncomeExpenseAmount();
        HandoverData handoverData = new HandoverData();
        handoverData.setName(getString(R.string.cash_income_expense));
        handoverData.setAmount(incomeExpenseAmount);
        handOverCashAbs = handOverCashAbs.add(incomeExpenseAmount.abs());
        handOverCashSubHandOveRDatas.add(handoverData);

        handOverCash = handOverCash.add(incomeExpenseAmount);

        HandoverData handOverCashData = new HandoverData();
        handOverCashData.setName(ViewHelper.getString(R.string.hand_over_cash_amount));
        handOverCashData.setAmount(handOverCash);
        handOverCashData.setAbsAmount(handOverCashAbs);
        handOverCashData.setSubHandoverDatas(handOverCashSubHandOveRDatas);

        handoverDatas.add(handOverCashData);

        // 5. 应交充值
        List<HandoverData> handOverRechargeSubHandOveRDatas = new ArrayList<>(4);
        BigDecimal handOverRechargeAbs = BigDecimal.ZERO;


        HandoverData handOverRechargeData = new HandoverData();
        handOverRechargeData.setName(ViewHelper.getString(R.string.hand_over_recharge_amount));
        // The header amount is chargeAmount. The children list each recharge payment, and
        // absAmount sums their absolute values.
        BigDecimal chargeAmount = cashierData.getChargeAmount();
        handOverRechargeData.setAmount(chargeAmount);

        for (CashierTicketPayment rechargePayment : RamStatic.cashierData.getRechargePayments()) {
            HandoverData rechargePayData = new HandoverData();
            rechargePayData.setName(rechargePayment.getSdkCustomerPayMethod().getDisplayName());
            BigDecimal amount = rechargePayment.getAmount();
            rechargePayData.setAmount(amount);

            handOverRechargeAbs = handOverRechargeAbs.add(amount.abs());
            handOverRechargeSubHandOveRDatas.add(rechargePayData);
        }

        handOverRechargeData.setAbsAmount(handOverRechargeAbs);
        handOverRechargeData.setSubHandoverDatas(handOverRechargeSubHandOveRDatas);
        handoverDatas.add(handOverRechargeData);

        handoverEls.setAdapter(new HandoverAdapter(handoverDatas));

        // Read once before the loop, while every group is still collapsed, so it equals the group
        // count of five; expanding changes getCount, but the fixed bound does not move.
        final int groupCount = handoverEls.getCount();
        for (int i = 0; i < groupCount; i++) {
            handoverEls.expandGroup(i);
        }

        // Returning true consumes group clicks, so the expanded groups cannot be collapsed.
        handoverEls.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                return true;
            }
        });
    }

    /**
     * Turns the handover reply into a LoadingEvent with the same tag. Success gives status 1. A
     * failure without a Volley error gives status 2 with the server's message. A failure with a
     * Volley error gives status 3 and the offline-success text. Tags outside handlerTags are
     * dropped, so replies to other requests are left alone.
     */
    @Subscribe
    public void onHttpRespond(ApiRespondData respondData) {
        String tag = respondData.getTag();
        if (!handlerTags.contains(tag)) {
            return;
        }

        if (respondData.isSuccess()) {
            LoadingEvent event = new LoadingEvent();
            event.setTag(tag);
            event.setStatus(1);
            event.setMsg(ViewHelper.getString(R.string.handover_success));
            BusProvider.getInstance().post(event);
        } else {
            // Only the failure paths hide the loading view here.
            hideLoading();
            if (respondData.getVolleyError() == null) {
                LoadingEvent event = new LoadingEvent();
                event.setTag(tag);
                event.setStatus(2);
                event.setMsg(respondData.getAllErrorMessage());
                BusProvider.getInstance().post(event);
            } else {
                // 断网情况下交班
                LoadingEvent event = new LoadingEvent();
                event.setTag(tag);
                event.setStatus(3);
                event.setMsg(ViewHelper.getString(R.string.offline_handover_success));
                BusProvider.getInstance().post(event);
            }
        }
    }

    /**
     * Queues the shift receipt when the function mode and checkbox allow, then stops polling and
     * wipes the stored login before closing.
     */
    private void finishHandover() {
        // 打印交班小票
        if ((SettingsLoader.funMode == 0 || SettingsLoader.funMode == 1 || SettingsLoader.funMode == 4) && printScb.isChecked()) {
            // Company ump gets a ShiftReportPrint and any other company a CashierTask; both are
            // built from RamStatic.cashierData.
            if (SettingsLoader.company.equals("ump")) {
                ShiftReportPrint shiftReportPrintJob = new ShiftReportPrint(RamStatic.cashierData);
                PrintService.getInstance().addPrintJob(shiftReportPrintJob);
            } else {
                CashierTask task = new CashierTask(RamStatic.cashierData);
                PrintService.getInstance().addPrintJob(task);
            }
        }

        // 交班结束
        SettingsLoader.stopPollingServices();
        // Polling stops before the stored cashier, login info and session cache are wiped. The
        // in-memory CashierData object itself stays, with an empty login time.
        SettingsStore.saveLoginCashier(null);
        SettingsStore.clearLoginInfo();
        RamStatic.sessionCache.clear();
        RamStatic.cashierData.setLoginDatetime("");

        // For ibox with printing ticked, the result is held back 4000 ms behind a printing dialog
        // on the RequestQueue handler before closing; otherwise the activity closes at once with
        // RESULT_OK.
        if (SettingsLoader.company.equals("ibox") && (printScb.isChecked())) {
            showLoadingRes(R.string.printing);
            RequestQueue.getInstance().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                    setResult(RESULT_OK);
                    finish();
                }
            }, 4000);
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Subscribe
    public void onLoadingEvent(LoadingEvent event) {
        // Events are ignored once RamStatic.cashierData is gone.
        if (RamStatic.cashierData == null) {
            return;
        }

        int callBackCode = event.getCallBackCode();
        // Codes 1 and 4 both save the handover with the logout time from startHandover and then
        // close out. They differ only in the 1 or 0 passed to saveCashierData, which runs only
        // when saveHandover returns a uid of 0 or more.
        if (callBackCode == 1) {
            long uid = CashierDataDao.getInstance().saveHandover(1, logoutDatetime);
            if (uid > -1) {
                CashierData.saveCashierData(uid, 1);
            }
            // For landiERP the close-out goes through CheckoutPayLauncher.startVoid instead;
            // onActivityResult calls finishHandover for request code 16841.
            if (SettingsLoader.company.equals("landiERP")) {
                CheckoutPayLauncher.startVoid(this);
            } else {
                finishHandover();
            }
        }

        if (callBackCode == 4) {
            long uid = CashierDataDao.getInstance().saveHandover(1, logoutDatetime);
            if (uid > -1) {
                CashierData.saveCashierData(uid, 0);
            }
            if (SettingsLoader.company.equals("landiERP")) {
                CheckoutPayLauncher.startVoid(this);
            } else {
                finishHandover();
            }
        }

        // Dropping the dialog reference re-enables the OK and product print buttons.
        if (callBackCode == 2) {
            loadingDialog = null;
        }
    }

    /**
     * The logout time is stamped first, then the dialog is created under the same tag that the
     * LoadingEvents and the request carry.
     */
    public void startHandover() {
        logoutDatetime = DateUtils.getDateTimeString();

        String tag = this.tag + "handover";
        loadingDialog = LoadingDialog.newInstanceWithMsg(tag, ViewHelper.getString(R.string.handover_ing));
        loadingDialog.showFromActivity(HandoverActivity.this);
        // With no network the server call is skipped and status 3 is posted straight away.
        if (!NetworkUtil.isNetworkAvailable()) {
            // 断网情况下交班
            LoadingEvent event = new LoadingEvent();
            event.setTag(tag);
            event.setStatus(3);
            event.setMsg(ViewHelper.getString(R.string.offline_handover_success));
            BusProvider.getInstance().post(event);
            return;
        }

        // Unuploaded tickets also skip the server call; status 3 is posted with a notice that
        // receipts upload next time.
        if (DatabaseHelper.getUnuploadedTicketCount() > 0) {
            // 有未处理完的单据时提示用户
            LoadingEvent event = new LoadingEvent();
            event.setTag(tag);
            event.setStatus(3);
            event.setMsg(ViewHelper.getString(R.string.receipt_update_next_time));
            BusProvider.getInstance().post(event);
            return;
        }

        // addHandlerTag follows the submit, so onHttpRespond, which drops tags outside
        // handlerTags, accepts this reply.
        if (NetworkUtil.isNetworkAvailable()) {
            CashierData cashierData = RamStatic.cashierData;
            HandoverRequest.submitHandover(cashierData.getLoginCashier().getUid(), cashierData.getRevolvingAmount(),
                    cashierData.getLoginDatetime(), logoutDatetime, tag);
            addHandlerTag(tag);
        }
    }

    @OnClick({R.id.back_ll, R.id.ok_btn, R.id.print_products_btn, R.id.print_tv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_ll:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.print_products_btn:
                // A fast click, a running load or an open handover dialog blocks the product
                // print.
                if (KeyboardUtil.isFastClick() || loading || loadingDialog != null) {
                    return;
                }

                new FlowOutPrintTask().execute();
                break;
            case R.id.ok_btn:
                // The same guard keeps a second handover from starting while one is in progress.
                if (KeyboardUtil.isFastClick() || loading || loadingDialog != null) {
                    return;
                }

                startHandover();
                break;
            case R.id.print_tv:
                // The text label toggles the checkbox by forwarding a click to it.
                printScb.performClick();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for request 16841 ends the handover, success or not. data may be null, and
        // then the only message sent is the fixed one for RESULT_OK.
        if (requestCode == 16841) {
            PaymentResult paymentResult = data == null ? null : (PaymentResult) data.getSerializableExtra("payResultData");
            if (resultCode == RESULT_OK) {
                sendMessage("结算成功");
            } else if (paymentResult != null) {
                sendMessage(paymentResult.getErrorMsg());
            }

            finishHandover();
        }
    }

    /**
     * Builds a display-only row for codes 39, 40, 41, −193 and −1014 with a non-zero amount,
     * labelled with getName rather than getDisplayName. Any other payment, or a zero amount, gives
     * null and no row; the caller never adds these amounts to either total.
     */
    private HandoverData buildPaymentHandoverData(CashierTicketPayment cashierTicketPayment) {
        int code = cashierTicketPayment.getSdkCustomerPayMethod().getCode();
        if (code == 39 || code == 40 || code == 41 || code == -193 || code == -1014) {
            BigDecimal amount = cashierTicketPayment.getAmount();
            if (amount.compareTo(BigDecimal.ZERO) != 0) {
                HandoverData handoverData = new HandoverData();
                handoverData.setName(cashierTicketPayment.getSdkCustomerPayMethod().getName());
                handoverData.setAmount(amount);
                return handoverData;
            }
        }

        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();

        String account = SettingsStore.getDemoAccount();
        // The warning shows only when a demo account is stored and it equals the logged-in
        // account.
        if (!warningShown && !TextUtils.isEmpty(account) && account.equals(RamStatic.loginAccount.getAccount())) {
            warningShown = true;
            // Posting to nameTv defers the dialog to the view's message queue instead of showing
            // it inside onResume.
            nameTv.post(new Runnable() {
                @Override
                public void run() {
                    WarningDialog warningDialog = WarningDialog.newInstanceWithMessage(getString(R.string.demo_account_warning));
                    warningDialog.setOkText(getString(R.string.exit_demo_account));
                    warningDialog.showFromActivity(activeInstance);
                    // Confirming clears the account; cancel and dismiss close the warning and do
                    // nothing else.
                    warningDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                        @Override
                        public void onResult(Intent data) {
                            clearAccount();
                        }

                        @Override
                        public void onCancelled() {

                        }

                        @Override
                        public void onDismissed() {

                        }
                    });
                }
            });
        }
    }

    /**
     * Read-only adapter over the group list from setCashierData. getChildrenCount calls size on
     * each group's sub list, and every group built there has one.
     */
    class HandoverAdapter extends BaseExpandableListAdapter {
        private List<HandoverData> groups;
        private LayoutInflater inflater;

        public HandoverAdapter(List<HandoverData> groups) {
            inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            this.groups = groups;
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return groups.get(groupPosition).getSubHandoverDatas().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return groups.get(groupPosition).getSubHandoverDatas().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * All child ids are 0 and hasStableIds is false, so the list cannot track rows by id.
         */
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_handover, parent, false);
            }

            // The holder rides on the view's tag, so a recycled view keeps its holder and the last
            // position it showed.
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder(convertView);
            }

            // Rebinding is skipped when the recycled view already shows this group.
            if (holder.position != groupPosition) {
                holder.bindPosition(groupPosition);
            }

            convertView.setTag(holder);
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_handover_sub, parent, false);
            }

            ChildViewHolder holder = (ChildViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ChildViewHolder(convertView);
            }

            // Rebinding happens only when the view last showed a different group and child pair.
            if (holder.groupPosition != groupPosition || holder.childPosition != childPosition) {
                holder.bindData(groupPosition, childPosition);
            }

            // The background is set on every call, outside the rebind check: white for the last
            // child of a group and the item drawable for the others.
            if (childPosition == groups.get(groupPosition).getSubHandoverDatas().size() - 1) {
                convertView.setBackgroundColor(ViewHelper.getColor(R.color.white));
            } else {
                convertView.setBackgroundResource(R.drawable.setting_item_bg);
            }

            convertView.setTag(holder);
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        class ViewHolder {
            @Bind(R.id.name_tv)
            TextView nameTv;
            @Bind(R.id.data_tv)
            TextView dataTv;
            /**
             * −1 means not yet bound, so the first getGroupView call always binds.
             */
            int position = -1;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }

            /**
             * Headers show the group's signed total; absAmount is used only by the child bars.
             */
            void bindPosition(int position) {
                HandoverData handoverData = groups.get(position);
                nameTv.setText(handoverData.getName());
                dataTv.setText(NumberUtils.formatDefault(handoverData.getAmount()));

                this.position = position;
            }
        }

        class ChildViewHolder {
            @Bind(R.id.name_tv)
            TextView nameTv;
            @Bind(R.id.data_tv)
            TextView dataTv;
            @Bind(R.id.progress)
            CircularProgressBar progress;

            @Bind(R.id.third_pay_scan_layout)
            LinearLayout thirdPayScanLayout;
            @Bind(R.id.third_pay_tv1)
            TextView thirdPayTv1;
            @Bind(R.id.third_pay_tv2)
            TextView thirdPayTv2;
            @Bind(R.id.third_pay_tv3)
            TextView thirdPayTv3;
            @Bind(R.id.third_pay_tv4)
            TextView thirdPayTv4;

            /**
             * Both start at −1, so a new holder always binds on its first use.
             */
            int groupPosition = -1;
            int childPosition = -1;
            /**
             * Holds the four detail text views in order, so sub entry i is shown in view i.
             */
            List<TextView> thirdPayViews = new ArrayList<>(4);

            ChildViewHolder(View view) {
                ButterKnife.bind(this, view);

                thirdPayViews.add(thirdPayTv1);
                thirdPayViews.add(thirdPayTv2);
                thirdPayViews.add(thirdPayTv3);
                thirdPayViews.add(thirdPayTv4);
            }

            void bindData(int groupPosition, int childPosition) {
                HandoverData handoverData = groups.get(groupPosition).getSubHandoverDatas().get(childPosition);
                nameTv.setText(handoverData.getName());
                BigDecimal amount = handoverData.getAmount();
                dataTv.setText(NumberUtils.formatDefault(amount));
                // Negative amounts turn the label, value and bar red; any other amount restores
                // the normal colours, because recycled views keep the colour they were last given.
                if (amount.compareTo(BigDecimal.ZERO) < 0) {
                    nameTv.setTextColor(ViewHelper.getColor(R.color.themeRed));
                    dataTv.setTextColor(ViewHelper.getColor(R.color.themeRed));
                    progress.setProgressBarColor(ViewHelper.getColor(R.color.themeRed));
                } else {
                    nameTv.setTextColor(ViewHelper.getColor(R.color.item_header_tv));
                    dataTv.setTextColor(ViewHelper.getColor(R.color.item_header_tv));
                    progress.setProgressBarColor(ViewHelper.getColor(R.color.colorPrimary));
                }

                BigDecimal absAmount = groups.get(groupPosition).getAbsAmount();
                // Progress is |amount| × NumberUtils.HUNDRED ÷ group absAmount, rounded half up to
                // two places. A zero amount or non-positive absAmount gives 0. Example with
                // PERCENT 100: −25 in a group with absAmount 200 gives 12.50.
                if (absAmount.compareTo(BigDecimal.ZERO) > 0 && amount.compareTo(BigDecimal.ZERO) != 0) {
                    BigDecimal progressBigDecimal = amount.abs().multiply(NumberUtils.HUNDRED).divide(absAmount, 2, BigDecimal.ROUND_HALF_UP);
                    progress.setProgress(progressBigDecimal.floatValue());
                } else {
                    progress.setProgress(0f);
                }

                List<HandoverData> subHandoverDatas = handoverData.getSubHandoverDatas();
                // Rows that carry their own sub list, namely the scan-payment rows from
                // setCashierData, list each entry as name:amount. All four views are hidden first
                // so a recycled view drops entries from its previous binding.
                if (subHandoverDatas != null && subHandoverDatas.size() > 0) {
                    // 第三方扫码支付明细
                    for (TextView thirdPayView : thirdPayViews) {
                        thirdPayView.setVisibility(View.GONE);
                    }

                    for (int i = 0; i < subHandoverDatas.size(); i++) {
                        HandoverData subHandoverData = subHandoverDatas.get(i);
                        String subName = subHandoverData.getName();
                        BigDecimal subAmount = subHandoverData.getAmount();
                        TextView thirdPayView = thirdPayViews.get(i);
                        thirdPayView.setVisibility(View.VISIBLE);
                        thirdPayView.setText(subName + ":" + NumberUtils.formatDefault(subAmount));
                    }

                    thirdPayScanLayout.setVisibility(View.VISIBLE);
                } else {
                    thirdPayScanLayout.setVisibility(View.GONE);
                }

                this.groupPosition = groupPosition;
                this.childPosition = childPosition;
            }
        }
    }

    /**
     * Prints the sale product flow list. The printing dialog is shown on the UI thread before the
     * query, the query runs in the background, and the dialog is hidden after the job is queued.
     */
    class FlowOutPrintTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showLoadingRes(R.string.printing);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // query(null, null) loads every sale product row, and qty and amount are summed for
            // the closing line. Example: rows with qty 2 and 3 and amounts 10 and 15 give qty 5
            // and amount 25, each formatted by formatDefault around the flow_out_2_str text.
            List<SdkSaleProduct> sdkSaleProducts = SaleProductDao.getInstance().query(null, null);
            BigDecimal amount = BigDecimal.ZERO;
            BigDecimal qty = BigDecimal.ZERO;

            for (SdkSaleProduct sdkSaleProduct : sdkSaleProducts) {
                qty = qty.add(sdkSaleProduct.getQty());
                amount = amount.add(sdkSaleProduct.getAmount());
            }

            String amountStr = getString(R.string.flow_out_2_str);
            String extraLine = NumberUtils.formatDefault(qty) + amountStr + NumberUtils.formatDefault(amount);

            FlowOutPrintJob flowOutPrintJob = new FlowOutPrintJob(sdkSaleProducts, extraLine);
            PrintService.getInstance().addPrintJob(flowOutPrintJob);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            hideLoading();
        }
    }

    /**
     * Starts the demo-account reset: it sets accountClearing, shows a loading view and stops
     * background services on a new thread. Completion arrives as a type 6 InitEvent in
     * onInitEvent.
     */
    private void clearAccount() {
        // 清除账号信息
        Logger.log("清除账号信息中……");
        accountClearing = true;
        showLoadingLogged(getString(R.string.account_clearing));
        new Thread(new Runnable() {
            @Override
            public void run() {
                SettingsLoader.stopBackgroundServices();
            }
        }).start();
    }

    @Subscribe
    public void onInitEvent(InitEvent initEvent) {
        // Settings and RAM state are reset on the thread that delivered the event; only the UI
        // steps go through runOnUiThread. The caller receives RESULT_FIRST_USER.
        if (accountClearing && initEvent.getType() == 6) {
            SettingsLoader.resetSettings();
            RamStatic.clearAll();
            Logger.log("清除账号信息完成");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                    setResult(RESULT_FIRST_USER);
                    finish();
                }
            });
        }
    }
}
