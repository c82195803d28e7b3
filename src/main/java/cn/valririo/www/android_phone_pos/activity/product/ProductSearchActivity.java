/*
 * Product search screen for the point-of-sale app. Depending on the "target" intent extra, the
 * product the cashier picks is added to the shared sale in RamStatic, returned to the caller, or
 * sent to label printing. Text entered in keywordEt comes from the on-screen number keyboard, the
 * system keyboard or InputEvent bus posts, and it drives searchProduct. searchProduct opens a
 * ProductDb cursor, and showSearchResults binds it to the list and auto-clicks a single hit. On a
 * miss, searchRemoteBarcode tries scale-barcode parsing before the not-found dialog appears. The
 * activity owns resultCursor: releaseCursor closes it before each new query and in onDestroy.
 * Screens launched from here report back through onActivityResult, keyed by request code.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.comm.AuthDialog;
import cn.valririo.www.android_phone_pos.activity.comm.CaseProductStockHelper;
import cn.valririo.www.android_phone_pos.activity.comm.NumberKeyboardFragment;
import cn.valririo.www.android_phone_pos.activity.comm.ProductActionHelper;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog;
import cn.valririo.www.android_phone_pos.activity.main.ItemActionListener;
import cn.valririo.www.android_phone_pos.activity.main.LabelPrintProductCursorAdapter;
import cn.valririo.www.android_phone_pos.activity.main.MainProductCursorAdapter;
import cn.valririo.www.android_phone_pos.activity.main.PopProductSelectActivity;
import cn.valririo.www.android_phone_pos.activity.main.ProductDetailActivity;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.app2.BarcodeParser;
import cn.valririo.www.android_phone_pos.app2.DeviceModeHelper;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.checkout.SellingManager;
import cn.valririo.www.database.ProductDb;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ProductConverter;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCurrentPrice;
import cn.valririo.www.vo.SdkProduct;

import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 搜索商品activity
 */
public class ProductSearchActivity extends BaseActivity {
    @Bind(R.id.title_bar)
    LinearLayout titleBar;
    @Bind(R.id.keyword_et)
    EditText keywordEt;
    @Bind(R.id.clear_iv)
    ImageView clearIv;
    @Bind(R.id.list_view)
    ListView listView;
    @Bind(R.id.main_car_iv)
    ImageView mainCarIv;
    @Bind(R.id.amount_symbol_tv)
    TextView amountSymbolTv;
    @Bind(R.id.amount_tv)
    TextView amountTv;
    @Bind(R.id.shopping_card_ll)
    LinearLayout shoppingCardLl;
    @Bind(R.id.right_iv)
    ImageView rightIv;
    @Bind(R.id.system_keyboard_ll)
    LinearLayout systemKeyboardLl;

    /**
     * Replaced on every text change, because a cancelled Timer cannot schedule again. Cancelling
     * drops any pending search, so only the last keystroke within 200 ms leads to a query.
     */
    private Timer searchTimer;
    private MainProductCursorAdapter productAdapter;
    // 购物车助手类
    private ProductActionHelper shoppingCart;
    /**
     * Cursor behind the current list adapter. searchProduct and searchRemoteBarcode both replace
     * it.
     */
    private Cursor resultCursor;
    private NumberKeyboardFragment numberKeyboard;
    // 条码解析类
    private BarcodeParser.ParsedBarcode barcodeResult;
    /**
     * Keyword that last auto-selected a single hit, together with the product added for it. When a
     * longer keyword then finds nothing, searchProduct takes one unit of that product back off the
     * sale.
     */
    private String matchedKeyword;
    private Product matchedProduct;
    // 标签打印商品适配器
    private LabelPrintProductCursorAdapter labelPrintAdapter;
    // 目标类型
    private int targetType = 1000;

    // 分类id
    private long categoryUid = -999;
    // 单位数量从现存量读取
    private boolean stockAsQty = RamStatic.hasAuth(1369619075620456481L);
    // 商品提供类
    private ProductDb productManager = ProductDb.getInstance();

    // 监听器
    private ItemActionListener productItemListener;
    // 上次输入时间，用于过滤500毫秒内的重复输入
    private long lastInputTime = 0;

    /**
     * Builds the listener handed to MainProductCursorAdapter. It is created only when targetType
     * is 1000; for other targets the adapter gets null.
     */
    private void initItemListener() {
        productItemListener = new ItemActionListener() {
            @Override
            public void setItemIcons(long productUid, ImageView imgV, ImageView statusIcon) {

            }

            @Override
            public void onActionOne(long productUid) {
                // Disabled or missing products stop here with a message, and no detail screen
                // opens.
                SdkProduct product = ProductDb.getInstance().getEnabledProductByUid(productUid);
                if (product == null) {
                    System.out.println("onImageClick product not found: " + productUid);
                    sendCode(R.string.product_not_found);
                    return;
                }

                String barcode = product.getFirstPartBarcode();
                Product tmpProduct = new Product(product, BigDecimal.ONE);
                tmpProduct.setShowBarcode(barcode);

                // pos stays -1 when the product is not yet in the sale. The request-code-9 result
                // then adds the product instead of replacing a line.
                int pos = -1;
                for (int i = 0; i < RamStatic.shared.sellingData.products.size(); i++) {
                    Product item = RamStatic.shared.sellingData.products.get(i);
                    if (item.getSdkProduct().getUid() == productUid) {
                        pos = i;
                        break;
                    }
                }
                Intent intent = new Intent();
                intent.setClass(ProductSearchActivity.this, ProductDetailActivity.class);
                intent.putExtra("product", tmpProduct);
                intent.putExtra("position", pos);
                ActivityLauncher.startForResult9(ProductSearchActivity.this, intent);
            }

            @Override
            public void onActionTwo(long productUid) {
                // A held product entry is reduced first. Otherwise the product is removed by uid,
                // and a false result means the sale changed since the row was drawn.
                Product pickedProduct = RamStatic.shared.getHangProductByUid(productUid);
                if (pickedProduct != null) {
                    RamStatic.shared.deductProduct(pickedProduct.getSdkProduct());
                } else {
                    if (!RamStatic.shared.removeProductByUid(productUid)) {
                        sendCode(R.string.product_has_changed);
                    }
                }
            }

            @Override
            public void onActionThree(long productUid) {

            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the system soft keyboard from taking focus, so the number keyboard fragment
        // handles input. onClick on system_keyboard_ll clears the flag again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        setContentView(R.layout.activity_product_search);
        ButterKnife.bind(this);

        registerBus();

        if (getIntent() != null) {
            // A missing extra keeps the default 1000.
            targetType = getIntent().getIntExtra("target", 1000);
        }

        if (targetType == 1000) {
            initItemListener();
        } else if (targetType == 1001) {
            rightIv.setVisibility(View.VISIBLE);
        }

        shoppingCart = ProductActionHelper.newInstance(this);

        // 设置数字键盘
        numberKeyboard = new NumberKeyboardFragment();
        numberKeyboard.setInputType(InputType.TYPE_CLASS_TEXT);
        // Any key action from the number keyboard cancels the screen; onTitleLeftClick accepts a
        // null view here.
        numberKeyboard.setKeyboardListener(new NumberKeyboardFragment.KeyboardListener() {

            @Override
            public void onKeyAction(String key) {
                onTitleLeftClick(null);
            }
        });
        // commitAllowingStateLoss lets the fragment be added even if the activity state has
        // already been saved.
        getFragmentManager().beginTransaction().add(R.id.keyboard_fl, numberKeyboard, numberKeyboard.getClass().getName()).commitAllowingStateLoss();

        numberKeyboard.setInputType(InputType.TYPE_CLASS_TEXT);
        // The keyboard writes into keywordEt, so its keys reach the TextWatcher below.
        numberKeyboard.setInputView(keywordEt);

        keywordEt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return false;
            }
        });

        // The IME search action bypasses the timer. Empty text clears the list and the match
        // state; any other text searches at once. Returning true consumes the action.
        keywordEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    keywordEt.requestFocus();

                    if (TextUtils.isEmpty(keywordEt.getText().toString())) {
                        listView.setAdapter(null);
                        matchedKeyword = null;
                        matchedProduct = null;
                    } else {
                        searchProduct();
                    }

                    return true;
                }

                return false;
            }
        });

        searchTimer = new Timer("timer-search");
        keywordEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                Logger.debug("afterTextChanged = " + s);

                // Cancels any pending search before deciding whether to schedule a new one.
                searchTimer.cancel();
                searchTimer = new Timer("timer-search");
                // One or two characters start no search. Three or more schedule one 200 ms later.
                // Example: "ab" does nothing, while "abc" searches unless another key arrives
                // within 200 ms. Empty text searches at once, which clears the list.
                if (keywordEt.length() > 0) {
                    keywordEt.setSelection(keywordEt.length());
                    // 超过2个字符时延时200毫秒再搜索
                    if (keywordEt.length() > 2)
                    {
                        searchTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // TimerTask runs on the timer thread, and searchProduct touches
                                // views, so it is posted to the UI thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        searchProduct();
                                    }
                                });
                            }
                        }, 200);
                    }
                } else {
                    searchProduct();
                }
            }
        });

        ViewHelper.addEndFooter(listView, 60);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Logger.debug("productLs onItemClick id = " + id);

                KeyboardUtil.hideKeyboard(keywordEt);

                // id is the row's _id, which is looked up here as a product uid.
                SdkProduct enabledProduct = productManager.getEnabledProductByUid(id);
                // 标签打印
                if (targetType == 1001) {
                    if (enabledProduct != null) {
                        Intent intent = new Intent(ProductSearchActivity.this, PopProductLabelPrintActivity.class);
                        // Label quantity defaults to 1. With stockAsQty, stock is used only when
                        // it is at least 1: stock 5 gives qty 5, while stock 0.5 or null stock
                        // gives qty 1.
                        BigDecimal stock = BigDecimal.ONE;
                        BigDecimal realStock = stock;

                        // 现存量作为单位数量时，现存量需大于等于1才使用
                        BigDecimal pickupStock = stockAsQty ? enabledProduct.getStock() : null;
                        if (pickupStock != null && pickupStock.compareTo(stock) >= 0) {
                            realStock = pickupStock;
                        }

                        Product childProduct = new Product(enabledProduct, realStock);

                        intent.putExtra("product", childProduct);
                        intent.putExtra("intentType", 1);
                        ActivityLauncher.startForResult84(ProductSearchActivity.this, intent);
                    }
                } else if (targetType == 1002 || targetType == 1004) {
                    if (enabledProduct != null) {
                        Intent intent = new Intent();

                        Product tmpOrderItem = new Product(enabledProduct, BigDecimal.ONE);
                        intent.putExtra("product", tmpOrderItem);
                        setResult(RESULT_OK, intent);

                        finish();
                    }
                } else {
                    if (enabledProduct != null) {
                        Product orderItem = new Product(enabledProduct, BigDecimal.ONE);
                        // In sell modes 3, 4, 7, 8 and 9 the product is returned to the caller. In
                        // every other mode it is added to the sale here.
                        if (!(RamStatic.shared.sellMode == 3 || RamStatic.shared.sellMode == 7
                                || RamStatic.shared.sellMode == 8 || RamStatic.shared.sellMode == 4
                                || RamStatic.shared.sellMode == 9)) {

                            // If the stock check passes, the product is added directly. Otherwise
                            // CaseProductStockHelper checks case stock and adds the product
                            // through its callback; a false result shows the not-enough-stock
                            // message.
                            if (RamStatic.shared.checkProductStock(orderItem)) {
                                shoppingCart.processProduct(orderItem);

                                // The product is remembered only when this click came from an
                                // auto-selected single hit, so searchProduct can undo it later.
                                if (matchedKeyword != null) {
                                    matchedProduct = orderItem;
                                }
                            } else {
                                CaseProductStockHelper caseProductStockHelper = new CaseProductStockHelper(ProductSearchActivity.this, new CaseProductStockHelper.ProductReadyListener() {
                                    @Override
                                    public void onProductReady(Product myProduct) {
                                        shoppingCart.processProduct(myProduct);

                                        if (matchedKeyword != null) {
                                            matchedProduct = orderItem;
                                        }
                                    }
                                });
                                boolean isProductOk = caseProductStockHelper.checkCaseProductStock(new Product(enabledProduct, BigDecimal.ONE), BigDecimal.ONE);
                                if (!isProductOk) {
                                    sendCode(R.string.stock_not_enough);
                                }
                            }

                        } else {
                            KeyboardUtil.hideKeyboard(systemKeyboardLl);
                            Intent intent = new Intent();
                            intent.putExtra("product", orderItem);
                            setResult(RESULT_OK, intent);

                            finish();
                        }
                    } else {
                        // A uid that is not an enabled product may still match a held product.
                        Product hangProduct = RamStatic.shared.getHangProductByUid(id);
                        if (hangProduct != null) {
                            shoppingCart.processProduct(hangProduct);
                        }
                    }
                }
            }
        });

        keyFocusEnabled = true;

        // Sell mode 4 hides the right icon, overriding the visibility set for target 1001.
        if (RamStatic.shared.sellMode == 4) {
            rightIv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Applies a price change to the first matching entry of RamStatic.showProducts, setting sell,
     * min and max price to the same value. The list is refreshed only if an entry matched.
     */
    public void applyCurrentPrice(SdkCurrentPrice mCurrentPrice) {
        // Stops at the first entry whose SdkProduct uid matches, so later duplicates keep their
        // old prices.
        int updatePosition = -1;
        for (int i = 0, s = RamStatic.showProducts.size(); i < s; i++) {
            Product p = RamStatic.showProducts.get(i);
            SdkProduct product = p.getSdkProduct();

            if (product.getUid() == mCurrentPrice.getProductUid()) {
                updatePosition = i;

                BigDecimal currentPrice = mCurrentPrice.getCurrentPrice();
                product.setSellPrice(currentPrice);
                p.setShowMinPrice(currentPrice);
                p.setShowMaxPrice(currentPrice);
                break;
            }
        }

        Logger.debug("setCurrentPriceProduct updatePosition = " + updatePosition);

        if (updatePosition > -1) {
            productAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Also called with a null view from the number keyboard listener.
     */
    @Override
    public void onTitleLeftClick(View v) {
        this.setResult(RESULT_CANCELED);
        KeyboardUtil.hideKeyboard(v);
        finish();
    }

    @Override
    public void onTitleRightClick(View v) {
        super.onTitleRightClick(v);

        DeviceModeHelper.dispatchDefaultAction(this);
    }

    /**
     * Dispatches on request code. Every branch acts only on RESULT_OK, except 162, which always
     * clears funProducts.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The scanned text is placed in the search box, which triggers the TextWatcher search.
        if (requestCode == 58) {
            if (resultCode == RESULT_OK) {
                String barcode = data.getStringExtra("qrCode");

                if (!StringUtils.isNullOrEmpty(barcode)) {
                    keywordEt.setText(barcode);
                    keywordEt.setSelection(keywordEt.length());
                }
            }
        } else if (requestCode == 9) {
            // Result from the detail screen. A known position means the returned product replaces
            // the first sale line that isAllSameProduct matches, or is added if no line matches.
            // Position -1 always adds.
            if (resultCode == RESULT_OK) {
                int index = data.getIntExtra("position", -1);
                Product product = (Product) data.getSerializableExtra("product");
                if (index != -1) {
                    int lastIndex = -1;
                    for (int i = 0; i < RamStatic.shared.sellingData.products.size(); i++) {
                        Product item = RamStatic.shared.sellingData.products.get(i);
                        if (item.isAllSameProduct(product)) {
                            lastIndex = i;
                            break;
                        }
                    }

                    if (lastIndex == -1) {
                        shoppingCart.processProduct(product);
                    } else {
                        RamStatic.shared.setProductAt(product, lastIndex);
                    }
                } else {
                    shoppingCart.processProduct(product);
                }
            }
        } else if (requestCode == 11) {
            // Price change: the new price is saved to the database, an SdkCurrentPrice with old
            // and new prices is recorded, the price is applied to the shown products, and one unit
            // is added to the sale.
            if (resultCode == RESULT_OK) {
                SdkProduct modifyPriceProduct = (SdkProduct) data.getSerializableExtra("sdkProduct");
                BigDecimal currentPrice = (BigDecimal) data.getSerializableExtra("currentPrice");
                Logger.debug("XXXXXXXX currentPrice = " + currentPrice);
                BigDecimal oldPrice = modifyPriceProduct.getSellPrice();
                modifyPriceProduct.setSellPrice(currentPrice);

                ProductDb.getInstance().updateProduct(modifyPriceProduct, 0);

                SdkCurrentPrice scp = new SdkCurrentPrice();
                scp.setProductUid(modifyPriceProduct.getUid());
                scp.setProductBarcode(modifyPriceProduct.getBarcode());
                scp.setOldPrice(oldPrice);
                scp.setCurrentPrice(currentPrice);

                RamStatic.shared.currentPrices.add(scp);

                applyCurrentPrice(scp);

                Product product = new Product(modifyPriceProduct, BigDecimal.ONE);
                shoppingCart.processProduct(product);
            }
        } else if (requestCode == 14) {
            if (resultCode == RESULT_OK) {
                Product product = (Product) data.getSerializableExtra("product");
                shoppingCart.processProduct(product);
            }
        } else if (requestCode == 84) {
            // The chosen label product becomes the only entry in funProducts, template selection
            // opens, and the list is cleared.
            if (resultCode == RESULT_OK) {
                Product product = (Product) data.getSerializableExtra("product");
                List<Product> list = new ArrayList<>(1);
                list.add(product);
                RamStatic.shared.funProducts = list;

                ActivityLauncher.openLabelPrintTemplateSelect(this, false);

                releaseCursor();
                listView.setAdapter(null);
            }
        } else if (requestCode == 162) {
            // funProducts is cleared whatever the result. RESULT_OK also finishes this screen with
            // RESULT_OK.
            RamStatic.shared.funProducts.clear();

            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        } else if (requestCode == 8) {
            // Picker result: a one-unit item is built with quantity raised to the product's
            // minimum, so miniQty 3 gives qty 3. Something is added only while a parsed barcode is
            // pending; the item is then rebuilt with its weight and count.
            if (resultCode == RESULT_OK) {
                SdkProduct chooseProduct = (SdkProduct) data.getSerializableExtra("chooseProduct");
                Product orderItem = new Product(chooseProduct, BigDecimal.ONE);

                boolean fromCaseQuery = chooseProduct.ignoreMergeOrSplit();
                orderItem.setDisableMergeAndSplit(fromCaseQuery ? 1 : 0);

                BigDecimal mini = orderItem.getSdkProduct().getMiniQty();
                if (orderItem.getQty().compareTo(mini) < 0) {
                    orderItem.setQty(mini);
                }

                if (barcodeResult != null) {
                    orderItem = ProductConverter.createScaleProduct(orderItem.getSdkProduct(), barcodeResult.weight, barcodeResult.count);
                    barcodeResult = null;

                    if (orderItem != null) {
                        shoppingCart.processProduct(orderItem);
                    }
                }
            }
        }
    }

    /**
     * shopping_card_ll has no action. right_iv hides the keyboard and runs the device's default
     * action. system_keyboard_ll switches input from the number keyboard fragment to the system
     * keyboard.
     */
    @OnClick({R.id.clear_iv, R.id.shopping_card_ll, R.id.right_iv, R.id.system_keyboard_ll})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.clear_iv:
                numberKeyboard.clear();
                break;
            case R.id.shopping_card_ll:
                break;
            case R.id.right_iv:
                KeyboardUtil.hideKeyboard(keywordEt);
                DeviceModeHelper.dispatchDefaultAction(this);
                break;
            case R.id.system_keyboard_ll:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                numberKeyboard.clear();

                systemKeyboardLl.setVisibility(View.INVISIBLE);
                getFragmentManager().beginTransaction().hide(numberKeyboard).commitAllowingStateLoss();

                KeyboardUtil.showKeyboard(keywordEt);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();


    }

    /**
     * The timer is cancelled so that a pending search cannot run after the views are gone.
     */
    @Override
    protected void onDestroy() {
        releaseCursor();

        searchTimer.cancel();
        searchTimer = null;

        super.onDestroy();
    }

    /**
     * The adapter is detached first so the list never reads a closed cursor. A cursor that is
     * already closed stays referenced.
     */
    private void releaseCursor() {
        listView.setAdapter(null);

        if (resultCursor != null && !resultCursor.isClosed()) {
            resultCursor.close();
            resultCursor = null;
        }
    }

    /**
     * Chooses the adapter by targetType and auto-clicks a single hit. Example: "6901" has one hit,
     * which is added and stored as matchedKeyword. "69012" still contains "6901", so it is not
     * added again. Several hits clear the match state.
     */
    private void showSearchResults(final String keyword) {
        if (targetType == 1001) {
            labelPrintAdapter = new LabelPrintProductCursorAdapter(ProductSearchActivity.this, resultCursor, false);
            listView.setAdapter(labelPrintAdapter);
        } else {
            productAdapter = new MainProductCursorAdapter(ProductSearchActivity.this, resultCursor, false);
            productAdapter.setAllowGroupExpand(true);
            productAdapter.setListener(productItemListener);
            listView.setAdapter(productAdapter);
        }

        if (resultCursor.getCount() == 1) {
            if (matchedKeyword == null || !keyword.contains(matchedKeyword)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        matchedKeyword = keyword;
                        resultCursor.moveToFirst();
                        // Going through performItemClick runs the same onItemClick handling as a
                        // real tap, with the row's _id as the uid.
                        listView.performItemClick(null, 0, resultCursor.getLong(resultCursor.getColumnIndex("_id")));
                    }
                });
            }
        } else {
            matchedKeyword = null;
            matchedProduct = null;
        }
    }

    private void searchProduct() {
        String text = keywordEt.getText().toString();
        Logger.debug("searchProduct keyword = " + text);

        // Searching uses the normalized keyword. Normalized-empty text hides the clear button and
        // resets the list and the match state.
        String keyword = StringUtils.normalizeKeyword(text);

        if (!StringUtils.isNullOrEmpty(keyword)) {
            clearIv.setVisibility(View.VISIBLE);
            listView.setAdapter(null);
            releaseCursor();

            resultCursor = productManager.searchProductsCursorByCategory(keyword, 0, categoryUid, RamStatic.shared.sellMode);

            // On a miss, scale-barcode parsing is tried first. The query is then repeated, and any
            // hits report case_product_can_not_check. With a category set, a search across -999
            // reports product_under_other_category. Only if all of these fail does the not-found
            // dialog appear.
            if (resultCursor == null || resultCursor.getCount() == 0) {
                // 尝试解析条码
                boolean productFound = searchRemoteBarcode(keyword);
                if (productFound) {
                    // 搜索到商品
                    return;
                }

                Cursor cursor = productManager.searchProductsCursorByCategory(keyword, 0, categoryUid, RamStatic.shared.sellMode);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        sendCode(R.string.case_product_can_not_check);
                        cursor.close();
                        return;
                    }

                    cursor.close();

                    if (categoryUid != -999) {
                        Cursor otherCatCursor = productManager.searchProductsCursorByCategory(keyword, 0, -999, RamStatic.shared.sellMode);
                        if (otherCatCursor != null) {
                            if (otherCatCursor.getCount() > 0) {
                                sendCode(R.string.product_under_other_category);
                                otherCatCursor.close();
                                return;
                            }

                            otherCatCursor.close();
                        }
                    }
                }

                promptProductNotFound(keyword);

                // Undoes an earlier auto-add when the longer keyword misses. On the first sale
                // line holding the matched product, qty 3 becomes 2 and qty 1 becomes 0, because
                // the line is not removed. Discounts are then recalculated.
                if (matchedKeyword != null && keyword.contains(matchedKeyword) && matchedProduct != null) {
                    for (Product p : RamStatic.shared.sellingData.products) {
                        if (p.getSdkProduct().equals(matchedProduct.getSdkProduct())) {
                            if (p.getQty().compareTo(BigDecimal.ONE) > 0) {
                                p.setQty(p.getQty().subtract(BigDecimal.ONE));
                            } else {
                                p.setQty(BigDecimal.ZERO);
                            }

                            RamStatic.shared.recalculateDiscount();

                            break;
                        }
                    }
                    matchedKeyword = null;
                    matchedProduct = null;
                }
            } else {
                showSearchResults(keyword);
            }
        } else {
            clearIv.setVisibility(View.INVISIBLE);
            listView.setAdapter(null);
            listView.setVisibility(View.VISIBLE);

            matchedKeyword = null;
            matchedProduct = null;
        }
    }

    /**
     * Type 19 redraws the list, posted to the UI thread because Otto delivers on the posting
     * thread.
     */
    @Subscribe
    public void onRefrushEvent(RefreshEvent event) {
        if (event.getType() == 19) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (productAdapter != null) {
                        productAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * 输入事件，内容填入搜索框
     */
    @Subscribe
    public void onKeyboardEvent(InputEvent event) {
        // Ignored while not resumed. promptProductNotFound clears resumed while its dialog is up,
        // so scans are dropped until it closes.
        if (!resumed) {
            return;
        }

        String text = event.getData();
        int type = event.getType();
        // Only event types 0, 1 and 5 are handled. Events less than 500 ms apart are dropped: a
        // second scan 300 ms after the first is ignored. Setting the text starts the TextWatcher
        // search.
        if (type == 1 || type == 5 || type == 0) {
            if (cardReaderPaused) {
                return;
            }

            if (System.currentTimeMillis() - lastInputTime < 500) {
                return;
            }

            lastInputTime = System.currentTimeMillis();

            if (text != null && !text.equals("")) {
                keywordEt.setText(text);
            }
        }
    }

    /**
     * Runs only in the current sell mode with target 1000. Returns true when the barcode was
     * handled: a single match is added as a scale product, and several matches open
     * PopProductSelectActivity, whose choice arrives as request code 8.
     */
    public boolean searchRemoteBarcode(String keyword) {
        if (!SellingManager.isCurrentSellMode() || targetType != 1000) {
            return false;
        }

        // 尝试条码解析
        barcodeResult = BarcodeParser.parseScaleBarcode(keyword, this);
        releaseCursor();
        if (barcodeResult != null) {
            resultCursor = barcodeResult.productCursor;
        } else {
            return false;
        }

        if (resultCursor != null) {
            if (resultCursor.getCount() == 1) {
                resultCursor.moveToFirst();
                SdkProduct sdkProduct = ProductDb.getInstance().readProduct(resultCursor);

                // 条码解析结果转商品
                Product orderItem = ProductConverter.createScaleProduct(sdkProduct, barcodeResult.weight, barcodeResult.count);
                // Cleared after the single-match use. The multi-match branch leaves it set for the
                // picker result.
                barcodeResult = null;

                if (orderItem == null) {
                    return false;
                }

                shoppingCart.processProduct(orderItem);
            } else {
                Intent intent = new Intent(this, PopProductSelectActivity.class);
                intent.putExtra("preBarcode", barcodeResult.barcode);
                intent.putExtra("searchType", 1);
                ActivityLauncher.openPopProductSelect(this, intent);
            }

            // The parsed cursor becomes the list's content in both branches.
            productAdapter = new MainProductCursorAdapter(ProductSearchActivity.this, resultCursor, false);
            productAdapter.setAllowGroupExpand(true);
            productAdapter.setListener(productItemListener);
            listView.setAdapter(productAdapter);

            return true;
        }

        return false;
    }

    /**
     * The resumed guard keeps dialogs from stacking. resumed is cleared after showing and restored
     * in each callback. OK adds the product only when product codes are shown and the cashier
     * holds the permission or passes AuthDialog.
     */
    private void promptProductNotFound(final String barcode) {
        if (!resumed) {
            return;
        }

        WarningDialog d = WarningDialog.newInstanceWithMessage(getString(R.string.barcode_product_not_found, barcode));
        d.setCancelText(getString(R.string.skip));
        d.setOkText(getString(R.string.menu_product_add));
        d.setCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onCancelled() {
                resumed = true;
            }

            @Override
            public void onResult(Intent result) {
                resumed = true;

                if (!SettingsLoader.isShowProductCode) {
                    sendMessage(getString(R.string.has_no_auth));
                    return;
                }

                if (RamStatic.cashierData.getLoginCashier().hasAuth(1393235727077015344L)) {
                    ActivityLauncher.openProductAdd(ProductSearchActivity.this, barcode);
                } else {
                    AuthDialog d = AuthDialog.newInstance(1393235727077015344L);
                    d.setCallback(new AuthDialog.AuthCallback() {
                        @Override
                        public void onAuthorized(SdkCashier operator) {
                            ActivityLauncher.openProductAdd(ProductSearchActivity.this, barcode);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    d.showFromActivity(ProductSearchActivity.this);
                }
            }

            @Override
            public void onDismissed() {
                resumed = true;
            }
        });
        d.showFromActivity(this);
        resumed = false;
    }
}
