package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import cn.valririo.www.android_phone_pos.activity.checkout.HangCheckoutBase;
import cn.valririo.www.android_phone_pos.activity.comm.HysADActivity;
import cn.valririo.www.android_phone_pos.activity.comm.NetWarningDialog;
import cn.valririo.www.android_phone_pos.activity.comm.ProductActionHelper;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog;
import cn.valririo.www.android_phone_pos.activity.main.listener.ProductActionListener;
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingSession;
import cn.valririo.www.android_phone_pos.activity.product.CheckProductCursorAdapter;
import cn.valririo.www.android_phone_pos.activity.product.ChooseProductCategoryActivity;
import cn.valririo.www.android_phone_pos.activity.product.FlowProductCursorAdapter;
import cn.valririo.www.android_phone_pos.app.ValririoApp;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newHys.adapter.ProductCursorAdapter;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.android_phone_pos.view.SubcategoryPopup;
import cn.valririo.www.app.CurrencyConfig;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.checkout.SellingManager;
import cn.valririo.www.checkout.handler.WeighingResetHandler;
import cn.valririo.www.database.ProductDb;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.Product;
import cn.valririo.www.service.TakeOutPollingService;
import cn.valririo.www.service.device.DeviceStatus;
import cn.valririo.www.service.device.manager.DeviceManager;
import cn.valririo.www.setting.SettingsStore;
import cn.valririo.www.takeout.AlternativeTakeOutManager;
import cn.valririo.www.takeout.TakeOutPollingManager;
import cn.valririo.www.util.CartAnimator;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkProduct;

import java.math.BigDecimal;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class MainActivity extends HangCheckoutBase {
    @Bind(R.id.all_qty_tv)
    TextView qtyTv;
    @Bind(R.id.amount_tv)
    TextView amountTv;
    @Bind(R.id.amount_symbol_tv)
    TextView amountSymbolTv;
    @Bind(R.id.qty_amount_tv)
    TextView qtyAmountTv;
    @Bind(R.id.car_iv)
    ImageView carIv;
    @Bind(R.id.car_rl)
    RelativeLayout carRl;
    @Bind(R.id.car_info_rl)
    RelativeLayout carInfoRl;
    @Bind(R.id.quick_amount_tv)
    TextView quickAmountTv;
    @Bind(R.id.quick_qty_tv)
    TextView quickQtyTv;
    @Bind(R.id.quick_currency_tv)
    TextView quickCurrencyTv;
    @Bind(R.id.quick_checkout_rl)
    RelativeLayout quickCheckoutRl;
    @Bind(R.id.right_tv_clear)
    TextView rightTvClear;
    @Bind(R.id.ctg_ls)
    ListView ctgLs;
    @Bind(R.id.product_ls_header_tv)
    TextView productLsHeaderTv;
    @Bind(R.id.product_gv)
    GridView productGv;
    @Bind(R.id.product_ls)
    ListView productLs;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.opera_ll)
    LinearLayout operaLl;
    @Bind(R.id.right_iv)
    ImageView rightIv;
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_bar_left_dv)
    View titleBarLeftDv;
    @Bind(R.id.rl_main)
    RelativeLayout rlMain;
    @Bind(R.id.ctg_ll)
    LinearLayout ctgLl;
    @Bind(R.id.hys_title_bar)
    LinearLayout hysTitleBar;

    private long lastClickTime = 0;
    private long lastActiveMillis;
    private int refreshIntervalMs;

    ProductDb productDataSource;

    private ProductActionHelper cartManager;
    private SaleMode checkoutMode;
    private HangSaleMode hangAddMode;
    private CategoryMode categoryMode;
    private CategoryCursorMode cursorMode;
    private AltCheckoutMode checkoutMode2;
    private HysSaleMode hysMode;
    private ItemFlowMode itemMode;
    private FlowInState flowInMode;
    private OrderSaleMode orderModeA;
    private ProductActionListener currentState;
    private boolean pendingFlag;
    private boolean checkFlag;
    private CategoryAdapter categoryAdapter;
    private Cursor productCursor;
    private MainProductCursorAdapter cursorProductAdapter;
    private CheckProductCursorAdapter checkProductAdapter;
    private DiscardProductCursorAdapter discardAdapter;
    private FlowProductCursorAdapter flowProductAdapter;
    private ProductCursorAdapter gridAdapter;
    private boolean needsReload;
    private boolean needsRefresh;
    private boolean installPending;
    private View footerView;
    private TextView footerText;
    private SdkCategoryOption selectedCategory = null;
    private SdkCategoryOption selectedCategory2 = null;
    private ItemActionListener productClickListener;
    private ItemActionListener checkClickListener;
    SubcategoryPopup subcategoryPopup;

    class FlowInState extends ModeState {

        @Override
        public void enter() {
            // sellMode is set to 9 before super.enter() so the base enter already sees it;
            // showCategoryProducts then uses the flow adapter for mode 9.
            RamStatic.shared.sellMode = 9;
            super.enter();
            titleTv.setText(R.string.flow_in_btn);
            discardListBtn.setText(getString(R.string.flow_in_list));
            updateDiscardSummary();
        }
    }

    private class ProductAddListener extends WeighingResetHandler {
        @Override
        public void apply(Product product) {
            super.apply(product);
            // The "+1" hint is shown once per flagged add, after the base handler has applied the
            // product; clearing the flag keeps later adds silent.
            if (pendingScanAdd) {
                sendMessage(product.getSdkProduct().getName() + " +1");
                pendingScanAdd = false;
            }
        }
    }

    private void showCategoryProducts(SdkCategoryOption category) {
        // Uid 0 is redirected to the first category by simulating a click, which re-enters through
        // the ctgLs listener; selectedCategory2 is left unchanged on this path.
        if (category.getCategoryUid() == 0) {
            selectedCategory = RamStatic.categoryOptions.get(0);
            ctgLs.performItemClick(null, 0, 0);
            return;
        }
        selectedCategory = category;
        selectedCategory2 = category;
        // Runs before loadCategoryCursor so the adapter built below gets the new productCursor.
        clearProductCursor();
        loadCategoryCursor();
        // The adapter depends on sellMode: 3 uses the check adapter with checkClickListener, 7 the
        // discard adapter, 4, 5 and 9 the flow adapter. Any other mode uses the grid in
        // printerMode 4 and the list otherwise, and the hidden one is set to GONE.
        if (RamStatic.shared.sellMode == 3) {
            checkProductAdapter = new CheckProductCursorAdapter(this, productCursor, false);
            checkProductAdapter.setActionListener(checkClickListener);
            productLs.setAdapter(checkProductAdapter);
        } else if (RamStatic.shared.sellMode == 7) {
            discardAdapter = new DiscardProductCursorAdapter(this, productCursor, false);
            discardAdapter.setActionListener(productClickListener);
            productLs.setAdapter(discardAdapter);
        } else if (RamStatic.shared.sellMode == 4
                || RamStatic.shared.sellMode == 5
                || RamStatic.shared.sellMode == 9) {
            flowProductAdapter = new FlowProductCursorAdapter((MainActivity) this, productCursor, false);
            flowProductAdapter.setActionListener(productClickListener);
            productLs.setAdapter(flowProductAdapter);
        } else {
            if (SettingsLoader.printerMode == 4) {
                gridAdapter = new ProductCursorAdapter((MainActivity) this, productCursor, false);
                gridAdapter.setActionListener(productClickListener);
                productGv.setAdapter(gridAdapter);
                productGv.setVisibility(View.VISIBLE);
                productLs.setVisibility(View.GONE);
            } else {
                cursorProductAdapter = new MainProductCursorAdapter((MainActivity) this, productCursor, false);
                cursorProductAdapter.setActionListener(productClickListener);
                productLs.setAdapter(cursorProductAdapter);
                productGv.setVisibility(View.GONE);
                productLs.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A restored instance returns before any view is bound or mode created; shouldInit and
        // onDestroy check the same flag and skip their work too.
        if (restored) {
            return;
        }
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        registerBus();
        keyFocusEnabled = true;
        focusParam = 1;

        // Each creation replaces the shared selling state, and the modes and adapters read
        // RamStatic.shared.
        RamStatic.shared = new SellingManager();

        cartManager = ProductActionHelper.newInstance(this);
        cartManager.addListener(new ProductAddListener());

        LayoutInflater layoutInflater = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        // Inflated against productLs without attaching, so it gets list layout params; it is added
        // as a footer on each category click.
        footerView = layoutInflater.inflate(R.layout.list_footer, productLs, false);
        footerText = (TextView) footerView.findViewById(R.id.tv);

        amountSymbolTv.setText(CurrencyConfig.currencySymbol);
        quickCurrencyTv.setText(CurrencyConfig.currencySymbol);

        ctgLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Logger.log("ctgLs position = " + position);
                // When the first category has uid -998, it cannot be opened in sellMode 3 or 8;
                // the user gets a message and the selection does not change.
                if (position == 0 && RamStatic.categoryOptions.get(0).getSdkCategory().getUid() == -998) {
                    if (RamStatic.shared.sellMode == 3) {
                        sendCode(RamStatic.shared.stockLimitEnabled ? R.string.combo_can_not_check_zero : R.string.combo_can_not_check);
                        return;
                    } else if (RamStatic.shared.sellMode == 8) {
                        sendCode(R.string.combo_can_not_label_print);
                        return;
                    }
                }
                SdkCategoryOption category = RamStatic.categoryOptions.get(position);
                long categoryUid = category.getSdkCategory().getUid();
                List<SdkCategoryOption> subCategories = RamStatic.subCategoryMap.get(categoryUid);
                if (ListUtil.isNotEmpty(subCategories)) {
                    Logger.log("showSubcategoryPop");
                    // With subcategories, a popup is shown; without them, the header is hidden.
                    subcategoryPopup.showSubcategoryPopup(MainActivity.this, view, category, subCategories);
                } else {
                    productLsHeaderTv.setVisibility(View.GONE);
                }

                categoryAdapter.setActivatedPosition(position);
                selectCategory(position);
                if (productLs.getVisibility() == View.VISIBLE) {
                    // The footer is removed first so repeated clicks never stack it. An empty
                    // category shows the no-product hint instead of the end-of-list hint.
                    productLs.removeFooterView(footerView);
                    if (productLs.getAdapter().getCount() == 0) {
                        footerText.setText(R.string.category_no_product);
                        ViewHelper.addFooterWithEndHint(productLs, 60, footerView, false);
                    } else {
                        footerText.setText(R.string.list_end);
                        ViewHelper.addFooterWithEndHint(productLs, 60, footerView, true);
                    }
                }
            }
        });

        productLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Logger.log("productLs onItemClick = " + position);
                // In printerMode 4 the grid is used and list clicks are ignored, so this path
                // always passes null image views.
                if (SettingsLoader.printerMode != 4) {
                    clickAddProduct(id, null, null);
                }
            }
        });

        // Modes must exist before currentState is chosen; printerMode 4 starts in hysMode, every
        // other value in checkoutMode.
        initModes();
        initCategories();
        if (SettingsLoader.printerMode == 4) {
            currentState = hysMode;
            currentState.enter();
        } else {
            currentState = checkoutMode;
            currentState.enter();
        }

        setSystemUiListener();

        RamStatic.mainActivityReady = true;

        startBackgroundTasks();

        prepareCheckSyncSound();

        // The polling service starts only for printerMode 0 or 4. Of the two take-out managers, at
        // most one is started, and polling wins when both are enabled.
        if (SettingsLoader.printerMode == 0
                || SettingsLoader.printerMode == 4) {
            TakeOutPollingService.startPolling(this);
        }

        if (SettingsStore.isTakeOutPollingEnabled()) {
            TakeOutPollingManager.getInstance().start();
        } else if (SettingsStore.isAlternativeTakeOutEnabled()) {
            AlternativeTakeOutManager.getInstance().start();
        }

        DeviceManager.getInstance().start();

        queryLatestVersion();
    }

    private void addProductToCart(SdkProduct product) {
        BigDecimal price = RamStatic.getDefaultQty(product);
        Product shoppingCart = new Product(product, price);
        currentState.addProduct(shoppingCart);
    }

    private void clickAddProduct(long productId, final ImageView fromImgv, final ImageView toImgv) {
        long current = System.currentTimeMillis();
        // Taps closer than 30 ms to the previous one are dropped as duplicates.
        if (current - lastClickTime < 30) {
            return;
        }
        lastClickTime = System.currentTimeMillis();

        final SdkProduct product = productDataSource.findProductByUid(productId);
        if (product == null) {
            System.out.println("clickAddProduct product not found: " + productId);
            sendCode(R.string.product_not_found);
            return;
        }

        String barcode = product.getFirstPartBarcode();
        int searchType = 4;
        Product shoppingCart = new Product(product, RamStatic.getDefaultQty(product));
        shoppingCart.setShowBarcode(barcode);

        // In sellMode 1, 2 and 6, products sharing attribute5 (searchType 5) or the barcode are
        // looked up. A barcode without "-" uses searchType 4, one with "-" uses 1. Several matches
        // open a picker, exactly one adds directly, and zero adds nothing.
        if (RamStatic.shared.sellMode == 1 || RamStatic.shared.sellMode == 6
                || RamStatic.shared.sellMode == 2) {
            Cursor cursor;
            if (!TextUtils.isEmpty(product.getAttribute5())) {
                searchType = 5;
                cursor = productDataSource.searchProducts(product.getAttribute5(), searchType, RamStatic.shared.sellMode);
            } else {
                if (!barcode.contains("-")) {
                    searchType = 4;
                } else {
                    searchType = 1;
                }
                cursor = productDataSource.searchProducts(barcode, searchType, RamStatic.shared.sellMode);
            }

            if (cursor != null) {
                if (cursor.getCount() > 1) {
                    Intent intent = new Intent(this, PopProductSelectActivity.class);
                    intent.putExtra("preBarcode", barcode);
                    intent.putExtra("attribute5", product.getAttribute5());
                    intent.putExtra("searchType", searchType);

                    // Weighed products go through the scale only when it is enabled; otherwise
                    // they are added like any other product.
                    if (product.isWeighting() && RamStatic.isScaleEnabled()) {
                        intent.putExtra("target", 1);
                    }

                    ActivityLauncher.openPopProductSelect((Context) this, intent);
                } else if (cursor.getCount() == 1) {
                    if (product.isWeighting() && RamStatic.isScaleEnabled()) {
                        Intent intent = new Intent();
                        intent.setClass(this, ProductDetailActivity.class);
                        intent.putExtra("product", shoppingCart);
                        ActivityLauncher.startForResult9(this, intent);
                    } else {
                        addProductToCart(product);
                    }

                    // The fly-to-cart animation runs only in printerMode 4 and only when no tag
                    // choice is pending.
                    if (SettingsLoader.printerMode == 4 && !shoppingCart.tagHas2Select()) {
                        CartAnimator.flyToCart(fromImgv, toImgv, this, rlMain, carIv);
                    }
                }
                // The cursor is closed on every non-null path, including zero matches.
                cursor.close();
            }
        } else {
            addProductToCart(product);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        com.a.a.a.b_2.Uw().e(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected boolean shouldInit() {
        super.shouldInit();

        if (restored) {
            return false;
        }

        // Opens the first category when there is one. An empty category list shows a single-button
        // warning instead.
        if (categoryAdapter.getCount() > 0) {
            ctgLs.performItemClick(null, 0, 0);
        } else {
            WarningDialog warningDialog = WarningDialog.newInstanceWithMessageRes(R.string.product_empty_hint);
            warningDialog.setSingleButton(true);
            warningDialog.showFromActivity(this);
        }

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (SettingsLoader.printerMode == 4) {
            applyImmersiveMode();

            hysTitleBar.setVisibility(View.VISIBLE);
            ctgLl.setVisibility(View.GONE);

            setRefreshInterval();

            // Option 5 yields 0, which disables the ad timer entirely.
            if (refreshIntervalMs > 0) {
                lastActiveMillis = System.currentTimeMillis();

                scheduleAdPopup(refreshIntervalMs);
            }

            if (RamStatic.currentAccount != null && RamStatic.currentAccount.getCompany() != null) {
                titleTv.setVisibility(View.INVISIBLE);
                leftIv.setVisibility(View.GONE);
                titleBarLeftDv.setVisibility(View.GONE);
                carInfoRl.setVisibility(View.VISIBLE);
                quickCheckoutRl.setVisibility(View.GONE);
            }
        } else {
            hysTitleBar.setVisibility(View.GONE);

            rightTvClear.setVisibility(View.GONE);
            titleTv.setVisibility(View.VISIBLE);
            if (RamStatic.isSimpleMode()) {
                leftIv.setImageResource(R.drawable.white_back);
                titleBarLeftDv.setVisibility(View.GONE);
            } else {
                titleBarLeftDv.setVisibility(View.VISIBLE);
            }
            carInfoRl.setVisibility(View.GONE);
            productGv.setVisibility(View.GONE);
        }

        updateSyncInterval();

        // needsReload is cleared only once the connect state is 1; until then every resume shows
        // the network warning again.
        if (needsReload) {
            if (DeviceStatus.getConnectState() == 1) {
                needsReload = false;
            } else {
                NetWarningDialog.newInstance().showFromActivity(this);
            }
        }

        // pendingFlag becomes checkFlag on the next resume. With needsRefresh, onSyncFlush runs
        // and only the stock-taking session is cleared. Without it, the session is cleared,
        // sellMode returns to 1 and the categories are reloaded.
        if (pendingFlag) {
            pendingFlag = false;
            checkFlag = true;
        }

        if (needsRefresh) {
            needsRefresh = false;
            onSyncFlush();
            if (checkFlag) {
                checkFlag = false;
                StockTakingSession.clear();
            }
        } else {
            if (checkFlag) {
                checkFlag = false;
                StockTakingSession.clear();
                RamStatic.shared.sellMode = 1;
                refreshCategoryList();
            }
        }

        ValririoApp.activityWatcher.register(this);

        // Idle timers count from the latest resume, not from time spent in other screens.
        lastActiveMillis = System.currentTimeMillis();

        // Hang receipts are handled only after the shared state is initialized and when the list
        // is non-empty.
        if (RamStatic.shared.initialized && ListUtil.isNotEmpty(RamStatic.shared.hangReceipts)) {
            handleHangReceipts();
        }

        if (installPending) {
            installPending = false;
            showInstallApkDialog();
        }

        refreshLoginMemberIcon();
    }

    /**
     * Options 3 and 4 both map to 600000 ms (10 minutes), and 5 disables the timer. Unknown values
     * fall back to 60000 ms.
     */
    private void setRefreshInterval() {
        int refreshInterval = SettingsStore.getAdIdleOption();
        switch (refreshInterval) {
            case 0:
                refreshIntervalMs = 60000;
                break;
            case 1:
                refreshIntervalMs = 180000;
                break;
            case 2:
                refreshIntervalMs = 300000;
                break;
            case 3:
                refreshIntervalMs = 600000;
                break;
            case 4:
                refreshIntervalMs = 600000;
                break;
            case 5:
                refreshIntervalMs = 0;
                break;
            default:
                refreshIntervalMs = 60000;
                break;
        }
    }

    /**
     * 空闲超过设定时间后，打开广告页面
     */
    private void scheduleAdPopup(int delayIntervalMillis) {
        operaLl.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The check runs only while resumed, so a pause ends the chain and the next
                // onResume starts a new one.
                if (resumed) {
                    long currentTimeMillis = System.currentTimeMillis();
                    // 500 ms of slack lets a callback that fires slightly early still count as
                    // idle. Otherwise it reschedules for the remainder: with a 60000 ms interval
                    // and activity 20000 ms ago, nextDelay is 40000.
                    if (currentTimeMillis - lastActiveMillis > (refreshIntervalMs - 500)) {
                        Intent intent = new Intent(MainActivity.this, HysADActivity.class);
                        startActivity(intent);
                    } else {
                        int nextDelay = (int) (refreshIntervalMs - (currentTimeMillis - lastActiveMillis));
                        scheduleAdPopup(nextDelay);
                    }
                }
            }
        }, delayIntervalMillis);
    }

    /**
     * 空闲两分钟后执行 onSyncFlush()
     */
    private void scheduleIdleLogout(int delayIntervalMillis) {
        operaLl.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (resumed) {
                    long currentTimeMillis = System.currentTimeMillis();
                    // 119500 is the two-minute limit less 500 ms slack. With activity 30000 ms
                    // ago, the next check comes after 90000 ms.
                    if (currentTimeMillis - lastActiveMillis > 119500) {
                        onSyncFlush();
                    } else {
                        int nextDelay = (int) (120000 - (currentTimeMillis - lastActiveMillis));
                        scheduleIdleLogout(nextDelay);
                    }
                }
            }
        }, delayIntervalMillis);
    }

    @Override
    protected void onPause() {
        super.onPause();

        ValririoApp.activityWatcher.unregister();
    }

    @Override
    protected void onDestroy() {
        // Cleanup is skipped for restored instances because onCreate set nothing up for them.
        if (!restored) {
            clearProductCursor();

            stopCheckSyncTask();

            stopCheckSyncSound();
        }

        DeviceManager.getInstance().destroy();
        super.onDestroy();
    }

    @Override
    public void onTitleLeftClick(View view) {
        exitCurrentMode();
    }

    private void exitCurrentMode() {
        // Nothing happens unless the current mode agrees to exit. checkoutMode and hysMode open
        // the menu, and categoryMode opens the category chooser for a result. cursorMode,
        // checkoutMode2, itemMode and flowInMode stay current, and any other mode falls back to
        // checkoutMode.
        if (currentState.exit()) {
            if (currentState == checkoutMode) {
                ActivityLauncher.openMenu(this);
            } else if (currentState == categoryMode) {
                ActivityLauncher.startForResult21(this, new Intent(this, ChooseProductCategoryActivity.class));
            } else if (currentState != cursorMode && currentState != checkoutMode2) {
                if (currentState == hysMode) {
                    ActivityLauncher.openMenu(this);
                } else if (currentState != itemMode && currentState != flowInMode) {
                    currentState = checkoutMode;
                    currentState.enter();
                }
            }
        }
    }

    private void resetToMainMode() {
        // Categories are reloaded after sellMode returns to 1 and before the category adapter is
        // rebuilt, so the list matches the main mode.
        resetCategoryCheck(-999);
        RamStatic.shared.sellMode = 1;
        RamStatic.shared.stockLimitEnabled = false;
        RamStatic.shared.funProducts.clear();
        RamStatic.shared.loadCategories();
        categoryAdapter = new CategoryAdapter(this);
        ctgLs.setAdapter(categoryAdapter);
        currentState = checkoutMode;
        currentState.enter();
    }

    /**
     * 退出盘点
     */
    private void confirmExitCheck() {
        WarningDialog warning = WarningDialog.newInstanceWithMessageRes(R.string.check_zero_exit);
        warning.setCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onCancelled() {
            }

            @Override
            public void onResult(Intent result) {
                // Only a confirmed result leaves the check; cancel and dismiss keep the current
                // mode.
                resetToMainMode();
            }

            @Override
            public void onDismissed() {
            }
        });
        warning.showFromActivity(this);
    }

    @Override
    public void onTitleRightClick(View view) {
        handleTitleRightClick();
    }

    @Override
    public void onUserInteraction() {
        Logger.log("ActivityMain onUserInteraction");
        // Both idle timers compare against this value, so any touch or key press postpones the ad
        // and the idle flush.
        lastActiveMillis = System.currentTimeMillis();
        super.onUserInteraction();
    }

    public void setSystemUiListener() {
        final View decorView = getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

            @Override
            public void onSystemUiVisibilityChange(int visibility) {
            }
        });
    }

    private void resetCheckoutState() {
        // The selling state is cleared before the display is reset to zero.
        RamStatic.shared.clearSelling(true);
        refreshAmountDisplay(true);
    }

    private void refreshAmountDisplay(boolean param) {
        // A true argument deselects rightIv, a false one selects it.
        rightIv.setSelected(!param);

        amountTv.setText("0.00");
        qtyAmountTv.setText(CurrencyConfig.currencySymbol + "0.00");
        qtyTv.setVisibility(View.GONE);

        quickAmountTv.setText("0.00");
        quickQtyTv.setVisibility(View.GONE);

        carRl.setSelected(false);
        categoryAdapter.notifyDataSetChanged();
        // The guard keeps the simulated click from reading position 0 of an empty category list.
        if (RamStatic.categoryOptions.size() > 0) {
            ctgLs.performItemClick(null, 0, 0);
        }

        // In simple mode the menu reopens after a reset, except in hangAddMode and orderModeA.
        if (RamStatic.isSimpleMode() && currentState != hangAddMode && currentState != orderModeA) {
            ActivityLauncher.openMenu(this);
        }

    }
}
