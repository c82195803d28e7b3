package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import cn.valririo.www.android_phone_pos.activity.checkout.HangCheckoutBase;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog;
import cn.valririo.www.android_phone_pos.activity.main.listener.ProductActionListener;
import cn.valririo.www.android_phone_pos.activity.product.BuyPriceHelper;
import cn.valririo.www.android_phone_pos.activity.product.FlowProductCursorAdapter;
import cn.valririo.www.android_phone_pos.activity.weborder.DeliverPackageFragment;
import cn.valririo.www.android_phone_pos.activity.weborder.DeliveryFeeHelper;
import cn.valririo.www.android_phone_pos.activity.weborder.OrderQueryHelper;
import cn.valririo.www.android_phone_pos.activity.weborder.SingleItemSelectDialog;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.android_phone_pos.view.UpdateProgressDialog;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.checkout.handler.WeighingResetHandler;
import cn.valririo.www.customer.OrderHelper;
import cn.valririo.www.database.OrderDataManager;
import cn.valririo.www.download.AppDownloader;
import cn.valririo.www.download.DownloadCompleteEvent;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.http.client.ApiCallback;
import cn.valririo.www.http.client.ApiClient;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.DeviceEvent;
import cn.valririo.www.takeout.TakeOutPollingManager;
import cn.valririo.www.util.Encryptor;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.vo.DeliverBean;
import cn.valririo.www.vo.DeliverGoodsType;
import cn.valririo.www.vo.ProductOrderAndItems;
import cn.valririo.www.vo.SdkUpgrade;
import cn.valririo.www.vo.SingleItemSelectBean;

import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.grantland.widget.AutofitTextView;

public class MainActivity extends HangCheckoutBase {
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.no_code_iv)
    ImageView noCodeIv;
    @Bind(R.id.hang_get_iv)
    ImageView hangGetIv;
    @Bind(R.id.net_status_iv)
    ImageView netStatusIv;
    private int netStatus;
    @Bind(R.id.quick_checkout_rl)
    RelativeLayout quickCheckoutRl;
    @Bind(R.id.title_bar_left_dv)
    View titleBarLeftDv;
    @Bind(R.id.right_iv)
    ImageView rightIv;
    @Bind(R.id.scanner_iv)
    ImageView scannerIv;

    // 主页主界面
    @Bind(R.id.product_ls)
    ListView productLs;
    @Bind(R.id.ctg_ls)
    ListView ctgLs;

    @Bind(R.id.discard_bottom_ll)
    LinearLayout discardBottomLl;
    @Bind(R.id.discard_list_btn)
    TextView discardListBtn;

    private FlowProductCursorAdapter flowProductAdapter;
    private Cursor productCursor;

    private CategoryAdapter categoryAdapter;

    @Bind(R.id.serving_ll)
    RelativeLayout servingLl;

    private AppDownloader apkDownloader;
    private boolean quietUpdatePending;
    private boolean installPending;

    class HangAddState extends BaseModeState {
        HangAddState() {
            super();
        }

        @Override
        public void enter() {
            super.enter();
            leftIv.setImageResource(R.drawable.white_back);
            RamStatic.shared.modeType = 6;
            titleTv.setText(R.string.hang_add);
            hangGetIv.setVisibility(View.GONE);
            servingLl.setVisibility(View.GONE);
            hangTv.setVisibility(View.GONE);
            checkoutTv.setText(R.string.hang_add);
        }
    }

    private ItemActionListener discardListener;
    class FlowOutState extends ModeState {
        FlowOutState() {
            super();
        }

        @Override
        public void enter() {
            RamStatic.shared.modeType = 4;
            RamStatic.shared.flowOutUid = NumberUtils.generateUid();
            super.enter();
            titleTv.setText(R.string.flow_out);
            discardListBtn.setText(getString(R.string.flow_out_list));
            SettingsLoader.loadConfig197();
            if (SettingsLoader.queueLimitOverride == null) {
                RamStatic.flowOutProductMap = new LongSparseArray<>(256);
            } else {
                RamStatic.flowOutProductMap = null;
            }
        }

        @Override
        public void onProductPicked(Product product) {
            if (BuyPriceHelper.applyBuyPrice(MainActivity.this, product, new BuyPriceHelper.PriceCallback() {
                @Override
                public void onPriceReady(Product pickedProduct) {
                    editFlowProduct(pickedProduct);
                }
            })) {
                return;
            }

            editFlowProduct(product);
        }
    }

    /**
     * 扫码加单后提示所加商品
     */
    private class ProductAddListener extends WeighingResetHandler {

        @Override
        public void apply(Product product) {
            super.apply(product);
            if (pendingScanAdd) {
                sendMessage(product.getSdkProduct().getName() + " +1");
                pendingScanAdd = false;
            }
        }
    }

    @Subscribe
    public void onDeviceEvent(DeviceEvent event) {
        Logger.debug("onDeviceEvent = " + event.getDevice() + ", type = " + event.getType());
        int index = RamStatic.deviceEvents.indexOf(event);
        if (index > -1) {
            DeviceEvent lastEvent = RamStatic.deviceEvents.get(index);
            if (event.getType() != lastEvent.getType()) {
                RamStatic.deviceEvents.set(index, event);
            }
        } else {
            RamStatic.deviceEvents.add(event);
        }

        int finalStatus = 1; // 1 hides the icon, 5 and 3 show the inner-net and offline icons
        for (DeviceEvent lastEvent : RamStatic.deviceEvents) {
            if (lastEvent != null) {
                if (lastEvent.getDevice() == 5) {
                    if (lastEvent.getType() == 3) {
                        finalStatus = 3;
                        break;
                    } else if (lastEvent.getType() == 5){
                        finalStatus = 5;
                    }
                }

                if (lastEvent.getDevice() == 0 && lastEvent.getType() == 4){
                    finalStatus = 5;
                }
            }
        }

        if (netStatus == finalStatus) {
            return;
        }
        netStatus = finalStatus;
        if (isFinishing()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if(netStatus == 1){
                    netStatusIv.clearAnimation();
                    netStatusIv.setVisibility(View.GONE);
                }else if(netStatus == 5){
                    netStatusIv.clearAnimation();
                    netStatusIv.setImageResource(R.drawable.net_state_inner);
                    netStatusIv.setVisibility(View.VISIBLE);
                }else if(netStatus == 3){
                    netStatusIv.clearAnimation();
                    netStatusIv.setImageResource(R.drawable.net_state_offline);
                    netStatusIv.setVisibility(View.VISIBLE);
                }

            }
        });
    }
    private void pickShunFengCargoType(final String orderNo){
        OrderQueryHelper.queryCargoTypes("ShunFeng", Integer.valueOf(104), new ApiCallback<DeliverGoodsType>() {
            @Override
            public void error(ApiRespondData<DeliverGoodsType> respondData) {

            }

            @Override
            public void success(ApiRespondData<DeliverGoodsType> respondData) {
                if (!respondData.isSuccess()) {
                    String[] messages = respondData.getMessages();
                    Logger.log("chl", " error message : " + Arrays.toString(messages));
                    if (messages != null && messages.length > 0) {
                        RequestQueue.getInstance().showToast(messages[0]);
                    }
                } else {
                    DeliverGoodsType result = respondData.getResult();
                    if (result == null || ListUtil.isEmpty(result.getCargoTypes())) {
                        sendCode(R.string.can_not_get_message);
                        return;
                    }
                    final List<DeliverGoodsType.CargoTypesBean> cargoTypes = result.getCargoTypes();
                    ArrayList<SingleItemSelectBean> singleItemSelectBeans = new ArrayList<>();
                    for (int i = 0; i < cargoTypes.size(); i++) {
                        singleItemSelectBeans.add(new SingleItemSelectBean(cargoTypes.get(i).getTypeName()));
                    }
                    final SingleItemSelectDialog selectDialog = SingleItemSelectDialog.newInstance(ViewHelper.getString(R.string.title_deliver_goods_type),
                            ViewHelper.getString(R.string.deliver), singleItemSelectBeans, -1);
                    selectDialog.showFromActivity(activeInstance);
                    selectDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                        @Override
                        public void onResult(Intent intent) {
                            int selectPo = intent.getIntExtra("defaultPosition", -1);
                            int cargoType = cargoTypes.get(selectPo).getType();
                            List<ProductOrderAndItems> orders = OrderDataManager.getInstance().query("orderNo=?", new String[]{orderNo}, 1);
                            if (ListUtil.isNotEmpty(orders)) {
                                ProductOrderAndItems order = orders.get(0);
                                order.setState(102);
                                order.setCargoType(cargoType);
                                // 上传订单
                                ArrayList<ProductOrderAndItems> info = new ArrayList<>();
                                info.add(order);
                                TakeOutPollingManager.getInstance().uploadOrders(info);
                            }
                        }

                        @Override
                        public void onCancelled() {

                        }

                        @Override
                        public void onDismissed() {

                        }
                    });

                }
            }
        });
    }

    private void showPackInfoDialog(int deliverType, final String orderNo){

        List<ProductOrderAndItems> orderAndItems = OrderDataManager.getInstance().query("orderNo=?", new String[]{orderNo}, 1);
        if (ListUtil.isEmpty(orderAndItems)) {
            return;
        }
        final ProductOrderAndItems order = orderAndItems.get(0);
        DeliveryFeeHelper.requestDeliveryFee(this, order.getTotalQuantity(), OrderHelper.getDeliverPlatform(deliverType), new DeliverPackageFragment.ConfirmListener() {
            @Override
            public void onConfirm(BigDecimal cargoNum, BigDecimal cargoWeight, boolean needPlatformPack) {
                if (cargoNum.compareTo(NumberUtils.MIN_QTY) > 0){
                    Logger.log("打包信息：数量=", cargoNum, "，重量=", cargoWeight, "，平台打包=", needPlatformPack);
                    order.setState(102);
                    order.setCargoType(null);
                    order.setCargoNum(cargoNum);
                    order.setCargoWeight(cargoWeight);
                    order.setIsNeedPackage(needPlatformPack ? 1 : 0);
                    ArrayList<ProductOrderAndItems> orders = new ArrayList<>(1);
                    orders.add(order);
                    TakeOutPollingManager.getInstance().uploadOrders(orders);
                }
            }
        }) ;
    }

    public void showDeliverTypeDialog(final String orderNo) {
        final ArrayList<SingleItemSelectBean> singleItemSelectBeans = new ArrayList<>();
        for (int i = 0; i < RamStatic.deliverBeans.size(); i++) {
            DeliverBean deliverBean = RamStatic.deliverBeans.get(i);
            String typeName = deliverBean.getType();
            int iconRes = ViewHelper.getLogoRes(deliverBean.getTypeId());
            singleItemSelectBeans.add(new SingleItemSelectBean( iconRes, typeName));
        }
        final SingleItemSelectDialog selectDialog = SingleItemSelectDialog.newInstance(ViewHelper.getString(R.string.title_deliver_goods_type),
                ViewHelper.getString(R.string.deliver), singleItemSelectBeans, -1);
        selectDialog.showFromActivity(activeInstance);
        selectDialog.setCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onResult(Intent intent) {
                int selectPo = intent.getIntExtra("defaultPosition", -1);
                int deliverTypeId = RamStatic.deliverBeans.get(selectPo).getTypeId();
                List<ProductOrderAndItems> orders;
                switch (deliverTypeId) {
                    case 0:
                        orders = OrderDataManager.getInstance().query("orderNo=?", new String[]{orderNo}, 1);
                        if (ListUtil.isNotEmpty(orders)) {
                            ProductOrderAndItems order = orders.get(0);
                            order.setState(103);
                            order.setCargoType(null);
                            // 上传订单
                            ArrayList<ProductOrderAndItems> info = new ArrayList<>();
                            info.add(order);
                            TakeOutPollingManager.getInstance().uploadOrders(info);

                        }
                        break;
                    case 4: // 顺丰
                        pickShunFengCargoType(orderNo);
                        break;
                    case 2:
                    case 5:
                        showPackInfoDialog(deliverTypeId, orderNo);
                        break;
                    default:
                        orders = OrderDataManager.getInstance().query("orderNo=?", new String[]{orderNo}, 1);
                        if (ListUtil.isNotEmpty(orders)) {
                            ProductOrderAndItems order = orders.get(0);
                            order.setState(102);
                            order.setCargoType(null);
                            // 上传订单
                            ArrayList<ProductOrderAndItems> info = new ArrayList<>();
                            info.add(order);
                            TakeOutPollingManager.getInstance().uploadOrders(info);
                        }
                        break;
                }
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onDismissed() {

            }
        });

    }



    public void showPassProductUseDialog() {
        Logger.log("chl", "========showPassProductUseDialog==========");
        if (!resumed || RamStatic.shared.sellingData.usePassProductOption != 0) {
            return;
        }

        boolean enquired = false;
        for (Product product : RamStatic.shared.sellingData.resultPlus) {
            if (product.getSdkCustomerPassProductCost() != null) {
                enquired = true;
                break;
            }
        }

        if (!enquired) {
            return;
        }

        WarningDialog warningDialog = WarningDialog.newInstanceWithMessageRes(R.string.confirm_use_pass_product);
        warningDialog.setCallback(new BaseDialogFragment.DialogCallback() {

            @Override
            public void onCancelled() {
                RamStatic.shared.sellingData.usePassProductOption = -1;
                RamStatic.shared.recalculate();
            }

            @Override
            public void onResult(Intent intent) {
                RamStatic.shared.sellingData.usePassProductOption = 1;
            }

            @Override
            public void onDismissed() {
                RamStatic.shared.sellingData.usePassProductOption = -1;
                RamStatic.shared.recalculate();
            }
        });
        warningDialog.showFromActivity(activeInstance);
    }







    private void queryLatestVersion() {
        Map<String, Object> maps = new HashMap<>(3);
        maps.put("account", RamStatic.loginAccount.getAccount());
        String clientType = "ANDROID_PHONE_POS_" + "newland".toUpperCase();
        maps.put("clientType", clientType);
        String json = JsonUtil.getInstance().toJson(maps);
        String dataSign = Encryptor.sign(json, RamStatic.loginAccount.getPassword());
        String url = HttpConfig.buildUrl(HttpConfig.apiRoot, "pos/v1/version/queryLatestUserUpdateVersion");
        ApiClient.request(url, this, maps, SdkUpgrade.class, null, dataSign,
                new ApiCallback<SdkUpgrade>() {
                    @Override
                    public void success(ApiRespondData<SdkUpgrade> respondData) {
                        if (respondData.isSuccess()) {
                            final SdkUpgrade upgrade = respondData.getResult();
                            if (upgrade != null) {
                                if (upgrade.getEdition().compareTo(KeyboardUtil.getVersionName()) > 0 && upgrade.getExpiredDateTime().compareTo(KeyboardUtil.getCurrentDateTime()) > 0) {

                                    apkDownloader = new AppDownloader("cn.valririo.www.android_phone_pos.newland");

                                    if (upgrade.getQuiet() != null && upgrade.getQuiet() == 1) {
                                        // 静默更新
                                        if(KeyboardUtil.isWifiConnected(activeInstance)){
                                            // 如果已经连接network，直接接下new apk
                                            quietUpdatePending = true;
                                            apkDownloader.download(upgrade.getUrl(), upgrade.getEdition(),  KeyboardUtil.getAppName() + upgrade.getEdition(), KeyboardUtil.getAppName());
                                        }else {
                                            // 否则提示用户手动更新
                                            WarningDialog warningDialog = WarningDialog.newInstance(getString(R.string.title_new_vsesion), getString(R.string.tips_no_wifi_update));
                                            warningDialog.setOkText(getString(R.string.update_now));
                                            warningDialog.showFromActivity(activeInstance);
                                            warningDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                                                @Override
                                                public void onResult(Intent intent) {
                                                    downloadUpgrade(upgrade);
                                                }

                                                @Override
                                                public void onCancelled() {

                                                }

                                                @Override
                                                public void onDismissed() {

                                                }
                                            });

                                        }

                                        return;
                                    }
                                    String updateContent;
                                    String news = upgrade.getNews();

                                    if (TextUtils.isEmpty(news)) {
                                        updateContent = getString(R.string.app_upgrade, KeyboardUtil.getAppName());
                                    } else {
                                        updateContent = news;
                                    }


                                    WarningDialog warningDialog = WarningDialog.newInstance(getString(R.string.title_new_vsesion), updateContent);
                                    warningDialog.setOkText(getString(R.string.update_now));
                                    warningDialog.showFromActivity(activeInstance);
                                    warningDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                                        @Override
                                        public void onResult(Intent intent) {
                                            downloadUpgrade(upgrade);
                                        }

                                        @Override
                                        public void onCancelled() {

                                        }

                                        @Override
                                        public void onDismissed() {

                                        }

                                    });

                                } else {
                                    Logger.debug("已经是最新版本了");
                                }
                            } else {
                                Logger.debug("云端未配置该账号UserUpdateVersion或该更新已过期");
                            }
                        } else {
                            sendMessage(getString(R.string.query_new_version_error));
                        }
                    }

                    @Override
                    public void error(ApiRespondData<SdkUpgrade> respondData) {
                        sendMessage(getString(R.string.query_new_version_error));
                    }
                });
    }

    private void downloadUpgrade(final SdkUpgrade upgrade) {
        apkDownloader.download(upgrade.getUrl(), upgrade.getEdition(),  KeyboardUtil.getAppName() + upgrade.getEdition(), KeyboardUtil.getAppName());
        final UpdateProgressDialog progressDialog = UpdateProgressDialog.newInstance();
        progressDialog.showFromActivity(activeInstance);
        apkDownloader.setProgressListener(new AppDownloader.ProgressListener() {
            @Override
            public void update(int downLoadedSize, int total) {
                long progress = downLoadedSize * 100L / total;
                Logger.debug("下载进度>>>>>" + progress + "%");
                progressDialog.setProgress((int) progress);
                if (progress == 100) {
                    progressDialog.dismissAllowingStateLoss();
                }
            }
        });
    }

    // 下载完成通知
    @Subscribe
    public void onApkDownloadCompleteEvent(DownloadCompleteEvent event) {
        if(!quietUpdatePending){
            apkDownloader.installApk();
            return;
        }

        if(resumed){
            showInstallApkDialog();
        } else {
            installPending = true;
        }

    }

    private void showInstallApkDialog(){
        final WarningDialog warningDialog = WarningDialog.newInstance(getString(R.string.hint_apk_install_now), ViewHelper.getString(R.string.message_install_app_hint));
        warningDialog.showFromActivity(activeInstance);
        warningDialog.setCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onResult(Intent intent) {
                // 安装
                apkDownloader.installApk();
            }
            @Override
            public void onCancelled() {

            }
            @Override
            public void onDismissed() {

            }
        });
    }

    private void refreshLoginMemberIcon(){
        if (RamStatic.shared.sellingData.loginMember != null) {
            rightIv.setSelected(true);
        }else {
            rightIv.setSelected(false);
        }
    }

    class FlowInState extends ModeState {
        FlowInState() {
            super();
        }

        @Override
        public void enter() {
            RamStatic.shared.modeType = 9;
            super.enter();
            titleTv.setText(R.string.flow_in_btn);
            discardListBtn.setText(getString(R.string.flow_in_list));
            updateDiscardSummary();
        }
    }

    class ModeState implements ProductActionListener {
        @Override
        public void enter() {
            leftIv.setImageResource(R.drawable.white_back);
            rightIv.setVisibility(View.GONE);
            titleBarLeftDv.setVisibility(View.GONE);
            quickCheckoutRl.setVisibility(View.GONE);
            hangGetIv.setVisibility(View.GONE);
            noCodeIv.setVisibility(View.GONE);
            servingLl.setVisibility(View.GONE);
            scannerIv.setVisibility(View.VISIBLE);
            discardBottomLl.setVisibility(View.VISIBLE);
            setDiscardLabels(0, BigDecimal.ZERO, BigDecimal.ZERO);
            discardListBtn.setEnabled(false);
            RamStatic.shared.resetFlow();

            categoryAdapter = new CategoryAdapter(MainActivity.this);
            ctgLs.setAdapter(categoryAdapter);

            if (RamStatic.categoryOptions.size() > 0) {
                if (RamStatic.categoryOptions.get(0).getSdkCategory().getUid() == -998) {  // 首个类别为 -998 时默认选中第二个类别
                    if (categoryAdapter.getCount() > 1) {
                        ctgLs.performItemClick(null, 1, 0);
                    }
                } else {
                    ctgLs.performItemClick(null, 0, 0);
                }
            } else {
                flowProductAdapter = new FlowProductCursorAdapter(MainActivity.this, productCursor, false);
                flowProductAdapter.setItemActionListener(discardListener);
                productLs.setAdapter(flowProductAdapter);
            }

        }
        @Override
        public boolean exit() {
            confirmExitFlow();
            return true;
        }
        @Override
        public void confirm() {
            if (!ListUtil.isNotEmpty(RamStatic.shared.flowItems)) {
                sendCode(R.string.flow_out_car_empty);

                return;
            }

            ActivityLauncher.openFlowList(MainActivity.this);
        }
        @Override
        public void onProductPicked(Product product) {
            editFlowProduct(product);
        }
    }
}
