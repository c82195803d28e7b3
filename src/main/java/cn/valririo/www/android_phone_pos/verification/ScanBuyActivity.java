/*
 * Looks up finished tickets by a scanned or keyed serial number and sends each one to the receipt
 * printer. A barcode arrives from the camera decoder or from key events on a text field with no
 * soft keyboard, and is checked to hold only digits and '_'. It then becomes one ticket-detail
 * request, or several spaced two seconds apart. The tagged HTTP responses arrive on the bus and
 * may trigger a customer lookup. The result is turned into a Ticket and a product list, queued
 * with the print service, and followed by the success screen. The camera pauses on each accepted
 * code and resumes after a failed request or a return with request code 152.
 */
package cn.valririo.www.android_phone_pos.verification;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.activity.comm.NetWarningDialog;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.customer.CustomerUtils;
import cn.valririo.www.database.GuiderDao;
import cn.valririo.www.database.ProductDb;
import cn.valririo.www.hardware.receipt.PrintTicketEvent;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.service.net.PrintService;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketAdd;
import cn.valririo.www.vo.SdkTicketAddItem;
import cn.valririo.www.vo.SdkTicketAddItemAttribute;
import cn.valririo.www.vo.SdkTicketPayment;

import com.squareup.otto.Subscribe;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.journeyapps.barcodescanner.camera.CameraSettings;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScanBuyActivity extends BaseActivity {
    @Bind(R.id.barcode_v)
    CompoundBarcodeView barcodeV;
    @Bind(R.id.scan_iv)
    ImageView scanIv;
    @Bind(R.id.camera_rl)
    RelativeLayout cameraRl;
    @Bind(R.id.scan_ll)
    LinearLayout scanLl;
    @Bind(R.id.keyword_et)
    EditText keywordEt;

    private BeepManager beepManager;

    /**
     * Also unused here.
     */
    private boolean scanEnabled = true;

    private boolean useCamera;

    private SdkTicketAdd ticketAdd;

    /**
     * Camera decode callback; scan results within one second of the last accepted one are dropped,
     * including invalid ones, so a code held in view is not handled many times.
     */
    private BarcodeCallback barcodeCallback = new BarcodeCallback() {
        private long lastScanTime;

        @Override
        public void barcodeResult(BarcodeResult result) {
            long current = System.currentTimeMillis();
            if (current - lastScanTime > 1000) {
                // lastScanTime moves forward only when a result passes the one-second gate, so a
                // run of rapid results is measured from the first accepted one.
                lastScanTime = current;
                final String code = result.getText();
                Logger.log("chl", "keyCOde === " + code);
                if (code != null && code.length() > 0 && isBarcode(code)) {
                    // Decoding stops while the ticket query runs; it restarts only in the failure
                    // branch of onHttpRespond or in onActivityResult.
                    barcodeV.pause();
                    beepManager.playBeepSoundAndVibrate();
                    showLoadingDefault();
                    queryTicketsBySn(code);
                } else {
                    // 条码内容不符合要求
                    sendMessage(getString(R.string.code_error, code));
                }
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When restored is set, nothing is inflated or bound, so the view fields stay null;
        // onResume, onPause and onActivityResult check barcodeV for null for this reason.
        if (restored) {
            return;
        }

        setContentView(R.layout.activity_scan_buy);
        ButterKnife.bind(this);
        registerBus();

        // Camera mode is the default when the launching intent carries no "useCamera" extra.
        useCamera = getIntent().getBooleanExtra("useCamera", true);
        if (useCamera) {
            //显示相机，隐藏键盘输入款
            cameraRl.setVisibility(View.VISIBLE);
            scanLl.setVisibility(View.GONE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.setStatusBarColor(ViewHelper.getColor(R.color.scan_buy_bg));
                window.setNavigationBarColor(ViewHelper.getColor(R.color.scan_buy_bg));
            }
            beepManager = new BeepManager(this);
            beepManager.setVibrateEnabled(true);
            barcodeV.decodeContinuous(barcodeCallback);
            barcodeV.setStatusText("");
            // When getCameraCount reports more than one camera, the preview asks for camera id 1
            // instead of the decoder's default.
            if (KeyboardUtil.getCameraCount() > 1) {
                CameraSettings cameraSettings = barcodeV.getBarcodeView().getCameraSettings();
                cameraSettings.setRequestedCameraId(1);
                barcodeV.getBarcodeView().setCameraSettings(cameraSettings);
            }
        } else {
            //显示输入框，隐藏相机
            cameraRl.setVisibility(View.GONE);
            scanLl.setVisibility(View.VISIBLE);

            // TYPE_NULL keeps the soft keyboard from opening, so text reaches the field only
            // through key events.
            keywordEt.setInputType(InputType.TYPE_NULL);//不弹出软键盘
            keywordEt.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    Logger.debug("setOnKeyListener....keyCode=" + keyCode + "......action=" + event.getAction());
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                        case 160:
                            // Only ACTION_DOWN runs the lookup; the matching ACTION_UP is still
                            // consumed by returning true, so it does not reach other handlers.
                            if (event.getAction() == KeyEvent.ACTION_DOWN) {//按下事件
                                // This returns before requestKeywordFocus, so the typed text stays
                                // in the field for a master account.
                                if (RamStatic.sdkUser.getIsMaster()) {//管理员账号不能销售
                                    sendCode(R.string.manager_account_can_not_sale);
                                    return true;
                                }
                                // Removes quotes, newlines, carriage returns and every space, e.g.
                                // " 12 34\r\n" becomes "1234" before normalizeKeyword runs.
                                String code = keywordEt.getText().toString().trim()
                                        .replace("'", "")
                                        .replace("\"", "")
                                        .replace("\n", "")
                                        .replace("\r", "").trim()
                                        .replace(" ","");
                                code = StringUtils.normalizeKeyword(code);
                                if (StringUtils.isNotEmpty(code) && isBarcode(code)) {
                                    if (useCamera) {
                                        barcodeV.pause();
                                        beepManager.playBeepSoundAndVibrate();
                                    }
                                    showLoadingDefault();
                                    queryTicketsBySn(code);
                                } else {
                                    // 输入内容不符合要求
                                    sendMessage(getString(R.string.code_error, code));
                                }
                                // Runs after both a valid and an invalid code, so the field is
                                // always cleared and ready for the next input.
                                requestKeywordFocus();
                                return true;
                            }
                            return true;
                    }
                    return false;
                }
            });
        }
    }

    private void requestKeywordFocus() {
        // Posting to the layout defers the reset until the current key event has been handled, so
        // the text is cleared after it was read, not during.
        scanLl.post(new Runnable() {
            @Override
            public void run() {
                keywordEt.setText("");
                keywordEt.requestFocus();
                keywordEt.setSelection(0);
                keywordEt.requestFocus();
            }
        });

        Logger.debug("keywordEtRequestFocus");
    }

    @Override
    protected boolean shouldInit() {
        // Runs from the base class's init check, and applies the camera choice only in camera
        // mode, where the preview is in use.
        if (useCamera) {
            applyCameraSettings();
        }
        return super.shouldInit();
    }

    @Override
    public void onResume() {
        if (barcodeV != null) {
            barcodeV.resume();
        }
        applyImmersiveMode();
        super.onResume();
    }

    @Override
    public void onPause() {
        if (barcodeV != null) {
            barcodeV.pause();
        }
        super.onPause();
    }

    private void applyCameraSettings() {
        if (KeyboardUtil.getCameraCount() > 1) {
            CameraSettings cameraSettings = barcodeV.getBarcodeView().getCameraSettings();
            cameraSettings.setRequestedCameraId(1);
            // A running preview is paused before the settings are replaced so the new camera id
            // takes effect when the preview starts again.
            if (barcodeV.getBarcodeView().isPreviewActive()) {
                barcodeV.pause();
            }
            barcodeV.getBarcodeView().setCameraSettings(cameraSettings);
        }
    }

    /**
     * 判端字符串是否由数字和"_"组成;
     *
     * @param inputString 输入字符串
     * @return 只含有数字和"_",则返回true,否则返回false;
     */
    public static boolean isBarcode(String inputString) {
        // Scans from the last character to the first and stops at the first char that is neither a
        // digit nor '_'; "12_3" gives true and "12a" false. An empty string gives true, so callers
        // check for empty first.
        int index = inputString.length();
        while (--index >= 0) {
            if (!Character.isDigit(inputString.charAt(index)) && '_' != inputString.charAt(index)) {
                return false;
            }
        }
        return true;
    }

    private void queryTicketsBySn(String sn) {
        // A code with '_' holds several serial numbers: "101_102_103" posts three messages delayed
        // 0, 2000 and 4000 ms, so the requests go out one at a time.
        if (sn.contains("_")) {
            String[] sns = sn.split("_");
            for (int i = 0; i < sns.length; i++) {
                Message message = Message.obtain();
                message.what = 666;
                Bundle bundle = new Bundle();
                bundle.putString("ticketSn", sns[i]);
                message.setData(bundle);
                handler.sendMessageDelayed(message, 2 * 1000 * i);
            }
        } else {
            queryTicketDetail(sn);
        }
    }

    private void queryTicketDetail(String ticketSn) {
        String url = HttpConfig.buildUrl(HttpConfig.apiRoot, "pos/v1/ticket/queryTicketDetails");
        // Copies the shared default parameters so that adding ticketSn does not change
        // HttpConfig.defaultParams.
        Map<String, Object> params = new HashMap<>(HttpConfig.defaultParams);
        params.put("ticketSn", ticketSn);

        // The tag built here is registered with addHandlerTag, which is what lets onHttpRespond
        // accept the response; onHttpRespond tells the two request kinds apart by the
        // "ticket_detail" and "searchCustomers" substrings.
        String tChannel = tag + "ticket_detail";
        ApiRequest request = new ApiRequest(url, params, SdkTicketAdd.class, tChannel);
        RequestQueue.getRequestQueue().add(request);
        addHandlerTag(tChannel);
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData apiRespondData) {
        String respondTag = apiRespondData.getTag();
        Logger.debug("respondTag = " + respondTag + ", isSuccess = " + apiRespondData.isSuccess());
        // Responses whose tag this activity did not register are ignored, since every
        // ApiRespondData on the bus reaches this subscriber.
        if (handlerTags.contains(respondTag)) {
            if (apiRespondData.isSuccess()) {
                if (respondTag.contains("ticket_detail")) {
                    ticketAdd = (SdkTicketAdd) apiRespondData.getResult();
                    // A customer uid of 0 means the ticket has no customer, so it prints right
                    // away; otherwise printing waits for the customer query below.
                    if (ticketAdd.getCustomerUid() == 0) {
                        // 无顾客信息
                        submitTicket(null, ticketAdd);
                    } else {
                        // 有顾客信息，联网查询
                        String tChannel = tag + "searchCustomers";
                        CustomerUtils.queryCustomerByUid(ticketAdd.getCustomerUid() + "", tChannel);
                        addHandlerTag(tChannel);
                    }
                } else if (respondTag.contains("searchCustomers")) {
                    // Pairs the customer with the ticketAdd stored by the latest detail response,
                    // not with one carried in this response.
                    submitTicket((SdkCustomer) apiRespondData.getResult(), ticketAdd);
                }
            } else {
                hideLoading();
                // On any failure the decoder is restarted so the user can scan again.
                if (barcodeV != null) {
                    barcodeV.decodeContinuous(barcodeCallback);
                    barcodeV.resume();
                }
                // With no Volley error, the server answered with an error and its message is
                // shown; a Volley error is reported as a network problem, as a dialog only while
                // resumed.
                if (apiRespondData.getVolleyError() == null) {
                    sendMessage(apiRespondData.getAllErrorMessage());
                } else {
                    if (resumed) {
                        NetWarningDialog.newInstance().showFromActivity(this);
                    } else {
                        sendCode(R.string.net_error_warning);
                    }
                }
            }
        }
    }

    private void submitTicket(SdkCustomer customer, SdkTicketAdd ticketAdd) {
        hideLoading();

        //补充顾客储值金额
        if (customer != null) {
            BigDecimal balance = customer.getMoney();
            for (SdkTicketPayment ticketPayment : ticketAdd.getSdkTicketpayments()) {
                if (ticketPayment.getPayMethod().equals("储值卡")) {
                    balance = balance.add(ticketPayment.getAmount());
                }
            }
            customer.setMoney(balance);
        }

        Ticket ticket = buildTicket(customer, ticketAdd);
        List<Product> products = buildProductList(ticketAdd);
        PrintTicketEvent printTicketEvent = new PrintTicketEvent(ticket, products, 0, null);
        PrintService.getInstance().addPrintJob(printTicketEvent);
        // The print job is queued in all cases, but the success screen opens only while this
        // activity is in the foreground.
        if (resumed) {
            ActivityLauncher.openScanBuySuccess(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 152 restarts continuous decoding after a returning screen, undoing the
        // pause from the scan callback.
        if (requestCode == 152 && barcodeV != null) {
            barcodeV.decodeContinuous(barcodeCallback);
            barcodeV.resume();
        }
    }

    /**
     * Handles the delayed messages from queryTicketsBySn; only what 666 with a non-null ticketSn
     * starts a detail request.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 666) {
                String ticketSn = msg.getData().getString("ticketSn");
                if (ticketSn != null) {
                    queryTicketDetail(ticketSn);
                }
            }
        }
    };

    public static List<Product> buildProductList(SdkTicketAdd ticketAdd) {
        List<Product> productList = new ArrayList<>();
        for (SdkTicketAddItem item : ticketAdd.getTicketItems()) {
            SdkProduct productDb = ProductDb.getInstance().findFirstProduct("uid=?", new String[]{item.getProductUid() + ""});
            if (productDb == null) {
                productDb = new SdkProduct(item.getProductUid());
                productDb.setName(item.getName());
                productDb.setBarcode("");
                productDb.setBuyPrice(item.getBuyPrice());
                productDb.setSellPrice(item.getSellPrice());
                productDb.setCustomerPrice(item.getCustomerPrice());
                productDb.setIsCustomerDiscount(item.getIsCustomerDiscount());
            }
            Product product = new Product(productDb, item.getQuantity());
            product.setAmount(item.getTotalAmount());

            List<SdkTicketAddItemAttribute> sdkTicketAddItemAttributes = item.getTicketItemAttributes();
            if (ListUtil.isNotEmpty(sdkTicketAddItemAttributes)) {
                List<SdkProductAttribute> temp = new ArrayList<>();
                for (SdkTicketAddItemAttribute sdkTicketAddItemAttribute : sdkTicketAddItemAttributes) {
                    SdkProductAttribute sdkProductAttribute = new SdkProductAttribute();
                    sdkProductAttribute.setAttributeValue(sdkTicketAddItemAttribute.getAttributeValue());
                    sdkProductAttribute.setAttributeName(sdkTicketAddItemAttribute.getAttributeName());
                    sdkProductAttribute.setAttributeGroup(sdkTicketAddItemAttribute.getAttributeGroup());
                    temp.add(sdkProductAttribute);
                }
                product.setTags(temp);
            }
            product.setTaxFee(BigDecimal.ZERO);
            productList.add(product);
        }
        return productList;
    }

    /**
     * Maps the server ticket into a Ticket for printing and returns null when ticketAdd is null.
     * The datetime is formatted as "yyyy-MM-dd HH:mm:ss" and a null remark becomes "". The guider
     * is the first local match for the ticket's guider uid and stays unset when none is found.
     */
    public static Ticket buildTicket(SdkCustomer customer, SdkTicketAdd ticketAdd) {
        if (ticketAdd != null) {
            SdkTicket sdkTicket = new SdkTicket(ticketAdd.getUid());
            SdkCashier cashier = RamStatic.cashierData.getLoginCashier().deepCopy();
            cashier.setSdkCashierAuths(new ArrayList<>());
            sdkTicket.setSdkCashier(cashier);
            sdkTicket.setSdkCashier(null);
            sdkTicket.setSdkCustomer(customer);
            sdkTicket.setDatetime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(ticketAdd.getDatetime()));
            sdkTicket.setDiscount(ticketAdd.getDiscount());
            sdkTicket.setLocked(ticketAdd.getLocked());
            sdkTicket.setRefund(ticketAdd.getRefund());
            sdkTicket.setReversed(ticketAdd.getReversed());
            sdkTicket.setWebOrderNo(ticketAdd.getWebOrderNo());
            Logger.log("chl", "KKKKKKKK setWebOrderNo = " + sdkTicket.getWebOrderNo());
            sdkTicket.setTotalAmount(ticketAdd.getTotalAmount());
            sdkTicket.setRounding(ticketAdd.getRounding());
            sdkTicket.setTotalProfit(ticketAdd.getTotalProfit());
            sdkTicket.setSpendOutStore(ticketAdd.getSpendOutStore());
            sdkTicket.setSn(ticketAdd.getSn());
            sdkTicket.setTaxFee(ticketAdd.getTaxFee());
            sdkTicket.setServiceFee(ticketAdd.getServiceFee());
            sdkTicket.setPayMethod(ticketAdd.getPayMethod());
            Ticket ticket = new Ticket(sdkTicket, sdkTicket.getTotalAmount(), new BigDecimal(0), new BigDecimal(0), ticketAdd.getCustomerPoint(), 1, -999);
            ticket.setPaymentMethod(ticketAdd.getPayMethod());
            ticket.setSdkTicketpayments(ticketAdd.getSdkTicketpayments());
            ticket.setCustomerRewardPoint(BigDecimal.ZERO);
            ticket.setRemark(ticketAdd.getRemark() == null ? "" : ticketAdd.getRemark());
            // The ticket's own sn is stored both as its sn and as the order source sn.
            ticket.setOrderSourceSn(ticketAdd.getSn());
            List<SdkGuider> guiders = GuiderDao.getInstance().query("uid=?", new String[]{ticketAdd.getGuiderUid() + ""});
            if (guiders != null && guiders.size() > 0) {
                ticket.setSdkGuider(guiders.get(0));
            }
            return ticket;
        }
        return null;
    }
}
