/*
 * Runs a continuous camera scan for building a stock-in product list. Each decoded code is first
 * tried as a scale barcode by handleScannedCode, and otherwise searchBarcode looks it up. A single
 * match is merged into the list by addProductToList, while zero or several matches open a dialog
 * or a selection screen. Results from those screens and from the per-row check screen come back
 * through onActivityResult, which adds, replaces or removes rows. The list is the shared
 * RamStatic.shared.funProducts, and selectedProduct tracks the top row for the floating button's
 * +1. Scanning pauses after each accepted code and resumes after a delay only while the screen is
 * still in front.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.comm.AuthDialog;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog;
import cn.valririo.www.android_phone_pos.activity.main.PopProductSelectActivity;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.app2.BarcodeParser;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.android_phone_pos.view.CustomPopupWindow;
import cn.valririo.www.android_phone_pos.view.DragFloatActionButton;
import cn.valririo.www.android_phone_pos.view.ListDividerDecoration;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.database.ProductDb;
import cn.valririo.www.database.SupplierTable;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.Product;
import cn.valririo.www.settings.SettingsStore;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ProductConverter;
import cn.valririo.www.view.BaseRecyclerViewAdapter;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkSupplier;

import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.journeyapps.barcodescanner.Size;
import com.journeyapps.barcodescanner.camera.CameraSettings;

import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.grantland.widget.AutofitTextView;

/**
 * 扫码查询页面
 *
 */
public class FlowScanSearchActivity extends BaseActivity {

    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.input_manual_iv)
    ImageView inputManualIv;

    @Bind(R.id.barcode_v)
    CompoundBarcodeView barcodeV;
    @Bind(R.id.product_recycler)
    RecyclerView productRecyclerView;
    @Bind(R.id.fab)
    DragFloatActionButton fab;
    @Bind(R.id.scan_rect_iv)
    ImageView scan_rect_iv;


    private BeepManager beepManager;
    private FlowInProductAdapter productAdapter;
    /**
     * Same list object as RamStatic.shared.funProducts, so every add, remove or quantity
     * change here edits that shared list. Index 0 is always the newest row.
     */
    private List<Product> productList;

    /**
     * Supplier from the latest check-screen result that carried one; it is copied onto newly
     * scanned products that arrive without a supplier.
     */
    private SdkSupplier lastSupplier;
    /**
     * Row that the floating button increments. addProductToList sets it to the top row, and it
     * becomes null when the last row is removed.
     */
    private Product selectedProduct;
    /**
     * Scale-barcode parse kept while the selection screen is open, so a product chosen there under
     * request code 8 is built with the parsed weight and count instead of quantity 1. It is
     * cleared once consumed.
     */
    private BarcodeParser.ParsedBarcode pendingSearchResult;
    private CustomPopupWindow manualTipPopup;

    /**
     * 是否启用闪光灯
     */
    private boolean torchOn = false;
    /**
     * 进货类型，取自 Intent 的 typeSupplier；为 2 时列表需要重新分组
     */
    private int supplierType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_flow_scan_search);
        ButterKnife.bind(this);

        // Lays the content behind the status bar and colors both system bars to match the scan
        // background. This only runs from API 21, where setStatusBarColor and
        // setNavigationBarColor exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = FlowScanSearchActivity.this.getWindow();
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.setStatusBarColor(ViewHelper.getColor(R.color.check_scan_bg));
            window.setNavigationBarColor(ViewHelper.getColor(R.color.check_scan_bg));
        }

        // loadIntentExtras must run before initRecyclerView, because the adapter is built on
        // productList and supplierType decides whether supplier info is shown.
        loadIntentExtras();
        initRecyclerView();

        beepManager = new BeepManager(this);

        // Starts continuous decoding; the callback pauses the view after every accepted code.
        barcodeV.decodeContinuous(barcodeCallback);


    }

    private void loadIntentExtras() {
        supplierType = getIntent().getIntExtra("typeSupplier", 0);
        productList = RamStatic.shared.funProducts;
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        productRecyclerView.setLayoutManager(layoutManager);
        ListDividerDecoration decoration = new ListDividerDecoration(LinearLayoutManager.VERTICAL,
                ViewHelper.getDimen(R.dimen.main_product_padding));
        productRecyclerView.addItemDecoration(decoration);
        productAdapter = new FlowInProductAdapter(productList, productRecyclerView);
        productAdapter.setFirstItemActivated(true);
        if (supplierType == 2) {
            productAdapter.setShowSupplierInfo(true);
        }
        productRecyclerView.setAdapter(productAdapter);
        productAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Logger.log("dev", "position === " + position);
                // Opens the check screen for the tapped row; the edited product comes back through
                // onActivityResult.
                openProductCheck(productList.get(position));
            }
        });

        // When the shared list already holds rows on entry, the top one becomes the selection, so
        // the floating button works before any scan.
        if (productList.size() > 0) {
            selectedProduct = productList.get(0);
        }
    }

    @Override
    public void onTitleLeftClick(View view) {
        // Both the title back arrow and the hardware back key finish with RESULT_OK and an empty
        // Intent. The rows are not put in the result; they stay in the shared list.
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(Activity.RESULT_OK, new Intent());
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @OnClick({R.id.input_manual_iv, R.id.fab})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.input_manual_iv:
                //开启手动输入查询页
                ActivityLauncher.openPopFlowSearch(this,supplierType);
                break;
            case R.id.fab:
                //已选中商品数量增1
                if (selectedProduct != null) {
                    // BigDecimal is immutable, so the sum must be stored with setQty, e.g. qty 2
                    // becomes 3. The selection is written back at index 0, where addProductToList
                    // places it.
                    selectedProduct.setQty(selectedProduct.getQty().add(BigDecimal.ONE));
                    productList.set(0, selectedProduct);
                    productAdapter.notifyItemChanged(0);
                } else {
                    sendMessage(getString(R.string.select_product_first));
                }
                break;
        }
    }

    @Override
    public void onTitleRightClick(View view) {
        // torchOn mirrors only what this method set, since the view is never queried. It starts
        // false and flips on every title-right tap.
        if (torchOn) {
            barcodeV.setTorchOff();
            torchOn = false;
        } else {
            barcodeV.setTorchOn();
            torchOn = true;
        }
    }

    /**
     * These steps read measured view sizes from scan_rect_iv and inputManualIv, so they give
     * usable values only once layout has happened.
     */
    @Override
    protected boolean shouldInit() {
        showManualInputTip();
        // The decode area is the overlay image shrunk by 4 px in each dimension; for example, a
        // 300×300 overlay gives 296×296.
        barcodeV.getBarcodeView().setFramingRectSize(new Size(scan_rect_iv.getWidth() - 4, scan_rect_iv.getHeight() - 4));
        configureCamera();
        return super.shouldInit();
    }

    private void showManualInputTip() {
        // The tip shows once, because the setting is switched off right after it is displayed.
        if (SettingsStore.shouldShowManualSearchTip()) {
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.search_manual_tip);
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            ImageView manualTipIv = new ImageView(this);
            manualTipIv.setImageDrawable(drawable);
            manualTipPopup = new CustomPopupWindow(manualTipIv, width, height);
            manualTipPopup.setContentView(manualTipIv);
            manualTipPopup.setBackgroundDrawable(new ColorDrawable());
            manualTipPopup.setOutsideTouchable(true);
            // The x offset is -width/2 + iconWidth/4, so a 200 px tip under a 40 px icon gives
            // -100 + 10 = -90, shifting the tip left beneath the icon.
            manualTipPopup.showAsDropDown(inputManualIv, -width / 2 + inputManualIv.getWidth() / 4, 0);

            SettingsStore.setShowManualSearchTip(false);
        }
    }

    private void configureCamera() {
        // With more than one camera, camera id 0 is forced. The preview is paused if running and
        // then resumed, so the new settings are applied on reopening.
        if (KeyboardUtil.getCameraCount() > 1) {
            CameraSettings cameraSettings = barcodeV.getBarcodeView().getCameraSettings();
            if (cameraSettings.getRequestedCameraId() != 0) {
                cameraSettings.setRequestedCameraId(0);
            }

            if (barcodeV.getBarcodeView().isPreviewActive()) {
                barcodeV.pause();
            }
            barcodeV.getBarcodeView().setCameraSettings(cameraSettings);
            barcodeV.resume();
        }
    }

    @Override
    public void onResume() {
        // The camera preview follows the activity lifecycle: it resumes here and pauses in
        // onPause.
        barcodeV.resume();
        super.onResume();
    }

    @Override
    public void onPause() {
        barcodeV.pause();
        super.onPause();
    }

    private BarcodeCallback barcodeCallback = new BarcodeCallback() {
        // Time of the last accepted scan. It starts at 0, so the first scan always passes the
        // throttle.
        private long lastScanTime;

        @Override
        public void barcodeResult(BarcodeResult result) {
            long nowAt = System.currentTimeMillis();
            // A code counts only if more than 1000 ms have passed since the last accepted one. For
            // example, scans at 5000, 5600 and 6100 ms accept 5000 and 6100 (1100 > 1000) but drop
            // 5600.
            if (nowAt - lastScanTime > 1000) {
                lastScanTime = nowAt;

                // Decoding stops while the code is handled, so the dialog or screen it opens is
                // not flooded with repeat hits; scheduleScanResume restarts it.
                barcodeV.pause();
                beepManager.playBeepSoundAndVibrate();
                String keyCode = result.getText().trim();
                // Scale barcodes are tried first; the text is searched as a plain barcode only
                // when handleScannedCode returns false.
                if (!handleScannedCode(keyCode)) {
                    searchBarcode(keyCode);
                }
                Logger.log("dev", "keyCOde === " + keyCode);
                scheduleScanResume(1000);
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {

        }
    };

    @SuppressLint("CheckResult")
    private void scheduleScanResume(int delayMs) {
        // 延时后重新开始扫码
        io.reactivex.Observable.timer(delayMs, TimeUnit.MILLISECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer() {
                    @Override
                    public void accept(Object o) {
                        resumeScanIfActive((Long) o);
                    }

                    // Guards a timer that fires late: if the screen is finishing, not resumed, or
                    // activeInstance (inherited state) is null, scanning is left paused.
                    public void resumeScanIfActive(Long time) {
                        if (isFinishing()) {
                            return;
                        }

                        if (!resumed) {
                            // 如果不在前台，不扫码，不恢复
                            return;
                        }

                        if (activeInstance == null) {
                            return;
                        }

                        // Registers the callback again before restarting the preview.
                        barcodeV.decodeContinuous(barcodeCallback);
                        barcodeV.resume();
                    }
                });
    }


    private void addProductByBarcode(String barcode) {
        ActivityLauncher.openProductAdd(this, barcode);
    }

    /**
     * 扫码后的重新搜索
     */
    private void searchBarcode(final String barcode) {
        // A code that is empty after trimming is ignored.
        if (TextUtils.isEmpty(barcode)) {
            return;
        }
        ProductDb productDb = ProductDb.getInstance();
        Cursor cursor = productDb.searchProductsCursorDefault(barcode, 1, RamStatic.shared.sellMode);
        if (cursor == null) {
            return;
        }

        // The match count decides the path: 0 offers to create the product, 1 adds it directly,
        // and more opens a selection screen seeded with the barcode.
        if (cursor.getCount() == 0) {
            WarningDialog dialog = WarningDialog.newInstanceWithMessage(
                    getString(R.string.barcode_product_not_found, barcode));
            dialog.setCancelText(getString(R.string.skip));
            dialog.setOkText(getString(R.string.menu_product_add));
            dialog.setCallback(new BaseDialogFragment.DialogCallback() {
                @Override
                public void onResult(Intent data) {
                    // The add screen opens directly when the logged-in cashier holds this
                    // permission id. Otherwise the auth dialog asks for the same id and opens it
                    // only on authorization; cancelling does nothing.
                    if (RamStatic.cashierData.getLoginCashier().hasAuth(1393235727077015344L)) {
                        addProductByBarcode(barcode);
                    } else {
                        AuthDialog authDialog = AuthDialog.newInstance(1393235727077015344L);
                        authDialog.setCallback(new AuthDialog.AuthCallback() {
                            @Override
                            public void onAuthorized(SdkCashier cashier) {
                                addProductByBarcode(barcode);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        authDialog.showFromActivity(FlowScanSearchActivity.this);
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
        } else if (cursor.getCount() == 1) {
            cursor.moveToFirst();
            Product product = productDb.readDisplayProduct(cursor);
            // A product without its own supplier takes the supplier from the last check-screen
            // result.
            if (product.getSdkProduct().getSdkSupplier() == null && lastSupplier != null) {
                product.getSdkProduct().setSdkSupplier(lastSupplier);
            }
            addProductToList(product);
        } else {
            //跳转到选择商品界面
            Intent intent = new Intent(this, PopProductSelectActivity.class);
            intent.putExtra("searchType", 1);
            intent.putExtra("preBarcode", barcode);
            intent.putExtra("target", 0);
            ActivityLauncher.openPopProductSelect(this, intent);
        }

        // Closed on every path past the null check, after the count has been read.
        cursor.close();
    }

    /**
     * 将商品加入到商品列表里
     */
    private void addProductToList(Product product) {
        // Matching uses Product.equals, so a repeat scan merges into the existing row instead of
        // adding a duplicate.
        if (productList.contains(product)) {
            final int pos = productList.indexOf(product);
            Product origin = productList.get(pos);
            //新加入的商品没有有效的供应商信息时，沿用旧商品的供应商信息
            SdkSupplier supplier = product.getSdkProduct().getSdkSupplier();
            // A supplier counts as missing when it is null, has uid 0 or has no name; in that case
            // the existing row's supplier is kept.
            if (supplier == null || supplier.getUid() == 0 || supplier.getName() == null) {
                product.getSdkProduct().setSdkSupplier(origin.getSdkProduct().getSdkSupplier());
            }
            // Already on top: the quantities are summed in place, e.g. row qty 2 plus scanned qty
            // 1 gives 3.
            if (pos == 0) {
                productList.get(pos).setQty(origin.getQty().add(product.getQty()));
                productAdapter.notifyItemChanged(0);
            } else {
                // Otherwise the row moves to the top: it is removed, and the new product object
                // takes origin plus new quantity before being inserted at index 0.
                productList.remove(pos);
                productAdapter.notifyItemRemoved(pos);
                product.setQty(origin.getQty().add(product.getQty()));
                productList.add(0, product);
                // With supplier grouping (type 2), the adapter regroups and positions can shift,
                // so the whole list is redrawn instead of a single insert.
                if (supplierType == 2) {
                    //分组进货需要重新分组该商品
                    productAdapter.groupBySupplier();
                    productAdapter.notifyDataSetChanged();
                } else {
                    productAdapter.notifyItemInserted(0);
                }
                // Row 1 now holds the product that was on top before, so it is redrawn now that it
                // is no longer first.
                if (productList.size() > 1) {
                    productAdapter.notifyItemChanged(1);
                }
            }
        } else {
            //把该商品的供应商信息更新为本地最新
            SdkSupplier supplier = product.getSdkProduct().getSdkSupplier();
            // Refreshes a new row's supplier from the local table. The enabled row with that uid
            // replaces it, or the supplier is cleared when no enabled row exists; a null or uid-0
            // supplier is left untouched.
            if (supplier != null && supplier.getUid() != 0) {
                List<SdkSupplier> suppliers = SupplierTable.getInstance().query("uid=? AND enable=?",
                        new String[]{supplier.getUid() + "", "1"});
                if (suppliers.size() > 0) {
                    SdkSupplier latestSupplier = suppliers.get(0);
                    product.getSdkProduct().setSdkSupplier(latestSupplier);
                } else {
                    product.getSdkProduct().setSdkSupplier(null);
                }
            }

            productList.add(0, product);
            if (supplierType == 2) {
                productAdapter.groupBySupplier();
                productAdapter.notifyDataSetChanged();
            } else {
                productAdapter.notifyItemInserted(0);
            }
            if (productList.size() > 1) {
                productAdapter.notifyItemChanged(1);
            }
        }

        // Every path ends with the top row selected.
        selectedProduct = productList.get(0);
    }

    private void openProductCheck(Product product) {
        Intent intent = new Intent(this, PopProductCheckActivity.class);
        intent.putExtra("tag_from", "FlowInNew");
        intent.putExtra("product", product);
        intent.putExtra("typeSupplier", supplierType);
        ActivityLauncher.startForResult22(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 8 returns a chosen SdkProduct. A stored scale parse supplies its weight and
        // count; otherwise the quantity is 1.
        if (requestCode == 8) {
            if (resultCode == Activity.RESULT_OK) {
                SdkProduct chooseProduct = (SdkProduct) data.getSerializableExtra("chooseProduct");
                Logger.log("dev", "select " + chooseProduct.getName());
                Product product;
                if (pendingSearchResult != null) {
                    product = ProductConverter.createScaleProduct(chooseProduct,
                            pendingSearchResult.weight, pendingSearchResult.count);
                    pendingSearchResult = null;
                } else {
                    product = new Product(chooseProduct, BigDecimal.ONE);
                }
                addProductToList(product);

            }
        } else if (requestCode == 20) {
            // Request code 20 returns a newly created product, which is added with quantity 1.
            if (resultCode == Activity.RESULT_OK) {
                SdkProduct sdkProduct = (SdkProduct) data.getSerializableExtra("sdkProduct");
                Logger.log("dev", "add " + sdkProduct.getName());

                Product product = new Product(sdkProduct, BigDecimal.ONE);
                addProductToList(product);
            }
        } else if (requestCode == 22 || requestCode == 166) {
            if (resultCode == Activity.RESULT_OK) {
                Product product = (Product) data.getSerializableExtra("product");
                if (product.getSdkProduct().getSdkSupplier() != null) {
                    // Remembered so later scans without a supplier can inherit it.
                    lastSupplier = product.getSdkProduct().getSdkSupplier();
                }
                BigDecimal qty = product.getQty();
                int position = productList.indexOf(product);
                if (qty.compareTo(BigDecimal.ZERO) > 0) {
                    if (position > -1) {
                        SdkSupplier supplier = product.getSdkProduct().getSdkSupplier();
                        //保留旧商品的供应商信息
                        if (supplier == null || supplier.getUid() == 0 || supplier.getName() == null) {
                            product.getSdkProduct().setSdkSupplier(productList.get(position).getSdkProduct().getSdkSupplier());
                        }
                        productList.set(position, product);
                        if (supplierType == 2) {
                            productAdapter.groupBySupplier();
                            productAdapter.notifyDataSetChanged();
                        } else {
                            productAdapter.notifyItemChanged(position);
                        }
                        if (position == 0) {
                            selectedProduct = product;
                        }
                    } else {
                        // 商品列表里没有这个商品，手动添加
                        if (requestCode == 166) {
                            addProductToList(product);
                        }
                    }
                } else {
                    if (position > -1) {
                        productList.remove(position);
                        if (supplierType == 2) {
                            productAdapter.groupBySupplier();
                            productAdapter.notifyDataSetChanged();
                        } else {
                            productAdapter.notifyItemRemoved(position);
                            // Rows after the removed one shift up, so everything from that
                            // position on is redrawn.
                            productAdapter.notifyItemRangeChanged(position, productList.size());
                        }
                        // Removing the top row moves the selection to the new top, or clears it
                        // when the list is now empty.
                        if (position == 0) {
                            if (productList.size() > 0) {
                                productAdapter.notifyItemChanged(0);
                                selectedProduct = productList.get(0);
                            } else {
                                selectedProduct = null;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 处理扫码数据，能解析并处理时返回 true
     */
    public boolean handleScannedCode(String keyCode) {
        // A null parse, or one without a cursor, returns false, which sends the text on to
        // searchBarcode.
        pendingSearchResult = BarcodeParser.parseScaleBarcode(keyCode, this);
        if (pendingSearchResult != null) {
            Cursor cursor = pendingSearchResult.productCursor;
            if (cursor != null) {
                // Exactly one match is added with the parsed weight and count. If
                // createScaleProduct yields null, this returns false, so the code is then searched
                // as a plain barcode.
                if (cursor.getCount() == 1) {
                    cursor.moveToFirst();
                    ProductDb productDb = ProductDb.getInstance();
                    SdkProduct sdkProduct = productDb.readProduct(cursor);
                    cursor.close();

                    Product product = ProductConverter.createScaleProduct(sdkProduct, pendingSearchResult.weight,
                            pendingSearchResult.count);
                    pendingSearchResult = null;
                    if (product == null) {
                        return false;
                    }
                    if (product.getSdkProduct().getSdkSupplier() == null && lastSupplier != null) {
                        product.getSdkProduct().setSdkSupplier(lastSupplier);
                    }
                    addProductToList(product);
                } else {
                    cursor.close();
                    //跳转到选择商品界面
                    Intent intent = new Intent(this, PopProductSelectActivity.class);
                    intent.putExtra("preBarcode", pendingSearchResult.barcode);
                    intent.putExtra("searchType", 1);
                    ActivityLauncher.openPopProductSelect(this, intent);
                }

                // True means the code was dealt with here, so barcodeResult skips searchBarcode.
                return true;
            }
        }

        return false;
    }
}
