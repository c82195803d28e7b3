/*
 * Runs the main selling screen. A category list feeds a product list or grid whose cursor comes
 * from ProductDb, and taps, scans and results of launched screens hand each product to the mode
 * object held in currentState. Each mode object's enter method sets RamStatic.shared.sellMode, and
 * that number then picks the cursor query, the adapter, the bottom bar and how results and bus
 * events treat a product. Sale lines live in RamStatic.shared.sellingData, or in funProducts for
 * stock check, discard and flow modes; this screen only redraws them. Otto subscriptions bring
 * recalculated totals, HTTP replies, data refreshes, device status and web or take-out orders,
 * while a daemon Timer and a SoundPool give periodic order and flow-sync alerts. onCreate must
 * bind views, build listeners and mode objects and load categories before it enters the first
 * mode.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.app.Activity;
import android.view.KeyEvent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Html;
import android.util.LongSparseArray;
import android.os.Build;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.checkout.HangCheckoutBase;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.comm.ProductActionHelper;
import cn.valririo.www.android_phone_pos.activity.customer.CustomerDetailActivityNew;
import cn.valririo.www.android_phone_pos.activity.loginout.WelcomeActivity;
import cn.valririo.www.android_phone_pos.activity.main.listener.ProductActionListener;
import cn.valririo.www.android_phone_pos.activity.product.CheckProductCursorAdapter;
import cn.valririo.www.android_phone_pos.activity.product.FlowProductCursorAdapter;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.app2.BarcodeParser.ParsedBarcode;
import cn.valririo.www.android_phone_pos.newHys.adapter.ProductCursorAdapter;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.android_phone_pos.view.SubcategoryPopup;
import cn.valririo.www.app.CurrencyConfig;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.checkout.handler.WeighingResetHandler;
import cn.valririo.www.database.LocalDatabase;
import cn.valririo.www.database.ProductDb;
import cn.valririo.www.database.PromotionComboGroupDao;
import cn.valririo.www.database.StockTakingCheckDao;
import cn.valririo.www.download.AppDownloader;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkProductCK;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkPromotionComboGroup;
import cn.valririo.www.android_phone_pos.newHys.HysNewADActivity;
import cn.valririo.www.android_phone_pos.activity.comm.NetWarningDialog;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog;
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingSession;
import cn.valririo.www.android_phone_pos.activity.product.ChooseProductCategoryActivity;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.checkout.SellingManager;
import cn.valririo.www.service.TakeOutPollingService;
import cn.valririo.www.service.net.ServiceState;
import cn.valririo.www.service.device.manager.DeviceManager;
import cn.valririo.www.settings.SettingsStore;
import cn.valririo.www.takeout.AlternativeTakeOutManager;
import cn.valririo.www.takeout.TakeOutPollingManager;
import cn.valririo.www.util.CartAnimator;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.customer.HandoverRequest;
import cn.valririo.www.database.DatabaseHelper;
import cn.valririo.www.network.NetworkUtil;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.ClientDisplayEvent;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.otto.data.CDCustomer;
import cn.valririo.www.service.net.EventService;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.android_phone_pos.activity.comm.AuthDialog;
import cn.valririo.www.android_phone_pos.activity.hang.HangTableActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.CashierLoginActivity;
import cn.valririo.www.android_phone_pos.activity.product.BuyPriceHelper;
import cn.valririo.www.hardware.receipt.PrintTask;
import cn.valririo.www.otto.PrintEvent;
import cn.valririo.www.service.net.PrintService;
import cn.valririo.www.service.push.GeTuiPushService;
import cn.valririo.www.util.ProductConverter;
import cn.valririo.www.vo.CashierInputAmount;
import cn.valririo.www.vo.SdkCurrentPrice;
import cn.valririo.www.android_phone_pos.activity.checkout.PopHysPayQrcodeActivity;
import cn.valririo.www.android_phone_pos.activity.checkout.PopQuickShoppingCarListActivity;
import cn.valririo.www.customer.StockTakingRequest;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.ProductStock;
import cn.valririo.www.otto.CaculateEvent;
import cn.valririo.www.otto.CustomerEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.vo.SdkCustomerCategory;
import cn.garravan.valririo.sync.entity.SyncSelfServiceOrder;
import cn.valririo.www.android_phone_pos.app2.BarcodeParser;
import cn.valririo.www.customer.OrderHelper;
import cn.valririo.www.database.CashierDataDao;
import cn.valririo.www.database.CheckHistoryDao;
import cn.valririo.www.database.OrderDataManager;
import cn.valririo.www.database.SelfOrderRepository;
import cn.valririo.www.hardware.receipt.CashierTask;
import cn.valririo.www.hardware.receipt.ShiftReportPrint;
import cn.valririo.www.http.ExecutorHolder;
import cn.valririo.www.mo.SdkKitchenProductItem;
import cn.valririo.www.mo.SdkProductCheckHistory;
import cn.valririo.www.otto.HangEvent;
import cn.valririo.www.otto.InitEvent;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.otto.NotifyEvent;
import cn.valririo.www.vo.ProductOrderAndItems;
import cn.valririo.www.android_phone_pos.activity.product.PopProductCheckActivity;
import cn.valririo.www.android_phone_pos.activity.weborder.OrderQueryHelper;
import cn.valririo.www.android_phone_pos.activity.weborder.TakeOutActivity;
import cn.valririo.www.android_phone_pos.activity.weborder2.WebOrderCounter;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.manager.CheckoutHelper;
import cn.valririo.www.manager.HangLog;
import cn.valririo.www.otto.MessageUpdateEvent;
import cn.valririo.www.otto.OrderRingEvent;
import cn.valririo.www.otto.TakeOutOrderEvent;
import cn.valririo.www.otto.ToastEvent;
import cn.valririo.www.otto.WebOrderEvent;
import cn.valririo.www.android_phone_pos.activity.weborder.DeliverPackageFragment;
import cn.valririo.www.android_phone_pos.activity.weborder.DeliveryFeeHelper;
import cn.valririo.www.android_phone_pos.activity.weborder.SingleItemSelectDialog;
import cn.valririo.www.android_phone_pos.view.UpdateProgressDialog;
import cn.valririo.www.download.DownloadCompleteEvent;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.http.api.ApiCallback;
import cn.valririo.www.http.api.ApiClient;
import cn.valririo.www.otto.DeviceEvent;
import cn.valririo.www.util.Encryptor;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.vo.DeliverBean;
import cn.valririo.www.vo.DeliverGoodsType;
import cn.valririo.www.vo.SdkUpgrade;
import cn.valririo.www.vo.SingleItemSelectBean;
import cn.valririo.www.android_phone_pos.activity.comm.CaseProductStockHelper;

import com.squareup.otto.Subscribe;

import hardware.printer.PrinterRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.math.BigDecimal;
import java.util.Iterator;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import me.grantland.widget.AutofitTextView;

/**
 * Main selling screen. Most outcomes of started screens come back through onActivityResult, which
 * either changes the cart or flow lists or swaps the active mode object held in currentState.
 *
 * Main selling screen. currentState holds one mode state at a time, and RamStatic.shared.sellMode
 * decides which product adapter and queries are used.
 */
public class MainActivity extends HangCheckoutBase {

    /**
     * Last accepted tap time for the 30 ms repeat guard in checkClickListener.
     */
    private long lastClickTime = 0;
    /**
     * Period of the sync check timer in milliseconds. updateSyncInterval sets it from the settings
     * index, with -1 meaning no timer, and playSyncSound uses it to skip a sound that would land
     * within 3 s of the next timer run. The starting 180000 stays only while no index from 0 to 5
     * has been applied.
     */
    private int notifyIntervalMs = 180000;

    /**
     * Settings index that updateSyncInterval last applied. Because it starts at -1, the first call
     * from startBackgroundTasks always builds the timer. Later calls from onResume return at once
     * while the index is unchanged, so resuming does not restart the timer.
     */
    private int lastSyncInterval = -1;
    /**
     * Times of the last flow-sync (dingdong) sound and the last new-order sound. A value of 0
     * means that sound has never played, and playSyncSound lets such a first sound through without
     * the 3 s spacing checks.
     */
    private long lastSyncPlayTime = 0L;
    private long lastOrderPlayTime = 0L;

    private final int timeoutMs = 3000;

    /**
     * Category that scans and the search button are limited to, with -999 meaning every category.
     * Request 21 sets it from the chosen category, and CategoryMode.exit sets it back to -999.
     */
    private long selectedCategoryUid;

    /**
     * Views injected by ButterKnife.bind in onCreate. They stay null until setContentView and bind
     * have run, so no code that touches them may run earlier. The constructor's anonymous classes
     * use them only when they are called later.
     */
    @Bind(R.id.rl_bottom)
    RelativeLayout rlBottom;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.rl_main)
    RelativeLayout rlMain;
    @Bind(R.id.title_bar)
    LinearLayout titleBar;
    @Bind(R.id.opera_ll)
    LinearLayout operaLl;
    @Bind(R.id.ctg_ll)
    LinearLayout ctgLl;
    // 主页主界面
    @Bind(R.id.product_ls)
    ListView productLs;
    /**
     * Grid used instead of productLs when SettingsLoader.funMode is 4. selectCategory and
     * showCategoryProducts set the visibility of both views, so only one of them shows.
     */
    @Bind(R.id.product_gv)
    GridView productGv;
    @Bind(R.id.ctg_ls)
    ListView ctgLs;
    @Bind(R.id.search_iv)
    ImageView searchIv;
    @Bind(R.id.no_code_iv)
    ImageView noCodeIv;
    @Bind(R.id.scanner_iv)
    ImageView scannerIv;
    @Bind(R.id.title_bar_left_dv)
    View titleBarLeftDv;
    /**
     * Badge on the cart icon. qtyHandler writes sellingData.paidAmount into it and animates it.
     * handleHangReceipts fills paidAmount with the summed item quantity.
     */
    @Bind(R.id.all_qty_tv)
    TextView qtyTv;
    @Bind(R.id.amount_tv)
    TextView amountTv;
    @Bind(R.id.car_rl)
    RelativeLayout carRl;
    @Bind(R.id.car_iv)
    ImageView carIv;
    @Bind(R.id.car_info_rl)
    RelativeLayout carInfoRl;
    /**
     * Shows "parent > subcategory" while a subcategory picked from the popup is listed. It is
     * hidden when a top category without children is clicked.
     */
    @Bind(R.id.product_ls_header_tv)
    TextView productLsHeaderTv;
    @Bind(R.id.ll_checkout_btn)
    LinearLayout llCheckoutBtn;
    @Bind(R.id.discard_type_quantity_tv)
    TextView discardTypeQuantityTv;
    @Bind(R.id.discard_quantity_tv)
    TextView discardQuantityTv;
    @Bind(R.id.discard_amount_tv)
    TextView discardAmountTv;
    @Bind(R.id.discard_list_btn)
    TextView discardListBtn;
    /**
     * Summary bar showing kinds, pieces and amount, used by discard mode (7) and flow modes (4 and
     * 9). setDiscardLabels fills it and enables its list button.
     */
    @Bind(R.id.discard_bottom_ll)
    LinearLayout discardBottomLl;
    @Bind(R.id.checkout_btn)
    TextView checkoutBtn;
    @Bind(R.id.amount_symbol_tv)
    TextView amountSymbolTv;
    @Bind(R.id.qty_amount_tv)
    TextView qtyAmountTv;
    @Bind(R.id.right_tv_clear)
    TextView rightTvClear;
    @Bind(R.id.right_tv)
    TextView rightTv;
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.checkout_tv)
    TextView checkoutTv;
    @Bind(R.id.shopping_card_ll)
    LinearLayout shoppingCardLl;
    @Bind(R.id.hang_tv)
    TextView hangTv;
    @Bind(R.id.serving_qty_tv)
    TextView servingQtyTv;
    @Bind(R.id.serving_iv)
    ImageView servingIv;
    @Bind(R.id.serving_ll)
    RelativeLayout servingLl;
    @Bind(R.id.right_iv)
    ImageView rightIv;
    @Bind(R.id.hang_get_iv)
    ImageView hangGetIv;
    @Bind(R.id.hys_setting)
    ImageView hysSetting;
    /**
     * Horizontal category bar used in funMode 4 in place of ctgLl. onResume shows it in that mode
     * and hides it in every other.
     */
    @Bind(R.id.hys_title_bar)
    LinearLayout hysTitleBar;
    @Bind(R.id.hys_title_bar_rv)
    RecyclerView hysTitleBarRv;
    @Bind(R.id.quick_bottom_rl)
    RelativeLayout quickBottomRl;
    @Bind(R.id.quick_amount_tv)
    TextView quickAmountTv;
    @Bind(R.id.main_car_iv)
    ImageView mainCarIv;
    @Bind(R.id.quick_qty_tv)
    TextView quickQtyTv;
    @Bind(R.id.quick_currency_tv)
    TextView quickCurrencyTv;

    @Bind(R.id.quick_checkout_rl)
    RelativeLayout quickCheckoutRl;

    /**
     * The first of three banners: kitchen-served items (ntf), self-service orders and take-out
     * orders. Showing the served banner hides the take-out one, and take-out notices hide the
     * served one.
     */
    @Bind(R.id.ntf_ll)
    LinearLayout ntfLl;
    @Bind(R.id.ntf_msg_tv)
    AutofitTextView ntfMsgTv;
    @Bind(R.id.ntf_close_iv)
    ImageView ntfCloseIv;

    @Bind(R.id.self_order_ntf_ll)
    LinearLayout selfOrderNtfLl;
    @Bind(R.id.self_order_ntf_msg_tv)
    AutofitTextView selfOrderNtfMsgTv;

    @Bind(R.id.takeout_ntf_ll)
    LinearLayout takeoutNtfLl;
    @Bind(R.id.takeout_ntf_msg_tv)
    AutofitTextView takeoutNtfMsgTv;

    /**
     * One instance of each mode object, built by initModeStates. currentState is only ever set to
     * one of these, and exitCurrentMode, onKeyDown and onActivityResult compare it by identity to
     * decide what comes next.
     */
    private HangAddState hangAddMode;

    private HysMode hysMode;


    /**
     * Refund mode, entered from menu item 2. Its enter sets sellMode 2.
     */
    private RefundMode orderModeA;

    private CategoryMode categoryMode;

    /**
     * Check-zero stock taking (sellMode 3 with stockLimitEnabled true), entered from menu item 7.
     */
    private CheckZeroMode cursorMode;


    /**
     * Discard mode (sellMode 7), entered from menu item 11.
     */
    private DiscardMode checkoutMode2;

    /**
     * Flow-out (sellMode 4) and flow-in (sellMode 9) modes. Both extend BaseFlowState, and
     * itemMode is entered from menu item 9.
     */
    private FlowOutState itemMode;
    private FlowInState flowInMode;

    /**
     * Plain selling mode (sellMode 1). Most exits and cancelled results fall back to it.
     */
    private BaseModeState checkoutMode;

    /**
     * Active mode. Product picks, the cart and right-text buttons, back and title-left clicks are
     * all routed to it. Most switches call exit() on the old mode and then enter() on the new one,
     * but some result branches assign it directly before calling enter().
     */
    private ProductActionListener currentState;

    /**
     * Row callbacks handed to the adapters. productClickListener serves product cursors in
     * selling, discard and flow modes, checkClickListener serves the stock-check adapter,
     * adapterListener serves promotion combo rows and specialAdapterListener serves pass-product
     * rows.
     */
    private ItemActionListener productClickListener;
    private ItemIconCallback adapterListener;
    private ItemActionListener checkClickListener;
    private ItemIconCallback specialAdapterListener;

    /**
     * Each field holds the last adapter of its kind that was built. Only the one matching the
     * current sellMode and funMode is attached, so onCaculateEvent notifies a fixed set of these
     * and null-checks some of them.
     */
    private CategoryAdapter categoryAdapter;
    private DiscardProductCursorAdapter discardAdapter;
    private MainProductCursorAdapter cursorProductAdapter;

    private CheckProductCursorAdapter checkProductAdapter;
    private FlowProductCursorAdapter flowProductAdapter;
    private MainProductAdapter specialAdapter;


    /**
     * Adds products to the sale through processProduct. ProductAddListener, registered on it in
     * onCreate, shows the scan toast after an add.
     */
    private ProductActionHelper cartManager;

    private ProductCursorAdapter gridAdapter;


    /**
     * SoundPool sample id returned by load in prepareCheckSyncSound. Web, take-out and
     * self-service order events pass it to playSyncSound.
     */
    private int newOrderSoundId;

    private LoadingDialog loadingDialog;

    private PromotionComboAdapter primaryAdapter;

    /**
     * soundLoadedCount counts the load-complete callbacks. runSyncCheck plays only when it equals
     * 2, which means both samples have finished loading.
     */
    private SoundPool soundPool;
    private int dingdongSoundId, soundLoadedCount;

    /**
     * End time of a handover, taken when a handover starts. onLoadingEvent later saves it with the
     * handover record.
     */
    private String logoutDatetime;
    /**
     * List footer inflated once in onCreate. After every category change it is removed and added
     * again with either the empty-category text or the end-of-list text.
     */
    private View footerView;
    private TextView footerText;
    /**
     * refreshCategoryList dismisses this popup, if it is showing, before it reloads categories.
     */
    private PopupWindow popupWindow;
    /**
     * Timer and task for the periodic sync check. They are replaced whenever updateSyncInterval
     * applies a new index, and cancelled in onDestroy.
     */
    private Timer syncTimer;
    private TimerTask syncTimerTask;
    /**
     * Scale barcode parse kept from handleLocalBarcode until the product picker returns (request
     * 8), so the picked product gets the parsed weight and count. It is set back to null once
     * used.
     */
    private ParsedBarcode barcodeResult;

    /**
     * Set before a scan adds a product or opens the picker. ProductAddListener then shows the
     * product name with " +1" once and clears it, so later taps add without the toast.
     */
    private boolean pendingScanAdd;

    /**
     * Time of the last user interaction. The ad popup and the delayed data refresh both measure
     * idle time from it.
     */
    private long lastActiveMillis;

    /**
     * selectedCategory2 is the category whose products are listed; loadCategoryCursor and the
     * stock-check confirm methods read it. showCategoryProducts also sets selectedCategory
     * alongside it.
     */
    private SdkCategoryOption selectedCategory;
    private SdkCategoryOption selectedCategory2;
    /**
     * Cursor behind the current product adapter. clearProductCursor detaches the list before it
     * closes the cursor, so the adapter never reads a closed cursor.
     */
    private Cursor productCursor;

    SubcategoryPopup subcategoryPopup;
    private int categoryPosition;
    private int lastCategoryPosition;
    /**
     * Set when request 194 returns OK. onResume turns it into checkFlag, and checkFlag clears
     * StockTakingSession on that resume.
     */
    private boolean pendingFlag;
    LocalDatabase localDatabase;
    private boolean useSimpleCursor;
    /**
     * Message code that qtyHandler reacts to. Messages with any other code are ignored.
     */
    protected int qtyRefreshWhat;
    Handler qtyHandler;
    private boolean ntfShowing;
    private boolean selfOrderNtfShowing;
    private boolean takeoutNtfShowing;
    ProductDb productDb;
    /**
     * Paging key for the stock download. It starts at 1 and becomes the id of the last stock row
     * whenever a full page of 1000 rows arrives.
     */
    private int pageIndex;
    /**
     * downloadStarted marks a quiet update that began downloading without asking. downloadFinished
     * holds a completed download until onResume can show the install dialog.
     */
    private AppDownloader appDownloader;
    private boolean downloadStarted;
    private boolean downloadFinished;

    /**
     * Sets field defaults and builds the subcategory popup and the badge handler. The Handler is
     * created here, so it is bound to the looper of the thread that constructs the activity.
     */
    public MainActivity() {
        // -999 stands for all categories, so scans search every category until one is chosen.
        selectedCategoryUid = -999L;
        // When a subcategory is picked, the header shows "parent > name", using the category's own
        // name when the shop display name is empty, and the list switches to that subcategory's
        // products.
        subcategoryPopup = new SubcategoryPopup() {
            @Override
            protected void onSubcategorySelected(String parentName, final SdkCategoryOption option) {
                String displayName = option.geteShopDisplayName();
                String name = StringUtils.isNullOrEmpty(displayName) ? option.getSdkCategory().getName() : displayName;
                MainActivity.this.productLsHeaderTv.setText(parentName + " > " + name);
                MainActivity.this.productLsHeaderTv.setVisibility(View.VISIBLE);
                // The list swap and the footer replacement run through runOnUiThread. The footer
                // is removed first so it is never attached twice.
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.this.showCategoryProducts(option);
                        if (MainActivity.this.productLs.getVisibility() == View.VISIBLE) {
                            // Replace the list footer according to whether the category has products
                            MainActivity.this.productLs.removeFooterView(MainActivity.this.footerView);
                            if (MainActivity.this.productLs.getAdapter().getCount() == 0) {
                                MainActivity.this.footerText.setText(R.string.category_no_product);
                                ViewHelper.addFooterWithEndHint(MainActivity.this.productLs, 60,
                                        MainActivity.this.footerView, false);
                            } else {
                                MainActivity.this.footerText.setText(R.string.list_end);
                                ViewHelper.addFooterWithEndHint(MainActivity.this.productLs, 60,
                                        MainActivity.this.footerView, true);
                            }
                        }
                    }
                });
            }
        };
        categoryPosition = 0;
        lastCategoryPosition = 0;
        pendingFlag = false;
        localDatabase = LocalDatabase.getInstance();
        useSimpleCursor = false;
        qtyRefreshWhat = 4396;
        // Refreshes the cart amount and quantity with a short scale animation
        qtyHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                if (message.what == MainActivity.this.qtyRefreshWhat) {
                    MainActivity.this.qtyAmountTv.setText(CurrencyConfig.currencySymbol
                            + NumberUtils.formatDefault(RamStatic.shared.sellingData.amount));
                    MainActivity.this.qtyTv.setText(NumberUtils.formatDefault(RamStatic.shared.sellingData.paidAmount));
                    MainActivity.this.qtyTv.setVisibility(View.VISIBLE);
                    // Scales the badge from 1.5 times to normal size about its own centre, since
                    // type 1 is Animation.RELATIVE_TO_SELF for both pivots. It runs once over 500
                    // ms and does not keep its end state.
                    ScaleAnimation animation = new ScaleAnimation(1.5F, 1.0F, 1.5F, 1.0F, 1, 0.5F, 1, 0.5F);
                    animation.setDuration(500L);
                    animation.setRepeatMode(1);
                    animation.setFillAfter(false);
                    MainActivity.this.qtyTv.startAnimation(animation);
                }
            }
        };
        ntfShowing = false;
        selfOrderNtfShowing = false;
        takeoutNtfShowing = false;
        productDb = ProductDb.getInstance();
        pageIndex = 1;
        appDownloader = null;
        downloadStarted = false;
        downloadFinished = false;
    }


    /**
     * Creates each mode object exactly once. The identity checks against these fields depend on
     * single instances, so a mode object must not be recreated while currentState still points at
     * the old one.
     */
    private void initModeStates() {
        checkoutMode = new BaseModeState();
        orderModeA = new RefundMode();
        hangAddMode = new HangAddState();
        categoryMode = new CategoryMode();
        hysMode = new HysMode();
        cursorMode = new CheckZeroMode();
        checkoutMode2 = new DiscardMode();
        itemMode = new FlowOutState();
        flowInMode = new FlowInState();
    }

    /**
     * Handles a click on a promotion combo group and opens the combo selection.
     */
    public void handleComboClick(int position) {
        // Opens the combo picker for comboGroups[position]. Stock check (3), flow in (9), flow out
        // (4) and discard (7) refuse with a message, and a manager account that is selling gets
        // nothing. A group without combo rows shows "combo product not exist". With an empty
        // comboGroups list the method does nothing.
        Logger.debug("comboItemClickListener position = " + position);
        int mode = RamStatic.shared.sellMode;
        Logger.debug("RamStatic.shared = " + RamStatic.shared);
        Logger.debug("RamStatic.shared.comboGroups = " + RamStatic.shared.comboGroups);
        if (RamStatic.shared.comboGroups.size() > 0) {
            if (mode == 3) {
                // In mode 3 the refusal text depends on stockLimitEnabled: one message for
                // check-zero and one for plain stock check.
                sendCode(RamStatic.shared.stockLimitEnabled ? R.string.combo_can_not_check_zero : R.string.combo_can_not_check);
                return;
            } else if (mode == 9) {
                sendCode(R.string.combo_can_not_flow_in);
                return;
            } else if (mode == 4) {
                sendCode(R.string.combo_can_not_flow_out);
                return;
            } else if (mode == 7) {
                sendCode(R.string.combo_can_not_discard);
                return;
            }

            if (RamStatic.shared.isManagerAccountSelling()) {
                return;
            }

            // Position must be a valid index into comboGroups.
            SdkPromotionComboGroup group = RamStatic.shared.comboGroups.get(position);
            // The group uid goes into the DAO selection as a string argument. For example, uid 42
            // runs promotionComboGroupUid=? with {"42"}.
            String[] args = new String[]{"" + group.getUid()};
            List combos = PromotionComboGroupDao.getInstance()
                    .query("promotionComboGroupUid=?", args);
            Logger.debug("combos.size = " + combos.size());
            if (combos.size() != 0) {
                // The rows are stored on the shared selling data before the picker opens, then
                // passed to it with the group's name and its price range.
                RamStatic.shared.sellingData.promotionCombos = combos;
                ActivityLauncher.openComboSelect(this, group.getComboName(), combos,
                        group.getComboPrice(), group.getComboPriceMax(), -1);
            } else {
                sendCode(R.string.combo_product_not_exist);
            }
        }
    }

    /**
     * Listener on cartManager. The WeighingResetHandler step runs first. Then, only after a scan,
     * it shows "<name> +1" and clears pendingScanAdd, so later taps add silently.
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

    /**
     * Creates the four row callbacks. They read RamStatic.shared and currentState when called
     * rather than when built, so they follow mode changes without being rebuilt.
     */
    private void initListeners() {
        // Promotion combo rows. The second click removes that combo group from the sale. setIcons
        // calls handleComboClick while the combo category is the selected one.
        adapterListener = new ItemIconCallback() {
            @Override
            public void onItemFirstClick(int position) {
            }

            @Override
            public void onItemSecondClick(int position) {
                applyComboGroup(position);
            }

            @Override
            public void setIcons(int position, ImageView addIv, ImageView minusIv) {
                // categoryOptions.get(0) is compared by reference. The combo category sits first,
                // and selectCategory stores that same object in selectedCategory2.
                if (RamStatic.shared.comboGroups.size() > 0 && selectedCategory2 == RamStatic.categoryOptions.get(0)) {
                    // combos
                    handleComboClick(position);
                }
            }

            // Finds the first sale group that has no main product and whose group uid equals the
            // combo's promotion rule uid. It removes that group with removeGroup(index, true) and
            // stops, so any later matches stay.
            private void applyComboGroup(int position) {
                SdkPromotionComboGroup comboGroup = RamStatic.shared.comboGroups.get(position);
                int productsAmount = RamStatic.shared.groupProducts.size();
                for (int prod = 0; prod < productsAmount; prod++) {
                    GroupProduct prodGrp = RamStatic.shared.groupProducts.get(prod);
                    if (prodGrp.getMainProduct() != null) {
                        continue;
                    }

                    // A null group uid is skipped before unboxing, so items without a group never
                    // match and cannot throw.
                    Long prodGroupId = prodGrp.getGroupUid();
                    if (prodGroupId == null || prodGroupId.longValue() != comboGroup.getSdkPromotionRule().getUid()) {
                        continue;
                    }

                    RamStatic.shared.removeGroup(prod, true);
                    break;
                }
            }
        };
        productClickListener = new ItemActionListener() {
            // Missing or disabled products give "product not exist". A barcode without "-" opens
            // the detail screen, passing the cart quantity and index if the product is already in
            // the sale, or -1 if not; request 9 then updates or adds it. A barcode with "-" is
            // searched as a family: several hits open the picker, and a single hit opens the
            // detail screen in modes 1, 2 and 6 or the check screen in mode 3.
            @Override
            public void onActionOne(long productUid) {
                Cursor cursor;
                ProductDb productDb = ProductDb.getInstance();
                SdkProduct sdkProduct = productDb.getEnabledProductByUid(productUid);
                if (sdkProduct == null) {
                    sendMessage(getString(R.string.product_not_exist));
                    return;
                }

                String barcode = sdkProduct.getFirstPartBarcode();

                Product product = new Product(sdkProduct, RamStatic.getDefaultQty(sdkProduct));
                product.setShowBarcode(barcode);

                if (!barcode.contains("-")) {
                    int detailPosition = -1;
                    // Linear search by product uid. Only the first matching sale line counts, and
                    // its quantity is shown in the detail screen.
                    for (int i = 0; i < RamStatic.shared.sellingData.products.size(); i++) {
                        if (RamStatic.shared.sellingData.products.get(i).getSdkProduct().getUid() != productUid) {
                            continue;
                        }

                        product.setQty(RamStatic.shared.sellingData.products.get(i).getQty());
                        detailPosition = i;
                        break;
                    }

                    Intent intent = new Intent();
                    intent.setClass(MainActivity.this, ProductDetailActivity.class);
                    intent.putExtra("product", product);
                    intent.putExtra("position", detailPosition);
                    ActivityLauncher.startForResult9(MainActivity.this, intent);
                    return;
                }

                // Search type 1 with the first part of the barcode. A null cursor ends the tap
                // without any message.
                cursor = productDb.searchProductsCursorDefault(barcode, 1, RamStatic.shared.sellMode);
                if (cursor != null) {
                    if (cursor.getCount() == 0) {
                        sendMessage(getString(R.string.product_not_exist));
                    } else if (cursor.getCount() > 1) {

                        Intent intent = new Intent(MainActivity.this, PopProductSelectActivity.class);
                        intent.putExtra("preBarcode", barcode);
                        intent.putExtra("searchType", 1);
                        intent.putExtra("target", 1);
                        ActivityLauncher.openPopProductSelect((Context) MainActivity.this, intent);
                    } else {
                        // Count == 1
                        if (RamStatic.shared.sellMode == 1 || RamStatic.shared.sellMode == 2 || RamStatic.shared.sellMode == 6) {
                            Intent intent = new Intent();
                            intent.setClass(MainActivity.this, ProductDetailActivity.class);
                            intent.putExtra("product", product);
                            ActivityLauncher.startForResult9(MainActivity.this, intent);
                        } else if (RamStatic.shared.sellMode == 3) {
                            // The selection arguments must follow the placeholder order: category
                            // uid for syncUid, then product uid. Only free check rows, those with
                            // no plan and no participant, are read.
                            String[] args = {"" + sdkProduct.getSdkCategory().getUid(), "" + sdkProduct.getUid()};
                            List<SdkProductCK> productCKList = StockTakingCheckDao.getInstance().queryAllChecks(
                                    "syncUid=? AND uid=? AND (planUid ISNULL OR planUid=0) AND (participantUid ISNULL OR participantUid=0) ",
                                    args);
                            openProductCheck(product, productCKList);
                        }
                    }

                    // The cursor is closed after whichever branch ran, including the zero-hit
                    // message.
                    cursor.close();
                }
            }

            // Second row action: add another unit of this product through openProductByUid.
            @Override
            public void onActionTwo(long productUid) {
                openProductByUid(productUid);
            }

            // The two image views are passed on to clickAddProduct, which uses them for the
            // fly-to-cart animation in funMode 4.
            @Override
            public void setItemIcons(long productUid, ImageView addIv, ImageView minusIv) {
                clickAddProduct(productUid, addIv, minusIv);
            }

            @Override
            public void onActionThree(long productUid) {

            }
        };
        // Row callback for stock-check lists. A case product opens the case-product screen. Any
        // other product opens the check screen, prefilled with the counted stock of its free check
        // row if one exists.
        checkClickListener = new ItemActionListener() {
            @Override
            public void onActionOne(long productUid) {
                // Ignore repeated clicks within 30 ms
                if (System.currentTimeMillis() - lastClickTime < 30L) {
                    return;
                }
                // The guard shares lastClickTime with clickAddProduct, so a tap in either list
                // blocks the other for 30 ms.
                lastClickTime = System.currentTimeMillis();
                SdkProduct sdkProduct = productDb.getEnabledProductByUid(productUid);
                if (sdkProduct == null) {
                    System.out.println("clickAddProduct product not found: " + productUid);
                    sendCode(R.string.product_not_found);
                    return;
                }

                String barcode = sdkProduct.getFirstPartBarcode();
                Product product = new Product(sdkProduct, RamStatic.getDefaultQty(sdkProduct));
                product.setShowBarcode(barcode);
                if (sdkProduct.getIsCaseProduct() == 1) {
                    ActivityLauncher.openIsCaseProduct(MainActivity.this, product);
                    return;
                }

                // Same query as the single-hit path in productClickListener. Keep the argument order
                // in step with the placeholders.
                String[] args = {"" + sdkProduct.getSdkCategory().getUid(), "" + sdkProduct.getUid()};
                List<SdkProductCK> productCKList = StockTakingCheckDao.getInstance().queryAllChecks(
                        "syncUid=? AND uid=? AND (planUid ISNULL OR planUid=0) AND (participantUid ISNULL OR participantUid=0) ",
                        args);
                openProductCheck(product, productCKList);
            }

            @Override
            public void onActionTwo(long productUid) {

            }

            @Override
            public void onActionThree(long productUid) {

            }

            @Override
            public void setItemIcons(long productUid, ImageView addIv, ImageView minusIv) {

            }
        };
        // Pass-product rows. The first click opens the detail screen for passProducts[position],
        // the second adds one more unit directly, and setIcons hands the product to the current
        // mode. The last two ignore repeated taps through KeyboardUtil.isFastClick.
        specialAdapterListener = new ItemIconCallback() {
            @Override
            public void onItemFirstClick(int position) {
                Product product = RamStatic.shared.passProducts.get(position);

                Intent intent = new Intent();
                intent.setClass(MainActivity.this, ProductDetailActivity.class);
                intent.putExtra("product", product);
                ActivityLauncher.startForResult9(MainActivity.this, intent);
            }

            @Override
            public void onItemSecondClick(int position) {
                if (KeyboardUtil.isFastClick()) {
                    return;
                }

                Product product = RamStatic.shared.passProducts.get(position);
                RamStatic.shared.addProduct(product.getSdkProduct());
            }

            @Override
            public void setIcons(int position, ImageView addIv, ImageView minusIv) {
                if (KeyboardUtil.isFastClick()) {
                    return;
                }

                Product product = RamStatic.shared.passProducts.get(position);
                currentState.onProductPicked(product);
            }
        };
    }

    /**
     * Adds again a product that is already in the sale. The barcode is cut after its first "-", so
     * "A12-3" becomes "A12-". Every sale line whose barcode contains that prefix, or whose product
     * is equal, is collected. A product that is no longer in the shared product set gives "product
     * has changed".
     */
    public void openProductByUid(long productUid) {
        if (KeyboardUtil.isFastClick()) {
            return;
        }

        SdkProduct sdkProduct = RamStatic.shared.getSdkProductByUid(productUid);
        if (sdkProduct == null) {
            sendCode(R.string.product_has_changed);
            return;
        }

        String preBarcode = sdkProduct.getBarcode();
        int index = preBarcode.indexOf("-");
        if (index > -1) {
            preBarcode = preBarcode.substring(0, index + 1);
        }

        ArrayList<Product> products = new ArrayList<>(4);
        for (Product p : RamStatic.shared.sellingData.products) {
            String selectPreBarcode = p.getSdkProduct().getBarcode();
            if (selectPreBarcode.contains(preBarcode) || sdkProduct.equals(p.getSdkProduct())) {
                products.add(p);
            }
        }

        // One match adds that product again. Several matches are stored in presetProducts for the
        // preset picker to read. No match does nothing.
        if (products.size() == 1) {
            RamStatic.shared.addProduct(products.get(0).getSdkProduct());
        } else if (products.size() > 1) {
            RamStatic.shared.sellingData.presetProducts = products;

            ActivityLauncher.openPresetProductSelect(this, preBarcode);
        }
    }

    /**
     * With no member logged in, this opens customer search. Otherwise it opens the member detail
     * screen for request 28, whose OK result reapplies the member discount.
     */
    private void openLoginMemberDetail() {
        if (RamStatic.shared.sellingData.loginMember == null) {
            ActivityLauncher.openCustomerSearch(this);
        } else {
            Intent intent = new Intent(MainActivity.this, CustomerDetailActivityNew.class);
            intent.putExtra("sdkCustomer", RamStatic.shared.sellingData.loginMember);
            ActivityLauncher.startForResult28(this, intent);
        }
    }

    /**
     * Runs the base handling first and then starts the welcome screen.
     */
    @Override
    protected void redirectToWelcome() {
        super.redirectToWelcome();
        ActivityLauncher.startPlainIntent(this, new Intent(this, WelcomeActivity.class));
    }

    /**
     * Mode for adding items to a hung bill returned by the table screens (requests 50 and 51 with
     * result 440). super.enter sets sellMode 1 and clears the sale view; this method then sets 6
     * and hides the hang, fetch and serving controls.
     */
    class HangAddState extends BaseModeState {
        @Override
        public void enter() {
            super.enter();

            MainActivity.this.leftIv.setImageResource(R.drawable.white_back);

            RamStatic.shared.sellMode = 6;
            MainActivity.this.titleTv.setText(R.string.hang_add);
            MainActivity.this.hangGetIv.setVisibility(View.GONE);
            MainActivity.this.servingLl.setVisibility(View.GONE);
            MainActivity.this.hangTv.setVisibility(View.GONE);
            MainActivity.this.checkoutTv.setText(R.string.hang_add);
        }
    }

    /**
     * sellMode 9 is set before super.enter, because BaseFlowState.enter loads categories and
     * clicks the first one, and selectCategory reads sellMode to choose the query and the adapter.
     */
    class FlowInState extends BaseFlowState {
        @Override
        public void enter() {
            RamStatic.shared.sellMode = 9;
            super.enter();
            MainActivity.this.titleTv.setText(R.string.flow_in_btn);
            MainActivity.this.discardListBtn.setText(MainActivity.this.getString(R.string.flow_in_list));
            MainActivity.this.updateDiscardSummary();
        }
    }
    /**
     * Idle time in milliseconds before the ad screen opens in funMode 4, set by
     * setRefreshInterval. A value of 0 turns the ad screen off.
     */
    private int refreshIntervalMs;
    /**
     * needsRefresh is set by data-change events and used up in onResume. needsReload makes
     * onResume show the network warning until the network state is 1 or an accepted HTTP reply
     * clears it. checkFlag makes onResume clear the stock-taking session.
     */
    private boolean checkFlag;
    private boolean needsReload;
    private boolean needsRefresh;

    /**
     * Lists one category picked from the subcategory popup. A category uid of 0 instead selects
     * the first top-level row and clicks it, so the category list listener rebuilds the view.
     */
    private void showCategoryProducts(SdkCategoryOption category) {
        if (category.getCategoryUid() == 0) {
            selectedCategory = RamStatic.categoryOptions.get(0);
            ctgLs.performItemClick(null, 0, 0);
            return;
        }
        selectedCategory = category;
        selectedCategory2 = category;
        // The old cursor is closed before a new one loads. selectedCategory2 must already be set
        // because loadCategoryCursor reads it.
        clearProductCursor();
        loadCategoryCursor();
        // The adapter depends on sellMode: 3 uses the check adapter with checkClickListener, 7 the
        // discard adapter, 4, 5 and 9 the flow adapter. Any other mode uses the grid in
        // funMode 4 and the list otherwise, and the hidden one is set to GONE.
        if (RamStatic.shared.sellMode == 3) {
            checkProductAdapter = new CheckProductCursorAdapter(this, productCursor, false);
            checkProductAdapter.setProductClickListener(checkClickListener);
            productLs.setAdapter(checkProductAdapter);
        } else if (RamStatic.shared.sellMode == 7) {
            discardAdapter = new DiscardProductCursorAdapter(this, productCursor, false);
            discardAdapter.setListener(productClickListener);
            productLs.setAdapter(discardAdapter);
        } else if (RamStatic.shared.sellMode == 4
                || RamStatic.shared.sellMode == 5
                || RamStatic.shared.sellMode == 9) {
            flowProductAdapter = new FlowProductCursorAdapter((MainActivity) this, productCursor, false);
            flowProductAdapter.setListener(productClickListener);
            productLs.setAdapter(flowProductAdapter);
        } else {
            if (SettingsLoader.funMode == 4) {
                gridAdapter = new ProductCursorAdapter((MainActivity) this, productCursor, false);
                gridAdapter.setListener(productClickListener);
                productGv.setAdapter(gridAdapter);
                productGv.setVisibility(View.VISIBLE);
                productLs.setVisibility(View.GONE);
            } else {
                cursorProductAdapter = new MainProductCursorAdapter((MainActivity) this, productCursor, false);
                cursorProductAdapter.setListener(productClickListener);
                productLs.setAdapter(cursorProductAdapter);
                productGv.setVisibility(View.GONE);
                productLs.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * When the base class reports restored, all setup is skipped. onDestroy skips cursor, timer
     * and sound cleanup in the same case, because none of it was created.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (restored) {
            return;
        }
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        registerBus();
        keyFocusEnabled = true;
        focusParam = 1;

        // A new SellingManager replaces any earlier shared selling state for this screen.
        RamStatic.shared = new SellingManager();

        cartManager = ProductActionHelper.newInstance(this);
        // Registered before any product can be added, so the scan toast works from the first add.
        cartManager.addListener(new ProductAddListener());

        LayoutInflater layoutInflater = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        // Inflated with productLs as the layout parent but not attached. Each category click
        // attaches it.
        footerView = layoutInflater.inflate(R.layout.list_footer, productLs, false);
        footerText = footerView.findViewById(R.id.tv);

        amountSymbolTv.setText(CurrencyConfig.currencySymbol);
        quickCurrencyTv.setText(CurrencyConfig.currencySymbol);

        // Category click. Row 0, when it is the combo category (uid -998), is refused in stock
        // check and label-print modes. A category with children opens the subcategory popup; one
        // without hides the subcategory header. The row is then highlighted, its products listed
        // and the footer replaced.
        ctgLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Logger.log("ctgLs position = " + position);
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
                List<SdkCategoryOption> subCategories = RamStatic.subCategoryOptions.get(categoryUid);
                if (ListUtil.isNotEmpty(subCategories)) {
                    Logger.log("showSubcategoryPop");
                    subcategoryPopup.showSubcategoryPopup(MainActivity.this, view, category, subCategories);
                } else {
                    productLsHeaderTv.setVisibility(View.GONE);
                }

                categoryAdapter.setActivatedPosition(position);
                selectCategory(position);
                if (productLs.getVisibility() == View.VISIBLE) {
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
                // In funMode 4 the grid is used and list clicks are ignored, so this path
                // always passes null image views.
                if (SettingsLoader.funMode != 4) {
                    // The row id is passed on as the product uid, and no animation views are
                    // given.
                    clickAddProduct(id, null, null);
                }
            }
        });

        // Modes must exist before currentState is chosen; funMode 4 starts in hysMode, every
        // other value in checkoutMode.
        initModes();
        initCategories();
        if (SettingsLoader.funMode == 4) {
            currentState = hysMode;
            currentState.enter();
        } else {
            currentState = checkoutMode;
            currentState.enter();
        }

        setSystemUiListener();

        // Marks a cashier session as active. logoutCashier and the OK result of request 6 set it
        // back to false.
        RamStatic.cashierLoggedIn = true;

        startBackgroundTasks();

        // Sound samples load asynchronously. Until both have reported complete, runSyncCheck stays
        // silent.
        prepareCheckSyncSound();

        // The polling service starts only for funMode 0 or 4. Of the two take-out managers, at
        // most one is started, and polling wins when both are enabled.
        if (SettingsLoader.funMode == 0
                || SettingsLoader.funMode == 4) {
            TakeOutPollingService.startService(this);
        }

        if (SettingsStore.isTakeOutAuto()) {
            TakeOutPollingManager.getInstance().start();
        } else if (SettingsStore.isAlternativeTakeOutEnabled()) {
            AlternativeTakeOutManager.getInstance().start();
        }

        // Started here and destroyed in onDestroy.
        DeviceManager.getInstance().start();

        // Asks the server for a newer edition for the login account. A newer, unexpired edition
        // leads to a download or an update dialog.
        queryLatestVersion();
    }

    /**
     * Builds the row listeners and then one instance of each mode state, so both exist before a
     * state is entered.
     */
    private void initModes() {
        initListeners();
        initModeStates();
    }

    /**
     * Loads the categories of the current sell mode into the category list. Kiosk layout
     * (funMode 4) also gets the horizontal category title bar.
     */
    private void initCategories() {
        RamStatic.shared.loadCategories();
        categoryAdapter = new CategoryAdapter(this);
        ctgLs.setAdapter(categoryAdapter);
        if (SettingsLoader.funMode == 4) {
            setupHysTitleBar();
        }
    }

    /**
     * Starts the periodic order and flow-sync check with its sounds and shows the banner for
     * take-out orders that are already waiting.
     */
    private void startBackgroundTasks() {
        RequestQueue.getInstance().startSystemService();
        updateSyncInterval();
        refreshWebOrderNotice();
    }

    /**
     * Wraps the product with its default quantity and lets the current mode's onProductPicked
     * decide: selling modes add it to the sale, while check, discard and flow modes open their
     * edit screens.
     */
    private void addProductToCart(SdkProduct product) {
        BigDecimal price = RamStatic.getDefaultQty(product);
        Product shoppingCart = new Product(product, price);
        currentState.onProductPicked(shoppingCart);
    }

    /**
     * Adds a tapped product. In modes 1, 2 and 6 its family is searched first: by attribute5 with
     * search type 5 when it is set, otherwise by barcode, type 4 without "-" and type 1 with it.
     * Several hits open the picker. One hit opens the detail screen for a weighed product when a
     * scale is enabled, or else adds it. Other modes hand the product straight to the current
     * mode.
     */
    private void clickAddProduct(long productId, final ImageView fromImgv, final ImageView toImgv) {
        long current = System.currentTimeMillis();
        if (current - lastClickTime < 30) {
            return;
        }
        lastClickTime = System.currentTimeMillis();

        final SdkProduct product = productDb.getProductByUid(productId);
        if (product == null) {
            System.out.println("clickAddProduct product not found: " + productId);
            sendCode(R.string.product_not_found);
            return;
        }

        String barcode = product.getFirstPartBarcode();
        int searchType = 4;
        Product shoppingCart = new Product(product, RamStatic.getDefaultQty(product));
        shoppingCart.setShowBarcode(barcode);

        if (RamStatic.shared.sellMode == 1 || RamStatic.shared.sellMode == 6
                || RamStatic.shared.sellMode == 2) {
            Cursor cursor;
            if (!TextUtils.isEmpty(product.getAttribute5())) {
                searchType = 5;
                cursor = productDb.searchProductsCursorDefault(product.getAttribute5(), searchType, RamStatic.shared.sellMode);
            } else {
                if (!barcode.contains("-")) {
                    searchType = 4;
                } else {
                    searchType = 1;
                }
                cursor = productDb.searchProductsCursorDefault(barcode, searchType, RamStatic.shared.sellMode);
            }

            // A null cursor ends the tap without adding anything.
            if (cursor != null) {
                if (cursor.getCount() > 1) {
                    Intent intent = new Intent(this, PopProductSelectActivity.class);
                    intent.putExtra("preBarcode", barcode);
                    intent.putExtra("attribute5", product.getAttribute5());
                    intent.putExtra("searchType", searchType);

                    // target 1 makes the picker's result (request 8) open the detail screen
                    // instead of adding the product directly.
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

                    // The fly-to-cart animation runs only in funMode 4 and only when no tag
                    // choice is pending.
                    if (SettingsLoader.funMode == 4 && !shoppingCart.tagHas2Select()) {
                        CartAnimator.flyToCart(fromImgv, toImgv, this, rlMain, carIv);
                    }
                }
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

    /**
     * After the base check, a screen that was not restored clicks the first category row, or warns
     * that there are no products when the category list is empty. It returns false only when
     * restored.
     */
    @Override
    protected boolean shouldInit() {
        super.shouldInit();

        if (restored) {
            return false;
        }

        if (categoryAdapter.getCount() > 0) {
            ctgLs.performItemClick(null, 0, 0);
        } else {
            WarningDialog warningDialog = WarningDialog.newInstanceWithMessageRes(R.string.product_empty_hint);
            warningDialog.setSingleButton(true);
            warningDialog.showFromActivity(this);
        }

        return true;
    }

    /**
     * Re-applies the layout for the function mode and re-reads the sync interval. It then handles
     * flags left while the screen was away: a returned checkout, a pending reload, stock-check
     * leftovers, data refreshes, hung receipts to open and a finished download. A pending refresh
     * rebuilds categories with sellMode unchanged, while a checkFlag on its own first forces
     * sellMode 1.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (SettingsLoader.funMode == 4) {
            applyImmersiveMode();

            hysTitleBar.setVisibility(View.VISIBLE);
            // The category titles are bound at creation in this mode; a screen switched to it later binds them here.
            if (hysTitleBarRv.getAdapter() == null) {
                setupHysTitleBar();
            }
            ctgLl.setVisibility(View.GONE);

            setRefreshInterval();

            // Refresh index 5 gives 0 ms, which skips the ad popup entirely.
            if (refreshIntervalMs > 0) {
                lastActiveMillis = System.currentTimeMillis();

                scheduleAdPopup(refreshIntervalMs);
            }

            // When the login account has a company, the title and menu button are replaced by the
            // cart info row, and quick checkout is hidden.
            if (RamStatic.loginAccount != null && RamStatic.loginAccount.getCompany() != null) {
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

        // Picks up a changed sync interval setting. An unchanged index returns at once.
        updateSyncInterval();

        // A checkout started from a web order or take-out screen has come back: its sale ends as after this
        // screen's own checkout.
        if (RamStatic.shared.checkoutReturned) {
            RamStatic.shared.setCheckoutReturned(false);
            reloadCheckout();
        }

        // Network state 1 clears the flag. Any other state shows the network warning and leaves
        // the flag set, so the warning shows again on the next resume.
        if (needsReload) {
            if (ServiceState.getNetState() == 1) {
                needsReload = false;
            } else {
                NetWarningDialog.newInstance().showFromActivity(this);
            }
        }

        // pendingFlag only carries the state across: it becomes checkFlag here, so the
        // stock-taking session from request 194 is cleared in the branch below.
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

        RequestQueue.setCurrentActivity(this);

        // Resuming counts as activity for both idle timers.
        lastActiveMillis = System.currentTimeMillis();

        // Hang receipts are handled only after the shared state is initialized and when the list
        // is non-empty, and only until the cart has opened with them (lockedFlag, until the sale
        // is cleared).
        if (RamStatic.shared.initialized && !RamStatic.shared.lockedFlag && ListUtil.isNotEmpty(RamStatic.shared.hangReceipts)) {
            handleHangReceipts();
        }

        // A download that finished while the screen was paused shows its install dialog now.
        if (downloadFinished) {
            downloadFinished = false;
            showInstallApkDialog();
        }

        refreshLoginMemberIcon();
    }

    /**
     * Maps the refresh index to idle milliseconds: 0 gives 1 min, 1 gives 3 min, 2 gives 5 min, 3
     * and 4 both give 10 min, 5 gives 0 (off), and any other value gives 1 min.
     */
    private void setRefreshInterval() {
        int refreshInterval = SettingsStore.getRefreshTimeIndex();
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
        // Each run checks idle time again. An active user gets a new delay for the time remaining:
        // with a 60000 ms interval and 20000 ms idle, the next check comes in 40000 ms. The 500 ms
        // slack lets a run that fires slightly early still count as idle. While paused, nothing
        // opens and nothing is rescheduled.
        operaLl.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (resumed) {
                    long currentTimeMillis = System.currentTimeMillis();
                    if (currentTimeMillis - lastActiveMillis > (refreshIntervalMs - 500)) {
                        Intent intent = new Intent(MainActivity.this, HysNewADActivity.class);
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
        // Same pattern as scheduleAdPopup, with a fixed 120000 ms window and 500 ms slack. After
        // two idle minutes the categories are rebuilt; otherwise it reposts for the remainder, so
        // 45000 ms of idle time gives a 75000 ms delay.
        operaLl.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (resumed) {
                    long currentTimeMillis = System.currentTimeMillis();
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

    /**
     * RequestQueue stops treating this screen as the current activity until onResume sets it
     * again.
     */
    @Override
    protected void onPause() {
        super.onPause();

        RequestQueue.clearCurrentActivity();
    }

    /**
     * The cursor, the timer and the SoundPool are released only for an instance that was not
     * restored, matching onCreate, which creates them only in that case.
     */
    @Override
    protected void onDestroy() {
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

    /**
     * Asks the current mode to exit; a false result, such as lines still in the cart, stops here.
     * Selling and kiosk modes then open the menu and category stock check reopens the category
     * chooser. Check-zero, discard and flow modes stay put, because their exit shows a dialog that
     * switches later. Any other mode falls back to selling.
     */
    private void exitCurrentMode() {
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

    /**
     * Leaves check-zero for plain selling. resetCategoryCheck must run while currentState is still
     * cursorMode, so it deletes the check-zero rows. Then sellMode and stockLimitEnabled are
     * reset, funProducts emptied, categories reloaded and selling entered.
     */
    private void resetToMainMode() {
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
        // Only the OK result leaves the mode. Cancel and dismiss keep the check-zero session.
        WarningDialog warning = WarningDialog.newInstanceWithMessageRes(R.string.check_zero_exit);
        warning.setCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onCancelled() {
            }

            @Override
            public void onResult(Intent result) {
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
        openLoginMemberDetail();
    }

    /**
     * Every touch or key press resets lastActiveMillis, which pushes back both the ad popup and
     * the delayed data refresh.
     */
    @Override
    public void onUserInteraction() {
        Logger.log("ActivityMain onUserInteraction");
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

    /**
     * Clears the sale with clearSelling(true), then resets the totals. The true argument deselects
     * the member icon.
     */
    private void resetCheckoutState() {
        RamStatic.shared.clearSelling(true);
        refreshAmountDisplay(true);
    }

    /**
     * Writes zero totals, hides the badges and clicks the first category to rebuild the list. A
     * true argument deselects the member icon and false selects it. In simple mode the menu opens
     * afterwards, except while adding to a hung bill or refunding.
     */
    private void refreshAmountDisplay(boolean param) {
        rightIv.setSelected(!param);

        amountTv.setText("0.00");
        qtyAmountTv.setText(CurrencyConfig.currencySymbol + "0.00");
        qtyTv.setVisibility(View.GONE);

        quickAmountTv.setText("0.00");
        quickQtyTv.setVisibility(View.GONE);

        carRl.setSelected(false);
        categoryAdapter.notifyDataSetChanged();
        if (RamStatic.categoryOptions.size() > 0) {
            ctgLs.performItemClick(null, 0, 0);
        }

        if (RamStatic.isSimpleMode() && currentState != hangAddMode && currentState != orderModeA) {
            ActivityLauncher.openMenu(this);
        }

    }

    /**
     * Starts the shift handover. The first permission opens the handover screen and the second the
     * blind handover screen. Without either, a confirm dialog runs the handover here: offline, or
     * with tickets not yet uploaded, it ends locally at once through a LoadingEvent with status 3;
     * otherwise it is sent to the server under the tag "<tag>handover".
     */
    public void startHandover(SdkCashier cashier) {
        Logger.log("go2Handover");
        // auth ids of the two handover permissions
        if (cashier.hasAuth(1369619075620681065L)) {
            ActivityLauncher.openHandover(this);
        } else if (cashier.hasAuth(1382324675028873891L)) {
            ActivityLauncher.openBlindHandover(this);
        } else {
            WarningDialog dialog = WarningDialog.newInstanceWithMessageRes(R.string.handover_warning);
            dialog.setCallback(new BaseDialogFragment.DialogCallback() {

                @Override
                public void onResult(Intent data) {
                    logoutDatetime = DateUtils.getDateTimeString();
                    // The tag is added to handlerTags first, so onHttpRespond and onLoadingEvent
                    // accept the replies for it.
                    String handoverTag = tag + "handover";

                    addHandlerTag(handoverTag);
                    loadingDialog = LoadingDialog.newInstanceWithMsg(handoverTag, ViewHelper.getString(R.string.handover_ing));
                    loadingDialog.showFromActivity(MainActivity.this);

                    if (!NetworkUtil.isNetworkAvailable()) {
                        LoadingEvent event = new LoadingEvent();
                        event.setTag(handoverTag);
                        event.setStatus(3);
                        event.setMsg(ViewHelper.getString(R.string.offline_handover_success));
                        BusProvider.getInstance().post(event);
                    } else if (DatabaseHelper.getUnuploadedTicketCount() > 0) {
                        sendCodeWithArg(R.string.receipt_update_next_time, 1);

                        LoadingEvent event = new LoadingEvent();
                        event.setTag(handoverTag);
                        event.setStatus(3);
                        event.setMsg(ViewHelper.getString(R.string.receipt_update_next_time));
                        BusProvider.getInstance().post(event);
                    } else {
                        CashierData cashierData = RamStatic.cashierData;
                        HandoverRequest.submitHandover(cashierData.getLoginCashier().getUid(),
                                cashierData.getRevolvingAmount(), cashierData.getLoginDatetime(),
                                logoutDatetime, handoverTag);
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
        }
    }


    /**
     * Asks about point exchange while usePointEx is still 0 and a sale line can be exchanged for
     * points. Any answer sets usePointEx to 1 or -1, recalculates and calls this method again,
     * which then finds nothing undecided and returns false. It returns true while a dialog is
     * open.
     */
    public boolean confirmPointExProducts() {
        for (Product product : RamStatic.shared.sellingData.products) {
            SdkProduct sdkProduct = product.getSdkProduct();

            if (RamStatic.shared.sellingData.usePointEx == 0 && RamStatic.shared.canExchangeByPoint(sdkProduct)) {
                WarningDialog noticeDialog = WarningDialog.newInstanceWithResTitle(R.string.warning, R.string.confirm_use_ex_product);
                noticeDialog.setCallback(new BaseDialogFragment.DialogCallback() {

                    @Override
                    public void onCancelled() {
                        RamStatic.shared.sellingData.usePointEx = -1;
                        RamStatic.shared.recalculateDiscount();
                        confirmPointExProducts();
                    }

                    @Override
                    public void onResult(Intent data) {
                        RamStatic.shared.sellingData.usePointEx = 1;
                        RamStatic.shared.recalculateDiscount();
                        confirmPointExProducts();
                    }

                    @Override
                    public void onDismissed() {
                        RamStatic.shared.sellingData.usePointEx = -1;
                        RamStatic.shared.recalculateDiscount();
                        confirmPointExProducts();
                    }
                });
                noticeDialog.showFromActivity(this);
                return true;
            }
        }

        return false;
    }

    /**
     * Merges every picked hung receipt into one sale. Products, tables, counts and amounts are
     * summed, expected promotions are applied per receipt, and the last guider that is not null is
     * kept. A member is kept only when all receipts that have one share it.
     */
    public void handleHangReceipts() {
        // With no hang receipts, this returns before the loading view is shown.
        if (RamStatic.shared.hangReceipts == null || RamStatic.shared.hangReceipts.size() == 0) {
            return;
        }

        showLoadingRes(R.string.handle_hang_order);

        Logger.log("XXXXXX handleHangReceipts");


        List<Product> hangProducts = new ArrayList<>();
        List<SdkRestaurantTable> sdkRestaurantTables = new ArrayList<>();
        // tempQty sums item quantities. It ends up in sellingData.paidAmount, which the cart
        // badges show.
        BigDecimal tempQty = BigDecimal.ZERO;
        BigDecimal tempAmount = BigDecimal.ZERO;

        int cnt = 0;

        boolean muiltyMember = false;
        SdkCustomer hangSdkCustomer = null;
        String latestDateTime = null;

        RamStatic.shared.sellingData.expectPromotions = new ArrayList<>(8);

        for (HangReceipt hangReceipt : RamStatic.shared.hangReceipts) {
            List<Product> products = hangReceipt.getProducts();
            for (Product product : products) {
                tempQty = tempQty.add(product.getQty());
            }

            hangProducts.addAll(products);

            if (hangReceipt.getSdkRestaurantTables() != null) {
                sdkRestaurantTables.addAll(hangReceipt.getSdkRestaurantTables());
            }

            // Once two different members are seen, muiltyMember stops all further member checks,
            // so a later receipt cannot bring one back. For a single member, latestDateTime keeps
            // that member's newest receipt time, compared as strings.
            if (!muiltyMember) {
                if (hangReceipt.getSdkCustomer() != null) {
                    if (hangSdkCustomer == null) {
                        hangSdkCustomer = hangReceipt.getSdkCustomer();
                        if (latestDateTime == null) {
                            latestDateTime = hangReceipt.getDatetime();
                        }
                    } else if (!hangSdkCustomer.equals(hangReceipt.getSdkCustomer())) {
                        muiltyMember = true;
                        hangSdkCustomer = null;
                        latestDateTime = null;
                    } else if (latestDateTime.compareTo(hangReceipt.getDatetime()) < 0) {
                        latestDateTime = hangReceipt.getDatetime();
                    }
                }
            }

            cnt += hangReceipt.getCnt();
            tempAmount = tempAmount.add(hangReceipt.getAmount());

            CheckoutHelper.applyExpectPromotions(hangReceipt);

            SdkGuider sdkGuider = hangReceipt.getSdkGuider();
            if (sdkGuider != null) {
                RamStatic.shared.sellingData.guider = sdkGuider;
            }
        }

        // One receipt with one table shows the table number. Several tables, or several receipts,
        // use the merged-table label. A single receipt without tables shows its mark number.
        if (RamStatic.shared.hangReceipts.size() == 1) {
            if (ListUtil.isNotEmpty(sdkRestaurantTables)) {
                if (sdkRestaurantTables.size() == 1) {
                    RamStatic.shared.sellingData.modeFlag = sdkRestaurantTables.get(0).getNumber();
                } else {
                    RamStatic.shared.sellingData.modeFlag = "并桌";
                }
            } else {
                RamStatic.shared.sellingData.modeFlag = RamStatic.shared.hangReceipts.get(0).getMarkNO();
            }
        } else if (RamStatic.shared.hangReceipts.size() > 1) {
            RamStatic.shared.sellingData.modeFlag = "并桌";
        }

        RamStatic.shared.sellingData.paidAmount = tempQty;
        RamStatic.shared.sellingData.amount = tempAmount;

        // products and resultPlus both receive the merged list, so the recalculation at the end
        // sees the whole merged sale.
        RamStatic.shared.sellingData.products.clear();
        RamStatic.shared.sellingData.products.addAll(hangProducts);
        RamStatic.shared.sellingData.resultPlus.clear();
        RamStatic.shared.sellingData.resultPlus.addAll(hangProducts);

        if (hangSdkCustomer != null) {
            RamStatic.shared.sellingData.loginMember = hangSdkCustomer;
        }

        RamStatic.shared.sellingData.cnt = cnt;
        RamStatic.shared.sellingData.sdkRestaurantTables = sdkRestaurantTables;

        // The customer display gets the member only when that member's newest receipt is at most 3
        // * 3600 = 10800 s old: a receipt 10000 s old is shown, one 11000 s old is not.
        if (hangSdkCustomer != null && latestDateTime != null) {
            long datetime = DateUtils.parseEpochSeconds(latestDateTime);
            if (System.currentTimeMillis() / 1000L - datetime <= 3 * 3600) {
                ClientDisplayEvent clientDisplayEvent = new ClientDisplayEvent(1);
                CDCustomer cdCustomer = new CDCustomer();
                cdCustomer.setId(hangSdkCustomer.getUid());
                cdCustomer.setName(hangSdkCustomer.getName());
                cdCustomer.setMoney(hangSdkCustomer.getMoney());
                cdCustomer.setPoint(hangSdkCustomer.getPoint());
                cdCustomer.setNumber(hangSdkCustomer.getNumber());
                clientDisplayEvent.setCDCustomer(cdCustomer);
                BusProvider.getInstance().post(clientDisplayEvent);
                EventService.post(clientDisplayEvent);
            }
        }

        RamStatic.shared.recalculateDiscount();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch checks resultCode itself, so some branches also react to cancel or custom
        // codes and some ignore the result code entirely.
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug("requestCode = " + requestCode + ", resultCode = " + resultCode + ", data = " + data);
        // Product picker. Outside stock check and label print, a pending scale barcode turns the
        // pick into a weighed product; otherwise target 0 hands it to the current mode and any
        // other target opens the detail screen. Stock check and label print take the pick with
        // quantity 1.
        if (requestCode == 8) {
            if (resultCode == Activity.RESULT_OK) {
                SdkProduct p = (SdkProduct) data.getSerializableExtra("chooseProduct");
                if (RamStatic.shared.sellMode != 3 && RamStatic.shared.sellMode != 8) {
                    Product product = new Product(p, RamStatic.getDefaultQty(p));
                    if (barcodeResult != null) {
                        // barcodeResult is cleared before use, so a later pick without a scale
                        // barcode does not reuse the weight.
                        Product product2 = ProductConverter.createScaleProduct(product.getSdkProduct(), barcodeResult.weight, barcodeResult.count);
                        barcodeResult = null;
                        if (product2 != null) {
                            cartManager.processProduct(product2);
                        }
                    } else {
                        if (data.getIntExtra("target", 0) == 0) {
                            currentState.onProductPicked(product);
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(MainActivity.this, ProductDetailActivity.class);
                            intent.putExtra("product", product);
                            ActivityLauncher.startForResult9(MainActivity.this, intent);
                        }
                    }
                } else {
                    Product product = new Product(p, BigDecimal.ONE);
                    currentState.onProductPicked(product);
                }
            }
        } else if (requestCode == 7) {
            // Menu result. The "menu" extra picks the action and -1 does nothing. Items that
            // change mode exit the current mode before entering the new one. Item 29 opens the
            // category chooser for request 10086, whose result only resets to sellMode 1 with an
            // empty sale.
            if (resultCode == Activity.RESULT_OK) {
                int menu = data.getIntExtra("menu", -1);
                if (menu > -1) {
                    switch (menu) {
                        case 0:
                            startHandover(RamStatic.cashierData.getLoginCashier());
                            break;
                        case 2:
                            currentState.exit();
                            currentState = orderModeA;
                            currentState.enter();
                            break;
                        case 3:
                            ActivityLauncher.openCustomerAdd(MainActivity.this);
                            break;
                        case 4:
                            ActivityLauncher.openHistoryOrderList(MainActivity.this);
                            break;
                        case 5:
                            ActivityLauncher.openProductAdd(this, null);
                            break;
                        case 6:
                            // Item 6 opens the category chooser directly for a cashier holding
                            // this permission. Others must pass the auth dialog for the same
                            // permission first.
                            if (RamStatic.cashierData.getLoginCashier().hasAuth(1393235705915497972L)) {
                                ActivityLauncher.startForResult21(MainActivity.this, new Intent(MainActivity.this, ChooseProductCategoryActivity.class));
                            } else {
                                AuthDialog dialog = AuthDialog.newInstance(1393235705915497972L);
                                dialog.setCallback(new AuthDialog.AuthCallback() {
                                    @Override
                                    public void onAuthorized(SdkCashier cashier) {
                                        ActivityLauncher.startForResult21(MainActivity.this, new Intent(MainActivity.this, ChooseProductCategoryActivity.class));
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                });
                                dialog.showFromActivity(MainActivity.this);
                            }
                            break;
                        case 7:
                            currentState.exit();
                            currentState = cursorMode;
                            currentState.enter();
                            break;
                        case 9:
                            currentState.exit();
                            currentState = itemMode;
                            currentState.enter();
                            break;
                        case 10:
                            ActivityLauncher.openProduceMain(activeInstance);
                            break;
                        case 11:
                            currentState.exit();
                            currentState = checkoutMode2;
                            currentState.enter();
                            break;
                        case 12:
                            // Settings open directly when the cashier has backend access
                            // (getAuthBackend returns 1). Otherwise an auth dialog guards them.
                            if (RamStatic.cashierData.getLoginCashier().getAuthBackend() == 1) {
                                ActivityLauncher.openSetting(MainActivity.this);
                            } else {
                                AuthDialog dialog = AuthDialog.newInstance(222220L);
                                dialog.setCallback(new AuthDialog.AuthCallback() {
                                    @Override
                                    public void onAuthorized(SdkCashier cashier) {
                                        ActivityLauncher.openSetting(MainActivity.this);
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                });
                                dialog.showFromActivity(MainActivity.this);
                            }
                            break;
                        case 13:
                            ActivityLauncher.openFlowSyncList(MainActivity.this);
                            break;
                        case 14:
                            ActivityLauncher.openTakeOut(MainActivity.this);
                            break;
                        case 16:
                            ActivityLauncher.startForResult47(MainActivity.this, new Intent(this, HangTableActivity.class));
                            break;
                        case 17:
                            ActivityLauncher.openServing(MainActivity.this);
                            break;
                        case 18:
                            ActivityLauncher.openLabelPrintMain(MainActivity.this);
                            break;
                        case 19:
                            ActivityLauncher.openOrderGoods(MainActivity.this);
                            break;
                        case 20:
                            ActivityLauncher.openFlowSupplierSetting(MainActivity.this, 1);
                            break;
                        case 22:
                            ActivityLauncher.openCashIncomeExpense(MainActivity.this);
                            break;
                        case 25:
                            ActivityLauncher.openBilling(this, false);
                            break;
                        case 26:
                            ActivityLauncher.openWebOrderH5(this, null);
                            break;
                        case 27:
                            ActivityLauncher.openWholeSaleStockSearch(MainActivity.this);
                            break;
                        case 28:
                            ActivityLauncher.openBilling(this, true);
                            break;
                        case 29:
                            Intent intent = new Intent(MainActivity.this, ChooseProductCategoryActivity.class);
                            intent.putExtra("target", 2);
                            startActivityForResult(intent, 10086);
                    }
                }
            }
        } else if (requestCode == 59) {
            // OK returns to the home mode for the function mode (kiosk for 4, selling otherwise),
            // exiting the current mode first unless it already is that mode. Result 1 ends the
            // session and restarts at the welcome screen with relogin set.
            if (resultCode == Activity.RESULT_OK) {
                if (SettingsLoader.funMode == 4) {
                    if (currentState != hysMode) {
                        currentState.exit();
                    }
                    currentState = hysMode;
                    currentState.enter();
                } else {
                    if (currentState != checkoutMode) {
                        currentState.exit();
                    }
                    currentState = checkoutMode;
                    currentState.enter();
                }

                // Only function modes 0 and 1 change the serving row. Any other value leaves its
                // visibility as it was.
                if (SettingsLoader.funMode == 0) {
                    servingLl.setVisibility(View.GONE);
                } else if (SettingsLoader.funMode == 1) {
                    servingLl.setVisibility(View.VISIBLE);
                }
            } else if (resultCode == 1) {
                RequestQueue.exit();
                MainActivity.this.finish();
                Intent intent = new Intent(this, WelcomeActivity.class);
                intent.putExtra("relogin", true);
                startActivity(intent);
            }
        } else if (requestCode == 27) {
            // Member search (27) and member detail (28) both reapply the member discount on OK.
            if (resultCode == Activity.RESULT_OK) {
                applyMemberDiscount();
            }
        } else if (requestCode == 28) {
            if (resultCode == Activity.RESULT_OK) {
                applyMemberDiscount();
            }
        } else if (requestCode == 15) {
            // The quick-cart result code decides, in handleActionCode, whether the sale ends or
            // the member discount is reapplied.
            handleActionCode(resultCode);
        } else if (requestCode == 91) {
            if (resultCode == 1 || resultCode == Activity.RESULT_OK) {
                resetCheckoutState();
            }
        } else if (requestCode == 1065) {
            // Payment QR screen started from the kiosk checkout button. OK reports success and
            // clears the sale; cancel reports failure and keeps the cart.
            if (resultCode == Activity.RESULT_OK) {
                sendCode(R.string.customer_pay_success);
                resetCheckoutState();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                sendCode(R.string.pay_fail);
            }
        } else if (requestCode == 11) {
            // Price change: the new sell price is written to ProductDb, the old and new prices are
            // recorded in currentPrices, and one unit is added to the sale.
            if (resultCode == Activity.RESULT_OK) {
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
                Product product = new Product(sdkProduct, BigDecimal.ONE);
                cartManager.processProduct(product);
            }
        } else if (requestCode == 6) {
            // OK logs the cashier out to the login screen. Result 1 restarts at the welcome screen
            // with relogin set. Any other result reopens the menu when it is required.
            if (resultCode == Activity.RESULT_OK) {
                Intent loginIntent = new Intent(MainActivity.this, CashierLoginActivity.class);
                loginIntent.putExtra("from", 1);
                startActivity(loginIntent);
                finish();
                RamStatic.cashierLoggedIn = false;
            } else if (resultCode == 1) {
                RequestQueue.exit();
                MainActivity.this.finish();
                Intent intent = new Intent(this, WelcomeActivity.class);
                intent.putExtra("relogin", true);
                startActivity(intent);
            } else if (RamStatic.shouldShowMenu()) {
                ActivityLauncher.openMenu(MainActivity.this);
            }
        } else if (requestCode == 9) {
            // Detail screen. Position -1 means the product was not in the sale, so it is added.
            // Otherwise the first line that isAllSameProduct matches is replaced when the new
            // quantity is above zero, or removed at zero or below. With no match the product is
            // added as new.
            if (resultCode == Activity.RESULT_OK) {
                int position = data.getIntExtra("position", -1);
                Product product = (Product) data.getSerializableExtra("product");

                if (position == -1) {
                    cartManager.processProduct(product);
                } else {
                    // Look for the same item already in the cart
                    Product p;
                    int matchIndex = -1;
                    for (int i = 0; i < RamStatic.shared.sellingData.products.size(); i++) {
                        p = RamStatic.shared.sellingData.products.get(i);
                        if (p.isAllSameProduct(product)) {
                            matchIndex = i;
                            break;
                        }
                    }

                    if (matchIndex == -1) {
                        cartManager.processProduct(product);
                    } else {
                        if (product.getQty().compareTo(BigDecimal.ZERO) > 0) {
                            RamStatic.shared.setProductAt(product, matchIndex);
                        } else {
                            RamStatic.shared.removeProductAt(matchIndex);
                        }
                    }
                }
            }
        } else if (requestCode == 14) {
            if (resultCode == Activity.RESULT_OK) {
                Product product = (Product) data.getSerializableExtra("product");
                cartManager.processProduct(product);
            }
        } else if (requestCode == 21) {
            // Category chooser. Uid -999 means all categories and shows the category list. Any
            // other uid hides the list, titles the screen and lists that category, attaching the
            // check adapter in stock-check mode. A cancel leaves categoryMode for selling, or
            // reopens the menu when required.
            if (resultCode == Activity.RESULT_OK) {
                SdkCategoryOption chooseCategory = (SdkCategoryOption) data.getSerializableExtra("category");
                selectedCategoryUid = chooseCategory.getSdkCategory().getUid();
                Logger.debug("categoryUid = " + selectedCategoryUid);

                // currentState is assigned before enter(), so enter runs on categoryMode for
                // target 0 and on the mode already active otherwise. Only categoryMode then offers
                // to continue an earlier check.
                if (data.getIntExtra("target", 0) == 0) {
                    currentState = categoryMode;
                }
                currentState.enter();

                if (selectedCategoryUid == -999) {
                    ctgLl.setVisibility(View.VISIBLE);
                    refreshProductList();
                } else {
                    ctgLl.setVisibility(View.GONE);
                    selectedCategory2 = chooseCategory;
                    titleTv.setText(chooseCategory.geteShopDisplayName());
                    clearProductCursor();
                    loadCategoryCursor();
                    if (RamStatic.shared.sellMode == 3) {
                        checkProductAdapter = new CheckProductCursorAdapter(this, productCursor, false);
                        checkProductAdapter.setProductClickListener(checkClickListener);
                        productLs.setAdapter(checkProductAdapter);
                    }
                }

                if (currentState == categoryMode) {
                    showLastCheckDialog(selectedCategoryUid);
                }
            } else {
                if (currentState == categoryMode) {
                    currentState.exit();
                    currentState = checkoutMode;
                    currentState.enter();
                } else if (RamStatic.shouldShowMenu()) {
                    ActivityLauncher.openMenu(MainActivity.this);
                }
            }
        } else if (requestCode == 22) {
            // Check or flow edit result. Outside flow modes 4 and 9 the product goes into the
            // check list: addZeroProduct in check-zero, addOrUpdateProduct otherwise. In flow
            // modes funProducts is matched by equals: a positive quantity replaces or appends the
            // line, and zero or less removes it.
            if (resultCode == Activity.RESULT_OK) {
                Product product = (Product) data.getSerializableExtra("product");
                if (RamStatic.shared.sellMode != 4 && RamStatic.shared.sellMode != 9) {
                    if (currentState == cursorMode) {
                        RamStatic.shared.addZeroProduct(product);
                    } else {
                        RamStatic.shared.addOrUpdateProduct(product);
                    }
                    onCaculateEvent(null);
                } else {
                    BigDecimal qty = product.getQty();
                    int index = RamStatic.shared.funProducts.indexOf(product);
                    if (qty.compareTo(BigDecimal.ZERO) > 0) {
                        if (index > -1) {
                            RamStatic.shared.funProducts.set(index, product);
                        } else {
                            RamStatic.shared.funProducts.add(product);
                        }
                        sendCode(R.string.flow_out_add_success);
                    } else {
                        if (index > -1) {
                            RamStatic.shared.funProducts.remove(index);
                        }
                    }

                    onCaculateEvent(null);
                }
            }
        } else if (requestCode == 23) {
            // Check submitted. The check rows for all categories, or for the listed one, are
            // reset, and the screen returns to selling.
            if (resultCode == Activity.RESULT_OK) {
                if (ctgLl.getVisibility() == View.VISIBLE) {
                    resetCategoryCheck(-999);
                } else {
                    resetCategoryCheck(selectedCategory2.getSdkCategory().getUid());
                }

                currentState.exit();
                currentState = checkoutMode;
                currentState.enter();
            }
        } else if (requestCode == 92) {
            // Check-zero list. OK returns to selling through resetToMainMode. Result 1 clears all
            // check rows and re-enters the current mode for a new round.
            if (resultCode == Activity.RESULT_OK) {
                resetToMainMode();
            } else if (resultCode == 1) {
                resetCategoryCheck(-999);
                currentState.enter();
            }
        } else if (requestCode == 18 || requestCode == 19) {
            // Search screens. Result 1 confirms the current mode. On OK, discard mode opens the
            // discard editor and selling modes add through addProductToCart. Flow out asks
            // BuyPriceHelper first, and when it returns true the edit screen opens later from its
            // callback instead of here.
            if (resultCode == 1) {
                currentState.confirm();
            } else if (resultCode == Activity.RESULT_OK) {
                Product product = (Product) data.getSerializableExtra("product");
                if (RamStatic.shared.sellMode == 7) {
                    if (product != null) {
                        // Prefer the flow item already in the list
                        for (Product flowProduct : RamStatic.shared.funProducts) {
                            if (flowProduct.getSdkProduct().equals(product.getSdkProduct())) {
                                product = flowProduct;
                                break;
                            }
                        }
                        ActivityLauncher.openProductDiscard(MainActivity.this, product);
                    }
                } else if (RamStatic.shared.sellMode != 4 && RamStatic.shared.sellMode != 5
                        && RamStatic.shared.sellMode != 9) {
                    addProductToCart(product.getSdkProduct());
                } else {
                    if (RamStatic.shared.sellMode == 4 && BuyPriceHelper.applyBuyPrice(MainActivity.this,
                            product, new BuyPriceHelper.PriceCallback() {
                                @Override
                                public void onPriceReady(Product product) {
                                    editFlowProduct(product);
                                }
                            })) {
                        return;
                    }
                    editFlowProduct(product);
                }
            }
        } else if (requestCode == 50 || requestCode == 51) {
            // Hang table screens. 440 switches to adding to the returned hung bill and takes its
            // member. 443 and cancel clear the sale. 9875 logs in the returned member, applies the
            // discount and reloads the hung receipts.
            if (resultCode == 440) {
                // currentState is set before resetCheckoutState and enter, so the menu check in
                // BaseModeState.enter sees hangAddMode and skips opening the menu.
                currentState = hangAddMode;
                resetCheckoutState();
                RamStatic.shared.hangReceipt = (HangReceipt) data.getSerializableExtra("hangTable");
                if (RamStatic.shared.hangReceipt.getSdkCustomer() != null) {
                    RamStatic.shared.sellingData.loginMember = RamStatic.shared.hangReceipt.getSdkCustomer();
                }
                currentState.enter();
            } else if (resultCode == 443) {
                resetCheckoutState();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                resetCheckoutState();
            } else if (resultCode == 9875) {
                SdkCustomer customer = (SdkCustomer) data.getSerializableExtra("args_customer");
                if (customer != null) {
                    RamStatic.shared.sellingData.loginMember = customer;
                    applyMemberDiscount();
                    handleHangReceipts();
                }
            }
        } else if (requestCode == 244) {
            // Member chosen for hung receipts: the member is set, the discount applied and the
            // receipts merged again.
            if (resultCode == Activity.RESULT_OK) {
                SdkCustomer customer = (SdkCustomer) data.getSerializableExtra("args_customer");
                if (customer != null) {
                    RamStatic.shared.sellingData.loginMember = customer;
                    applyMemberDiscount();
                    handleHangReceipts();
                }
            }
        } else if (requestCode == 12) {
            if (resultCode == Activity.RESULT_OK) {
                Product product = (Product) data.getSerializableExtra("product");
                RamStatic.shared.addProduct(product);
            }
        } else if (requestCode == 55) {
            if (resultCode == Activity.RESULT_OK) {
                // Updates the serving badge from the size of the served-orders list, hiding it at
                // zero.
                int qty = GeTuiPushService.servingOrders.size();
                if (qty == 0) {
                    servingQtyTv.setVisibility(View.GONE);
                } else {
                    servingQtyTv.setText(qty + "");
                    servingQtyTv.setVisibility(View.VISIBLE);
                }
            }
        } else if (requestCode == 84) {
            // Label print for one product. The pricing flags are cloned and the label tail copied
            // into the task, and a PrintEvent with status 0 announces the job on the bus.
            if (resultCode == Activity.RESULT_OK) {
                Product product = (Product) data.getSerializableExtra("product");
                List<Product> products = new ArrayList<>(1);
                products.add(product);

                PrintTask printTask = new PrintTask(
                        products,
                        SettingsLoader.pricingFlags.clone(),
                        new String(SettingsLoader.labelTail)
                );
                printTask.setHaveToTrace(true);
                PrintService.getInstance().addPrintJob(printTask);
                PrintEvent event = new PrintEvent();
                event.setUid(product.getSdkProduct().getUid());
                event.setClazz(PrintTask.class);
                event.setQty(product.getQty().intValue());
                event.setIndex(0);
                event.setStatus(0);
                BusProvider.getInstance().post(event);
            }
        } else if (requestCode == 94) {
            // Blind handover amount. It is stored as the cashier's real cash, then the same
            // offline, pending-ticket and server paths as startHandover run. The counted amount is
            // sent as a single CashierInputAmount built from 1 and the amount.
            if (resultCode == Activity.RESULT_OK) {
                BigDecimal amount = (BigDecimal) data.getSerializableExtra("amount");
                Logger.log("dev", "amount == " + amount);
                RamStatic.cashierData.setRealCash(amount);
                RamStatic.cashierData.setBlindHandover(true);
                logoutDatetime = DateUtils.getDateTimeString();
                String tag = this.tag + "handover";
                addHandlerTag(tag);
                loadingDialog = LoadingDialog.newInstanceWithMsg(tag, ViewHelper.getString(R.string.handover_ing));
                loadingDialog.showFromActivity(MainActivity.this);
                if (!NetworkUtil.isNetworkAvailable()) {
                    LoadingEvent event = new LoadingEvent();
                    event.setTag(tag);
                    event.setStatus(3);
                    event.setMsg(ViewHelper.getString(R.string.offline_handover_success));
                    BusProvider.getInstance().post(event);
                } else {
                    if (DatabaseHelper.getUnuploadedTicketCount() > 0) {
                        sendCodeWithArg(R.string.receipt_update_next_time, 1);
                        LoadingEvent event = new LoadingEvent();
                        event.setTag(tag);
                        event.setStatus(3);
                        event.setMsg(ViewHelper.getString(R.string.receipt_update_next_time));
                        BusProvider.getInstance().post(event);
                    } else {
                        CashierData cashierData = RamStatic.cashierData;
                        CashierInputAmount cashierInputAmount = new CashierInputAmount(1, amount);
                        List<CashierInputAmount> cashierInputAmounts = new ArrayList<>(1);
                        cashierInputAmounts.add(cashierInputAmount);
                        HandoverRequest.submitHandoverWithAmounts(
                                cashierData.getLoginCashier().getUid(),
                                cashierData.getRevolvingAmount(),
                                cashierData.getLoginDatetime(),
                                logoutDatetime,
                                tag,
                                cashierInputAmounts
                        );
                    }
                }
            }
        } else if (requestCode == 108) {
            // Discard edit result, matched in funProducts by equals: a positive quantity replaces
            // or appends the line, and zero or less removes it. The discard views are then
            // redrawn.
            if (resultCode == Activity.RESULT_OK) {
                Product product = (Product) data.getSerializableExtra("product");
                BigDecimal qty = product.getQty();
                int index = RamStatic.shared.funProducts.indexOf(product);
                if (qty.compareTo(BigDecimal.ZERO) > 0) {
                    if (index > -1) {
                        RamStatic.shared.funProducts.set(index, product);
                    } else {
                        RamStatic.shared.funProducts.add(product);
                    }
                } else {
                    if (index > -1) {
                        RamStatic.shared.funProducts.remove(index);
                    }
                }

                categoryAdapter.notifyDataSetChanged();
                discardAdapter.notifyDataSetChanged();
                updateDiscardSummary();
            }
        } else if (requestCode == 109) {
            // Discard list. Cancel only redraws. OK empties funProducts and returns to selling.
            if (resultCode == Activity.RESULT_CANCELED) {
                categoryAdapter.notifyDataSetChanged();
                discardAdapter.notifyDataSetChanged();
                updateDiscardSummary();
            } else if (resultCode == Activity.RESULT_OK) {
                RamStatic.shared.funProducts.clear();
                resetToCategoryMode();
            }
        } else if (requestCode == 110) {
            // Flow list. Cancel recalculates the totals. OK leaves flow mode.
            if (resultCode == Activity.RESULT_CANCELED) {
                onCaculateEvent(null);
                updateDiscardSummary();
            } else if (resultCode == Activity.RESULT_OK) {
                exitFlowMode();
            }
        } else if (requestCode == 29
                || requestCode == 56
                || requestCode == 20
                || requestCode == 118
                || requestCode == 228
                || requestCode == 93
                || requestCode == 87
                || requestCode == 105
                || requestCode == 147
                || requestCode == 157
                || requestCode == 158
                || requestCode == 163
                || requestCode == 194) {
            // Request 194 with OK sets pendingFlag, which is handled on the next resume. Any other
            // result returns to sellMode 1 with an empty sale. The other codes in this group only
            // reopen the menu when it is required.
            if (requestCode == 194) {
                if (resultCode == Activity.RESULT_OK) {
                    pendingFlag = true;
                } else {
                    RamStatic.shared.sellMode = 1;
                    RamStatic.shared.clearSelling(false);
                }
            } else {
                if (RamStatic.shouldShowMenu()) {
                    ActivityLauncher.openMenu(MainActivity.this);
                }
            }
        } else if (requestCode == 142) {
            resetCheckoutState();
        } else if (requestCode == 170) {
            if (resultCode == Activity.RESULT_OK) {
                // The chosen line is read before the preset list is cleared, then one more of its
                // product is added, as for a single match. A position of -1 adds nothing.
                int pick = data.getIntExtra("choosePosition", -1);
                if (pick > -1) {
                    Product product = RamStatic.shared.sellingData.presetProducts.get(pick);
                    RamStatic.shared.sellingData.presetProducts.clear();
                    RamStatic.shared.addProduct(product.getSdkProduct());
                }
            }
        } else if (requestCode == 176) {
            handleActionCode(resultCode);
        } else if (requestCode == 10086) {
            RamStatic.shared.sellMode = 1;
            RamStatic.shared.clearSelling(false);
        } else if (requestCode == 206) {
            onCaculateEvent(null);
        }
    }

    /**
     * Uids of the two synthetic category rows, promotion combos and pass products. selectCategory
     * gives them list adapters over in-memory lists instead of a cursor.
     */
    private static final long PROMOTION_COMBO_UID = -998;
    private static final long PASS_PRODUCT_UID = -997;

    /**
     * Suffixes added to the base tag so that onHttpRespond can tell replies apart.
     */
    private final static String TAG_HANDOVER = "handover";
    private final static String TAG_UPDATE_STOCK = "update-stock";
    private final static String QUERY_PRODUCTS_BY_UIDS = "queryProductsByUids";


    private void handleActionCode(int code) {
        // Codes 1 and -1 both end the sale: 1 clears the selling data, and -1 runs the full
        // checkout reset. Unless sellMode is 1, the left button is then clicked to leave the
        // current mode. 998 acts like tapping the right icon, and any other code reapplies the
        // member discount.
        if (code == 1 || code == -1) {
            if (code == 1) {
                RamStatic.shared.clearSelling(false);
                refreshAmountDisplay(false);
            } else {
                resetCheckoutState();
            }

            if (RamStatic.shared.sellMode != 1) {
                leftIv.performClick();
            }
        } else if (code == 998) {
            onTitleRightClick(rightIv);
        } else {
            applyMemberDiscount();
        }
    }

    /**
     * 应用会员身份和折扣
     */
    private void applyMemberDiscount() {
        // Turns on customer pricing and sets the discount. It uses the member's category discount
        // when the member has a category with a non-zero uid, and the member's own discount
        // otherwise. With no member the discount is 0 and the icon is deselected. The
        // point-exchange question may open a dialog, and its answer triggers another
        // recalculation.
        RamStatic.shared.sellingData.customerPriceEnabled = true;
        if (RamStatic.shared.sellingData.loginMember != null) {
            rightIv.setSelected(true);
            confirmPointExProducts();

            // 获得登录会员的折扣
            SdkCustomerCategory category = RamStatic.shared.sellingData.loginMember.getSdkCustomerCategory();
            if (category == null || category.getUid() == 0) {
                RamStatic.shared.sellingData.customerDiscount = RamStatic.shared.sellingData.loginMember.getDiscount();
            } else {
                RamStatic.shared.sellingData.customerDiscount = category.getDiscount();
            }
        } else {
            rightIv.setSelected(false);
            RamStatic.shared.sellingData.customerDiscount = BigDecimal.ZERO;
        }

        RamStatic.shared.recalculateDiscount();
    }

    /**
     * Requests one page of stock starting at pageIndex and registers the update-stock tag so the
     * reply is accepted. onHttpRespond calls this again for as long as full pages arrive.
     */
    private void requestStockUpdate() {
        StockTakingRequest.updateStock(tag, pageIndex);
        String handlerTag = tag + TAG_UPDATE_STOCK;
        addHandlerTag(handlerTag);
        Logger.debug("onHttpRespond 00 data = " + handlerTag);
    }

    /**
     * One handler for all the bound views. Clicks are dropped while SellingManager is
     * recalculating or within the fast-click window.
     */
    @OnClick({
            R.id.discard_list_btn, R.id.hang_get_iv,
            R.id.hang_tv, R.id.serving_ll,
            R.id.search_iv, R.id.no_code_iv,
            R.id.checkout_tv, R.id.ntf_ll,
            R.id.rl_bottom, R.id.hys_setting,
            R.id.right_tv_clear, R.id.right_tv,
            R.id.car_rl, R.id.net_status_iv,
            R.id.shopping_card_ll, R.id.ntf_close_iv,
            R.id.ll_checkout_btn, R.id.takeout_ntf_ll,
            R.id.takeout_ntf_close_iv, R.id.scanner_iv,
            R.id.self_order_ntf_ll, R.id.self_order_ntf_close_iv
    })
    public void onClick(final View view) {
        if (SellingManager.recalculating || KeyboardUtil.isFastClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.net_status_iv:
                ActivityLauncher.openNetWarning(this);
                break;
            case R.id.no_code_iv:
                // No-code products are ignored while a manager account is selling. When
                // RamStatic.hasAuth returns true for this id an auth dialog guards the screen;
                // otherwise it opens directly.
                if (!RamStatic.shared.isManagerAccountSelling()) {
                    if (RamStatic.hasAuth(1369635735297559806L)) {
                        AuthDialog authDialog = AuthDialog.newInstance(1369635735297559806L);
                        authDialog.setCallback(new AuthDialog.AuthCallback() {
                            @Override
                            public void onAuthorized(SdkCashier cashier) {
                                ActivityLauncher.openNoCodeProduct(MainActivity.this);
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                        authDialog.showFromActivity(this);
                    } else {
                        ActivityLauncher.openNoCodeProduct(this);
                    }
                }
                break;
            case R.id.search_iv:
                // Category and check-zero modes search within selectedCategoryUid with code 1003.
                // Every other mode searches all categories with code 1000.
                if (currentState == categoryMode || currentState == cursorMode) {
                    ActivityLauncher.openProductSearch(this, selectedCategoryUid, 1003);
                } else {
                    ActivityLauncher.openProductSearch(this, -999, 1000);
                }
                break;
            case R.id.scanner_iv:
                ActivityLauncher.openFlowTransferScanSearch(this);
                break;
            case R.id.hang_get_iv:
                // Fetching a hung bill is refused while the sale has lines. Shops with restaurant
                // areas use the table picker instead of the plain list.
                if (RamStatic.shared.sellingData.resultPlus.size() > 0) {
                    sendCode(R.string.selling_warning);
                } else if (ListUtil.isNotEmpty(RamStatic.sdkRestaurantAreas)) {
                    ActivityLauncher.openHangTableGet(this);
                } else {
                    ActivityLauncher.openHangGet(this);
                }
                break;
            case R.id.hang_tv:
                if (RamStatic.shared.sellingData.selfServiceOrder != null) {
                    confirmHangTable();
                } else {
                    ActivityLauncher.openTableOrMarkNo(this, null);
                }
                break;
            case R.id.checkout_tv:
                // With a self-service order taken to its table and items in the cart, checkout confirms
                // hanging it on that table instead of paying.
                if (RamStatic.shared.sellingData.selfServiceOrder != null && ListUtil.isNotEmpty(RamStatic.shared.sellingData.resultPlus)) {
                    confirmHangTable();
                } else if (!checkCustomerRequired()) {
                    checkoutWithCart();
                }
                break;
            case R.id.ntf_ll:
            case R.id.serving_ll:
                ActivityLauncher.openServing(this);
                ntfLl.setVisibility(View.GONE);
                break;
            case R.id.self_order_ntf_ll:
                selfOrderNtfLl.setVisibility(View.GONE);

                if (SettingsStore.skipSelfOrderList()) {
                    return;
                }
                ActivityLauncher.openSelfOrderGet(activeInstance);
                break;
            case R.id.takeout_ntf_ll:
                ActivityLauncher.openTakeOut(this);
                takeoutNtfLl.setVisibility(View.GONE);
                break;
            case R.id.rl_bottom:
                if (ListUtil.isNotEmpty(RamStatic.shared.sellingData.resultPlus)) {
                    ActivityLauncher.openShoppingCarList(this);
                } else {
                    sendCode(R.string.car_empty);
                }
                break;
            case R.id.car_rl:
            case R.id.shopping_card_ll:
                currentState.confirm();
                break;
            case R.id.discard_list_btn:
                // sellMode 4 and 9 both open the flow list; 7 opens the discard list, and other
                // types do nothing.
                if (RamStatic.shared.sellMode == 7) {
                    ActivityLauncher.openDiscardProductList(MainActivity.this);
                } else if (RamStatic.shared.sellMode == 4) {
                    ActivityLauncher.openFlowList(MainActivity.this);
                } else if (RamStatic.shared.sellMode == 9) {
                    ActivityLauncher.openFlowList(MainActivity.this);
                }
                break;
            case R.id.hys_setting:
                exitCurrentMode();
                break;
            case R.id.ntf_close_iv:
                ntfLl.setVisibility(View.GONE);
                break;
            case R.id.takeout_ntf_close_iv:
                takeoutNtfLl.setVisibility(View.GONE);
                break;
            case R.id.self_order_ntf_close_iv:
                selfOrderNtfLl.setVisibility(View.GONE);
                break;
            case R.id.ll_checkout_btn: {
                // Kiosk checkout. An empty cart is refused, and so is a shop with no pay methods
                // and no custom pay methods unless auto label printing is on. A fresh timestamp id
                // becomes externalOrderUid before the QR pay screen opens for request 1065.
                if (!ListUtil.isNotEmpty(RamStatic.shared.sellingData.resultPlus)) {
                    sendCode(R.string.car_empty);
                    return;
                }

                // 检查支付方式
                if (RamStatic.payMethods.size() == 0 && !SettingsLoader.isAutoLabelPrint && RamStatic.customPayMethods.size() == 0) {
                    sendCode(R.string.hys_no_payments);
                    return;
                }

                if (KeyboardUtil.isFastClick()) {
                    return;
                }

                RamStatic.shared.externalOrderUid = NumberUtils.generateTimestampId();

                Intent intent = new Intent(MainActivity.this, PopHysPayQrcodeActivity.class);

                startActivityForResult(intent, 1065);
                break;
            }
            case R.id.right_tv_clear:
                // Clears the sale only when it has lines.
                if (ListUtil.isNotEmpty(RamStatic.shared.sellingData.resultPlus)) {
                    resetCheckoutState();
                }
                break;
            case R.id.right_tv:
                currentState.confirm();
                break;
            default:
                break;
        }
    }

    @com.squareup.otto.Subscribe
    public void onHttpRespond(final ApiRespondData respondData) {
        // Handles only replies whose tag this screen registered. Stock pages are stored on a new
        // thread. After the last page, missing products are fetched in batches until
        // queryNextProductStockBatch returns false. Handover replies become LoadingEvents: status
        // 1 on success, 2 on a server error, and 3 (offline success) when the request failed at
        // network level.
        String respondTag = respondData.getTag();
        Logger.debug("respondTag = " + respondTag + ", isSuccess = " + respondData.isSuccess());
        if (!handlerTags.contains(respondTag)) {
            return;
        }

        // Any accepted reply clears needsReload, so the next resume shows no network warning.
        needsReload = false;
        if (respondTag.contains(TAG_UPDATE_STOCK)) {
            if (respondData.isSuccess()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ProductStock[] productStocks = (ProductStock[]) respondData.getResult();
                        Logger.debug("productStocks.size = " + productStocks.length);
                        localDatabase.insertStocks(productStocks);

                        // A page of exactly 1000 rows means more may follow, so the next request
                        // starts after the last row's id; a page of 999 rows ends the download.
                        if (productStocks.length == 1000) {
                            pageIndex = productStocks[productStocks.length - 1].getId();
                            requestStockUpdate();
                        } else {
                            localDatabase.completeStockUpdate();
                            boolean isOK = StockTakingRequest.queryNextProductStockBatch(tag);
                            if (isOK) {
                                String handlerTag = tag + QUERY_PRODUCTS_BY_UIDS;
                                addHandlerTag(handlerTag);
                            } else {
                                StockTakingRequest.resetProductStockCache();
                                onStockUpdateDone();
                            }
                        }

                    }
                }).start();
            } else {
                hideLoading();
                showRespondError(respondData);
            }
        } else {
            if (respondData.isSuccess()) {
                if (respondTag.equals(tag + TAG_HANDOVER)) {
                    LoadingEvent event = new LoadingEvent();
                    event.setTag(respondTag);
                    event.setStatus(1);
                    event.setMsg(ViewHelper.getString(R.string.handover_success));

                    BusProvider.getInstance().post(event);
                } else if (respondTag.endsWith(QUERY_PRODUCTS_BY_UIDS)) {
                    SdkProduct[] products = (SdkProduct[]) respondData.getResult();
                    ProductDb.getInstance().insertProducts(products, 0, false);
                    boolean isOK = StockTakingRequest.queryNextProductStockBatch(tag);
                    if (!isOK) {
                        StockTakingRequest.resetProductStockCache();
                        onStockUpdateDone();
                    }
                }
            } else {
                hideLoading();
                if (respondTag.equals(tag + TAG_HANDOVER)) {
                    if (respondData.getVolleyError() == null) {
                        LoadingEvent event = new LoadingEvent();
                        event.setTag(respondTag);
                        event.setStatus(2);
                        event.setMsg(respondData.getAllErrorMessage());

                        BusProvider.getInstance().post(event);
                    } else {
                        LoadingEvent event = new LoadingEvent();
                        event.setTag(respondTag);
                        event.setStatus(3);
                        event.setMsg(ViewHelper.getString(R.string.offline_handover_success));
                        BusProvider.getInstance().post(event);
                    }
                } else if (respondTag.endsWith(QUERY_PRODUCTS_BY_UIDS)) {
                    StockTakingRequest.resetProductStockCache();
                    showRespondError(respondData);
                }
            }
        }
    }

    /**
     * A server error shows the server's message. A network error shows the warning dialog when the
     * screen is resumed, and a toast otherwise.
     */
    private void showRespondError(ApiRespondData respondData) {
        if (respondData.getVolleyError() == null) {
            sendMessage(respondData.getAllErrorMessage());
        } else {
            // 发生网络错误
            if (resumed) {
                NetWarningDialog.newInstance().showFromActivity(this);
            } else {
                sendCode(R.string.net_error_warning);
            }
        }
    }

    /**
     * Posted to the UI thread because stock pages are handled on a worker thread. It relists
     * products with the new stock, hides the loading view if resumed, and sets lastSyncId to now,
     * which keeps CheckZeroMode.enter from downloading again.
     */
    private void onStockUpdateDone() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshProductList();

                if (resumed) {
                    hideLoading();
                }
                sendCode(R.string.get_stock_ok);
                StockTakingRequest.lastSyncId = System.currentTimeMillis();

            }
        });
    }

    /**
     * Back never leaves the activity, since every back press returns true. Without a logged-in
     * cashier it does nothing. In selling mode it exits in self-service mode, or otherwise starts
     * a handover when exit allows. Category stock check reopens the chooser, check-zero, discard
     * and flow modes show their exit dialogs, and other modes fall back to selling when exit()
     * returns true.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isFinishing() || RamStatic.cashierData == null || RamStatic.cashierData.getLoginCashier() == null) {
                return true;
            }

            if (currentState == checkoutMode) {
                if (RamStatic.isSelfServiceMode()) {
                    exitCurrentMode();
                } else {
                    if (currentState.exit()) {
                        startHandover(RamStatic.cashierData.getLoginCashier());
                    }
                }
            } else if (currentState == categoryMode) {
                // 分类模式
                currentState.exit();
                ActivityLauncher.startForResult21(this, new Intent(this, ChooseProductCategoryActivity.class));
            } else if (currentState == cursorMode || currentState == checkoutMode2) {
                currentState.exit();
            } else if (currentState == itemMode || currentState == flowInMode) {
                currentState.exit();
            } else {
                if (currentState.exit()) {
                    currentState = checkoutMode;
                    currentState.enter();
                }
            }

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * The list's adapter is detached before the cursor is closed.
     */
    private void clearProductCursor() {
        productLs.setAdapter(null);
        if (productCursor != null) {
            if (!productCursor.isClosed()) {
                productCursor.close();
                productCursor = null;
            }
        }
    }

    /**
     * Builds the uid list from the selected category; when that category's parentUid is non-zero,
     * every child uid that ProductDb returns is added. Stock check then queries plan products,
     * modes 1, 2 and 6 use the full category query, and every other mode uses the simple one.
     */
    private void loadCategoryCursor() {
        List<Long> categoryUids = new ArrayList<>();
        categoryUids.add(selectedCategory2.getSdkCategory().getUid());
        if (selectedCategory2.getSdkCategory().getParentUid() != 0) {
            categoryUids.addAll(productDb.getAllChildCategoryUids(categoryUids.get(0)));
        }

        switch (RamStatic.shared.sellMode) {
            case 3:
                // For sellMode 3 the query bounds depend on the mode: null in category mode, -1
                // otherwise.
                if (currentState == categoryMode) {
                    productCursor = ProductDb.getInstance().queryPlanProducts(null, null, false, categoryUids);
                } else {
                    productCursor = ProductDb.getInstance().queryPlanProducts((long) -1, (long) -1, false, categoryUids);
                }
                break;
            case 1:
            case 2:
            case 6:
                productCursor = ProductDb.getInstance().queryProductsForCategories(categoryUids);
                break;
            default:
                productCursor = ProductDb.getInstance().queryProductsForCategoriesSimple(categoryUids);
                break;
        }

    }

    /**
     * Lists the products of the category row at position. The combo and pass-product rows get list
     * adapters over the shared lists. Other rows load a fresh cursor and attach the adapter for
     * the sellMode.
     */
    private void selectCategory(int position) {
        selectedCategory2 = RamStatic.categoryOptions.get(position);
        if (selectedCategory2.getSdkCategory().getUid() == PROMOTION_COMBO_UID) {
            primaryAdapter = new PromotionComboAdapter(this, RamStatic.shared.comboGroups, adapterListener);
            productLs.setAdapter(primaryAdapter);
        } else if (selectedCategory2.getSdkCategory().getUid() == PASS_PRODUCT_UID) {
            specialAdapter = new MainProductAdapter(this, RamStatic.shared.passProducts, specialAdapterListener);
            productLs.setAdapter(specialAdapter);
        } else {
            clearProductCursor();
            loadCategoryCursor();
            if (RamStatic.shared.sellMode == 3) {
                // The adapter is picked by sellMode; all of them share the cursor just loaded.
                checkProductAdapter = new CheckProductCursorAdapter(this, productCursor, false);
                checkProductAdapter.setProductClickListener(checkClickListener);
                productLs.setAdapter(checkProductAdapter);
            } else if (RamStatic.shared.sellMode == 7) {
                discardAdapter = new DiscardProductCursorAdapter(this, productCursor, false);
                discardAdapter.setListener(productClickListener);
                productLs.setAdapter(discardAdapter);
            } else if (RamStatic.shared.sellMode == 4
                    || RamStatic.shared.sellMode == 5
                    || RamStatic.shared.sellMode == 9) {
                flowProductAdapter = new FlowProductCursorAdapter(this, productCursor, false);
                flowProductAdapter.setListener(productClickListener);
                productLs.setAdapter(flowProductAdapter);
            } else {
                // With funMode 4 the grid replaces the list. Each branch sets both
                // visibilities so only one view is shown.
                if (SettingsLoader.funMode == 4) {
                    gridAdapter = new ProductCursorAdapter(this, productCursor, false);
                    gridAdapter.setListener(productClickListener);
                    productGv.setAdapter(gridAdapter);

                    productGv.setVisibility(View.VISIBLE);
                    productLs.setVisibility(View.GONE);
                } else {
                    cursorProductAdapter = new MainProductCursorAdapter(this, productCursor, false);
                    cursorProductAdapter.setListener(productClickListener);
                    productLs.setAdapter(cursorProductAdapter);

                    productGv.setVisibility(View.GONE);
                    productLs.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @com.squareup.otto.Subscribe
    public void onCaculateEvent(CaculateEvent event) {
        // Redraws after the sale or a list changes; local edits also call it with null. Flow modes
        // refresh the flow list and summary, and stock check reloads the cursor so new counts
        // show. Other modes copy the event's lines into resultPlus and redraw the totals only when
        // the event carries lines, then run the pass-product and hang-checkout prompts.
        Logger.debug("MainActivity onCaculateEvent");
        if (RamStatic.shared.sellMode == 4
                || RamStatic.shared.sellMode == 5
                || RamStatic.shared.sellMode == 9) {
            flowProductAdapter.notifyDataSetChanged();
            categoryAdapter.notifyDataSetChanged();
            updateDiscardSummary();
        } else if (RamStatic.shared.sellMode == 3) {
            // changeCursor swaps in the new cursor, and CursorAdapter.changeCursor closes the old
            // one.
            loadCategoryCursor();
            checkProductAdapter.changeCursor(productCursor);
            categoryAdapter.notifyDataSetChanged();
        } else {
            List resultPlusTemp = null;
            if (event != null) {
                resultPlusTemp = event.getResultPlus();
            }

            Logger.debug("resultPlus = " + resultPlusTemp);
            if (resultPlusTemp != null) {
                // 已返回结果，更新数据
                RamStatic.shared.sellingData.resultPlus.clear();
                RamStatic.shared.sellingData.resultPlus.addAll(resultPlusTemp);

                RamStatic.shared.sellingData.resultPlus.clear();
                RamStatic.shared.sellingData.resultPlus.addAll(resultPlusTemp);

                amountTv.setText(NumberUtils.formatDefault(RamStatic.shared.sellingData.amount));
                quickAmountTv.setText(NumberUtils.formatDefault(RamStatic.shared.sellingData.amount));

                if (RamStatic.shared.sellingData.paidAmount.compareTo(BigDecimal.ZERO) > 0) {
                    quickQtyTv.setText(NumberUtils.formatDefault(RamStatic.shared.sellingData.paidAmount));
                    quickQtyTv.setVisibility(View.VISIBLE);
                    carRl.setSelected(true);
                } else {
                    quickQtyTv.setVisibility(View.GONE);
                    carRl.setSelected(false);
                }

                // A refresh message is queued 500 ms later on qtyHandler.
                qtyHandler.sendEmptyMessageDelayed(qtyRefreshWhat, 500);

                RefreshEvent refreshEvent = new RefreshEvent();
                refreshEvent.setType(19);
                BusProvider.getInstance().post(refreshEvent);

                categoryAdapter.notifyDataSetChanged();
                if (primaryAdapter != null) {
                    primaryAdapter.notifyDataSetChanged();
                }
                if (cursorProductAdapter != null) {
                    cursorProductAdapter.notifyDataSetChanged();
                }
                if (specialAdapter != null) {
                    specialAdapter.notifyDataSetChanged();
                }
            }

            showPassProductUseDialog();

            // The loading view is hidden and the cart opens for hang checkout only when the
            // activity is resumed and the shared state is initialized, once for the picked-up
            // receipts (lockedFlag marks them handled). A required customer check can still stop it.
            if (resumed && RamStatic.shared.initialized) {
                hideLoading();

                if (!RamStatic.shared.lockedFlag && !checkCustomerRequired()) {
                    RamStatic.shared.lockedFlag = true;
                    Intent intent15 = new Intent(MainActivity.this, PopQuickShoppingCarListActivity.class);
                    intent15.putExtra("hangCheckout", true);
                    ActivityLauncher.startForResult15(MainActivity.this, intent15);
                }
            }

            // 如果是开挂单模式且当前数据为空，去掉「开挂单模式」的标记
            if (RamStatic.shared.sellMode == 1 && RamStatic.shared.isHangTicket) {
                if (ListUtil.isEmpty(RamStatic.shared.sellingData.resultPlus)) {
                    RamStatic.shared.isHangTicket = false;
                }
            }
        }
    }

    @com.squareup.otto.Subscribe
    public void onCustomerEvent(CustomerEvent event) {
        int eventType = event.getType();
        // Type 7 selects the member icon, types 1 and 9 clear it, and type 15 reapplies the member
        // discount.
        if (eventType == 7) {
            rightIv.setSelected(true);
        } else if (eventType == 1 || eventType == 9) {
            rightIv.setSelected(false);
        } else if (eventType == 15) {
            applyMemberDiscount();
        }
    }

    /**
     * Type 0 updates the kitchen-served banner on the UI thread. One item shows its number name
     * and name, several show a count, and none hides the banner. The serving badge follows the
     * same count.
     */
    @Subscribe
    public void onNotifyEvent(NotifyEvent event) {
        int type = event.getType();

        if (type == 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int size = GeTuiPushService.servedItems.size();

                    if (size == 1) {
                        SdkKitchenProductItem productItem = GeTuiPushService.servedItems.get(0);
                        String msg = productItem.getNumberName() + "  " + getString(R.string.kitchenServed) + "\n" + productItem.getName();
                        ntfMsgTv.setText(msg);
                    } else if (size > 1) {
                        ntfMsgTv.setText(getString(R.string.ntf_kitchen_serve, size));
                    }

                    if (size > 0) {
                        ntfLl.setVisibility(View.VISIBLE);
                        takeoutNtfLl.setVisibility(View.GONE);
                    } else {
                        ntfLl.setVisibility(View.GONE);
                    }


                    if (size == 0) {
                        servingQtyTv.setVisibility(View.GONE);
                    } else {
                        servingQtyTv.setText(size + "");
                        servingQtyTv.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    @Subscribe
    public void onSericeInitedOK(InitEvent event) {
        // Type 0 registers the printers. Type 1 reads the status without using it.
        Logger.log("DDDDDDDDD onSericeInitedOK");
        int type = event.getType();
        if (type == 0) {
            PrinterRegistry.registerPrinters();
        }
        if (type == 1) {
            event.getStatus();
        }
    }

    @Subscribe
    @Override
    public void onHangEvent(final HangEvent event){
        super.onHangEvent(event);
    }


    /**
     * The shift report is printed only for function modes 0, 1 and 4, and only if the logged-in
     * cashier holds the given permission. Company "ump" gets a ShiftReportPrint instead of a
     * CashierTask.
     */
    private void logoutCashier() {
        // The function-mode and permission check above decides whether a shift report prints.
        if (SettingsLoader.funMode == 0 || SettingsLoader.funMode == 1 || SettingsLoader.funMode == 4) {
            if (RamStatic.cashierData.getLoginCashier().hasAuth(1382324675028873891L)) {
                if (SettingsLoader.company.equals("ump")) {
                    ShiftReportPrint shiftReportPrint = new ShiftReportPrint(RamStatic.cashierData);
                    PrintService.getInstance().addPrintJob(shiftReportPrint);
                } else {
                    CashierTask cashierTask = new CashierTask(RamStatic.cashierData);
                    PrintService.getInstance().addPrintJob(cashierTask);
                }
            }
        }

        // Then polling stops, the saved login is cleared, the session cache is emptied and the
        // login screen replaces this one.
        SettingsLoader.stopPollingServices();

        SettingsStore.saveLoginCashier(null);
        SettingsStore.clearLoginInfo();

        RamStatic.sessionCache.clear();
        RamStatic.cashierData.setLoginDatetime("");

        Intent intent = new Intent(this, CashierLoginActivity.class);
        intent.putExtra("from", 1);
        startActivity(intent);

        this.finish();
        RamStatic.cashierLoggedIn = false;
    }

    /**
     * Reacts to handover loading events under a registered tag. Callback code 1 saves the handover
     * and then calls saveCashierData with 1; code 4 does the same with 0. Both then log the
     * cashier out. A negative id skips saveCashierData but still logs out.
     */
    @Subscribe
    @Override
    public void onLoadingEvent(LoadingEvent event) {
        super.onLoadingEvent(event);
        Logger.log(event);
        String tag = event.getTag();
        if (handlerTags.contains(tag)) {
            int callBackCode = event.getCallBackCode();
            if (tag.contains("handover")) {
                if (callBackCode == 1) {
                    long cashierDataId = CashierDataDao.getInstance().saveHandover(1, logoutDatetime);
                    if (cashierDataId > -1) {
                        CashierData.saveCashierData(cashierDataId, 1);
                    }
                    logoutCashier();
                }

                if (callBackCode == 4) {
                    long cashierDataId = CashierDataDao.getInstance().saveHandover(1, logoutDatetime);
                    if (cashierDataId > -1) {
                        CashierData.saveCashierData(cashierDataId, 0);
                    }
                    logoutCashier();
                }
            }
        }
    }

    /**
     * Clears the sale and leaves any non-selling mode by clicking the left button, the same path
     * as a user tap.
     */
    @Override
    public void reloadCheckout() {
        resetCheckoutState();
        if (RamStatic.shared.sellMode != 1) {
            leftIv.performClick();
        }
    }


    /**
     * Rebuilds categories on the UI thread after a data change. Check-zero keeps going with the
     * new list. Plain stock check and label print warn and leave through the left button. Other
     * modes reselect the first category and redraw the totals. In modes 3 and 8 nothing on screen
     * changes while paused.
     */
    public void refreshCategoryList() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                RamStatic.shared.loadCategories();
                categoryAdapter = new CategoryAdapter(MainActivity.this);
                if (RamStatic.shared.sellMode == 3) {
                    if (resumed) {
                        if (RamStatic.shared.stockLimitEnabled) {
                            sendCode(R.string.check_zero_ctg_or_product_is_updated);
                            ctgLs.setAdapter(categoryAdapter);
                            refreshProductList();
                        } else {
                            sendCode(R.string.check_ctg_or_product_is_updated);
                            onTitleLeftClick(null);
                        }
                    }
                } else if (RamStatic.shared.sellMode == 8) {
                    if (resumed) {
                        sendCode(RamStatic.shared.stockLimitEnabled ?
                                R.string.check_zero_ctg_or_product_is_updated :
                                R.string.check_ctg_or_product_is_updated);
                        onTitleLeftClick(null);
                    }
                } else {
                    ctgLs.setAdapter(categoryAdapter);
                    if (categoryAdapter.getCount() > 0) {
                        ctgLs.performItemClick(null, 0, 0);
                    }

                    refreshSellViews();
                }
            }
        });
    }

    /**
     * Shows the totals of the cart as it stands after the category list was rebuilt, and the
     * member icon state. An empty cart hides the quantity badges.
     */
    private void refreshSellViews() {
        amountTv.setText(NumberUtils.formatDefault(RamStatic.shared.sellingData.amount));
        quickAmountTv.setText(NumberUtils.formatDefault(RamStatic.shared.sellingData.amount));
        if (RamStatic.shared.sellingData.paidAmount.compareTo(BigDecimal.ZERO) > 0) {
            quickQtyTv.setText(NumberUtils.formatDefault(RamStatic.shared.sellingData.paidAmount));
            quickQtyTv.setVisibility(View.VISIBLE);
            carRl.setSelected(true);
            // The badge is updated through qtyHandler at once here, not after the 500 ms delay
            // used in onCaculateEvent.
            qtyHandler.sendEmptyMessage(qtyRefreshWhat);
        } else {
            quickQtyTv.setVisibility(View.GONE);
            qtyTv.setVisibility(View.GONE);
            carRl.setSelected(false);
        }
        refreshLoginMemberIcon();
    }

    /**
     * Shows the data update notice and rebuilds categories, both inside runOnUiThread so any
     * thread may call it.
     */
    private void onSyncFlush() {
        Logger.log("syncFlusher");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sendCode(R.string.main_update_warning);
                refreshCategoryList();
            }
        });
    }

    /**
     * Types 10, 11, 12, 16, 17 and 22 mark data as changed: while resumed the rebuild waits for
     * two idle minutes, otherwise it runs on the next resume. 37 announces a cancelled delivery
     * with a sound, 38 sets the matching take-out order to state 2, 39 and 40 open delivery
     * choices while resumed, 43 asks for package info, and 32 handles self-service orders.
     */
    @Subscribe
    public void onRefreshEvent(final RefreshEvent event) {
        final int type = event.getType();
        Logger.log("onRefreshEvent type = " + type);

        //如果当前已经finish，就不处理了
        if (isFinishing()) {
            return;
        }

        if (type == 12
                || type == 10
                || type == 11
                || type == 16
                || type == 17
                || type == 22) {
            Logger.log("onRefreshEvent currentFragment = " + currentFragment + ", isActive = " + resumed);
            needsRefresh = true;
            if (resumed) {
                long now = System.currentTimeMillis();
                // For example, a last touch 30 s ago gives 120000 - 30000 = 90000 ms before
                // scheduleIdleLogout checks again.
                if (now - lastActiveMillis > 120000) {
                    onSyncFlush();
                } else {
                    scheduleIdleLogout((int) (120000 - (now - lastActiveMillis)));
                }
            }
        } else if (type == 37) {
            playDingdongSound();

            takeoutNtfMsgTv.setText(getString(R.string.order_cancel_deliver));
            takeoutNtfLl.setVisibility(RamStatic.isHideTakeoutNtf() ? View.GONE : View.VISIBLE);
            ntfLl.setVisibility(View.GONE);
        } else if (type == 38) {
            final String content = event.getContent();
            List<ProductOrderAndItems> dbPoaiList = OrderDataManager.getInstance().query("logisticsOrderUid=?",
                    new String[]{"" + content}, 1);
            if (ListUtil.isNotEmpty(dbPoaiList)) {
                ProductOrderAndItems poai = dbPoaiList.get(0);
                poai.setState(2);
                ArrayList<ProductOrderAndItems> poaiList = new ArrayList<>();
                poaiList.add(poai);
                TakeOutPollingManager.getInstance().updateOrderStates(poaiList);
            }
        } else if (type == 39) {
            if (resumed) {
                pickShunFengCargoType(event.getContent());
            }
        } else if (type == 40) {
            if (resumed) {
                showDeliverTypeDialog(event.getContent());
            }
        } else if (type == 43) {
            Intent data = event.getData();
            showPackInfoDialog(data != null ? data.getIntExtra("id", 2) : 2,
                    event.getContent());
        } else if (type == 32 && RamStatic.isSelfOrderEnabled()) {
            // Orders without a table name are removed from the event's own list, so only orders
            // with a table ring and count.
            List<SyncSelfServiceOrder> syncSelfServiceOrders = event.getSyncSelfServiceOrders();
            Iterator<SyncSelfServiceOrder> iterator = syncSelfServiceOrders.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().getRestaurantTableName() == null) {
                    iterator.remove();
                }
            }

            if (ListUtil.isNotEmpty(syncSelfServiceOrders)) {
                playSyncSound(newOrderSoundId);

                // With auto hang on, orders are hung on an executor thread and the banner updates
                // afterwards. Otherwise the banner shows how many self-service orders with a table
                // are stored locally.
                if (SettingsStore.getAutoHang()) {
                    ExecutorHolder.getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            OrderHelper.syncSelfServiceOrders(event.getSyncSelfServiceOrders());

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    selfOrderNtfMsgTv.setText(getString(R.string.self_order_new_auto_hang));
                                    selfOrderNtfLl.setVisibility(RamStatic.isHideTakeoutNtf() ? View.GONE : View.VISIBLE);
                                }
                            });
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList<SyncSelfServiceOrder> ssoAllList = SelfOrderRepository.getInstance().query("restaurantTableName IS NOT NULL", null);
                            selfOrderNtfMsgTv.setText(getString(R.string.self_order_count_un_handler, ssoAllList.size()));
                            selfOrderNtfLl.setVisibility(RamStatic.isHideTakeoutNtf() ? View.GONE : View.VISIBLE);
                        }
                    });
                }
            }
        }
    }

    /**
     * Scanner input (type 0) while resumed. No hit first tries a scale barcode, then, for a
     * limited category, searches all categories to say the product is elsewhere; without product
     * entry rights a message ends it, otherwise a dialog offers to add the product behind an auth
     * check. One hit goes to the current mode, several open the picker, and both set
     * pendingScanAdd for the toast.
     */
    @Subscribe
    public void onInputEvent(final InputEvent event) {
        if (event.getType() == 0 && resumed) {
            final String barcode = event.getData();
            if (StringUtils.isNotEmpty(barcode)) {
                // The search runs on the thread that posted the event, since Otto delivers on the
                // posting thread. Only handling the result moves to the UI thread.
                final Cursor productCursor = productDb.searchProductsCursorByCategory(StringUtils.normalizeKeyword(barcode),
                        1, selectedCategoryUid, RamStatic.shared.sellMode);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (productCursor == null) {
                            // A null cursor only leads to the scale barcode attempt. Nothing else
                            // is shown.
                            handleLocalBarcode(barcode);
                            return;
                        } else if (productCursor.getCount() == 0) {  // 没有搜索到商品
                            if (handleLocalBarcode(barcode)) {
                                productCursor.close();
                                return;
                            }

                            KeyboardUtil.hideKeyboard();
                            if (selectedCategoryUid != -999L) {
                                // The fallback search uses the raw barcode, not the normalized
                                // keyword, and -999 for all categories.
                                Cursor cursor = productDb.searchProductsCursorByCategory(barcode,
                                        1, -999L, RamStatic.shared.sellMode);
                                if (cursor != null) {
                                    if (cursor.getCount() > 0) {     // 其他分类中有该商品，则提醒
                                        sendCode(R.string.product_under_other_category);
                                        cursor.close();
                                        productCursor.close();
                                        return;
                                    }
                                    cursor.close();
                                }
                            }
                            if (!SettingsLoader.isShowProductCode) {     // 无录入权限
                                sendCode(R.string.store_has_no_add_product_auth);
                                productCursor.close();
                                return;
                            }
                            final WarningDialog confirmDialog = WarningDialog.newInstanceWithMessage(getString(R.string.barcode_product_not_found,
                                    barcode));
                            confirmDialog.setCancelText(getString(R.string.skip));
                            confirmDialog.setOkText(getString(R.string.menu_product_add));
                            confirmDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                                @Override
                                public void onResult(Intent data) {
                                    if (RamStatic.cashierData.getLoginCashier().hasAuth(1393235727077015344L)) {
                                        forwardInput(event);
                                    } else {
                                        AuthDialog authFragment = AuthDialog.newInstance(1393235727077015344L);
                                        authFragment.setCallback(new AuthDialog.AuthCallback() {

                                            @Override
                                            public void onAuthorized(SdkCashier cashier) {
                                                forwardInput(event);
                                            }

                                            @Override
                                            public void onCancel() {

                                            }

                                        });
                                        authFragment.showFromActivity(MainActivity.this);
                                    }
                                }

                                @Override
                                public void onCancelled() {

                                }

                                @Override
                                public void onDismissed() {
                                }
                            });

                            confirmDialog.showFromActivity(MainActivity.this);
                        } else if (productCursor.getCount() == 1) {  // 只搜索到一条商品
                            pendingScanAdd = true;
                            productCursor.moveToFirst();
                            Product product = productDb.readDisplayProduct(productCursor);
                            currentState.onProductPicked(product);
                        } else {  // 搜素到多条商品
                            pendingScanAdd = true;
                            Intent intent = new Intent(MainActivity.this, PopProductSelectActivity.class);
                            intent.putExtra("preBarcode", barcode);
                            intent.putExtra("searchType", 1);
                            intent.putExtra("categoryUid", selectedCategoryUid);
                            ActivityLauncher.openPopProductSelect(MainActivity.this, intent);
                        }

                        productCursor.close();
                    }
                });
            }
        }
    }


    /**
     * Tries the input as a scale barcode, only in the current sell mode. One matching product
     * becomes a weighed product from the parsed weight and count and goes to the current mode. Any
     * other count opens the picker and keeps barcodeResult for request 8. Returns false when
     * nothing parsed, no cursor came back, or the weighed product could not be built.
     */
    public boolean handleLocalBarcode(String barcode) {
        if (!SellingManager.isCurrentSellMode()) {
            return false;
        }
        barcodeResult = BarcodeParser.parseScaleBarcode(barcode, MainActivity.this);

        if (barcodeResult != null) {
            Cursor productCursor = barcodeResult.productCursor;
            if (productCursor != null) {
                if (productCursor.getCount() == 1) {
                    pendingScanAdd = true;

                    productCursor.moveToFirst();
                    final Product product = ProductConverter.createScaleProduct(ProductDb.getInstance().readProduct(productCursor),
                            barcodeResult.weight, barcodeResult.count);
                    productCursor.close();

                    barcodeResult = null;
                    if (product == null) {
                        return false;
                    }
                    currentState.onProductPicked(product);
                } else {
                    pendingScanAdd = true;
                    Intent intent = new Intent(MainActivity.this, PopProductSelectActivity.class);
                    intent.putExtra("preBarcode", barcodeResult.barcode);
                    intent.putExtra("searchType", 1);
                    ActivityLauncher.openPopProductSelect(MainActivity.this, intent);
                    productCursor.close();
                }

                return true;
            }
        }

        return false;
    }

    private void forwardInput(InputEvent event) {
        ActivityLauncher.openProductAdd(this, event.getData());
    }

    /**
     * Closes a stock check. For -999 each top category and its direct subcategories are checked;
     * otherwise only the given category is. A category with no free check rows is reset, and one
     * with rows gets a history entry.
     */
    private void checkCategoryOrAll(final long categoryUid) {
        if (categoryUid == -999L) {
            for (SdkCategoryOption option : RamStatic.categoryOptions) {
                long uid = option.getSdkCategory().getUid();
                checkCategory(uid);
                List<SdkCategoryOption> children = RamStatic.subCategoryOptions.get(uid);
                if (ListUtil.isNotEmpty(children)) {
                    for (SdkCategoryOption child : children) {
                        checkCategory(child.getSdkCategory().getUid());
                    }
                }
            }

        } else {
            checkCategory(categoryUid);
        }
    }

    private void checkCategory(long uid) {
        String where = "syncUid=? AND (planUid ISNULL OR planUid=0) AND (participantUid ISNULL OR participantUid=0) ";
        long count = DatabaseHelper.countRows("product_check", where, new String[]{"" + uid});
        if (count == 0) {
            resetCategoryCheck(uid);
        } else {
            saveCheckHistory(uid);
        }
    }

    /**
     * Saves a history row with state 0 and the current time. RamStatic.checkHistories replaces an
     * entry that equals it or else appends, so equals decides whether an entry is new.
     */
    private void saveCheckHistory(long uid) {
        SdkProductCheckHistory ch = new SdkProductCheckHistory();
        ch.setCategoryUid(uid);
        ch.setDatetime(DateUtils.getDateTimeString());
        ch.setState(0);

        CheckHistoryDao.getInstance().save(ch);

        int index = RamStatic.checkHistories.indexOf(ch);
        if (index == -1) {
            RamStatic.checkHistories.add(ch);
        } else {
            RamStatic.checkHistories.set(index, ch);
        }
    }

    /**
     * In check-zero mode, deletes all rows with plan and participant -1. For one category, deletes
     * its free rows and, unless its history entry is in state 1, that entry too. For -999, deletes
     * all free rows and drops and recreates the whole history table.
     */
    private void resetCategoryCheck(long categoryUid) {
        StockTakingCheckDao.getInstance();
        if (currentState == cursorMode) {
            StockTakingCheckDao.getInstance().delete("planUid=-1 AND participantUid=-1", new String[]{});
        } else if (categoryUid != -999L) {
            StockTakingCheckDao.getInstance().delete("syncUid=? AND planUid ISNULL AND participantUid ISNULL", new String[]{categoryUid + ""});
            boolean changedCtg = false;
            for (SdkProductCheckHistory check : RamStatic.checkHistories) {
                if (check.getCategoryUid() == categoryUid) {
                    if (check.getState() == 1) {
                        changedCtg = true;
                    }
                    break;
                }
            }
            if (!changedCtg) {
                SdkProductCheckHistory ch = new SdkProductCheckHistory();
                ch.setCategoryUid(categoryUid);
                CheckHistoryDao.getInstance().delete(ch);
                // ch carries only the category uid, and both the DAO delete and the list removal
                // locate the stored entry through it.
                RamStatic.checkHistories.remove(ch);
            }
        } else {
            StockTakingCheckDao.getInstance().delete("planUid ISNULL AND participantUid ISNULL", new String[]{});
            DatabaseHelper.getDatabase().execSQL("DROP TABLE IF EXISTS checkHistory");
            CheckHistoryDao.getInstance().createTable();
        }
    }

    /**
     * Restores an earlier check into funProducts, one line per check row with its counted stock
     * and unit, and then redraws the lists.
     */
    private void loadCheckProducts(List<SdkProductCK> checkList) {
        RamStatic.shared.funProducts.clear();
        for (SdkProductCK ck : checkList) {
            Product p = new Product(ck.getSdkProduct(), ck.getUpdateStock());
            p.setProductUnitName(ck.getUpdateUnitName());
            p.setProductUnitUid(ck.getProductUnitUid());
            RamStatic.shared.funProducts.add(p);
        }

        checkProductAdapter.notifyDataSetChanged();
        categoryAdapter.notifyDataSetChanged();
    }

    /**
     * Offers to continue an earlier check for the category, or for all categories when the uid is
     * -999 or 0. Continue loads the rows into funProducts. Reset deletes them and reloads the
     * cursor. Dismissing resets without reloading. The dialog cannot be cancelled from outside and
     * has no close icon.
     */
    private void showLastCheckDialog(final long categoryUid) {
        Logger.log("getLastCheck categoryUid = " + categoryUid);
        StockTakingCheckDao checkDao = StockTakingCheckDao.getInstance();
        final List<SdkProductCK> checkList;
        if (categoryUid == -999L || categoryUid == 0) {
            checkList = checkDao.queryAllChecks("planUid ISNULL AND participantUid ISNULL", null);
        } else {
            checkList = checkDao.queryAllChecks("syncUid=? AND planUid ISNULL AND participantUid ISNULL", new String[]{"" + categoryUid});
        }

        Logger.log("getLastCheck funPLUs = " + RamStatic.shared.funProducts);
        if (checkList.size() > 0) {
            WarningDialog dialog = WarningDialog.newInstanceWithMessageRes(R.string.has_check_history);
            dialog.setSingleButton(false);
            dialog.setOkText(getString(R.string.continue_last_check));
            dialog.setCloseVisible(false);
            dialog.setCancelable(false);
            dialog.setCancelText(getString(R.string.reset_last_check));
            dialog.setCallback(new BaseDialogFragment.DialogCallback() {
                @Override
                public void onCancelled() {
                    resetCategoryCheck(categoryUid);
                    loadCategoryCursor();
                    checkProductAdapter.changeCursor(productCursor);
                    categoryAdapter.notifyDataSetChanged();
                }

                @Override
                public void onResult(Intent data) {
                    loadCheckProducts(checkList);
                }

                @Override
                public void onDismissed() {
                    resetCategoryCheck(categoryUid);
                }
            });
            dialog.showFromActivity(this);
        }
    }

    /**
     * The first check row's counted stock prefills the quantity. With no row the quantity is set
     * to null.
     */
    private void openProductCheck(Product product, List<SdkProductCK> productCKs) {
        Intent intent = new Intent(this, PopProductCheckActivity.class);
        if (ListUtil.isNotEmpty(productCKs)) {
            product.setQty(productCKs.get(0).getUpdateStock());
        } else {
            product.setQty(null);
        }
        intent.putExtra("product", product);
        ActivityLauncher.startForResult22(this, intent);
    }

    /**
     * Horizontal RecyclerView of category titles. The adapter receives ctgLs.
     */
    private void setupHysTitleBar() {
        LinearLayoutManager titleLayoutManager = new LinearLayoutManager(MainActivity.this);
        titleLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        hysTitleBarRv.setLayoutManager(titleLayoutManager);
        CategoryTitleAdapter titleAdapter = new CategoryTitleAdapter(MainActivity.this, ctgLs);
        hysTitleBarRv.setAdapter(titleAdapter);
    }


    /**
     * Every type except 3 rings. The banner count is refreshed unless the activity at index 0 of
     * BaseActivity.activityStack is the take-out screen.
     */
    @Subscribe
    public void onWebOrderEvent(WebOrderEvent event) {
        if (event.getType() != 3) {
            playSyncSound(newOrderSoundId);

            Activity activity = BaseActivity.activityStack.get(0);
            Logger.log("chl", "MainActivity onWebOrderEvent >>> " + activity);
            if (activity.getClass() != TakeOutActivity.class) {
                refreshWebOrderNotice();
            }
        }
    }

    /**
     * Outside the take-out screen, orders are auto-processed first. Orders still pending are
     * processed, ring and update the banner; if none are pending but some were cancelled, the
     * cancel banner shows instead.
     */
    @Subscribe
    public void onTakeOutOrderEvent(TakeOutOrderEvent event) {
        Activity activity = BaseActivity.activityStack.get(0);
        Logger.log("chl", "MainActivity onTakeOutOrderEvent >>> " + activity);
        List<ProductOrderAndItems> productOrderAndItemses = event.getProductOrderAndItemsList();
        if (activity.getClass() != TakeOutActivity.class) {
            List<ProductOrderAndItems> cancelProductOrderAndItemses = new ArrayList<>();
            Logger.log("chl", "TakeOut productOrderAndItemses size == " + productOrderAndItemses.size());
            List<ProductOrderAndItems> pendingOrders = OrderHelper.autoProcessOrders(productOrderAndItemses, cancelProductOrderAndItemses);

            if (ListUtil.isNotEmpty(pendingOrders)) {
                OrderQueryHelper.processPendingOrders(pendingOrders);
                playSyncSound(newOrderSoundId);
                refreshWebOrderNotice();
            } else if (cancelProductOrderAndItemses.size() > 0) {
                takeoutNtfMsgTv.setText(getString(R.string.deal_with_web_order_canceled));
                takeoutNtfLl.setVisibility(RamStatic.isHideTakeoutNtf() ? View.GONE : View.VISIBLE);
                ntfLl.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 刷新全局的待处理外卖单数量的通知
     */
    private void refreshWebOrderNotice() {
        // Counts orders whose state is neither 4 nor 3 on the calling thread; only the banner
        // changes run on the UI thread. A positive count also posts MessageUpdateEvent, even when
        // the prompt setting hides the banner.
        final int webOrderCnt = OrderDataManager.getInstance().count("state!=? and state!=?", new String[]{"4", "3"});
        Logger.log("chl", "webOrderCnt >>> " + webOrderCnt);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webOrderCnt > 0) {
                    if (SettingsStore.isTakeOutOrderPrompt()) {
                        takeoutNtfMsgTv.setText(getString(R.string.takeout_notify, webOrderCnt));
                        takeoutNtfLl.setVisibility(RamStatic.isHideTakeoutNtf() ? View.GONE : View.VISIBLE);
                        ntfLl.setVisibility(View.GONE);
                    } else {
                        takeoutNtfLl.setVisibility(View.GONE);
                    }
                    BusProvider.getInstance().post(new MessageUpdateEvent());
                } else {
                    takeoutNtfLl.setVisibility(View.GONE);
                }
            }
        });
    }


    @Subscribe
    public void onOrderRingEvent(OrderRingEvent event) {
        // Routed through playSyncSound, so function mode, the play permission and the 3 s spacing
        // all apply.
        playSyncSound(newOrderSoundId);
    }


    /**
     * Index 0 turns the timer off (-1). Indexes 1 to 5 give 1, 2, 3, 5 and 10 minutes, and other
     * values keep the previous period. A new daemon timer replaces the old one and first runs
     * after 1 s.
     */
    public void updateSyncInterval() {
        int val = SettingsStore.getSyncIntervalIndex();
        if (val == lastSyncInterval) {
            return;
        }
        lastSyncInterval = val;

        switch (val) {
            case 0:
                notifyIntervalMs = -1;
                break;
            case 1:
                notifyIntervalMs = 1 * 60 * 1000;
                break;
            case 2:
                notifyIntervalMs = 2 * 60 * 1000;
                break;
            case 3:
                notifyIntervalMs = 3 * 60 * 1000;
                break;
            case 4:
                notifyIntervalMs = 5 * 60 * 1000;
                break;
            case 5:
                notifyIntervalMs = 10 * 60 * 1000;
                break;
            default:
                break;
        }

        if (notifyIntervalMs != -1) {
            stopCheckSyncTask();
            syncTimer = new Timer("check-sync", true);
            syncTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // The check runs only in function mode 0, or in mode 4 without label specs;
                    // playSyncSound uses the same condition.
                    if (SettingsLoader.funMode == 0
                            || (SettingsLoader.funMode == 4
                            && !SettingsLoader.isShowLabelSpec)) {
                        runSyncCheck();
                    }
                }
            };
            syncTimer.schedule(syncTimerTask, 1000, notifyIntervalMs);
        } else {
            stopCheckSyncTask();
        }

    }

    /**
     * Runs on the timer thread. Pending flow syncs play the dingdong. Pending web or self-service
     * orders then play the new-order sound, after a 3 s sleep on this thread when a flow sync was
     * also pending. Each sound needs both samples loaded.
     */
    private void runSyncCheck() {
        WebOrderCounter.refreshWebOrderCount();

        int webCount = RamStatic.messageCounter.getMsgWebOrderCount();
        Logger.log("chl", "timerTask run + web count " + webCount);
        int flowCount = RamStatic.messageCounter.getMsgFlowSyncCount();
        Logger.log("chl", "timerTask run + flow  count " + flowCount);
        int orderCount = RamStatic.messageCounter.getmMsgSelfServiceOrderCount();

        if (flowCount > 0 && soundPool != null && soundLoadedCount == 2) {
            soundPool.play(dingdongSoundId, 1, 1, 0, 0, 1);
            Logger.debug("checkSyncTask play");
            lastSyncPlayTime = System.currentTimeMillis();
        }

        if (webCount > 0 || orderCount > 0) {
            if (!KeyboardUtil.canPlaySound()) {
                return;
            }

            if (flowCount > 0) {
                SystemClock.sleep(3 * 1000);
            }

            if (soundPool != null && soundLoadedCount == 2) {
                soundPool.play(newOrderSoundId, 1, 1, 0, 0, 1);
                lastOrderPlayTime = System.currentTimeMillis();
            }
        }
    }


    /**
     * Up to 3 streams on the notification stream. load returns sample ids at once, but the samples
     * play only after the completion callback has counted them into soundLoadedCount.
     */
    public void prepareCheckSyncSound() {
        Logger.debug("prepareCheckSyncSound");
        soundPool = new SoundPool(3, AudioManager.STREAM_NOTIFICATION, 0);
        dingdongSoundId = soundPool.load(this, R.raw.dingdong, 0);
        newOrderSoundId = soundPool.load(this, R.raw.new_order, 0);
        Logger.debug("prepareCheckSyncSound soundIdDingdong = " + dingdongSoundId);
        Logger.debug("prepareCheckSyncSound soundIdNewOrder = " + newOrderSoundId);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                Logger.logValues("soundPool onLoadComplete sampleId = ", sampleId, ", status = ", status);
                soundLoadedCount++;
            }
        });
    }

    /**
     * Stops both samples and releases the pool. The load count is reset, so runSyncCheck stays
     * silent afterwards.
     */
    private void stopCheckSyncSound() {
        Logger.debug("stopCheckSyncSound");
        if (soundPool != null) {
            soundPool.stop(dingdongSoundId);
            soundPool.stop(newOrderSoundId);
            soundPool.release();
            soundPool = null;
        }
        soundLoadedCount = 0;
    }

    /**
     * Cancels the task and the timer. The fields keep the cancelled objects until
     * updateSyncInterval replaces them.
     */
    public void stopCheckSyncTask() {
        Logger.debug("stopCheckSyncTask");
        if (syncTimerTask != null) {
            syncTimerTask.cancel();
        }
        if (syncTimer != null) {
            syncTimer.cancel();
        }
    }



    /**
     * Sounds driven by bus events, in funMode 0 or in 4 without label spec. A sound plays when it
     * never has, or when more than 3 s have passed since it last played and the next timer run is
     * more than 3 s away. With a 60000 ms interval and a last play at 0: at 2000 it is too soon,
     * at 30000 it plays, and at 58000 it is skipped because the next run is 2000 ms away.
     */
    public void playSyncSound(int soundId) {
        if (SettingsLoader.funMode == 0
                || (SettingsLoader.funMode == 4 && !SettingsLoader.isShowLabelSpec)) {
            long timeMillis = System.currentTimeMillis();
            Logger.debug("playSyncTaskCurrent notifyIntervalTime = " + notifyIntervalMs);
            Logger.debug("playSyncTaskCurrent timeMillis = " + timeMillis);

            if (soundId == dingdongSoundId) {
                Logger.debug("playSyncTaskCurrent lastPlayTime = " + lastSyncPlayTime);

                if (lastSyncPlayTime == 0 ||
                        (timeMillis - lastSyncPlayTime) > 3000 && (lastSyncPlayTime + notifyIntervalMs) - timeMillis > 3000) {
                    soundPool.play(soundId, 1, 1, 0, 0, 1);
                    lastSyncPlayTime = timeMillis;
                }
            } else if (soundId == newOrderSoundId) {

                if (!KeyboardUtil.canPlaySound()) {
                    return;
                }

                Logger.debug("playSyncTaskCurrent lastOrderPlayTime = " + lastOrderPlayTime);

                if (lastOrderPlayTime == 0 ||
                        (timeMillis - lastOrderPlayTime) > 3000 && (lastOrderPlayTime + notifyIntervalMs) - timeMillis > 3000) {
                    soundPool.play(soundId, 1, 1, 0, 0, 1);
                    lastOrderPlayTime = timeMillis;
                }
            }
        }
    }

    public void playDingdongSound() {
        playSyncSound(dingdongSoundId);
    }

    /**
     * Clicks the first real category: row 1 when row 0 is the combo category and a second row
     * exists, otherwise row 0. With no categories the check adapter is attached to the current
     * cursor.
     */
    private void refreshProductList() {
        if (RamStatic.categoryOptions.size() > 0) {
            if (RamStatic.categoryOptions.get(0).getSdkCategory().getUid() == -998L) {
                if (categoryAdapter.getCount() > 1) {
                    ctgLs.performItemClick(null, 1, 0);
                }
            } else {
                ctgLs.performItemClick(null, 0, 0);
            }
        } else {
            checkProductAdapter = new CheckProductCursorAdapter(this, productCursor, false);
            checkProductAdapter.setProductClickListener(checkClickListener);
            productLs.setAdapter(checkProductAdapter);
        }
    }

    /**
     * 汇总已选商品的款数、件数和金额并显示
     */
    private void updateDiscardSummary() {
        // The amount is buy price times quantity, except flow in without the price permission,
        // which uses sell price times base-unit quantity. For example, lines of 3 at buy price
        // 2.00 and 1.5 at 4.00 give 4.5 pieces and 12.00.
        if (RamStatic.shared.funProducts.size() > 0) {
            BigDecimal quantity = BigDecimal.ZERO;
            BigDecimal amount = BigDecimal.ZERO;

            int flowProductSize = RamStatic.shared.funProducts.size();
            for (Product p : RamStatic.shared.funProducts) {
                quantity = quantity.add(p.getQty());

                SdkProduct sp = p.getSdkProduct();
                if (RamStatic.shared.sellMode == 4) {
                    amount = amount.add(sp.getBuyPrice().multiply(p.getQty()));
                } else if (RamStatic.shared.sellMode == 9) {
                    if (RamStatic.hasAuth(1376879633495704861L)) {
                        amount = amount.add(sp.getBuyPrice().multiply(p.getQty()));
                    } else {
                        amount = amount.add(sp.getSellPrice().multiply(p.getBaseUnitQty()));
                    }
                } else {
                    amount = amount.add(sp.getBuyPrice().multiply(p.getQty()));
                }
            }

            setDiscardLabels(flowProductSize, quantity, amount);
        } else {
            setDiscardLabels(0, BigDecimal.ZERO, BigDecimal.ZERO);
        }
    }

    /**
     * Discard shows the amount only with the price permission, and "***" otherwise. Flow out
     * always shows it. Flow in labels it as the in-amount or the sell-amount depending on the
     * permission. Other modes leave the amount text empty. The list button is enabled only when
     * there is at least one kind.
     */
    private void setDiscardLabels(int totalMember, BigDecimal quantity, BigDecimal amount) {
        if (totalMember > 0) {
            discardListBtn.setEnabled(true);
        } else {
            discardListBtn.setEnabled(false);
        }

        String amountUpdateHtml = "";
        if (RamStatic.shared.sellMode == 7) {
            if (RamStatic.cashierData.getLoginCashier().hasAuth(1376879633495704861L)) {
                amountUpdateHtml = getString(R.string.discard_text, NumberUtils.formatMoney(amount), getString(R.string.discard_amount));
            } else {
                amountUpdateHtml = "***";
            }
        } else if (RamStatic.shared.sellMode == 4) {
            amountUpdateHtml = getString(R.string.discard_text, NumberUtils.formatMoney(amount), getString(R.string.flow_out_amount));
        } else if (RamStatic.shared.sellMode == 9) {
            if (RamStatic.hasAuth(1376879633495704861L)) {
                amountUpdateHtml = getString(R.string.discard_text, NumberUtils.formatMoney(amount), getString(R.string.flow_in_amount));
            } else {
                amountUpdateHtml = getString(R.string.discard_text, NumberUtils.formatMoney(amount), getString(R.string.flow_sell_amount));
            }
        }

        String typeQuantityUpdateHtml = getString(R.string.discard_text, "" + totalMember, getString(R.string.cnt_kuan));
        String quantityUpdateHtml = getString(R.string.discard_text, NumberUtils.formatMoney(quantity), getString(R.string.cnt_jian));

        discardTypeQuantityTv.setText(Html.fromHtml(typeQuantityUpdateHtml));
        discardQuantityTv.setText(Html.fromHtml(quantityUpdateHtml));
        discardAmountTv.setText(Html.fromHtml(amountUpdateHtml));
    }


    /**
     * Leaves discard mode: empties funProducts, clears the sale data except the discount, removes
     * the long-press delete and enters selling.
     */
    private void resetToCategoryMode() {
        RamStatic.shared.sellMode = 1;
        RamStatic.shared.funProducts.clear();
        discardBottomLl.setVisibility(View.GONE);
        RamStatic.shared.clearSellingDataExceptDiscount();
        categoryAdapter = new CategoryAdapter(this);
        ctgLs.setAdapter(categoryAdapter);
        productLs.setOnItemLongClickListener(null);

        currentState = checkoutMode;
        currentState.enter();
    }

    private void editFlowProduct(Product item) {
        Intent intent = new Intent(this, PopProductCheckActivity.class);
        // "FlowOut" is sent as tag_from for both flow directions.
        String tagFrom = "FlowOut";
        Product p = item;
        // The entry already in funProducts for the same SdkProduct is sent, so the edit starts
        // from the selected quantity. item is used only when there is no match.
        for (Product product : RamStatic.shared.funProducts) {
            if (product.getSdkProduct().equals(item.getSdkProduct())) {
                p = product;
                break;
            }
        }

        intent.putExtra("tag_from", tagFrom);
        intent.putExtra("product", p);
        ActivityLauncher.startForResult22(this, intent);
    }

    /**
     * The message depends on the direction and on whether anything is listed; other modes get an
     * empty message. Only OK leaves flow mode.
     */
    private void confirmExitFlow() {
        String text = "";
        if (RamStatic.shared.sellMode == 4) {
            text = RamStatic.shared.funProducts.size() > 0 ? getString(R.string.flow_out_exit2) : getString(R.string.flow_out_exit);
        } else if (RamStatic.shared.sellMode == 9) {
            text = RamStatic.shared.funProducts.size() > 0 ? getString(R.string.flow_in_exit2) : getString(R.string.flow_in_exit);
        }

        WarningDialog warningDialog = WarningDialog.newInstanceWithMessage(text);
        warningDialog.setCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onCancelled() {
            }

            @Override
            public void onResult(Intent intent) {
                exitFlowMode();
            }

            @Override
            public void onDismissed() {
            }
        });
        warningDialog.showFromActivity(MainActivity.this);
    }

    /**
     * Flow out also drops its price map. Both directions empty their lists, reload categories and
     * return to selling.
     */
    private void exitFlowMode() {
        scannerIv.setVisibility(View.GONE);
        discardBottomLl.setVisibility(View.GONE);
        if (RamStatic.shared.sellMode == 4) {
            RamStatic.flowOutPrices = null;
        }
        RamStatic.shared.sellMode = 1;
        RamStatic.shared.funProducts.clear();
        RamStatic.shared.clearSellingDataExceptDiscount();
        RamStatic.shared.loadCategories();
        categoryAdapter = new CategoryAdapter(this);
        ctgLs.setAdapter(categoryAdapter);

        currentState = checkoutMode;
        currentState.enter();
    }



    @Subscribe
    public void onToastEvent(final ToastEvent toastEvent) {
        // Type 1 reports an image that could not print, built from the event's two data fields.
        if (toastEvent.getType() == 1) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sendMessage(getString(R.string.img_can_not_print, toastEvent.getData2(), toastEvent.getData1()));
                }
            });
        }
    }

    /**
     * Returns true when the sale has a pass-product promotion and no member. A dialog then offers
     * to set one, and closing it without doing so clears the sale when customerCheckPending is
     * set. It returns false otherwise, so callers go ahead.
     */
    public boolean checkCustomerRequired() {
        boolean ret = RamStatic.shared.hasPassProductPromotion();
        if (ret) {
            if (RamStatic.shared.sellingData.loginMember == null) {
                rightIv.setSelected(false);
                WarningDialog warningDialog = WarningDialog.newInstanceWithResTitle(R.string.passproduct_customer_set_title, R.string.passproduct_customer_set_desc);
                warningDialog.setOkText(getString(R.string.set_now));
                warningDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                    @Override
                    public void onCancelled() {
                        if (RamStatic.shared.customerCheckPending) {
                            resetCheckoutState();
                        }
                    }

                    @Override
                    public void onResult(Intent intent) {
                        onTitleRightClick(rightIv);
                    }

                    @Override
                    public void onDismissed() {
                        if (RamStatic.shared.customerCheckPending) {
                            resetCheckoutState();
                        }
                    }
                });

                warningDialog.showFromActivity(this);
            } else {
                ret = false;
            }
        }

        return ret;
    }

    /**
     * Hangs a self-service order on its first table after confirmation. Table state 0 hangs a new
     * bill with the order's people count. State 3 is refused because the table is merged. States 1
     * and 2 add to the table's first hung receipt, if there is one. States 0 to 2 clear the sale,
     * and the order is deleted and marked state 2 whenever a bill was hung or added to.
     */
    private void confirmHangTable() {
        final SdkRestaurantTable table = RamStatic.shared.sellingData.sdkRestaurantTables.get(0);
        String name = table.getRestaurantAreaName().concat(".").concat(table.getName());

        WarningDialog warningDialog = WarningDialog.newInstance(getString(R.string.self_order_hang_confirm), getString(R.string.self_order_hang_table, name));
        warningDialog.setCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onCancelled() {
            }

            @Override
            public void onResult(Intent intent) {
                int tableState = table.getShowState();
                int people = RamStatic.shared.sellingData.selfServiceOrder.getPeopleNum();

                if (tableState == 0) {
                    //挂单
                    CheckoutHelper.hangLocal("0",
                            RamStatic.shared.sellingData,
                            people,
                            RamStatic.shared.sellingData.sdkRestaurantTables, false, true);
                    OrderHelper.deleteSelfServiceOrder(RamStatic.shared.sellingData.selfServiceOrder);
                    HangLog.updateOrderState(RamStatic.shared.sellingData.selfServiceOrder.getOrderNo(), 2);

                    resetCheckoutState();

                    sendCode(R.string.hang_myself_success);
                } else if (tableState == 3) {
                    //该桌已并单,无法拆分
                    sendCode(R.string.combined_can_not_split);
                } else if (tableState == 1 || tableState == 2) {
                    //恢复到账单中
                    List<HangReceipt> hangReceipts = HangLog.queryHangReceipts(table);
                    if (ListUtil.isNotEmpty(hangReceipts)) {
                        CheckoutHelper.addToHangLocal(hangReceipts.get(0), RamStatic.shared.sellingData, true);
                        OrderHelper.deleteSelfServiceOrder(RamStatic.shared.sellingData.selfServiceOrder);
                        HangLog.updateOrderState(RamStatic.shared.sellingData.selfServiceOrder.getOrderNo(), 2);
                    }

                    resetCheckoutState();

                    sendCode(R.string.hang_myself_success);
                    RefreshEvent refreshEvent = new RefreshEvent();
                    refreshEvent.setType(33);
                    BusProvider.getInstance().post(refreshEvent);
                }
            }

            @Override
            public void onDismissed() {
            }
        });
        warningDialog.showFromActivity(this);
    }
    @Bind(R.id.net_status_iv)
    ImageView netStatusIv;
    /**
     * Status last drawn on netStatusIv: 1 hidden, 5 inner network, 3 offline. It starts at 0,
     * which matches none of these, so the first device event always draws.
     */
    private int netStatus;
    /**
     * Flow out (sellMode 4). Each entry gets a new externalOrderUid, and after the config load
     * flowOutPrices becomes an empty sparse array when queueLimitOverride is null, or null
     * otherwise. Picked products go through BuyPriceHelper first; when it returns true, editing
     * continues from its callback instead.
     */
    class FlowOutState extends BaseFlowState {
        FlowOutState() {
            super();
        }

        @Override
        public void enter() {
            RamStatic.shared.sellMode = 4;
            RamStatic.shared.externalOrderUid = NumberUtils.generateTimestampId();
            super.enter();
            titleTv.setText(R.string.flow_out);
            discardListBtn.setText(getString(R.string.flow_out_list));
            SettingsLoader.loadConfig197();
            if (SettingsLoader.queueLimitOverride == null) {
                RamStatic.flowOutPrices = new LongSparseArray<>(256);
            } else {
                RamStatic.flowOutPrices = null;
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
     * Keeps the latest event per device in RamStatic.deviceEvents, matched by equals, and derives
     * a single icon status. Device 5 with type 3 wins at once. Device 5 with type 5, or device 0
     * with type 4, gives the inner-network status. Anything else hides the icon. The view changes
     * only when the status differs from netStatus.
     */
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
    /**
     * Fetches cargo types for this delivery type from the platform constants, lets the user pick
     * one, and uploads the matching order with state 102 and that cargo type. Errors and empty
     * type lists show a message.
     */
    private void pickShunFengCargoType(final String orderNo){
        OrderQueryHelper.queryPlatformConstants("ShunFeng", Integer.valueOf(104), new ApiCallback() {
            @Override
            public void error(ApiRespondData respondData) {
                String[] messages = respondData.getMessages();
                Logger.log("chl", " error message : " + Arrays.toString(messages));
                if (messages != null && messages.length > 0) {
                    RequestQueue.getInstance().sendMessage(messages[0]);
                }
            }

            @Override
            public void success(ApiRespondData respondData) {
                if (!respondData.isSuccess()) {
                    String[] messages = respondData.getMessages();
                    Logger.log("chl", " error message : " + Arrays.toString(messages));
                    if (messages != null && messages.length > 0) {
                        RequestQueue.getInstance().sendMessage(messages[0]);
                    }
                } else {
                    DeliverGoodsType result = (DeliverGoodsType) respondData.getResult();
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

    /**
     * Does nothing for an unknown order. Otherwise it asks for package count, weight and platform
     * packing. A count above zero uploads the order with state 102 and no cargo type; zero leaves
     * the order unchanged.
     */
    private void showPackInfoDialog(int deliverType, final String orderNo){

        List<ProductOrderAndItems> orderAndItems = OrderDataManager.getInstance().query("orderNo=?", new String[]{orderNo}, 1);
        if (ListUtil.isEmpty(orderAndItems)) {
            return;
        }
        final ProductOrderAndItems order = orderAndItems.get(0);
        DeliveryFeeHelper.requestDeliveryFee(this, order.getTotalQuantity(), OrderHelper.getDeliverName(deliverType), new DeliverPackageFragment.ConfirmListener() {
            @Override
            public void onConfirm(BigDecimal cargoNum, BigDecimal cargoWeight, boolean needPlatformPack) {
                if (cargoNum.compareTo(NumberUtils.ZERO) > 0){
                    Logger.logValues("打包信息：数量=", cargoNum, "，重量=", cargoWeight, "，平台打包=", needPlatformPack);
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

    /**
     * Lists RamStatic.deliverBeans with their logos. Type id 0 uploads the order with state 103, 4
     * goes on to the cargo type choice, 2 and 5 ask for package info, and any other id uploads
     * with state 102.
     */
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



    /**
     * Asks once per sale, only while resumed and while usePassProductOption is 0, and only when
     * some line has a pass-product cost. Yes sets the option to 1. No or dismiss sets it to -1 and
     * recalculates.
     */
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
                RamStatic.shared.recalculateDiscount();
            }

            @Override
            public void onResult(Intent intent) {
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







    /**
     * Posts the account and client type, signed with the login password as key, to the version
     * endpoint. A newer edition that has not expired starts an update: quiet updates download at
     * once on Wi-Fi, marking downloadStarted, or ask first without it; other updates show the news
     * or a default text. Query errors only show a message.
     */
    private void queryLatestVersion() {
        Map<String, Object> maps = new HashMap<>(3);
        maps.put("account", RamStatic.loginAccount.getAccount());
        String clientType = "ANDROID_PHONE_POS_" + "newland".toUpperCase();
        maps.put("clientType", clientType);
        String json = JsonUtil.getInstance().toJson(maps);
        String dataSign = Encryptor.sign(json, RamStatic.loginAccount.getPassword());
        String url = HttpConfig.buildUrl(HttpConfig.apiRoot, "pos/v1/version/queryLatestUserUpdateVersion");
        ApiClient.post(url, this, maps, SdkUpgrade.class, null, dataSign,
                new ApiCallback() {
                    @Override
                    public void success(ApiRespondData respondData) {
                        if (respondData.isSuccess()) {
                            final SdkUpgrade upgrade = (SdkUpgrade) respondData.getResult();
                            if (upgrade != null) {
                                if (StringUtils.compareVersion(upgrade.getEdition(), KeyboardUtil.getVersionName()) > 0 && upgrade.getExpiredDateTime().compareTo(DateUtils.getDateTimeString()) > 0) {

                                    appDownloader = new AppDownloader("cn.valririo.www.android_phone_pos.newland");

                                    if (upgrade.getQuiet() != null && upgrade.getQuiet() == 1) {
                                        // 静默更新
                                        if(KeyboardUtil.isWifiConnected(activeInstance)){
                                            // 如果已经连接network，直接接下new apk
                                            downloadStarted = true;
                                            appDownloader.download(upgrade.getUrl(), upgrade.getEdition(),  KeyboardUtil.getAppName() + upgrade.getEdition(), KeyboardUtil.getAppName());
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
                    public void error(ApiRespondData respondData) {
                        sendMessage(getString(R.string.query_new_version_error));
                    }
                });
    }

    /**
     * Starts the download and a progress dialog. Progress is downloaded times 100 divided by total
     * in long arithmetic, so 512 of 2048 gives 25, and the dialog closes at 100.
     */
    private void downloadUpgrade(final SdkUpgrade upgrade) {
        appDownloader.download(upgrade.getUrl(), upgrade.getEdition(),  KeyboardUtil.getAppName() + upgrade.getEdition(), KeyboardUtil.getAppName());
        final UpdateProgressDialog progressDialog = UpdateProgressDialog.newInstance();
        progressDialog.showFromActivity(activeInstance);
        appDownloader.setProgressListener(new AppDownloader.ProgressListener() {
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
        // A download started from a dialog installs at once. A quiet download asks first: now if
        // resumed, or on the next onResume.
        if(!downloadStarted){
            appDownloader.installApk();
            return;
        }

        if(resumed){
            showInstallApkDialog();
        } else {
            downloadFinished = true;
        }

    }

    /**
     * OK installs the downloaded package; cancel and dismiss leave it.
     */
    private void showInstallApkDialog(){
        final WarningDialog warningDialog = WarningDialog.newInstance(getString(R.string.hint_apk_install_now), ViewHelper.getString(R.string.message_install_app_hint));
        warningDialog.showFromActivity(activeInstance);
        warningDialog.setCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onResult(Intent intent) {
                // 安装
                appDownloader.installApk();
            }
            @Override
            public void onCancelled() {

            }
            @Override
            public void onDismissed() {

            }
        });
    }

    /**
     * The member icon is selected exactly when a member is logged in to the sale.
     */
    private void refreshLoginMemberIcon(){
        if (RamStatic.shared.sellingData.loginMember != null) {
            rightIv.setSelected(true);
        }else {
            rightIv.setSelected(false);
        }
    }


    /**
     * Shared by flow in and flow out; subclasses set sellMode before calling enter. enter hides
     * the selling controls, shows the scanner and a summary bar with zero totals, reloads
     * categories and selects the first real one, or attaches the flow adapter to the current
     * cursor when there are no categories.
     */
    class BaseFlowState implements ProductActionListener {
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
            RamStatic.shared.clearSellingDataExceptDiscount();
            RamStatic.shared.loadCategories();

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
                flowProductAdapter.setListener(productClickListener);
                productLs.setAdapter(flowProductAdapter);
            }

        }
        /**
         * Shows the confirm dialog and returns true, so callers never switch the mode themselves;
         * only the dialog's OK does.
         */
        @Override
        public boolean exit() {
            confirmExitFlow();
            return true;
        }
        /**
         * Opens the flow list, refusing an empty funProducts.
         */
        @Override
        public void confirm() {
            if (!ListUtil.isNotEmpty(RamStatic.shared.funProducts)) {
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

    /**
     * Discard mode (sellMode 7). enter clears the sale data, reselects the first real category,
     * and adds a long press that offers to remove the product's discard line. confirm does
     * nothing; the list button opens the discard list instead.
     */
    class DiscardMode implements ProductActionListener {

        @Override
        public void enter() {
            RamStatic.shared.sellMode = 7;

            leftIv.setImageResource(R.drawable.white_back);

            titleTv.setText(R.string.menu_discard);

            hangGetIv.setVisibility(View.GONE);
            servingLl.setVisibility(View.GONE);
            noCodeIv.setVisibility(View.GONE);
            rightIv.setVisibility(View.GONE);
            quickCheckoutRl.setVisibility(View.GONE);

            discardBottomLl.setVisibility(View.VISIBLE);
            setDiscardLabels(0, BigDecimal.ZERO, BigDecimal.ZERO);
            discardListBtn.setEnabled(false);
            discardListBtn.setText(getString(R.string.discard_list));

            RamStatic.shared.clearSellingData();
            categoryAdapter = new CategoryAdapter(MainActivity.this);
            ctgLs.setAdapter(categoryAdapter);

            if (RamStatic.categoryOptions.size() > 0) {
                if (RamStatic.categoryOptions.get(0).getSdkCategory().getUid() == -998) {
                    if (categoryAdapter.getCount() > 1) {
                        ctgLs.performItemClick(null, 1, 0);
                    }
                } else {
                    ctgLs.performItemClick(null, 0, 0);
                }
            } else {
                discardAdapter = new DiscardProductCursorAdapter(MainActivity.this, productCursor, false);
                discardAdapter.setListener(productClickListener);
                productLs.setAdapter(discardAdapter);
            }

            // The row id is looked up as an enabled product uid. Only a product already in
            // funProducts gets the delete prompt, and the index is fixed when the prompt opens.
            productLs.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                    SdkProduct sdkProduct = ProductDb.getInstance().getEnabledProductByUid(id);
                    if (sdkProduct != null) {
                        int inRemoveIndex = -1;

                        for (int ri = 0; ri < RamStatic.shared.funProducts.size(); ri++) {
                            Product inProduct = RamStatic.shared.funProducts.get(ri);

                            if (inProduct.getSdkProduct().equals(sdkProduct)) {
                                inRemoveIndex = ri;
                                break;
                            }
                        }

                        if (inRemoveIndex > -1) {
                            WarningDialog warningDialog = WarningDialog.newInstanceWithMessageRes(R.string.discard_delete_warning);
                            final int removeIndex = inRemoveIndex;
                            warningDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                                @Override
                                public void onResult(Intent data) {
                                    RamStatic.shared.funProducts.remove(removeIndex);
                                    categoryAdapter.notifyDataSetChanged();
                                    discardAdapter.notifyDataSetChanged();
                                    updateDiscardSummary();
                                }

                                @Override
                                public void onCancelled() {

                                }

                                @Override
                                public void onDismissed() {

                                }
                            });
                            warningDialog.showFromActivity(MainActivity.this);
                        }
                    } else {
                        System.out.println("long click product not found: " + id);
                        sendCode(R.string.product_not_found);
                    }
                    return true;
                }
            });
        }

        /**
         * Shows a confirm dialog and returns true. Only OK leaves the mode.
         */
        @Override
        public boolean exit() {
            WarningDialog warningDialog = WarningDialog.newInstanceWithMessageRes(R.string.check_discard_exit);
            warningDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                @Override
                public void onResult(Intent data) {
                    resetToCategoryMode();
                }

                @Override
                public void onCancelled() {

                }

                @Override
                public void onDismissed() {

                }
            });
            warningDialog.showFromActivity(MainActivity.this);

            return true;
        }

        /**
         * Reuses the existing discard line for the same product, so its quantity is edited rather
         * than replaced.
         */
        @Override
        public void onProductPicked(Product product) {
            for (Product p : RamStatic.shared.funProducts) {
                if (p.getSdkProduct().equals(product.getSdkProduct())) {
                    product = p;
                    break;
                }
            }

            ActivityLauncher.openProductDiscard(MainActivity.this, product);
        }

        @Override
        public void confirm() {

        }
    }

    /**
     * Stock check that counts into rows with plan and participant -1. The first entry after start,
     * while lastSyncId is 0, downloads stock pages behind a loading view, and onStockUpdateDone
     * ends that.
     */
    class CheckZeroMode extends CategoryMode {

        CheckZeroMode() {
            super();
        }

        @Override
        public void enter() {
            RamStatic.shared.sellMode = 3;
            RamStatic.shared.stockLimitEnabled = true;

            if (StockTakingRequest.lastSyncId == 0) {
                // showLoadingDefault is posted through ctgLs, so it runs after enter returns.
                ctgLs.post(new Runnable() {
                    @Override
                    public void run() {
                        showLoadingDefault();
                    }
                });

                StockTakingRequest.closeProductUidCursor();
                localDatabase.prepareStockUpdate();

                requestStockUpdate();
            }

            // Shared state is reset before CategoryMode.enter runs. That call sets sellMode to
            // 3 again, and the title is overwritten afterwards.
            RamStatic.shared.clearSellingData();
            super.enter();
            titleTv.setText(R.string.menu_product_check_zero);
        }

        /**
         * Shows the exit dialog and returns true. Only OK resets to selling.
         */
        @Override
        public boolean exit() {
            confirmExitCheck();

            return true;
        }

        /**
         * Opens the check-zero list only when countChecks finds rows with plan and participant -1
         * for the listed category, or for all categories (-999).
         */
        @Override
        public void confirm() {
            long syncUid = ctgLl.getVisibility() == View.VISIBLE ? -999 : selectedCategory2.getSdkCategory().getUid();
            StockTakingCheckDao stockTakingCheckDao = StockTakingCheckDao.getInstance();
            int checkCount = stockTakingCheckDao.countChecks(syncUid, (long) -1, (long) -1, 2);

            if (checkCount > 0) {
                ActivityLauncher.openCheckZeroProductList(MainActivity.this);

            } else {
                sendCode(R.string.check_zero_car_empty);
            }
        }

        /**
         * A case product opens the case-product screen. Any other product opens the check screen,
         * prefilled from its check-zero row.
         */
        @Override
        public void onProductPicked(Product product) {
            SdkProduct sdkProduct = product.getSdkProduct();
            if (sdkProduct.getIsCaseProduct() == 1) {
                // 整件商品
                ActivityLauncher.openIsCaseProduct(MainActivity.this, product);
                return;
            }

            StockTakingCheckDao stockTakingCheckDao = StockTakingCheckDao.getInstance();
            List<SdkProductCK> checks = stockTakingCheckDao.queryAllChecks("syncUid=? AND uid=? AND planUid=-1 AND participantUid=-1 ", new String[]{sdkProduct.getSdkCategory().getUid() + "", sdkProduct.getUid() + ""});
            openProductCheck(product, checks);
        }
    }

    /**
     * Plain stock check by category (sellMode 3). enter paints the check colour, swaps the member
     * icon for a text button and relists products. exit records or resets checks for the listed
     * scope and empties funProducts.
     */
    class CategoryMode implements ProductActionListener {


        @Override
        public void enter() {
            RamStatic.shared.sellMode = 3;

            titleBar.setBackgroundColor(ViewHelper.getColor(R.color.colorCheckProduct));
            // Status and navigation bar colours change only on API 21 and above.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(ViewHelper.getColor(R.color.colorCheckProduct));
                getWindow().setNavigationBarColor(ViewHelper.getColor(R.color.colorCheckProduct));
            }

            titleTv.setText(R.string.menu_product_check);

            leftIv.setImageResource(R.drawable.white_back);
            rightIv.setVisibility(View.GONE);
            titleBarLeftDv.setVisibility(View.GONE);
            rightTv.setVisibility(View.VISIBLE);
            rightTv.setClickable(true);

            quickCheckoutRl.setVisibility(View.GONE);
            hangGetIv.setVisibility(View.GONE);
            noCodeIv.setVisibility(View.GONE);
            searchIv.setVisibility(View.VISIBLE);
            servingLl.setVisibility(View.GONE);

            categoryAdapter = new CategoryAdapter(MainActivity.this);
            ctgLs.setAdapter(categoryAdapter);
            refreshProductList();
        }

        @Override
        public boolean exit() {
            selectedCategoryUid = -999;
            if (ctgLl.getVisibility() == View.VISIBLE) {
                checkCategoryOrAll(-999);
            } else {
                checkCategoryOrAll(selectedCategory2.getSdkCategory().getUid());
            }

            RamStatic.shared.funProducts.clear();

            return true;
        }

        /**
         * checkMode 0 opens the check screen. checkMode 1 adds one to the last counted stock, so a
         * count of 4 becomes 5, or starts at 1, and saves it directly. Other values do nothing
         * beyond the case-product check.
         */
        @Override
        public void onProductPicked(Product product) {
            SdkProduct sdkProduct = product.getSdkProduct();
            if (sdkProduct.getIsCaseProduct() == 1) {
                // 整件商品
                ActivityLauncher.openIsCaseProduct(MainActivity.this, product);
                return;
            }

            // 查看已有盘点记录
            StockTakingCheckDao stockTakingCheckDao = StockTakingCheckDao.getInstance();
            List<SdkProductCK> checks = stockTakingCheckDao.queryAllChecks("syncUid=? AND uid=? AND (planUid ISNULL OR planUid=0) AND (participantUid ISNULL OR participantUid=0) ", new String[]{sdkProduct.getSdkCategory().getUid() + "", sdkProduct.getUid() + ""});

            if (SettingsLoader.checkMode == 0) {
                openProductCheck(product, checks);
            } else if (SettingsLoader.checkMode == 1) {
                sendMessage(product.getSdkProduct().getName() + " +1");

                if (ListUtil.isNotEmpty(checks)) {
                    product.setQty(checks.get(0).getUpdateStock().add(BigDecimal.ONE));
                } else {
                    product.setQty(BigDecimal.ONE);
                }

                RamStatic.shared.addOrUpdateProduct(product);

                onCaculateEvent(null);
            }
        }

        /**
         * Opens the check list only when countChecks finds free rows (null plan and participant)
         * for the listed category or for all categories.
         */
        @Override
        public void confirm() {
            long syncUid = ctgLl.getVisibility() == View.VISIBLE ? -999 : selectedCategory2.getSdkCategory().getUid();
            StockTakingCheckDao stockTakingCheckDao = StockTakingCheckDao.getInstance();
            int checkCount = stockTakingCheckDao.countChecks(syncUid, null, null, 2);

            if (checkCount > 0) {
                ActivityLauncher.openCheckProductList(MainActivity.this, syncUid);
            } else {
                sendCode(R.string.check_car_empty);
            }
        }
    }

    /**
     * Refund mode (sellMode 2). The title and bars take the refund colour, and the checkout label
     * and cart icon change. resetMainView clears the sale and relists categories.
     */
    class RefundMode extends BaseModeState {

        RefundMode() {
            super();
        }

        @Override
        public void enter() {
            RamStatic.shared.sellMode = 2;
            titleBar.setBackgroundColor(ViewHelper.getColor(R.color.colorRefund));
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(ViewHelper.getColor(R.color.colorRefund));
                getWindow().setNavigationBarColor(ViewHelper.getColor(R.color.colorRefund));
            }

            titleTv.setText(R.string.menu_product_back);

            checkoutTv.setText(R.string.back_product_btn);

            leftIv.setImageResource(R.drawable.white_back);

            mainCarIv.setImageResource(R.drawable.main_car_refund);

            hangGetIv.setVisibility(View.GONE);
            servingLl.setVisibility(View.GONE);
            resetMainView();

            hangTv.setVisibility(View.GONE);
        }


    }

    /**
     * Plain selling (sellMode 1), and the base of the refund, hang-add and kiosk modes. enter
     * paints the primary colours, chooses between quick checkout with a hang button and the
     * serving row, may open the menu, and resets the view and sale. exit refuses while the sale
     * has lines.
     */
    class BaseModeState implements ProductActionListener {

        @Override
        public void enter() {
            RamStatic.shared.sellMode = 1;

            titleBar.setBackgroundColor(ViewHelper.getColor(R.color.colorPrimary));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(ViewHelper.getColor(R.color.colorPrimaryDark));
                getWindow().setNavigationBarColor(ViewHelper.getColor(R.color.colorPrimaryDark));
            }

            titleTv.setText("");

            leftIv.setImageResource(R.drawable.main_menu);
            mainCarIv.setImageResource(R.drawable.main_car);
            hangGetIv.setVisibility(View.VISIBLE);
            // With funMode 0 or isCheckoutEnabled, the button acts as quick checkout and the
            // serving area is hidden. Otherwise the serving area shows and the button hangs the
            // order.
            if (SettingsLoader.funMode == 0 || SettingsLoader.isCheckoutEnabled) {
                servingLl.setVisibility(View.GONE);
                hangTv.setVisibility(View.VISIBLE);
                checkoutTv.setText(R.string.quick_checkout);
            } else {
                servingLl.setVisibility(View.VISIBLE);
                hangTv.setVisibility(View.GONE);
                checkoutTv.setText(R.string.hang);
            }

            if (RamStatic.shouldShowMenu() && currentState != hangAddMode) {
                ActivityLauncher.openMenu(MainActivity.this);
            }

            resetMainView();
        }

        /**
         * Clears the selling data, rebuilds the category adapter and posts a click on row 0, so
         * the list is rebuilt after the adapter is attached.
         */
        protected void resetMainView() {
            titleBarLeftDv.setVisibility(View.VISIBLE);
            rightTv.setVisibility(View.GONE);
            rightIv.setVisibility(View.VISIBLE);
            quickCheckoutRl.setVisibility(View.VISIBLE);
            noCodeIv.setVisibility(View.VISIBLE);
            searchIv.setVisibility(View.VISIBLE);
            rightIv.setVisibility(View.VISIBLE);
            leftIv.setVisibility(View.VISIBLE);
            carRl.setEnabled(true);


            RamStatic.shared.clearSellingData();
            categoryAdapter = new CategoryAdapter(MainActivity.this);
            ctgLs.setAdapter(categoryAdapter);

            if (ctgLl.getVisibility() == View.GONE) {
                ctgLl.setVisibility(View.VISIBLE);
            }


            if (RamStatic.categoryOptions.size() > 0) {
                ctgLs.post(new Runnable() {
                    @Override
                    public void run() {
                        ctgLs.performItemClick(null, 0, 0);
                    }
                });
            }
        }

        @Override
        public boolean exit() {
            if (RamStatic.shared.sellingData.resultPlus.size() > 0) {
                sendCode(R.string.selling_warning);
                return false;
            }

            return true;
        }

        @Override
        public void onProductPicked(Product product) {
            // When checkProductStock returns false, CaseProductStockHelper may find stock and add
            // through its callback. If it reports no stock, "stock not enough" is shown.
            if (RamStatic.shared.checkProductStock(product)) {
                cartManager.processProduct(product);
            } else {
                KeyboardUtil.hideKeyboard();
                CaseProductStockHelper checker = new CaseProductStockHelper(MainActivity.this, new CaseProductStockHelper.ProductReadyListener() {
                    @Override
                    public void onProductReady(Product product) {
                        cartManager.processProduct(product);
                    }
                });
                boolean hasStock = checker.checkCaseProductStock(product, BigDecimal.ONE);
                if (!hasStock) {
                    sendCode(R.string.stock_not_enough);
                }
            }
        }

        /**
         * Opens the quick cart only while resumed and only when the sale has lines.
         */
        @Override
        public void confirm() {
            if (resumed) {
                if (ListUtil.isNotEmpty(RamStatic.shared.sellingData.resultPlus)) {
                    ActivityLauncher.openQuickShoppingCarList(MainActivity.this);
                } else {
                    sendCode(R.string.car_empty);
                }
            }
        }

    }

    /**
     * Kiosk selling mode for funMode 4. It keeps the selling behaviour of BaseModeState, hides
     * search, fetch, no-code and serving controls, shows a clear button and uses a taller title
     * bar.
     */
    class HysMode extends BaseModeState {

        HysMode() {
            super();
        }

        @Override
        public void enter() {
            // Base setup runs first, and this method then hides or replaces parts of it.
            // sellMode is set to 1 again after super.enter.
            super.enter();

            RamStatic.shared.sellMode = 1;
            titleTv.setText(R.string.fun_hys);

            servingLl.setVisibility(View.GONE);
            hangGetIv.setVisibility(View.GONE);
            noCodeIv.setVisibility(View.GONE);
            searchIv.setVisibility(View.GONE);
            rightIv.setVisibility(View.INVISIBLE);
            rightTvClear.setVisibility(View.VISIBLE);
            qtyAmountTv.setText(CurrencyConfig.currencySymbol + "0.00");
            qtyTv.setVisibility(View.GONE);

            RelativeLayout.LayoutParams titleBarLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            titleBarLp.height = ViewHelper.getDimen(R.dimen.hye_title_bar_height);
            titleBar.setLayoutParams(titleBarLp);
        }

        /**
         * Re-applies the same title bar height and, like the base mode, refuses to exit while the
         * sale has lines.
         */
        @Override
        public boolean exit() {
            RelativeLayout.LayoutParams titleBarLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            titleBarLp.height = ViewHelper.getDimen(R.dimen.hye_title_bar_height);
            titleBar.setLayoutParams(titleBarLp);

            if (RamStatic.shared.sellingData.resultPlus.size() > 0) {
                sendCode(R.string.selling_warning);
                return false;
            }

            return true;
        }

    }

}
