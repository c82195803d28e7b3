/*
 * Runs the retail checkout screen. It finds products from a keyword typed on an embedded number
 * keyboard or decoded from the camera scanner, adds them to the cart through a
 * ProductActionHelper, and shows the cart lines with quantity, subtotal, benefit and amount. Cart
 * state lives in RamStatic.shared, a SellingManager created anew in onCreate; the list and totals
 * here are redrawn only when a CaculateEvent arrives on the Otto bus. Taps, search outcomes and
 * checkout open other screens for a result, and onActivityResult routes each returned request code
 * back into the cart, the member state or a fresh sale. Handover responses and loading events on
 * the bus drive cashier logout: a possible shift print, cleared login state, and a return to the
 * cashier login screen.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.checkout.PopQuickShoppingCarListActivity;
import cn.valririo.www.android_phone_pos.activity.comm.NumberKeyboardFragment;
import cn.valririo.www.android_phone_pos.activity.comm.ProductActionHelper;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog;
import cn.valririo.www.android_phone_pos.activity.customer.CustomerDetailActivityNew;
import cn.valririo.www.android_phone_pos.activity.loginout.CashierLoginActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.WelcomeActivity;
import cn.valririo.www.android_phone_pos.activity.main.listener.ProductActionListener;
import cn.valririo.www.android_phone_pos.activity.product.PopProductCheckActivity;
import cn.valririo.www.android_phone_pos.activity.product.PopProductLabelPrintActivity;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.app.CurrencyConfig;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.checkout.CheckoutSession;
import cn.valririo.www.checkout.SellingManager;
import cn.valririo.www.database.CashierDataDao;
import cn.valririo.www.database.ProductDb;
import cn.valririo.www.hardware.receipt.CashierTask;
import cn.valririo.www.hardware.receipt.ShiftReportPrint;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.CaculateEvent;
import cn.valririo.www.otto.CustomerEvent;
import cn.valririo.www.otto.InitEvent;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.service.net.PrintService;
import cn.valririo.www.settings.SettingsStore;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;

import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.camera.CameraSettings;
import com.squareup.otto.Subscribe;

import hardware.printer.PrinterRegistry;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class MainRetailActivity extends BaseActivity implements DecoratedBarcodeView.TorchListener {

    /**
     * The only ProductActionListener this class creates and the only mode it ever assigns to
     * currentMode. switchToMenu compares currentMode against it to choose between opening the menu
     * and re-entering this mode.
     */
    class RetailMode implements ProductActionListener {

        @Override
        public void enter() {
            // Sets the shared sell mode to 1. Other code compares against it: the LOGIN_CODE
            // result, for example, taps the left icon when the mode is not 1.
            RamStatic.shared.sellMode = 1;
            // setStatusBarColor and setNavigationBarColor exist only from API 21, so older devices
            // keep their default bar colours.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                MainRetailActivity.this.getWindow().setStatusBarColor(ViewHelper.getColor(R.color.colorPrimaryDark));
                MainRetailActivity.this.getWindow().setNavigationBarColor(ViewHelper.getColor(R.color.colorPrimaryDark));
            }
            leftIv.setImageResource(R.drawable.main_menu);
            applyRetailTitle();
        }

        /**
         * Empty hook called at the end of enter, for subclasses to override. RetailMode itself
         * changes no title text.
         */
        protected void applyRetailTitle() {
        }

        @Override
        public boolean exit() {
            // Refuses to leave while the cart has lines and shows a warning instead. switchToMenu
            // proceeds only on a true result.
            if (RamStatic.shared.sellingData.resultPlus.size() > 0) {
                sendCode(R.string.selling_warning);
                return false;
            }
            return true;
        }

        @Override
        public void onProductPicked(Product product) {
            // The stock check gates the add. On failure the cart is left untouched and the cashier
            // gets error feedback plus a message.
            if (RamStatic.shared.checkProductStock(product)) {
                cartManager.processProduct(product);
            } else {
                KeyboardUtil.playErrorFeedback();
                sendCode(R.string.stock_not_enough);
            }
        }

        @Override
        public void confirm() {
            // The quick cart-list screen opens for a result only when the cart has at least one
            // line. An empty cart shows a message instead.
            if (ListUtil.isNotEmpty(RamStatic.shared.sellingData.resultPlus)) {
                Intent intent = new Intent(MainRetailActivity.this, PopQuickShoppingCarListActivity.class);
                ActivityLauncher.startForResult15(MainRetailActivity.this, intent);
            } else {
                sendCode(R.string.car_empty);
            }
        }
    }

    private void initRetailMode() {
        retailMode = new RetailMode();
    }

    /**
     * 零售模式
     */
    private MainRetailActivity.RetailMode retailMode;
    /**
     * Entry point for adding to the cart. Search hits, products picked in RetailMode and products
     * returned from the tags screen all pass through processProduct.
     */
    private ProductActionHelper cartManager;
    /**
     * Receives enter, exit, onProductPicked and confirm. It must be set before any click or result
     * can reach those calls.
     */
    private ProductActionListener currentMode;
    private MainRetailAdapter saleAdapter;
    private NumberKeyboardFragment keyboardFragment;
    private BeepManager beepManager;
    /**
     * Tracks the torch state here only. onTorchOn and onTorchOff are empty, so just the flash_iv
     * branch of onViewClicked changes this value.
     */
    private boolean flashOn = false;
    private boolean requestPending = false;
    /**
     * Shift end time, stamped in onLoadingEvent just before the handover record is saved with it.
     */
    private String logoutDatetime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_retail);
        ButterKnife.bind(this);

        // Registers this activity's @Subscribe handlers on the bus. onCaculateEvent is the only
        // path that refreshes the cart list and totals on this screen.
        registerBus();

        // 创建新的会话，业务代码中使用,业务主管理器
        RamStatic.shared = new SellingManager();

        cartManager = ProductActionHelper.newInstance(this);

        initRetailMode();

        // The mode is chosen and entered before the views are wired, so later clicks and results
        // find a live mode.
        currentMode = retailMode;
        currentMode.enter();
        // The currency symbol is read once at creation and is not refreshed afterwards.
        currencyTv.setText(CurrencyConfig.currencySymbol);
        // Created here and cancelled in onDestroy, which stops the timer's background thread.
        searchTimer = new Timer("timer-search");
        keyboardFragment = new NumberKeyboardFragment();
        keyboardFragment.setInputType(1);
        // The keyboard is added into keyboard_fl, and onViewClicked hides that container while the
        // scanner panel is shown.
        getFragmentManager().beginTransaction().add(R.id.keyboard_fl, keyboardFragment, keyboardFragment.getClass().getName()).commit();
        keyboardFragment.setInputView(keywordEt);
        // Any key action from the keyboard starts a search with the current keyword text. The
        // action string itself is not inspected.
        keyboardFragment.setKeyboardListener(new NumberKeyboardFragment.KeyboardListener() {
            @Override
            public void onKeyAction(String action) {
                searchProduct();
            }
        });
        keywordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                Logger.log("afterTextChanged = " + s);
                // Keeps the cursor at the end, since the keyboard and the scanner set text
                // programmatically. The clear icon is visible only while there is text.
                keywordEt.setSelection(keywordEt.length());
                if (keywordEt.length() > 0) {
                    clearIv.setVisibility(View.VISIBLE);
                } else {
                    clearIv.setVisibility(View.INVISIBLE);
                }
            }
        });

        saleLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(MainRetailActivity.this, ProductDetailActivity.class);
                // The tapped row's position indexes resultPlus directly, which matches the list
                // because onCaculateEvent builds the adapter over that same list. The position is
                // sent along so that the PRODUCT_INFO result replaces that line instead of
                // appending a new one.
                intent.putExtra("product", RamStatic.shared.sellingData.resultPlus.get(position));
                intent.putExtra("position", position);
                ActivityLauncher.startForResult9(MainRetailActivity.this, intent);
            }
        });

        beepManager = new BeepManager(this);

        // Devices without a flash get resource 0, which clears the icon image.
        if (KeyboardUtil.hasFlashLight()) {
            flashIv.setImageResource(R.drawable.flash_light_bg);
        } else {
            flashIv.setImageResource(0);
        }
        barcodeV.setTorchListener(this);
        // Continuous decoding calls barcodeCallback for every read while the preview runs. The
        // callback throttles these to one accepted read per second.
        barcodeV.decodeContinuous(barcodeCallback);
        captureManager = new CaptureManager(this, barcodeV);
    }

    /**
     * Snapshot of the window's system UI flags, taken in shouldInit.
     */
    int savedUiVisibility;

    @Override
    protected boolean shouldInit() {
        // The camera is configured before base initialisation goes on, and the current UI flags
        // are saved. The base class result decides whether initialisation proceeds.
        configureCamera();
        savedUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
        return super.shouldInit();
    }

    private void configureCamera() {
        // On devices with more than one camera, camera id 0 is forced. An active preview is paused
        // first, so the new settings apply when onResume resumes the scanner.
        if (KeyboardUtil.getCameraCount() > 1) {
            CameraSettings settings = barcodeV.getBarcodeView().getCameraSettings();

            if (settings.getRequestedCameraId() != 0) {
                settings.setRequestedCameraId(0);
            }

            if (barcodeV.getBarcodeView().isPreviewActive()) {
                barcodeV.pause();
            }

            barcodeV.getBarcodeView().setCameraSettings(settings);
        }
    }

    private ProductDb productDao = ProductDb.getInstance();
    /**
     * Reused across searches. It is cleared at the start of each search and when the sale is
     * cleared, and the UI-thread runnable in searchProduct reads the filled list.
     */
    private List<Product> searchResults = new ArrayList<>(16);
    private Timer searchTimer;
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.qrcode_iv)
    ImageView qrcodeIv;
    @Bind(R.id.right_iv)
    ImageView rightIv;
    @Bind(R.id.sale_ls)
    ListView saleLs;

    @Bind(R.id.qty_tv)
    TextView qtyTv;
    @Bind(R.id.subtotal_tv)
    TextView subtotalTv;
    @Bind(R.id.benefit_tv)
    TextView benefitTv;

    @Bind(R.id.currency_tv)
    TextView currencyTv;
    @Bind(R.id.amount_tv)
    TextView amountTv;
    @Bind(R.id.hang_tv)
    TextView hangTv;
    @Bind(R.id.checkout_ll)
    LinearLayout checkoutLl;
    @Bind(R.id.keyboard_fl)
    FrameLayout keyboardFl;
    @Bind(R.id.keyword_et)
    EditText keywordEt;

    @Bind(R.id.clear_iv)
    ImageView clearIv;

    /**
     * Request codes that onActivityResult switches on. Each must equal the code used by the call
     * that launched that screen.
     */
    private final static int CHOOSE_PRODUCT = 8;
    private final static int PRODUCT_INFO = 9;
    private final static int LOGIN_CODE = 15;
    private final static int BACKOUT_POINT = 27;
    private final static int BACKOUT_CUSTOMER = 28;

    @Bind(R.id.title_ll)
    LinearLayout titleLl;
    @Bind(R.id.barcodeView)
    CompoundBarcodeView barcodeV;
    @Bind(R.id.qr_rl)
    RelativeLayout qrRl;
    @Bind(R.id.close_iv)
    ImageView closeIv;
    @Bind(R.id.flash_iv)
    ImageView flashIv;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The chosen product is handled according to the shared sell mode. Modes 3 and 8 reuse a
        // matching funProducts entry, or a new Product with a null quantity, and open the check
        // screen or the label-print screen. Every other mode builds a one-unit Product and adds it
        // or shows its details.
        if (requestCode == CHOOSE_PRODUCT) {
            if (resultCode == Activity.RESULT_OK) {
                SdkProduct chooseProduct = (SdkProduct) data.getSerializableExtra("chooseProduct");
                if (RamStatic.shared.sellMode == 3) {
                    Intent intent = new Intent(this, PopProductCheckActivity.class);
                    Product product = new Product(chooseProduct, null);
                    // Linear scan in which the first funProducts entry with an equal SdkProduct
                    // wins, keeping that entry's existing quantity and state.
                    for (Product p : RamStatic.shared.funProducts) {
                        if (p.getSdkProduct().equals(chooseProduct)) {
                            product = p;
                            break;
                        }
                    }
                    intent.putExtra("product", product);
                    ActivityLauncher.startForResult22(this, intent);
                } else if (RamStatic.shared.sellMode == 8) {
                    Intent intent = new Intent(this, PopProductLabelPrintActivity.class);
                    Product product = new Product(chooseProduct, null);
                    for (Product p : RamStatic.shared.funProducts) {
                        if (p.getSdkProduct().equals(chooseProduct)) {
                            product = p;
                            break;
                        }
                    }
                    intent.putExtra("product", product);
                    ActivityLauncher.startForResult84(this, intent);
                } else {
                    BigDecimal quantity = BigDecimal.ONE;
                    Product product = new Product(chooseProduct, quantity);
                    // 0 - 添加到购物车, 1 - 商品资料
                    int target = data.getIntExtra("target", 0);
                    if (target == 0) {
                        currentMode.onProductPicked(product);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(this, ProductDetailActivity.class);
                        intent.putExtra("product", product);
                        ActivityLauncher.startForResult9(this, intent);
                    }
                }
            }

        } else if (requestCode == PRODUCT_INFO) {
            if (resultCode == Activity.RESULT_OK) {
                // A position of -1 appends a new line. That happens when no position extra comes
                // back, as on the detail path opened from CHOOSE_PRODUCT. Any other value
                // overwrites the cart line at that index, as on the path opened by tapping a list
                // row.
                int position = data.getIntExtra("position", -1);
                Product product = (Product) data.getSerializableExtra("product");
                if (position == -1) {
                    RamStatic.shared.addProduct(product);
                } else {
                    RamStatic.shared.setProductAt(product, position);
                }
            }
        } else if (requestCode == 14) {
            // The tags screen (opened by the cart chain for a product with required tags) hands the product back
            // with its tags, as on the selling screen.
            if (resultCode == Activity.RESULT_OK) {
                cartManager.processProduct((Product) data.getSerializableExtra("product"));
            }
        } else if (requestCode == BACKOUT_POINT) {
            // The point and customer results end the same way. The right icon mirrors whether a
            // member is now logged in, the point-exchange and pass-product prompts run only when
            // one is, and discounts are recalculated in either case.
            if (resultCode == Activity.RESULT_OK) {
                if (RamStatic.shared.sellingData.loginMember != null) {
                    rightIv.setSelected(true);
                    checkProductConfirmations();
                } else {
                    rightIv.setSelected(false);
                }

                RamStatic.shared.recalculateDiscount();
            }
        } else if (requestCode == BACKOUT_CUSTOMER) {
            if (resultCode == Activity.RESULT_OK) {
                if (RamStatic.shared.sellingData.loginMember != null) {
                    rightIv.setSelected(true);
                    checkProductConfirmations();
                } else {
                    rightIv.setSelected(false);
                }

                RamStatic.shared.recalculateDiscount();
            }
        } else if (requestCode == LOGIN_CODE) {
            // 登入
            if (resultCode == 1 || resultCode == Activity.RESULT_OK) {
                // Result code 1 is accepted alongside RESULT_OK (-1). A new login clears the cart,
                // and when the sell mode is not 1 a tap on the left title icon is simulated.
                clearSale();

                if (RamStatic.shared.sellMode != 1) {
                    leftIv.performClick();
                }
            }
        }
    }

    /**
     * With no logged-in member this opens the customer search. Otherwise it shows that member's
     * details for a result.
     */
    private void openMemberOrLogin() {
        if (RamStatic.shared.sellingData.loginMember == null) {
            ActivityLauncher.openCustomerSearch(this);
        } else {
            Intent intent = new Intent(this, CustomerDetailActivityNew.class);
            intent.putExtra("sdkCustomer", RamStatic.shared.sellingData.loginMember);
            ActivityLauncher.startForResult28(this, intent);
        }
    }

    @Override
    public void onTitleLeftClick(View titleContainer) {
        switchToMenu();
    }

    /**
     * Nothing happens when the current mode refuses to exit, which RetailMode does while the cart
     * has lines. From retail mode the menu opens with request code 7. From any other mode the
     * screen returns to retail mode.
     */
    private void switchToMenu() {
        if (currentMode.exit()) {
            if (currentMode == retailMode) {
                Intent intent = new Intent(this, MenuActivity.class);
                startActivityForResult(intent, 7);
            } else {
                currentMode = retailMode;
                currentMode.enter();
            }
        }
    }

    @Override
    public void onTitleRightClick(View titleContainer) {
        openMemberOrLogin();
    }

    @Override
    protected void redirectToWelcome() {
        super.redirectToWelcome();
        Intent intent = new Intent(this, WelcomeActivity.class);
        ActivityLauncher.startPlainIntent(this, intent);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void setStatusBarTransparent(boolean transparent) {
        if (transparent) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(ViewHelper.getColor(R.color.status_bar_transparent_bg));
            }
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(ViewHelper.getColor(R.color.colorPrimaryDark));
            }
        }

        getWindow().getDecorView().setFitsSystemWindows(false);
    }

    @OnClick({R.id.qrcode_iv, R.id.clear_iv, R.id.checkout_ll, R.id.hang_tv, R.id.close_iv, R.id.flash_iv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.qrcode_iv:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    setStatusBarTransparent(true);
                }

                titleLl.setVisibility(View.GONE);
                keyboardFl.setVisibility(View.GONE);
                qrRl.setVisibility(View.VISIBLE);

                break;
            case R.id.clear_iv:
                // Clears through the keyboard fragment, which holds keywordEt as its input view,
                // then hides the clear icon.
                keyboardFragment.clear();
                clearIv.setVisibility(View.INVISIBLE);
                break;
            case R.id.checkout_ll:
                currentMode.confirm();
                break;
            case R.id.close_iv:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    setStatusBarTransparent(false);
                }

                qrRl.setVisibility(View.GONE);
                titleLl.setVisibility(View.VISIBLE);
                keyboardFl.setVisibility(View.VISIBLE);
                break;
            case R.id.flash_iv:
                // Only flashOn records the torch state, so this toggle relies on it matching the
                // real torch.
                if (flashOn) {
                    barcodeV.setTorchOff();
                    flashOn = false;
                } else {
                    barcodeV.setTorchOn();
                    flashOn = true;
                }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while the scanner panel is visible closes the panel instead of leaving the screen.
        // Otherwise the default key handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (qrRl.getVisibility() == View.VISIBLE) {
                closeIv.performClick();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onTorchOn() {

    }

    @Override
    public void onTorchOff() {

    }

    @Subscribe
    public void onHttpRespond(ApiRespondData apiRespondData) {
        String respondTag = apiRespondData.getTag();
        Logger.log("respondTag = " + respondTag + ", isSuccess = " + apiRespondData.isSuccess());
        if (!handlerTags.contains(respondTag)) {
            return;
        }

        requestPending = false;
        if (apiRespondData.isSuccess()) {
            if (respondTag.equals(tag + "handover")) {
                //显示成功信息并退出登入
                LoadingEvent event = new LoadingEvent();
                event.setTag(respondTag);
                event.setStatus(1);
                event.setMsg(ViewHelper.getString(R.string.handover_success));
                BusProvider.getInstance().post(event);
            }
        } else {
            hideLoading();
            if (respondTag.equals(tag + "handover")) {
                if (apiRespondData.getVolleyError() == null) {
                    LoadingEvent event = new LoadingEvent();
                    event.setTag(respondTag);
                    event.setStatus(2);
                    event.setMsg(apiRespondData.getAllErrorMessage());
                    BusProvider.getInstance().post(event);
                } else {
                    //离线登出
                    LoadingEvent event = new LoadingEvent();
                    event.setTag(respondTag);
                    event.setStatus(3);
                    event.setMsg(ViewHelper.getString(R.string.offline_handover_success));
                    BusProvider.getInstance().post(event);
                }
            }
        }
    }

    @Subscribe
    public void onCaculateEvent(CaculateEvent caculateEvent) {
        Logger.log("MainActivity onCaculateEvent");
        if (RamStatic.shared.sellMode == 3) {
            return;
        }

        List<Product> resultPlus = caculateEvent.getResultPlus();
        Logger.log("resultPlus = " + resultPlus);
        if (resultPlus != null) {
            RamStatic.shared.sellingData.products.clear();
            RamStatic.shared.sellingData.products.addAll(resultPlus);
            RamStatic.shared.sellingData.resultPlus.clear();
            RamStatic.shared.sellingData.resultPlus.addAll(resultPlus);

            amountTv.setText(NumberUtils.formatDefault(RamStatic.shared.sellingData.amount));

            CheckoutSession sellingData = RamStatic.shared.sellingData;

            String amount = NumberUtils.formatDefault(sellingData.amount);
            amountTv.setText(amount);
            qtyTv.setText(NumberUtils.formatDefault(sellingData.paidAmount));
            // 更新小计
            BigDecimal saleAmount = BigDecimal.ZERO;
            // The subtotal is the undiscounted total. Each line adds sell price × qty, plus each
            // tag's original value × qty. A 2-unit line at 5.00 with one 1.50 tag gives 10.00 +
            // 3.00 = 13.00.
            for (Product p : sellingData.resultPlus) {
                BigDecimal quantity = p.getQty();
                saleAmount = saleAmount.add(p.getSdkProduct().getSellPrice().multiply(quantity));
                // 属性被单独计算
                List<SdkProductAttribute> tags = p.getTags();
                if (tags != null && tags.size() > 0) {
                    for (SdkProductAttribute attribute : tags) {
                        saleAmount = saleAmount.add(NumberUtils.parseOrZero(attribute.getOriginalAttributeValue()).multiply(quantity));
                    }
                }
            }
            subtotalTv.setText(NumberUtils.formatDefault(saleAmount));
            // Benefit is subtotal minus the session amount. With a subtotal of 13.00 and an amount
            // of 12.00 it shows 1.00.
            benefitTv.setText(NumberUtils.formatDefault(saleAmount.subtract(sellingData.amount)));
            RefreshEvent orderEvent = new RefreshEvent();
            orderEvent.setType(19);
            BusProvider.getInstance().post(orderEvent);

            // A new adapter is built over resultPlus on every event; the old one is not notified.
            saleAdapter = new MainRetailAdapter(this, RamStatic.shared.sellingData.resultPlus);
            saleLs.setAdapter(saleAdapter);
        }

        // Runs even when the event carried no lines. Once the screen is resumed and the session
        // initialised, the quick cart-list opens with the hangCheckout flag.
        if (resumed && RamStatic.shared.initialized) {
            Intent intent = new Intent(this, PopQuickShoppingCarListActivity.class);
            intent.putExtra("hangCheckout", true);
            ActivityLauncher.startForResult15(this, intent);
        }
    }

    @Subscribe
    public void onCustomerEvent(CustomerEvent customerEvent) {
        // Type 7 selects the member icon, and types 1 and 9 clear it. Other types leave the icon
        // unchanged.
        int type = customerEvent.getType();
        if (type == 7) {
            rightIv.setSelected(true);
        } else if (type == 1 || type == 9) {
            rightIv.setSelected(false);
        }
    }

    @Subscribe
    public void onSericeInitedOK(InitEvent initEvent) {
        Logger.log("DDDDDDDDD onSericeInitedOK");
        int type = initEvent.getType();
        // Printers are registered when an init event of type 0 arrives.
        if (type == 0) {
            PrinterRegistry.registerPrinters();
        }

        if (type == 1) {
            initEvent.getStatus();
        }
    }

    private void logoutCashier() {
        // 有交班权限时打印交班单
        if ((SettingsLoader.funMode == 0 || SettingsLoader.funMode == 1 || SettingsLoader.funMode == 4)
                && RamStatic.cashierData.getLoginCashier().hasAuth(1382324675028873891L)) {
            if (SettingsLoader.company.equals("ump")) {
                ShiftReportPrint customPrint = new ShiftReportPrint(RamStatic.cashierData);
                PrintService.getInstance().addPrintJob(customPrint);
            } else {
                CashierTask shiftPrint = new CashierTask(RamStatic.cashierData);
                PrintService.getInstance().addPrintJob(shiftPrint);
            }
        }
        SettingsStore.saveLoginCashier(null);
        SettingsStore.clearLoginInfo();
        RamStatic.sessionCache.clear();
        RamStatic.cashierData.setLoginDatetime("");
        Intent intent = new Intent(this, CashierLoginActivity.class);
        intent.putExtra("from", 1);
        startActivity(intent);
        finish();
        RamStatic.cashierLoggedIn = false;
    }

    @Subscribe
    public void onLoadingEvent(LoadingEvent loadingEvent) {
        Logger.log(loadingEvent);
        String respondTag = loadingEvent.getTag();
        if (handlerTags.contains(respondTag)) {
            int callBackCode = loadingEvent.getCallBackCode();
            // Matching uses contains rather than equals, so any handled tag containing "handover"
            // qualifies.
            if (respondTag.contains("handover")) {
                // This screen starts no handover of its own, so the shift's end time is taken here.
                logoutDatetime = DateUtils.getDateTimeString();
                if (callBackCode == 1) {
                    // Callback codes 1 and 4 both log the cashier out. They differ only in the
                    // value saved on the open shift's record, closed at logoutDatetime (1 or 0). An
                    // id of -1 or lower skips the save, but logout still happens.
                    long updateId = CashierDataDao.getInstance().saveHandover(1, logoutDatetime);
                    if (updateId > -1) {
                        CashierData.saveCashierData(updateId, 1);
                    }
                    logoutCashier();
                }

                if (callBackCode == 4) {
                    long updateId = CashierDataDao.getInstance().saveHandover(1, logoutDatetime);
                    if (updateId > -1) {
                        CashierData.saveCashierData(updateId, 0);
                    }
                    logoutCashier();
                }
            }
        }
    }

    /**
     * The typed or scanned text is normalised into the lookup key, and an empty key only hides the
     * clear icon and empties the results. Zero hits give error feedback. Exactly one hit goes
     * straight into the cart through cartManager. Two or more open the product picker with the key
     * pre-filled.
     */
    private void searchProduct() {
        String keyword = keywordEt.getText().toString();
        Logger.log("searchProduct keyword = " + keyword);
        final String barcode = StringUtils.normalizeKeyword(keyword);

        if (!StringUtils.isNullOrEmpty(barcode)) {
            clearIv.setVisibility(View.INVISIBLE);
            searchResults.clear();

            // 查询可用的商品
            List<SdkProduct> products = productDao.searchProductsDefault(barcode, 0, 0, RamStatic.shared.sellMode);

            for (SdkProduct product : products) {
                // Each hit becomes a one-unit Product whose shown minimum and maximum price are
                // both its sell price.
                Product p = new Product(product, BigDecimal.ONE);
                p.setShowBarcode(product.getBarcode());
                p.setShowMinPrice(product.getSellPrice());
                p.setShowMaxPrice(product.getSellPrice());
                searchResults.add(p);
            }

            // The keyboard input is cleared before the outcome is acted on, so the next entry or
            // scan starts from empty text.
            keyboardFragment.clear();
            // runOnUiThread runs the block at once when the caller is already on the UI thread, as
            // both the keyboard path and the scanner path are here.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (searchResults.size() == 0) {
                        // 商品不存在
                        KeyboardUtil.playErrorFeedback();
                        sendCode(R.string.product_not_found);
                    } else if (searchResults.size() == 1) {
                        Product p = searchResults.get(0);
                        // 添加到购物车
                        cartManager.processProduct(p);
                    } else {
                        Intent intent = new Intent(MainRetailActivity.this, PopProductSelectActivity.class);
                        intent.putExtra("preBarcode", barcode);
                        intent.putExtra("searchType", 1);
                        ActivityLauncher.openPopProductSelect((Context) MainRetailActivity.this, intent);
                    }
                }
            });

        } else {
            clearIv.setVisibility(View.INVISIBLE);
            searchResults.clear();
        }
    }


    private void clearSale() {
        // The session is reset first, then the screen: the member icon is turned off, the totals
        // are zeroed as text, search hits are dropped and the list adapter is removed.
        RamStatic.shared.clearSelling(true);

        rightIv.setSelected(false);

        // 清空资料显示
        qtyTv.setText("0");
        subtotalTv.setText("0.00");
        benefitTv.setText("0.00");
        amountTv.setText("0.00");
        searchResults.clear();
        saleLs.setAdapter(null);
    }

    /**
     * Asks at most one question per call. It walks the cart's products and, at the first one
     * needing a decision, shows a dialog and returns true. A point-exchange prompt appears while
     * usePointEx is 0 and the product can be exchanged. Failing that, a pass-product prompt
     * appears while usePassProductOption is 0 and the product has usable pass products. Each
     * outcome sets its flag to 1 or -1, recalculates and calls this method again, so the chain
     * ends with false once no product needs a question.
     */
    public boolean checkProductConfirmations() {
        for (Product product : RamStatic.shared.sellingData.products) {
            SdkProduct sdkProduct = product.getSdkProduct();

            if (RamStatic.shared.sellingData.usePointEx == 0 && RamStatic.shared.canExchangeByPoint(sdkProduct)) {         //未判断过
                WarningDialog warningDialog = WarningDialog.newInstanceWithResTitle(R.string.warning, R.string.confirm_use_ex_product);
                warningDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                    @Override
                    public void onCancelled() {
                        // Cancelling and dismissing both count as declining: the flag becomes -1.
                        RamStatic.shared.sellingData.usePointEx = -1;
                        RamStatic.shared.recalculateDiscount();
                        checkProductConfirmations();
                    }

                    @Override
                    public void onResult(Intent data) {
                        RamStatic.shared.sellingData.usePointEx = 1;
                        RamStatic.shared.recalculateDiscount();
                        checkProductConfirmations();
                    }

                    @Override
                    public void onDismissed() {
                        RamStatic.shared.sellingData.usePointEx = -1;
                        RamStatic.shared.recalculateDiscount();
                        checkProductConfirmations();
                    }
                });
                warningDialog.showFromActivity(this);
                return true;

            } else if (RamStatic.shared.sellingData.usePassProductOption == 0) {
                final List passProducts = RamStatic.shared.getUsablePassProducts(sdkProduct);
                if (ListUtil.isNotEmpty(passProducts)) {
                    WarningDialog warningDialog = WarningDialog.newInstanceWithResTitle(R.string.warning, R.string.confirm_use_pass_product);
                    warningDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                        @Override
                        public void onCancelled() {
                            // Declining also drops any pass-product uids already attached to the
                            // customer before discounts are recalculated.
                            RamStatic.shared.sellingData.usePassProductOption = -1;
                            RamStatic.shared.clearCustomerPassProductUids();
                            RamStatic.shared.recalculateDiscount();
                            checkProductConfirmations();
                        }

                        @Override
                        public void onResult(Intent data) {
                            RamStatic.shared.sellingData.usePassProductOption = 1;
                            RamStatic.shared.addCustomerPassProducts(passProducts);
                            RamStatic.shared.recalculateDiscount();
                            checkProductConfirmations();
                        }

                        @Override
                        public void onDismissed() {
                            RamStatic.shared.sellingData.usePassProductOption = -1;
                            RamStatic.shared.clearCustomerPassProductUids();
                            RamStatic.shared.recalculateDiscount();
                            checkProductConfirmations();
                        }
                    });
                    warningDialog.showFromActivity(this);
                    return true;
                }
            }
        }


        return false;
    }

    private CaptureManager captureManager;
    private long lastscanTime;

    private BarcodeCallback barcodeCallback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            long now = System.currentTimeMillis();
            // A read closer than 1000 ms to the last accepted one is dropped, so a code held in
            // view is not added over and over. With the last accepted read at t, reads at t+400 ms
            // and t+1200 ms are dropped and kept.
            if (now - lastscanTime > 1000) {
                lastscanTime = now;
                beepManager.playBeepSoundAndVibrate();
                String code = result.getText();
                Logger.log("BarcodeCallback keyword = " + code);
                if (code != null) {
                    MainRetailActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Accepted codes take the same path as typed input: the text is put
                            // into keywordEt and then searched.
                            keywordEt.setText(code);
                            searchProduct();
                        }
                    });
                }

            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {

        }
    };

    @Override
    public void onResume() {
        // The scanner resumes and pauses along with the activity, so the camera is in use only
        // while this screen is in front.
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
        // Stops the search timer's thread before the base class tears the activity down.
        searchTimer.cancel();
        super.onDestroy();
    }
}
