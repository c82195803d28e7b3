/*
 * Runs the screen where the customer pays the current sale: it requests payment QR codes and shows
 * them in a grid, takes customer codes scanned into a hidden input or read from a serial port, and
 * offers face pay and member or card routes handled by other screens. Server replies arrive on the
 * event bus in onHttpRespond, which dispatches on request tag. Every success goes through
 * completePayment, which checks the sale out once and finishes with RESULT_OK. A 180-second
 * countdown, the back key and the cancel button all lead to cancelPayment. Sale data, the order
 * UID and the pay method lists are shared through RamStatic.
 */
package cn.valririo.www.android_phone_pos.newHys;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import android_serialport_api.SerialPort;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.comm.DoubleButtonWarningDialog;
import cn.valririo.www.android_phone_pos.activity.comm.NetWarningDialog;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment.DialogCallback;
import cn.valririo.www.android_phone_pos.base.BaseSlideActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.alipayface.AlipayFacePayer;
import cn.valririo.www.alipayface.FacePayCallback;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.app.CurrencyConfig;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.checkout.TicketSession;
import cn.valririo.www.customer.ExternalPayInfo;
import cn.valririo.www.customer.OnlinePayApi;
import cn.valririo.www.customer.PayMethodCallback;
import cn.valririo.www.hardware.payment_equipment.PaymentResult;
import hardware.serial.SerialPortFactory;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.api.ApiClient;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.settings.SettingsStore;
import cn.valririo.www.network.NetworkUtil;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkThirdPartyPayment;
import cn.valririo.www.mo.SdkTicketDeliveryTypeEnum;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.CallActivityFinishEvent;
import cn.valririo.www.otto.DeviceEvent;
import cn.valririo.www.service.net.LogWriter;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.util.SoundPlayer;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.PayCancelData;
import cn.valririo.www.vo.PayQrCodeData;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkOnlinePayCancelResult;
import cn.valririo.www.vo.SdkOnlinePayResult;
import cn.valririo.www.vo.SdkQrCodeData;
import cn.valririo.www.vo.SdkTicketDeliveryType;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.wxfacepay.WxApiHelper;
import cn.valririo.www.wxfacepay.WxFacePayCallBack;

import com.android.volley.VolleyError;
import com.google.zxing.client.android.encode.QuickQRcodeEncoder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.security.InvalidParameterException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 会员付款码支付页面
 *
 */
public class HysNewPayQrcodeActivity extends BaseSlideActivity {
    /**
     * These views are filled by the generated binder during ButterKnife.bind in onCreate and are
     * null before that call.
     */
    @Bind(R.id.remind_tv)
    TextView remindTv;
    @Bind(R.id.payment_gv)
    GridView paymentGv;
    @Bind(R.id.customer_pay_ll)
    LinearLayout customerPayLl;
    @Bind(R.id.cancel_btn)
    TextView cancelBtn;
    @Bind(R.id.root_rl)
    LinearLayout rootRl;
    @Bind(R.id.customer_integral_tv)
    TextView customerIntegralTv;
    @Bind(R.id.customer_integral_ll)
    LinearLayout customerIntegralLl;
    @Bind(R.id.customer_integral_iv)
    ImageView customerIntegralIv;
    @Bind(R.id.food_card_ll)
    LinearLayout foodCardLl;
    @Bind(R.id.face_pay_ll)
    LinearLayout facePayLl;
    @Bind(R.id.ed_pay)
    EditText edPay;
    @Bind(R.id.face_pay_tv)
    TextView facePayTv;
    @Bind(R.id.tv_amount)
    TextView tvAmount;

    /**
     * Local order number returned with the QR codes. While it is null no server-side QR order
     * exists, so cancelPayment finishes without a cancel request and network recovery requests the
     * codes again instead of cancelling.
     */
    private String localOrderNo;
    /**
     * Default delivery type passed to checkout; onCreate replaces it with the intent's
     * deliveryType extra whenever the intent has extras.
     */
    private SdkTicketDeliveryType sdkTicketDeliveryType = SdkTicketDeliveryTypeEnum.CURRENT.getSdkTicketDeliveryType();
    /**
     * When this comes from the intent, only the QR pay method whose name matches it exactly is
     * requested; when it is null, every QR method is requested.
     */
    private String choosePaymentType = null;
    /**
     * Keeps completePayment from checking out more than once within an attempt; restartPayment
     * clears it.
     */
    private boolean payDone = false;

    private PayCountDownTimer payCountDown;
    /**
     * Names of the methods the POS scans from the customer. Whether this list is empty decides the
     * hint text and whether onResume opens the serial reader.
     */
    private List<String> customerPayNames;
    /**
     * Names of the QR methods sent to the server. An empty list hides the grid and skips the code
     * request.
     */
    private List<String> paymethodNames;

    /**
     * Outside order number written to the ticket's extra remark. It is set from the
     * wait-for-paying reply or from Alipay face success, and otherwise stays the empty string.
     */
    private String externalOrderNo = "";

    /**
     * Set when the request-2011 screen returns a mobile number; checkout then adds it in brackets
     * as the self-service suffix.
     */
    private String customerMobile;

    /**
     * Network-recovery state. netErrorShowing turns true once the user confirms the error dialog
     * and stays true until a network event ends the wait. netErrorTime marks that confirmation for
     * the 90-second check. retryCount allows three such timeouts. needRefreshCode defers the
     * dialog to onResume when the error arrives while the screen is paused.
     */
    private boolean netErrorShowing = false;
    private int retryCount = 3;
    private long netErrorTime = 0;
    private boolean needRefreshCode = false;
    /**
     * Defaults only: restartPayment reads both sizes from dimension resources before any code is
     * drawn. The width is the bitmap size passed to the QR encoder.
     */
    private int qrcodeWidth = 250;
    private int qrcodeTextHeight = 40;


    /**
     * Ends the screen without a sale. It hides the loader and returns result code -212; finish()
     * then cancels whatever is still pending.
     */
    private void finishCanceled() {
        hideLoading();
        setResult(-212);
        finish();
    }

    /**
     * Posts a CallActivityFinishEvent typed with a screen name before returning RESULT_OK; what
     * closes in response depends on the bus subscribers.
     */
    private void finishWithSuccess() {
        CallActivityFinishEvent finishEvent = new CallActivityFinishEvent();
        finishEvent.setType("HysCustomerPayActivity");
        BusProvider.getInstance().post(finishEvent);

        setResult(RESULT_OK);
        finish();
    }

    /**
     * Every exit, success or cancel, passes through here. It cancels the tagged requests, any
     * scheduled re-poll of an online payment, and the ApiClient requests tied to this activity. A
     * logged-in member is cleared, and the discount recalculated, only when no shopping card is
     * attached.
     */
    @Override
    public void finish() {
        super.finish();

        for (String tag : handlerTags) {
            RequestQueue.getRequestQueue().cancelAll(tag);
        }

        if (cancelCheckRunnable != null) {
            cancelBtn.removeCallbacks(cancelCheckRunnable);
        }

        ApiClient.cancelRequests(this);

        if ((RamStatic.shared.sellingData.loginMember != null) && (RamStatic.shared.sellingData.shoppingCard == null)) {
            RamStatic.shared.sellingData.loginMember = null;
            RamStatic.shared.refreshDiscount();
        }
    }

    /**
     * The only success exit. payDone lets just the first success reply of an attempt, whether a
     * wait status, scan result or cancel result, check out the sale and close the screen; later
     * ones do nothing.
     */
    private void completePayment(String paymethod, String remark) {
        if (!payDone) {
            payDone = true;
            submitPaymentOrder(paymethod, remark);
            finishWithSuccess();
        }
    }

    /**
     * Builds a one-entry payment from the method name through OnlinePayApi and checks out with
     * this screen's mobile, outside order number and delivery type. No third-party payments are
     * passed.
     */
    private void submitPaymentOrder(String paymethod, String remark) {
        List<SdkTicketPayment> payments = new ArrayList<>(1);
        SdkTicketPayment payment = OnlinePayApi.createTicketPayment(paymethod);
        Logger.debug("XXXX payment = " + payment.getPayMethod() + ", code = " + payment.getPayMethodCode() + ", amount = " + payment.getAmount());
        payments.add(payment);
        checkoutSale(payments, null, customerMobile, externalOrderNo, remark, sdkTicketDeliveryType);
    }

    /** A sale the card terminal was paid for (HysMainActivity, HysRecommendActivity) is stored as this screen's are. */
    static void checkoutTerminalSale(Intent data, SdkTicketDeliveryType deliveryType) {
        // Charges the whole sale amount to the first of the terminal's pay methods. The
        // third-party payments come from the PaymentResult in the payResultData extra, and no
        // mobile, outside order number or remark is attached.
        SdkCustomerPayMethod payMethod = RequestQueue.terminal.getPayMethods().get(0);
        SdkTicketPayment payment = new SdkTicketPayment();
        payment.setAmount(RamStatic.shared.sellingData.amount);
        payment.setPayMethod(payMethod.getName());
        payment.setPayMethodCode(payMethod.getCode());
        List<SdkTicketPayment> payments = new ArrayList<>(1);
        payments.add(payment);
        checkoutSale(payments, ((PaymentResult) data.getSerializableExtra("payResultData")).getThirdPartyPayments(), null, "", null, deliveryType);
    }

    /**
     * Builds a TicketSession for the shared order UID and sale amount, fills it from the shared
     * selling data and the arguments, and calls checkout() last, once every field is set.
     */
    private static void checkoutSale(List<SdkTicketPayment> payments, List<SdkThirdPartyPayment> thirdPartyPayments, String customerMobile,
                                     String externalOrderNo, String remark, SdkTicketDeliveryType sdkTicketDeliveryType) {
        TicketSession ticketSession = new TicketSession(RamStatic.shared.externalOrderUid, RamStatic.shared.sellingData.amount, payments);
        ticketSession.setThirdPartyPayments(thirdPartyPayments);
        // Products are deep-copied, so later edits to the shared selling list cannot change the
        // stored ticket.
        List<Product> resultPlus = new ArrayList<>();
        for (Product cp : RamStatic.shared.sellingData.resultPlus) {
            resultPlus.add(cp.deepCopy());
        }
        ticketSession.setProducts(resultPlus);
        // A null mobile adds no suffix; a mobile of "123" becomes the suffix "[123]".
        if (customerMobile != null) {
            ticketSession.setSelfServiceSuffix("[" + customerMobile + "]");
        }
        // Stored as given. Terminal sales pass the empty string, and this screen passes "" unless
        // a reply supplied a number.
        ticketSession.setExtraRemark(externalOrderNo);
        // The context mark number is kept only when isNoInputEnabled is set. Sequential mode
        // counts from 1 on a new day (or when markNoDay is null), otherwise dailyMarkSeq + 1. "00"
        // pads to two digits: 1 -> "01", 12 -> "12", 123 -> "123". Device type 4 also gets
        // startNumber. Otherwise the stored sequence is used, or dailyMarkNo on the same day.
        String finalMarkNo = RamStatic.shared.sellingData.modeFlag;
        if (!SettingsLoader.isNoInputEnabled) {
            if (SettingsLoader.isDualScreen) {
                long markSeq = 1;
                if (RamStatic.snDate != null && DateUtils.getDayString().equals(RamStatic.snDate)) {
                    markSeq = RamStatic.snSequence + 1;
                }

                DecimalFormat df = new DecimalFormat("00");
                finalMarkNo = df.format(markSeq);
                if (SettingsLoader.funMode == 4) {
                    finalMarkNo = SettingsLoader.startNumber + finalMarkNo;
                }
            } else {
                int showMarkNo = SettingsStore.getMinMarkNo();
                finalMarkNo = showMarkNo + "";
                if (RamStatic.snDate != null && DateUtils.getDayString()
                        .equals(RamStatic.snDate)) {
                    finalMarkNo = RamStatic.dailySequence + "";
                }
            }
        }
        Logger.info("ops", "hys showMarkNo >> " + finalMarkNo);
        ticketSession.setMarkNO(finalMarkNo);
        ticketSession.setRemark(remark);
        ticketSession.setSdkTicketDeliveryType(sdkTicketDeliveryType);
        ticketSession.checkout();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.hys_pay_qrcode);
        ButterKnife.bind(this);
        registerBus();
        if (getIntent() != null && getIntent().getExtras() != null) {
            sdkTicketDeliveryType = (SdkTicketDeliveryType) getIntent().getExtras().getSerializable("deliveryType");
            choosePaymentType = getIntent().getStringExtra("choosePaymentType");
        }

        if (SettingsStore.isCustomerEnabled()) {
            customerPayLl.setVisibility(View.VISIBLE);
        }

        if (SettingsStore.isFoodCardEnabled()) {
            foodCardLl.setVisibility(View.VISIBLE);
        }

        List<SdkCustomerPayMethod> customerPayMethods = RamStatic.customerPayMethods;
        if (ListUtil.isNotEmpty(customerPayMethods)) {
            facePayMethod = customerPayMethods.get(0);
            facePayLl.setVisibility(View.VISIBLE);
            facePayTv.setText(facePayMethod.getDisplayName());
        } else if (SettingsStore.isAlipayFaceEnabled()) {
            facePayLl.setVisibility(View.VISIBLE);
            facePayTv.setText(getString(R.string.alipay_brush_face));
        }

        if (RamStatic.loginAccount.getAccount().startsWith("lvdi")) {
            customerIntegralLl.setVisibility(View.VISIBLE);
        }

        boolean isFreeTicket = (RamStatic.shared.sellingData.shoppingCard != null) && (RamStatic.shared.sellingData.amount.compareTo(BigDecimal.ZERO) == 0);
        if (RamStatic.loginAccount.getAccount().contains("13800000000") || isFreeTicket) {
            completePayment("现金", null);
        } else {
            restartPayment();
        }

        //一直触发扫码框
        edPay.requestFocus();
        //禁用软键盘
        edPay.setInputType(InputType.TYPE_NULL);
        edPay.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent keyEvent) {
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && keyEvent.getAction() == KeyEvent.ACTION_UP) {// 如果是回车键
                    String code = edPay.getText().toString().trim();
                    Logger.debug("code===" + code);
                    handleScanCode(code);
                    return true;
                } else {
                    return false; // 默认返回 false
                }
            }
        });
    }

    /**
     * Starts a fresh attempt. Earlier tagged requests are cancelled, the scan and done guards are
     * reset, and a new timestamp UID goes into shared state so the new attempt does not reuse the
     * previous order. With QR methods the codes are requested and the countdown waits for their
     * reply; with none the grid is hidden and the countdown starts at once.
     */
    private void restartPayment() {
        for (String tag : handlerTags) {
            Logger.debug("showNetError tag = " + tag);
            RequestQueue.getRequestQueue().cancelAll(tag);
        }
        scanBusy = false;
        payDone = false;
        RamStatic.shared.externalOrderUid = NumberUtils.generateTimestampId();
        qrcodeWidth = ViewHelper.getDimen(R.dimen.hys_qrcode_width);
        qrcodeTextHeight = ViewHelper.getDimen(R.dimen.hys_qrcode_text_height);
        setupPaymentOptions();
        if (ListUtil.isNotEmpty(paymethodNames)) {
            // The tag is this activity's tag plus a suffix. onHttpRespond matches replies by that
            // suffix with contains, and addHandlerTag records the tag so finish and cancelPayment
            // can cancel the request.
            String tag = this.tag + "generalGetPayCode";
            OnlinePayApi.getCustomerPayQrCode(RamStatic.shared.externalOrderUid, RamStatic.shared.sellingData.amount, paymethodNames, ApiRequest.payRetryPolicy(), tag);
            addHandlerTag(tag);
        } else {
            paymentGv.setVisibility(View.INVISIBLE);
            startCountDown();
        }

        // Loaded here because openSerialPort, run from onResume after onCreate, picks a port name
        // from this array by a stored index.
        serialPortNames = getResources().getStringArray(R.array.serial_port);
    }

    /**
     * Replaces any running timer with a new one lasting 180 000 ms and ticking each second, so
     * each call gives a full three minutes. When it runs out, the payment is cancelled.
     */
    private void startCountDown() {
        if (payCountDown != null) {
            payCountDown.cancel();
        }
        payCountDown = new PayCountDownTimer(180000, 1000);
        payCountDown.start();
    }

    private void cancelCountDown() {
        if (payCountDown != null) {
            payCountDown.cancel();
        }
    }

    @Override
    protected boolean shouldInit() {
        if (super.shouldInit()) {
            return true;
        }

        return false;
    }

    /**
     * Builds the QR method list, one entry per name, or only the entry matching choosePaymentType,
     * which may leave none. Each entry starts without code text, so the grid shows loading cells
     * until the server's codes replace the adapter.
     */
    protected void setupPaymentOptions() {
        paymethodNames = new ArrayList<>(RamStatic.qrCodePayMethods.size());
        customerPayNames = new ArrayList<>(RamStatic.posScanPayMethods.size());
        List<SdkQrCodeData> qrCodeDatas = new ArrayList<>(1);
        for (int i = 0; i < RamStatic.qrCodePayMethods.size(); i++) {
            String paymethod = RamStatic.qrCodePayMethods.get(i).getName();
            if (choosePaymentType != null) {
                if (choosePaymentType.equals(paymethod)) {
                    paymethodNames.add(paymethod);
                    SdkQrCodeData qcd = new SdkQrCodeData();
                    qcd.setPaymethod(paymethod);
                    qrCodeDatas.add(qcd);
                }
            } else {
                paymethodNames.add(paymethod);
                SdkQrCodeData qcd = new SdkQrCodeData();
                qcd.setPaymethod(paymethod);
                qrCodeDatas.add(qcd);
            }
        }
        //gridView数量大于2的行数也需要是偶数
        if (paymethodNames.size() < 3 || paymethodNames.size() % 2 == 1) {
            paymentGv.setNumColumns(1);
        }
        paymentGv.setAdapter(new QrCodeAdapter(qrCodeDatas));
        for (SdkCustomerPayMethod customerPayMethod : RamStatic.posScanPayMethods) {
            customerPayNames.add(customerPayMethod.getName());
        }
        // The hint depends on the case. With both QR and scan methods, both hints show. With QR
        // only, the first hint shows. With scan only, the amount also shows, the text grows and a
        // prompt sound plays. With neither, a choose-type hint shows if member pay or food card is
        // on; otherwise the hint stays empty.
        StringBuffer sb = new StringBuffer();
        if (ListUtil.isNotEmpty(paymethodNames) && ListUtil.isNotEmpty(customerPayNames)) {
            sb.append(getString(R.string.hys_tv_remind));
            sb.append(getString(R.string.hys_tv_remind_other));
        } else if (ListUtil.isNotEmpty(paymethodNames)) {
            sb.append(getString(R.string.hys_tv_remind));
        } else if (ListUtil.isNotEmpty(customerPayNames)) {
            tvAmount.setText(CurrencyConfig.currencySymbol + NumberUtils.formatAmount(RamStatic.shared.sellingData.amount));
            tvAmount.setVisibility(View.VISIBLE);
            sb.append(getString(R.string.hys_code_scann_below));
            remindTv.setTextSize(ViewHelper.getDimen(R.dimen.remind_tv_size));
            SoundPlayer.playShortMedia(this, "audio/show_pay_code.mp3");
        } else if (SettingsStore.isCustomerEnabled() || SettingsStore.isFoodCardEnabled()) {
            sb.append(getString(R.string.hys_tv_pay_choose_type));
        }

        remindTv.setText(sb.toString());

        if (ListUtil.isEmpty(paymethodNames)) {
            paymentGv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Stops the timer so it cannot cancel a payment after the screen is gone, and closes the
     * serial port so its reader thread ends.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelCountDown();
        closeSerialPort();
    }

    /**
     * The request codes are the ones onClick uses. For 2009 and 2012, RESULT_OK finishes with
     * success without checking out here, result 1 is only logged, and any other result restarts
     * the attempt only if a member is still logged in.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2009:
            case 2012:
                if (resultCode == RESULT_OK) {
                    finishWithSuccess();
                } else if (resultCode == 1) {
                    Logger.debug("支付成功结束会员支付页面");
                } else {
                    if (RamStatic.shared.sellingData.loginMember != null) {
                        restartPayment();
                    }
                }
                break;
            // For 2011, a returned mobile disables the integral button (unclickable, half alpha)
            // and shows the saved state; the mobile is attached later at checkout. Any other
            // result only shows the cancel button again.
            case 2011:
                if (resultCode == RESULT_OK) {
                    if (data.getStringExtra("mobile") != null) {
                        Logger.debug("mobile....." + data.getStringExtra("mobile"));
                        customerMobile = data.getStringExtra("mobile");
                        customerIntegralLl.setClickable(false);
                        customerIntegralLl.setAlpha(0.5f);
                        customerIntegralIv.setVisibility(View.VISIBLE);
                        customerIntegralTv.setText(getResources().getString(R.string.hys_customer_save));
                    }
                } else {
                    cancelBtn.setVisibility(View.VISIBLE);
                }
        }
    }

    /**
     * Back never leaves directly. It shows the cancel loader and goes through cancelPayment, which
     * may wait for the server's cancel reply before finishing.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                showLoadingLogged(getString(R.string.cancel_payment));
                cancelPayment();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * If a network error was deferred while paused, returning online only clears the flag, and
     * staying offline shows the dialog now. For two company setting values the serial reader opens
     * whenever scan methods exist; it reopens on every resume because openSerialPort closes any
     * earlier port first.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (SettingsLoader.funMode == 4) {
            applyImmersiveMode();
        }

        if (needRefreshCode) {
            if (NetworkUtil.isNetworkAvailable()) {
                needRefreshCode = false;
            } else {
                showNetErrorDialog();
            }
        }

        if ("elc".equals(SettingsLoader.company) || "tyro".equals(SettingsLoader.company)) {
            if (ListUtil.isNotEmpty(customerPayNames)) {
                openSerialPort();
            }
        }
    }

    /**
     * netErrorShowing stays false until the user confirms. Confirming cancels and forgets every
     * tagged request, stops the timer, records the time and waits for a network device event in
     * onDeviceChange.
     */
    private void showNetErrorDialog() {
        netErrorShowing = false;
        DoubleButtonWarningDialog dialog = DoubleButtonWarningDialog.newInstanceByMsgResId(R.string.hys_net_error);
        dialog.setSingleButton(true);
        dialog.setCallback(new DialogCallback() {
            @Override
            public void onResult(Intent intent) {
                for (String tag : handlerTags) {
                    Logger.debug("showNetError tag = " + tag);
                    RequestQueue.getRequestQueue().cancelAll(tag);
                }
                handlerTags.clear();
                netErrorShowing = true;
                netErrorTime = System.currentTimeMillis();
                cancelCountDown();
                showLoadingRes(R.string.checking_network);
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onDismissed() {

            }
        });

        dialog.showFromActivity(HysNewPayQrcodeActivity.this);
    }

    /**
     * Reacts only to device 5 events and only after a network error was confirmed. The work runs
     * on the UI thread. Type 1 ends the wait: with no local order the QR codes are requested again
     * under the same order UID; with one, the payment is cancelled so the server's reply shows
     * whether it was paid.
     */
    @com.squareup.otto.Subscribe
    public void onDeviceChange(DeviceEvent evt) {
        if (evt.getDevice() == 5) {
            final int eventType = evt.getType();
            if (netErrorShowing) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (eventType == 1) {
                            needRefreshCode = false;
                            netErrorShowing = false;
                            if (localOrderNo == null) {
                                String tag = HysNewPayQrcodeActivity.this.tag + "generalGetPayCode";
                                OnlinePayApi.getCustomerPayQrCode(RamStatic.shared.externalOrderUid, RamStatic.shared.sellingData.amount, paymethodNames, ApiRequest.payRetryPolicy(), tag);
                                addHandlerTag(tag);
                            } else {
                                for (String tag : handlerTags) {
                                    Logger.debug("onDeviceChange tag = " + tag);
                                    RequestQueue.getRequestQueue().cancelAll(tag);
                                }
                                handlerTags.clear();
                                showLoadingLogged(getString(R.string.cancel_payment));
                                cancelPayment();
                            }
                        } else {
                            // Any other event type counts as a timeout only once 90 000 ms have
                            // passed since confirmation. Each timeout uses one of three retries,
                            // and the third reports failure. Example: retryCount goes 3 -> 2
                            // (dialog again), 2 -> 1 (dialog again), 1 -> 0 (failure message).
                            if (System.currentTimeMillis() - netErrorTime > 90 * 1000) {
                                hideLoading();
                                retryCount --;

                                if (retryCount == 0) {
                                    sendCode(R.string.online_pay_fail);
                                } else {
                                    if (resumed) {
                                        showNetErrorDialog();
                                    } else {
                                        needRefreshCode = true;
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Set in onCreate from the first customer pay method. When it is null, the face button takes
     * the Alipay branch.
     */
    private SdkCustomerPayMethod facePayMethod;
    /**
     * Set by startCodePayment. When it is not empty, cancelPayment cancels that customer-code
     * payment instead of the QR order.
     */
    private String payTicketUid;
    /**
     * Method of the current scanned or face payment. Success replies complete under its name, and
     * the Wx face error and success reports depend on it.
     */
    private SdkCustomerPayMethod selectedPayMethod;
    /**
     * Chooses the callback-driven online pay rather than the single scan request, and decides
     * which cancel API cancelPayment calls.
     */
    private boolean wxFacePay;

    /**
     * Every route to another screen stops the countdown first, and its outcome comes back through
     * onActivityResult with the request code shown. Cancel and face pay ignore fast repeated taps.
     */
    @OnClick({R.id.cancel_btn, R.id.customer_pay_ll, R.id.customer_integral_ll, R.id.food_card_ll, R.id.face_pay_ll})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.customer_pay_ll:
                cancelCountDown();
                HysActivityLauncher.startCustomerPay(this, sdkTicketDeliveryType, 2009);
                break;
            case R.id.cancel_btn:
                if (KeyboardUtil.isFastClick()) {
                    return;
                }
                cancelCountDown();
                showLoadingLogged(getString(R.string.cancel_payment));
                cancelPayment();
                break;
            case R.id.customer_integral_ll:
                cancelCountDown();
                HysActivityLauncher.startCustomerPayByTag(HysNewPayQrcodeActivity.this, 2011);
                break;
            case R.id.food_card_ll:
                cancelCountDown();
                HysActivityLauncher.startCustomerPayByTag(HysNewPayQrcodeActivity.this, 2012);
                break;
            case R.id.face_pay_ll:
                if (KeyboardUtil.isFastClick()) {
                    return;
                }
                cancelCountDown();
                // Wx face capture. A payFail of "code" restarts the countdown without a message.
                // brushFaceSuccess sends the auth code through startCodePayment as an online pay,
                // and paySuccess only hides the loader, because completion comes from that online
                // pay.
                if (facePayMethod != null) {
                    showLoadingLogged(getString(R.string.alipay_del));
                    WxApiHelper.goWxFacePay(RamStatic.shared.sellingData.amount, facePayMethod, "0", new WxApiHelper.WxApiAuthInfoCallBack() {
                        @Override
                        public void errorToast(final String msg) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoading();
                                    if (StringUtils.isNotEmpty(msg)) {
                                        sendMessage(msg);
                                    }
                                }
                            });
                        }
                    }, new WxFacePayCallBack() {
                        @Override
                        public void payFail(final String msg) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoading();
                                    if (StringUtils.isNotEmpty(msg)) {
                                        if ("code".equals(msg)) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    startCountDown();
                                                }
                                            });
                                        } else {
                                            sendMessage(msg);
                                        }
                                    }
                                }
                            });
                        }

                        @Override
                        public void paySuccess(String orderNo, String ticketUid, String amount, String payOrderId) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoading();
                                }
                            });
                        }

                        @Override
                        public void brushFaceSuccess(final String authCode) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Logger.debug("qa----->" + "faceCode = " + authCode);
                                    wxFacePay = true;
                                    startCodePayment(RamStatic.shared.externalOrderUid, authCode, RamStatic.shared.sellingData.amount, facePayMethod,
                                            RamStatic.shared.sellingData.resultPlus);
                                }
                            });
                        }
                    });
                } else if (SettingsStore.isAlipayFaceEnabled()) {
                    showLoadingLogged(getString(R.string.alipay_del));
                    String totalAmount = NumberUtils.formatAmount(RamStatic.shared.sellingData.amount);
                    AlipayFacePayer.startFacePay(this, AlipayFacePayer.PAY_TYPE_NONE, totalAmount, 0, new FacePayCallback() {
                        @Override
                        public void payFail(String msg) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!"当前为演示账号，金额固定为0.01元".equals(msg)) {
                                        hideLoading();
                                    }
                                    sendMessage(msg);
                                }
                            });
                        }

                        @Override
                        public void paySuccess(String payment, String paymentCode, String payMethodName, String externalOrderNo) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoading();
                                    HysNewPayQrcodeActivity.this.externalOrderNo = externalOrderNo;
                                    completePayment(payMethodName, null);
                                }
                            });
                        }

                        @Override
                        public void onPayPending(String msg) {

                        }
                    });
                }
                break;
        }
    }

    /**
     * Storing the UID as text makes cancelPayment cancel this payment. The method is kept for
     * later replies, and the countdown restarts at full length. wxFacePay chooses runOnlinePay;
     * otherwise one scan request is sent, and its reply arrives under generalCodeCheckRequest.
     */
    private void startCodePayment(long ticketUid, String authCode, BigDecimal amount, SdkCustomerPayMethod onlinePayMethod,
                                  List<Product> resultPlus) {
        payTicketUid = "" + ticketUid;
        selectedPayMethod = onlinePayMethod;
        startCountDown();

        if (wxFacePay) {
            runOnlinePay(ticketUid, authCode, amount, onlinePayMethod, resultPlus);
        } else {
            String tag = this.tag + "generalCodeCheckRequest";
            OnlinePayApi.posScanClientPay(ticketUid, amount, onlinePayMethod.getName(), authCode, tag, ApiRequest.payRetryPolicy());
            addHandlerTag(tag);
        }
    }

    /**
     * payFail shows the message, reports a Wx face error for Wx face methods, and leaves the
     * screen open for another try. onPayMethod completes under the method name sent back.
     * onPayCancel runs this call again after SettingsLoader.queueLimit ms with the current shared
     * order UID, and keeps repeating for as long as cancels come back.
     */
    private void runOnlinePay(final long ticketUid, final String authCode, final BigDecimal amount, final SdkCustomerPayMethod onlinePayMethod,
                              final List<Product> resultPlus) {
        OnlinePayApi.payOnlineWithCallback(this, ticketUid, authCode, amount, onlinePayMethod, resultPlus, new PayMethodCallback() {
            @Override
            public void payFail(final String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sendMessage(msg);

                        if ((onlinePayMethod != null) && onlinePayMethod.isWxFacePay()) {
                            WxApiHelper.updateWxpayfacePayError();
                        }
                    }
                });
            }

            @Override
            public void onPayMethod(final SdkCustomerPayMethod payMethod) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if ((payMethod != null) && payMethod.isWxFacePay()) {
                            WxApiHelper.updateWxpayfacePaySuccess();
                        }
                        completePayment(payMethod.getName(), null);
                    }
                });
            }

            @Override
            public void onPayCancel() {
                cancelBtn.postDelayed(cancelCheckRunnable = new Runnable() {
                    @Override
                    public void run() {
                        runOnlinePay(RamStatic.shared.externalOrderUid, authCode, amount, onlinePayMethod, resultPlus);
                    }
                }, SettingsLoader.queueLimit);
            }
        });
    }


    /**
     * The most recent scheduled re-poll. It is posted on cancelBtn so it runs on the UI thread and
     * can be removed by reference in finish and cancelPayment.
     */
    private Runnable cancelCheckRunnable;

    /**
     * Stops the re-poll and pending requests first, so their replies stop arriving. A sent
     * customer-code payment is then cancelled through the record API when wxFacePay is set, and
     * through the online-payment API otherwise. A known QR order is cancelled and its reply
     * awaited under cancelStatus. With neither, the screen finishes as canceled.
     */
    private void cancelPayment() {
        if (cancelCheckRunnable != null) {
            cancelBtn.removeCallbacks(cancelCheckRunnable);
        }
        for (String tag : handlerTags) {
            RequestQueue.getRequestQueue().cancelAll(tag);
        }
        ApiClient.cancelRequests(this);
        if (StringUtils.isNotEmpty(payTicketUid)) {
            if (wxFacePay) {
                OnlinePayApi.cancelPaymentRecord(null, Long.valueOf(RamStatic.shared.externalOrderUid), selectedPayMethod.getCode(), tag);
            } else {
                OnlinePayApi.cancelOnlinePayment(RamStatic.shared.externalOrderUid + "", null, tag);
            }
        } else if (StringUtils.isNotEmpty(localOrderNo)) {
            String tag = this.tag + "cancelStatus";
            OnlinePayApi.cancelUnifiedPayment(localOrderNo, null, tag);
            addHandlerTag(tag);
            showLoadingRes(R.string.validate_pay_result);
        } else {
            finishCanceled();
        }
    }

    /**
     * Every bus reply arrives here. The loader is hidden first, then the tag suffix chooses the
     * branch. The branches are separate ifs, and only the onlinePayCancel success branch returns
     * early.
     */
    @com.squareup.otto.Subscribe
    public void onHttpRespond(ApiRespondData resp) {
        Logger.debug("data tag = " + resp.getTag() + ", isSuccess = " + resp.isSuccess() + ", msg = " + resp.getAllErrorMessage());
        String tag = resp.getTag();
        hideLoading();
        if (resp.isSuccess()) {
            // Stores the local order number and redraws the grid with the server's codes. An empty
            // list means no usable code, so the screen shows a message and finishes with result 1.
            // Otherwise the countdown starts and a wait request for the user's payment is sent for
            // that order.
            if (tag.contains("generalGetPayCode")) {
                LogWriter.getInstance().log("clientscanpos返回成功：" + JsonUtil.getInstance().toJson(resp.getResult()));
                PayQrCodeData result = (PayQrCodeData) resp.getResult();
                localOrderNo = result.getLocalOrderNo();
                final List<SdkQrCodeData> qrCodeDatas = result.getSdkQrCodeDatas();

                if (qrCodeDatas == null || qrCodeDatas.size() == 0) {
                    sendCode(R.string.customer_pay_none);
                    setResult(1);
                    finish();
                    return;
                } else {
                    if (qrCodeDatas.size() < 3 || qrCodeDatas.size() % 2 == 1) {
                        //gridView数量大于2的行数也需要是偶数
                        paymentGv.setNumColumns(1);
                    }
                    paymentGv.setAdapter(new QrCodeAdapter(qrCodeDatas));
                }
                startCountDown();
                String waitTag = this.tag + "waitForUserPayingStatus";
                OnlinePayApi.waitForUserPayingStatus(localOrderNo, waitTag, ApiRequest.payRetryPolicy());
                addHandlerTag(waitTag);
                Logger.debug("validateOnlinePayStatus localOrderNo = " + localOrderNo);
                LogWriter.getInstance().log("主扫支付WaitForUserPaying：{ localOrderNo: " + localOrderNo + " }");
            }
            // The wait reply names the method the user paid with and may carry an outside order
            // number, which is stored before completePayment builds the ticket.
            if (tag.contains("waitForUserPayingStatus")) {
                LogWriter.getInstance().log("WaitForUserPaying返回成功：" + resp.getRaw());
                String paymethod = ((ExternalPayInfo) resp.getResult()).paymethod;
                Logger.debug("externalOrderNo...." + ((ExternalPayInfo) resp.getResult()).externalOrderNo);
                if (((ExternalPayInfo) resp.getResult()).externalOrderNo != null) {
                    externalOrderNo = ((ExternalPayInfo) resp.getResult()).externalOrderNo;
                }
                completePayment(paymethod, null);
            }
            // A successful reply to a scanned code counts as paid, under the method chosen when
            // the code was read.
            if (tag.contains("generalCodeCheckRequest")) {
                if (resp.getResult() != null) {
                    LogWriter.getInstance().log("posscanclient返回成功：" + JsonUtil.getInstance().toJson(resp.getResult()));
                }
                completePayment(selectedPayMethod.getName(), null);
            }
            // With wxFacePay, the reply is an online pay result sent through a callback, where
            // failure ends the screen through onPayError. Otherwise the cancel result decides:
            // paid completes under the chosen method; unpaid or null shows an error and closes the
            // screen.
            if (tag.contains("onlinePayCancel")) {
                handlerTags.remove(tag);
                if (wxFacePay) {
                    OnlinePayApi.dispatchOnlinePayResult((SdkOnlinePayResult) resp.getResult(), selectedPayMethod, new PayMethodCallback() {
                        @Override
                        public void payFail(String msg) {
                            onPayError(msg);
                        }

                        @Override
                        public void onPayMethod(final SdkCustomerPayMethod payMethod) {
                            completePayment(payMethod.getName(), null);
                        }

                        @Override
                        public void onPayCancel() {

                        }
                    }, 1);
                } else {
                    SdkOnlinePayCancelResult cancelResult = (SdkOnlinePayCancelResult) resp.getResult();
                    Logger.debug("cancelResult = " + cancelResult);
                    if (cancelResult != null) {
                        if (cancelResult.isPayed()) {
                            completePayment(selectedPayMethod.getName(), null);
                        } else {
                            onPayError(getString(R.string.hys_pay_error));
                            finishCanceled();
                        }
                    } else {
                        onPayError(getString(R.string.hys_pay_error));
                    }
                }
                return;
            }
            // The unified cancel may find the order already paid. Only when it reports paid and
            // names a method does the sale complete under that method; every other case finishes
            // as canceled.
            if (tag.contains("cancelStatus")) {
                PayCancelData payCancelData = (PayCancelData) resp.getResult();
                if (payCancelData != null) {
                    Logger.debug("payCancelData..." + payCancelData.toString());
                    LogWriter.getInstance().log("UnifiedPayment/cancel返回成功：" + JsonUtil.getInstance().toJson(payCancelData));
                } else {
                    LogWriter.getInstance().log("UnifiedPayment/cancel返回成功：payCancelData为NULL");
                }
                if (payCancelData != null && payCancelData.isPayed() && payCancelData.getPayResult() != null && payCancelData.getPayResult().getPaymethod() != null) {
                    Logger.debug("payCancelData..." + payCancelData.toString());
                    completePayment(payCancelData.getPayResult().getPaymethod(), null);
                } else {
                    finishCanceled();
                }
            }
        } else {
            // A null VolleyError means the server answered with an error, and the message is
            // shown. A non-null one means the request failed in transport, and each tag handles
            // that case its own way below.
            VolleyError volleyError = resp.getVolleyError();
            if (tag.contains("generalGetPayCode")) {
                LogWriter.getInstance().log("clientscanpos返回失败：ticketUid: " + RamStatic.shared.externalOrderUid + ", " + resp.getAllErrorMessage());
                if (volleyError == null) {
                    sendMessage(resp.getAllErrorMessage());
                    finishCanceled();
                } else {
                    // When offline, a dialog opens and every way of closing it finishes as
                    // canceled. When online but failing, only a message appears and the screen
                    // stays open.
                    if (!NetworkUtil.isNetworkAvailable()) {
                        NetWarningDialog netWarningDialog = NetWarningDialog.newInstance();
                        netWarningDialog.setCallback(new DialogCallback() {

                            @Override
                            public void onCancelled() {
                                finishCanceled();
                            }

                            @Override
                            public void onResult(Intent data) {
                                finishCanceled();
                            }

                            @Override
                            public void onDismissed() {
                                finishCanceled();
                            }
                        });

                        netWarningDialog.showFromActivity(HysNewPayQrcodeActivity.this);
                    } else {
                        sendCode(R.string.get_pay_code_error);
                    }
                }
            }
            // A transport failure while waiting stops the countdown and starts network recovery:
            // the dialog shows now if the screen is resumed, and on the next onResume otherwise.
            if (tag.contains("waitForUserPayingStatus")) {
                LogWriter.getInstance().log("WaitForUserPaying返回失败：ticketUid: " + RamStatic.shared.externalOrderUid + ", " + resp.getAllErrorMessage());
                if (volleyError == null) {
                    sendMessage(resp.getAllErrorMessage());
                    finishCanceled();
                } else {
                    cancelCountDown();
                    if (resumed) {
                        showNetErrorDialog();
                    } else {
                        needRefreshCode = true;
                    }
                }
            }
            if (tag.contains("cancelStatus")) {
                LogWriter.getInstance().log("UnifiedPayment/cancel返回失败：ticketUid: " + RamStatic.shared.externalOrderUid + ", " + resp.getRaw());
                hideLoading();
                if (volleyError == null) {
                    sendMessage(resp.getAllErrorMessage());
                    finishCanceled();
                } else {
                    cancelCountDown();
                    if (resumed) {
                        showNetErrorDialog();
                    } else {
                        needRefreshCode = true;
                    }
                }
            }
            // A failed scan payment releases scanBusy so the next code can be tried; only
            // server-side errors show a message.
            if (tag.contains("generalCodeCheckRequest")) {
                LogWriter.getInstance().log("posscanclient返回失败：ticketUid: " + RamStatic.shared.externalOrderUid + ", " + resp.getRaw());
                if (volleyError == null) {
                    sendMessage(resp.getAllErrorMessage());
                }
                scanBusy = false;
            }
            if (tag.contains("onlinePayCancel")) {
                LogWriter.getInstance().log("onlinePayCancel返回失败：ticketUid: " + RamStatic.shared.externalOrderUid + ", " + resp.getRaw());
                finishCanceled();
            }
        }
    }

    /**
     * Runs on the UI thread. It shows the message if there is one, reports a Wx face error for Wx
     * face methods, releases scanBusy and finishes as canceled.
     */
    private void onPayError(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (StringUtils.isNotEmpty(msg)) {
                    sendMessage(msg);
                }
                if (selectedPayMethod != null && selectedPayMethod.isWxFacePay()) {
                    WxApiHelper.updateWxpayfacePayError();
                }
                scanBusy = false;
                finishCanceled();
            }
        });
    }

    /**
     * Constructing the adapter also sizes the grid: more than two entries get a fixed height of
     * 1100 px, fewer get wrap-content, and both get a 57 px top and 87 px bottom margin.
     */
    class QrCodeAdapter extends BaseAdapter {

        private List<SdkQrCodeData> qrCodeDatas;
        private LayoutInflater inflater;

        public QrCodeAdapter(List<SdkQrCodeData> qrCodeDatas) {
            this.qrCodeDatas = qrCodeDatas;
            if (qrCodeDatas.size() > 2) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 1100);
                params.setMargins(0, 57, 0, 87);
                paymentGv.setLayoutParams(params);
            } else {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, -2);
                params.setMargins(0, 57, 0, 87);
                paymentGv.setLayoutParams(params);
            }
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return qrCodeDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return qrCodeDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses the recycled row and its holder, and skips rebinding when the holder already
         * shows this position. boundPosition is set only after a code is drawn, so loading cells
         * are rebound on every call until their text arrives.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View rowView;
            if (convertView == null) {
                rowView = inflater.inflate(R.layout.hys_item_pay_qrcode, null, false);
            } else {
                rowView = convertView;
            }

            QrCodeViewHolder holder = (QrCodeViewHolder) rowView.getTag();
            if (holder == null) {
                holder = new QrCodeViewHolder();
            }

            if (holder.boundPosition != position) {
                holder.bindViews(rowView);
                holder.bindData(position);
                rowView.setTag(holder);
            }

            return rowView;
        }

        class QrCodeViewHolder {
            int boundPosition = -1;
            ImageView qrcodeIv;
            private ProgressBar progressBar;
            TextView hintTv;
            ImageView iconIv;
            LinearLayout qrcodeLayout;
            TextView tvAmount;

            void bindViews(View rowView) {
                qrcodeIv = rowView.findViewById(R.id.qrcode_iv);
                progressBar = rowView.findViewById(R.id.pb);
                hintTv = rowView.findViewById(R.id.hint_tv);
                iconIv = rowView.findViewById(R.id.qrcode_icon);
                qrcodeLayout = rowView.findViewById(R.id.qrcode_ll);
                tvAmount = rowView.findViewById(R.id.tv_amount);
            }

            /**
             * With code text, the spinner hides and the text is encoded into a square bitmap
             * qrcodeWidth wide; without it, the spinner and loading hint show. Alipay and WeChat
             * names, matched exactly, by store name or by clientscanpos suffix, get their own icon
             * and background. Other methods are drawn only once a bitmap exists, on a fixed blue
             * background.
             */
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            void bindData(int position) {
                SdkQrCodeData qrCodeData = qrCodeDatas.get(position);
                String paymethod = qrCodeData.getPaymethod();
                String qrCodeText = qrCodeData.getQrCodeData();
                Bitmap bitmap = null;
                if (qrCodeText != null) {
                    progressBar.setVisibility(View.GONE);
                    bitmap = QuickQRcodeEncoder.v(qrCodeText, qrcodeWidth);
                    boundPosition = position;
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    hintTv.setText(getString(R.string.loading));
                }
                // Every cell shows the full sale amount, because each code is for that one amount.
                tvAmount.setText(CurrencyConfig.currencySymbol + NumberUtils.formatAmount(RamStatic.shared.sellingData.amount));

                if (paymethod.equals("支付宝") || paymethod.equals("alipayInStore") || paymethod.contains("支付宝.clientscanpos")) {
                    if (qrCodeText != null) {
                        hintTv.setText(R.string.hys_tv_alipay);
                    }
                    qrcodeIv.setImageBitmap(bitmap);
                    iconIv.setBackgroundResource(R.drawable.hys_icon_alipay);
                    qrcodeLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.item_pay_qrcode_alipay));
                } else if (paymethod.equals("微信") || paymethod.equals("wxpayInStore") || paymethod.contains("微信.clientscanpos")) {
                    if (qrCodeText != null) {
                        hintTv.setText(R.string.hys_tv_weixin);
                    }
                    qrcodeIv.setImageBitmap(bitmap);
                    iconIv.setBackgroundResource(R.drawable.hys_icon_weixin);
                    qrcodeLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.item_pay_qrcode_weixin));
                } else {
                    if (paymethod != null && bitmap != null) {
                        if (qrCodeText != null) {
                            hintTv.setText("扫一扫支付");
                        }
                        qrcodeIv.setImageBitmap(bitmap);
                        qrcodeLayout.setBackgroundColor(Color.parseColor("#0085c3"));
                    }
                }
            }
        }
    }

    /**
     * Each tick writes the whole seconds left into the cancel button; 179 500 ms left shows 179.
     * When it finishes, the payment is cancelled just as the cancel button would.
     */
    class PayCountDownTimer extends CountDownTimer {

        public PayCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            showLoadingLogged(getString(R.string.cancel_payment));
            cancelPayment();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            cancelBtn.setText(getString(R.string.customer_pay_qrcode_cancel, millisUntilFinished / 1000 + ""));
        }
    }


    //----------------串口操作-------------

    protected SerialPort serialPort;
    /**
     * State for the serial reader opened in onResume. The port actually opened comes from the
     * resource array by a stored index, at 9600 baud.
     */
    protected OutputStream serialOutput;
    private InputStream serialInput;
    private String[] serialPortNames;
    private SerialPortFactory serialPortFactory;
    private String serialPortPath = "/dev/ttyS4";
    private int serialBaudRate = 9600;
    /**
     * Four fixed frames that SerialWriteThread writes in declaration order.
     */
    private byte[] serialInitCmd = {(byte) 0x55, (byte) 0xAA, 0x21, 0x01, 0x00, 0x0F, (byte) 0xD0};
    private byte[] serialConfigCmd = {(byte) 0x55, (byte) 0xAA, 0x22, 0x03, 0x00, 0x03, 0x02, 0x00, (byte) 0xDF};
    private byte[] serialPollCmd = {(byte) 0x55, (byte) 0xAA, 0x23, 0x02, 0x00, (byte) 0xD0, 0x07, 0x09};
    private byte[] serialCloseCmd = {(byte) 0x55, (byte) 0xAA, 0x25, 0x01, 0x00, 0x01, (byte) 0xDA};
    /**
     * Set at the start of the write sequence; the reader drops input for 1.5 s after it.
     */
    private long lastSerialWriteTime;
    private SerialReadThread serialReadThread;

    /**
     * Interrupting stops the read loop at its next check, and closing releases the port. Both
     * steps are skipped when the port was never opened.
     */
    private void closeSerialPort() {
        if (serialReadThread != null) {
            serialReadThread.interrupt();
        }
        if (serialPort != null) {
            serialPort.close();
            serialPort = null;
        }
    }

    /**
     * Always closes first, so repeated resumes do not leave a second reader. A bad stored index or
     * an open error is caught and only logged, which leaves serialPort null and starts no threads.
     * On success, one writer sends the command frames and one reader starts polling.
     */
    private void openSerialPort() {
        closeSerialPort();
        try {
            serialPortFactory = new SerialPortFactory();
            int serialPortIndex = SettingsStore.getSerialPortIndex();
            serialPort = serialPortFactory.open(serialPortNames[serialPortIndex], serialBaudRate);
        } catch (SecurityException e) {
            Logger.debug("You do not have read/write permission to the serial port");
        } catch (IOException e) {
            Logger.debug("The serial port can not be opened for an unknown reason");
        } catch (InvalidParameterException e) {
            Logger.debug("Please configure your serial port first");
        } catch (Exception e) {
            Logger.debug("exception...");
        }
        if (serialPort != null) {
            //获取打开的串口中的输出流，对串口进行写操作
            serialOutput = serialPort.getOutputStream();
            //获取打开的串口中的输入流，对串口进行读操作
            serialInput = serialPort.getInputStream();
            new SerialWriteThread().start();
            serialReadThread = new SerialReadThread();
            serialReadThread.start();
        }
    }

    /**
     * Moves to the UI thread. A 19-character read loses its last character, so 18 code characters
     * plus one trailing character become the bare 18-character code; other lengths pass through
     * unchanged.
     */
    private void handleSerialBuffer(final StringBuffer buffer) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (buffer != null && buffer.length() > 0) {
                    String buffstr = buffer.toString();
                    if (buffstr.length() == 19) {
                        buffstr = buffstr.substring(0, buffstr.length() - 1);
                    }
                    Logger.debug("outfrom..." + buffstr);
                    handleScanCode(buffstr);
                }
            }
        });
    }

    /**
     * Set while a scanned code is being paid, and cleared on rejection, failure, error or restart,
     * so codes that arrive in the meantime are dropped.
     */
    private boolean scanBusy = false;

    /**
     * The pay type comes from the code text. "other" is rejected, with the code shown in the
     * message. A type with a known method starts a payment under a new order UID, and wxFacePay
     * from settings picks the path. Unknown types get one of two messages, the unionpay one for
     * that type.
     */
    private void handleScanCode(String code) {
        // 收集中，忽略此二维码
        if (scanBusy) {
            return;
        }

        scanBusy = true;
        String paymethod = RamStatic.getPayTypeCode(code);

        if ("other".equals(paymethod)) {
            scanBusy = false;
            sendMessage(getString(R.string.warning_valririo_barcode) + code);
            return;
        }

        SdkCustomerPayMethod sdkCustomerPayMethod = RamStatic.getPayMethodByCode(paymethod);
        if (sdkCustomerPayMethod != null) {
            wxFacePay = SettingsLoader.wxOnlinePay;
            selectedPayMethod = sdkCustomerPayMethod;
            showLoadingRes(R.string.waiting_pay);
            RamStatic.shared.externalOrderUid = NumberUtils.generateTimestampId();
            startCodePayment(RamStatic.shared.externalOrderUid, code, RamStatic.shared.sellingData.amount, selectedPayMethod, RamStatic.shared.sellingData.resultPlus);
        } else {
            scanBusy = false;
            if ("unionpay".equals(paymethod)) {
                sendCode(R.string.cannot_union_pos_scan);
            } else {
                sendCode(R.string.cannot_pos_scan);
            }
        }
    }

    /**
     * Polls every 100 ms and returns on its own when the stream is missing, the screen is not
     * resumed or a read fails. Each byte maps to one char. Reads within 1500 ms of the write
     * sequence's start are dropped.
     */
    private class SerialReadThread extends Thread {
        @Override
        public void run() {
            super.run();
            while (!isInterrupted()) {
                try {
                    if (serialInput == null) {
                        return;
                    }
                    if (!resumed) {
                        return;
                    }
                    int available = serialInput.available();
                    if (available > 0) {
                        StringBuffer buffer = new StringBuffer();
                        byte[] readBuffer = new byte[available];
                        serialInput.read(readBuffer);
                        for (byte b : readBuffer) {
                            buffer.append((char) b);
                        }

                        // 最近1.5秒有发送过数据不接收
                        if (System.currentTimeMillis() - lastSerialWriteTime > 1500) {
                            handleSerialBuffer(buffer);
                        }
                    }
                    Thread.sleep(100);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Records the write time before writing, so the reader drops input during the sequence. The
     * four frames go out with 200 ms pauses, about 800 ms in all; an IO or interrupt error just
     * stops the sequence.
     */
    private class SerialWriteThread extends Thread {

        @Override
        public void run() {
            super.run();
            try {
                if (serialOutput == null) {
                    return;
                }
                lastSerialWriteTime = System.currentTimeMillis();

                serialOutput.write(serialInitCmd);
                Thread.sleep(200);
                serialOutput.write(serialConfigCmd);
                Thread.sleep(200);
                serialOutput.write(serialPollCmd);
                Thread.sleep(200);
                serialOutput.write(serialCloseCmd);
                Thread.sleep(200);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


}
