/*
 * Runs a camera scan screen that builds a list of products with quantities for a flow transfer,
 * kept in the shared RamStatic.shared.funProducts list. Each decoded code goes first to
 * tryLookupBarcode, which handles scale codes carrying weight and count, and otherwise to
 * handleBarcode, which searches the product database. Both paths end in processProduct, as do the
 * product results handled in onActivityResult. processProduct either opens the check screen or
 * merges the product into the list through addProductToList, as SettingsLoader.scanMode decides;
 * the menu popup switches that mode. The camera pauses after each accepted scan and resumes one
 * second later.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.activity.comm.AuthDialog;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog;
import cn.valririo.www.android_phone_pos.activity.main.PopProductSelectActivity;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.app2.BarcodeParser;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.android_phone_pos.view.ListDividerDecoration;
import cn.valririo.www.app.CurrencyConfig;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.checkout.SellingManager;
import cn.valririo.www.database.ProductDb;
import cn.valririo.www.log.Logger;
import cn.valririo.www.settings.SettingsStore;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.util.ProductConverter;
import cn.valririo.www.view.BaseRecyclerViewAdapter;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkProduct;

import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.journeyapps.barcodescanner.Size;
import com.journeyapps.barcodescanner.camera.CameraSettings;

import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.grantland.widget.AutofitTextView;

/**
 * Scan screen for a flow transfer. Each scanned barcode resolves to a product. With scanMode 1
 * the product is merged into the list at once; with scanMode 0 it is opened for quantity entry
 * first.
 */
public class FlowTransferScanSearchActivity extends BaseActivity {
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_iv)
    ImageView right_iv;
    @Bind(R.id.barcode_v)
    CompoundBarcodeView barcodeV;
    @Bind(R.id.product_recycler)
    RecyclerView productRecyclerView;
    @Bind(R.id.light_iv)
    ImageView light_iv;
    @Bind(R.id.scan_rect_iv)
    ImageView scan_rect_iv;

    /**
     * Same list object as RamStatic.shared.funProducts, assigned in loadProductList, so every
     * insert, move and removal here also changes that shared list, and the adapter renders it
     * directly.
     */
    private List<Product> productList;
    private FlowOutProductAdapter productAdapter;
    /**
     * Tracks the product in the top row; it is reassigned whenever row 0 changes and set to null
     * when the list empties.
     */
    private Product currentProduct;
    /**
     * The most recent menu popup; the popup's own click listener dismisses it through this field.
     */
    private PopupWindow menuPopup;
    private BeepManager beepManager;
    /**
     * Holds the torch state so that a tap on the camera view toggles it; light_iv's activated
     * state follows it.
     */
    private boolean torchOn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flow_transfer_scan_search);
        ButterKnife.bind(this);

        // From API 21 the layout is drawn under the status bar, and both system bars take the scan
        // background color.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(ViewHelper.getColor(R.color.check_scan_bg));
            window.setNavigationBarColor(ViewHelper.getColor(R.color.check_scan_bg));
        }

        // The list must be loaded before setupRecyclerView, which hands it to the adapter and
        // reads its first entry.
        loadProductList();
        setupRecyclerView();

        beepManager = new BeepManager(this);

        // Starts continuous decoding; each result goes to barcodeCallback, which pauses the camera
        // while it handles one code.
        barcodeV.decodeContinuous(barcodeCallback);

        // An activated icon marks manual entry (mode 0). Any other scanMode value leaves the
        // icon as the layout defines it.
        if (SettingsLoader.scanMode == 1) {
            right_iv.setActivated(false);
        } else if (SettingsLoader.scanMode == 0) {
            right_iv.setActivated(true);
        }

        // Without a flashlight the light icon is hidden and no click listener is set on the camera
        // view.
        if (KeyboardUtil.hasFlashLight()) {
            light_iv.setVisibility(View.VISIBLE);

            barcodeV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (torchOn) {
                        barcodeV.setTorchOff();

                        torchOn = false;
                        light_iv.setActivated(false);
                    } else {
                        barcodeV.setTorchOn();

                        torchOn = true;
                        light_iv.setActivated(true);
                    }
                }
            });
        } else {
            light_iv.setVisibility(View.INVISIBLE);
        }
    }

    private void loadProductList() {
        productList = RamStatic.shared.funProducts;
    }

    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        productRecyclerView.setLayoutManager(layoutManager);
        productRecyclerView.addItemDecoration(new ListDividerDecoration(1, ViewHelper.getDimen(R.dimen.main_product_padding)));

        productAdapter = new FlowOutProductAdapter(productList, productRecyclerView);
        productRecyclerView.setAdapter(productAdapter);
        // Tapping a row opens the check screen for that product, whatever the current scan mode.
        productAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Logger.debug("chl", "position === " + position);

                Product product = productList.get(position);
                openProductCheck(product);
            }
        });

        // With an empty list currentProduct stays null until the first product is merged.
        if (productList.size() > 0) {
            currentProduct = productList.get(0);
        }
    }

    @Override
    public void onTitleLeftClick(View v) {
        // Returns RESULT_OK with an empty intent; the edits live in the shared list, not in the
        // intent.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void onTitleRightClick(View v) {
        showMenuPopup();
    }

    /**
     * The back key ends the screen the same way as the left title icon does and consumes the
     * event.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK, new Intent());
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sizes the decode frame from scan_rect_iv's current size less 4 pixels in each dimension,
     * e.g. a 600 by 400 view gives 596 by 396, so the result only fits once that view has been
     * laid out; then selects the camera.
     */
    @Override
    protected boolean shouldInit() {
        //设置条码扫描区域大小
        barcodeV.getBarcodeView().setFramingRectSize(new Size(scan_rect_iv.getWidth() - 4, scan_rect_iv.getHeight() - 4));
        configureCamera();
        return super.shouldInit();
    }

    /**
     * 有多个摄像头时，指定使用0号摄像头
     */
    private void configureCamera() {
        int camera = 0;

        // With a single camera nothing is changed and the camera is not restarted.
        if (KeyboardUtil.getCameraCount() > 1) {
            CameraSettings cameraSettings = barcodeV.getBarcodeView().getCameraSettings();

            if (cameraSettings.getRequestedCameraId() != camera) {
                cameraSettings.setRequestedCameraId(camera);
            }

            // 当前摄像头正在运行，立即停止此次运行，然后重启。
            BarcodeView barcodeView = barcodeV.getBarcodeView();
            if (barcodeView.isPreviewActive()) {
                barcodeV.pause();
            }

            barcodeV.getBarcodeView().setCameraSettings(cameraSettings);
            // resume runs even when the preview was not active, so this call can also start the
            // camera.
            barcodeV.resume();
        }
    }

    /**
     * The camera resumes before super.onResume and pauses before super.onPause, which ties the
     * preview to the span in which the activity is resumed.
     */
    @Override
    public void onResume() {
        barcodeV.resume();
        super.onResume();
    }

    @Override
    public void onPause() {
        barcodeV.pause();
        super.onPause();
    }

    private BarcodeCallback barcodeCallback = new BarcodeCallback() {
        // Time of the last accepted scan; its start value of 0 lets the first result through.
        private long lastScanTime;

        @Override
        public void barcodeResult(BarcodeResult result) {
            long current = System.currentTimeMillis();
            // Drops results that come within 1000 ms of the last accepted one. With an accepted
            // scan at 0 ms, a result at 800 ms is ignored and one at 1200 ms is taken.
            if (current - lastScanTime > 1000) {
                lastScanTime = current;

                // Pausing before the code is handled keeps it from being decoded again while
                // dialogs or other screens open.
                barcodeV.pause();
                beepManager.playBeepSoundAndVibrate();

                String keyCOde = result.getText().trim();
                // Scale codes are tried first; handleBarcode's plain database search runs only
                // when tryLookupBarcode returns false.
                boolean found = tryLookupBarcode(keyCOde);

                if (!found) {
                    handleBarcode(keyCOde);
                }

                Logger.debug("chl", "keyCOde === " + keyCOde);

                // 扫完码1秒之后恢复
                scheduleResume(1000);
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {

        }
    };

    /**
     * Waits delayMillis on the io scheduler and delivers on the main thread, where the views may
     * be touched. Scanning restarts only if the activity is not finishing, resumed is true and
     * activeInstance is non-null; otherwise the camera stays paused until onResume resumes it.
     */
    @SuppressLint("CheckResult")
    private void scheduleResume(int delayMillis) {
        io.reactivex.Observable.timer(delayMillis, TimeUnit.MILLISECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer() {
                    @Override
                    public void accept(Object o) {
                        if (!isFinishing() && resumed && activeInstance != null) {
                            // Registers barcodeCallback again before the camera resumes.
                            barcodeV.decodeContinuous(barcodeCallback);
                            barcodeV.resume();
                        }
                    }
                });
    }

    private void openAddProduct(String barcode) {
        ActivityLauncher.openProductAdd(this, barcode);
    }

    /**
     * Looks up a plain barcode in the product database for the current sellMode and branches on
     * the number of hits. No hit offers to add a product, one hit is processed at once, and
     * several hits open the selection screen with the barcode preset.
     */
    private void handleBarcode(String barcode) {
        if (TextUtils.isEmpty(barcode)) {
            return;
        }

        final ProductDb productDb = ProductDb.getInstance();
        final Cursor cursor = productDb.searchProductsCursorDefault(barcode, 1, RamStatic.shared.sellMode);

        // A null cursor ends the lookup without any message to the user.
        if (cursor == null) {
            return;
        }

        if (cursor.getCount() == 0) {
            final WarningDialog dialog = WarningDialog.newInstanceWithMessage(getString(R.string.barcode_product_not_found, barcode));
            dialog.setCancelText(getString(R.string.skip));
            dialog.setOkText(getString(R.string.menu_product_add));
            // OK opens product add: directly when the logged-in cashier holds the permission id
            // passed to hasAuth, otherwise only after AuthDialog, given the same id, reports an
            // authorized cashier. Skipping, cancelling or dismissing does nothing.
            dialog.setCallback(new BaseDialogFragment.DialogCallback() {
                @Override
                public void onResult(Intent data) {
                    // 条码未找到，提示是否添加商品
                    // 判断权限，若有权限，直接打开商品添加界面
                    if (RamStatic.cashierData.getLoginCashier().hasAuth(1393235727077015344L)) {
                        openAddProduct(barcode);
                    } else {
                        // 没有商品新增权限，请求授权
                        final AuthDialog authDialog = AuthDialog.newInstance(1393235727077015344L);
                        authDialog.setCallback(new AuthDialog.AuthCallback() {
                            @Override
                            public void onAuthorized(SdkCashier cashier) {
                                openAddProduct(barcode);
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                        authDialog.showFromActivity(FlowTransferScanSearchActivity.this);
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
            ProductDb p = productDb;
            // readDisplayProduct builds the Product from the cursor's current row, which
            // moveToFirst selected.
            Product product = p.readDisplayProduct(cursor);
            processProduct(product);
        } else {
            Intent intent = new Intent(this, PopProductSelectActivity.class);
            intent.putExtra("searchType", 1);
            intent.putExtra("preBarcode", barcode);
            intent.putExtra("target", 0);
            ActivityLauncher.openPopProductSelect(this, intent);
        }

        // Every branch reaches this close; neither the dialog nor the selection screen reads the
        // cursor.
        cursor.close();
    }

    /**
     * Merges a product into the top of the list, matched by Product.equals. Example: with [A qty
     * 2, B qty 3], scanning B with qty 1 removes B from row 1, gives the scanned instance qty 4
     * and inserts it at row 0, which leaves [B 4, A 2]. A match already at row 0 is updated in
     * place instead. A product not yet listed is inserted at row 0 with its own qty.
     */
    private void addProductToList(Product product) {
        if (productList.contains(product)) {
            int index = productList.indexOf(product);
            Product existingProduct = productList.get(index);

            if (index == 0) {
                productList.get(index).setQty(existingProduct.getQty().add(product.getQty()));
                productAdapter.notifyItemChanged(0);
            } else {
                productList.remove(index);
                productAdapter.notifyItemRemoved(index);

                product.setQty(existingProduct.getQty().add(product.getQty()));
                productList.add(0, product);
                productAdapter.notifyItemInserted(0);

                // Rebinds the row pushed down from the top, which was the first row before the
                // insert.
                if (productList.size() > 1) {
                    productAdapter.notifyItemChanged(1);
                }
            }
        } else {
            productList.add(0, product);
            productAdapter.notifyItemInserted(0);

            if (productList.size() > 1) {
                productAdapter.notifyItemChanged(1);
            }
        }

        // After any merge the top row holds the product just added.
        currentProduct = productList.get(0);
    }

    /**
     * Opens the check screen with the product and a FlowOut tag; its answer is handled in
     * onActivityResult.
     */
    private void openProductCheck(Product product) {
        Intent intent = new Intent(this, PopProductCheckActivity.class);
        intent.putExtra("tag_from", "FlowOut");
        intent.putExtra("product", product);
        ActivityLauncher.startForResult22(this, intent);
    }

    /**
     * Holds the parse of the latest scanned code. It is cleared once a single scale match is used;
     * when a selection screen result arrives, it supplies weight and count and is then cleared.
     */
    private BarcodeParser.ParsedBarcode scanResult; // 秤码扫码结果

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 8) {
            //请求条码搜索商品列表结果
            if (resultCode == RESULT_OK) {
                // The chosen product becomes a weighed product when a scale parse is pending, and
                // otherwise a product with quantity one.
                SdkProduct sdkProduct = (SdkProduct) data.getSerializableExtra("chooseProduct");
                Logger.debug("chl", "select " +sdkProduct.getName());

                Product product;
                if (scanResult != null) {
                    product = ProductConverter.createScaleProduct(sdkProduct, scanResult.weight, scanResult.count);
                    scanResult = null;
                } else {
                    product = new Product(sdkProduct, BigDecimal.ONE);
                }
                processProduct(product);
            }
        } else if (requestCode == 20) {
            // 打开新增商品返回结果
            if (resultCode == RESULT_OK) {
                // A newly added product enters with quantity one and follows the same mode
                // handling as a scanned one.
                SdkProduct sdkProduct = (SdkProduct) data.getSerializableExtra("sdkProduct");
                Logger.debug("chl", "add " +sdkProduct.getName());
                processProduct(new Product(sdkProduct, BigDecimal.ONE));
            }
        } else if (requestCode == 22) {
            // 商品盘点界面返回结果
            if (resultCode == RESULT_OK) {
                // The returned product is matched against the list by equals, and its qty decides
                // the row: above zero replaces or appends, zero or less removes.
                Product product = (Product) data.getSerializableExtra("product");
                BigDecimal qty = product.getQty();
                int position = productList.indexOf(product);
                if (qty.compareTo(BigDecimal.ZERO) > 0) {
                    // 数量大于零，更新或加入列表。
                    if (position > -1) {
                        productList.set(position, product);
                        productAdapter.notifyItemChanged(position);

                        if (position == 0) {
                            currentProduct = product;
                        }
                    } else {
                        // A product not yet listed is appended at the end, not at the top, and
                        // currentProduct stays unchanged.
                        productList.add(product);
                        productAdapter.notifyItemInserted(productList.size() - 1);
                    }
                } else {
                    // 数量为零，从列表中移除该商品。
                    if (position > -1) {
                        productList.remove(position);
                        productAdapter.notifyItemRemoved(position);
                        // Rebinds the rows that moved up. Example: removing row 0 of [A, B, C]
                        // rebinds rows 0 and 1 and makes B the current product.
                        productAdapter.notifyItemRangeChanged(position, productList.size());

                        if (position == 0) {
                            if (productList.size() > 0) {
                                productAdapter.notifyItemChanged(0);
                                currentProduct = productList.get(0);
                            } else {
                                currentProduct = null;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * In sellMode 4, applyBuyPrice may take over. When it returns true, the product is left to the
     * callback, which calls this method again. After that, scanMode 0 opens the check screen
     * and scanMode 1 merges into the list. Any other mode does nothing.
     */
    private void processProduct(Product product) {
        if (RamStatic.shared.sellMode == 4) {
            // 采购模式
            boolean buyPriceExist = BuyPriceHelper.applyBuyPrice(this, product, new BuyPriceHelper.PriceCallback() {
                @Override
                public void onPriceReady(Product product) {
                    processProduct(product);
                }
            });

            if (buyPriceExist) {
                return;
            }
        }

        if (SettingsLoader.scanMode == 0) {
            // Opening the listed instance makes the check screen start from the quantity already
            // counted for that product.
            int index = productList.indexOf(product);
            if (index > -1) {
                product = productList.get(index);
                openProductCheck(product);
            } else {
                openProductCheck(product);
            }
        } else if (SettingsLoader.scanMode == 1) {
            addProductToList(product);
        }
    }

    /**
     * Switches scanMode. The choice is saved through SettingsStore and also set on
     * SettingsLoader.scanMode, so the very next scan uses it.
     */
    private void showMenuPopup() {
        // The decor view is passed only for layout parameters; attachToRoot is false, so the popup
        // adds the view itself.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.pop_flow_out_menu, (ViewGroup) getWindow().getDecorView(), false);

        TextView autoAddTv = contentView.findViewById(R.id.auto_add_tv);
        TextView manualInputTv = contentView.findViewById(R.id.manual_input_tv);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.auto_add_tv:
                        SettingsStore.saveScanMode(1);
                        SettingsLoader.scanMode = 1;
                        right_iv.setActivated(false);
                        break;
                    case R.id.manual_input_tv:
                        SettingsStore.saveScanMode(0);
                        SettingsLoader.scanMode = 0;
                        right_iv.setActivated(true);
                        break;
                }

                menuPopup.dismiss();
            }
        };

        autoAddTv.setOnClickListener(onClickListener);
        manualInputTv.setOnClickListener(onClickListener);

        autoAddTv.setActivated(false);
        manualInputTv.setActivated(false);

        // The current mode is highlighted: scanMode 1 marks auto add, and any other value marks
        // manual input.
        if (SettingsLoader.scanMode == 1) {
            autoAddTv.setActivated(true);
        } else {
            manualInputTv.setActivated(true);
        }

        menuPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        menuPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Outside touch together with focus lets a tap outside the popup or the back key close it.
        menuPopup.setOutsideTouchable(true);
        menuPopup.setFocusable(true);

        if (android.os.Build.VERSION.SDK_INT >= 21) {
            menuPopup.setElevation(10);
        }

        // Pixel offsets from right_iv's bottom-left corner move the popup left and up.
        int xOffset = -70;
        int yOffset = -25;
        menuPopup.showAsDropDown(right_iv, xOffset, yOffset);

        // The window dims to 70 percent while the popup is open and returns to full opacity on any
        // dismissal.
        setWindowAlpha(0.7f);

        menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });
    }

    /**
     * Tries the code as a scale barcode and returns true when the parse carries a product cursor,
     * which means the code was handled here. One match builds a product from weight and count.
     * Zero or several matches open the selection screen with the parsed barcode and leave
     * scanResult set for its result. Returns false when there is no cursor or the scale product
     * cannot be built, so the caller falls back to handleBarcode.
     */
    public boolean tryLookupBarcode(String keyCode) {
        final BarcodeParser.ParsedBarcode result = BarcodeParser.parseScaleBarcode(keyCode, this);
        scanResult = result;
        if (result != null && result.productCursor != null) {
            // 使用电子秤，或者商品条码带有权重和数量
            final Cursor c = result.productCursor;
            if (c.getCount() == 1) {
                c.moveToFirst();
                SdkProduct sdkProduct = ProductDb.getInstance().readProduct(c);
                c.close();
                final Product product = ProductConverter.createScaleProduct(sdkProduct, result.weight, result.count);
                scanResult = null;
                // A null product leaves the code to the plain database search in the caller.
                if (product == null)
                    return false;
                processProduct(product);
            } else {
                Intent intent = new Intent(this, PopProductSelectActivity.class);
                c.close();
                intent.putExtra("preBarcode", result.barcode);
                intent.putExtra("searchType", 1);
                ActivityLauncher.openPopProductSelect(this, intent);
            }
            return true;
        }
        return false;
    }

    /**
     * Adapter over the shared product list; its rows use one layout and one view type.
     */
    class FlowOutProductAdapter extends BaseRecyclerViewAdapter<Product> {

        public FlowOutProductAdapter(List<Product> data, RecyclerView recyclerView) {
            super(data, recyclerView);
        }

        @Override
        public RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_flow_out_list, parent, false);
            return new Holder(itemView);
        }

        @Override
        public void bindHolder(RecyclerView.ViewHolder viewHolder, int position) {
            if (viewHolder instanceof Holder) {
                Product product = mDataList.get(position);
                ((Holder) viewHolder).bindProduct(product);
            }
        }

        @Override
        public int getViewType(int position) {
            return 1;
        }

        class Holder extends RecyclerView.ViewHolder {
            @Bind(R.id.name_tv)
            TextView nameTv;
            @Bind(R.id.attr_tv)
            TextView attrTv;
            @Bind(R.id.current_amount_tv)
            TextView currentAmountTv;
            @Bind(R.id.qty_tv)
            TextView qtyTv;

            public Holder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }

            /**
             * Fills one row. Attributes show only when non-empty. The amount shows the buy price
             * in sellMode 4 and the sell price otherwise, after the currency symbol, but only when
             * the permission id checked by hasAuth is held; without it the amount shows two
             * asterisks.
             */
            private void bindProduct(Product product) {
                SdkProduct sdkProduct = product.getSdkProduct();
                nameTv.setText(sdkProduct.getName());
                String productAttr = SellingManager.getProductAttributeTextSimple(product.getSdkProduct());
                if (!TextUtils.isEmpty(productAttr)) {
                    attrTv.setText(productAttr);
                    attrTv.setVisibility(View.VISIBLE);
                } else {
                    attrTv.setVisibility(View.GONE);
                }

                if (RamStatic.hasAuth(1376879633495704861L)) {
                    if (RamStatic.shared.sellMode == 4) {
                        currentAmountTv.setText(CurrencyConfig.currencySymbol + NumberUtils.formatDefault(sdkProduct.getBuyPrice()));
                    } else {
                        currentAmountTv.setText(CurrencyConfig.currencySymbol + NumberUtils.formatDefault(sdkProduct.getSellPrice()));
                    }
                } else {
                    currentAmountTv.setText("**");
                }

                qtyTv.setText(NumberUtils.formatDefault(product.getQty()));
            }
        }
    }
}
