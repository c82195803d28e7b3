/*
 * Runs a continuous camera barcode scanner that adds wholesale items to the shared cart held in
 * RamStatic. Each decoded code is looked up in the local product database: a single match is added
 * at once, several matches open a chooser, and no match offers to create the product behind a
 * permission check. Results from the detail, chooser, price, remark and checkout screens return
 * through onActivityResult, keyed by request code. Checkout calls WholesaleOrders.placeOrder with
 * this activity as the ApiCallback; a stock-shortage reply marks the short items in the list and
 * can resubmit the order with out-of-stock allowed. Leaving the screen returns both remarks with
 * RESULT_CANCELED.
 */
package cn.valririo.www.android_phone_pos.activity.wholesale;

import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.comm.AuthDialog;
import cn.valririo.www.android_phone_pos.activity.comm.ProductActionHelper;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog;
import cn.valririo.www.android_phone_pos.activity.main.PopProductSelectActivity;
import cn.valririo.www.android_phone_pos.activity.main.ProductDetailActivity;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment.DialogCallback;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.CurrencyConfig;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.database.ProductDb;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.http.api.ApiCallback;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.ProductStock;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.util.json.JsonParser;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCurrentPrice;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.WholeSalePlaceOrderResponse;

import com.squareup.otto.Subscribe;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.journeyapps.barcodescanner.Size;
import com.journeyapps.barcodescanner.camera.CameraSettings;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 批发模式时批发手机扫码界面
 *
 */
public class WholeSaleScanSeachActivity extends BaseActivity implements ApiCallback {
    /**
     * 是否打开闪光灯
     */
    private boolean torchOn = false;
    /**
     * The adapter is replaced rather than updated whenever the stock lists change, so item clicks
     * always read products from the adapter that is current at that moment.
     */
    private WholeSaleListAdapter listAdapter;
    /**
     * Gives the beep and vibration for each scan that passes the one-second throttle.
     */
    private BeepManager beepManager;
    /**
     * Read from the "isRefund" extra; it picks the checkout label and the loading text, and it is
     * passed to placeOrder.
     */
    private boolean refund;
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.light_iv)
    ImageView lightIv;
    @Bind(R.id.input_manual_iv)
    ImageView inputManualIv;
    @Bind(R.id.clear_shoppingcar_iv)
    ImageView clearShoppingcarIv;
    @Bind(R.id.barcode_v)
    CompoundBarcodeView barcodeV;
    @Bind(R.id.barcode_rl)
    RelativeLayout barcodeRl;
    @Bind(R.id.data_ls)
    ListView dataLs;
    @Bind(R.id.amount_tv)
    TextView amountTv;
    @Bind(R.id.qty_tv)
    TextView qtyTv;
    @Bind(R.id.checkout_btn)
    TextView checkoutBtn;
    @Bind(R.id.remark_tv)
    TextView remarkTv;
    @Bind(R.id.remark_flag_iv)
    ImageView remarkFlagIv;
    /**
     * Starts from the "remark" extra, is replaced by the remark editor's reply, and is both sent
     * with the order and handed back on exit.
     */
    private String remark;
    private int fromSource;
    private ProductActionHelper actionHelper;
    @Bind(R.id.scan_rect_iv)
    ImageView scan_rect_iv;
    @Bind(R.id.internal_remark_tv)
    TextView internalRemarkTv;
    @Bind(R.id.internal_remark_flag_iv)
    ImageView internalRemarkFlagIv;

    /**
     * Read from the extra with a default of 1 and passed to placeOrder unchanged.
     */
    private int stockFlowType;
    /**
     * Taken from the "selectedGuider" extra, so it is null when the caller sent none; it is passed
     * to placeOrder as it is.
     */
    private SdkGuider guider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_whole_sale_scan_qrcode);
        // Binding must come before every use of the annotated view fields below.
        ButterKnife.bind(this);
        registerBus();

        stockFlowType = getIntent().getIntExtra("stockFlowType", 1);
        guider = (SdkGuider) getIntent().getSerializableExtra("selectedGuider");
        refund = getIntent().getBooleanExtra("isRefund", false);
        remark = getIntent().getStringExtra("remark");
        // Either remark is null when its extra is absent; TextUtils.isEmpty counts null as empty,
        // so the flag image stays hidden.
        internalRemark = getIntent().getStringExtra("internalRemark");
        if (!TextUtils.isEmpty(remark)) {
            remarkFlagIv.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(internalRemark)) {
            internalRemarkFlagIv.setVisibility(View.VISIBLE);
        }

        checkoutBtn.setText(getString(refund ? R.string.menu_product_back : R.string.settle_accounts));

        // 5.0以上设置状态栏的颜色
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            // LAYOUT_FULLSCREEN with LAYOUT_STABLE lets the content draw behind the status bar,
            // which is then tinted to match the scan background.
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            // 设置状态栏颜色
            window.setStatusBarColor(ViewHelper.getColor(R.color.check_scan_bg));
            // 设置导航栏颜色
            window.setNavigationBarColor(ViewHelper.getColor(R.color.check_scan_bg));
        }

        actionHelper = ProductActionHelper.newInstance(this);
        fromSource = getIntent().getIntExtra("from", 0);
        beepManager = new BeepManager(this);
        // Registers barcodeCallback for every decoded frame; the camera itself starts only when
        // onResume calls resume.
        barcodeV.decodeContinuous(barcodeCallback);

        dataLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                List<Product> products = listAdapter.getProducts();
                // Guards against a click position beyond the current product list, for example
                // after the adapter has been swapped.
                if (ListUtil.isEmpty(products) || position > products.size() - 1) {
                    return;
                }

                Product product = products.get(position);
                if (product != null) {
                    Intent detailIntent = new Intent(WholeSaleScanSeachActivity.this, ProductDetailActivity.class);
                    detailIntent.putExtra("position", position);
                    detailIntent.putExtra("product", product);
                    ActivityLauncher.startForResult9(WholeSaleScanSeachActivity.this, detailIntent);
                }
            }
        });

        // Both stock lists are still null here; they are filled only after an order reply that
        // reports stock shortages.
        listAdapter = new WholeSaleListAdapter(this, stocks, outOfStockProducts);
        dataLs.setAdapter(listAdapter);

        // Both totals are read from the shared selling data, and onCaculateEvent repeats the same
        // two calls after a refresh.
        amountTv.setText(getString(R.string.shopping_car_amount, CurrencyConfig.currencySymbol
                + NumberUtils.formatDefault(RamStatic.shared.sellingData.amount)));
        qtyTv.setText(getString(R.string.shopping_car_qty, NumberUtils.formatDefault(RamStatic.shared.sellingData.paidAmount)));
    }

    @Override
    protected boolean shouldInit() {
        // The decode area is 4 px narrower and shorter than the drawn frame image, 2 px inside
        // each edge; for example, a 600x400 image gives a 596x396 area. The image must already be
        // laid out by then, or its size reads as zero.
        barcodeV.getBarcodeView().setFramingRectSize(new Size(scan_rect_iv.getWidth() - 4, scan_rect_iv.getHeight() - 4));
        configureCamera();
        return super.shouldInit();
    }

    /**
     * Only on devices with more than one camera, camera 0 is requested. An active preview is
     * paused first, and resuming afterwards reopens the camera with the new settings. With a
     * single camera nothing changes.
     */
    private void configureCamera() {
        // 有多个摄像头时使用0号摄像头
        if (KeyboardUtil.getCameraCount() > 1) {
            CameraSettings settings = barcodeV.getBarcodeView().getCameraSettings();
            if (settings.getRequestedCameraId() != 0) {
                settings.setRequestedCameraId(0);
            }
            if (barcodeV.getBarcodeView().isPreviewActive()) {
                barcodeV.pause();
            }
            barcodeV.getBarcodeView().setCameraSettings(settings);
            barcodeV.resume();
        }
    }

    @Subscribe
    public void onCaculateEvent(RefreshEvent event) {
        // Only refresh type 19 is handled. The adapter is rebuilt with the current stock lists, so
        // any shortage marks remain, and both totals are refreshed.
        if (event.getType() == 19) {
            Logger.debug("onCaculateEvent show");
            listAdapter = new WholeSaleListAdapter(this, stocks, outOfStockProducts);
            dataLs.setAdapter(listAdapter);

            amountTv.setText(getString(R.string.shopping_car_amount, CurrencyConfig.currencySymbol
                    + NumberUtils.formatDefault(RamStatic.shared.sellingData.amount)));
            qtyTv.setText(getString(R.string.shopping_car_qty, NumberUtils.formatDefault(RamStatic.shared.sellingData.paidAmount)));
        }
    }

    /**
     * 标题栏左边click
     *
     * @param v
     */
    @Override
    public void onTitleLeftClick(View v) {
        // The title's back arrow behaves the same as the back key, returning the remarks to the
        // caller.
        doExit();
    }

    /**
     * 切换闪光灯
     *
     * @param v
     */
    @Override
    public void onTitleRightClick(View v) {
        super.onTitleRightClick(v);
        // torchOn mirrors the light state because the scanner view is not asked for it; the
        // light_iv click case toggles the same flag, so both entry points stay in step.
        if (torchOn) {
            barcodeV.setTorchOff();
            torchOn = false;
        } else {
            barcodeV.setTorchOn();
            torchOn = true;
        }
    }

    @Override
    public void onResume() {
        // The camera starts with the screen and is released in onPause before the activity stops
        // being visible.
        barcodeV.resume();
        super.onResume();
    }

    @Override
    public void onPause() {
        barcodeV.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 8: the chosen product is added to the shared cart with its default quantity. The
        // reply data is expected whenever the result is RESULT_OK.
        if (requestCode == 8) {
            if (resultCode == RESULT_OK) {
                SdkProduct chooseProduct = (SdkProduct) data.getSerializableExtra("chooseProduct");
                // 添加到shared
                Product addedProduct = new Product(chooseProduct, RamStatic.getDefaultQty(chooseProduct));
                RamStatic.shared.addProduct(addedProduct);

            }
        } else if (requestCode == 20) {
            if (resultCode == RESULT_OK) {
                // Request 20: only the new product's name is logged; nothing is added to the cart.
                SdkProduct sdkProduct = (SdkProduct) data.getSerializableExtra("sdkProduct");
                Logger.debug("新增商品....." + sdkProduct.getName());
            }
        } else if (requestCode == 9) {
            if (resultCode == RESULT_OK) {
                // Request 9: the edited product is written back at its position. A quantity of
                // zero or less removes it from the wholesale basket and from the cart, so a
                // quantity of 0 removes it and a quantity of 2 keeps it.
                Product product = (Product) data.getSerializableExtra("product");
                int position = data.getIntExtra("position", -1);
                RamStatic.shared.setProductAt(product, position);
                if (product.getQty().compareTo(BigDecimal.ZERO) <= 0) {
                    WholesaleOrders.removeFromBasket(product);
                    RamStatic.shared.removeProductAt(position);
                } else {
                    RamStatic.shared.setProductAt(product, position);
                }
            }
        } else if (requestCode == 16) {
            // Request 16: success is passed on to the caller and the screen closes. Any other
            // result resets the points payment fields to zero and recalculates discounts, so the
            // cart no longer counts points from that step.
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            } else {
                RamStatic.shared.sellingData.payPoint = BigDecimal.ZERO;
                RamStatic.shared.sellingData.payPoint = BigDecimal.ZERO;
                RamStatic.shared.sellingData.usePointEx = 0;
                RamStatic.shared.recalculateDiscount();
            }
        } else if (requestCode == 11) {
            // 推车商品改价
            if (resultCode == RESULT_OK) {
                // Request 11: the product's new sell price is saved to the product database, and
                // the old and new prices are recorded in currentPrices. Any matching product on
                // display is updated, and the product is then processed again at its default
                // quantity.
                SdkProduct sdkProduct = (SdkProduct) data.getSerializableExtra("sdkProduct");
                BigDecimal currentPrice = (BigDecimal) data.getSerializableExtra("currentPrice");
                Logger.debug("XXXXXXXX currentPrice = " + currentPrice);
                BigDecimal oldPrice = sdkProduct.getSellPrice();
                sdkProduct.setSellPrice(currentPrice);
                ProductDb.getInstance().updateProduct(sdkProduct, 0);
                SdkCurrentPrice sdkCurrentPrice = new SdkCurrentPrice();
                sdkCurrentPrice.setProductUid(sdkProduct.getUid());
                sdkCurrentPrice.setProductBarcode(sdkProduct.getBarcode());
                sdkCurrentPrice.setOldPrice(oldPrice);
                sdkCurrentPrice.setCurrentPrice(currentPrice);
                RamStatic.shared.currentPrices.add(sdkCurrentPrice);

                updateProductPrice(sdkCurrentPrice);

                Product product = new Product(sdkProduct, RamStatic.getDefaultQty(sdkProduct));
                actionHelper.processProduct(product);
            }
        } else if (requestCode == 14) {
            // 选择商品
            if (resultCode == RESULT_OK) {
                // Request 14: the chosen product goes through the same ProductActionHelper path as
                // a price change.
                Product product = (Product) data.getSerializableExtra("product");
                actionHelper.processProduct(product);
            }
        } else if (requestCode == 147) {
            // Request 147 closes the screen with RESULT_OK whatever the result code.
            setResult(RESULT_OK);
            finish();
        } else if (requestCode == 42) {
            if (resultCode == RESULT_OK) {
                // Request 42: RESULT_OK carries the customer remark, and result code 11 carries
                // the internal remark under the same "remark" key. Each flag image is shown only
                // when its text is non-empty. The internal editor is opened with type 11 in
                // onViewClicked.
                remark = data.getStringExtra("remark");
                if (!StringUtils.isNullOrEmpty(remark)) {
                    remarkFlagIv.setVisibility(View.VISIBLE);
                } else {
                    remarkFlagIv.setVisibility(View.GONE);
                }
            } else if (resultCode == 11) {// 内部备注
                internalRemark = data.getStringExtra("remark");
                if (!StringUtils.isNullOrEmpty(internalRemark)) {
                    internalRemarkFlagIv.setVisibility(View.VISIBLE);
                } else {
                    internalRemarkFlagIv.setVisibility(View.GONE);
                }
            }

        } else if (requestCode == 207) {
            if (resultCode == RESULT_OK) {
                // Request 207: the returned product replaces the list entry and the list is
                // redrawn. The cart then keeps it when its quantity is above zero, or removes it
                // from the cart and the wholesale basket otherwise.
                Product product = (Product) data.getSerializableExtra("product");
                int position = data.getIntExtra("position", -1);
                BigDecimal oldQty = product.getQty();
                listAdapter.getProducts().set(position, product);
                listAdapter.notifyDataSetChanged();
                if (oldQty.compareTo(BigDecimal.ZERO) > 0) {
                    product.setQty(oldQty);
                    RamStatic.shared.setProductAt(product, position);
                } else {
                    RamStatic.shared.removeProductAt(position);
                    WholesaleOrders.removeFromBasket(product);
                }
            }
        }
    }

    /**
     * 更新商品列表里相应商品价格
     *
     * @param sdkCurrentPrice
     */
    public void updateProductPrice(SdkCurrentPrice sdkCurrentPrice) {
        // Scans RamStatic.showProducts for the first product whose uid matches. It sets that
        // product's sell price and both its minimum and maximum display price to the new price, so
        // a new price of 12.50 shows as a single price of 12.50. The list is redrawn only when a
        // match was found.
        int updatePosition = -1;
        for (int i = 0; i < RamStatic.showProducts.size(); i++) {
            Product p = RamStatic.showProducts.get(i);
            SdkProduct sp = p.getSdkProduct();
            if (sp.getUid() == sdkCurrentPrice.getProductUid()) {
                BigDecimal date = sdkCurrentPrice.getCurrentPrice();
                sp.setSellPrice(date);
                p.setShowMinPrice(date);
                p.setShowMaxPrice(date);
                updatePosition = i;
                break;
            }
        }
        Logger.debug("setCurrentPriceProduct updatePosition = " + updatePosition);

        if (updatePosition > -1) {
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Time in milliseconds of the last accepted scan; it starts at 0, so the first scan is always
     * accepted.
     */
    private long lastScanTime;
    /**
     * Barcode回调函数
     */
    private BarcodeCallback barcodeCallback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            long currentTime = System.currentTimeMillis();
            // Results within 1000 ms of the last accepted one are dropped. For example, after an
            // accepted scan at t=5000, a scan at 5800 is ignored and one at 6001 is accepted.
            // Decoding pauses before the barcode is handled and restarts one second later.
            if (currentTime - lastScanTime > 1000) {
                lastScanTime = currentTime;

                barcodeV.pause();
                beepManager.playBeepSoundAndVibrate();
                String keyCode = result.getText();
                handleBarcode(keyCode);
                Logger.log("dev", "keyCOde === " + keyCode);
                resumeScanAfterDelay(1 * 1000);
            }
        }

        // Candidate points are not drawn, so this callback does nothing.
        @Override
        public void possibleResultPoints(List<ResultPoint> lst) {
        }
    };

    /**
     * 延时恢复扫码功能
     *
     * @param delay
     */
    private void resumeScanAfterDelay(int delay) {
        // Sleeps on a background thread so the UI is not blocked. Scanning is re-registered and
        // resumed on the UI thread, as view calls require, and only if the activity is not
        // finishing, is still resumed and activeInstance is set. An interrupted sleep simply
        // resumes early.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (!isFinishing() && resumed && activeInstance != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            barcodeV.decodeContinuous(barcodeCallback);
                            barcodeV.resume();

                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 处理接收到的条码
     *
     * @param barcode
     */
    private void handleBarcode(String barcode) {
        // A null or empty decode result is ignored.
        if (TextUtils.isEmpty(barcode)) {
            return;
        }

        ProductDb db = ProductDb.getInstance();
        // Matches are searched under the current sell mode, and a null cursor ends the handling
        // without any message.
        Cursor cursor = db.searchProductsCursorByCategory(barcode, 1, -999L, RamStatic.shared.sellMode);
        if (cursor == null) {
            return;
        }

        // No match: the dialog's OK opens product creation at once when the logged-in cashier
        // holds the permission. Otherwise an authorization dialog must be passed first, and
        // cancelling it does nothing. The callbacks keep only the barcode string, so closing the
        // cursor below is harmless.
        if (cursor.getCount() == 0) {
            /**
             * 未搜索到商品时提示
             */
            WarningDialog helpDialog = WarningDialog.newInstanceWithMessage(getString(R.string.barcode_product_not_found, barcode));
            helpDialog.setCancelText(getString(R.string.skip));
            helpDialog.setOkText(getString(R.string.menu_product_add));
            helpDialog.setCallback(new DialogCallback() {
                                       @Override
                                       public void onResult(Intent data) {
                                           if (RamStatic.cashierData.getLoginCashier().hasAuth(1393235727077015344L)) {
                                               openAddProduct(barcode);
                                           } else {
                                               AuthDialog authDialog = AuthDialog.newInstance(1393235727077015344L);
                                               authDialog.setCallback(new AuthDialog.AuthCallback() {
                                                   @Override
                                                   public void onAuthorized(SdkCashier cashier) {
                                                       openAddProduct(barcode);
                                                   }

                                                   @Override
                                                   public void onCancel() {
                                                   }
                                               });
                                               authDialog.showFromActivity(WholeSaleScanSeachActivity.this);
                                           }
                                       }

                                       @Override
                                       public void onCancelled() {
                                       }

                                       @Override
                                       public void onDismissed() {
                                       }
                                   }
            );

            helpDialog.showFromActivity(WholeSaleScanSeachActivity.this);
        } else if (cursor.getCount() == 1) {
            /**
             * 搜索到一件商品直接加入列表
             * */
            cursor.moveToFirst();
            Product product = db.readDisplayProduct(cursor);
            RamStatic.shared.addProduct(product);
            sendMessage(getString(R.string.product_add_success, product.getSdkProduct().getName()));
        } else {
            // Several matches open the chooser with the barcode prefilled, so the user picks the
            // product.
            Intent intent = new Intent(this, PopProductSelectActivity.class);
            intent.putExtra("preBarcode", barcode);
            intent.putExtra("searchType", 1);
            ActivityLauncher.openPopProductSelect(this, intent);
        }
        // Every path past the null check reaches this close, whichever branch ran.
        cursor.close();
    }

    private void openAddProduct(String barcode) {
        ActivityLauncher.openProductAdd(WholeSaleScanSeachActivity.this, barcode);
    }

    @OnClick({R.id.checkout_btn, R.id.left_iv, R.id.light_iv, R.id.input_manual_iv, R.id.clear_shoppingcar_iv, R.id.remark_tv, R.id.internal_remark_tv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.clear_shoppingcar_iv:
                // Clearing only asks for confirmation when the cart has items. Confirming returns
                // result code 1 to the caller and closes, without clearing the cart on this
                // screen.
                if (ListUtil.isNotEmpty(RamStatic.shared.sellingData.resultPlus)) {
                    // 点击“清空”后，提示是否要清空商品列表，“取消”、“确认”
                    final WarningDialog warningDialog = WarningDialog.newInstanceWithMessageRes(R.string.clear_product_warning);
                    warningDialog.setCallback(
                            new DialogCallback() {
                                @Override
                                public void onResult(Intent data) {
                                    // 确认后返回
                                    setResult(1);
                                    finish();
                                }

                                @Override
                                public void onCancelled() {
                                }

                                @Override
                                public void onDismissed() {
                                }
                            }
                    );

                    warningDialog.showFromActivity(this);
                } else {
                    sendCode(R.string.car_empty);
                }
                break;
            case R.id.checkout_btn:
                // 结算
                if (ListUtil.isNotEmpty(RamStatic.shared.sellingData.resultPlus)) {
                    List<Long> productUids = new ArrayList<>(RamStatic.shared.sellingData.resultPlus.size());
                    for (int i = 0; i < RamStatic.shared.sellingData.resultPlus.size(); i++) {
                        Product p = RamStatic.shared.sellingData.resultPlus.get(i);
                        if (p != null) {
                            productUids.add(p.getSdkProduct().getUid());
                            if (!RamStatic.checkProductValid(p)) {
                                return;
                            }
                        }
                    }

                    commitOrder(false);
                } else {
                    sendCode(R.string.car_empty);
                }

                break;
            case R.id.left_iv:
                doExit();
                break;
            case R.id.light_iv:
                // Same toggle as onTitleRightClick, sharing the torchOn flag.
                if (torchOn) {
                    barcodeV.setTorchOff();
                    torchOn = false;
                } else {
                    barcodeV.setTorchOn();
                    torchOn = true;
                }
                break;
            case R.id.remark_tv:// 备注
                // The editor is opened with the current remark, and its reply returns through
                // request 42.
                ActivityLauncher.openRemarkInput(this, remark);
                break;
            case R.id.internal_remark_tv:// 内部备注
                ActivityLauncher.openRemarkInputWithType(this, internalRemark, 11);
                break;
            default:
                break;

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so that leaving always goes through doExit and returns the
        // remarks.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doExit();

            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void doExit() {
        // Both remarks are returned even though no order was placed, so the caller can keep them
        // for a later attempt.
        Intent intent = new Intent();
        intent.putExtra("remark", remark);
        intent.putExtra("internalRemark", internalRemark);
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /**
     * This initializer runs before onCreate, which then replaces the value with the extra,
     * possibly null.
     */
    private String internalRemark = "";

    /**
     * 下单
     */
    protected void commitOrder(boolean allowOutofStockToCashier) {
        // The loading indicator stays up until success or error hides it. Passing this activity
        // makes the order reply arrive in those callbacks.
        showLoadingRes(refund ? R.string.refund_order : R.string.commit_order);
        WholesaleOrders.placeOrder(this, remark, internalRemark, stockFlowType, guider, allowOutofStockToCashier, refund);
    }

    @Override
    public void success(ApiRespondData respondData) {
        hideLoading();

        // Only request type 21 is handled. On success the shared sale is cleared, and the reply's
        // order number opens the web order page. Without an order number the screen simply closes
        // with RESULT_OK.
        if (respondData.getRequestType() == 21) {
            if (respondData.isSuccess()) {
                RamStatic.shared.clearSelling(true);
                WholeSalePlaceOrderResponse placeOrderResponse = JsonParser
                        .parseObject(respondData.getRaw(), "result", WholeSalePlaceOrderResponse.class);

                String orderNo = placeOrderResponse.orderNo;
                Logger.debug("response....orderNo..." + orderNo);
                if (!StringUtils.isNullOrEmpty(orderNo)) {
                    ActivityLauncher.openWebOrderH5(WholeSaleScanSeachActivity.this, orderNo);
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
            } else {
                // A failed reply is read as a list of stock entries. A non-empty list starts
                // shortage handling and replaces the previous out-of-stock list.
                stocks = JsonParser.parseList(respondData.getRaw(), "result", ProductStock.class);
                if (stocks != null && stocks.size() > 0) {
                    if (outOfStockProducts != null) {
                        outOfStockProducts.clear();
                    }
                    outOfStockProducts = new ArrayList<Product>();

                    // 是否商品只包含在门店的商家直接提示
                    // 是否含有库存不足商品
                    // 如果是不允许负库存下单的，提示
                    // 否则询问用户
                    boolean hasOutOfStock = false;

                    if (stocks != null && stocks.size() > 0) {
                        // For each group's main product, every stock entry with the same uid is
                        // compared; stock below the quantity, such as 3 against 5, sets
                        // hasOutOfStock. A product with no stock entry at all goes to
                        // outOfStockProducts.
                        for (int i = 0; i < RamStatic.shared.groupProducts.size(); i++) {
                            Product product = RamStatic.shared.groupProducts.get(i).getMainProduct();
                            if (product != null) {
                                // 当次购买的商品是否有刚好库存的商品
                                boolean existStockProduct = false;
                                for (ProductStock stock : stocks) {
                                    if (stock.getProductUid() == product.getSdkProduct().getUid()) {
                                        existStockProduct = true;
                                        // 判断库存是否不足
                                        if (stock.getStock().compareTo(product.getQty()) < 0) {
                                            hasOutOfStock = true;
                                        }
                                    }
                                }

                                if (!existStockProduct) {
                                    outOfStockProducts.add(product);
                                }
                            }
                        }
                    } else {
                        for (int i = 0; i < RamStatic.shared.groupProducts.size(); i++) {
                            Product product = RamStatic.shared.groupProducts.get(i).getMainProduct();
                            if (product != null) {
                                outOfStockProducts.add(product);
                            }
                        }
                    }

                    // Rebuilding the adapter with the new lists lets the list mark short and
                    // missing products.
                    listAdapter = new WholeSaleListAdapter(WholeSaleScanSeachActivity.this, stocks, outOfStockProducts);
                    dataLs.setAdapter(listAdapter);

                    // 库存不足下单
                    String tip = getString(R.string.out_of_stock_continue);
                    // By default the user may continue. A shortage when stockBelowZero is 1
                    // switches to a notice and blocks continuing. Any product missing from the
                    // stock list overrides both and blocks continuing, with names joined as
                    // "A,B,", including the trailing comma.
                    boolean allowOutofStockToCashier = true;
                    if (hasOutOfStock) {
                        tip = getString(R.string.out_of_stock_continue);
                        if (RamStatic.userOption.getStockBelowZero() == 1) {
                            tip = getString(R.string.out_of_stock_notice);
                            allowOutofStockToCashier = false;
                        }
                    }

                    if (outOfStockProducts.size() > 0) {
                        StringBuffer sbName = new StringBuffer();
                        for (Product p : outOfStockProducts) {
                            sbName.append(p.getSdkProduct().getName() + ",");
                        }
                        tip = getString(R.string.warehouse_product_not_exist, sbName);
                        allowOutofStockToCashier = false;
                    }

                    showStockConfirm(tip, allowOutofStockToCashier);
                } else {
                    // An empty stock list means a plain failure: the server's error text is shown,
                    // or a generic message when there is none.
                    String tip = respondData.getAllErrorMessage();
                    if (StringUtils.isNotEmpty(tip)) {
                        sendMessage(tip);
                    } else {
                        sendCode(R.string.json_error);
                    }
                }
            }
        }
    }

    /**
     * Both lists stay null until a shortage reply fills them, and every adapter built in this
     * class receives them.
     */
    List<ProductStock> stocks = null;
    List<Product> outOfStockProducts = null;

    @Override
    public void error(ApiRespondData respondData) {
        hideLoading();
        // 根据返回的错误信息提示
        String tip = respondData.getAllErrorMessage();
        if (StringUtils.isNotEmpty(tip)) {
            sendMessage(tip);
        } else {
            sendCode(R.string.json_error);
        }
    }

    /**
     * Confirming resubmits the order with out-of-stock allowed only when the caller permits it;
     * otherwise confirming just closes the dialog.
     */
    private void showStockConfirm(String content, final boolean allowOutofStockToCashier) {
        final WarningDialog warningDialog = WarningDialog.newInstanceWithMessage(content);
        warningDialog.setCallback(new DialogCallback() {
            @Override
            public void onResult(Intent data) {
                if (allowOutofStockToCashier) {
                    commitOrder(true);
                }
            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onDismissed() {
            }
        });
        warningDialog.showFromActivity(WholeSaleScanSeachActivity.this);
    }
}
