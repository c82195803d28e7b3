/*
 * Runs the wholesale cart screen. Products are shown in searchLs as a ProductDb cursor, either for
 * the tapped category or for a keyword that is typed or scanned in. Tapping a row adds the product
 * through ProductActionHelper to the shared cart in RamStatic.shared, which dataLs lists through
 * WholeSaleListAdapter. The first press of the checkout button switches to a listing mode that
 * hides search and categories; a second press submits through WholesaleOrders.placeOrder, which
 * reports back to success or error. A refused order carries per-product stock, which is compared
 * with the cart to warn the user and possibly resubmit with force. Child screens report back
 * through onActivityResult, and bus events of type 19 redraw the lists and totals.
 */
package cn.valririo.www.android_phone_pos.activity.wholesale;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.comm.CaseProductStockHelper;
import cn.valririo.www.android_phone_pos.activity.comm.ProductActionHelper;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog;
import cn.valririo.www.android_phone_pos.activity.main.CategoryAdapter;
import cn.valririo.www.android_phone_pos.activity.main.ItemActionListener;
import cn.valririo.www.android_phone_pos.activity.main.MainProductCursorAdapter;
import cn.valririo.www.android_phone_pos.activity.main.ProductDetailActivity;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.android_phone_pos.view.SubcategoryPopup;
import cn.valririo.www.app.CurrencyConfig;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.checkout.SellingManager;
import cn.valririo.www.database.ProductDb;
import cn.valririo.www.http.api.ApiCallback;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.ProductStock;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.util.json.JsonParser;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkCurrentPrice;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.WholeSalePlaceOrderResponse;

import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.grantland.widget.AutofitTextView;

/**
 * The activity passes itself to WholesaleOrders.placeOrder as the ApiCallback, so order replies
 * arrive in success and error.
 */
public class WholeSaleActivity extends BaseActivity implements ApiCallback {

    @Bind(R.id.scan_iv)
    ImageView scanIv;
    @Bind(R.id.clear_iv)
    ImageView clearIv;
    @Bind(R.id.data_ls)
    ListView dataLs;
    @Bind(R.id.amount_tv)
    TextView amountTv;
    @Bind(R.id.qty_tv)
    TextView qtyTv;
    @Bind(R.id.checkout_btn)
    TextView checkoutBtn;
    @Bind(R.id.search_ls)
    ListView searchLs;
    @Bind(R.id.keyword_et)
    EditText keywordEt;
    @Bind(R.id.remark_tv)
    TextView remarkTv;
    @Bind(R.id.remark_flag_iv)
    ImageView remarkFlagIv;
    @Bind(R.id.ctg_ls)
    ListView ctgLs;
    @Bind(R.id.ctg_ll)
    LinearLayout ctgLl;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.clear_shoppingcar_iv)
    ImageView clearShoppingcarIv;
    @Bind(R.id.search_ll)
    LinearLayout searchLl;
    @Bind(R.id.internal_remark_tv)
    TextView internalRemarkTv;
    @Bind(R.id.internal_remark_flag_iv)
    ImageView internalRemarkFlagIv;

    /**
     * 二级分类弹出界面
     */
    SubcategoryPopup subcategoryPopup = new SubcategoryPopup() {
        @Override
        protected void onSubcategorySelected(String selectedSubcategoryName, SdkCategoryOption selectedCtgOption) {
            // Hands the reload to runOnUiThread so that the cursor and the list adapter are
            // replaced on the UI thread, whatever thread the popup calls back on.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadCategoryProducts(selectedCtgOption);
                }
            });

        }
    };

    /**
     * Read from the "isRefund" extra. It selects the checkout label and the loading text, and it
     * is forwarded to scan search and to placeOrder.
     */
    private boolean refundMode;
    /**
     * Stays null until a remark input screen returns a value. internalRemark starts empty instead.
     * Both are forwarded to scan search and to placeOrder.
     */
    private String remark;
    private String internalRemark = "";
    private WholeSaleListAdapter productListAdapter;
    private ItemActionListener productActionListener;
    private CategoryAdapter categoryAdapter;
    /**
     * A cancelled java.util.Timer cannot accept new tasks. Each text change therefore cancels this
     * one and creates a new one, and onDestroy cancels the last.
     */
    private Timer searchTimer;
    /**
     * Set by the Enter key or a scanner InputEvent. When it is set and a search returns exactly
     * one row, that row is added to the cart automatically. searchProducts clears it after a
     * query.
     */
    private boolean enterPressed = false;
    private ProductDb productDb = ProductDb.getInstance();
    /**
     * This activity owns the cursor. clearSearchResults closes it before every replacement and
     * again in onDestroy.
     */
    private Cursor searchCursor;
    private MainProductCursorAdapter searchResultAdapter;
    private Product selectedProduct;
    /**
     * -1 means the resolved product is not in the cart yet. Otherwise it is its index in
     * sellingData.products, sent to child screens as "position".
     */
    private int selectedPosition = -1;

    private int stockFlowType;
    private SdkGuider selectedGuider;
    private ProductActionHelper cartHelper;

    /**
     * Both stay null until an order is refused. They are then filled from the stock reply and
     * handed to every new WholeSaleListAdapter.
     */
    List<ProductStock> stockList = null;
    List<Product> outOfStockProducts = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base class reports a restored instance, all setup below is skipped, including
        // view binding and bus registration.
        if (restored) {
            return;
        }

        setContentView(R.layout.activity_wholesale);
        ButterKnife.bind(this);
        registerBus();
        // The flow type defaults to 1 when the extra is absent. It is only forwarded to scan
        // search and to placeOrder.
        stockFlowType = getIntent().getIntExtra("stockFlowType", 1);
        selectedGuider = (SdkGuider) getIntent().getSerializableExtra("selectedGuider");
        refundMode = getIntent().getBooleanExtra("isRefund", false);

        checkoutBtn.setText(getString(R.string.wholesale_listing));
        // The clear-cart button appears only in listing mode; setListingMode switches it.
        clearShoppingcarIv.setVisibility(View.GONE);

        keyFocusEnabled = true;

        // 点击产品事件
        dataLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 打开产品明细
                List<Product> products = productListAdapter.getProducts();
                // Ignores taps beyond the adapter's product list. For example, position 3 with
                // three products returns here.
                if (ListUtil.isEmpty(products) || position > products.size() - 1) {
                    return;
                }

                Product product = products.get(position);
                if (product != null) {
                    Intent intent = new Intent(WholeSaleActivity.this, ProductDetailActivity.class);
                    // The same "product" and "position" keys are read back in onActivityResult
                    // under request code 9, so the row can be replaced or removed at that index.
                    intent.putExtra("position", position);
                    intent.putExtra("product", product);
                    ActivityLauncher.startForResult9(WholeSaleActivity.this, intent);
                }
            }
        });


        // 初始化productListAdapter
        productListAdapter = new WholeSaleListAdapter(this, stockList, outOfStockProducts);
        dataLs.setAdapter(productListAdapter);

        amountTv.setText(getString(
                R.string.shopping_car_amount,
                CurrencyConfig.currencySymbol + NumberUtils.formatDefault(RamStatic.shared.sellingData.amount)
        ));

        qtyTv.setText(getString(R.string.shopping_car_qty, NumberUtils.formatDefault(RamStatic.shared.sellingData.paidAmount)));

        initProductActions();

        cartHelper = ProductActionHelper.newInstance(this);

        // The adapter is created here but attached to ctgLs only in shouldInit, which also
        // performs the first category click.
        categoryAdapter = new CategoryAdapter(activeInstance);

        searchTimer = new Timer("timer-search");

        keywordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                Logger.debug("afterTextChanged = " + editable);
                // An empty keyword restores the category panel and clicks the first category
                // again, so searchLs shows that category's products instead of search results.
                if (editable.length() == 0) {
                    searchLs.setAdapter(null);
                    ctgLl.setVisibility(View.VISIBLE);
                    clearIv.setVisibility(View.GONE);
                    if (categoryAdapter.getCount() > 0) {
                        ctgLs.performItemClick(null, 0, 0);
                    }
                } else {
                    // Moves the caret to the end, which also covers text set in code, such as a
                    // scanned code placed by onInputEvent.
                    keywordEt.setSelection(keywordEt.length());
                    searchLs.setVisibility(View.VISIBLE);
                    ctgLl.setVisibility(View.GONE);
                    clearIv.setVisibility(View.VISIBLE);
                    searchLs.setAdapter(null);
                }

                // Debounces the search. Typing "abc" quickly cancels the tasks for "a" and "ab",
                // so only one search runs, 500 ms after the last key. The timer thread cannot
                // touch views, so the search is posted back with runOnUiThread.
                searchTimer.cancel();
                searchTimer = new Timer("timer-search");
                if (keywordEt.length() > 0) {
                    searchTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    searchProducts();
                                }
                            });
                        }
                    }, 500);
                }
            }
        });

        keywordEt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Only records the key and returns false, so the EditText still handles Enter as
                // usual.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    enterPressed = true;
                }
                return false;
            }
        });

        ViewHelper.addEndFooter(searchLs, 60);

        searchLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Logger.debug("productLs onItemClick id = " + id);

                // The row id of the product cursor is used as the product uid for this lookup.
                SdkProduct sdkProduct = productDb.getEnabledProductByUid(id);
                // The stock check runs only when the current repertory user is the logged-in user.
                // In every other case a found product goes straight into the cart.
                if (SellingManager.currentRepertoryUser != null && SellingManager.currentRepertoryUser.getUserId() == RamStatic.sdkUser.getId()) {
                    Product product = new Product(sdkProduct, RamStatic.getDefaultQty(sdkProduct));
                    // When the product alone lacks stock, CaseProductStockHelper checks a quantity
                    // of one against its case stock. Its listener adds the product once it is
                    // ready; a false return shows stock_not_enough.
                    if (RamStatic.shared.checkProductStock(product)) {
                        cartHelper.processProduct(product);
                    } else {
                        KeyboardUtil.hideKeyboard();
                        CaseProductStockHelper caseProductStockHelper = new CaseProductStockHelper(activeInstance, new CaseProductStockHelper.ProductReadyListener() {
                            @Override
                            public void onProductReady(Product product) {
                                cartHelper.processProduct(product);
                            }
                        });

                        if (!caseProductStockHelper.checkCaseProductStock(product, BigDecimal.ONE)) {
                            sendCode(R.string.stock_not_enough);
                        }
                    }
                } else if (sdkProduct != null) {
                    Product product = new Product(sdkProduct, RamStatic.getDefaultQty(sdkProduct));
                    cartHelper.processProduct(product);
                }
            }
        });
    }

    @Override
    protected boolean shouldInit() {
        ctgLs.setAdapter(categoryAdapter);
        ctgLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes RamStatic.categoryOptions directly, so the adapter's row
                // order must match that list.
                SdkCategoryOption selectedCtgOption = RamStatic.categoryOptions.get(position);
                long ctgUid = selectedCtgOption.getSdkCategory().getUid();
                List<SdkCategoryOption> subcategoryOptions = RamStatic.subCategoryOptions.get(ctgUid);
                // When subcategories exist, a popup opens, and the parent category's products
                // still load at once below; picking a subcategory later reloads the list through
                // the popup callback.
                if (ListUtil.isNotEmpty(subcategoryOptions)) {
                    Logger.debug("showSubcategoryPop");
                    subcategoryPopup.showSubcategoryPopup(activeInstance, view, selectedCtgOption, subcategoryOptions);
                }
                categoryAdapter.setActivatedPosition(position);

                SdkCategoryOption selectedOption = RamStatic.categoryOptions.get(position);
                loadCategoryProducts(selectedOption);
            }
        });

        if (categoryAdapter.getCount() > 0) {
            ctgLs.performItemClick(null, 0, 0);
        } else {
            WarningDialog warningDialog = WarningDialog.newInstanceWithMessageRes(R.string.product_empty_hint);
            warningDialog.setSingleButton(true);
            warningDialog.showFromActivity(this);
        }

        return super.shouldInit();
    }

    /**
     * Builds the list of category uids to query and replaces searchCursor with the matching
     * products. For uid 12 with parentUid 5, the query covers 12 plus every uid from
     * getAllChildCategoryUids(12); with parentUid 0, only 12 is queried.
     */
    private void loadCategoryProducts(SdkCategoryOption categoryOption) {
        // 跳过特殊分类
        if (categoryOption.getSdkCategory().getUid() == -998L || categoryOption.getSdkCategory().getUid() == -997L) {
            return;
        }

        // Closes and detaches the previous cursor before a new one is assigned.
        clearSearchResults();

        List<Long> ctgUids = new ArrayList<>();
        ctgUids.add(categoryOption.getSdkCategory().getUid());

        if (categoryOption.getSdkCategory().getParentUid() != 0) {
            ctgUids.addAll(productDb.getAllChildCategoryUids(ctgUids.get(0)));
        }

        searchCursor = ProductDb.getInstance().queryProductsForCategoriesSimple(ctgUids);

        showSearchResults();
    }

    @OnClick({R.id.scan_iv, R.id.clear_iv, R.id.checkout_btn, R.id.remark_tv, R.id.clear_shoppingcar_iv, R.id.internal_remark_tv})
    public void onViewClicked(View view) {
        // Drops fast repeated clicks and any click while the activity is finishing.
        if (KeyboardUtil.isFastClick() || isFinishing()) {
            return;
        }

        switch (view.getId()) {
            case R.id.scan_iv:
                ActivityLauncher.openWholeSaleScanSearch(this, remark, internalRemark, stockFlowType, selectedGuider, refundMode);
                break;
            case R.id.clear_iv:
                clearKeyword();
                break;
            case R.id.checkout_btn:
                if (!ListUtil.isNotEmpty(RamStatic.shared.sellingData.resultPlus)) {
                    sendCode(R.string.car_empty);
                    return;
                }

                // 检测缺少商品
                List<Long> uids = new ArrayList<>(RamStatic.shared.sellingData.resultPlus.size());
                for (int i = 0; i < RamStatic.shared.sellingData.resultPlus.size(); i++) {
                    Product p = RamStatic.shared.sellingData.resultPlus.get(i);
                    if (p == null) {
                        continue;
                    }

                    uids.add(p.getSdkProduct().getUid());

                    if (!RamStatic.checkProductValid(p)) {
                        return;
                    }
                }

                // The button's text decides the step. While it reads wholesale_listing, a press
                // enters listing mode; any other label submits. setListingMode keeps the label in
                // step with this check.
                if (checkoutBtn.getText().equals(getResources().getString(R.string.wholesale_listing))) {
                    setListingMode(true);
                } else {
                    submitOrder(false);
                }
                break;
            case R.id.remark_tv:
                ActivityLauncher.openRemarkInput(this, remark);
                break;
            case R.id.clear_shoppingcar_iv:
                if (!ListUtil.isNotEmpty(RamStatic.shared.sellingData.resultPlus)) {
                    sendCode(R.string.car_empty);
                    return;
                }

                // Confirming does not empty the cart here; it finishes with result code 1 to the
                // caller. Cancel and dismiss do nothing.
                WarningDialog warningDialog = WarningDialog.newInstanceWithMessageRes(R.string.clear_product_warning);
                warningDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                    @Override
                    public void onResult(Intent intent) {
                        setResult(1);
                        finish();
                    }

                    @Override
                    public void onCancelled() {
                    }

                    @Override
                    public void onDismissed() {
                    }
                });
                warningDialog.showFromActivity(this);
                break;
            case R.id.internal_remark_tv:
                // The internal remark is opened with type 11. A reply under request code 42 with
                // result code 11 is stored as internalRemark in onActivityResult.
                ActivityLauncher.openRemarkInputWithType(this, internalRemark, 11);
                break;
        }
    }

    /**
     * Switches between the browsing layout and the listing layout, which shows only the cart, a
     * title and the clear-cart button. The title's visibility is what onTitleLeftClick uses to
     * tell the modes apart.
     */
    private void setListingMode(boolean active) {
        if (active) {
            ctgLl.setVisibility(View.GONE);
            searchLs.setVisibility(View.GONE);
            checkoutBtn.setText(getString(refundMode ? R.string.menu_product_back : R.string.settle_accounts));
            searchLl.setVisibility(View.GONE);
            scanIv.setVisibility(View.GONE);
            titleTv.setText(getResources().getString(R.string.wholesale_listing));
            titleTv.setVisibility(View.VISIBLE);
            clearShoppingcarIv.setVisibility(View.VISIBLE);
        } else {
            // The category panel comes back only when no keyword is entered, matching the rule in
            // afterTextChanged.
            if (keywordEt.length() == 0) {
                ctgLl.setVisibility(View.VISIBLE);
            }
            searchLs.setVisibility(View.VISIBLE);
            checkoutBtn.setText(getString(R.string.wholesale_listing));
            searchLl.setVisibility(View.VISIBLE);
            scanIv.setVisibility(View.VISIBLE);
            titleTv.setVisibility(View.GONE);
            clearShoppingcarIv.setVisibility(View.GONE);
        }
    }

    @Subscribe
    public void onInputEvent(InputEvent event) {
        String sourceStr = event.getData();
        // Acts only while resumed, for type-0 events with non-empty data. Setting enterPressed
        // before setText means a single match is added when the debounced search runs.
        if (!resumed || event.getType() != 0 || StringUtils.isNullOrEmpty(sourceStr)) {
            return;
        }

        enterPressed = true;
        keywordEt.setText(sourceStr);
        keywordEt.setSelection(keywordEt.length());
    }

    private void clearKeyword() {
        // Posted so it runs after the current click. Clearing the text takes the empty branch of
        // afterTextChanged, which restores the categories.
        dataLs.post(new Runnable() {
            @Override
            public void run() {
                keywordEt.setText("");
                keywordEt.requestFocus();
                keywordEt.setSelection(0);
                keywordEt.requestFocus();
                clearIv.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onTitleLeftClick(View view) {
        // In listing mode, the title bar's back action returns to browsing instead of leaving the
        // screen.
        if (titleTv.getVisibility() == View.VISIBLE) {
            setListingMode(false);
        } else {
            super.onTitleLeftClick(view);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key is consumed and takes the same path as the title bar's back
        // action.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onTitleLeftClick(null);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Closes the last cursor and stops any pending search before the activity goes away.
        clearSearchResults();

        if (searchTimer != null) {
            searchTimer.cancel();
            searchTimer = null;
        }
        super.onDestroy();
    }

    private void clearSearchResults() {
        // The adapter is detached before the cursor is closed, so the list does not read from a
        // closed cursor.
        if (searchLs != null) {
            searchLs.setAdapter(null);
        }
        if (searchCursor != null && !searchCursor.isClosed()) {
            searchCursor.close();
            searchCursor = null;
        }
    }

    /**
     * 显示搜索结果
     */
    private void showSearchResults() {
        // A new adapter wraps the current cursor each time. searchCursor must not be null here;
        // searchProducts checks this before calling.
        searchResultAdapter = new MainProductCursorAdapter(this, searchCursor, false);
        searchResultAdapter.setListener(productActionListener);
        searchResultAdapter.setAllowGroupExpand(true);
        searchLs.setAdapter(searchResultAdapter);

        // Exactly one row after Enter or a scan counts as a direct hit. The row is clicked in code
        // with its "_id", which runs the searchLs listener that adds the product to the cart, and
        // a success message is shown.
        if (searchCursor.getCount() == 1 && enterPressed) {
            searchCursor.moveToFirst();
            final Product product = productDb.readDisplayProduct(searchCursor);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    searchCursor.moveToFirst();
                    searchLs.performItemClick(null, 0, searchCursor.getLong(searchCursor.getColumnIndex("_id")));
                    sendMessage(getString(R.string.product_add_success, product.getSdkProduct().getName()));
                }
            });
        }
        searchLs.setVisibility(View.VISIBLE);
    }

    /**
     * 搜索产品
     */
    private void searchProducts() {
        String keyword = keywordEt.getText().toString();
        Logger.debug("searchProduct keyword = " + keyword);

        // The keyword is normalized first. Text that becomes empty clears the list and returns
        // before enterPressed is reset.
        keyword = StringUtils.normalizeKeyword(keyword);

        if (StringUtils.isNullOrEmpty(keyword)) {
            searchLs.setAdapter(null);
            searchLs.setVisibility(View.VISIBLE);
            return;
        }

        clearSearchResults();

        // A null cursor is treated as no match. Otherwise the rows are shown, and a single row may
        // be added automatically.
        searchCursor = productDb.searchProductsCursorByCategory(keyword, 0, -999L, RamStatic.shared.sellMode);
        if (searchCursor == null) {
            sendCode(R.string.product_not_found);
        } else {
            showSearchResults();
        }
        enterPressed = false;
    }

    private void initProductActions() {
        // Supplies the per-row actions of the search result adapter: open the detail screen,
        // remove the product, or open wholesale input.
        productActionListener = new ItemActionListener() {
            @Override
            public void onActionOne(long id) {
                // 打开产品明细
                resolveProduct(id);
                Intent intent = new Intent();
                intent.setClass(activeInstance, ProductDetailActivity.class);
                intent.putExtra("product", selectedProduct);
                intent.putExtra("position", selectedPosition);
                ActivityLauncher.startForResult9(activeInstance, intent);
            }

            @Override
            public void onActionTwo(long id) {
                // 删除
                SdkProduct sdkProduct = productDb.getEnabledProductByUid(id);
                if (sdkProduct != null) {
                    WholesaleOrders.removeFromBasket(new Product(sdkProduct, BigDecimal.ONE));
                }
                if (!RamStatic.shared.removeProductByUid(id)) {
                    sendCode(R.string.product_has_changed);
                }
            }

            @Override
            public void onActionThree(long id) {
                // 批发录入
                resolveProduct(id);
                Intent intent = new Intent(activeInstance, WholeSaleInputActivity.class);
                intent.putExtra("product", selectedProduct);
                intent.putExtra("position", selectedPosition);
                ActivityLauncher.startForResult207(activeInstance, intent);
            }

            // Builds selectedProduct with the default quantity and the first part of the barcode.
            // It then scans sellingData.products for the same uid; on a match it takes the cart
            // quantity and index, otherwise selectedPosition stays -1.
            private void resolveProduct(long id) {
                SdkProduct sdkProduct = ProductDb.getInstance().getEnabledProductByUid(id);
                if (sdkProduct == null) {
                    System.out.println("onImageClick product not found: " + id);
                    sendCode(R.string.product_not_found);
                    return;
                }
                String barcode = sdkProduct.getFirstPartBarcode();
                selectedProduct = new Product(sdkProduct, RamStatic.getDefaultQty(sdkProduct));
                selectedProduct.setShowBarcode(barcode);

                selectedPosition = -1;
                for (int i = 0; i < RamStatic.shared.sellingData.products.size(); i++) {
                    Product product = RamStatic.shared.sellingData.products.get(i);
                    if (product.getSdkProduct().getUid() == id) {
                        selectedPosition = i;
                        selectedProduct.setQty(product.getQty());
                        break;
                    }
                }
            }

            @Override
            public void setItemIcons(long id, ImageView rightIv, ImageView rightNextIv) {
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // From the detail screen: a returned quantity of zero or less removes the product at that
        // cart position and from the basket. Any other quantity replaces the product at that
        // position.
        if (requestCode == 9) {
            if (resultCode == RESULT_OK) {
                Product product = (Product) data.getSerializableExtra("product");
                int position = data.getIntExtra("position", -1);

                if (product.getQty().compareTo(BigDecimal.ZERO) <= 0) {
                    RamStatic.shared.removeProductAt(position);
                    WholesaleOrders.removeFromBasket(product);
                } else {
                    RamStatic.shared.setProductAt(product, position);
                }
            }
        } else if (requestCode == 16) {
            // When this result is OK, the screen closes with OK. Otherwise the point payment
            // fields are reset and the discount is recalculated.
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
            if (resultCode == RESULT_OK) {
                // A new price is written to the product database and recorded in currentPrices
                // together with the old price. It is then applied to the shown products, and the
                // product is added to the cart.
                SdkProduct product = (SdkProduct) data.getSerializableExtra("sdkProduct");
                BigDecimal price = (BigDecimal) data.getSerializableExtra("currentPrice");
                Logger.debug("XXXXXXXX currentPrice = " + price);
                BigDecimal oldPrice = product.getSellPrice();
                product.setSellPrice(price);

                ProductDb.getInstance().updateProduct(product, 0);

                // 当前价格列表增加项
                SdkCurrentPrice currentPrice = new SdkCurrentPrice();
                currentPrice.setProductUid(product.getUid());
                currentPrice.setProductBarcode(product.getBarcode());
                currentPrice.setOldPrice(oldPrice);
                currentPrice.setCurrentPrice(price);

                RamStatic.shared.currentPrices.add(currentPrice);
                applyCurrentPrice(currentPrice);

                Product p = new Product(product, RamStatic.getDefaultQty(product));
                cartHelper.processProduct(p);
            }
        } else if (requestCode == 14) {
            if (resultCode == RESULT_OK) {
                Product product = (Product) data.getSerializableExtra("product");
                cartHelper.processProduct(product);
            }
        } else if (requestCode == 146) {
            // Result codes 1 and OK are passed on to the caller as the screen finishes.
            // RESULT_CANCELED, which is 0, carries back both remarks to keep.
            if (resultCode == 1) {
                setResult(1);
                finish();
            } else if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            } else if (resultCode == 0) {
                remark = data.getStringExtra("remark");
                internalRemark = data.getStringExtra("internalRemark");
                updateRemarkFlags();
            }
        } else if (requestCode == 147) {
            setResult(RESULT_OK);
            finish();
        } else if (requestCode == 42) {
            // An OK reply sets the customer remark, and result code 11 sets the internal one. The
            // flags are refreshed in both cases.
            if (resultCode == RESULT_OK) {
                remark = data.getStringExtra("remark");
            } else if (resultCode == 11) {
                internalRemark = data.getStringExtra("remark");
            }
            updateRemarkFlags();
        } else if (requestCode == 207) {
            // From the wholesale input screen, where a position of -1 means the product is not in
            // the cart.
            if (resultCode == RESULT_OK) {
                Product p = (Product) data.getSerializableExtra("product");
                int pos = data.getIntExtra("position", -1);

                BigDecimal oldQty = p.getQty();
                // Position -1: the product is not in the cart yet, so a positive quantity adds it.
                if (pos < 0) {
                    if (oldQty.compareTo(BigDecimal.ZERO) > 0) {
                        cartHelper.processProduct(p);
                    }
                    return;
                }

                // The row in the adapter's own list is replaced first, so the cart view updates.
                // After that, the shared cart is updated or the product is removed when its
                // quantity is not positive.
                List<Product> products = productListAdapter.getProducts();
                products.set(pos, p);
                productListAdapter.notifyDataSetChanged();

                if (oldQty.compareTo(BigDecimal.ZERO) > 0) {
                    p.setQty(oldQty);
                    RamStatic.shared.setProductAt(p, pos);
                } else {
                    RamStatic.shared.removeProductAt(pos);
                    WholesaleOrders.removeFromBasket(p);
                }
            }
        }
    }

    private void updateRemarkFlags() {
        // Each flag icon is visible exactly when its remark is non-null and non-empty.
        if (!StringUtils.isNullOrEmpty(remark)) {
            remarkFlagIv.setVisibility(View.VISIBLE);
        } else {
            remarkFlagIv.setVisibility(View.GONE);
        }

        if (!StringUtils.isNullOrEmpty(internalRemark)) {
            internalRemarkFlagIv.setVisibility(View.VISIBLE);
        } else {
            internalRemarkFlagIv.setVisibility(View.GONE);
        }
    }

    public void applyCurrentPrice(SdkCurrentPrice currentPrice) {
        // Finds the first shown product with the same uid and sets its sell price, shown minimum
        // and shown maximum to the new price. The search adapter is refreshed only on a match, so
        // it must already exist from showSearchResults by then.
        int updatePosition = -1;
        for (int i = 0; i < RamStatic.showProducts.size(); i++) {
            Product product = RamStatic.showProducts.get(i);
            SdkProduct sdkProduct = product.getSdkProduct();

            if (sdkProduct.getUid() != currentPrice.getProductUid()) {
                continue;
            }

            updatePosition = i;
            BigDecimal price = currentPrice.getCurrentPrice();
            sdkProduct.setSellPrice(price);
            product.setShowMinPrice(price);
            product.setShowMaxPrice(price);
            break;
        }

        Logger.debug("setCurrentPriceProduct updatePosition = " + updatePosition);

        if (updatePosition > -1) {
            searchResultAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onRefrushEvent(RefreshEvent event) {
        // Both this handler and onCaculateEvent receive every RefreshEvent. For type 19, this one
        // redraws the search rows on the UI thread, and the other rebuilds the cart list and
        // totals.
        if (event.getType() == 19) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(searchResultAdapter != null){
                        searchResultAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @Subscribe
    public void onCaculateEvent(RefreshEvent event) {
        if (event.getType() == 19) {
            Logger.debug("onCaculateEvent show");
            // A new adapter is built from the current stockList and outOfStockProducts, so stock
            // markings from a refused order stay visible after the refresh.
            productListAdapter = new WholeSaleListAdapter(this, stockList, outOfStockProducts);
            dataLs.setAdapter(productListAdapter);

            amountTv.setText(getString(R.string.shopping_car_amount,
                    CurrencyConfig.currencySymbol + NumberUtils.formatDefault(RamStatic.shared.sellingData.amount)));
            qtyTv.setText(getString(R.string.shopping_car_qty, NumberUtils.formatDefault(RamStatic.shared.sellingData.paidAmount)));

            if (categoryAdapter != null) {
                categoryAdapter.notifyDataSetChanged();
            }
        }
    }

    protected void submitOrder(boolean force) {
        // Shows the loading text for a refund or an order, then places the order. force comes from
        // the stock dialog and is passed through unchanged. hideLoading is called in success or
        // error.
        showLoadingRes(refundMode ? R.string.refund_order : R.string.commit_order);
        WholesaleOrders.placeOrder(this, remark, internalRemark, stockFlowType, selectedGuider, force, refundMode);
    }

    @Override
    public void success(ApiRespondData apiRespondData) {
        hideLoading();
        // Only replies with request type 21 are handled. For any other reply, only the loading
        // indicator is hidden.
        if (apiRespondData.getRequestType().intValue() == 21) {
            if (apiRespondData.isSuccess()) {
                // On success the current sale is cleared. An order number opens its H5 order page;
                // without one, the screen finishes with OK.
                RamStatic.shared.clearSelling(true);
                WholeSalePlaceOrderResponse response = JsonParser.parseObject(apiRespondData.getRaw(), "result", WholeSalePlaceOrderResponse.class);
                String orderNo = response.orderNo;

                Logger.debug("response....orderNo..." + orderNo);

                if (!StringUtils.isNullOrEmpty(orderNo)) {
                    ActivityLauncher.openWebOrderH5(this, orderNo);
                } else {
                    setResult(RESULT_OK);
                    finish();
                }

            } else {
                // A refused order carries a list of stock records in "result". Each refusal starts
                // from a fresh list of missing products.
                this.stockList = JsonParser.parseList(apiRespondData.getRaw(), "result", ProductStock.class);
                if (outOfStockProducts != null) {
                    outOfStockProducts.clear();
                }
                this.outOfStockProducts = new ArrayList<>();

                boolean isOut = false;
                String message = getString(R.string.out_of_stock_continue);
                boolean flag = true;

                if (stockList != null && stockList.size() > 0) {
                    // Stock is summed per product uid. Records of 3 and 4 for uid 7 give 7.
                    HashMap<Long, BigDecimal> stockMap = new HashMap();
                    for (ProductStock productStock : stockList) {
                        long productUid = productStock.getProductUid();
                        {
                            if (stockMap.containsKey(productUid)) {
                                stockMap.put(productUid, productStock.getStock().add(stockMap.get(productUid)));
                            } else {
                                stockMap.put(productUid, productStock.getStock());
                            }
                        }
                    }

                    for (int i = 0; i < RamStatic.shared.groupProducts.size(); i++) {
                        Product product = RamStatic.shared.groupProducts.get(i).getMainProduct();
                        if (product == null){
                            continue;
                        }
                        // For each main product that has a stock record, its quantity is summed
                        // across all groups. Cleared products with the same uid are added while
                        // the product's manual discount equals NumberUtils.HUNDRED. With stock 7
                        // and two groups of 5 and 4, the total is 9 and isOut becomes true.
                        BigDecimal stock = stockMap.get(product.getSdkProduct().getUid());
                        // 商品有库存记录
                        if (stock != null) {
                            BigDecimal productQty = BigDecimal.ZERO;
                            for (GroupProduct groupProduct : RamStatic.shared.groupProducts) {
                                if (groupProduct.getMainProduct() != null && groupProduct.getMainProduct().getSdkProduct().getUid() == product.getSdkProduct().getUid()) {
                                    productQty = productQty.add(groupProduct.getMainProduct().getQty());
                                }
                            }

                            for (Product clearedProduct : SellingManager.clearedProducts) {
                                if(clearedProduct.getSdkProduct().getUid() == product.getSdkProduct().getUid() && product.getManualDiscount().compareTo(NumberUtils.HUNDRED) == 0){
                                    productQty = productQty.add(clearedProduct.getQty());
                                }
                            }
                            if (stock.compareTo(productQty) < 0) {
                                isOut = true;
                            }
                        } else {
                            // 仓库中没有该商品
                            outOfStockProducts.add(product);
                        }
                    }
                } else {//所有产品都不足
                    // An empty or missing stock list marks every main product as missing.
                    for (int i = 0; i < RamStatic.shared.groupProducts.size(); i++) {
                        Product product = RamStatic.shared.groupProducts.get(i).getMainProduct();
                        if (product == null){
                            continue;
                        }
                        outOfStockProducts.add(product);
                    }
                }

                //初始化数据列表
                productListAdapter = new WholeSaleListAdapter(this, stockList, outOfStockProducts);
                dataLs.setAdapter(productListAdapter);
                if (isOut) {
                    // Over-stock blocks forcing only when the user option getStockBelowZero()
                    // returns 1. Otherwise the dialog offers to continue, and confirming resubmits
                    // with force.
                    if (RamStatic.userOption.getStockBelowZero() == 1) {//不允许超卖
                        flag = false;
                        message = getString(R.string.out_of_stock_notice);
                    }
                }

                // Missing products replace the message with their names, each followed by a comma
                // ("A,B,"), and forcing is never offered.
                if (outOfStockProducts.size() > 0) {
                    StringBuffer productNames = new StringBuffer();
                    for (Product product : outOfStockProducts) {
                        productNames.append(product.getSdkProduct().getName() + ",");
                    }
                    message = getString(R.string.warehouse_product_not_exist, productNames);
                    flag = false;
                }
                showConfirmDialog(message, flag);
            }
        }
    }

    @Override
    public void error(ApiRespondData apiRespondData) {
        // Shows the combined error text from the reply, or the generic json_error message when
        // that text is empty.
        hideLoading();
        String errorMsg = apiRespondData.getAllErrorMessage();
        if (StringUtils.isNotEmpty(errorMsg)) {
            sendMessage(errorMsg);
        } else {
            sendCode(R.string.json_error);
        }
    }

    /**
     * 产品库存不足对话框
     *
     * @param grayFlag true 时确认后强制提交订单
     */
    private void showConfirmDialog(String message, boolean grayFlag) {
        // Cancelling or dismissing does nothing, so the cart and listing mode stay as they are for
        // the user to edit.
        WarningDialog warningDialog = WarningDialog.newInstanceWithMessage(message);
        warningDialog.setCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onResult(Intent data) {
                if (grayFlag) {
                    submitOrder(true);
                }
            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onDismissed() {
            }
        });
        warningDialog.showFromActivity(this);
    }
}
