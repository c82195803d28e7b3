/*
 * Shows the server-provided wholesale order page in a WebView and acts on commands the page sends
 * through "localcall" links. loadOrder fetches the page address as request type 1, and success()
 * loads it. Commands then reach handleLocalCall, which prints a ticket or opens checkout for the
 * order carried in the link, first fetching the order's customer when it has a customer number
 * (types 121, then 121111). isPrintFlow and currentOrder carry the chosen path across those
 * callbacks. A return from checkout completes the order as type 22 and tells the page to refresh,
 * and FileChooserClient serves the page's file inputs.
 */
package cn.valririo.www.android_phone_pos.activity.wholesale;

import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.activity.weborder.OrderQueryHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.customer.CustomerUtils;
import cn.valririo.www.database.GuiderDao;
import cn.valririo.www.database.OrderDataManager;
import cn.valririo.www.hardware.printer.receipt.DotMatrixTicketPrint;
import cn.valririo.www.hardware.receipt.PrintTicketEvent;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.http.api.ApiCallback;
import cn.valririo.www.http.api.ApiClient;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.service.net.PrintService;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.ProductOrderAndItems;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerSearch;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkSocketOrder;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.WholeSaleCrmOrdersUrl;

import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 表单订单界面
 */

public class WebOrderH5Activity extends BaseActivity implements ApiCallback {


    @Bind(R.id.webview)
    WebView webView;
    @Bind(R.id.Rl_loading)
    RelativeLayout rlLoading;


    /**
     * Address of the order page returned by the server; also the reference host and scheme that
     * localcall links are checked against.
     */
    private String crmUrl;
    /**
     * Kept so image loading, blocked at start, can be switched back on once a page finishes.
     */
    private WebSettings webSettings;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weborder_check);
        ButterKnife.bind(this);
        registerBus();
        // Optional order number; when present it is sent with the page request.
        String orderId = getIntent().getStringExtra("orderNo");

        webSettings = webView.getSettings();
        //支持缩放(适配到当前屏幕)
        webSettings.setSupportZoom(true);
        //将图片调整到合适的大小
        webSettings.setUseWideViewPort(true);
        // 缩放至屏幕的大小
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        // Network images stay blocked until onPageFinished, so the page text appears first.
        webSettings.setBlockNetworkImage(true);
        // 混合内容使用兼容模式(不加载不安全的脚本)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.log("url..." + url);
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                rlLoading.setVisibility(View.GONE);
            }
        });

        // The page itself loads later, in success(), once the server returns its address.
        loadOrder(orderId);

        // Shows the loading layer while a page loads and routes localcall links to
        // handleLocalCall.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                rlLoading.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.log("WebOrderH5Activity...url.." + url);
                // Returning true below keeps the WebView from navigating to a localcall link,
                // whether or not it is acted on.
                if (url.contains("localcall")) {
                    // A link arriving while the page's host and scheme differ from crmUrl is
                    // swallowed without action.
                    if (!isOrderPageOrigin(view.getUrl())) {
                        return true;
                    }
                    try {
                        // Decoded twice, so a value encoded twice comes out plain: "%253A" becomes
                        // "%3A" and then ":".
                        String decodeUrl = URLDecoder.decode(URLDecoder.decode(url, "utf-8"), "utf-8");
                        //在handleLocalCall中实现对不同功能按钮的处理。
                        handleLocalCall(decodeUrl);
                        Logger.log("WebOrderH5Activity...decodeUrl=" + decodeUrl);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                webSettings.setBlockNetworkImage(false);
                rlLoading.setVisibility(View.GONE);
            }
        });

        webView.setWebChromeClient(new FileChooserClient());
    }

    //监听网页选择文件请求
    private ValueCallback<Uri[]> filePathCallbackArray;
    /**
     * Callback for the single-Uri chooser hooks; it and the Uri[] callback above are each answered
     * once, in onActivityResult or launchFileChooser, and then cleared.
     */
    private ValueCallback<Uri> filePathCallback;

    public class FileChooserClient extends WebChromeClient {
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            filePathCallback = uploadMsg;
            launchFileChooser();
        }

        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            filePathCallback = uploadMsg;
            launchFileChooser();
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            filePathCallback = uploadMsg;
            launchFileChooser();
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallbackA, WebChromeClient.FileChooserParams fileChooserParams) {
            filePathCallbackArray = filePathCallbackA;
            launchFileChooser();
            return true;
        }
    }

    private boolean isOrderPageOrigin(String pageUrl) {
        if (TextUtils.isEmpty(crmUrl) || TextUtils.isEmpty(pageUrl)) {
            return false;
        }
        Uri expected = Uri.parse(crmUrl);
        Uri actual = Uri.parse(pageUrl);
        return expected.getHost() != null && expected.getHost().equalsIgnoreCase(actual.getHost())
                && expected.getScheme() != null && expected.getScheme().equalsIgnoreCase(actual.getScheme());
    }

    /**
     * Opens the system picker for any openable file with request code 10000; when no app can take
     * the intent, pending callbacks get null at once so the page is not left waiting.
     */
    private void launchFileChooser() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        if (i.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(Intent.createChooser(i, "File Chooser"), 10000);
        } else {
            if (filePathCallbackArray != null) {
                filePathCallbackArray.onReceiveValue(null);
                filePathCallbackArray = null;
            }
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            }
        }
    }


    /**
     * Time of the last accepted click; zero means none yet.
     */
    private long lastClickTime = 0L;
    public final int clickIntervalMs = 1500;

    /**
     * A click counts as repeated when it comes 1 to 1499 ms after the last accepted one, and only
     * accepted clicks move lastClickTime. E.g. after a click accepted at 10000, one at 11000 is
     * ignored and one at 11600 is accepted.
     */
    public boolean isRepeatClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if ((0 < timeD) && (timeD < clickIntervalMs)) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * Each link carries one command: the text is split on "::_0_::", the last piece is kept and
     * split on "::_1_::" into name and value. E.g. "a::_0_::print::_1_::{...}" gives print =
     * "{...}"; a missing value becomes empty.
     */
    private void handleLocalCall(String url) {
        if (isRepeatClick()) {
            return;
        }

        Map<String, String> actionParam = new HashMap<>();
        if (!TextUtils.isEmpty(url)) {
            String[] splitMoreParm = url.split("::_0_::");
            String[] splitParams = splitMoreParm[splitMoreParm.length - 1].split("::_1_::");
            actionParam.put(splitParams[0], splitParams.length >= 2 ? splitParams[1] : "");
        }
        if (actionParam != null && actionParam.size() > 0) {
            if (actionParam.containsKey("print")) {
                if (KeyboardUtil.isFastClick()) {
                    return;
                }
                String printStr = actionParam.get("print");
                Logger.log("WebOrderH5Activity...printStr....." + printStr);
                List<SdkSocketOrder> socketOrders = parseOrders(printStr);

                if (socketOrders != null && socketOrders.size() > 0) {
                    List<ProductOrderAndItems> productOrders = OrderQueryHelper.convertSocketOrders(socketOrders);
                    if (productOrders != null && productOrders.size() > 0) {
                        // Only the first converted order is printed or paid.
                        currentOrder = productOrders.get(0);
                        // The success message goes out before the customer lookup or the print
                        // job.
                        sendCode(R.string.print_send_success);
                        if (!TextUtils.isEmpty(currentOrder.getCustomerNumber())) {
                            // isPrintFlow tells proceedAfterCustomer which path to resume when the
                            // customer lookup returns.
                            isPrintFlow = true;
                            CustomerUtils.searchCustomerWithCallback(currentOrder.getCustomerNumber(), this);
                        } else {
                            printTicket();
                        }
                    } else {
                        sendMessage("未知错误，无法打印");
                    }
                }
            }
            if (actionParam.containsKey("goPay")) {
                String goPayStr = actionParam.get("goPay");
                Logger.log("WebOrderH5Activity...goPay......" + goPayStr);
                List<SdkSocketOrder> socketOrders = parseOrders(goPayStr);
                if (socketOrders != null && socketOrders.size() > 0) {
                    List<ProductOrderAndItems> productOrders = OrderQueryHelper.convertSocketOrders(socketOrders);
                    currentOrder = productOrders.get(0);
                    // Kept so the order can be completed when checkout returns in
                    // onActivityResult.
                    orderNo = currentOrder.getOrderNo();
                    if (!TextUtils.isEmpty(currentOrder.getCustomerNumber())) {
                        isPrintFlow = false;
                        CustomerUtils.searchCustomerWithCallback(currentOrder.getCustomerNumber(), this);
                    } else {
                        openPayment();
                    }
                } else {
                    sendMessage("未知错误，无法收银");
                }
            }
            if (actionParam.containsKey("finishPage")) {
                finish();
            }
        }
    }

    /**
     * Builds a ticket for currentOrder, with its payments, customer and guider, and queues it on
     * PrintService.
     */
    private void printTicket() {
        ArrayList<SdkTicketItem> lastRemovedTicketItems = new ArrayList<>();
        // "AfterPay" orders get the not-paid label on the ticket.
        if ("AfterPay".equals(currentOrder.getPaymentMethod())) {
            currentOrder.setPaymentMethod(getString(R.string.not_paid));
        }
        List<SdkTicketPayment> payments = OrderQueryHelper.buildPayments(currentOrder);
        Ticket ticket = OrderQueryHelper.buildTicketObject(currentOrder, payments, lastRemovedTicketItems, true, false, null);
        ticket.getSdkTicket().setSdkCustomer(RamStatic.shared.sellingData.loginMember);
        // The customer fetched for this order is used once and cleared, so it does not carry over
        // to a later sale.
        RamStatic.shared.sellingData.loginMember = null;

        List<Product> products = OrderQueryHelper.buildProducts(currentOrder);

        // The guider is matched by the order's guider uid; with no match the ticket has none.
        ArrayList<SdkGuider> sdkGuiders = GuiderDao.getInstance().query("uid=?", new String[]{currentOrder.getGuiderUid() + ""});
        if (sdkGuiders != null && sdkGuiders.size() > 0) {
            ticket.setSdkGuider(sdkGuiders.get(0));
        }

        PrintService printService = PrintService.getInstance();
        String name = SettingsLoader.receiptPaperSize;
        // The receipt template setting picks between a dot-matrix job and a standard receipt job.
        if ("针式基础模板".equals(name)) {
            DotMatrixTicketPrint event = new DotMatrixTicketPrint(ticket, products);
            printService.addPrintJob(event);
        } else {
            PrintTicketEvent event = new PrintTicketEvent(ticket, products, 0, null);
            printService.addPrintJob(event);
        }
    }


    /**
     * The page's payload holds the orders in an "orders" array, e.g. {"orders":[{...}]}, which
     * Gson maps to SdkSocketOrder objects through the TypeToken.
     */
    private List<SdkSocketOrder> parseOrders(String printStr) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(printStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Type stringType = new TypeToken<List<SdkSocketOrder>>() {
        }.getType();
        List<SdkSocketOrder> orders = JsonUtil.getInstance().fromJson(jsonObject.optJSONArray("orders").toString(), stringType);

        return orders;
    }

    /**
     * @Description: 获取表单地址
     */

    private void loadOrder(String orderId) {
        // Requests the page address for the logged-in cashier's job number as request type 1,
        // parsed into WholeSaleCrmOrdersUrl; the loading layer stays up until a page finishes or
        // the request fails.
        rlLoading.setVisibility(View.VISIBLE);
        String url = HttpConfig.buildUrl(HttpConfig.apiRoot, "pos/v1_02/wholesale/openOrders");
        Map<String, String> params = new HashMap<>(HttpConfig.defaultParams);
        params.put("jobNumber", RamStatic.cashierData.getLoginCashier().getJobNumber());
        if (orderId != null && orderId.length() > 0) {
            params.put("orderNo", orderId);
        }
        ApiClient.post(url, this, params, WholeSaleCrmOrdersUrl.class, 1, this);
    }


    /**
     * Dispatches each response by request type: 1 page address, 121 customer search, 121111
     * customer details, 22 order completion. Failed responses show the server's message or a
     * generic one; after that, 22 still refreshes the page and the others go to onRequestFailed.
     */
    @Override
    public void success(ApiRespondData apiRespondData) {
        int requestType = apiRespondData.getRequestType();
        hideLoading();
        if (apiRespondData.isSuccess()) {
            if (requestType == 1) {
                WholeSaleCrmOrdersUrl ordersUrl = (WholeSaleCrmOrdersUrl) apiRespondData.getResult();
                Logger.log("response....." + ordersUrl.crmOrdersUrl);
                crmUrl = ordersUrl.crmOrdersUrl;
                // crmUrl is set before loading so localcall links from this page pass
                // isOrderPageOrigin.
                webView.loadUrl(crmUrl);
            } else if (requestType == 121) {
                SdkCustomerSearch customerResult = (SdkCustomerSearch) apiRespondData.getResult();
                if (customerResult != null) {
                    List<SdkCustomer> sdkCustomers = customerResult.getSdkCustomers();
                    if (sdkCustomers != null && sdkCustomers.size() > 0) {
                        showLoadingDefault();
                        // Only the first matching customer is fetched in detail; success() handles
                        // that reply as type 121111.
                        CustomerUtils.queryCustomerByUidWithCallback(sdkCustomers.get(0).getUid() + "", this, this);
                    } else {
                        proceedAfterCustomer();
                    }
                } else {
                    proceedAfterCustomer();
                }
            } else if (requestType == 121111) {
                SdkCustomer customerOut = (SdkCustomer) apiRespondData.getResult();
                if (customerOut != null) {
                    // Stored for printTicket or checkout to pick up; a null result leaves any
                    // earlier value in place.
                    RamStatic.shared.sellingData.loginMember = customerOut;
                }
                proceedAfterCustomer();
            } else if (requestType == 22) {
                refreshPage();
            }
        } else {
            String s = apiRespondData.getAllErrorMessage();
            if (StringUtils.isNotEmpty(s)) {
                sendMessage(s);
            } else {
                sendCode(R.string.json_error);
            }
            if (requestType == 22) {
                refreshPage();
            } else {
                onRequestFailed(requestType);
            }
        }
    }

    // A failed order-page load (1) hides the loading layer; a failed customer lookup (121, 121111)
    // still goes on to printing or payment.
    private void onRequestFailed(int requestType) {
        if (requestType == 1) {
            rlLoading.setVisibility(View.GONE);
        } else if (requestType == 121 || requestType == 121111) {
            proceedAfterCustomer();
        }
    }

    /**
     * Resumes the path handleLocalCall chose once the customer lookup ends, whether or not a
     * customer was found.
     */
    private void proceedAfterCustomer() {
        if (isPrintFlow) {
            printTicket();
        } else {
            openPayment();
        }
    }

    /**
     * Puts the order's items in the cart and opens the order detail screen; onActivityResult
     * treats request code 16 as the return from checkout.
     */
    private void openPayment() {
        OrderQueryHelper.loadOrderItemsToCart(currentOrder);
        OrderQueryHelper.openOrderDetail(this, currentOrder);
    }

    /**
     * Transport errors show no message and take the same fallbacks as failed responses.
     */
    @Override
    public void error(ApiRespondData apiRespondData) {
        hideLoading();
        onRequestFailed(apiRespondData.getRequestType());
    }
    /**
     * Order from the last print or goPay command; read by the flows that resume after the customer
     * lookup.
     */
    private ProductOrderAndItems currentOrder;
    /**
     * Order number from the last goPay command, used to complete that order after checkout.
     */
    private String orderNo;
    private boolean isPrintFlow = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 16 is the return from checkout; the shared returned flag is set whatever the
        // result.
        if (requestCode == 16) {
            //收银返回
            RamStatic.shared.setCheckoutReturned(true);
            if (resultCode == RESULT_OK) {
                showLoadingDefault();
                // On success the order is completed on the server as request type 22, whose reply
                // refreshes the page; the local copy is set to state 4 only when an order number
                // is known.
                OrderQueryHelper.completeOrder(orderNo, 22, this);

                if (!TextUtils.isEmpty(orderNo)) {
                    OrderDataManager.getInstance().updateState(orderNo, 4);

                }
                Logger.log("WebOrderH5Activity...refresh......");
            }
        }
        // Code 10000 is the picker opened by launchFileChooser.
        if (requestCode == 10000) {
            if (filePathCallback == null && filePathCallbackArray == null)
                return;
            // A cancelled pick or an empty result gives null.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            if (filePathCallbackArray != null) {
                onFileChooserResult(requestCode, resultCode, data);
            } else if (filePathCallback != null) {
                filePathCallback.onReceiveValue(result);
                filePathCallback = null;
            }
        }
    }

    /**
     * Answers the Uri[] callback. Several picks come from ClipData, and a single pick comes from
     * the data string, which replaces any ClipData list; a cancel gives null. E.g. three picked
     * files with no data string give three Uris.
     */
    private void onFileChooserResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != 10000 || filePathCallbackArray == null)
            return;

        Uri[] results = null;

        // Check that the response is a good one
        if (resultCode == RESULT_OK && intent != null) {
            String dataString = intent.getDataString();
            ClipData clipData = intent.getClipData();
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }
            if (dataString != null)
                results = new Uri[]{Uri.parse(dataString)};
        }
        filePathCallbackArray.onReceiveValue(results);
        // Cleared so the next chooser request gets a fresh callback.
        filePathCallbackArray = null;
    }

    /**
     * Runs the page's own refresh() function in place instead of reloading the URL.
     */
    private void refreshPage() {
        // 重新加载H5
        webView.loadUrl("JavaScript:refresh()");
    }
}
