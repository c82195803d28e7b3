/*
 * Runs the point-of-sale screen. A category list and a product grid feed a shared cart held in
 * RamStatic.shared, and the state object in currentState (normal sell, manual sell, stock check,
 * zero-stock check) decides what picking, confirming and leaving do. Picks go through the state
 * into cartHelper, the cart posts a CaculateEvent back, and onCaculateEvent and qtyHandler then
 * redraw the totals, coupons and order list. Network replies, loading results and refresh signals
 * arrive as Otto bus events and are acted on only when their tag was registered with
 * addHandlerTag. Payment, menu and product screens report back through request codes in
 * onActivityResult, while a serial coupon reader and ad downloads run on worker threads.
 */
package cn.valririo.www.android_phone_pos.newHys;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android_serialport_api.SerialPort;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.sync.entity.SyncSecondScreenAD;
import cn.valririo.www.android_phone_pos.PosConstants;
import cn.valririo.www.android_phone_pos.activity.checkout.CheckoutPayLauncher;
import cn.valririo.www.android_phone_pos.activity.comm.AuthDialog;
import cn.valririo.www.android_phone_pos.activity.comm.DoubleButtonWarningDialog;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.comm.NetWarningDialog;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog;
import cn.valririo.www.android_phone_pos.activity.hang.HangTableActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.CashierLoginActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.WelcomeActivity;
import cn.valririo.www.android_phone_pos.activity.main.ItemIconCallback;
import cn.valririo.www.android_phone_pos.activity.main.PopProductSelectActivity;
import cn.valririo.www.android_phone_pos.activity.main.ProductDetailActivity;
import cn.valririo.www.android_phone_pos.activity.main.listener.ProductActionListener;
import cn.valririo.www.android_phone_pos.activity.product.CheckProductAdapter;
import cn.valririo.www.android_phone_pos.activity.product.ChooseProductCategoryActivity;
import cn.valririo.www.android_phone_pos.activity.product.PopProductCheckActivity;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newHys.adapter.GroupProductAdapter;
import cn.valririo.www.android_phone_pos.newHys.adapter.HysCategoryAdapter;
import cn.valririo.www.android_phone_pos.newHys.adapter.HysComboGroupAdapter;
import cn.valririo.www.android_phone_pos.newHys.adapter.HysSubCategoryAdapter;
import cn.valririo.www.android_phone_pos.newHys.adapter.MainProductAdapter;
import cn.valririo.www.android_phone_pos.view.SpaceItemDecoration;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.android_phone_pos.view.CouponScanFragment;
import cn.valririo.www.android_phone_pos.view.CouponUseFragment;
import cn.valririo.www.android_phone_pos.view.HysCouponInputFragment;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.app.CurrencyConfig;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.checkout.SellingManager;
import cn.valririo.www.customer.CustomerUtils;
import cn.valririo.www.customer.HandoverRequest;
import cn.valririo.www.customer.StockTakingRequest;
import cn.valririo.www.database.CashierDataDao;
import cn.valririo.www.database.CheckHistoryDao;
import cn.valririo.www.database.DatabaseHelper;
import cn.valririo.www.database.LocalDatabase;
import cn.valririo.www.database.ProductDb;
import cn.valririo.www.database.PromotionComboGroupDao;
import cn.valririo.www.database.StockTakingCheckDao;
import cn.valririo.www.hardware.payment_equipment.PaymentResult;
import hardware.serial.SerialPortFactory;
import cn.valririo.www.http.ExecutorHolder;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.ProductStock;
import cn.valririo.www.mo.SdkProductCK;
import cn.valririo.www.mo.SdkProductCheckHistory;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.CaculateEvent;
import cn.valririo.www.otto.HysThemeColorNotifyEvent;
import cn.valririo.www.otto.InitEvent;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.service.net.ServiceState;
import cn.valririo.www.network.NetworkUtil;
import cn.valririo.www.config.PathConfig;
import cn.valririo.www.settings.SettingsStore;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.FileUtil;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.util.PreferenceUtils;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkCurrentPrice;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkPromotionComboGroup;
import cn.valririo.www.vo.SdkPromotionCoupon;

import com.liulishuo.filedownloader.FileDownloadQueueSet;
import com.liulishuo.filedownloader.FileDownloader;

import hardware.printer.PrinterRegistry;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class HysMainActivity extends BaseActivity {
    /**
     * Singleton that selectProduct and the first-click listener use for cursor-based barcode
     * searches.
     */
    ProductDb productDb = ProductDb.getInstance();

    @Bind(R.id.hys_product_ls)
    ListView hysProductLs;

    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    /**
     * Time of the last user interaction, set by onUserInteraction and by onResume. Both the
     * idle-ad timer and the deferred category refresh measure elapsed time from it.
     */
    private long lastTouchTime;

    @Bind(R.id.title_bar)
    LinearLayout titleBar;
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.right_tv)
    TextView rightTv;
    @Bind(R.id.ctg_ls)
    ListView ctgLs;
    @Bind(R.id.keyword_et)
    EditText keywordEt;
    @Bind(R.id.product_ls_header_tv)
    TextView productLsHeaderTv;
    @Bind(R.id.product_gv)
    GridView productGv;
    @Bind(R.id.ctg_ll)
    LinearLayout ctgLl;
    @Bind(R.id.order_list_rv)
    RecyclerView orderListRv;

    @Bind(R.id.hys_ctg_ls)
    ListView hysCtgLs;

    @Bind(R.id.hys_ctg_ll)
    LinearLayout hysCtgLl;
    @Bind(R.id.hys_opera_ll)
    LinearLayout hysOperaLl;
    @Bind(R.id.hys_product_ls_header_tv)
    TextView hysProductLsHeaderTv;

    @Bind(R.id.opera_ll)
    LinearLayout operaLl;
    @Bind(R.id.rl_main)
    RelativeLayout rlMain;
    @Bind(R.id.car_iv)
    ImageView carIv;
    /**
     * Reused buffer that PathMeasure.getPosTan fills with the x and y of each animation frame in
     * flyToCart, so no array is allocated per frame.
     */
    private float[] pathPoint = new float[2];
    private PathMeasure pathMeasure;

    /**
     * Idle time before the ad screen opens, set by updateIdleTimeout from a settings index. A
     * value of 0 means onResume never starts the idle timer.
     */
    private int idleTimeoutMs = 0;
    /**
     * The active state. Clicks, the back key, the title long-press and onActivityResult all
     * delegate to it. A switch usually calls exit() on the old state and then enter() on the new
     * one.
     */
    private ProductActionListener currentState;
    private SellState sellState;
    private CheckModeState checkModeState;
    private ManualSellState manualSellState;//手动
    private CheckZeroState checkZeroState;

    /**
     * Paging cursor for the stock download. refreshStock sends it, and after a full page of 1000
     * rows it becomes the id of the last row, so the next request continues from there.
     */
    private int stockSyncId = 0;

    @Bind(R.id.ll_checkout_btn)
    LinearLayout llCheckoutBtn;
    @Bind(R.id.ll_without_discount)
    LinearLayout llWithoutDiscount;


    @Bind(R.id.ll_discount)
    LinearLayout llDiscount;
    @Bind(R.id.ll_cancel_btn)
    LinearLayout llCancelBtn;
    @Bind(R.id.ll_discount_btn)
    LinearLayout llDiscountBtn;

    @Bind(R.id.ll_cancel_btn_diccount)
    LinearLayout llCancelBtnDiccount;
    @Bind(R.id.ll_checkout_btn_discount)
    LinearLayout llCheckoutBtnDiscount;

    @Bind(R.id.original_price_tv)
    TextView originalPriceTv;
    @Bind(R.id.ll_original_price)
    LinearLayout llOriginalPrice;

    @Bind(R.id.qty_amount_tv)
    TextView qtyAmountTv;

    @Bind(R.id.my_order_ll)
    LinearLayout myOrderLl;

    @Bind(R.id.my_orderitem_ll)
    LinearLayout myOrderItemLl;

    LocalDatabase stockManager = LocalDatabase.getInstance();

    /**
     * The serial port is opened at this fixed rate in openSerialPort.
     */
    private int baudRate = 9600;// 波特率
    protected SerialPort serialPort;
    protected OutputStream serialOutput;
    private InputStream serialInput;
    private SerialReaderThread serialReader;
    /**
     * The writer thread sends these frames in declaration order, 200 ms apart, right after the
     * port opens.
     */
    private byte[] serialCmdOpen = new byte[]{0x55, (byte) 0xaa, 0x21, 0x01, 0x00, 0x0f, (byte) 0xd0};
    private byte[] serialCmdDisplay = new byte[]{0x55, (byte) 0xaa, 0x22, 0x03, 0x00, 0x03, 0x02, 0x00, (byte) 0xdf};
    private byte[] serialCmdClear = new byte[]{0x55, (byte) 0xaa, 0x23, 0x02, 0x00, (byte) 0xd0, 0x07, 0x09};
    private byte[] serialCmdClose = new byte[]{0x55, (byte) 0xaa, 0x25, 0x01, 0x00, 0x01, (byte) 0xda};

    /**
     * Device paths read from the serial_port array resource in onCreate.
     * SettingsStore.getSerialPortIndex chooses one of them.
     */
    private String[] serialPortNames;
    private SerialPortFactory serialPortHelper;
    /**
     * Views remembered by selectProduct for products that need a second selection screen, so the
     * fly-to-cart animation can run once request 2006 returns.
     */
    public ImageView thumbImageView;
    public ImageView productImageView;
    private boolean ignoreScanner = false;

    /**
     * The last scanned or typed coupon code. A successful valid-coupon reply wraps it into the
     * CustomerPromotionCoupon stored on the sale.
     */
    String couponCode;
    /**
     * After validation this is the same list object as sellingData.promotionCoupons. Wherever a
     * coupon is dropped or used, both references are set to null together.
     */
    List<CustomerPromotionCoupon> promotionCoupons = null;

    /**
     * Kept so that a barcode arriving from the serial reader can dismiss the open scan dialog
     * before validation starts.
     */
    private CouponScanFragment couponPopup;
    /**
     * Read in onResume to decide whether to warn about the network. Any tagged reply that gets
     * past the coupon handling in onHttpRespond clears it.
     */
    private boolean needRefresh = false;

    /**
     * Replaced by refreshCategories and by the check states' enter and exit. qtyHandler and
     * resetSale call notifyDataSetChanged on it without a null check.
     */
    private HysCategoryAdapter categoryAdapter;
    private MainProductAdapter productAdapter;
    private CheckProductAdapter checkProductAdapter;
    private HysComboGroupAdapter comboAdapter;


    // 快收购物车商品列表
    GridLayoutManager orderLayoutManager;
    /**
     * Recreated on every quantity update in qtyHandler instead of only being notified.
     */
    private GroupProductAdapter orderAdapter;

    // 当前分类
    private SdkCategoryOption currentCategory;
    // 当前选中的分类
    private SdkCategoryOption selectedCategory;

    // 当前分类下商品
    public List<Product> products;

    // 分类下组合商品
    private List<SdkPromotionComboGroup> comboGroups = new ArrayList<>();

    // 当前滚动位置
    private int pos = 0;
    // 偏移量
    private int scrollOffset = 0;

    // 快收选择商品接口
    private ItemIconCallback productClickListener;

    /**
     * The subcategory popup currently open, if any. Its own item listener dismisses it, and
     * refreshCategories dismisses it before reloading so it cannot show outdated options.
     */
    private PopupWindow subcategoryPopup;

    /**
     * Message code that qtyHandler reacts to. onCaculateEvent posts it with a delay of 550 ms.
     */
    protected int qtyUpdateWhat = 4396;

    /**
     * Redraws the screen on the main thread after a cart change. It updates the total with a
     * 1.3x-to-1x pop over 500 ms, posts a type-19 RefreshEvent, notifies the category, combo and
     * product adapters, and swaps in a fresh order-list adapter.
     */
    Handler qtyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == qtyUpdateWhat) {
                // The total is read from sellingData.amount when the message runs, 550 ms after
                // the cart event, not when it was posted.
                qtyAmountTv.setText(CurrencyConfig.currencySymbol + NumberUtils.formatAmount(RamStatic.shared.sellingData.amount));
                //添加动画
                ScaleAnimation animation = new ScaleAnimation(1.3f, 1f, 1.3f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animation.setDuration(500);
                animation.setRepeatMode(Animation.RESTART);
                animation.setFillAfter(false);
                qtyAmountTv.startAnimation(animation);
                // The type-19 event goes out to other bus subscribers. onRefreshEvent in this
                // class does not act on type 19.
                RefreshEvent refreshEvent = new RefreshEvent();
                refreshEvent.setType(19);
                BusProvider.getInstance().post(refreshEvent);

                categoryAdapter.notifyDataSetChanged();
                if (comboAdapter != null) {
                    comboAdapter.notifyDataSetChanged();
                }
                if (productAdapter != null) {
                    productAdapter.notifyDataSetChanged();
                }

                if (orderAdapter != null) {
                    // The first visible position and its top offset are captured into pos and
                    // scrollOffset before the adapter is replaced.
                    pos = orderLayoutManager.findFirstVisibleItemPosition();

                    View firstChild = orderLayoutManager.findViewByPosition(pos);

                    if (firstChild != null) {
                        scrollOffset = firstChild.getTop();
                    }

                    orderAdapter = new GroupProductAdapter(HysMainActivity.this, productClickListener);
                    orderListRv.setAdapter(orderAdapter);

                    // scrollP is half the item count rounded up. For example, 5 items give (5+1)/2
                    // = 3 and 4 items give 4/2 = 2. The value is passed to scrollToPosition as an
                    // adapter position.
                    int itemCount = RamStatic.shared.groupProducts.size();
                    int scrollP = 0;
                    if (itemCount % 2 != 0) {
                        scrollP = (itemCount + 1) / 2;
                    } else {
                        scrollP = itemCount / 2;
                    }

                    orderLayoutManager.scrollToPosition(scrollP);
                }

            }
        }
    };

    /**
     * Each state is created once and reused. The identity comparisons with currentState in
     * onActivityResult, onExitRequest and onKeyDown depend on these exact instances.
     */
    private void initStates() {
        sellState = new SellState();
        checkModeState = new CheckModeState();
        manualSellState = new ManualSellState();
        checkZeroState = new CheckZeroState();
    }

    /**
     * Handles a tap on a combo group. position indexes comboGroups, the filtered list built by
     * loadCategory. Modes 3, 4, 5, 7 and 9 refuse combos with a mode-specific toast. Any other
     * mode opens the combo picker with the group's rows, except when the manager account is
     * selling, in which case the tap does nothing. An empty comboGroups list ignores the tap
     * entirely.
     */
    public void onComboItemClick(int position) {
        Logger.debug("comboItemClickListener position = " + position);
        int sellMode = RamStatic.shared.sellMode;
        Logger.debug("comboGroups = " + comboGroups);
        if (comboGroups.size() > 0) {
            // In mode 3 the message depends on stockLimitEnabled: the zero-stock variant when it
            // is set, the plain check variant otherwise.
            if (sellMode == 3) {
                int errMsgId = R.string.combo_can_not_check;
                // 限定盘点，组合商品不能被盘点
                if (RamStatic.shared.stockLimitEnabled) {
                    errMsgId = R.string.combo_can_not_check_zero;
                }
                showToast(errMsgId);
            } else if (sellMode == 5) {
                showToast(R.string.combo_can_not_flow_in);
            } else if (sellMode == 4) {
                int errMsgId = R.string.combo_can_not_flow_out;
                showToast(errMsgId);
            } else if (sellMode == 9) {
                showToast(R.string.combo_can_not_flow_in);
            } else if (sellMode == 7) {
                showToast(R.string.combo_can_not_discard);
            } else {
                if (!RamStatic.shared.isManagerAccountSelling()) {
                    SdkPromotionComboGroup comboGroup = comboGroups.get(position);
                    // Combo rows are queried by the group uid. An empty result shows a not-exist
                    // toast instead of opening an empty picker.
                    List combos = PromotionComboGroupDao.getInstance().query(
                            "promotionComboGroupUid=?", new String[]{comboGroup.getUid() + ""});
                    Logger.debug("combos.size = " + combos.size());
                    if (combos.size() == 0) {
                        showToast(R.string.combo_product_not_exist);
                    } else {
                        HysActivityLauncher.startComboSelect(HysMainActivity.this, comboGroup.getDefaultImagePath(), comboGroup.getComboName(), combos, comboGroup.getComboPrice(), comboGroup.getComboPriceMax(), -1);
                    }
                }
            }
        }
    }

    /**
     * Builds the callback shared by the product, combo and order adapters. The first tap opens a
     * detail or choose screen, the second tap removes one unit through reduceProduct, and setIcons
     * routes to selectProduct together with the tapped views for the fly animation. loadCategory
     * hands this object to every adapter it builds, so it must exist before a category is loaded.
     */
    private void initProductClickListener() {
        productClickListener = new ItemIconCallback() {
            @Override
            public void onItemFirstClick(int pos) {//选择商品

                // Taps inside the combo category, uid -998, are ignored here. Combo taps reach
                // onComboItemClick through setIcons and selectProduct instead.
                if (selectedCategory.getSdkCategory().getUid() == -998L) { // 组合商品
                    return;
                }
                Product product = products.get(pos);
                String barcode = product.getShowBarcode();
                ProductDb.getInstance();

                Cursor productInfo;
                int searchType;
                // A barcode without "-" is searched with type 4 and one containing "-" with type
                // 1. selectProduct uses the same rule. For example, "690123" uses type 4 and
                // "690123-2" uses type 1.
                if (!barcode.contains("-")) {
                    searchType = 4;
                } else {
                    searchType = 1;
                }

                productInfo = productDb.searchProductsCursorDefault(barcode, searchType, RamStatic.shared.sellMode);

                if (productInfo != null) {
                    // Only modes 1, 2 and 6 react. In other modes the cursor is simply closed.
                    if (RamStatic.shared.sellMode == 1
                            || RamStatic.shared.sellMode == 2
                            || RamStatic.shared.sellMode == 6) {
                        // One hit opens ProductDetailActivity for request 9. Several hits open the
                        // choose popup with target 1, so its request-8 reply opens the detail
                        // screen instead of adding the product directly. No hit shows the
                        // not-found toast.
                        if (productInfo.getCount() == 1) {
                            Intent intent = new Intent();
                            intent.setClass(HysMainActivity.this, ProductDetailActivity.class);
                            intent.putExtra("product", product);
                            ActivityLauncher.startForResult9(HysMainActivity.this, intent);
                        } else if (productInfo.getCount() > 1) {
                            Intent i = new Intent(HysMainActivity.this, PopProductSelectActivity.class);
                            i.putExtra("preBarcode", barcode);
                            i.putExtra("searchType", searchType);
                            i.putExtra("target", 1);
                            ActivityLauncher.openPopProductSelect(HysMainActivity.this, i);
                        } else {
                            showToast(R.string.product_not_found);
                        }
                    }

                    productInfo.close();
                }
            }

            //直接减少
            @Override
            public void onItemSecondClick(int pos) {

                // The second tap removes one unit of the tapped product, or the tapped combo, from
                // the cart.
                reduceProduct(pos);
            }

            @Override
            public void setIcons(int position, ImageView thumbIv, ImageView imageView) {
                selectProduct(position, thumbIv, imageView);
            }
        };


    }

    @Override
    protected void redirectToWelcome() {
        super.redirectToWelcome();
        ActivityLauncher.startPlainIntent(this, new Intent(this, WelcomeActivity.class));
    }


    private long lastClickTime = 0L;

    /**
     * Applies a subcategory picked in the popup. Uid 0 is the all-products entry: it resets
     * currentCategory to the first option and re-clicks row 0 of ctgLs. Any other option loads its
     * products and rebuilds the product grid, or the check list in mode 3.
     */
    private void selectCategory(SdkCategoryOption sdkCategoryOption) {
        if (sdkCategoryOption.getCategoryUid() == 0) { // “全部商品”分类
            currentCategory = RamStatic.categoryOptions.get(0);
            ctgLs.performItemClick(null, 0, 0L);
        } else {
            currentCategory = sdkCategoryOption;
            RamStatic.shared.loadCategoryProducts(sdkCategoryOption, RamStatic.shared.sellMode);
            if (RamStatic.shared.sellMode != 3) {
                productAdapter = new MainProductAdapter(HysMainActivity.this, products, productClickListener);
                productGv.setAdapter(productAdapter);
            } else {
                checkProductAdapter = new CheckProductAdapter(this);
                hysProductLs.setAdapter(checkProductAdapter);
            }
        }
    }


    @OnClick({R.id.ll_checkout_btn, R.id.ll_checkout_btn_discount, R.id.right_tv, R.id.ll_cancel_btn,
            R.id.ll_cancel_btn_diccount, R.id.ll_discount_btn, R.id.left_iv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_checkout_btn:
            case R.id.ll_checkout_btn_discount:
                // Checkout is ignored while SellingManager.recalculating is set, so confirm() does
                // not run during a recalculation. The title's right button has no such guard.
                if (SellingManager.recalculating) {
                    return;
                }
                currentState.confirm();
                break;
            case R.id.right_tv:
                currentState.confirm();
                break;
            case R.id.ll_cancel_btn:
            case R.id.ll_cancel_btn_diccount:
                // Cancelling the order asks for confirmation first. Only a positive result clears
                // the sale through resetSale.
                DoubleButtonWarningDialog doubleButtonWarningDialog = DoubleButtonWarningDialog.newInstanceByMsgResId(R.string.hys_tv_cancel_order);
                doubleButtonWarningDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                    @Override
                    public void onCancelled() {

                    }

                    @Override
                    public void onResult(Intent data) {
                        resetSale();
                    }

                    @Override
                    public void onDismissed() {

                    }
                });
                doubleButtonWarningDialog.showFromActivity(HysMainActivity.this);
                break;
            case R.id.ll_discount_btn://优惠券dialog


                // The coupon serial reader is opened only for these two company settings and only
                // when discounts exist. It is released when the scan dialog is cancelled, before it
                // is opened again, or when the activity is destroyed.
                if (("elc".equals(SettingsLoader.company) || "tyro".equals(SettingsLoader.company))
                        && RamStatic.customPayMethods.size() > 0) {
                    releaseSerialPort();
                    openSerialPort();
                }
                // A new scan dialog is created on every tap. Its listener covers three paths:
                // cancel releases the serial port, and both a scanned code and a typed code go to
                // validateCoupon.
                couponPopup = new CouponScanFragment();
                couponPopup.showFromActivity(HysMainActivity.this);
                couponPopup.setCallback(new CouponScanFragment.ScanListener() {


                    @Override
                    public void onCancel() {
                        releaseSerialPort();
                    }

                    @Override
                    public void onScanned(String barcode) {
                        couponCode = barcode;
                        validateCoupon(couponCode);
                    }

                    @Override
                    public void onCouponClicked() {

                        // Typed-code entry opens on top of the scan dialog and stores the entered
                        // code in couponCode before validating it.
                        HysCouponInputFragment couponInputFragment = new HysCouponInputFragment();
                        couponInputFragment.showFromActivity(HysMainActivity.this);
                        couponInputFragment.setCallback(new HysCouponInputFragment.CouponInputListener() {
                            @Override
                            public void onCouponEntered(String couponCodee) {
                                couponCode = couponCodee;
                                validateCoupon(couponCodee);
                            }
                        });
                    }
                });
                break;
            case R.id.left_iv:
                confirmExitCheckZero();
                break;
        }
    }

    /**
     * Opens the configured port at baudRate. Each failure is only logged, and serialPort stays
     * null because releaseSerialPort ran just before, so no threads start. On success the writer
     * thread sends the command frames once and the reader thread starts polling for scanned codes.
     */
    private void openSerialPort() {

        try {
            serialPortHelper = new SerialPortFactory();

            int index = SettingsStore.getSerialPortIndex();
            // The index comes from settings. An index outside serialPortNames throws inside the
            // try and lands in the generic Exception catch.
            serialPort = serialPortHelper.open(serialPortNames[index], baudRate);

        } catch (SecurityException e) {
            Logger.debug("You do not have read/write permission to the serial port");//您需要对串口硬件设置读写权限
        } catch (IOException e) {
            Logger.debug("The serial port can not be opened for an unknown reason");//由于未知原因，串口无法打开
        } catch (InvalidParameterException e) {
            Logger.debug("Please configure your serial port first");//请先配置好串口
        } catch (Exception e) {
            Logger.debug("exception...");
        }

        if (serialPort != null) {
            serialOutput = serialPort.getOutputStream();
            serialInput = serialPort.getInputStream();

            new SerialWriterThread().start();

            serialReader = new SerialReaderThread();
            serialReader.start();
        }
    }

    /**
     * Called from SerialReaderThread, so the work is posted to the UI thread, where it dismisses a
     * dialog and starts a request. A read of exactly 19 characters loses its last character and
     * becomes 18; other lengths pass unchanged. A null or empty buffer does nothing.
     */
    private void handleScannerInput(final StringBuffer buffer) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (buffer != null && buffer.length() > 0) {
                    String barcode = buffer.toString();
                    if (barcode.length() == 19) {
                        barcode = barcode.substring(0, barcode.length() - 1);
                    }
                    Logger.debug("outfrom..." + barcode);
                    // ignoreScanner is checked before anything happens. An open coupon scan dialog
                    // is closed before the code is validated.
                    if (!ignoreScanner && barcode != null) {
                        if (couponPopup != null) {
                            couponPopup.dismiss();
                        }

                        couponCode = barcode;
                        validateCoupon(couponCode);
                    }
                }
            }
        });

    }

    /**
     * Sends the coupon check with the tag this.tag + "valid-coupon" and registers that tag so
     * onHttpRespond accepts the reply. The loading view shown here is hidden when the reply
     * arrives.
     */
    private void validateCoupon(String couponCode) {
        String tag = this.tag + "valid-coupon";
        CustomerUtils.validatePromotionCoupon(couponCode, tag);
        addHandlerTag(tag);
        showLoadingDefault();
    }

    /**
     * Marks a coupon as used, following the same pattern with the "use-coupon" tag.
     * onActivityResult calls it after a paid sale.
     */
    private void useCoupon(CustomerPromotionCoupon coupon) {
        String tag = this.tag + "use-coupon";
        CustomerUtils.usePromotionCoupon(coupon, tag);
        addHandlerTag(tag);
        showLoadingDefault();
    }


    /**
     * Bus handler for every HTTP reply. Only tags registered through addHandlerTag pass. Coupon
     * replies are handled first and usually return early. Stock pages are processed on a new
     * thread, handover replies become LoadingEvents, and product-batch replies continue or finish
     * the stock sync.
     */
    @com.squareup.otto.Subscribe
    public void onHttpRespond(final ApiRespondData respond) {
        String respondTag = respond.getTag();
        Logger.debug("respondTag = " + respondTag + ", isSuccess = " + respond.isSuccess());
        if (!handlerTags.contains(respondTag)) {
            return;
        }
        hideLoading();

        // The substring test admits both coupon tags. The exact comparisons below tell them apart.
        if (respondTag.contains("valid-coupon") || respondTag.contains("use-coupon")) {
            if (respond.isSuccess()) {
                if (respondTag.equals(tag + "valid-coupon")) {
                    SdkPromotionCoupon sdkcoupon = (SdkPromotionCoupon) respond.getResult();

                    CustomerPromotionCoupon coupon = new CustomerPromotionCoupon.Builder(true, couponCode,
                            sdkcoupon).create();
                    // Only one coupon is kept per sale: the list is created or emptied before the
                    // new coupon is added, and payPoint is reset to zero before
                    // recalculateDiscount runs.
                    if (RamStatic.shared.sellingData.promotionCoupons == null) {
                        RamStatic.shared.sellingData.promotionCoupons = new ArrayList<>();
                    } else {
                        RamStatic.shared.sellingData.promotionCoupons.clear();
                    }
                    RamStatic.shared.sellingData.promotionCoupons.add(coupon);
                    promotionCoupons = RamStatic.shared.sellingData.promotionCoupons;
                    // 优惠券支付金额清0
                    RamStatic.shared.sellingData.payPoint = BigDecimal.ZERO;

                    RamStatic.shared.recalculateDiscount();
                    CouponUseFragment.newInstance(true).showFromActivity(this);
                    return;
                } else if (respondTag.equals(tag + "use-coupon")) {
                    Logger.debug("hkg------>优惠券使用成功");
                    return;
                }
            } else {
                // Without a volley error the server answered with a rejection, so the coupon is
                // dropped and, for validation, the error text is shown. A volley error is a
                // network-level failure: it shows the net warning dialog when the screen is
                // resumed and a toast otherwise.
                Logger.debug("hkg-------->" + respond.getAllErrorMessage());
                if (respond.getVolleyError() == null) {
                    if (respondTag.equals(tag + "valid-coupon")) {
                        promotionCoupons = null;
                        RamStatic.shared.sellingData.promotionCoupons = null;
                        CouponUseFragment.newInstanceWithTitle(false, respond.getAllErrorMessage()).showFromActivity(this);
                        return;
                    } else if (respondTag.equals(tag + "use-coupon")) {
                        promotionCoupons = null;
                        RamStatic.shared.sellingData.promotionCoupons = null;
                        return;
                    }
                } else {
                    if (resumed) {
                        NetWarningDialog.newInstance()
                                .showFromActivity(this);
                    } else {
                        showToast(R.string.net_error_warning);
                    }
                }
            }
        }


        // 清除盘点提示标记
        needRefresh = false;

        // Stock arrives in pages, and each page is written on a new thread so the database insert
        // stays off the main thread. A page of exactly 1000 rows requests the next page, starting
        // after the last row's id; a shorter page ends the paging. For example, 2350 rows arrive
        // as 1000, 1000 and 350, with two follow-up requests.
        if (respondTag.contains("update-stock")) {
            if (respond.isSuccess()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ProductStock[] productStocks = (ProductStock[]) respond.getResult();
                        Logger.debug("productStocks.size = " + productStocks.length);
                        stockManager.insertStocks(productStocks);
                        if (productStocks.length == 1000) {
                            stockSyncId = productStocks[productStocks.length - 1].getId();
                            refreshStock();
                        } else {
                            // After the last page, completeStockUpdate runs before any product
                            // batches are requested.
                            stockManager.completeStockUpdate();
                            // queryNextProductStockBatch returns true while it has sent another batch
                            // request. Its response comes back tagged "queryProductsByUids" and is
                            // handled further down. The table is only marked updated when no batch
                            // was needed.
                            if (StockTakingRequest.queryNextProductStockBatch(tag)) {
                                addHandlerTag(tag + "queryProductsByUids");
                            } else {
                                DatabaseHelper.endTableSync("productStocks");
                                onStockSynced();
                            }
                        }
                    }
                }).start();
            } else {
                showRespondError(respond);
            }
        } else {
            if (respond.isSuccess()) {
                // A successful handover is passed on as a LoadingEvent with status 1 and the
                // success text, under the same tag.
                if (respondTag.equals(tag + "handover")) {
                    LoadingEvent loadingEvent = new LoadingEvent();
                    loadingEvent.setTag(respondTag);
                    loadingEvent.setStatus(1);
                    loadingEvent.setMsg(ViewHelper.getString(R.string.handover_success));
                    BusProvider.getInstance().post(loadingEvent);
                } else if (respondTag.endsWith("queryProductsByUids")) {
                    final SdkProduct[] sdkProducts = (SdkProduct[]) respond.getResult();
                    //保存在了数据库
                    ProductDb.getInstance().insertProducts(sdkProducts, 0, false);
                    if (!StockTakingRequest.queryNextProductStockBatch(tag)) {
                        StockTakingRequest.resetProductStockCache();
                        onStockSynced();
                    }
                }
            } else {
                // For a failed handover, a server rejection becomes status 2 with the server's
                // text. A network failure becomes status 3 with the offline-handover text.
                hideLoading();
                if (respondTag.equals(tag + "handover")) {

                    if (respond.getVolleyError() == null) {
                        LoadingEvent loadingEvent = new LoadingEvent();
                        loadingEvent.setTag(respondTag);
                        loadingEvent.setStatus(2);
                        loadingEvent.setMsg(respond.getAllErrorMessage());
                        BusProvider.getInstance().post(loadingEvent);
                    } else {
                        LoadingEvent loadingEvent = new LoadingEvent();
                        loadingEvent.setTag(respondTag);
                        loadingEvent.setStatus(3);
                        loadingEvent.setMsg(ViewHelper.getString(R.string.offline_handover_success));
                        BusProvider.getInstance().post(loadingEvent);
                    }
                } else if (respondTag.endsWith("queryProductsByUids")) {
                    // A failed batch resets the stock cache and shows the error. The sync is not
                    // marked as finished.
                    StockTakingRequest.resetProductStockCache();
                    showRespondError(respond);
                }
            }
        }
    }

    /**
     * Server-side failures go to sendMessage with the full error text. Network failures show the
     * net warning dialog when resumed, or a toast otherwise.
     */
    private void showRespondError(ApiRespondData respond) {
        if (respond.getVolleyError() == null) {
            sendMessage(respond.getAllErrorMessage());
        } else {
            if (resumed) {
                NetWarningDialog.newInstance()
                        .showFromActivity(this);
            } else {
                showToast(R.string.net_error_warning);
            }
        }
    }

    /**
     * Called from the stock worker thread and from the batch reply, so it posts to the UI thread.
     * It reselects the first check category so the list shows the fresh stock. It also stamps
     * StockTakingRequest.lastSyncId with the current time, which CheckZeroState.enter compares
     * against its 300000 ms window.
     */
    private void onStockSynced() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                selectFirstCategory();
                if (resumed) {
                    hideLoading();
                }
                showToast(R.string.get_stock_ok);
                StockTakingRequest.lastSyncId = System.currentTimeMillis();
            }
        });

    }


    /**
     * Adds one unit of the first product whose barcode equals the keyword exactly, calling
     * RamStatic.shared.addProduct directly instead of going through currentState. No match posts a
     * message. A call inside the fast-click window returns before the search field is cleared;
     * otherwise the field is always cleared and refocused.
     */
    public void searchByKeyword(String keyword) { //条码搜索
        if (KeyboardUtil.isFastClick()) {
            return;
        }

        Logger.debug("searchKeywords keyword = " + keyword);
        SdkProduct sdkProduct = ProductDb.getInstance()
                .findFirstProduct("barcode=?", new String[]{keyword});
        if (sdkProduct != null) {
            Product product = new Product(sdkProduct, BigDecimal.ONE);
            RamStatic.shared.addProduct(product);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sendMessage("搜索不到该条码商品：" + keyword);
                }
            });
        }

        resetKeywordFocus();
    }

    /**
     * Receives message 911 from the startCheckout worker thread on the main thread. It re-enables
     * both checkout buttons and then picks a payment route. With order confirmation off and no
     * recommended products, the route is the terminal flow, the nets chooser, the method chooser
     * or the QR screen. Otherwise the recommendation screen opens.
     */
    @SuppressLint("HandlerLeak")
    Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 911) {
                llCheckoutBtn.setAlpha(1);
                llCheckoutBtn.setEnabled(true);

                llCheckoutBtnDiscount.setAlpha(1);
                llCheckoutBtnDiscount.setEnabled(true);

                if (!SettingsStore.isOrderConfirmEnabled()
                        && !(SellingManager.mergedProducts != null && SellingManager.mergedProducts.size() > 0)) {

                    // With PosConstants.flagSl set, the first pay method of RequestQueue.terminal
                    // charges the whole amount. A new externalOrderUid is generated for each
                    // attempt, and the result comes back under request code 16842.
                    if (PosConstants.flagSl) {
                        SdkCustomerPayMethod sdkCustomerPayMethod = RequestQueue.terminal.getPayMethods().get(0);
                        RamStatic.shared.externalOrderUid = NumberUtils.generateTimestampId();
                        CheckoutPayLauncher.startPayment(HysMainActivity.this, RamStatic.shared.externalOrderUid, RamStatic.shared.sellingData.amount, sdkCustomerPayMethod,
                                null, null, 16842);

                        return;
                    }

                    if (SettingsStore.isNetsEnabled()) {
                        HysActivityLauncher.startPayChoose(HysMainActivity.this, 2008, "nets");
                    } else {
                        // The chooser opens only when payment type is enabled and there is more
                        // than one method. hasMultiplePayments also refills payNames, which the
                        // request-2008 results search for the chosen method's name.
                        if (SettingsStore.isPaymentTypeEnabled() && hasMultiplePayments()) {
                            HysActivityLauncher.startPayChoose(HysMainActivity.this, 2008, "normal");
                        } else {
                            HysActivityLauncher.startPayQrcodeWithConfirm(HysMainActivity.this, null, null);
                        }
                    }
                } else {
                    HysActivityLauncher.startRecommend(HysMainActivity.this);
                }
            }
        }
    };


    /**
     * Normal selling: mode 1, the main category list, an exit that is blocked while the cart has
     * lines, and stock-checked picks.
     */
    class SellState implements ProductActionListener {
        /**
         * Shows the category panel and clicks its first row so products load. With no categories,
         * nothing is selected.
         */
        protected void selectDefaultCategory() {
            if (ctgLl.getVisibility() == View.GONE) {
                ctgLl.setVisibility(View.VISIBLE);
            }
            if (RamStatic.categoryOptions.size() > 0) {
                ctgLs.performItemClick(null, 0, 0);
            }
        }

        @Override
        public void enter() {
            RamStatic.shared.sellMode = 1;
            selectDefaultCategory();
        }

        @Override
        public boolean exit() {
            // Leaving is refused while the cart has lines. Callers treat false as "stay in this
            // state".
            if (RamStatic.shared.sellingData.resultPlus.size() > 0) {
                showToast(R.string.selling_warning);
                return false;
            } else {
                return true;
            }
        }

        @Override
        public void onProductPicked(Product product) {
            // An out-of-stock pick gives error feedback and a toast and never reaches the cart. A
            // successful pick stamps lastSellTime, which isSellTooFast reads.
            if (RamStatic.shared.checkProductStock(product)) {
                cartHelper.dispatch(product);
                lastSellTime = System.currentTimeMillis();
                Logger.debug("HysMainActivity......" + lastSellTime);
            } else {
                KeyboardUtil.playErrorFeedback();
                showToast(R.string.sell_out);
            }
        }

        @Override
        public void confirm() {//点击确定
            // A confirm within one second of the last pick is dropped. For example, a pick at time
            // t followed by a confirm at t + 400 ms returns here.
            if (isSellTooFast()) {
                return;
            }

            if (!ListUtil.isNotEmpty(RamStatic.shared.sellingData.resultPlus)) {
                showToast(R.string.car_empty);
                return;
            }
            // Checkout proceeds if any of these conditions holds. If none does, the no-payments
            // toast is shown instead.
            if (PosConstants.flagSl ||
                    RamStatic.payMethods.size() != 0 || SettingsLoader.isAutoLabelPrint
                    || RamStatic.customPayMethods.size() != 0
                    || SettingsStore.isNetsEnabled() ||
                    SettingsStore.isTerminalSetup() ||
                    SettingsStore.isPaymentDeviceEnabled() ||
                    RamStatic.loginAccount.getAccount().contains("10000000000")) {

                // When isNoInputEnabled is set, the table number input opens instead of starting
                // checkout.
                if (SettingsLoader.isNoInputEnabled) {
                    HysActivityLauncher.startTableNoInput(HysMainActivity.this);
                } else {
                    startCheckout();
                }
            } else {
                showToast(R.string.hys_no_payments);
            }
        }
    }

    /**
     * Writes a new price into the first showProducts entry with the same product uid, setting the
     * sell price and both display prices to the same value, then redraws the grid. With no match
     * nothing changes. The SdkProduct is modified in place, so every other holder of that object
     * sees the new price too.
     */
    public void applyCurrentPrice(SdkCurrentPrice sdkCurrentPrice) {
        int updatePosition = -1;
        for (int i = 0; i < RamStatic.showProducts.size(); i++) {
            Product product = RamStatic.showProducts.get(i);
            SdkProduct sdkProduct = product.getSdkProduct();
            if (sdkProduct.getUid() == sdkCurrentPrice.getProductUid()) {
                BigDecimal sellPrice = sdkCurrentPrice.getCurrentPrice();
                sdkProduct.setSellPrice(sellPrice);
                product.setShowMinPrice(sellPrice);
                product.setShowMaxPrice(sellPrice);
                updatePosition = i;
                break;
            }
        }
        Logger.debug("setCurrentPriceProduct updatePosition = " + updatePosition);
        if (updatePosition > -1) {
            productAdapter.notifyDataSetChanged();
        }
    }


    /**
     * On a theme change, the colours are reloaded and reapplied to the same three views that
     * onCreate colours.
     */
    @com.squareup.otto.Subscribe
    public void onHysThemeColorNotifyEvent(HysThemeColorNotifyEvent e) {
        if (e.getType().equals("ThemeColorNotify")) {
            ThemeColors.createInstance(this);
            ThemeColors.applyButtonBackground(this, titleBar, llCheckoutBtn, myOrderItemLl);
        }
    }

    /**
     * Handles a cart change. Outside mode 3 it copies the event's lines into both
     * sellingData.products and resultPlus, shows or hides the order panel, and schedules the
     * qtyHandler redraw. It also strikes through the pre-discount total when it differs, drops a
     * coupon the new cart no longer uses, and may ask about pass products. In mode 3 it only
     * redraws the lists and never reads the event, which is why CheckModeState can pass null.
     */
    @com.squareup.otto.Subscribe
    public void onCaculateEvent(CaculateEvent e) { // 购物车更新

        Logger.debug("MainActivity onCaculateEvent");
        if (RamStatic.shared.sellMode != 3) {

            List resultPlus = e.getResultPlus();
            Logger.debug("resultPlus = " + resultPlus);


            // A null line list changes nothing.
            if (resultPlus != null) {
                RamStatic.shared.sellingData.products.clear();
                RamStatic.shared.sellingData.products.addAll(resultPlus);
                RamStatic.shared.sellingData.resultPlus.clear();
                RamStatic.shared.sellingData.resultPlus.addAll(resultPlus);

                if (RamStatic.shared.groupProducts.size() > 0) {
                    setOrderVisible(true);
                } else {
                    setOrderVisible(false);
                }

                qtyHandler.sendEmptyMessageDelayed(qtyUpdateWhat, 550);

                // The original total is the sum of each line's getOriginalAmount. For example,
                // lines of 10.00 and 5.00 against an amount of 13.50 show 15.00 struck through.
                // When the totals are equal, the row becomes INVISIBLE, which keeps its space.
                BigDecimal showOriginalAmount = BigDecimal.ZERO;
                for (int i = 0; i < resultPlus.size(); i++) {
                    Product product = (Product) resultPlus.get(i);
                    showOriginalAmount = showOriginalAmount.add(product.getOriginalAmount());
                }

                if (showOriginalAmount.compareTo(RamStatic.shared.sellingData.amount) != 0) {
                    originalPriceTv.setText(CurrencyConfig.currencySymbol + NumberUtils.formatAmount(showOriginalAmount));
                    originalPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    llOriginalPrice.setVisibility(View.VISIBLE);
                } else {
                    originalPriceTv.setText("");
                    llOriginalPrice.setVisibility(View.INVISIBLE);
                }

                // 优惠券是否符合当前商品
                if (ListUtil.isNotEmpty(promotionCoupons)) {
                    // When paidAmount is zero, the coupon is dropped and the handler returns
                    // before the pass-product prompt.
                    if (RamStatic.shared.sellingData.paidAmount.compareTo(BigDecimal.ZERO) == 0) {
                        promotionCoupons = null;
                        RamStatic.shared.sellingData.promotionCoupons = null;
                        return;
                    }


                    // The coupon stays only if its code is among the codes the discount
                    // calculation actually used. Otherwise a message names the code and the coupon
                    // is dropped.
                    List<String> enableCoupons = RamStatic.shared.sellingData.discountResult.getUsedCouponCodes();
                    if (ListUtil.isNotEmpty(enableCoupons)) {
                        if (!enableCoupons.contains(promotionCoupons.get(0).getCode())) {
                            sendMessage(getString(R.string.coupon_can_not_use, promotionCoupons.get(0).getCode()));
                            promotionCoupons = null;
                            RamStatic.shared.sellingData.promotionCoupons = null;
                        }
                    } else {
                        sendMessage(getString(R.string.coupon_can_not_use, promotionCoupons.get(0).getCode()));
                        promotionCoupons = null;
                        RamStatic.shared.sellingData.promotionCoupons = null;
                    }
                }

                showPassProductDialog();


            }
        } else {
            checkProductAdapter.notifyDataSetChanged();
            categoryAdapter.notifyDataSetChanged();
        }
    }

    @com.squareup.otto.Subscribe
    public void onSericeInitedOK(InitEvent event) {
        Logger.debug("DDDDDDDDD onSericeInitedOK");
        int type = event.getType();

        // Event type 0 registers the printers.
        if (type == 0) {
            PrinterRegistry.registerPrinters();
        }

        if (type == 1) {
            event.getStatus();
        }
    }

    /**
     * Clears the saved cashier, the login info, the session cache and the login time. It then
     * opens the cashier login with "from" set to 1 and closes this screen.
     */
    private void logoutToLogin() {
        SettingsStore.saveLoginCashier(null);
        SettingsStore.clearLoginInfo();
        RamStatic.sessionCache.clear();
        RamStatic.cashierData.setLoginDatetime(""); // 清除登陆时间

        Intent intent = new Intent(this, CashierLoginActivity.class);
        intent.putExtra("from", 1);
        startActivity(intent);
        finish();
        RamStatic.cashierLoggedIn = false;
    }


    private LoadingDialog handoverDialog;
    /**
     * Stamped when the handover is confirmed and reused by onLoadingEvent when saving the shift,
     * so the request and the stored record share one end time.
     */
    private String logoutDatetime;


    /**
     * A cashier holding the given permission goes to the full handover screen. Others confirm in a
     * dialog and hand over from here. The confirmed path shows a loading dialog under the handover
     * tag and always ends in a LoadingEvent: the offline and pending-upload cases post status 3 at
     * once, and otherwise the submit reply is turned into an event in onHttpRespond.
     */
    public void goToHandover(SdkCashier loginCashier) {
        Logger.debug("go2Handover");
        if (loginCashier.hasAuth(1369619075620681065L)) {
            ActivityLauncher.openHandover(this);
        } else {
            WarningDialog warningDialog = WarningDialog.newInstanceWithMessageRes(R.string.handover_warning);
            warningDialog.setCallback(new BaseDialogFragment.DialogCallback() {//交班请求
                @Override
                public void onCancelled() {

                }

                @Override
                public void onResult(Intent data) {
                    logoutDatetime = DateUtils.getDateTimeString();
                    String handoverTag = tag + "handover";
                    addHandlerTag(handoverTag);

                    handoverDialog = LoadingDialog.newInstanceWithMsg(handoverTag,
                            ViewHelper.getString(R.string.handover_ing));
                    handoverDialog.showFromActivity(HysMainActivity.this);
                    if (!NetworkUtil.isNetworkAvailable()) {
                        LoadingEvent loadingEvent = new LoadingEvent();
                        loadingEvent.setTag(handoverTag);
                        loadingEvent.setStatus(3);
                        loadingEvent.setMsg(ViewHelper.getString(R.string.offline_handover_success));
                        BusProvider.getInstance().post(loadingEvent);
                    } else {
                        // Unuploaded tickets skip the server handover. The cashier is told that
                        // receipts will upload next time, and the same status 3 as the offline
                        // case is posted.
                        if (DatabaseHelper.getUnuploadedTicketCount() > 0) {
                            sendCodeWithArg(R.string.receipt_update_next_time, 1);
                            LoadingEvent loadingEvent = new LoadingEvent();
                            loadingEvent.setTag(handoverTag);
                            loadingEvent.setStatus(3);
                            loadingEvent.setMsg(ViewHelper.getString(R.string.receipt_update_next_time));
                            BusProvider.getInstance().post(loadingEvent);
                        } else {
                            CashierData currentCashierData = RamStatic.cashierData;
                            HandoverRequest.submitHandover(currentCashierData.getLoginCashier().getUid(), currentCashierData.getRevolvingAmount(), currentCashierData.getLoginDatetime(), logoutDatetime, handoverTag);
                        }
                    }
                }

                @Override
                public void onDismissed() {

                }
            });
            warningDialog.showFromActivity(this);

        }
    }

    /**
     * Acts only on its own registered handover tags. Callback code 1 saves the shift and then the
     * cashier data with flag 1; code 4 does the same with flag 0. Both codes then log out to the
     * cashier login, and other codes do nothing here. A returned session id of -1 skips the
     * cashier data but still logs out.
     */
    @com.squareup.otto.Subscribe
    public void onLoadingEvent(LoadingEvent event) {
        Logger.debug(event);
        String respondTag = event.getTag();
        // 不处理与自己无关的Http请求
        if (!handlerTags.contains(respondTag)) {
            return;
        }

        int status = event.getCallBackCode();
        if (respondTag.contains("handover")) {

            if (status == 1) {
                //保存营业班次
                long sessionId = CashierDataDao.getInstance().saveHandover(1, logoutDatetime);
                if (sessionId > -1) {
                    CashierData.saveCashierData(sessionId, 1);
                }

                logoutToLogin();
            }

            if (status == 4) {
                long sessionId = CashierDataDao.getInstance().saveHandover(1, logoutDatetime);
                if (sessionId > -1) {
                    CashierData.saveCashierData(sessionId, 0);
                }

                logoutToLogin();
            }
        }
    }

    /**
     * 30000 * 4 = 120000 ms without a touch before a deferred category refresh is applied.
     */
    private static final long sessionTimeout = 30000 * 4;

    /**
     * A self-rescheduling idle timer posted on operaLl. Each run opens the ad screen once the time
     * since the last touch is within 500 ms of idleTimeoutMs; otherwise it re-posts itself for the
     * remaining time. For example, a 60000 ms timeout with the last touch 45000 ms ago gives a
     * next delay of 15000 ms. After opening the ad screen, the chain ends.
     */
    private void scheduleIdleCheck(final int delay) {
        operaLl.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The chain stops while the activity is not resumed. onResume starts a new one,
                // but only when funMode is 4.
                if (resumed) {
                    long currentTime = System.currentTimeMillis();

                    //机器闲置的等待时间
                    if (currentTime - lastTouchTime > idleTimeoutMs - 500) {
                        if (idleTimeoutMs != 0) {
                            HysActivityLauncher.startNewAd(HysMainActivity.this);
                        }
                    } else {
                        int nextDelay = (int) (idleTimeoutMs - (currentTime - lastTouchTime));
                        scheduleIdleCheck(nextDelay);
                    }
                }
            }
        }, delay);
    }

    /**
     * Same pattern as the idle timer, using the fixed sessionTimeout. Once the user has been idle
     * long enough it calls refreshCategories, so catalogue updates land only while nobody is
     * touching the screen. If the screen is not resumed, the chain stops without refreshing.
     */
    private void scheduleSessionCheck(final int delay) {
        operaLl.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (resumed) {
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - lastTouchTime > sessionTimeout - 500) {
                        refreshCategories();
                    } else {
                        int nextDelay = (int) (sessionTimeout - (currentTime - lastTouchTime));
                        scheduleSessionCheck(nextDelay);
                    }
                }
            }
        }, delay);
    }

    /**
     * Reloads categories on the UI thread. In mode 3, and only while resumed, zero-stock checking
     * rebinds both category lists and reselects the first category, while plain checking shows a
     * toast and leaves through onTitleLeftClick. In other modes ctgLs gets the new adapter and row
     * 0 is clicked when the list is not empty.
     */
    public void refreshCategories() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (subcategoryPopup != null && subcategoryPopup.isShowing()) {
                    subcategoryPopup.dismiss();
                }

                //加载商品分类
                RamStatic.shared.loadCategories();
                categoryAdapter = new HysCategoryAdapter(HysMainActivity.this);
                if (RamStatic.shared.sellMode == 3) {
                    if (resumed) {
                        if (RamStatic.shared.stockLimitEnabled) {
                            showToast(R.string.check_zero_ctg_or_product_is_updated);
                            hysCtgLs.setAdapter(categoryAdapter);
                            ctgLs.setAdapter(categoryAdapter);
                            selectFirstCategory();
                        } else {
                            showToast(R.string.check_ctg_or_product_is_updated);
                            onTitleLeftClick(null);
                        }
                    }
                } else {
                    ctgLs.setAdapter(categoryAdapter);
                    if (categoryAdapter.getCount() > 0) {
                        ctgLs.performItemClick(null, 0, 0);
                    }
                }
            }
        });
    }

    /**
     * Types 10, 11, 12, 16, 17 and 22 request a category refresh. It runs immediately if the
     * screen has been untouched for almost sessionTimeout; otherwise it runs after the remaining
     * time, and each such event starts its own timer chain. For example, a last touch 30000 ms ago
     * waits 90000 ms. Type 24 sets the grid to 2 columns in big-image mode or 3 otherwise, then
     * refreshes. Type 28 downloads ads on the executor.
     */
    @com.squareup.otto.Subscribe
    public void onRefreshEvent(RefreshEvent event) {
        int type = event.getType();
        Logger.debug("onRefreshEvent type = " + type);

        if (type == 12 || type == 10
                || type == 11 || type == 16
                || type == 17 || type == 22) {

            Logger.debug("onRefreshEvent currentFragment = " + currentFragment);

            long currentTime = System.currentTimeMillis();
            if (currentTime - lastTouchTime > sessionTimeout - 500) {
                refreshCategories();
            } else {
                int delay = (int) (sessionTimeout - (currentTime - lastTouchTime));
                scheduleSessionCheck(delay);
            }
        }

        if (type == 24) {
            // 切换了视图风格
            productGv.setNumColumns(SettingsStore.isBigImageMode() ? 2 : 3);
            refreshCategories();
        }


        if (type == 28) {
            ExecutorHolder.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    downloadAds();
                }
            });
        }

    }

    /**
     * Greys out and disables both checkout buttons, computes the recommended products on a worker
     * thread, then posts 911 so payHandler re-enables them and continues on the main thread. A
     * second tap during the computation finds the buttons disabled.
     */
    private void startCheckout() { //开始结账
        llCheckoutBtn.setAlpha(0.5f);
        llCheckoutBtn.setEnabled(false);

        llCheckoutBtnDiscount.setAlpha(0.5f);
        llCheckoutBtnDiscount.setEnabled(false);

        new Thread(new Runnable() {
            @Override
            public void run() {
                SellingManager.mergedProducts.clear();
                SellingManager.mergedProducts = RamStatic.shared.getRecommendProducts();
                if (payHandler != null) {
                    payHandler.sendEmptyMessage(911);

                }
            }
        }).start();
    }

    /**
     * Name of the method picked in the request-2008 chooser, passed to the QR screen. Request 2001
     * reuses it.
     */
    private String payType = null;
    /**
     * Filled only by hasMultiplePayments. findWxPayName and findAliPayName search it, so they see
     * the methods as of the last hasMultiplePayments call.
     */
    private List<String> payNames = new ArrayList<>(RamStatic.payMethods.size());

    /**
     * Clears the cart with clearSelling(true), zeroes the total text, hides the order panel and
     * redraws every list adapter. It runs after a cancel and after payment screens finish.
     */
    private void resetSale() {
        RamStatic.shared.clearSelling(true);
        qtyAmountTv.setText(CurrencyConfig.currencySymbol + "0.00");
        setOrderVisible(false);
        categoryAdapter.notifyDataSetChanged();
        if (comboAdapter != null) {
            comboAdapter.notifyDataSetChanged();
        }
        if (productAdapter != null) {
            productAdapter.notifyDataSetChanged();
        }

        if (orderAdapter != null) {
            orderAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Uses GONE rather than INVISIBLE, so the hidden panel frees its space.
     */
    private void setOrderVisible(boolean shown) {
        myOrderLl.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    /**
     * Dispatches on the request code. Most branches return, but the payment-related codes 15,
     * 2005, 2004, 2010, 2002, 2001, 2008, 2009 and 92 are tested one after another without
     * returning, so a result can match more than one block, as 2005 with RESULT_OK does.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug("requestCode = " + requestCode + ", resultCode = " + resultCode + ", data = " + data);

        if (requestCode == 7) {
            if (resultCode == RESULT_OK) {
                // The menu result carries the chosen entry index in "menu". An index of -1, or one
                // not listed below, does nothing.
                int resultIndex = data.getIntExtra("menu", -1);
                if (resultIndex > -1) {
                    switch (resultIndex) {
                        case 0: // 交班
                            goToHandover(RamStatic.cashierData.getLoginCashier());
                            break;
                        case 3: // 开卡
                            ActivityLauncher.openCustomerAdd(this);
                            break;
                        case 4: // 上菜
                            ActivityLauncher.openServing(HysMainActivity.this);
                            break;
                        case 5: // 快速建档
                            ActivityLauncher.openProductAdd(this, null);
                            break;
                        case 6:
                            ActivityLauncher.startForResult21(this, new Intent(this, ChooseProductCategoryActivity.class));
                            break;
                        case 7:
                            // Entry 7 switches to zero-stock checking without calling exit() on
                            // the current state first.
                            currentState = checkZeroState;
                            currentState.enter();
                            break;
                        case 17: // 吧台
                            ActivityLauncher.openServing(this);
                            break;
                        case 16://挂台
                            ActivityLauncher.startForResult47(this, new Intent(this, HangTableActivity.class));
                            break;
                        case 12: // 设置
                            // Settings open directly for a cashier whose backend auth is 1. Other
                            // cashiers must pass the AuthDialog for the given permission first.
                            if (RamStatic.cashierData.getLoginCashier().getAuthBackend() == 1) {
                                ActivityLauncher.openSetting(this);
                            } else {
                                AuthDialog authDialog = AuthDialog.newInstance(222220L);
                                authDialog.setCallback(new AuthDialog.AuthCallback() {
                                    @Override
                                    public void onAuthorized(SdkCashier cashier) {
                                        ActivityLauncher.openSetting(HysMainActivity.this);
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                                authDialog.showFromActivity(this);
                            }
                            break;
                    }
                }
            }
            return;
        }

        if (requestCode == 8) {
            if (resultCode == RESULT_OK) {
                // A product chosen in the selection popup. Outside mode 3, target 0 sends it
                // through the current state like a tap, and any other target opens its detail
                // screen for request 9. In mode 3 it opens the check-quantity popup for request 22
                // instead.
                SdkProduct sdkProduct = (SdkProduct) data.getSerializableExtra("chooseProduct");
                if (RamStatic.shared.sellMode != 3) {
                    Product product = new Product(sdkProduct, BigDecimal.ONE);
                    int target = data.getIntExtra("target", 0);
                    if (target == 0) {
                        currentState.onProductPicked(product);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(this, ProductDetailActivity.class);
                        intent.putExtra("product", product);
                        ActivityLauncher.startForResult9(this, intent);
                    }
                } else {
                    Intent intent = new Intent(this, PopProductCheckActivity.class);
                    intent.putExtra("product", new Product(sdkProduct, BigDecimal.ONE));
                    ActivityLauncher.startForResult22(this, intent);
                }
            }
            return;
        }

        if (requestCode == 59) { // 模式切换成功
            if (resultCode == RESULT_OK) {
                // funMode 4 selects the manual sell state. The return value of exit() is
                // ignored, so the switch happens even with items in the cart.
                if (SettingsLoader.funMode == 4) {
                    if (currentState != manualSellState) {
                        currentState.exit();
                    }
                    currentState = manualSellState;
                    currentState.enter();
                } else {
                    if (currentState != sellState) {
                        currentState.exit();
                    }
                    currentState = sellState;
                    currentState.enter();
                }
            } else if (resultCode == 1) { // 需要结束程序重启
                RequestQueue.exit();
                finish();
                Intent intent = new Intent(this, WelcomeActivity.class);
                intent.putExtra("relogin", true);
                ActivityLauncher.startPlainIntent(this, intent);
            }
            return;
        }

        // Result 1 or OK from request 15 clears the sale.
        if (requestCode == 15) {
            if (resultCode == 1 || resultCode == RESULT_OK) {
                resetSale();
            }
        }

        // A 2005 OK result clears the sale here, and the coupon block below handles the same
        // result as well.
        if (requestCode == 2005 && resultCode == RESULT_OK) {
            resetSale();
        }


        // Requests 2004 and 2010 behave alike: OK opens the success screen, -212 opens the failure
        // screen, and any other result does nothing.
        if (requestCode == 2004) {
            if (resultCode == RESULT_OK) {
                HysActivityLauncher.startPaySuccess(HysMainActivity.this);
            } else if (resultCode == -212) {
                HysActivityLauncher.startPayFail(HysMainActivity.this);
            }
        }

        if (requestCode == 2010) {
            if (resultCode == RESULT_OK) {
                HysActivityLauncher.startPaySuccess(HysMainActivity.this);
            } else if (resultCode == -212) {
                HysActivityLauncher.startPayFail(HysMainActivity.this);
            }
        }

        //优惠券
        if (requestCode == 2002 || (requestCode == 2005 && resultCode == RESULT_OK)) { // 2005 OK: paid from the order confirm screen
            // After payment, a validated coupon is consumed through useCoupon and removed from the
            // sale together with the logged-in member, and then the sale is cleared. Request 2002
            // takes this path for any result code.
            if (ListUtil.isNotEmpty(promotionCoupons)) {
                useCoupon(promotionCoupons.get(0));
                promotionCoupons = null;
                RamStatic.shared.sellingData.promotionCoupons = null;
                RamStatic.shared.sellingData.loginMember = null;
            }
            resetSale();
        }

        // Result 0 from request 2001 continues to payment: the nets chooser when nets is enabled,
        // otherwise the QR screen with the previously chosen payType.
        if (requestCode == 2001) {
            if (resultCode == 0) {
                if (SettingsStore.isNetsEnabled()) {
                    HysActivityLauncher.startPayChoose(HysMainActivity.this, 2008, "nets");
                } else {
                    HysActivityLauncher.startPayQrcodeWithConfirm(HysMainActivity.this, null, payType);
                }
            }
        }

        // A price entered on the price screen is saved to the product table and logged in
        // currentPrices with its old and new values. It is then shown on the grid, and one unit is
        // added to the cart. For example, changing 12.00 to 10.00 records old 12.00 and new 10.00.
        if (requestCode == 11) {
            if (resultCode == RESULT_OK) {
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
                applyCurrentPrice(sdkCurrentPrice);
                Product product = new Product(sdkProduct, BigDecimal.ONE);
                cartHelper.dispatch(product);
            }
            return;
        }


        // Request 6 with OK returns to cashier login the same way logoutToLogin does, but without
        // clearing the stored login.
        if (requestCode == 6) {
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent(this, CashierLoginActivity.class);
                intent.putExtra("from", 1);
                startActivity(intent);
                finish();
                RamStatic.cashierLoggedIn = false;
            }
            return;
        }


        // A position of -1 means a new cart line. Any other position replaces the existing cart
        // line at that index.
        if (requestCode == 9) {  //选择商品  查看详情
            if (resultCode == RESULT_OK) {
                int position = data.getIntExtra("position", -1);
                Product product = (Product) data.getSerializableExtra("product");
                if (position == -1) {
                    RamStatic.shared.addProduct(product);
                } else {
                    RamStatic.shared.setProductAt(product, position);
                }
            }
            return;
        }

        // Chooser results map to payment routes. -31 and -21 use the first name in payNames
        // containing the Alipay or WeChat marker, and a missing name shows a settings error. -41,
        // -51, -61 and -81 open the nets payment with different variants, and -71 opens customer
        // pay for request 2009.
        if (requestCode == 2008) {
            if (resultCode == -31) {
                payType = findAliPayName();
                if (payType != null) {
                    HysActivityLauncher.startPayQrcodeWithConfirm(HysMainActivity.this, null, payType);
                } else {
                    sendMessage(getString(R.string.hys_tv_pay_setting_error));
                }
            } else if (resultCode == -21) {
                payType = findWxPayName();
                if (payType != null) {
                    HysActivityLauncher.startPayQrcodeWithConfirm(HysMainActivity.this, null, payType);
                } else {
                    sendMessage(getString(R.string.hys_tv_pay_setting_error));
                }

            } else if (resultCode == -41) {
                HysActivityLauncher.startNetsPay(HysMainActivity.this, null, "nets");
            } else if (resultCode == -51) {
                HysActivityLauncher.startNetsPay(HysMainActivity.this, null, "nets_flash");
            } else if (resultCode == -61) {
                HysActivityLauncher.startNetsPay(HysMainActivity.this, null, "nets_qr");
            } else if (resultCode == -81) {
                HysActivityLauncher.startNetsPay(HysMainActivity.this, null, "cardit_card");
            } else if (resultCode == -71) {
                HysActivityLauncher.startCustomerPay(HysMainActivity.this, null, 2009);
            }
        }

        if (requestCode == 2009 && resultCode == RESULT_OK) {
            HysActivityLauncher.startPaySuccess(HysMainActivity.this);
        }

        // Returning from the second-selection screen, the fly animation runs with the views stored
        // by selectProduct, and then the configured product is dispatched to the cart.
        if (requestCode == 2006) { // 购物车
            if (resultCode == RESULT_OK) {
                flyToCart(productImageView, thumbImageView);

                Product product = (Product) data.getSerializableExtra("product");
                cartHelper.dispatch(product);
            }
            return;
        }

        // Updates the cart group at the returned position. A position of -1 is ignored.
        if (requestCode == 2007) {
            if (resultCode == RESULT_OK) {
                Product product = (Product) data.getSerializableExtra("product");
                int position = data.getIntExtra("position", -1);
                if (position > -1) {
                    RamStatic.shared.updateGroupProduct(product, position);
                }
            }
            return;
        }

        // The counted product is handed to the current state's onProductPicked.
        if (requestCode == 22) {
            // 盘点
            if (resultCode == RESULT_OK) {
                Product product = (Product) data.getSerializableExtra("product");
                currentState.onProductPicked(product);
            }
            return;
        }

        // Result 1 runs the current state's confirm again.
        if (requestCode == 18) {
            if (resultCode == 1) {
                currentState.confirm();
            }
            return;
        }

        if (requestCode == 12) {
            if (resultCode == RESULT_OK) {
                Product product = (Product) data.getSerializableExtra("product");
                RamStatic.shared.addProduct(product);
            }
            return;
        }

        // The mark number entered on the table-number screen is stored in sellingData.modeFlag
        // before checkout starts. This is how the isNoInputEnabled branch of SellState.confirm
        // resumes.
        if (requestCode == 2013) {
            if (resultCode == RESULT_OK) {
                String markno = data.getStringExtra("markNo");
                RamStatic.shared.sellingData.modeFlag = markno;
                startCheckout();
            }
            return;
        }

        // Results from the zero-stock list: OK leaves zero-stock checking for manual selling.
        // Result 1 empties the checked list, re-enters the current state and reselects the first
        // category.
        if (requestCode == 92) {
            if (resultCode == RESULT_OK) { // 退出限定盘点
                currentState.exit();
                currentState = manualSellState;
                currentState.enter();
            } else if (resultCode == 1) { // 重新选择分类
                RamStatic.shared.funProducts.clear();
                currentState.enter();
                selectFirstCategory();
            }
        }

        // Terminal payment result: OK records the sale through checkoutTerminalSale and opens the
        // success screen. Any other result shows the error text from payResultData when data is
        // present.
        if (requestCode == 16841) {
            Logger.debug("resultCode = " + resultCode);
            if (resultCode == RESULT_OK) {
                HysNewPayQrcodeActivity.checkoutTerminalSale(data, null);
                HysActivityLauncher.startPaySuccess(HysMainActivity.this);
            } else if (data != null) {
                sendMessage(((PaymentResult) data.getSerializableExtra("payResultData")).getErrorMsg());
            }
            return;
        }
    }

    /**
     * Setup runs in a fixed order. Binding comes before the theme colours and listeners touch
     * views. RamStatic.shared is replaced with a fresh SellingManager before the states are
     * created and entered, since enter() writes sellMode on it. cartHelper exists before any
     * product can be picked. A restored instance returns right after super.onCreate and sets
     * nothing up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (restored) {
            return;
        }

        setContentView(R.layout.activity_hys_main);
        SettingsLoader.isHysMode = true;
        ButterKnife.bind(this);
        registerBus();

        serialPortNames = getResources().getStringArray(R.array.serial_port);

        ThemeColors.createInstance(this);
        ThemeColors.applyButtonBackground(this, titleBar, llCheckoutBtn, myOrderItemLl);

        RamStatic.shared = new SellingManager();
        RamStatic.shared.externalOrderUid = NumberUtils.generateTimestampId();
        cartHelper = ProductSaleFlow.create(this);


        setOrderVisible(true);
        initStates();
        // funMode 4 starts in manual selling; any other mode starts in normal selling.
        if (SettingsLoader.funMode == 4) {
            currentState = manualSellState;
            currentState.enter();
        } else {
            currentState = sellState;
            currentState.enter();
        }

        // Big-image mode shows 2 columns, otherwise 3.
        productGv.setNumColumns(SettingsStore.isBigImageMode() ? 2 : 3);

        // Category tap in the main list. In mode 3 the combo category at row 0 is refused with a
        // toast. A category with subcategories opens the popup, and its own products still load
        // until a subcategory is picked; without subcategories the subcategory header is hidden.
        // The row is then marked selected and loaded.
        ctgLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {//点击分类
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Logger.debug("ctgLs position = " + position);
                if (RamStatic.shared.sellMode == 3 && position == 0) {
                    if (RamStatic.categoryOptions.get(0).getSdkCategory().getUid() == -998L) { // 组合商品
                        int errMsgId = R.string.combo_can_not_check_zero;
                        // 限定盘点，组合商品不能被盘点
                        if (!RamStatic.shared.stockLimitEnabled) {
                            errMsgId = R.string.combo_can_not_check;
                        }
                        showToast(errMsgId);
                        return;
                    }
                }

                long categoryUid = RamStatic.categoryOptions.get(position).getSdkCategory().getUid();
                List<SdkCategoryOption> subCategories = RamStatic.subCategoryOptions.get(categoryUid);
                if (ListUtil.isNotEmpty(subCategories)) {
                    Logger.debug("showSubcategoryPop");

                    //查看二级分类
                    showSubcategoryPopup(view, position, subCategories);
                } else {
                    productLsHeaderTv.setVisibility(View.GONE);
                }


                categoryAdapter.setSelectedPosition(position);

                loadCategory(position);
            }
        });


        // Same handling for the check-mode category list, except that the refusal always uses the
        // zero-stock message and the check-mode header is updated.
        hysCtgLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {//点击分类
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Logger.debug("ctgLs position = " + position);
                if (RamStatic.shared.sellMode == 3 && position == 0) {
                    if (RamStatic.categoryOptions.get(0).getSdkCategory().getUid() == -998L) { // 组合商品
                        showToast(R.string.combo_can_not_check_zero);
                        return;
                    }
                }

                long categoryUid = RamStatic.categoryOptions.get(position).getSdkCategory().getUid();
                List<SdkCategoryOption> subCategories = RamStatic.subCategoryOptions.get(categoryUid);
                if (ListUtil.isNotEmpty(subCategories)) {
                    Logger.debug("showSubcategoryPop");

                    //查看二级分类
                    showSubcategoryPopup(view, position, subCategories);
                } else {
                    hysProductLsHeaderTv.setVisibility(View.GONE);
                }


                categoryAdapter.setSelectedPosition(position);

                loadCategory(position);
            }
        });

        // Taps in the check list reach selectProduct without views, so no fly animation runs.
        hysProductLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Logger.debug("productLs onItemClick = " + position);
                selectProduct(position, null, null);
            }
        });
        // TYPE_NULL keeps the soft keyboard away, so barcodes arrive as hardware key events ending
        // in Enter.
        keywordEt.setInputType(InputType.TYPE_NULL);
        keywordEt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {//条码搜索
                Logger.debug("setOnKeyListener....keyCode=" + keyCode + "......action=" + event.getAction());
                // The Enter variants are consumed on both down and up, and the search runs on key
                // down only. Manager accounts are refused before any search.
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_CENTER: // fall through
                    case KeyEvent.KEYCODE_ENTER: // fall through
                    case KeyEvent.KEYCODE_NUMPAD_ENTER:
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (RamStatic.shared.isManagerAccountSelling()) {
                                showToast(R.string.manager_account_can_not_sale);
                                return true;
                            }
                            // Quotes, line breaks and spaces are stripped before normalizeKeyword
                            // runs. For example, " 6901'234\n" becomes "6901234" before
                            // normalisation.
                            String barcode = StringUtils.normalizeKeyword(
                                    keywordEt.getText().toString().trim().replace("'", "").replace("\"", "").replace("\n", "").replace("\r", "").trim().replace(" ", "")
                            );
                            if (StringUtils.isNotEmpty(barcode)) {
                                searchByKeyword(barcode);
                            }
                        }
                        return true;
                    default:
                        break;
                }
                return false;
            }
        });
        resetKeywordFocus();
        initProductClickListener();
        // 加载商品分类
        RamStatic.shared.loadCategories();
        categoryAdapter = new HysCategoryAdapter(this);
        ctgLs.setAdapter(categoryAdapter);
        setSystemUiListener();

        RamStatic.cashierLoggedIn = true;


        // Long-pressing the title bar asks the current state to exit through onExitRequest.
        // Returning false leaves the long press unconsumed.
        titleBar.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onExitRequest();
                return false;
            }
        });

        // The order list is a vertical grid with two columns and fixed spacing decorations.
        orderLayoutManager = new GridLayoutManager(this, 2);
        orderLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        orderListRv.setLayoutManager(orderLayoutManager);
        orderListRv.setHasFixedSize(true);
        orderListRv.addItemDecoration(new SpaceItemDecoration(ViewHelper.getDimen(R.dimen.hys_order_rv_space)
                , 0, 0, ViewHelper.getDimen(R.dimen.hys_order_rv_bottom_space)));

        orderAdapter = new GroupProductAdapter(HysMainActivity.this, productClickListener);
        orderListRv.setAdapter(orderAdapter);


    }


    /**
     * Clicks the first category, or warns that there are no products. It then hides the order
     * panel and starts the ad download on the executor before the base init runs.
     */
    @Override
    protected boolean shouldInit() {
        if (categoryAdapter.getCount() > 0) {
            ctgLs.performItemClick(null, 0, 0);
        } else {
            WarningDialog warningDialog = WarningDialog.newInstanceWithMessageRes(R.string.product_empty_hint);
            warningDialog.setSingleButton(true);
            warningDialog.showFromActivity(this);
        }

        setOrderVisible(false);
        ExecutorHolder.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                downloadAds();
            }
        });


        return super.shouldInit();
    }

    /**
     * Chooses the checkout bar with or without the discount button from settings. When needRefresh
     * is set, it clears the flag if the network state is 1 and shows the net warning otherwise. It
     * then registers with RequestQueue, and onPause unregisters.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (SettingsStore.isHysDiscountEnabled()) {
            llWithoutDiscount.setVisibility(View.GONE);
            llDiscount.setVisibility(View.VISIBLE);
        } else {
            llWithoutDiscount.setVisibility(View.VISIBLE);
            llDiscount.setVisibility(View.GONE);
        }

        // Only funMode 4 hides the system bars, starts the idle timer and sets the kiosk
        // title.
        if (SettingsLoader.funMode == 4) {
            Intent intent = new Intent();
            intent.setAction("com.outform.hidebar");
            sendBroadcast(intent);
            applyImmersiveMode();
            updateIdleTimeout();
            // The idle timer restarts from the current time on every resume, so time spent on
            // other screens does not count as idle.
            if (idleTimeoutMs > 0) {
                lastTouchTime = System.currentTimeMillis();
                scheduleIdleCheck(idleTimeoutMs);
            }
            if (RamStatic.shared.stockLimitEnabled) {
                titleTv.setText(R.string.menu_product_check_zero);
            } else if (RamStatic.loginAccount != null && RamStatic.loginAccount.getCompany() != null) {
                titleTv.setText(RamStatic.loginAccount.getCompany());
            }
        }

        if (needRefresh) { // 如果需要刷新
            if (ServiceState.getNetState() == 1) {
                needRefresh = false;
            } else {
                NetWarningDialog.newInstance()
                        .showFromActivity(this);
            }
        }

        RequestQueue.setCurrentActivity(this);
    }

    /**
     * Manual selling behaves like normal selling, but enter also resets the displayed total, and
     * exit is stricter.
     */
    class ManualSellState extends SellState {
        @Override
        public void enter() {
            super.enter();
            RamStatic.shared.sellMode = 1;
            qtyAmountTv.setText(CurrencyConfig.currencySymbol + "0.00");
        }

        @Override
        public boolean exit() {
            // A non-empty cart blocks leaving. Outside funMode 4 the exit is allowed. In
            // funMode 4 it always returns false and the menu opens through the auth dialog.
            if (RamStatic.shared.sellingData.resultPlus.size() > 0) {
                showToast(R.string.hys_tv_selling_warning);
            } else if (SettingsLoader.funMode != 4) {
                return true;
            } else {
                AuthDialog authDialog = AuthDialog.newInstance(-1L);
                authDialog.setCallback(new AuthDialog.AuthCallback() {
                    @Override
                    public void onAuthorized(SdkCashier cashier) {
                        ActivityLauncher.openMenu(HysMainActivity.this);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                authDialog.showFromActivity(HysMainActivity.this);
            }
            return false;
        }
    }


    /**
     * Stock checking in mode 3. Picks are saved and collected in RamStatic.shared.funProducts,
     * confirm opens the checked-product list, and exit returns to mode 1 with the selling layout
     * restored.
     */
    class CheckModeState implements ProductActionListener {
        @Override
        public void enter() {
            RamStatic.shared.sellMode = 3;
            titleTv.setText(R.string.menu_product_check);
            leftIv.setVisibility(View.VISIBLE);
            rightTv.setVisibility(View.VISIBLE);
            hysOperaLl.setVisibility(View.VISIBLE);

            // A fresh category adapter is bound to the check-mode list, which selectFirstCategory
            // and refreshCategories later click.
            categoryAdapter = new HysCategoryAdapter(HysMainActivity.this);
            hysCtgLs.setAdapter(categoryAdapter);
        }

        @Override
        public boolean exit() {
            // Restores mode 1, the company title, the main categories and fresh adapters, and
            // hides the check-only controls. It always allows the exit.
            RamStatic.shared.sellMode = 1;

            if (RamStatic.loginAccount != null && RamStatic.loginAccount.getCompany() != null) {
                titleTv.setText(RamStatic.loginAccount.getCompany());
            }
            RamStatic.shared.loadCategories();
            leftIv.setVisibility(View.GONE);
            rightTv.setVisibility(View.GONE);
            hysOperaLl.setVisibility(View.GONE);
            categoryAdapter = new HysCategoryAdapter(HysMainActivity.this);
            ctgLs.setAdapter(categoryAdapter);
            checkProductAdapter = new CheckProductAdapter(activeInstance);
            hysProductLs.setAdapter(checkProductAdapter);
            return true;
        }


        @Override
        public void onProductPicked(Product product) {
            // The product is saved and added to funProducts. onCaculateEvent(null) then only
            // redraws the lists, which works because mode 3 takes the branch that never reads the
            // event.
            RamStatic.shared.saveFunProduct(product);
            RamStatic.shared.addFunProduct(product);

            onCaculateEvent(null);
        }

        @Override
        public void confirm() {
            // With a non-empty list, zero-stock checking opens its own list, and plain checking
            // opens the list for the selected category.
            if (ListUtil.isNotEmpty(RamStatic.shared.funProducts)) {
                if (RamStatic.shared.stockLimitEnabled) {
                    ActivityLauncher.openCheckZeroProductList(HysMainActivity.this);
                } else {
                    ActivityLauncher.openCheckProductList(HysMainActivity.this, selectedCategory.getSdkCategory().getUid());
                }
            } else {
                int warningId = R.string.check_car_empty;
                if (RamStatic.shared.stockLimitEnabled) {
                    warningId = R.string.check_zero_car_empty;
                }
                showToast(warningId);
            }
        }
    }


    /**
     * Zero-stock checking. enter sets stockLimitEnabled, refreshes local stock when the last sync
     * is more than 300000 ms old, reloads the categories and then runs CheckModeState.enter. exit
     * clears the flag and the checked list and drops both check tables before the base exit.
     */
    class CheckZeroState extends CheckModeState {
        @Override
        public void enter() {
            RamStatic.shared.stockLimitEnabled = true;
            titleTv.setText(R.string.menu_product_check_zero);
            // For example, after a sync at time t, any entry before t + 300000 reuses it. A later
            // entry shows loading and downloads stock again starting from stockSyncId.
            if (System.currentTimeMillis() - StockTakingRequest.lastSyncId > 300000) {
                showLoadingDefault();
                StockTakingRequest.closeProductUidCursor();
                stockManager.prepareStockUpdate();
                refreshStock();
            }

            RamStatic.shared.loadCategories();
            selectFirstCategory();
            super.enter();
        }

        @Override
        public boolean exit() {
            RamStatic.shared.stockLimitEnabled = false;
            RamStatic.shared.funProducts.clear();
            clearCheckData(-999);
            super.exit();
            return true;
        }

        @Override
        public void confirm() {
            if (ListUtil.isNotEmpty(RamStatic.shared.funProducts)) {
                ActivityLauncher.openCheckZeroProductList(HysMainActivity.this);
            } else {
                showToast(R.string.check_zero_car_empty);
            }
        }
    }

    /**
     * Requests one stock page starting from stockSyncId and registers the update-stock tag.
     * onHttpRespond calls back here for each following page.
     */
    private void refreshStock() {
        StockTakingRequest.updateStock(tag, stockSyncId);
        String stockTag = tag + "update-stock";
        addHandlerTag(stockTag);
        Logger.debug("onHttpRespond 00 data = " + stockTag);
    }

    private final int minSellInterval = 1000;

    private long lastSellTime = 0;

    /**
     * Returns true only when 0 < elapsed < 1000 ms. lastSellTime starts at 0, so before any pick
     * the elapsed time is huge and the result is false.
     */
    private boolean isSellTooFast() {//快速销售
        long sinceLastSell = System.currentTimeMillis() - lastSellTime;
        Logger.debug("HysMainActivity......timeD=" + sinceLastSell);
        return 0 < sinceLastSell && sinceLastSell < minSellInterval;
    }


    /**
     * Rebuilds payNames from RamStatic.payMethods and reports whether there are at least two.
     */
    private boolean hasMultiplePayments() {
        payNames.clear();
        for (int i = 0; i < RamStatic.payMethods.size(); i++) {
            SdkCustomerPayMethod payMethod = RamStatic.payMethods.get(i);
            String name = payMethod.getName();
            Logger.debug("payName....." + name);
            payNames.add(name);
        }
        return payNames.size() > 1;
    }

    /**
     * Returns the first name in payNames containing either WeChat marker, or null when none does.
     */
    private String findWxPayName() {
        for (int i = 0; i < payNames.size(); i++) {
            String name = payNames.get(i);
            if (name.contains("微信") || name.contains("WxPay")) {
                return name;
            }
        }
        return null;
    }

    /**
     * Returns the first name in payNames containing either Alipay marker, or null when none does.
     */
    private String findAliPayName() {
        for (int i = 0; i < payNames.size(); i++) {
            String name = payNames.get(i);
            if (name.contains("支付宝") || name.contains("AliPay")) {
                return name;
            }
        }
        return null;
    }


    /**
     * Writes one check row per product with its counted quantity and unit, then one history record
     * for the category with state 0. The record also goes into RamStatic.checkHistories, replacing
     * an entry that is equal to it or being appended otherwise.
     */
    private void saveCheckHistory(long categoryUid, List<Product> products) { //保存盘点记录
        StockTakingCheckDao productCheckDao = StockTakingCheckDao.getInstance();
        for (Product product : products) { //保存数据库
            SdkProduct sdkProduct = product.getSdkProduct();
            SdkProductCK sdkProductCK = new SdkProductCK(sdkProduct, sdkProduct.getSdkCategory().getUid());
            sdkProductCK.setUpdateStock(product.getQty());
            sdkProductCK.setProductUnitUid(product.getProductUnitUid());
            sdkProductCK.setProductUnitName(product.getProductUnitName());
            sdkProductCK.setUpdateUnitName(product.getProductUnitName());
            productCheckDao.insert(sdkProductCK);
        }


        SdkProductCheckHistory sdkProductCheckHistory = new SdkProductCheckHistory();
        sdkProductCheckHistory.setCategoryUid(categoryUid);
        sdkProductCheckHistory.setDatetime(DateUtils.getDateTimeString());
        sdkProductCheckHistory.setState(0);
        CheckHistoryDao.getInstance().insert(sdkProductCheckHistory);
        int index = RamStatic.checkHistories.indexOf(sdkProductCheckHistory);
        if (index == -1) {
            RamStatic.checkHistories.add(sdkProductCheckHistory);
        } else {
            RamStatic.checkHistories.set(index, sdkProductCheckHistory);
        }
    }

    /**
     * Groups funProducts by category uid and saves one history per category. For example, products
     * in categories 5, 5 and 8 produce two histories. It then clears the cart lines and the
     * checked list. With nothing checked, it drops the check tables instead.
     */
    private void saveCheckProducts() {
        if (RamStatic.shared.funProducts.size() > 0) {
            HashMap<Long, List<Product>> map = new HashMap<>();
            for (Product product : RamStatic.shared.funProducts) {
                long categoryUid = product.getSdkProduct().getSdkCategory().getUid();
                List<Product> products = map.get(categoryUid);
                if (products == null) {
                    products = new ArrayList<>();
                }
                products.add(product);
                map.put(categoryUid, products);
            }

            for (long categoryUid : map.keySet()) {
                List<Product> products = map.get(categoryUid);
                saveCheckHistory(categoryUid, products);
            }


            RamStatic.shared.sellingData.products.clear();
            RamStatic.shared.funProducts.clear();
        } else {
            clearCheckData(-999);
        }
    }

    /**
     * Only the value -999 does anything: both check tables are dropped and recreated empty. Any
     * other uid leaves the tables untouched.
     */
    private void clearCheckData(long categoryUid) {//清除
        StockTakingCheckDao productCheckDao = StockTakingCheckDao.getInstance();
        if (categoryUid == -999) {
            DatabaseHelper.getDatabase().execSQL("DROP TABLE IF EXISTS product_check");
            DatabaseHelper.getDatabase().execSQL("DROP TABLE IF EXISTS checkHistory");
            productCheckDao.createTable();
            CheckHistoryDao.getInstance().createTable();
        }
    }


    /**
     * Handles a product tap. In mode 3 it opens the check-quantity popup. Otherwise it searches
     * the tapped product's barcode, or attribute5, and acts on the number of hits. The icon and
     * image views only feed the fly animation and may be null.
     */
    private void selectProduct(final int position, ImageView productIconView, ImageView productImageView) {
        // Taps less than 30 ms apart are ignored.
        if (System.currentTimeMillis() - lastClickTime < 30) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        // The combo category sits at index 0 when present, so a tap while it is selected and combo
        // groups are loaded goes to onComboItemClick.
        if (selectedCategory == RamStatic.categoryOptions.get(0) && ListUtil.isNotEmpty(comboGroups)) {
            onComboItemClick(position);
            return;
        }
        Product product = products.get(position);
        final SdkProduct sdkProduct = product.getSdkProduct();

        if (RamStatic.shared.sellMode == 3) {
            Intent intent = new Intent(this, PopProductCheckActivity.class);

            Product checkProduct = new Product(sdkProduct, null);


            // Reuses the already-checked line for this product if one exists, so the popup shows
            // its counted quantity. Otherwise a new line with a null quantity is passed.
            for (Product p : RamStatic.shared.funProducts) {
                if (p.getSdkProduct().equals(sdkProduct)) {
                    checkProduct = p;
                    break;
                }
            }

            intent.putExtra("product", checkProduct);
            ActivityLauncher.startForResult22(this, intent);
            return;
        }
        final String barcode = sdkProduct.getFirstPartBarcode();

        final Product p = new Product(sdkProduct, BigDecimal.ONE);
        p.setShowBarcode(barcode);

        Cursor cursor;
        int searchType;
        // When attribute5 is set, it is searched with type 5 instead of applying the barcode rule.
        if (!TextUtils.isEmpty(sdkProduct.getAttribute5())) {
            searchType = 5;
            cursor = productDb.searchProductsCursorDefault(sdkProduct.getAttribute5(), 5, RamStatic.shared.sellMode);
        } else {
            if (!barcode.contains("-")) {
                searchType = 4;
            } else {
                searchType = 1;
            }

            cursor = productDb.searchProductsCursorDefault(barcode, searchType, RamStatic.shared.sellMode);
        }

        if (cursor != null) {
            // A single hit is picked through the current state. Products needing a second
            // selection keep their views for the animation after request 2006, and other products
            // fly to the cart at once if they are in stock. No hit does nothing except close the
            // cursor.
            if (cursor.getCount() > 1) { // 按条码搜到多个，弹框
                Intent intent = new Intent(HysMainActivity.this, PopProductSelectActivity.class);
                intent.putExtra("preBarcode", barcode);
                intent.putExtra("attribute5", sdkProduct.getAttribute5());
                intent.putExtra("searchType", searchType);
                ActivityLauncher.openPopProductSelect(HysMainActivity.this, intent);
            } else if (cursor.getCount() == 1) { // 搜到结果只有一个

                currentState.onProductPicked(p);

                if (!product.tagHas2Select()) {
                    if (RamStatic.shared.checkProductStock(p)) {
                        // 点击商品后，直接飞入车里
                        flyToCart(productIconView, productImageView);
                    }
                }
                if (product.tagHas2Select()) {
                    // The views are stored crosswise so that the later call
                    // flyToCart(productImageView, thumbImageView) receives them in the same order
                    // as the direct call above.
                    this.productImageView = productIconView;
                    this.thumbImageView = productImageView;
                }
            }
            cursor.close();
        }
    }

    /**
     * Removes one unit of the tapped product from the cart, or a whole combo group in the combo
     * category, and then recalculates discounts. With no matching line, only the recalculation
     * runs.
     */
    private void reduceProduct(int position) {
        long categoryUid = selectedCategory.getSdkCategory().getUid();
        // For a combo, the first group line whose main product is null and whose group uid equals
        // the combo's rule uid is removed. Its removal runs inside removeGroup, so this method
        // returns without its own recalculation.
        if (categoryUid == -998L) { // 组合商品
            if (ListUtil.isNotEmpty(comboGroups)) {
                SdkPromotionComboGroup comboGroup = comboGroups.get(position);
                int size = RamStatic.shared.groupProducts.size();
                for (int i = 0; i < size; i++) {
                    GroupProduct groupProduct = RamStatic.shared.groupProducts.get(i);
                    if (groupProduct.getMainProduct() == null) {
                        Long groupUid = groupProduct.getGroupUid();
                        if (groupUid != null && groupUid.longValue() == comboGroup.getSdkPromotionRule().getUid()) {
                            RamStatic.shared.removeGroup(i, true);
                            return;
                        }
                    }
                }
            }
            return;
        }
        Product product = products.get(position);
        List<Product> saleProducts = RamStatic.shared.sellingData.products;
        int delPosition = -1;
        int firstPosition = -1;
        for (int i = 0; i < saleProducts.size(); i++) {
            Product saleProduct = saleProducts.get(i);
            // && binds tighter than ||: a line matches either when the product has variants and
            // the line's barcode contains the shown barcode, or when it is the same product.
            if (product.isHasMore() && saleProduct.getSdkProduct().getBarcode().contains(product.getShowBarcode())
                    || saleProduct.isSameProduct(product)) {
                // 优先减少没有备注和口味的同款商品
                if (StringUtils.isNullOrEmpty(saleProduct.getRemarks())
                        && (saleProduct.getTags() == null || saleProduct.getTags().size() == 0)) {
                    Logger.debug("GGGGG delPosition = " + i);
                    delPosition = i;
                    break;
                }
                if (firstPosition == -1) {
                    Logger.debug("GGGGG firstPosition = " + i);
                    firstPosition = i;
                }
            }
        }
        // If every match carries remarks or tags, the first match is used. For example, lines [A
        // with a remark, B, A with tags] tapped on A reduce index 0.
        if (delPosition == -1 && firstPosition != -1) {
            delPosition = firstPosition;
        }
        Logger.debug("GGGGGG delPosition = " + delPosition);
        if (delPosition != -1) {
            Product delProduct = saleProducts.get(delPosition);
            Logger.debug("GGGGGG delProduct = " + delProduct.getQty());
            // A quantity of 1 or less removes the line. A larger quantity is reduced by one, for
            // example 3 becomes 2.
            if (delProduct.getQty().compareTo(BigDecimal.ONE) <= 0) {
                saleProducts.remove(delPosition);
            } else {
                delProduct.setQty(delProduct.getQty().subtract(BigDecimal.ONE));
                saleProducts.set(delPosition, delProduct);
            }
        }
        RamStatic.shared.recalculateDiscount();
    }

    /**
     * Clicks the first real category in the check-mode list. That is row 1 when row 0 is the combo
     * category and a second row exists, and row 0 otherwise. An empty list does nothing.
     */
    private void selectFirstCategory() {
        if (RamStatic.categoryOptions.size() > 0) {
            if (RamStatic.categoryOptions.get(0).getSdkCategory().getUid() == -998L) {
                if (categoryAdapter.getCount() > 1) {
                    hysCtgLs.performItemClick(null, 1, 0);
                }
            } else {
                hysCtgLs.performItemClick(null, 0, 0);
            }
        }
    }

    @Override
    public void onUserInteraction() {
        Logger.debug("ActivityMain onUserInteraction");
        // Every touch or key press resets both the idle-ad timer and the category-refresh timer.
        lastTouchTime = System.currentTimeMillis();
        super.onUserInteraction();
    }

    @Override
    protected void onPause() {
        super.onPause();
        RequestQueue.clearCurrentActivity();
    }

    /**
     * Runs on the title long-press. After a successful exit, manual selling opens the menu, plain
     * checking saves its counts and opens the category chooser, and normal or zero-stock states
     * switch to manual selling.
     */
    private void onExitRequest() {
        // exit() returning false keeps the current state. In manual sell with funMode 4,
        // exit() instead opens the menu after authorisation.
        if (currentState.exit()) {
            if (currentState == manualSellState) {
                ActivityLauncher.openMenu(this);
            } else if (currentState == checkModeState) {
                saveCheckProducts();
                ActivityLauncher.startForResult21(this, new Intent(this, ChooseProductCategoryActivity.class));
            } else {
                currentState = manualSellState;
                currentState.enter();
            }
        }
    }

    /**
     * Releasing the serial port here stops the reader thread together with the screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseSerialPort();
    }

    /**
     * Settings index 0 to 4 maps to 30 s, 60 s, 3 min, 5 min and 10 min. Index 5 gives 0, which
     * turns the idle timer off, and any other index falls back to 60 s.
     */
    private void updateIdleTimeout() {
        switch (SettingsStore.getWaitTimeIndex()) {
            case 0:
                idleTimeoutMs = 30000;
                break;
            case 1:
                idleTimeoutMs = 60000;
                break;
            case 2:
                idleTimeoutMs = 180000;
                break;
            case 3:
                idleTimeoutMs = 300000;
                break;
            case 4:
                idleTimeoutMs = 600000;
                break;
            case 5:
                idleTimeoutMs = 0;
                break;
            default:
                idleTimeoutMs = 60000;
        }
    }

    /**
     * Interrupts the reader thread and closes the port. serialPort is set to null so that a later
     * openSerialPort starts clean.
     */
    private void releaseSerialPort() {
        if (serialReader != null) {
            serialReader.interrupt();
        }

        if (serialPort != null) {
            serialPort.close();
            serialPort = null;
        }

        serialPort = null;
    }

    /**
     * Asks once whether to use pass products, but only while resumed and while
     * usePassProductOption is still 0. It asks only if some cart line carries a pass-product cost.
     * Confirming sets the option to 1. Cancelling or dismissing sets it to -1 and recalculates.
     * Either answer moves the option off 0, so later cart events do not ask again.
     */
    public void showPassProductDialog() {
        Logger.debug("chl", "========showPassProductUseDialog==========");
        if (resumed && RamStatic.shared.sellingData.usePassProductOption == 0) {
            boolean showDialog = false;
            for (Product product : RamStatic.shared.sellingData.resultPlus) {
                if (product.getSdkCustomerPassProductCost() != null) {
                    showDialog = true;
                    break;
                }
            }

            if (showDialog) {
                WarningDialog warningDialog = WarningDialog.newInstanceWithMessageRes(R.string.confirm_use_pass_product);
                warningDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                    @Override
                    public void onCancelled() {
                        RamStatic.shared.sellingData.usePassProductOption = -1;
                        RamStatic.shared.recalculateDiscount();
                    }

                    @Override
                    public void onResult(Intent data) {
                        RamStatic.shared.sellingData.usePassProductOption = 1;
                    }

                    @Override
                    public void onDismissed() {
                        RamStatic.shared.sellingData.usePassProductOption = -1;
                        RamStatic.shared.recalculateDiscount();
                    }
                });
                warningDialog.showFromActivity(activeInstance);
            }
        }
    }

    /**
     * Sends the command frames once, in order, with a 200 ms pause after each. It returns at once
     * when no output stream is set.
     */
    private class SerialWriterThread extends Thread {

        @Override
        public void run() {
            super.run();

            try {
                if (serialOutput == null) {
                    return;
                }

                serialOutput.write(serialCmdOpen);
                Thread.sleep(200);
                serialOutput.write(serialCmdDisplay);
                Thread.sleep(200);
                serialOutput.write(serialCmdClear);
                Thread.sleep(200);
                serialOutput.write(serialCmdClose);
                Thread.sleep(200);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Loads the category at position into selectedCategory. The combo category, uid -998, fills
     * the grid with combo groups minus the hidden ones. Any other category loads its products into
     * RamStatic.showProducts and binds the product grid, or the check list in mode 3.
     */
    private void loadCategory(int position) {
        selectedCategory = RamStatic.categoryOptions.get(position);
        if (selectedCategory.getSdkCategory().getUid() == -998L) {
            comboGroups = new ArrayList<>(RamStatic.shared.comboGroups.size());
            // The hidden list is a comma-separated string of rule uids. For example, "12,34" hides
            // the groups whose rule uid is 12 or 34.
            String comboIgnoreGroupStr = PreferenceUtils.getString(this, PreferenceUtils.promotionHide);
            if (!StringUtils.isNullOrEmpty(comboIgnoreGroupStr)) {
                String[] comboIgnoreGroupArr = comboIgnoreGroupStr.split(",");
                for (SdkPromotionComboGroup comboGroup : RamStatic.shared.comboGroups) {
                    boolean isFound = false;
                    for (int i = 0; i < comboIgnoreGroupArr.length; i++) {
                        if (comboIgnoreGroupArr[i].equals(comboGroup.getSdkPromotionRule().getUid() + "")) {
                            isFound = true;
                            break;
                        }
                    }

                    if (!isFound) {
                        comboGroups.add(comboGroup);
                    }
                }
            } else {
                // With nothing hidden, comboGroups is the same list object as
                // RamStatic.shared.comboGroups, not a copy.
                comboGroups = RamStatic.shared.comboGroups;
            }

            comboAdapter = new HysComboGroupAdapter(this, comboGroups, productClickListener);
            productGv.setAdapter(comboAdapter);
        } else {

            //分类加载
            RamStatic.shared.loadCategoryProducts(selectedCategory, RamStatic.shared.sellMode);
            // products now points at RamStatic.showProducts, which loadCategoryProducts filled.
            // Tap positions from the grid index this list.
            products = RamStatic.showProducts;
            Logger.debug("result.size = " + products.size());
            Logger.debug("TTTTTTT currentMode = " + RamStatic.shared.sellMode);
            if (RamStatic.shared.sellMode != 3) {//非盘点
                productAdapter = new MainProductAdapter(HysMainActivity.this, products, productClickListener);
                productGv.setAdapter(productAdapter);
            } else {
                checkProductAdapter = new CheckProductAdapter(HysMainActivity.this);
                hysProductLs.setAdapter(checkProductAdapter);
            }
        }
    }

    /**
     * Shows the subcategory list beside the tapped category row, vertically centred on it and with
     * its arrow pointing at it. It is shifted down if it would reach under the status bar and
     * shifted up if it would pass the bottom limit. Picking an entry titles the product header
     * "parent > child" and loads the child through selectCategory. A null row view does nothing.
     */
    private void showSubcategoryPopup(final View rootView, final int categoryIndex, final List<SdkCategoryOption> subCategories) {//二级分类
        Logger.debug("showSubcategoryPop rootView = " + rootView);
        if (rootView == null) {
            return;
        }

        int[] rootViewXY = new int[2];
        rootView.getLocationOnScreen(rootViewXY);
        Logger.debug("rootViewXY = " + rootViewXY[0] + ", " + rootViewXY[1]);

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.hys_pop_subcategory, null, false);
        popupView.measure(0, 0);

        final ImageView arrowIv = popupView.findViewById(R.id.arrow_iv);
        ListView ls = popupView.findViewById(R.id.subcategory_lv);
        ls.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                subcategoryPopup.dismiss();
                SdkCategoryOption firstC = RamStatic.categoryOptions.get(categoryIndex);
                String firstCName = firstC.geteShopDisplayName();
                if (StringUtils.isNullOrEmpty(firstCName)) {
                    firstCName = firstC.getSdkCategory().getName();
                }


                //二级分类
                final SdkCategoryOption secondC = subCategories.get(position);
                String secondCName = secondC.geteShopDisplayName();
                if (StringUtils.isNullOrEmpty(secondCName)) {
                    secondCName = secondC.getSdkCategory().getName();
                }

                if (RamStatic.shared.sellMode == 3) {//盘点
                    hysProductLsHeaderTv.setText(firstCName + " > " + secondCName);
                    hysProductLsHeaderTv.setVisibility(View.VISIBLE);
                } else {
                    productLsHeaderTv.setText(firstCName + " > " + secondCName);
                    productLsHeaderTv.setVisibility(View.VISIBLE);
                }


                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        selectCategory(secondC);
                    }
                });
            }
        });

        ls.setAdapter(new HysSubCategoryAdapter(this, subCategories));

        // The height is one row height plus 1 per entry, plus 1.5. For example, with a row height
        // of 60 and 3 entries, 61 * 3 + 1.5 = 184.5, truncated to 184. More than 4 entries are
        // capped at the height of 4.
        int popupWindowHeight = (int) ((1 + ViewHelper.getDimen(R.dimen.main_ctg_mini_height)) * subCategories.size() + 1.5f);

        // 最多显示4个二级分类的高度
        if (subCategories.size() > 4) {
            popupWindowHeight = (int) ((1 + ViewHelper.getDimen(R.dimen.main_ctg_mini_height)) * 4 + 1.5f);
        }
        Logger.debug("popupWindowHeight = " + popupWindowHeight);
        // showAsDropDown places the popup below the row, so moving up by half the row plus half
        // the popup centres it on the row.
        int yOff = -rootView.getHeight() / 2;
        yOff = yOff - popupWindowHeight / 2;

        int statusBarHeight = KeyboardUtil.getStatusBarHeight(this);
        int rootCenterY = rootViewXY[1] + rootView.getHeight() / 2;
        int rootTop = rootCenterY - popupWindowHeight / 2;

        // When the centred popup would start above the status bar, it is pushed down by the
        // difference. For example, a row centre at 140 with a 184-high popup gives a top of 48,
        // and with a 50 px status bar it moves down by 92 - 140 + 50 = 2.
        if (rootTop < statusBarHeight) {
            int translationY = popupWindowHeight / 2 - rootCenterY + statusBarHeight;
            yOff = yOff + translationY;
        }
        int screenWidth = KeyboardUtil.getNavigationBarHeight(HysMainActivity.this);
        int screenHeight = KeyboardUtil.getScreenSize(HysMainActivity.this).y;

        // The arrow starts at the popup's middle and moves opposite to any shift, so it stays
        // level with the row.
        int arrowMT = popupWindowHeight / 2 - arrowIv.getMeasuredHeight() / 2;
        if (rootTop < statusBarHeight) {//父布局 顶部
            arrowMT = arrowMT - (statusBarHeight - rootTop);
        }
        int rootBottom = rootCenterY + popupWindowHeight / 2;
        // The bottom limit is the screen height minus the value from getNavigationBarHeight. A
        // popup reaching past it is moved up by the overshoot.
        int bottomSetting = screenHeight - screenWidth;


        if (rootBottom > bottomSetting) {
            int translationY = rootBottom - bottomSetting;
            yOff = yOff - translationY;

            if (rootCenterY + arrowIv.getMeasuredHeight() / 2 > bottomSetting) {
                arrowMT = arrowMT + (popupWindowHeight / 2 - arrowIv.getMeasuredHeight() / 2);
            } else {
                arrowMT = arrowMT + (popupWindowHeight / 2 - (bottomSetting - rootCenterY));
            }
            Logger.debug("arrowTopMargin = " + arrowMT);
        }

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) arrowIv.getLayoutParams();
        lp.topMargin = arrowMT;
        arrowIv.setLayoutParams(lp);
        subcategoryPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, popupWindowHeight);
        subcategoryPopup.setBackgroundDrawable(new ColorDrawable(ViewHelper.getColor(R.color.transparent)));
        subcategoryPopup.setOutsideTouchable(true);
        subcategoryPopup.setFocusable(false);

        int entitlementX = ViewHelper.getDimen(R.dimen.hys_pop_margin_left);
        subcategoryPopup.showAsDropDown(rootView, entitlementX, yOff);
    }


    /**
     * Posted to ctgLs's message queue so it runs after the current event finishes. It clears the
     * search field and gives it focus for the next scanned barcode.
     */
    private void resetKeywordFocus() {
        // 重置搜索栏焦点
        ctgLl.post(new Runnable() {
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

    /**
     * Created in onCreate by ProductSaleFlow.create. Picks and returned products go into the cart
     * through its dispatch method.
     */
    private ProductSaleFlow cartHelper;

    /**
     * Animates a copy of the product image from the tapped icon to the cart icon along a curve,
     * shrinking it to nothing over 600 ms. The copy is added to rlMain and removed when the
     * animation ends. It does nothing if either view is null.
     */
    private void flyToCart(final ImageView productIconView, ImageView productImageView) {

        if (productIconView == null || productImageView == null) {
            return;
        }


        final ImageView imgTemp = new ImageView(HysMainActivity.this);
        // mutate() on a new drawable from the constant state keeps the animated copy's changes off
        // the image still shown in the grid.
        imgTemp.setImageDrawable(productImageView.getDrawable().getConstantState().newDrawable().mutate());
        RelativeLayout.LayoutParams r = new RelativeLayout.LayoutParams(productImageView.getWidth(), productImageView.getHeight());
        rlMain.addView(imgTemp, r);
        // 控件左上角在窗口中的坐标
        int[] parent = new int[2];//装载view的container
        rlMain.getLocationInWindow(parent);
        int[] sStart = new int[2];//飞入icon
        productIconView.getLocationInWindow(sStart);
        int[] sEnd = new int[2];
        carIv.getLocationInWindow(sEnd);//购物车位置
        // The start and end points are converted from window coordinates into rlMain's coordinates
        // by subtracting rlMain's own window position.
        float sx = sStart[0] - parent[0] - productIconView.getWidth();
        float sy = sStart[1] - parent[1] - productIconView.getHeight();

        float eX = sEnd[0] - parent[0] - productImageView.getWidth() / 2;
        float eY = sEnd[1] - parent[1] - productImageView.getHeight() / 3;

        // 贝塞尔曲线中间过程的点的坐标
        Path path = new Path();
        path.moveTo(sx, sy);
        // The control point sits at the horizontal midpoint but at the start height, so the path
        // first runs level and then drops towards the cart.
        path.quadTo((sx + eX) / 2, sy, eX, eY);

        pathMeasure = new PathMeasure(path, false);
        // 属性动画实现（从0到动画的长度）
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator scaleSpead = ObjectAnimator.ofFloat(imgTemp, "scaleX", 1f, 0f); //缩小动画，掉入购物车，消失
        ObjectAnimator scaleSpeadY = ObjectAnimator.ofFloat(imgTemp, "scaleY", 1f, 0f);

        // The animator runs from 0 to the path's length. Each value is a distance along the path,
        // which getPosTan turns into a point.
        final ValueAnimator animator = ValueAnimator.ofFloat(0, pathMeasure.getLength());
        set.setDuration(600);
        set.setInterpolator(new AccelerateInterpolator());
        set.play(scaleSpead).with(scaleSpeadY).with(animator);
        set.start();

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                // 获取当前点坐标封装到pathPoint
                pathMeasure.getPosTan(value, pathPoint, null);
                imgTemp.setTranslationX(pathPoint[0]);
                imgTemp.setTranslationY(pathPoint[1]);
            }
        });
        animator.start();

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                rlMain.removeView(imgTemp);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        com.a.a.a.b_2.Uw().e(ev);
        return super.dispatchTouchEvent(ev);
    }

    public void setSystemUiListener() {
        final View decorView = getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener
                (new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                    }
                });
    }

    /**
     * Polls the input stream every 100 ms while not interrupted. Each poll's available bytes
     * become one string, one char per byte, which is passed to handleScannerInput as a single
     * barcode. It stops on an IOException, when there is no stream, or once the screen is no
     * longer resumed.
     */
    private class SerialReaderThread extends Thread {
        @Override
        public void run() {
            super.run();

            while (!isInterrupted()) {
                try {
                    if (serialInput == null || !resumed) {
                        return;
                    }

                    int size;
                    StringBuffer sbBuffer = new StringBuffer();

                    if ((size = serialInput.available()) > 0) {
                        byte[] buffer = new byte[size];
                        serialInput.read(buffer);

                        for (byte d : buffer) {
                            sbBuffer.append((char) d);
                        }
                        handleScannerInput(sbBuffer);
                    }
                    Thread.sleep(100);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Back is always consumed. In normal selling it starts the handover when the cart is empty. In
     * plain checking it saves the counts and opens the category chooser. Zero-stock checking asks
     * before leaving, and manual selling re-enters itself only if its exit allows it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentState == sellState) {
                if (currentState.exit()) {
                    goToHandover(RamStatic.cashierData.getLoginCashier());
                }
            } else if (currentState == checkModeState) {
                saveCheckProducts();
                ActivityLauncher.startForResult21(this, new Intent(this, ChooseProductCategoryActivity.class));
            } else if (currentState == checkZeroState) {
                confirmExitCheckZero();
            } else {
                if (currentState.exit()) {
                    currentState = manualSellState;
                    currentState.enter();
                }
            }

            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Runs on the executor. Enabled ads with range type 1 are queued for download unless their
     * file already exists, type 0 going to the image folder and other types to the media folder.
     * Files of other ads that carry the ad mark are deleted. When anything is queued, stale marked
     * images are removed, the queue downloads one file at a time with one retry, and a type-29
     * RefreshEvent is posted now and after each completed file.
     */
    private void downloadAds() {
        // The list is emptied first so tasks from an earlier run are not queued again.
        if (downloadTasks != null) {
            downloadTasks.clear();
        }

        for (SyncSecondScreenAD ad : RamStatic.secondScreenAds) {
            String url = ad.getFileUrl();
            String path;
            if (ad.getAdType() == 0) {
                path = PathConfig.AD_IMAGE_DIR + StringUtils.getFileName(url);
            } else {
                path = PathConfig.AD_MEDIA_DIR + StringUtils.getFileName(url);
            }

            // The relative URL is used for the local file name before the image base URL is
            // prefixed.
            url = HttpConfig.getImageBaseUrl() + url;
            Logger.debug("startADDownload...url = " + url);
            Logger.debug("startADDownload...path = " + path);

            File file = new File(path);
            if (ad.getEnabled() == 1 && ad.getRangeType() == 1) {
                if (file.exists() && !file.isDirectory()) {
                    continue;
                }

                com.liulishuo.filedownloader.BaseDownloadTask task = FileDownloader.getImpl().create(url)
                        .setPath(path)
                        .setTag(ad.getUid());

                downloadTasks.add(task);
            } else {
                if (file.exists() && file.isFile() && file.getPath() != null && file.getPath().contains(StringUtils.AD_FILE_MARK)) {
                    file.delete();
                }
            }
        }

        if (ListUtil.isNotEmpty(downloadTasks)) {
            com.liulishuo.filedownloader.FileDownloadListener queueTarget = new com.liulishuo.filedownloader.FileDownloadListener() {

                @Override
                protected void progress(com.liulishuo.filedownloader.BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    Logger.debug("queueTarget progress task = " + task + ", soFarBytes = " + soFarBytes + ", totalBytes = " + totalBytes);
                }

                @Override
                protected void retry(com.liulishuo.filedownloader.BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {
                    Logger.debug("queueTarget retry = " + retryingTimes);
                }

                @Override
                protected void completed(com.liulishuo.filedownloader.BaseDownloadTask task) {
                    Logger.debug("queueTarget completed = " + task);

                    RefreshEvent refreshEvent = new RefreshEvent();
                    refreshEvent.setType(29);
                    BusProvider.getInstance().post(refreshEvent);
                }

                @Override
                protected void paused(com.liulishuo.filedownloader.BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    Logger.debug("queueTarget paused = " + task);
                }

                @Override
                protected void error(com.liulishuo.filedownloader.BaseDownloadTask task, Throwable e) {
                    Logger.debug("queueTarget error = " + e);
                }

                @Override
                protected void warn(com.liulishuo.filedownloader.BaseDownloadTask task) {
                    Logger.debug("queueTarget warn = " + task);
                }

                @Override
                protected void started(com.liulishuo.filedownloader.BaseDownloadTask task) {


                }

                @Override
                protected void pending(com.liulishuo.filedownloader.BaseDownloadTask task, int soFarBytes, int totalBytes) {


                }

                @Override
                protected void connected(com.liulishuo.filedownloader.BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {


                }
            };
            FileDownloadQueueSet queueTargetSet = new FileDownloadQueueSet(queueTarget);

            // 删除多余的图片缓存
            File imgDir = new File(PathConfig.AD_IMAGE_DIR);
            if (imgDir.exists() && imgDir.isDirectory()) {
                File[] imgFiles = imgDir.listFiles();
                for (File imgFile : imgFiles) {
                    if (imgFile.isFile() && FileUtil.isImage(imgFile)) {
                        String localImgPath = imgFile.getAbsolutePath();
                        Logger.debug("startADDownload...本地存在的图片=" + localImgPath);
                        boolean isFound = false;
                        for (SyncSecondScreenAD ad : RamStatic.secondScreenAds) {
                            String url = StringUtils.extractName(ad.getFileUrl());
                            if (ad.getAdType() == 0 && ad.getRangeType() == 1) {
                                Logger.debug("startADDownload...云端存在的图片路径=" + url);

                                if (localImgPath.contains(url)) {
                                    isFound = true;
                                    break;
                                }
                            }
                        }

                        if (!isFound && imgFile.getPath() != null && imgFile.getPath().contains(StringUtils.AD_FILE_MARK)) { // 云端不存在，该图片删除
                            Logger.debug("startADDownload...云端不存在的图片路径=" + localImgPath);
                            imgFile.delete();
                        }
                    }


                }
            }

            // Per-progress callbacks are turned off, and a failed file is retried once before the
            // error callback runs.
            queueTargetSet.disableCallbackProgressTimes();
            queueTargetSet.setAutoRetryTimes(1);
            Logger.debug("start download ads");
            FileDownloader.setup(this);
            queueTargetSet.downloadSequentially(downloadTasks);
            queueTargetSet.start();


            RefreshEvent refreshEvent = new RefreshEvent();
            refreshEvent.setType(29);
            BusProvider.getInstance().post(refreshEvent);
        }
    }

    List<com.liulishuo.filedownloader.BaseDownloadTask> downloadTasks = new ArrayList<>();

    /**
     * Asks before leaving zero-stock checking. Only a positive answer exits the current state,
     * which drops the check tables, and then switches to manual selling.
     */
    private void confirmExitCheckZero() {
        DoubleButtonWarningDialog warningDialog = DoubleButtonWarningDialog.newInstanceByMsgResId(R.string.check_zero_exit);
        warningDialog.setCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onCancelled() {
            }

            @Override
            public void onResult(Intent data) {
                currentState.exit();
                currentState = manualSellState;
                currentState.enter();
            }

            @Override
            public void onDismissed() {

            }
        });
        warningDialog.showFromActivity(this);
    }
}
