/*
 * Lets a user type or scan a keyword, finds matching products in the local product database and
 * lists them with stock fetched from the server. Text changes are debounced through a Timer that
 * posts searchProduct to the UI thread. searchProduct fills sdkProducts, queryStock binds
 * StockAdapter to that list and posts the product uids, and the response fills productStocks
 * before refreshStockList filters and redraws. The search, the adapter and the row click handler
 * all share sdkProducts and productStocks. Tapping a row, or a single match after Enter or a scan,
 * opens that product's stock list when permissions allow.
 */
package cn.valririo.www.android_phone_pos.activity.wholesale;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.app2.DeviceModeHelper;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.activity.comm.AuthDialog;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.CurrencyConfig;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.database.ProductDb;
import cn.valririo.www.database.ProductImageDao;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.http.api.ApiCallback;
import cn.valririo.www.http.api.ApiClient;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.ProductStock;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.util.ImagePathUtil;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.util.json.JsonParser;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductImage;
import cn.valririo.www.vo.TotalProductStock;

import com.android.volley.toolbox.NetworkImageView;
import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class WholeSaleStockSearchActivity extends BaseActivity {
    @Bind(R.id.keyword_et)
    EditText keywordEt;
    @Bind(R.id.clear_iv)
    ImageView clearIv;
    @Bind(R.id.filter_cb)
    CheckBox filterCb;
    @Bind(R.id.title_bar)
    LinearLayout titleBar;
    @Bind(R.id.search_ls)
    ListView searchLs;
    @Bind(R.id.notice_tv)
    TextView noticeTv;

    /**
     * Replaced by a new Timer on each text change, because a cancelled java.util.Timer cannot
     * schedule again. It is cancelled in onDestroy.
     */
    private Timer searchTimer;
    private ProductDb productManager;
    /**
     * Holds the current search results. The adapter, the row click handler and the zero-stock
     * filter all read or shrink this list, and every keyword search replaces it.
     */
    private List<SdkProduct> sdkProducts;
    /**
     * Holds the stock rows from the last server response, matched to products by product uid.
     * Nothing clears it when a new search starts.
     */
    private List<ProductStock> productStocks;
    /**
     * Set once in onCreate from isMasterUser. When false, row taps do nothing and a single match
     * never opens the stock list.
     */
    private boolean canViewStock = false;
    /**
     * Set by the Enter key or a scanned barcode, and cleared after each search that has a keyword.
     * It lets queryStock go straight to the stock list when exactly one product matches.
     */
    private boolean enterPressed = false;
    StockAdapter stockAdapter;

    public WholeSaleStockSearchActivity() {
        productManager = ProductDb.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the base onCreate marks the activity as restored, nothing below runs: no layout, no
        // bindings, no bus registration, no timer and no listeners.
        if (restored) {
            return;
        }


        setContentView(R.layout.activity_wholesale_stocksearch);
        ButterKnife.bind(this);
        registerBus();
        keyFocusEnabled = true;

        searchTimer = new Timer("timer-search");

        canViewStock = isMasterUser();


        keywordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Logger.debug("afterTextChanged = " + s);

                // An empty field clears the list at once. Otherwise the cursor moves to the end,
                // so further input lands after the existing text.
                if (s.length() == 0) {
                    searchLs.setAdapter(null);
                } else {
                    keywordEt.setSelection(keywordEt.length());
                }

                // Each change cancels the pending search and starts a fresh Timer, since a
                // cancelled Timer rejects new tasks. Example: typing three characters 200 ms apart
                // leaves only the task scheduled after the last one, which fires 500 ms later.
                searchTimer.cancel();
                searchTimer = new Timer("timer-search");

                // Debounce: search only after typing pauses
                if (keywordEt.length() > 0) {
                    searchTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // TimerTask runs on the Timer's own thread, so the search, which
                            // touches views, is posted to the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    searchProduct();
                                }
                            });
                        }
                    }, 500);
                }
            }
        });


        keywordEt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only records Enter. Returning false leaves the key to the EditText's normal
                // handling.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    enterPressed = true;
                }
                return false;
            }
        });

        ViewHelper.addEndFooter(searchLs, 60);
        searchLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Rows do nothing for users who are not master users. Users without the direct
                // permission must pass the auth dialog, which checks the same permission id as
                // canOpenStockList. The tapped position indexes sdkProducts directly.
                if (!canViewStock) {
                    return;
                }

                if (!canOpenStockList()) {
                    AuthDialog authDialog = AuthDialog.newInstance(1369619075620859455L);
                    authDialog.setCallback(new AuthDialog.AuthCallback() {
                        @Override
                        public void onAuthorized(SdkCashier cashier) {
                            Product tempProduct = new Product(sdkProducts.get(position), RamStatic.getDefaultQty(sdkProducts.get(position)));
                            ActivityLauncher.openBrotherStockList(WholeSaleStockSearchActivity.this, tempProduct);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    authDialog.showFromActivity(WholeSaleStockSearchActivity.this);
                } else {
                    Product tempProduct = new Product(sdkProducts.get(position), RamStatic.getDefaultQty(sdkProducts.get(position)));
                    ActivityLauncher.openBrotherStockList(WholeSaleStockSearchActivity.this, tempProduct);
                }
            }
        });

        filterCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The notice text tells which mode is now in effect. searchProduct reads the
                // database again, so products hidden by an earlier filter return when the box is
                // unchecked.
                if (isChecked) {
                    noticeTv.setText(getString(R.string.zero_unvisible));
                } else {
                    noticeTv.setText(getString(R.string.zero_visible));
                }

                searchProduct();
                noticeTv.setVisibility(View.VISIBLE);
                // The notice fades from opaque to transparent over 3000 ms and is set GONE at the
                // end. Without that step, setFillAfter(false) would leave it drawn at full opacity
                // once the animation finishes.
                AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
                alphaAnimation.setDuration(3000);
                alphaAnimation.setFillAfter(false);
                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        noticeTv.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                noticeTv.setAnimation(alphaAnimation);
            }
        });
    }

    /**
     * True only for a master user in wholesale mode. It selects the endpoint and parser that
     * return stock totals across all warehouses.
     */
    private boolean isWarehouseStockMode() {
        return RamStatic.isWholesale() && isMasterUser();
    }

    /**
     * Counts either a master login account or a child-store setup as a master user.
     */
    private boolean isMasterUser() {
        return RamStatic.loginAccount.getIsMaster() || SettingsLoader.isChildStore;
    }

    /**
     * Wholesale mode, or a login cashier with permission 1369619075620859455, may open a product's
     * stock list without the auth dialog.
     */
    private boolean canOpenStockList() {
        return RamStatic.isWholesale() || RamStatic.cashierData.getLoginCashier().hasAuth(1369619075620859455L);
    }

    /**
     * Acts only on type-0 events carrying a non-empty barcode, and only while the activity is
     * resumed. Setting the text goes through the text watcher, so the search runs after the 500 ms
     * debounce with enterPressed set, and a single match can open the stock list directly.
     */
    @Subscribe
    public void onInputEvent(InputEvent inputEvent) {
        String barcode = inputEvent.getData();
        if (resumed && inputEvent.getType() == 0 && !StringUtils.isNullOrEmpty(barcode)) {
            enterPressed = true;
            keywordEt.setText(barcode);
            keywordEt.setSelection(keywordEt.length());
        }

    }

    private void clearKeyword() {
        // Posted to the list's message queue, so the reset runs after the current click handling.
        // The empty text makes the watcher clear the adapter and cancel any pending search without
        // scheduling a new one.
        searchLs.post(new Runnable() {
            @Override
            public void run() {
                keywordEt.setText("");
                keywordEt.requestFocus();
                keywordEt.setSelection(0);
                keywordEt.requestFocus();
            }
        });
    }


    @Override
    protected void onDestroy() {
        // Cancels the timer so a pending search task cannot post to a destroyed activity.
        if (searchTimer != null) {
            searchTimer.cancel();
            searchTimer = null;
        }

        super.onDestroy();
    }

    private void searchProduct() {
        String keyword = keywordEt.getText().toString();
        Logger.debug("searchProduct keyword = " + keyword);
        // The keyword is normalized before use. Input that normalizes to null or empty counts as
        // no search, and it hides the clear button and empties the list.
        String newKeyword = StringUtils.normalizeKeyword(keyword);

        if (!StringUtils.isNullOrEmpty(newKeyword)) {
            clearIv.setVisibility(View.VISIBLE);

            searchLs.setAdapter(null);

            // An empty or null result shows the not-found message. The earlier productStocks stays
            // as it is.
            sdkProducts = productManager.searchProductsByScope(newKeyword, true, 0, 0, 1);
            if (sdkProducts != null && sdkProducts.size() > 0) {
                queryStock();
            } else {
                sendCode(R.string.product_not_found);
            }

            // Cleared after queryStock has read it, so the next typed keyword needs another Enter
            // or scan before it can open the list on its own.
            enterPressed = false;
        } else {
            clearIv.setVisibility(View.INVISIBLE);

            searchLs.setAdapter(null);
            searchLs.setVisibility(View.VISIBLE);
        }
    }

    private void queryStock() {
        // The adapter is bound before the stock request returns. Rows first show names and prices,
        // with the stock label matched against whatever productStocks holds at that moment.
        stockAdapter = new StockAdapter();
        searchLs.setAdapter(stockAdapter);

        // With exactly one match, an Enter or scan, and both permissions, the stock list opens at
        // once while the stock query still runs.
        if (sdkProducts.size() == 1 && enterPressed && canViewStock && canOpenStockList()) {
            ActivityLauncher.openBrotherStockList(this, new Product(sdkProducts.get(0), RamStatic.getDefaultQty(sdkProducts.get(0))));
        }


        final List<Long> productUids = new ArrayList<>();
        for (SdkProduct sdkProduct : sdkProducts) {
            productUids.add(sdkProduct.getUid());
        }

        ApiClient.cancelRequests(this);
        showLoadingLogged(getString(R.string.get_new_stock));

        String url;
        // productUids always has at least one entry here, because queryStock runs only for a
        // non-empty sdkProducts. Only the endpoint depends on isWarehouseStockMode.
        if (productUids != null && productUids.size() > 0) {
            if (isWarehouseStockMode()) {
                url = HttpConfig.buildUrl(HttpConfig.apiRoot, "pos/v1/product/countStockInAllWareHouseByProductUids");
            } else {
                url = HttpConfig.buildUrl(HttpConfig.apiRoot, "pos/v1/product/queryStockByProductUids");
            }

            // Copying the shared HttpConfig.defaultParams into a new map keeps productUids out of it.
            Map<String, Object> paramMap = new HashMap<>(HttpConfig.defaultParams);
            paramMap.put("productUids", productUids);

            ApiClient.post(url, this, paramMap, null, 122, new ApiCallback() {
                @Override
                public void success(ApiRespondData apiRespondData) {
                    Logger.debug("response....." + apiRespondData.getRaw());
                    hideLoading();
                    // A failed response that has a message shows the message and stops. A failed
                    // response without a message falls through to parsing.
                    if (!apiRespondData.isSuccess() && apiRespondData.getMessage() != null) {
                        sendMessage(apiRespondData.getMessage());
                        return;
                    }

                    if (isWarehouseStockMode()) {
                        // Warehouse mode reads data as a TotalProductStock wrapper. If the wrapper
                        // or its list is missing, productStocks and the list stay as they were.
                        TotalProductStock totalProductStock = JsonParser.parseObject(apiRespondData.getRaw(), "data", TotalProductStock.class);
                        if (totalProductStock != null && totalProductStock.getTotalProductStockList() != null) {
                            productStocks = totalProductStock.getTotalProductStockList();
                        } else {
                            return;
                        }
                        refreshStockList();
                    } else {
                        // Otherwise data is parsed straight into a ProductStock list. If that list
                        // is null or empty, refreshStockList does not redraw.
                        productStocks = JsonParser.parseList(apiRespondData.getRaw(), "data", ProductStock.class);
                        refreshStockList();
                    }
                }

                @Override
                public void error(ApiRespondData respondData) {
                    hideLoading();
                    Logger.debug("response....." + respondData.getRaw());
                    if (respondData.getMessage() != null) {
                        sendMessage(respondData.getMessage());
                    }
                }
            });
        }
    }

    private void refreshStockList() {
        // Does nothing without stock data, leaving the adapter as it was bound.
        if (productStocks != null && productStocks.size() > 0) {
            // Hide products whose stock is zero or below
            if (filterCb.isChecked()) {
                // For each stock at or below zero, the first product with the same uid is removed
                // from sdkProducts, which the adapter reads directly. Example: stocks A=5, B=0 and
                // C=-1 with products [A, B, C] leave [A].
                for (ProductStock item : productStocks) {
                    if (item.getStock().compareTo(BigDecimal.ZERO) <= 0) {
                        int productPosition = -1;
                        for (int i = 0; i < sdkProducts.size(); i++) {
                            if (sdkProducts.get(i).getUid() == item.getProductUid()) {
                                productPosition = i;
                                break;
                            }
                        }

                        if (productPosition != -1 && sdkProducts.size() >= productPosition) {
                            sdkProducts.remove(sdkProducts.get(productPosition));
                        }
                    }
                }
            }

            // Redraws the rows from the filtered sdkProducts and the new productStocks.
            stockAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onTitleRightClick(View rightBtn) {
        DeviceModeHelper.dispatchDefaultAction(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 58:
                if (resultCode == RESULT_OK) {
                    // A result for this request code carries a qrCode extra, which is searched at
                    // once. Because setText also fires the watcher, a second search is scheduled
                    // 500 ms later.
                    String qrCode = data.getStringExtra("qrCode");
                    if (!StringUtils.isNullOrEmpty(qrCode)) {
                        keywordEt.setText(qrCode);
                        keywordEt.setSelection(keywordEt.length());
                        searchProduct();
                    }
                }
                break;
        }
    }

    @OnClick({R.id.clear_iv})
    public void onViewClicked(View view) {
        // Ignores fast repeat clicks and clicks that arrive while the activity is finishing.
        if (KeyboardUtil.isFastClick() || isFinishing()) {
            return;
        }

        switch (view.getId()) {
            case R.id.clear_iv:
                clearKeyword();
                break;
        }
    }

    /**
     * Shows one row per entry of sdkProducts, reading the field on every call, so filtering
     * appears after notifyDataSetChanged. The row id is the position.
     */
    class StockAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return sdkProducts.size();
        }

        @Override
        public Object getItem(int position) {
            return sdkProducts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            if (view == null) {
                view = View.inflate(parent.getContext(), R.layout.adapter_stock_search_product, null);
            }

            // The holder is read from the view's tag. When no holder is there, a new one is
            // created and binds the product at this position.
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            if (viewHolder == null) {
                viewHolder = new ViewHolder(view);
                viewHolder.bindPosition(position);
            }

            // The stock label is hidden first, then shown only when productStocks has a row for
            // this product's uid. The first matching row is used.
            viewHolder.allStockTv.setVisibility(View.INVISIBLE);

            if (productStocks != null && productStocks.size() > 0) {
                for (ProductStock item : productStocks) {
                    if (item.getProductUid() == sdkProducts.get(position).getUid()) {
                        // Wholesale fills the all_stock format string with the amount. Retail
                        // joins the stock label, a colon and the amount.
                        if (RamStatic.isWholesale()) {
                            viewHolder.allStockTv.setText(getString(R.string.all_stock, NumberUtils.formatDefault(item.getStock())));
                        } else {
                            viewHolder.allStockTv.setText(getString(R.string.stock) + ":" + NumberUtils.formatDefault(item.getStock()));
                        }
                        viewHolder.allStockTv.setVisibility(View.VISIBLE);
                        break;
                    }
                }
            }

            return view;
        }

        class ViewHolder {
            TextView nameTv;
            TextView allStockTv;
            TextView priceTv;
            TextView extTv;
            TextView barcodeTv;

            NetworkImageView img;

            public ViewHolder(View view) {
                nameTv = view.findViewById(R.id.name_tv);
                allStockTv = view.findViewById(R.id.all_stock);
                priceTv = view.findViewById(R.id.price_tv);
                img = view.findViewById(R.id.img);
                extTv = view.findViewById(R.id.ext_tv);
                barcodeTv = view.findViewById(R.id.barcode_tv);
            }

            int position = -1;
            SdkProduct sdkProduct = null;

            /**
             * Stores the position and product and sets the name. The price shows sellPrice2 in
             * wholesale mode or sellPrice otherwise, with the currency symbol in front.
             */
            void bindPosition(int position) {
                sdkProduct = sdkProducts.get(position);
                this.position = position;

                nameTv.setText(sdkProduct.getName());
                if (RamStatic.isWholesale()) {
                    priceTv.setText(CurrencyConfig.currencySymbol + NumberUtils.formatDefault(sdkProduct.getSellPrice2()));
                } else {
                    priceTv.setText(CurrencyConfig.currencySymbol + NumberUtils.formatDefault(sdkProduct.getSellPrice()));
                }
                bindProduct(sdkProduct, this);
            }
        }

        private void bindProduct(SdkProduct sdkProduct, ViewHolder viewHolder) {
            // Looks up cover images for the product's barcode. Among those with a non-empty path
            // the last one found is used, and each such path is normalized in place.
            List<SdkProductImage> findImages = ProductImageDao.getInstance().query("barcode=? AND isCover=?", new String[]{sdkProduct.getBarcode(), "1"});
            SdkProductImage sdkProductImage = null;
            if (findImages.size() > 0) {
                for (SdkProductImage findImage : findImages) {
                    if (findImage.getPath() != null && !findImage.getPath().equals("")) {
                        sdkProductImage = findImage;
                        findImage.setPath(ImagePathUtil.normalizePath(findImage.getPath()));
                    }
                }
            }

            // The last requested path is kept in the image view's tag, so the same URL is not set
            // again. With no image path, the request is cleared and the placeholder set just below
            // is shown.
            String imgTag = (String) viewHolder.img.getTag();
            viewHolder.img.setDefaultImageResId(ViewHelper.getProductBgSmall());
            viewHolder.img.setErrorImageResId(ViewHelper.getProductBgSmall());

            String imgPath = null;
            if (sdkProductImage != null) {
                imgPath = sdkProductImage.getPath();
            }

            if (StringUtils.isNullOrEmpty(imgPath)) {
                viewHolder.img.setImageUrl(null, RequestQueue.getImageLoader());
                viewHolder.img.setTag(null);
            } else if (StringUtils.isNullOrEmpty(imgTag) || !imgTag.equals(imgPath)) {
                // The request URL is the image base URL followed by the stored path.
                String path = HttpConfig.getImageBaseUrl() + imgPath;
                viewHolder.img.setImageUrl(path, RequestQueue.getImageLoader());
                viewHolder.img.setTag(imgPath);
            }

            viewHolder.extTv.setText("");
            String attribute1 = sdkProduct.getAttribute1();
            String attribute2 = sdkProduct.getAttribute2();
            // Attribute values of y or n, in any case, are dropped and not shown. Example:
            // attribute1 Red with attribute2 N gives the text Red, while Red with XL gives Red,
            // XL.
            if (attribute1 != null && (attribute1.equalsIgnoreCase("y") || attribute1.equalsIgnoreCase("n"))) {
                attribute1 = null;
            }
            if (attribute2 != null && (attribute2.equalsIgnoreCase("y") || attribute2.equalsIgnoreCase("n"))) {
                attribute2 = null;
            }
            if (!StringUtils.isNullOrEmpty(attribute1)) {
                viewHolder.extTv.append(attribute1);
            }
            if (!StringUtils.isNullOrEmpty(attribute2)) {
                if (viewHolder.extTv.length() > 0) {
                    viewHolder.extTv.append(", ");
                }

                viewHolder.extTv.append(attribute2);
            }

            if (viewHolder.extTv.length() > 0) {
                viewHolder.extTv.setVisibility(View.VISIBLE);
            } else {
                viewHolder.extTv.setVisibility(View.GONE);
            }


            // Only when the user's industry equals this fixed string does the barcode line show
            // the goods number from attribute4. For any other industry, barcodeTv is not touched
            // here.
            if (RamStatic.sdkUser.getIndustry().equals("\u670d\u88c5\u978b\u5e3d")) {
                viewHolder.barcodeTv.setText("");
                String attribute4 = sdkProduct.getAttribute4();
                if (!StringUtils.isNullOrEmpty(attribute4)) {
                    viewHolder.barcodeTv.append(getString(R.string.goods_number_ph, attribute4));

                    viewHolder.barcodeTv.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.barcodeTv.setVisibility(View.GONE);
                }
            }
        }
    }
}
