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

import butterknife.Bind;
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
import cn.valririo.www.android_phone_pos.app2.ParsedBarcode;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.grantland.widget.AutofitTextView;

public class MainActivity extends HangCheckoutBase {

    /**
     * Last accepted tap time for the 30 ms repeat guard in checkAddClickListener.
     */
    private long lastClickTime = 0;
    /**
     * 180000 ms is three minutes.
     */
    private int notifyIntervalMs = 180000;

    private int lastSyncInterval = -1;
    private long lastSyncPlayTime = 0L;
    private long lastOrderPlayTime = 0L;

    /**
     * 3000 ms is three seconds.
     */
    private final int timeoutMs = 3000;

    private long lastEventTime;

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
    @Bind(R.id.product_ls)
    ListView productLs;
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

    private HangAddState hangAddMode;

    private HysMode hysMode;


    private RefundMode orderModeA;

    private CategoryMode categoryMode;

    private CheckZeroMode cursorMode;


    private DiscardMode checkoutMode2;

    private FlowOutState itemMode;
    private FlowInState flowInMode;

    private BaseModeState checkoutMode;

    private ProductActionListener currentState;

    private ItemActionListener checkClickListener;
    private ItemIconCallback adapterListener;
    private ItemActionListener checkAddClickListener;
    private ItemIconCallback specialAdapterListener;

    private CategoryAdapter categoryAdapter;
    private DiscardProductCursorAdapter discardAdapter;
    private MainProductCursorAdapter cursorProductAdapter;

    private CheckProductCursorAdapter checkProductAdapter;
    private FlowProductCursorAdapter flowProductAdapter;
    private MainProductAdapter specialAdapter;


    private ProductActionHelper cartManager;

    private ProductCursorAdapter gridAdapter;


    private int hangPosition;

    private LoadingDialog loadingDialog;

    private PromotionComboAdapter primaryAdapter;

    private SoundPool soundPool;
    private int dingdongSoundId, soundLoadedCount;

    private String logoutDatetime;
    private View footerView;
    private TextView footerText;
    private PopupWindow popupWindow;
    private Timer syncTimer;
    private TimerTask syncTimerTask;
    private ParsedBarcode barcodeResult;

    /**
     * Set when a scan adds a product and consumed by ProductAddListener after one add.
     */
    private boolean pendingScanAdd;

    private long lastActiveMillis;

    private SdkCategoryOption selectedCategory;
    private SdkCategoryOption selectedCategory2;
    private Cursor productCursor;

    SubcategoryPopup subcategoryPopup;
    private int categoryPosition;
    private int lastCategoryPosition;
    private boolean pendingFlag;
    LocalDatabase localDatabase;
    private boolean useSimpleCursor;
    protected int qtyRefreshWhat;
    Handler qtyHandler;
    private boolean ntfShowing;
    private boolean selfOrderNtfShowing;
    private boolean takeoutNtfShowing;
    ProductDb productDb;
    private int pageIndex;
    private AppDownloader appDownloader;
    private boolean downloadStarted;
    private boolean downloadFinished;

    public MainActivity() {
        // Starts negative so it is below any real event time.
        lastEventTime = -999L;
        // The header shows "parent > child". The child falls back to the category name when the
        // eShop display name is empty.
        subcategoryPopup = new SubcategoryPopup() {
            @Override
            protected void onSubcategorySelected(String parentName, final SdkCategoryOption option) {
                String displayName = option.geteShopDisplayName();
                String name = StringUtils.isEmpty(displayName) ? option.getSdkCategory().getName() : displayName;
                MainActivity.this.productLsHeaderTv.setText(parentName + " > " + name);
                MainActivity.this.productLsHeaderTv.setVisibility(View.VISIBLE);
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.this.selectCategory(option);
                        if (MainActivity.this.productLs.getVisibility() == View.VISIBLE) {
                            // Replace the list footer according to whether the category has products
                            MainActivity.this.productLs.removeFooterView(MainActivity.this.footerView);
                            // An empty category gets the "no product" footer. Otherwise it gets
                            // the end-of-list footer. Both are 60 high.
                            if (MainActivity.this.productLs.getAdapter().getCount() == 0) {
                                MainActivity.this.footerText.setText(R.string.category_no_product);
                                ViewHelper.addListFooter(MainActivity.this.productLs, 60,
                                        MainActivity.this.footerView, false);
                            } else {
                                MainActivity.this.footerText.setText(R.string.list_end);
                                ViewHelper.addListFooter(MainActivity.this.productLs, 60,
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
        // Only messages carrying this what value refresh the cart totals. Other messages pass
        // through untouched.
        qtyRefreshWhat = 4396;
        // Refreshes the cart amount and quantity with a short scale animation
        qtyHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                if (message.what == MainActivity.this.qtyRefreshWhat) {
                    MainActivity.this.qtyAmountTv.setText(CurrencyConfig.currencySymbol
                            + NumberUtils.format(RamStatic.shared.sellingData.amount));
                    MainActivity.this.qtyTv.setText(NumberUtils.format(RamStatic.shared.sellingData.totalQty));
                    MainActivity.this.qtyTv.setVisibility(View.VISIBLE);
                    // Scales from 1.5x down to 1.0x around the view's own centre over 500 ms.
                    // Fill-after is off, so the view ends at normal size.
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
        // Paging starts at 1.
        pageIndex = 1;
        appDownloader = null;
        downloadStarted = false;
        downloadFinished = false;
    }


    /**
     * Builds one instance of each mode state. It must run before any state is entered or used as
     * currentState.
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
        Logger.debug("comboItemClickListener position = " + position);
        int mode = RamStatic.shared.mode;
        Logger.debug("RamStatic.sellingMrg = " + RamStatic.shared);
        Logger.debug("RamStatic.sellingMrg.showComboGroups = " + RamStatic.shared.showComboGroups);
        if (RamStatic.shared.showComboGroups.size() > 0) {
            if (mode == 3) {
                sendCode(RamStatic.shared.zeroCheck ? R.string.combo_can_not_check_zero : R.string.combo_can_not_check);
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

            if (RamStatic.shared.isComboBlocked()) {
                return;
            }

            // Position must be a valid index into showComboGroups.
            SdkPromotionComboGroup group = RamStatic.shared.showComboGroups.get(position);
            String[] args = new String[]{"" + group.getUid()};
            List combos = PromotionComboGroupDao.getInstance()
                    .queryCombos("promotionComboGroupUid=?", args);
            Logger.debug("combos.size = " + combos.size());
            // The combos are stored in sellingData before the selection screen opens. An empty
            // query result shows "not exist" instead.
            if (combos.size() != 0) {
                RamStatic.shared.sellingData.promotionCombos = combos;
                ActivityLauncher.openComboSelect(this, group.getComboName(), combos,
                        group.getComboPrice(), group.getComboPriceMax(), -1);
            } else {
                sendCode(R.string.combo_product_not_exist);
            }
        }
    }

    /**
     * Runs the base weighing handling first. Then it shows the "+1" message once per scan and
     * clears the flag, so later adds stay silent.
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

    private void initListeners() {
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
                // Combos are handled only while combo groups exist and the selected category is
                // the very first category option, compared by reference.
                if (RamStatic.shared.showComboGroups.size() > 0 && selectedCategory2 == RamStatic.categoryOptions.get(0)) {
                    // combos
                    handleComboClick(position);
                }
            }

            // Selects the first group product that has no main product and whose group uid equals
            // the combo rule uid, then stops. Entries with a null group uid are skipped.
            private void applyComboGroup(int position) {
                SdkPromotionComboGroup comboGroup = RamStatic.shared.showComboGroups.get(position);
                int productsAmount = RamStatic.shared.groupProducts.size();
                for (int prod = 0; prod < productsAmount; prod++) {
                    GroupProduct prodGrp = RamStatic.shared.groupProducts.get(prod);
                    if (prodGrp.getMainProduct() != null) {
                        continue;
                    }

                    Long prodGroupId = prodGrp.getGroupUid();
                    if (prodGroupId == null || prodGroupId.longValue() != comboGroup.getSdkPromotionRule().getUid()) {
                        continue;
                    }

                    RamStatic.shared.selectGroupProduct(prod, true);
                    break;
                }
            }
        };
        checkClickListener = new ItemActionListener() {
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

                // Starts from the product's initial quantity. The cart quantity replaces it below
                // when the product is already in the cart.
                Product product = new Product(sdkProduct, RamStatic.initialQty(sdkProduct));
                product.setShowBarcode(barcode);

                // A barcode without "-" opens the detail screen directly. A barcode with "-" goes
                // through a barcode search so that variants sharing the prefix can be offered.
                if (!barcode.contains("-")) {
                    int detailPosition = -1;
                    // If the product is already in the cart, the detail screen gets its cart
                    // quantity and cart index. Otherwise the position stays -1.
                    for (int i = 0; i < RamStatic.shared.sellingData.cartProducts.size(); i++) {
                        if (RamStatic.shared.sellingData.cartProducts.get(i).getSdkProduct().getUid() != productUid) {
                            continue;
                        }

                        product.setQty(RamStatic.shared.sellingData.cartProducts.get(i).getQty());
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

                // Zero hits shows "not exist" and more than one hit opens the picker. A single hit
                // opens the detail screen in modes 1, 2 and 6, and the stock check in mode 3. Any
                // other mode does nothing. The cursor is closed on every branch once it is
                // non-null.
                cursor = productDb.searchProductsCursorDefault(barcode, 1, RamStatic.shared.mode);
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
                        if (RamStatic.shared.mode == 1 || RamStatic.shared.mode == 2 || RamStatic.shared.mode == 6) {
                            Intent intent = new Intent();
                            intent.setClass(MainActivity.this, ProductDetailActivity.class);
                            // Unlike the path without a "-", no cart position is passed here.
                            intent.putExtra("product", product);
                            ActivityLauncher.startForResult9(MainActivity.this, intent);
                        } else if (RamStatic.shared.mode == 3) {
                            // The argument order must match the placeholders: syncUid takes the
                            // category uid and uid takes the product uid. Only checks with no plan
                            // and no participant are returned.
                            String[] args = {"" + sdkProduct.getSdkCategory().getUid(), "" + sdkProduct.getUid()};
                            List<SdkProductCK> productCKList = StockTakingCheckDao.getInstance().queryAllChecks(
                                    "syncUid=? AND uid=? AND (planUid ISNULL OR planUid=0) AND (participantUid ISNULL OR participantUid=0) ",
                                    args);
                            openProductCheck(product, productCKList);
                        }
                    }

                    cursor.close();
                }
            }

            @Override
            public void onActionTwo(long productUid) {
                openProductByUid(productUid);
            }

            @Override
            public void setItemIcons(long productUid, ImageView addIv, ImageView minusIv) {
                clickAddProduct(productUid, addIv, minusIv);
            }

            @Override
            public void onActionThree(long productUid) {

            }
        };
        checkAddClickListener = new ItemActionListener() {
            @Override
            public void onActionOne(long productUid) {
                // Ignore repeated clicks within 30 ms
                if (System.currentTimeMillis() - lastClickTime < 30L) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                SdkProduct sdkProduct = productDb.getEnabledProductByUid(productUid);
                if (sdkProduct == null) {
                    System.out.println("clickAddProduct product not found: " + productUid);
                    sendCode(R.string.product_not_found);
                    return;
                }

                String barcode = sdkProduct.getFirstPartBarcode();
                Product product = new Product(sdkProduct, RamStatic.initialQty(sdkProduct));
                product.setShowBarcode(barcode);
                // Case products open the case screen instead of the stock check.
                if (sdkProduct.getIsCaseProduct() == 1) {
                    ActivityLauncher.openCaseProduct(MainActivity.this, product);
                    return;
                }

                // Same query as the single-hit path in checkClickListener. Keep the argument order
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
        specialAdapterListener = new ItemIconCallback() {
            @Override
            public void onItemFirstClick(int position) {
                Product product = RamStatic.shared.specialProducts.get(position);

                Intent intent = new Intent();
                intent.setClass(MainActivity.this, ProductDetailActivity.class);
                intent.putExtra("product", product);
                ActivityLauncher.startForResult9(MainActivity.this, intent);
            }

            @Override
            public void onItemSecondClick(int position) {
                // Fast repeated taps are dropped so one tap adds one product.
                if (KeyboardUtil.isFastClick()) {
                    return;
                }

                Product product = RamStatic.shared.specialProducts.get(position);
                RamStatic.shared.addProduct(product.getSdkProduct());
            }

            @Override
            public void setIcons(int position, ImageView addIv, ImageView minusIv) {
                if (KeyboardUtil.isFastClick()) {
                    return;
                }

                // Delegates to the active mode state. currentState must be assigned before this
                // listener fires.
                Product product = RamStatic.shared.specialProducts.get(position);
                currentState.onProductPicked(product);
            }
        };
    }

    /**
     * Fast repeated taps are ignored. A product no longer found in the cart reports that it has
     * changed.
     */
    public void openProductByUid(long productUid) {
        if (KeyboardUtil.isFastClick()) {
            return;
        }

        SdkProduct sdkProduct = RamStatic.shared.findCartSdkProduct(productUid);
        if (sdkProduct == null) {
            sendCode(R.string.product_has_changed);
            return;
        }

        String preBarcode = sdkProduct.getBarcode();
        // The prefix keeps everything up to and including the first "-", so "1001-02" becomes
        // "1001-". Without a "-" the whole barcode is kept, and any cart barcode containing it
        // matches.
        int index = preBarcode.indexOf("-");
        if (index > -1) {
            preBarcode = preBarcode.substring(0, index + 1);
        }

        // 4 is only the initial capacity, not a limit.
        ArrayList<Product> products = new ArrayList<>(4);
        for (Product p : RamStatic.shared.sellingData.cartProducts) {
            String selectPreBarcode = p.getSdkProduct().getBarcode();
            if (selectPreBarcode.contains(preBarcode) || sdkProduct.equals(p.getSdkProduct())) {
                products.add(p);
            }
        }

        // One match adds that product again. Several matches are stored in matchedProducts for the
        // preset picker to read. No match does nothing.
        if (products.size() == 1) {
            RamStatic.shared.addProduct(products.get(0).getSdkProduct());
        } else if (products.size() > 1) {
            RamStatic.shared.sellingData.matchedProducts = products;

            ActivityLauncher.openPresetProductSelect(this, preBarcode);
        }
    }

    /**
     * With no logged-in member this opens member search. Otherwise it opens that member's details.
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

    @Override
    protected void redirectToWelcome() {
        // The base handling runs before the welcome screen is started.
        super.redirectToWelcome();
        ActivityLauncher.startPlainIntent(this, new Intent(this, WelcomeActivity.class));
    }

    /**
     * Hang-add mode sets mode 6 after the base enter. It hides the hang and serving controls and
     * relabels checkout as hang-add.
     */
    class HangAddState extends BaseModeState {
        @Override
        public void enter() {
            super.enter();

            MainActivity.this.leftIv.setImageResource(R.drawable.white_back);

            RamStatic.shared.mode = 6;
            MainActivity.this.titleTv.setText(R.string.hang_add);
            MainActivity.this.hangGetIv.setVisibility(View.GONE);
            MainActivity.this.servingLl.setVisibility(View.GONE);
            MainActivity.this.hangTv.setVisibility(View.GONE);
            MainActivity.this.checkoutTv.setText(R.string.hang_add);
        }
    }

    /**
     * Flow-in mode assigns mode 9 before super.enter(), the opposite order from HangAddState.
     * Keeping each order leaves the mode the base enter sees unchanged.
     */
    class FlowInState extends ModeState {
        @Override
        public void enter() {
            RamStatic.shared.mode = 9;
            super.enter();
            MainActivity.this.titleTv.setText(R.string.flow_in_btn);
            MainActivity.this.discardListBtn.setText(MainActivity.this.getString(R.string.flow_in_list));
            // The discard summary view is reused to show the flow-in list totals.
            MainActivity.this.updateDiscardSummary();
        }
    }
}
