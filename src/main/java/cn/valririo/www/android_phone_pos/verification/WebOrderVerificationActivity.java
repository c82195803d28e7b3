/*
 * Shows a web order looked up by a scanned code and lets the user mark it verified on the server.
 * onCreate sends a query request, and onHttpRespond, fed by the event bus, routes each response by
 * its tag suffix. A query response displays the order and may verify it at once; a completion
 * response always closes the screen. orderDetail is set when the query succeeds and is the state
 * every later step reads, so completeVerification must run only after that response. Local order
 * records are consulted for automatic verification and for kitchen printing.
 */
package cn.valririo.www.android_phone_pos.verification;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog;
import cn.valririo.www.android_phone_pos.activity.weborder.OrderQueryHelper;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.database.OrderDataManager;
import cn.valririo.www.log.Logger;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.settings.SettingsStore;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.util.SoundPlayer;
import cn.valririo.www.util.json.JsonParser;
import cn.valririo.www.vo.ProductOrderAndItems;
import cn.valririo.www.vo.VerificationOrderDetial;

import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.grantland.widget.AutofitTextView;

public class WebOrderVerificationActivity extends BaseActivity {

    @Bind(R.id.name_tv)
    AutofitTextView nameTv;
    @Bind(R.id.close_ib)
    ImageButton closeIb;
    @Bind(R.id.order_dayseq)
    TextView orderDayseq;
    @Bind(R.id.order_time_tv)
    TextView orderTimeTv;
    @Bind(R.id.order_content_tv)
    TextView orderContentTv;
    @Bind(R.id.confirm_tv)
    TextView confirmTv;
    @Bind(R.id.content_rl)
    RelativeLayout contentRl;

    /**
     * Filled from the query response; null until that response succeeds.
     */
    VerificationOrderDetial orderDetail;
    /**
     * The raw code from the launching intent, reused to look up local orders.
     */
    private String orderNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weborder_verification);
        ButterKnife.bind(this);
        // Registering on the bus is what lets onHttpRespond receive request results.
        registerBus();

        //初始化颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ViewHelper.getColor(R.color.web_order_search));
            getWindow().setNavigationBarColor(ViewHelper.getColor(R.color.web_order_search));
        }

        // The loading indicator stays until a response arrives, because onHttpRespond hides it on
        // every event.
        showLoadingDefault();
        orderNo = getIntent().getStringExtra("code");
        queryOrder(orderNo);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        ButterKnife.unbind(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @OnClick({R.id.close_ib, R.id.confirm_tv, R.id.content_rl})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // A tap on the content layout closes the screen, as the close button does.
            case R.id.content_rl:
            case R.id.close_ib:
                finish();
                break;
            case R.id.confirm_tv:
                completeVerification();
                break;
        }
    }

    /**
     * 根据orderNo查询单据数据
     */
    private void queryOrder(String code) {
        // The tag ends with queryOrderByNo, and onHttpRespond matches that suffix to pick the
        // branch. addHandlerTag below records the tag so responses for it are not ignored.
        String tag = this.tag + "queryOrderByNo";
        String url = HttpConfig.buildUrl(HttpConfig.apiRoot, "pos/v1/productOrder/queryOrderByNo");
        // Copying defaultParams keeps the shared defaults unchanged when orderNo is added.
        Map<String, Object> params = new HashMap<>(HttpConfig.defaultParams);
        params.put("orderNo", code);
        ApiRequest apiRequest = new ApiRequest<>(
                url,
                params,
                null,
                tag
        );
        apiRequest.setRetryPolicy(ApiRequest.defaultRetryPolicy());
        RequestQueue.getRequestQueue().add(apiRequest);
        addHandlerTag(tag);
    }


    /**
     * 订阅网络请求回调事件
     */
    @Subscribe
    public void onHttpRespond(ApiRespondData respondData) {
        // Every ApiRespondData posted on the bus arrives here; the handlerTags check below
        // discards any whose tag this activity did not register.
        String tag = respondData.getTag();
        Logger.debug("jcs---->" + tag + ", isSuccess = " + respondData.isSuccess());
        Logger.debug("jcs---->" + respondData.getRaw());

        hideLoading();
        if (!handlerTags.contains(tag)) {
            return;
        }

        if (tag.contains("queryOrderByNo")) {
            if (respondData.isSuccess()) {
                // The order is parsed from the data member of the raw JSON.
                orderDetail = JsonParser.parseObject(respondData.getRaw(), "data", VerificationOrderDetial.class);
                Logger.debug("orderDetial...." + orderDetail.getDaySeq());
                showOrderDetail(orderDetail);
                if (SettingsStore.isAutoVerification()) { //自动验证
                    //本地单据状态为4时直接验证，否则弹窗提示错误
                    List<ProductOrderAndItems> productOrderAndItemsList = loadLocalOrders(orderNo);
                    // With no matching local order nothing further happens, and the screen waits
                    // for the user to confirm or close.
                    if (ListUtil.isNotEmpty(productOrderAndItemsList)) {
                        // Only the first local match is checked. State 4 verifies at once; any
                        // other state shows the error dialog, which then closes the screen.
                        if (4 == productOrderAndItemsList.get(0).getState().intValue()) {
                            completeVerification();
                        } else {
                            showErrorAndExit(getString(R.string.weborder_auto_verification_error));
                        }
                    }
                }
            } else {
                // A failed query ends the screen at once, since there is no order to show.
                SoundPlayer.playShortMedia(this, "audio/verification_error.mp3");
                sendMessage(respondData.getAllErrorMessage() + "");
                finish();
            }
        } else if (tag.contains("completeOrder")) {
            if (respondData.isSuccess()) {
                sendMessage(getString(R.string.verification_success));
                SoundPlayer.playShortMedia(this, "audio/verification_success.mp3");

                if (SettingsStore.isKitchenPrint()) {
                    List<ProductOrderAndItems> productOrderAndItemsList = loadLocalOrders(orderNo);
                    if (ListUtil.isNotEmpty(productOrderAndItemsList)) {
                        // Kitchen dispatch uses the local record, not the server detail, so it
                        // happens only when a local order matched.
                        OrderQueryHelper.dispatchKitchenOrder(productOrderAndItemsList.get(0));
                    }
                }
            } else {
                SoundPlayer.playShortMedia(this, "audio/verification_error.mp3");
                sendMessage(respondData.getAllErrorMessage());
            }
            // The screen closes after the completion response, whether it succeeded or not.
            finish();
        }
    }

    //从本地订单数据库中查询订单数据(根据orderNo或daySeq)
    private List<ProductOrderAndItems> loadLocalOrders(String orderNo) {
        // The same code is bound to both placeholders, so a scan matches either an order number or
        // a day sequence number; callers read only element 0.
        return OrderDataManager.getInstance().query("orderNo=? OR daySeq=?", new String[]{orderNo, orderNo}, 1);
    }

    /**
     * 更新UI
     */
    private void showOrderDetail(VerificationOrderDetial orderDetail) {
        contentRl.setVisibility(View.VISIBLE);
        orderDayseq.setText(orderDetail.getDaySeq());
        orderTimeTv.setText(orderDetail.getTime());
        List<VerificationOrderDetial.Item> items = orderDetail.items;
        // Each item becomes one HTML line. For example, a product Latte with quantity 2 and
        // attribute Large gives the name and an x-quantity in dark grey, then " Large" in light
        // grey, then <br>. Html.fromHtml renders the colors.
        StringBuffer sb = new StringBuffer();
        for (VerificationOrderDetial.Item item : items) {
            sb.append(wrapItemName(item.getProductName()));
            sb.append(wrapItemName("x" + NumberUtils.formatDecimal(item.getProductQuantity(), "0", 0)));
            List<VerificationOrderDetial.Item.Attr> attrs = item.getAttrs();
            if (ListUtil.isNotEmpty(attrs)) {
                for (VerificationOrderDetial.Item.Attr attr : attrs) {
                    if (!TextUtils.isEmpty(attr.getAttributeName())) {
                        sb.append(wrapAttrName(" " + attr.getAttributeName()));
                    }
                }
            }
            sb.append("<br>");
        }
        orderContentTv.setText(Html.fromHtml(sb.toString()));

        // kdsState 15 or 16 is tested first, so an order that is both cancelled and in one of
        // those states shows the already-verified text.
        if (orderDetail.getKdsState() == 15 || orderDetail.getKdsState() == 16) {
            confirmTv.setText(getString(R.string.already_verification));
        } else {
            if (orderDetail.getState() == 3) { //3:取消
                confirmTv.setText(getString(R.string.invalid_orders));
            } else {
                confirmTv.setText(getString(R.string.confirm_verification));
            }
        }
    }

    private String wrapItemName(String name) {
        return "&nbsp<font color=\"#434343\">" + name + "&nbsp</font>";
    }

    private String wrapAttrName(String name) {
        return "&nbsp<font color=\"#878787\">" + name + "&nbsp</font>";
    }

    /**
     * 完成验证
     */
    private void completeVerification() {
        // Here cancellation is tested before kdsState, the reverse of showOrderDetail. So a
        // cancelled order with kdsState 15 reports cancelled rather than already verified.
        if (orderDetail.getState() == 3) { //3:取消
            showErrorAndExit(getString(R.string.the_order_has_been_cancelled));
        } else if (orderDetail.getKdsState() == 15 || orderDetail.getKdsState() == 16) {
            showErrorAndExit(getString(R.string.the_order_has_been_verification));
        } else {
            //请求网络完成验证
            showLoadingLogged(getString(R.string.verification_goin));
            String tag = this.tag + "completeOrder";
            String url = HttpConfig.buildUrl(HttpConfig.apiRoot, "pos/v1/productOrder/completeOrder");
            Map<String, Object> params = new HashMap<>(HttpConfig.defaultParams);
            // The order number sent is the one from the server detail, not the scanned code.
            params.put("orderNo", orderDetail.getOrderNo());
            ApiRequest apiRequest = new ApiRequest<>(
                    url,
                    params,
                    null,
                    tag
            );
            apiRequest.setRetryPolicy(ApiRequest.defaultRetryPolicy());
            RequestQueue.getRequestQueue().add(apiRequest);
            // Registering the completeOrder tag lets onHttpRespond take its response.
            addHandlerTag(tag);
        }
    }

    /**
     * Closing the warning by any route (cancel, result or dismiss) finishes the activity, so every
     * error shown here ends the screen.
     */
    private void showErrorAndExit(String msg) {
        SoundPlayer.playShortMedia(this, "audio/verification_error.mp3"); //播放验证失败声音
        WarningDialog warningDialog = WarningDialog.newInstanceWithMessage(msg);
        warningDialog.setCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onCancelled() {
                finish();
            }

            @Override
            public void onResult(Intent data) {
                finish();
            }

            @Override
            public void onDismissed() {
                finish();
            }
        });
        warningDialog.showFromActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

}
