/*
 * Runs the payment screen for a sale and offers several ways to pay: QR codes shown for the
 * customer to scan, codes the device reads by camera or scanner input, and payment from a member's
 * stored balance. onCreate gives the sale a new externalOrderUid, and shouldInit then asks the
 * server for QR codes. A successful reply fills the grid, starts a 180 s countdown and opens a
 * long poll that waits for the customer to pay. Server replies arrive on the event bus in
 * onHttpRespond and are matched by request tag. Each successful path ends in submitPayment, which
 * builds and checks out a TicketSession before the screen finishes with RESULT_OK. Cancelling,
 * timing out and network loss all go through cancelPayment, which asks the server whether the
 * order was paid after all.
 */
package cn.valririo.www.android_phone_pos.activity.checkout;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.comm.NetWarningDialog;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.base.BaseSlideActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.checkout.TicketSession;
import cn.valririo.www.customer.CustomerUtils;
import cn.valririo.www.customer.ExternalPayInfo;
import cn.valririo.www.customer.OnlinePayApi;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.DeviceEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.service.net.LogWriter;
import cn.valririo.www.network.NetworkUtil;
import cn.valririo.www.settings.SettingsStore;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.vo.PayCancelData;
import cn.valririo.www.vo.PayQrCodeData;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkQrCodeData;
import cn.valririo.www.vo.SdkTicketPayment;

import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.google.zxing.client.android.encode.QuickQRcodeEncoder;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.camera.CameraSettings;
import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PopHysPayQrcodeActivity extends BaseSlideActivity implements DecoratedBarcodeView.TorchListener {

    /**
     * Decremented on each timeout of the QR code request, and the request is resent while it stays
     * above 0. Starting at 3, that is the first call plus at most two resends.
     */
    private int getCodeRetryCount = 3;
    /**
     * Same scheme for the wait-for-paying long poll: starting at 17, a timeout leads to at most 16
     * resends.
     */
    private int validateRetryCount = 17;
    /**
     * Set to false when the network error dialog opens and to true only when its button is tapped.
     * onDeviceChange reacts to device events only while this is true.
     */
    private boolean networkError = false;
    /**
     * Each offline device event that comes more than 90 s after the dialog was acknowledged takes
     * one from this. When it reaches 0, the online payment failure message is sent instead of
     * another dialog.
     */
    private int netRetryCount = 3;
    private long networkErrorTime = 0;
    /**
     * Set when a network failure happens while the screen is not resumed, so that onResume can do
     * the network check later.
     */
    private boolean pendingNetCheck = false;

    /**
     * Shows the default loading dialog for any message. onActivityResult posts one with a 500 ms
     * delay once a member's balance is enough.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            showLoadingDefault();
        }
    };

    private SdkCustomer member;
    private TicketSession order;

    private List<String> paymentNamesOrigin;
    private List<String> cameraScanPaymentNames;
    private PayCountDownTimer countDownTimer;
    /**
     * Stays null until the code request succeeds. cancelPayment and onDeviceChange read null as
     * meaning no server-side order exists yet, so they exit or request again instead of
     * cancelling.
     */
    private String localOrderNo;
    /**
     * Used as the QR bitmap size. The starting values here are replaced in onCreate by the
     * dimension resources.
     */
    private int qrheight = 250;
    private int textHeight = 40;
    /**
     * Set only after a member with enough balance returns from the search. The next RefreshEvent
     * of type 19 then submits a "储值卡" payment once and clears the flag.
     */
    private boolean memberWaiting = false;

    @Bind(R.id.payment_gv)
    GridView paymentGv;
    @Bind(R.id.barcode_v)
    CompoundBarcodeView barcodeV;
    @Bind(R.id.hint_tv)
    TextView hintTv;
    @Bind(R.id.customer_pay_tv)
    TextView customerPayTv;
    @Bind(R.id.cancel_tv)
    TextView cancelTv;
    @Bind(R.id.input_et)
    EditText inputEt;

    private BeepManager beepManager;
    // keeps the loading dialog up while a member payment is being settled
    private boolean memberPaying = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before ButterKnife.bind, and the bus registered before any
        // request whose reply arrives as an event.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_hys_pay_qrcode);
        ButterKnife.bind(this);
        registerBus();
        scanBusy = false;

        // A new id on each open; it serves as the ticket id for every request and for the
        // TicketSession built in submitPayment.
        RamStatic.shared.externalOrderUid = NumberUtils.generateTimestampId();
        qrheight = ViewHelper.getDimen(R.dimen.hys_qrcode_width);
        textHeight = ViewHelper.getDimen(R.dimen.hys_qrcode_text_height);

        // Resetting the counters gives each opening of the screen a full retry budget.
        getCodeRetryCount = 3;
        validateRetryCount = 17;

        initPaymentViews();
    }

    /**
     * Requests codes for every configured QR method. With none configured, it hides the grid and
     * only runs the countdown, so the screen still closes itself after 180 s. The scanner is
     * started only when camera-scan methods exist.
     */
    @Override
    protected boolean shouldInit() {
        if (RamStatic.qrCodePayMethods.size() > 0) {
            String tag = this.tag + "generalGetPayCode";
            OnlinePayApi.getCustomerPayQrCode(RamStatic.shared.externalOrderUid, RamStatic.shared.sellingData.amount, paymentNamesOrigin, null, tag);
            addHandlerTag(tag);
        } else {
            paymentGv.setVisibility(View.INVISIBLE);
            hintTv.setVisibility(View.INVISIBLE);
            countDownTimer = new PayCountDownTimer(3 * 60 * 1000, 1000);
            countDownTimer.start();
        }

        if (RamStatic.posScanPayMethods.size() > 0) {
            initScanner();
        }

        return super.shouldInit();
    }

    /**
     * Builds the method name lists used in later requests. It fills the grid with placeholders
     * that carry only a method name, so each cell shows a progress bar until real code data
     * replaces the adapter.
     */
    protected void initPaymentViews() {
        paymentNamesOrigin = new ArrayList<>(RamStatic.qrCodePayMethods.size());
        cameraScanPaymentNames = new ArrayList<>(RamStatic.posScanPayMethods.size());

        List<SdkQrCodeData> emptyDatas = new ArrayList<>(1);
        for (int i = 0; i < RamStatic.qrCodePayMethods.size(); i++) {
            String paymentName = RamStatic.qrCodePayMethods.get(i).getName();
            paymentNamesOrigin.add(paymentName);

            SdkQrCodeData qrCodeData = new SdkQrCodeData();
            qrCodeData.setPaymethod(paymentName);
            emptyDatas.add(qrCodeData);
        }

        // One column unless the count is even and at least 4. For example, 2 or 3 methods give one
        // column, while 4 keeps the layout's column count.
        if (paymentNamesOrigin.size() < 3 || paymentNamesOrigin.size() % 2 == 1) {
            paymentGv.setNumColumns(1);
        }

        paymentGv.setAdapter(new QrCodeAdapter(emptyDatas));

        for (int i = 0; i < RamStatic.posScanPayMethods.size(); i++) {
            String paymentName = RamStatic.posScanPayMethods.get(i).getName();
            cameraScanPaymentNames.add(paymentName);
        }

        inputEt.setText("");
        inputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String inputS = s.toString();
                if (inputS.endsWith("\n") || inputS.endsWith("\r")) {
                    String keyword = inputS.substring(0, inputS.length() - 1).trim().replace(" ", "");
                    if (keyword.length() > 0) {
                        String tag = PopHysPayQrcodeActivity.this.tag + "searchCustomers";
                        CustomerUtils.searchCustomers(keyword, tag);
                        addHandlerTag(tag);

                        showLoadingDefault();
                    }
                    inputEt.setText("");
                }
            }
        });

        // Typed or scanned member lookup is only possible when isAutoLabelPrint is set.
        if (SettingsLoader.isAutoLabelPrint) {
            inputEt.setEnabled(true);
        } else {
            inputEt.setEnabled(false);
        }

        if (RamStatic.qrCodePayMethods.size() == 0) {
            paymentGv.setVisibility(View.INVISIBLE);
            hintTv.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Cancelling the timer stops onFinish from starting a cancel request after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Back asks for confirmation through the close dialog instead of leaving the payment open.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showCloseDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Restarts the camera preview paused in onPause. A network check that came due while the
     * screen was in the background runs here. If the network is back, the server is asked about
     * the order's status; otherwise the dialog is shown again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        barcodeV.resume();

        if (SettingsLoader.funMode == 4) {
            this.applyImmersiveMode();
        }

        if (pendingNetCheck) {
            if (NetworkUtil.isNetworkAvailable()) {
                pendingNetCheck = false;
                cancelPayment();
            } else {
                showNetErrorDialog();
            }
        }

        inputEt.requestFocus();
    }

    /**
     * On confirm, the countdown stops. With QR methods configured, cancelPayment decides between a
     * server cancel and a plain exit; without them, nothing was created on the server, so the
     * screen exits.
     */
    private void showCloseDialog() {
        WarningDialog dialog = WarningDialog.newInstanceWithResTitle(R.string.warning, R.string.customer_pay_close_hint);
        dialog.setCloseVisible(false);
        dialog.setCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onResult(Intent data) {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                if (RamStatic.qrCodePayMethods.size() > 0) {
                    cancelPayment();
                } else {
                    doExit();
                }
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onDismissed() {

            }
        });
        dialog.showFromActivity(this);
    }

    /**
     * Clearing networkError at once means device events are ignored while the dialog is open.
     * Tapping its button drops every pending request so that late replies are ignored. It also
     * starts the 90 s window that onDeviceChange measures from and keeps a loading dialog up while
     * the network is checked.
     */
    private void showNetErrorDialog() {
        networkError = false;
        WarningDialog dialog = WarningDialog.newInstanceWithMessageRes(R.string.hys_net_error);
        dialog.setSingleButton(true);
        dialog.setCloseVisible(false);
        dialog.setCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onResult(Intent data) {
                for (String tag : handlerTags) {
                    Logger.debug("showNetError tag = " + tag);
                    RequestQueue.getRequestQueue().cancelAll(tag);
                }
                handlerTags.clear();
                networkError = true;
                networkErrorTime = System.currentTimeMillis();
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                showLoadingRes(R.string.checking_network);
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onDismissed() {

            }
        });
        dialog.showFromActivity(this);
    }

    /**
     * Acts only on device code 5 and only after the network dialog was acknowledged. The work runs
     * on the UI thread because it touches views and shared state.
     */
    @Subscribe
    public void onDeviceChange(DeviceEvent deviceEvent) {
        if (deviceEvent.getDevice() == 5) {
            final int type = deviceEvent.getType();
            if (networkError) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Type 1 resumes the flow. With no order number yet, codes are requested
                        // again; otherwise pending requests are dropped and the order is
                        // cancelled, so a payment made in the meantime is still picked up.
                        if (type == 1) {
                            pendingNetCheck = false;
                            if (localOrderNo == null) {
                                String tag = PopHysPayQrcodeActivity.this.tag + "generalGetPayCode";
                                OnlinePayApi.getCustomerPayQrCode(RamStatic.shared.externalOrderUid, RamStatic.shared.sellingData.amount, paymentNamesOrigin, null, tag);
                                addHandlerTag(tag);
                            } else {
                                for (String tag : handlerTags) {
                                    Logger.debug("onDeviceChange tag = " + tag);
                                    RequestQueue.getRequestQueue().cancelAll(tag);
                                }
                                handlerTags.clear();
                                cancelPayment();
                            }
                        } else {
                            // Other types count only after 90 s have passed since the
                            // acknowledgement. For example, an event at 60 s is ignored and one at
                            // 95 s uses a retry.
                            if (System.currentTimeMillis() - networkErrorTime > 90000) {
                                hideLoading();
                                netRetryCount--;
                                if (netRetryCount == 0) {
                                    sendCode(R.string.online_pay_fail);
                                } else {
                                    if (resumed) {
                                        showNetErrorDialog();
                                    } else {
                                        pendingNetCheck = true;
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    @OnClick({R.id.cancel_tv, R.id.customer_pay_tv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.cancel_tv:
                showCloseDialog();
                break;

            case R.id.customer_pay_tv:
                ActivityLauncher.openCustomerSearch(this);
                break;

            default:
                break;
        }
    }


    /**
     * Shows one cell per QR method. It starts with placeholders and is replaced by a new adapter
     * when the codes arrive.
     */
    class QrCodeAdapter extends BaseAdapter {
        private List<SdkQrCodeData> items;
        private LayoutInflater inflater;

        public QrCodeAdapter(List<SdkQrCodeData> items) {
            this.items = items;
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        @Override
        public View getView(int index, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_pay_qrcode, null, false);
            }

            // The holder lives in the view's tag. A recycled view keeps its holder and is rebound
            // only when it held a different index.
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder();
            }

            if (holder.boundIndex != index) {
                holder.bindViews(convertView);
                holder.bindItem(index);
                convertView.setTag(holder);
            }


            return convertView;
        }

        class ViewHolder {
            ImageView qrcodeIv;
            RelativeLayout qrcodeRl;
            private ProgressBar pb;
            private TextView pbTv;
            ImageView icon;
            TextView hintTv;

            /**
             * Set only once a cell has shown a real QR bitmap. Placeholder cells keep -1 and are
             * rebound on every getView until data arrives.
             */
            int boundIndex = -1;

            void bindViews(View view) {
                qrcodeIv = view.findViewById(R.id.qrcode_iv);
                pb = view.findViewById(R.id.pb);
                pbTv = view.findViewById(R.id.pb_tv);
                hintTv = view.findViewById(R.id.hint_tv);
                icon = view.findViewById(R.id.qrcode_icon);
                qrcodeRl = view.findViewById(R.id.qrcode_rl);
            }

            @TargetApi(16)
            void bindItem(int index) {
                SdkQrCodeData item = items.get(index);
                String type = item.getPaymethod();
                Bitmap bitmap = null;
                if (item.getQrCodeData() != null) {
                    pb.setVisibility(View.GONE);
                    pbTv.setVisibility(View.GONE);
                    bitmap = QuickQRcodeEncoder.v(item.getQrCodeData(), qrheight);
                    boundIndex = index;
                } else {
                    pb.setVisibility(View.VISIBLE);
                    pbTv.setVisibility(View.VISIBLE);
                }
                // The method name decides hint, icon and background, by equality or by substring
                // for names carrying the ".clientscanpos" suffix. The third branch sets only hint
                // and image. An unmatched name leaves the image untouched and clears the hint.
                if (type.equals("支付宝") || type.equals("alipayInStore") || type.contains("支付宝.clientscanpos")) {
                    hintTv.setText(R.string.scan_zfb);
                    qrcodeIv.setImageBitmap(bitmap);
                    icon.setBackgroundResource(R.drawable.icon_zhifubao);
                    qrcodeRl.setBackgroundDrawable(getResources().getDrawable(R.drawable.item_pay_qrcode_alipay));
                } else if (type.equals("wxpayInStore") || type.equals("微信") || type.contains("微信.clientscanpos")) {
                    hintTv.setText(R.string.scan_weixin);
                    qrcodeIv.setImageBitmap(bitmap);
                    icon.setBackgroundResource(R.drawable.icon_weixin);
                    qrcodeRl.setBackgroundDrawable(getResources().getDrawable(R.drawable.item_pay_qrcode_weixin));
                } else if (type.contains("京东钱包") || type.equals("clientScanJdPay")) {
                    hintTv.setText(R.string.scan_jd);
                    qrcodeIv.setImageBitmap(bitmap);
                } else {
                    hintTv.setText("");
                }
            }
        }
    }

    /**
     * With no order number, nothing exists on the server and the screen just exits. Otherwise a
     * cancel request is sent, and its reply in onHttpRespond decides between submitting a payment
     * the customer already made and exiting.
     */
    private void cancelPayment() {
        Logger.debug("cancelStatus");
        if (localOrderNo == null) {
            doExit();
        } else {
            String tag = this.tag + "cancelStatus";
            OnlinePayApi.cancelUnifiedPayment(localOrderNo, null, tag);
            addHandlerTag(tag);
            showLoadingRes(R.string.validate_pay_result);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result of RESULT_OK under request code 27 means a member was chosen and stored in the
        // shared sale's loginMember. A balance below the sale amount is refused and both
        // references to the member are cleared. An equal or higher balance recalculates discounts,
        // and the payment is submitted when the resulting RefreshEvent arrives.
        if (requestCode == 27) {
            if (resultCode == RESULT_OK) {
                member = RamStatic.shared.sellingData.loginMember;

                BigDecimal balance = member.getMoney();
                int diff = balance.compareTo(RamStatic.shared.sellingData.amount);
                if (diff < 0) {
                    sendMessage(getString(R.string.hys_customer_balance_less) + NumberUtils.formatMoney(member.getMoney()));
                    member = null;
                    RamStatic.shared.sellingData.loginMember = null;
                } else {
                    memberWaiting = true;
                    memberPaying = true;
                    RamStatic.shared.recalculateDiscount();
                    handler.sendEmptyMessageDelayed(111, 500);
                }
            }
        }
    }


    /**
     * Builds the order for a single payment of the given method. It uses the sale id and amount
     * plus a new product list made of deepCopy results, sets the mark number and the fee figures
     * from the discount result, and calls checkout. Callers then set RESULT_OK and finish.
     */
    private void submitPayment(String paymentType) {
        List<SdkTicketPayment> payments = new ArrayList<>(1);
        SdkTicketPayment payment = OnlinePayApi.createTicketPayment(paymentType);
        Logger.debug("XXXX payment = " + payment.getPayMethod() + ", code = " + payment.getPayMethodCode() + ", amount = " + payment.getAmount());
        payments.add(payment);

        order = new TicketSession(RamStatic.shared.externalOrderUid, RamStatic.shared.sellingData.amount, payments);

        List<Product> products = new ArrayList<>();
        for (Product product : RamStatic.shared.sellingData.resultPlus) {
            products.add(product.deepCopy());
        }
        order.setProducts(products);

        // Member details are attached only for a "储值卡" payment with a member chosen, with the
        // member's balance and three zero amounts.
        if (member != null && "储值卡".equals(paymentType)) {
            order.setCustomerInfo(member, member.getMoney(), BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO);
        }

        //计算流水号与叫号
        long sequence;
        // modeFlag is the default, and it stays unless the number branch below replaces it.
        String showMarkNo = RamStatic.shared.sellingData.modeFlag;

        // When isNoInputEnabled is true, the context's markNo is kept as is. With a dual screen,
        // the number restarts at 1 on a new day, else it is markNoSequence + 1, formatted to at
        // least two digits: 7 gives "07", 123 gives "123". funMode 4 prefixes
        // startNumber. On a single screen, the stored sequence is used, replaced by
        // lastMarkNo on the same day. The new sequence is not written back here.
        if (!SettingsLoader.isNoInputEnabled) {
            if (SettingsLoader.isDualScreen) {
                if (RamStatic.snDate != null && DateUtils.getDayString().equals(RamStatic.snDate)) {
                    sequence = RamStatic.snSequence + 1;
                } else {
                    sequence = 1;
                }
                showMarkNo = new DecimalFormat("00").format(sequence);

                if (SettingsLoader.funMode == 4) {
                    showMarkNo = SettingsLoader.startNumber + showMarkNo;
                }
            } else {
                sequence = SettingsStore.getMinMarkNo();
                if (RamStatic.snDate != null && DateUtils.getDayString().equals(RamStatic.snDate)) {
                    sequence = RamStatic.dailySequence;
                }
                showMarkNo = sequence + "";
            }
        }


        Logger.debug("chl", "hys showMarkNo >> " + showMarkNo);
        // Whatever showMarkNo ended as, including the untouched modeFlag, is put on the order.
        order.setMarkNO(showMarkNo);

        // The discount result must already be computed, because its tax, service fee and rounding
        // are copied onto the order.
        order.setTaxFee(RamStatic.shared.sellingData.discountResult.getTaxFee());
        order.setServiceFee(RamStatic.shared.sellingData.discountResult.getServiceFee());
        order.setRounding(RamStatic.shared.sellingData.discountResult.getRounding());
        order.checkout();
    }

    @Subscribe
    public void onCaculateEvent(RefreshEvent event) {
        // Only a type 19 refresh that follows an accepted member counts. The flag is cleared
        // first, so a repeated event does not submit a second time.
        if (event.getType() == 19) {
            if (memberWaiting) {
                memberWaiting = false;
                submitPayment("储值卡");

                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }

    /**
     * While memberPaying is set, every hideLoading call here, including those in onHttpRespond,
     * leaves the dialog showing.
     */
    @Override
    public void hideLoading() {
        if (memberPaying) {
            return;
        }
        super.hideLoading();
    }

    /**
     * Replies whose tag was never registered by this screen, or was dropped in showNetErrorDialog
     * or onDeviceChange, are ignored. Each branch matches by substring, so a tag is this.tag plus
     * one suffix.
     */
    @Subscribe
    public void onHttpRespond(ApiRespondData data) {
        Logger.debug("data tag = " + data.getTag() + ", isSuccess = " + data.isSuccess() + ", msg = " + data.getAllErrorMessage());
        String tag = data.getTag();
        if (handlerTags.contains(tag)) {
            hideLoading();
            if (data.isSuccess()) {
                if (tag.contains("generalGetPayCode")) {
                    LogWriter.getInstance().log("clientscanpos返回成功：" + data.getRaw());
                    PayQrCodeData payQrCodeData = (PayQrCodeData) data.getResult();
                    // Stored before the empty check, so every later cancel refers to this server
                    // order.
                    localOrderNo = payQrCodeData.getLocalOrderNo();
                    List<SdkQrCodeData> qrCodeDatas = payQrCodeData.getSdkQrCodeDatas();
                    // With no codes returned, the screen closes with result code 1 instead of
                    // RESULT_OK.
                    if (qrCodeDatas == null || qrCodeDatas.size() == 0) {

                        sendCode(R.string.customer_pay_none);
                        setResult(1);
                        finish();
                        return;
                    }
                    if (qrCodeDatas.size() < 3 || qrCodeDatas.size() % 2 == 1) {
                        paymentGv.setNumColumns(1);
                    }
                    paymentGv.setAdapter(new QrCodeAdapter(qrCodeDatas));

                    // The countdown and the long poll start only after the codes are shown. Both
                    // stop when the customer pays, the timer runs out or the user cancels.
                    countDownTimer = new PayCountDownTimer(3 * 60 * 1000, 1000);
                    countDownTimer.start();

                    String sTag = this.tag + "waitForUserPayingStatus";
                    OnlinePayApi.waitForUserPayingStatus(localOrderNo, sTag, ApiRequest.waitRetryPolicy());
                    addHandlerTag(sTag);

                    Logger.debug("validateOnlinePayStatus localOrderNo = " + localOrderNo);
                    LogWriter.getInstance().log("主扫支付WaitForUserPaying：{ localOrderNo: " + localOrderNo + " }");
                }

                if (tag.contains("waitForUserPayingStatus")) {
                    LogWriter.getInstance().log("WaitForUserPaying返回成功：" + data.getRaw());
                    // The method the server reports decides the payment method on the ticket, not
                    // the cell the customer looked at.
                    ExternalPayInfo payInfo = (ExternalPayInfo) data.getResult();
                    submitPayment(payInfo.paymethod);

                    setResult(Activity.RESULT_OK);
                    finish();
                }

                if (tag.contains("generalCodeCheckRequest")) {
                    if (data.getResult() != null) {
                        LogWriter.getInstance().log("posscanclient返回成功：" + JsonUtil.getInstance().toJson(data.getResult()));
                    }

                    // Uses the method name saved in handleScanResult when the scan was sent.
                    submitPayment(scanPayMethodName);
                    setResult(Activity.RESULT_OK);
                    finish();
                }

                if (tag.contains("cancelStatus")) {
                    hideLoading();
                    PayCancelData payCancelData = (PayCancelData) data.getResult();

                    if (payCancelData != null) {
                        Logger.debug("payCancelData..." + payCancelData.toString());
                        LogWriter.getInstance().log("UnifiedPayment/cancel返回成功：" + JsonUtil.getInstance().toJson(payCancelData));
                    } else {
                        LogWriter.getInstance().log("UnifiedPayment/cancel返回成功：payCancelData为NULL");
                    }

                    // A payment is submitted only when the server says the order is paid and names
                    // a method; every other reply, including null, exits.
                    if (payCancelData != null && payCancelData.isPayed() && payCancelData.getPayResult() != null && payCancelData.getPayResult().getPaymethod() != null) {
                        Logger.debug("payCancelData..." + payCancelData.toString());
                        submitPayment(payCancelData.getPayResult().getPaymethod());
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else {
                        doExit();
                    }
                }
            } else {
                VolleyError volleyError = data.getVolleyError();

                if (tag.contains("generalGetPayCode")) {
                    LogWriter.getInstance().log("clientscanpos返回失败：ticketUid: " + RamStatic.shared.externalOrderUid + ", " + data.getAllErrorMessage());
                    // A failure without a VolleyError carries a server error message, which is
                    // shown before exiting. Timeouts retry within getCodeRetryCount, and any other
                    // transport error shows a dialog whose every outcome exits.
                    if (volleyError == null) {
                        sendMessage(data.getAllErrorMessage());
                        doExit();
                    } else if (volleyError.getClass() == TimeoutError.class) {
                        --getCodeRetryCount;
                        Logger.debug("getCodeRetryTime = " + getCodeRetryCount);
                        if (getCodeRetryCount > 0) {
                            String httpTag = this.tag + "generalGetPayCode";
                            OnlinePayApi.getCustomerPayQrCode(RamStatic.shared.externalOrderUid, RamStatic.shared.sellingData.amount, paymentNamesOrigin, null, httpTag);
                            addHandlerTag(httpTag);
                        } else {
                            sendCode(R.string.get_pay_code_error);
                            doExit();
                        }
                    } else {
                        NetWarningDialog netWarningDialog = NetWarningDialog.newInstance();
                        netWarningDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                            @Override
                            public void onCancelled() {
                                doExit();
                            }

                            @Override
                            public void onResult(Intent data) {
                                doExit();
                            }

                            @Override
                            public void onDismissed() {
                                doExit();
                            }
                        });
                        netWarningDialog.showFromActivity(this);
                    }
                }

                if (tag.contains("waitForUserPayingStatus")) {
                    LogWriter.getInstance().log("WaitForUserPaying返回失败：ticketUid: " + RamStatic.shared.externalOrderUid + ", " + data.getAllErrorMessage());
                    if (volleyError == null) {
                        sendMessage(data.getAllErrorMessage());
                        doExit();
                    } else if (volleyError.getClass() == TimeoutError.class) {
                        // When the count reaches 0 nothing is resent; the countdown still running
                        // will later cancel the order.
                        validateRetryCount--;
                        Logger.debug("validateOnlinePayRetryTime = " + validateRetryCount);
                        if (validateRetryCount > 0) {
                            String sTag = this.tag + "waitForUserPayingStatus";
                            OnlinePayApi.waitForUserPayingStatus(localOrderNo, sTag, ApiRequest.waitRetryPolicy());
                            addHandlerTag(sTag);
                            LogWriter.getInstance().log("超时重试主扫支付WaitForUserPaying：{ localOrderNo: " + localOrderNo + " }");
                        }
                    } else {
                        // A non-timeout transport error stops the countdown, so that its onFinish
                        // does not cancel the order while the network is down.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        if (resumed) {
                            showNetErrorDialog();
                        } else {
                            pendingNetCheck = true;
                        }
                    }
                }

                if (tag.contains("cancelStatus")) {
                    LogWriter.getInstance().log("UnifiedPayment/cancel返回失败：ticketUid: " + RamStatic.shared.externalOrderUid + ", " + data.getRaw());
                    hideLoading();
                    if (volleyError == null) {
                        sendMessage(data.getAllErrorMessage());
                        doExit();
                    } else {
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        if (resumed) {
                            showNetErrorDialog();
                        } else {
                            pendingNetCheck = true;
                        }
                    }
                }

                if (tag.contains("generalCodeCheckRequest")) {
                    LogWriter.getInstance().log("posscanclient返回失败：ticketUid: " + RamStatic.shared.externalOrderUid + ", " + data.getRaw());
                    // Clears the busy flag and arms the scanner again, because decodeSingle
                    // delivers only one result per call.
                    scanBusy = false;
                    barcodeV.decodeSingle(callback);
                }
            }
        }
    }

    /**
     * Counts down from 180000 ms in 1 s steps and shows the remaining seconds on the cancel
     * button. For example, 125400 ms left shows "125".
     */
    class PayCountDownTimer extends CountDownTimer {
        public PayCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Hides the cancel button before the cancel request, so it cannot be tapped twice.
            if (RamStatic.qrCodePayMethods.size() > 0) {
                cancelTv.setVisibility(View.INVISIBLE);
                cancelPayment();
            } else {
                doExit();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            cancelTv.setText(getString(R.string.customer_pay_qrcode_cancel, millisUntilFinished / 1000 + ""));
        }
    }


    //pos scan

    private CaptureManager captureManager;


    /**
     * Beeps and passes each decoded text to handleScanResult.
     */
    private BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            beepManager.playBeepSound();
            String keyword = result.getText();
            Logger.debug("BarcodeCallback keyword = " + keyword);

            handleScanResult(keyword);
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };


    @Override
    public void onPause() {
        barcodeV.pause();
        super.onPause();
    }

    /**
     * decodeSingle reads only one code, so the scanner has to be armed again after each failed
     * payment.
     */
    private void initScanner() {
        beepManager = new BeepManager(this);
        barcodeV.setTorchListener(this);
        barcodeV.decodeSingle(callback);
        barcodeV.setStatusText("");

        captureManager = new CaptureManager(this, barcodeV);

        configureCamera();
    }

    /**
     * On devices with more than one camera, camera 0 is forced. An active preview is paused before
     * the settings are applied, and onResume starts it again.
     */
    private void configureCamera() {
        int cameraCount = KeyboardUtil.getCameraCount();
        if (cameraCount > 1) {
            CameraSettings settings = barcodeV.getBarcodeView().getCameraSettings();
            int id = settings.getRequestedCameraId();
            if (id != 0) {
                settings.setRequestedCameraId(0);
            }
            if (barcodeV.getBarcodeView().isPreviewActive()) {
                barcodeV.pause();
            }

            barcodeV.getBarcodeView().setCameraSettings(settings);
        }


    }

    @Override
    public void onTorchOn() {
    }

    @Override
    public void onTorchOff() {
    }

    /**
     * True from sending a scanned code until its reply fails or the screen finishes, so a second
     * scan cannot start another payment.
     */
    private boolean scanBusy = false;
    private String scanPayMethodName = "";

    /**
     * Synchronized together with scanBusy, so at most one scan request is pending. A code the
     * device cannot identify, a UnionPay code and any other code without a configured scan method
     * each get their own message, and no request is sent for them.
     */
    private synchronized void handleScanResult(String result) {
        if (scanBusy) {
            return;
        }

        String payType = RamStatic.getPayTypeCode(result);
        if ("other".equals(payType)) {
            sendCode(R.string.cannot_identify);
            return;
        }

        SdkCustomerPayMethod payMethod = RamStatic.getPayMethodByCode(payType);
        if (payMethod != null) {
            scanPayMethodName = payMethod.getName();

            scanBusy = true;
            showLoadingRes(R.string.waiting_pay);
            String tag = this.tag + "generalCodeCheckRequest";
            OnlinePayApi.posScanClientPay(RamStatic.shared.externalOrderUid, RamStatic.shared.sellingData.amount, scanPayMethodName, result, tag, ApiRequest.payRetryPolicy());
            addHandlerTag(tag);
        } else if ("unionpay".equals(payType)) {
            sendCode(R.string.cannot_union_pos_scan);
        } else {
            sendCode(R.string.cannot_pos_scan);
        }
    }
}
