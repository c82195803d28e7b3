/*
 * Lets the cashier find products by typed or scanned code and add them to the current sale. Input
 * comes from an embedded number keyboard that writes into keywordEt. Each text change restarts a
 * 500 ms timer, whose task hops to the UI thread and calls searchProduct. searchProduct queries
 * the product database by keyword, category and sell mode and binds the results; when nothing
 * matches it falls back to scale-barcode parsing in searchByCode, then to explanatory messages.
 * Row clicks either return the product to the caller or pass expiry and stock checks before
 * reaching the shared cart helper. The open searchCursor is state shared by these paths, and
 * clearSearchResults closes it before each new query and on destroy.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.comm.CaseProductStockHelper;
import cn.valririo.www.android_phone_pos.activity.comm.NumberKeyboardFragment;
import cn.valririo.www.android_phone_pos.activity.comm.ProductActionHelper;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog;
import cn.valririo.www.android_phone_pos.activity.main.ItemActionListener;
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
import cn.valririo.www.database.ProductDb;
import cn.valririo.www.log.Logger;
import cn.valririo.www.checkout.SellingManager;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.ProductConverter;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkCurrentPrice;
import cn.valririo.www.vo.SdkProduct;

import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 功能： 扫码点菜
 */
public class CodeSearchActivity extends BaseActivity {
    @Bind(R.id.keyword_et)
    EditText keywordEt;

    @Bind(R.id.clear_iv)
    ImageView clearIv;

    @Bind(R.id.list_view)
    ListView listView;

    @Bind(R.id.system_keyboard_ll)
    LinearLayout systemKeyboardLl;

    @Bind(R.id.keyboard_fl)
    FrameLayout keyboardFl;

    @Bind(R.id.top_hint_iv)
    ImageView topHintIv;

    @Bind(R.id.bottom_hint_iv)
    ImageView bottomHintIv;

    private int fromType = 0;
    /**
     * When 1, onCreate dispatches the device's default action right away.
     */
    private int qrCodeMode = 0;//是否跳转到二维码点菜
    /**
     * -999 means no category restriction; searchProduct queries with this value first and later
     * retries with -999 to tell the user a match exists under another category.
     */
    private long categoryUid = -999;

    private MainProductCursorAdapter productAdapter;
    private ItemActionListener itemListener;
    /**
     * Kept after searchByCode so the request-code-8 branch of onActivityResult can apply the
     * parsed weight and count to the product chosen on another screen; set back to null once used.
     */
    private BarcodeParser.ParsedBarcode searchResult;
    private ProductActionHelper cartHelper;

    /**
     * Cursor that currently backs the list. It is owned by this activity and closed only through
     * clearSearchResults.
     */
    private Cursor searchCursor;

    private ProductDb productDataSource = ProductDb.getInstance();
    private NumberKeyboardFragment numberKeyboard;
    /**
     * A cancelled Timer cannot be scheduled again, so the text watcher replaces it with a fresh
     * instance on every edit.
     */
    private Timer searchTimer;

    /**
     * Builds the callbacks the cursor adapter invokes for row actions; the third action and the
     * icon hook do nothing on this screen.
     */
    private void initItemListener() {
        itemListener = new ItemActionListener() {
            @Override
            public void onActionOne(long productUid) {
                // Only enabled products can be opened; a disabled or unknown uid shows the
                // not-found message instead.
                SdkProduct sdkProduct = ProductDb.getInstance().getEnabledProductByUid(productUid);
                if (sdkProduct == null) {
                    System.out.println("onImageClick product not found: " + productUid);
                    sendCode(R.string.product_not_found);
                    return;
                }

                String barcode = sdkProduct.getFirstPartBarcode();

                // The detail screen receives a product pre-filled with the default quantity and
                // the first barcode part; its result comes back through onActivityResult.
                Product product = new Product(sdkProduct, RamStatic.getDefaultQty(sdkProduct));
                product.setShowBarcode(barcode);
                Intent intent = new Intent();
                intent.setClass(CodeSearchActivity.this, ProductDetailActivity.class);
                intent.putExtra("product", product);
                ActivityLauncher.startForResult9(CodeSearchActivity.this, intent);
            }

            @Override
            public void onActionTwo(long productUid) {
                // A hung product in the shared sale is decremented through its SdkProduct;
                // otherwise the uid is removed outright, and a false return means the cart no
                // longer holds that product.
                Product product = RamStatic.shared.getHangProductByUid(productUid);
                if (product != null) {
                    RamStatic.shared.deductProduct(product.getSdkProduct());
                } else if (!RamStatic.shared.removeProductByUid(productUid)) {
                    sendCode(R.string.product_has_changed);
                }
            }

            @Override
            public void onActionThree(long productUid) {

            }

            @Override
            public void setItemIcons(long productUid, ImageView iconIv, ImageView iconIv2) {

            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_search);
        ButterKnife.bind(this);

        // Registers on the event bus so onInputEvent and onRefrushEvent receive posts.
        registerBus();

        keyFocusEnabled = true;

        initItemListener();

        cartHelper = ProductActionHelper.newInstance(this);

        fromType = getIntent().getIntExtra("from", 0);
        qrCodeMode = getIntent().getIntExtra("toQrCode", 0);

        categoryUid = getIntent().getLongExtra("underCategory", -999);

        searchTimer = new Timer("timer-search");

        numberKeyboard = new NumberKeyboardFragment();
        numberKeyboard.setInputType(1);
        // The keyboard's action key is routed to the title-left handler.
        numberKeyboard.setKeyboardListener(new NumberKeyboardFragment.KeyboardListener() {
            @Override
            public void onKeyAction(String action) {
                onTitleLeftClick(null);
            }
        });
        // The keyboard fragment is placed in keyboard_fl and targets keywordEt, making it the way
        // text reaches the search field.
        getFragmentManager().beginTransaction().add(R.id.keyboard_fl, numberKeyboard, numberKeyboard.getClass().getName()).commit();
        numberKeyboard.setInputType(1);
        numberKeyboard.setInputView(keywordEt);

        // Consuming every touch keeps the system soft keyboard from opening on the field and
        // leaves the embedded keyboard as the input path.
        keywordEt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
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
                if (s.length() == 0) {
                    listView.setAdapter(null);
                }

                // Debounce: each edit cancels the pending search and schedules a new one 500 ms
                // out, so typing three digits quickly runs one search for all three rather than
                // three searches. The timer thread cannot touch views, hence the runOnUiThread
                // hop.
                searchTimer.cancel();
                searchTimer = new Timer("timer-search");
                if (keywordEt.length() > 0) {
                    searchTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    searchProduct();
                                }
                            });
                        }
                    }, 500);
                    topHintIv.setVisibility(View.GONE);
                    bottomHintIv.setVisibility(View.GONE);
                } else {
                    // Empty text closes the previous cursor, hides the list and brings back the
                    // hint images.
                    clearSearchResults();
                    listView.setVisibility(View.GONE);
                    topHintIv.setVisibility(View.VISIBLE);
                    bottomHintIv.setVisibility(View.VISIBLE);
                }
            }
        });

        ViewHelper.addEndFooter(listView, 60);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only positive ids are treated as product uids.
                if (id > 0) {
                    Logger.debug("productLs onItemClick id = " + id);
                    SdkProduct sdkProduct = productDataSource.getEnabledProductByUid(id);
                    if (sdkProduct != null) {
                        Product product = new Product(sdkProduct, BigDecimal.ONE);
                        // In these sell modes the screen acts as a picker: the product with
                        // quantity one goes back to the caller and the activity closes instead of
                        // adding to the cart.
                        if (RamStatic.shared.sellMode == 3
                                || RamStatic.shared.sellMode == 7
                                || RamStatic.shared.sellMode == 8
                                || RamStatic.shared.sellMode == 4
                                || RamStatic.shared.sellMode == 9) {
                            Intent intent = new Intent();
                            intent.putExtra("product", product);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        } else {
                            // checkExpiry may show a dialog and return false; in the last-day
                            // case, that dialog's confirm callback calls addProduct itself.
                            if (checkExpiry(product)) {
                                addProduct(product);
                            }
                        }
                    } else {
                        // check if hang product
                        Product hangProduct = RamStatic.shared.getHangProductByUid(id);
                        // An id that is not an enabled product can still be a hung product of the
                        // current sale, which is added as is.
                        if (hangProduct != null) {
                            addProduct(hangProduct);
                        }
                    }
                }
            }
        });



        // Launch with toQrCode = 1 goes straight to the device's default action.
        if (qrCodeMode == 1) {
            DeviceModeHelper.dispatchDefaultAction(this);
        }
    }

    /**
     * Looks for a shown product with the price's uid, overwrites its sell price and its min and
     * max display price with the new current price, and redraws the list. Because of the break,
     * only the first match changes.
     */
    public void updateCurrentPrice(SdkCurrentPrice sdkCurrentPrice) {
        int updatePosition = -1;
        for (int i = 0; i < RamStatic.showProducts.size(); i++) {
            Product product = RamStatic.showProducts.get(i);
            SdkProduct sdkProduct = product.getSdkProduct();
            long uid = sdkProduct.getUid();

            if (uid == sdkCurrentPrice.getProductUid()) {
                BigDecimal currentPrice = sdkCurrentPrice.getCurrentPrice();
                sdkProduct.setSellPrice(currentPrice);
                product.setShowMinPrice(currentPrice);
                product.setShowMaxPrice(currentPrice);

                updatePosition = i;
                break;
            }
        }

        Logger.debug("setCurrentPriceProduct updatePosition = " + updatePosition);

        if (updatePosition > -1) {
            productAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 58 carries a scanned code. Writing it into keywordEt fires the text watcher,
        // which runs a debounced search.
        if (requestCode == 58) {
            if (resultCode == Activity.RESULT_OK) {
                String qrcode = data.getStringExtra("qrCode");
                if (!StringUtils.isBlank(qrcode)) {
                    keywordEt.setText(qrcode);
                    keywordEt.setSelection(keywordEt.length());
                }

            }
        } else if (requestCode == 9) {
            if (resultCode == Activity.RESULT_OK) {
                // Position -1 marks a new line for the cart helper; any other position replaces
                // the line at that index in the shared sale.
                int position = data.getIntExtra("position", -1);
                Product product = (Product) data.getSerializableExtra("product");
                if (position == -1) {
                    cartHelper.processProduct(product);
                } else {
                    RamStatic.shared.setProductAt(product, position);
                }
            }
        } else if (requestCode == 11) {
            // Request 11 carries a newly entered price. It is saved to the database, recorded with
            // old and new price in the shared currentPrices list, shown in the current list, and
            // then one unit is added to the cart.
            if (resultCode == Activity.RESULT_OK) {
                SdkProduct sdkProduct = (SdkProduct) data.getSerializableExtra("sdkProduct");
                BigDecimal currentPrice = (BigDecimal) data.getSerializableExtra("currentPrice");
                Logger.debug("XXXXXXXX currentPrice = " + currentPrice);
                BigDecimal oldPrice = sdkProduct.getSellPrice();
                sdkProduct.setSellPrice(currentPrice);
                // save to database
                ProductDb.getInstance().updateProduct(sdkProduct, 0);
                // update currentPrice
                SdkCurrentPrice sdkCurrentPrice = new SdkCurrentPrice();
                sdkCurrentPrice.setProductUid(sdkProduct.getUid());
                sdkCurrentPrice.setProductBarcode(sdkProduct.getBarcode());
                sdkCurrentPrice.setOldPrice(oldPrice);
                sdkCurrentPrice.setCurrentPrice(currentPrice);
                RamStatic.shared.currentPrices.add(sdkCurrentPrice);
                // for current refresh
                updateCurrentPrice(sdkCurrentPrice);

                Product product = new Product(sdkProduct, BigDecimal.ONE);
                cartHelper.processProduct(product);
            }
        } else if (requestCode == 14) {
            if (resultCode == Activity.RESULT_OK) {
                Product product = (Product) data.getSerializableExtra("product");
                cartHelper.processProduct(product);
            }
        } else if (requestCode == 19) {
            // Request 19 forwards the returned product to this screen's caller and closes, as the
            // picker sell modes do.
            if (resultCode == Activity.RESULT_OK) {
                Product product = (Product) data.getSerializableExtra("product");
                Intent intent = new Intent();
                intent.putExtra("product", product);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        } else if (requestCode == 8) {
            // Request 8 carries a chosen product. It is added only if a scale parse is pending; in
            // that case it is rebuilt from the parsed weight and count, and a null conversion adds
            // nothing.
            if (resultCode == Activity.RESULT_OK) {
                SdkProduct chooseProduct = (SdkProduct) data.getSerializableExtra("chooseProduct");
                Product product = new Product(chooseProduct, BigDecimal.ONE);
                product.setDisableMergeAndSplit(product.getSdkProduct().ignoreMergeOrSplit() ? 1 : 0);
                // 最小点菜数量
                BigDecimal miniQty = product.getSdkProduct().getMiniQty();
                // Raises the default quantity of one to the product's minimum order quantity, e.g.
                // a minimum of 2 sets quantity 2.
                if (product.getQty().compareTo(miniQty) < 0) {
                    product.setQty(miniQty);
                }
                if (searchResult != null) {
                    Product productRecognized = ProductConverter.createScaleProduct(product.getSdkProduct(), searchResult.weight, searchResult.count);
                    searchResult = null;

                    if (productRecognized == null) {
                        return;
                    }

                    cartHelper.processProduct(productRecognized);
                }

            }
        }
    }

    /**
     * Returns true whenever the code parsed to a product cursor, whether one product was added
     * directly or the selection screen was opened. Returns false outside the current sell mode,
     * when parsing yields nothing, or when the single match cannot be converted.
     */
    public boolean searchByCode(String barcode) {
        if (!SellingManager.isCurrentSellMode()) {
            return false;
        }
        searchResult = BarcodeParser.parseScaleBarcode(barcode, this);

        // Closes the cursor that searchProduct just opened before this method replaces it with the
        // parsed one.
        clearSearchResults();

        if (searchResult != null) {
            searchCursor = searchResult.productCursor;
            if (searchCursor != null) {
                // Exactly one match is added to the cart directly; zero or several open the
                // selection screen with the barcode pre-filled, and the parse is kept in
                // searchResult for the reply.
                if (searchCursor.getCount() == 1) {
                    // add to cart
                    searchCursor.moveToFirst();
                    Product productRecognized = ProductConverter.createScaleProduct(ProductDb.getInstance().readProduct(searchCursor), searchResult.weight, searchResult.count);
                    searchResult = null;
                    if (productRecognized == null) {
                        return false;
                    }

                    cartHelper.processProduct(productRecognized);
                } else {
                    // show selection
                    Intent intent = new Intent(this, PopProductSelectActivity.class);
                    intent.putExtra("preBarcode", searchResult.barcode);
                    intent.putExtra("searchType", 1);
                    ActivityLauncher.openPopProductSelect(this, intent);
                }

                // The parsed cursor then backs the list, so the matches stay visible.
                productAdapter = new MainProductCursorAdapter(this, searchCursor, false);
                productAdapter.setAllowGroupExpand(true);
                productAdapter.setListener(itemListener);
                listView.setAdapter(productAdapter);

                return true;
            }
        }

        return false;
    }


    @Override
    protected void onDestroy() {
        // The cursor is closed and the timer cancelled before super.onDestroy, so a pending search
        // cannot run against a destroyed screen.
        clearSearchResults();

        if (searchTimer != null) {
            searchTimer.cancel();
            searchTimer = null;
        }

        super.onDestroy();
    }

    private void clearSearchResults() {
        // The adapter is detached before the cursor closes, so the list never reads a closed
        // cursor.
        listView.setAdapter(null);

        if (searchCursor != null && !searchCursor.isClosed()) {
            searchCursor.close();
            searchCursor = null;
        }
    }

    private void bindSearchResults() {
        productAdapter = new MainProductCursorAdapter(this, searchCursor, false);
        productAdapter.setAllowGroupExpand(true);
        productAdapter.setListener(itemListener);
        listView.setAdapter(productAdapter);

        // A single hit is clicked automatically, passing its _id as the item id so onItemClick's
        // uid path adds it, just like a manual tap on row 0.
        if (searchCursor.getCount() == 1) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    searchCursor.moveToFirst();
                    listView.performItemClick(null, 0, searchCursor.getLong(searchCursor.getColumnIndex("_id")));
                }
            });
        }
    }

    private void searchProduct() {
        String keyword = keywordEt.getText().toString();

        Logger.debug("searchProduct keyword = " + keyword);
        if (!StringUtils.isBlank(keyword)) {
            // With the company setting "ump", a 19-character code is searched by its first 13
            // characters; checkExpiry reads the remaining 6 as a yyMMdd date.
            if (SettingsLoader.company.equals("ump")) {
                // 判断是否为扫广电码
                if (keyword.length() == 19) {
                    keyword = keyword.substring(0, 13);
                }
            }
            clearIv.setVisibility(View.VISIBLE);
            listView.setAdapter(null);
            clearSearchResults();
            searchCursor = productDataSource.searchProductsCursorByCategory(keyword, 1, categoryUid, RamStatic.shared.sellMode);

            // When the first query finds nothing, the code is tried as a scale barcode, and then
            // the queries below pick which message to show.
            if (searchCursor == null || searchCursor.getCount() == 0) {
                if (!searchByCode(keyword)) {
                    // The same query is run again; if it now returns rows, the case-product
                    // message is shown and the search stops.
                    Cursor tempCursor = productDataSource.searchProductsCursorByCategory(keyword, 1, categoryUid, RamStatic.shared.sellMode);
                    if (tempCursor != null) {
                        if (tempCursor.getCount() > 0) {
                            sendCode(R.string.case_product_can_not_check);
                            tempCursor.close();
                            return;
                        } else {
                            tempCursor.close();

                            // Inside a category, a search without the category restriction tells
                            // the user the product exists elsewhere.
                            if (categoryUid != -999) {
                                // General Category
                                tempCursor = productDataSource.searchProductsCursorByCategory(keyword, 1, -999, RamStatic.shared.sellMode);
                                if (tempCursor != null) {
                                    if (tempCursor.getCount() > 0) {
                                        // different category
                                        sendCode(R.string.product_under_other_category);
                                        tempCursor.close();
                                        return;
                                    } else {
                                        tempCursor.close();
                                    }
                                }
                            }
                        }
                    }

                    // Reached when no query found the keyword in any category.
                    sendCode(R.string.product_not_found);
                }
            } else {
                bindSearchResults();
            }
        } else {
            clearIv.setVisibility(View.INVISIBLE);
            listView.setAdapter(null);
        }

        // Reached unless one of the message paths above returned early.
        listView.setVisibility(View.VISIBLE);
    }

    @Subscribe
    public void onRefrushEvent(RefreshEvent event) {
        // Type 19 events redraw the current list; the redraw runs on the UI thread because bus
        // posts may come from another thread.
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

    @OnClick({R.id.system_keyboard_ll, R.id.clear_iv})
    public void onClick(View view) {
        // Both clear the keyboard input; the system-keyboard row then also opens the full product
        // search with the current category and 1000.
        switch (view.getId()) {
            case R.id.clear_iv:
                numberKeyboard.clear();
                break;
            case R.id.system_keyboard_ll:
                numberKeyboard.clear();
                ActivityLauncher.openProductSearch(this, categoryUid, 1000);
                break;
        }
    }

    @Override
    public void onTitleRightClick(View v) {
        super.onTitleRightClick(v);
        // Runs the same default device action that toQrCode mode starts with.
        DeviceModeHelper.dispatchDefaultAction(this);
    }

    /**
     * Resets the quantity to the default. If the shared stock check fails, CaseProductStockHelper
     * may supply a case product through its callback; if it cannot, the stock message is shown. In
     * both cases the original product is not added.
     */
    private void addProduct(final Product product) {
        final BigDecimal defaultQty = RamStatic.getDefaultQty(product.getSdkProduct());
        product.setQty(defaultQty);

        if (!RamStatic.shared.checkProductStock(product)) {
            // over stock
            if (!new CaseProductStockHelper(this, new CaseProductStockHelper.ProductReadyListener() {
                @Override
                public void onProductReady(Product caseProduct) {
                    cartHelper.processProduct(caseProduct);
                }
            }).checkCaseProductStock(product, defaultQty)) {
                sendCode(R.string.stock_not_enough);
                return;
            }

            return;
        }

        cartHelper.processProduct(product);
    }

    /**
     * 检测广电码的准确性
     */
    private boolean checkExpiry(final Product product) {
        // Applies only with the company setting "ump", in sell mode 1 or 6, and for a 19-character
        // code. The code is read from the search field, not from the product.
        if (SettingsLoader.company.equals("ump") && (RamStatic.shared.sellMode == 1 || RamStatic.shared.sellMode == 6)) {
            String barcode = keywordEt.getText().toString();
            if (barcode.length() == 19) {
                String ean13Barcode = barcode.substring(0, 13);
                String expiry = barcode.substring(13, 19); // 151126YYMMDD

                Logger.debug("chl", "barcode == " + ean13Barcode);
                Logger.debug("chl", "dueDate == " + expiry);

                // Both values are zero-padded yyMMdd strings, most significant part first, so
                // comparing them as text orders them like the dates they encode.
                String curDate = DateUtils.getDateYyMMdd();//获取当前显示yyMMdd

                Logger.debug("chl", "curDate === " + curDate);

                // On the last day the user must confirm. The method returns false now, and the
                // confirm callback calls addProduct directly, which skips this check.
                if (curDate.equals(expiry)) {
                    //如果过期时间和当前日期相同,弹出提示
                    WarningDialog warningDialog = WarningDialog.newInstanceWithMessage("今天是保质期最后一天，是否继续销售？");
                    warningDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                        @Override
                        public void onCancelled() {
                            Logger.debug("chl", "取消销售");
                        }

                        @Override
                        public void onResult(Intent result) {
                            Logger.debug("chl", "确定销售");
                            addProduct(product);
                        }

                        @Override
                        public void onDismissed() {
                        }
                    });
                    warningDialog.showFromActivity(this);
                    return false;//不销售
                } else if (curDate.compareTo(expiry) > 0) {
                    WarningDialog warningDialog = WarningDialog.newInstanceWithMessage("商品已过期，无法销售！");
                    warningDialog.setSingleButton(true);
                    warningDialog.setOkText("关闭");
                    warningDialog.showFromActivity(this);
                    return false;//不销售
                } else {
                    return true;  //销售商品
                }
            }
        }
        return true;//销售商品
    }

    @Subscribe
    public void onInputEvent(InputEvent event) {
        String barcode = event.getData();
        if (event.getType() == 0) {
            if (!StringUtils.isBlank(barcode)) {
                keywordEt.setText(barcode);
                keywordEt.setSelection(keywordEt.length());
            }
        }
    }
}
