/*
 * Lets the user pick products for label printing and set a print quantity for each before moving
 * on to template selection. The intentType extra picks the source: a category, a stock flow order
 * or a creation date range. loadIntentExtras stores that source's extras and titles, and
 * loadProducts reads them on an io thread, turning database rows or order lines into Product
 * objects that refill the products list on the main thread. The selection lives in
 * selectedProducts, which is the shared RamStatic.shared.funProducts list. Quantity edits come
 * back through onActivityResult and mark rows in changedProducts.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.android_phone_pos.view.EmptyView;
import cn.valririo.www.android_phone_pos.view.ListDividerDecoration;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.checkout.SellingManager;
import cn.valririo.www.database.ProductDb;
import cn.valririo.www.database.ProductImageDao;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.ImagePathUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.view.BaseRecyclerViewAdapter;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductImage;
import cn.valririo.www.vo.SdkStockFlowDetail;
import cn.valririo.www.vo.SdkStockFlowItemExtVariance;

import com.android.volley.toolbox.NetworkImageView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

/**
 * 用于打印的商品选择界面
 */
public class LabelPrintProductSelectActivity extends BaseActivity {
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.product_ls)
    RecyclerView productLs;
    @Bind(R.id.select_all_btn)
    ImageView selectAllBtn;
    @Bind(R.id.selected_count_tv)
    TextView selectedCountTv;
    @Bind(R.id.date_range_tv)
    TextView dateRangeTv;
    @Bind(R.id.date_show_bar)
    RelativeLayout dateShowBarRl;
    @Bind(R.id.total_add_tv)
    TextView totalAddTv;
    @Bind(R.id.empty_view)
    EmptyView emptyView;
    @Bind(R.id.product_list_ll)
    LinearLayout productListLl;

    private LabelPrintProductAdapter adapter;
    private SdkCategoryOption categoryOption;
    private SdkStockFlowDetail stockFlowDetail;
    private Cursor cursor;
    /**
     * Source mode taken from the intentType extra: 1 is a category, 2 a stock flow order and 3 a
     * creation date range; any other value loads nothing.
     */
    private int type = 1;
    private String startTime;
    private String endTime;
    /**
     * Products whose quantity came back edited through onActivityResult, each listed at most once;
     * their rows show the quantity in blue.
     */
    private List<Product> changedProducts = new ArrayList<>();
    private List<Product> products = new ArrayList<>();
    /**
     * Replaced in onCreate by the shared funProducts list, so toggling rows here changes that
     * shared list directly.
     */
    private List<Product> selectedProducts = new ArrayList<>();
    /**
     * Read once when the activity is built. When false, every product read from a cursor starts
     * from zero instead of its stock.
     */
    private boolean stockCheckEnabled = RamStatic.hasAuth(1369619075620456481L);
    /**
     * Holds the load subscription so onDestroy can dispose it.
     */
    private CompositeDisposable subscriptions = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_label_print_start);
        // Must run before loadIntentExtras, which writes to titleTv, dateRangeTv and
        // dateShowBarRl.
        ButterKnife.bind(this);

        emptyView.setEmptyText(getString(R.string.no_product_list));

        selectedProducts = RamStatic.shared.funProducts;

        // Sets type and the source fields that loadProducts later reads.
        loadIntentExtras();

        setupProductList();
    }

    /**
     * 加载界面所需参数
     */
    private void loadIntentExtras() {
        Intent intent = getIntent();

        // The current value 1 is the fallback, so a missing extra means category mode. In category
        // mode with no productCategory extra, the title is left as it is and nothing loads.
        type = intent.getIntExtra("intentType", type);
        switch (type) {
            case 1:
                categoryOption = (SdkCategoryOption) intent.getSerializableExtra("productCategory");
                if (categoryOption != null) {
                    titleTv.setText(categoryOption.getSdkCategory().getName());
                }
                break;
            case 2:
                stockFlowDetail = (SdkStockFlowDetail) intent.getSerializableExtra("stockFlowDetail");

                titleTv.setText(R.string.stock_flow_order);

                if (stockFlowDetail != null) {
                    // Shows the order's creation time followed by the operator company text. Only
                    // mode 3 makes dateShowBarRl visible here.
                    dateRangeTv.setText(stockFlowDetail.getCreatedDateTime() + getString(R.string.stock_flow_from, stockFlowDetail.getOperatorUserCompany()));
                }
                break;
            case 3:
                startTime = intent.getStringExtra("startTime");
                endTime = intent.getStringExtra("endTime");

                titleTv.setText(R.string.product_list);
                dateShowBarRl.setVisibility(View.VISIBLE);
                dateRangeTv.setText(getString(R.string.date_range, startTime, endTime));
                break;
            default:
                break;
        }
    }

    /**
     * 加载商品列表信息
     */
    private void setupProductList() {
        LinearLayoutManager llm = new LinearLayoutManager(this);
        productLs.setLayoutManager(llm);

        productLs.addItemDecoration(new ListDividerDecoration(2, ViewHelper.getDimen(R.dimen.label_print_item_divider_margin)));
        adapter = new LabelPrintProductAdapter(products, productLs);
        // Tapping a row toggles its membership in selectedProducts, redraws only that row and
        // refreshes the count text.
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Product product = products.get(position);
                if (selectedProducts.contains(product)) {
                    selectedProducts.remove(product);
                } else {
                    selectedProducts.add(product);
                }

                adapter.notifyItemChanged(position);

                int size = selectedProducts.size();
                showSelectedCount(size);

                // Deselecting any row while select-all is on turns the select-all control off.
                if (selectAllBtn.isActivated() && selectedProducts.size() != products.size()) {
                    selectAllBtn.setActivated(false);
                }
            }
        });
        productLs.setAdapter(adapter);
    }

    /**
     * Formats the count into its string resource and colors the count's digits with the theme red.
     * The span starts at the first place those digits appear in the text and covers as many
     * characters as the number has; for 12 selected it colors two characters.
     */
    private void showSelectedCount(int selectedCount) {
        String str = getString(R.string.selected_product_count, selectedCount);
        int start = str.indexOf(String.valueOf("") + selectedCount);
        int strLen = String.valueOf(selectedCount).length();
        SpannableString ss = new SpannableString(str);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ViewHelper.getColor(R.color.themeRed));
        ss.setSpan(colorSpan, start, start + strLen, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        selectedCountTv.setText(ss);
    }

    /**
     * Starts the product load whenever the base class asks whether to initialize, then returns the
     * base class's answer.
     */
    @Override
    protected boolean shouldInit() {
        loadProducts();

        return super.shouldInit();
    }

    /**
     * Shows the loading indicator and runs the loader for the current type. hideLoading is called
     * only in the subscriber, after a list arrives.
     */
    private void loadProducts() {
        showLoadingDefault();

        // Runs on the io scheduler and delivers on the main thread. Each branch emits a new list,
        // and the shared products list is refilled from it on the main thread.
        // If the branch's required extra is missing, nothing is emitted and the subscriber does
        // not run.
        Disposable disposable = Observable.create(new ObservableOnSubscribe<List<Product>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Product>> e) {
                switch (type) {
                    case 1:
                        if (categoryOption != null) {
                            e.onNext(loadCategoryProducts());
                            e.onComplete();
                        }
                        break;
                    case 2:
                        if (stockFlowDetail != null) {
                            e.onNext(loadStockFlowProducts());
                            e.onComplete();
                        }
                        break;
                    case 3:
                        if (startTime != null && endTime != null) {
                            e.onNext(loadDateRangeProducts());
                            e.onComplete();
                        }
                        break;
                    default:
                        break;
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Product>>() {
                    @Override
                    public void accept(List<Product> resultProducts) {
                        // products is cleared and refilled in place because the row click
                        // listener, onActivityResult and the select-all handler all look rows up
                        // in this same list by position or equality.
                        products.clear();
                        products.addAll(resultProducts);

                        // For type 3 the total counts date-range products, and for type 2 the
                        // stock flow lines. Both sizes are the same because products was just
                        // refilled from resultProducts.
                        // Category mode shows no total.
                        if (type == 3) {
                            totalAddTv.setText(getString(R.string.total_add_product, products.size()));
                        } else if (type == 2) {
                            totalAddTv.setText(getString(R.string.stock_flow_detail_total, resultProducts.size()));
                        }

                        // An empty result shows the empty view and hides the list block; the
                        // adapter is not given new data in that case.
                        if (ListUtil.isNotEmpty(resultProducts)) {
                            emptyView.setVisibility(View.GONE);
                            productListLl.setVisibility(View.VISIBLE);

                            adapter.setDataList(products);
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                            productListLl.setVisibility(View.GONE);
                        }

                        hideLoading();
                    }
                });

        subscriptions.add(disposable);
    }

    /**
     * Builds a cursor for the chosen category, then converts its rows. Uid -999 queries all
     * products. Otherwise the query covers the category uid, plus every child uid when parentUid
     * is not 0. For uid 5 with parent 2 and children 8 and 9, the query covers 5, 8 and 9; a
     * category whose parent is 0 is queried alone.
     */
    private List<Product> loadCategoryProducts() {
        if (categoryOption.getSdkCategory().getUid() == -999L) {
            cursor = ProductDb.getInstance().queryAllProductsCursor(true);
        } else {
            List<Long> categoryUids = new ArrayList<>();
            categoryUids.add(categoryOption.getSdkCategory().getUid());
            if (categoryOption.getSdkCategory().getParentUid() != 0) {
                // 搜索子分类
                List<Long> childUids = ProductDb.getInstance().getAllChildCategoryUids(categoryUids.get(0));
                categoryUids.addAll(childUids);
            }

            cursor = ProductDb.getInstance().queryProductsForCategoriesSimple(categoryUids);
        }

        return readProductsFromCursor();
    }

    /**
     * Uses the startTime and endTime strings from the intent unchanged as the query bounds.
     */
    private List<Product> loadDateRangeProducts() {
        Logger.debug("chl", "startTimeStr == " + startTime + " ---- endTimeStr == " + endTime);

        cursor = ProductDb.getInstance().queryProductsCreatedBetween(startTime, endTime);

        return readProductsFromCursor();
    }

    /**
     * Reads every row of the cursor that a loader left in the field into a new list, then closes
     * the cursor and clears the field. Each loader must therefore assign cursor right before
     * calling this. A null cursor yields an empty list.
     */
    private List<Product> readProductsFromCursor() {
        List<Product> products = new ArrayList<>();

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    SdkProduct sdkProduct = ProductDb.getInstance().readProductFromCursor(cursor, true);

                    BigDecimal sdkProductStock = sdkProduct.getStock();
                    // The Product is built with the stock only when stockCheckEnabled is set and
                    // the stock is at least 1. A stock of 0.5, a null stock or a disabled check
                    // all give zero; a stock of 3 with the check enabled gives 3.
                    if (stockCheckEnabled && sdkProductStock != null && sdkProductStock.compareTo(BigDecimal.ONE) >= 0) {
                        products.add(new Product(sdkProduct, sdkProductStock));
                    } else {
                        products.add(new Product(sdkProduct, BigDecimal.ZERO));
                    }

                    cursor.moveToNext();
                }
            }

            cursor.close();
            cursor = null;
        }

        return products;
    }

    /**
     * Turns each stock flow line into one Product, in line order, without a cursor. The line's
     * barcode, prices, category and name overwrite the stored product's values. The Product is
     * built with the line's updateStock and carries the line's remarks. An empty item list gives
     * an empty result.
     */
    private List<Product> loadStockFlowProducts() {
        List<SdkStockFlowItemExtVariance> sdkStockFlowItemExtVariances = stockFlowDetail.getItems();
        List<Product> products = new ArrayList<>(sdkStockFlowItemExtVariances.size());
        SdkProduct sdkProduct;
        Product product;
        for (SdkStockFlowItemExtVariance sdkStockFlowItemExtVariance : sdkStockFlowItemExtVariances) {
            sdkProduct = ProductDb.getInstance().getEnabledProductByUid(sdkStockFlowItemExtVariance.getProductUid());
            if (sdkProduct == null) {
                // A line whose uid has no enabled product still appears, as a new SdkProduct
                // holding only that uid plus the line fields set below.
                sdkProduct = new SdkProduct(sdkStockFlowItemExtVariance.getProductUid());
            }
            sdkProduct.setBarcode(sdkStockFlowItemExtVariance.getBarcode());
            sdkProduct.setBuyPrice(sdkStockFlowItemExtVariance.getBuyPrice());
            sdkProduct.setCategoryUid(sdkStockFlowItemExtVariance.getCategoryUid());
            sdkProduct.setName(sdkStockFlowItemExtVariance.getProductName());
            sdkProduct.setSellPrice(sdkStockFlowItemExtVariance.getSellPrice());

            product = new Product(sdkProduct, sdkStockFlowItemExtVariance.getUpdateStock());
            product.setRemarks(sdkStockFlowItemExtVariance.getRemarks());

            products.add(product);
        }

        return products;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 84: the returned product is added to changedProducts once, its quantity is
        // copied onto every equal entry in products, and that row is redrawn. If no entry is
        // equal, the whole list is redrawn.
        if (requestCode == 84) {
            if (resultCode == RESULT_OK) {
                Product product = (Product) data.getSerializableExtra("product");
                if (!changedProducts.contains(product)) {
                    changedProducts.add(product);
                }

                for (Product p : products) {
                    if (p.equals(product)) {
                        p.setQty(product.getQty());
                    }
                }

                if (adapter != null) {
                    int index = products.indexOf(product);
                    if (index > -1) {
                        adapter.notifyItemChanged(index);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        } else if (requestCode == 162) {
            // Request code 162 always clears the shared funProducts selection, which
            // selectedProducts also points to, and closes this screen. RESULT_OK is passed back
            // only when it arrived with RESULT_OK.
            RamStatic.shared.funProducts.clear();

            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            } else {
                finish();
            }
        }
    }

    @OnClick({R.id.select_all_tv, R.id.select_all_btn, R.id.print_btn})
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.print_btn) {
            // Printing needs at least one selected product, and at least one of those with a
            // quantity above zero; the other selected products may still be zero. An empty
            // selection and all-zero quantities each show their own warning.
            if (selectedProducts.size() > 0) {
                boolean hasSelectedQuantity = false;
                for (Product p : selectedProducts) {
                    if (p.getQty().compareTo(BigDecimal.ZERO) > 0) {
                        hasSelectedQuantity = true;
                        break;
                    }
                }

                if (hasSelectedQuantity) {
                    ActivityLauncher.openLabelPrintTemplateSelect(this, false);
                } else {
                    sendCode(R.string.label_print_product_qty_zero_warn);
                }
            } else {
                sendCode(R.string.no_label_print_product_warn);
            }
        } else if (id == R.id.select_all_btn || id == R.id.select_all_tv) {
            // The activated state of selectAllBtn is the select-all flag. Turning it off clears
            // the selection; turning it on replaces the selection with every loaded product, so no
            // product ends up listed twice.
            if (selectAllBtn.isActivated()) {

                selectAllBtn.setActivated(false);

                // 取消全选
                selectedProducts.clear();
            } else {

                selectAllBtn.setActivated(true);

                // 全选
                selectedProducts.clear();
                selectedProducts.addAll(products);
            }

            showSelectedCount(selectedProducts.size());

            // The whole list is redrawn because any row's selection mark may have changed.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Disposes a load that is still running so it does not deliver results to this destroyed
        // screen.
        subscriptions.clear();

        super.onDestroy();
    }

    /**
     * Row adapter over Product. As an inner class it reads the activity's selectedProducts,
     * changedProducts and type when binding rows.
     */
    class LabelPrintProductAdapter extends BaseRecyclerViewAdapter<Product> {

        public LabelPrintProductAdapter(List<Product> dataList, RecyclerView recyclerView) {
            super(dataList, recyclerView);
        }

        @Override
        public RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_label_print_product, parent, false);

            return new ProductHolder(view);
        }

        @Override
        public void bindHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ProductHolder) {
                Product product = mDataList.get(position);

                ((ProductHolder) holder).bindProduct(product);
            }
        }

        /**
         * Every row uses the same type, so createHolder always inflates the same row layout.
         */
        @Override
        public int getViewType(int position) {
            return 1;
        }

        class ProductHolder extends RecyclerView.ViewHolder {
            @Bind(R.id.radio_btn)
            ImageView radioBtn;
            @Bind(R.id.img)
            NetworkImageView img;
            @Bind(R.id.name_tv)
            AutofitTextView nameTv;
            @Bind(R.id.qty_edit_tv)
            TextView qtyEditTv;
            @Bind(R.id.qty_edit_ll)
            LinearLayout qtyEditLl;
            @Bind(R.id.barcode_tv)
            AutofitTextView barcodeTv;
            @Bind(R.id.ext_tv)
            TextView extTv;

            public ProductHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }

            /**
             * Redraws every part of the row on each bind because holders are reused. The radio
             * mark follows selectedProducts, and the quantity color follows changedProducts. The
             * quantity area gets a new listener that opens PopProductLabelPrintActivity with this
             * product and the current type.
             */
            public void bindProduct(final Product product) {

                loadCoverImage(product);

                nameTv.setText(product.getSdkProduct().getName());
                barcodeTv.setText(product.getSdkProduct().getBarcode());

                if (selectedProducts.contains(product)) {
                    radioBtn.setActivated(true);
                } else {
                    radioBtn.setActivated(false);
                }

                if (changedProducts.contains(product)) {
                    qtyEditTv.setTextColor(ViewHelper.getColor(R.color.pp_blue));
                } else {
                    qtyEditTv.setTextColor(ViewHelper.getColor(R.color.pp_gray_light));
                }
                qtyEditTv.setText(NumberUtils.formatDefault(product.getQty()));
                qtyEditLl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(LabelPrintProductSelectActivity.this, PopProductLabelPrintActivity.class);
                        intent.putExtra("product", product);
                        intent.putExtra("intentType", type);
                        ActivityLauncher.startForResult84(LabelPrintProductSelectActivity.this, intent);
                    }
                });

                String extText = SellingManager.getProductAttributeTextSimple(product.getSdkProduct());
                // The attribute line is hidden when its text is empty or null, so a reused row
                // does not keep another product's text.
                if (!TextUtils.isEmpty(extText)) {
                    extTv.setText(extText);
                    extTv.setVisibility(View.VISIBLE);
                } else {
                    extTv.setVisibility(View.GONE);
                }
            }

            /**
             * Queries cover images for the product's barcode. The last one with a non-empty path
             * wins, and its normalized path is written back onto that image object.
             */
            private void loadCoverImage(Product product) {
                List<SdkProductImage> sdkProductImages = ProductImageDao.getInstance().query("barcode=? AND isCover=?", new String[]{product.getSdkProduct().getBarcode(), "1"});
                SdkProductImage sdkProductImage = null;
                if (sdkProductImages.size() > 0) {
                    for (SdkProductImage praImage : sdkProductImages) {
                        if (praImage.getPath() != null && !praImage.getPath().equals("")) {
                            String smallImagePath = ImagePathUtil.normalizePath(praImage.getPath());
                            praImage.setPath(smallImagePath);
                            sdkProductImage = praImage;
                        }
                    }
                }

                // The tag holds the path the view was last asked to load. With no cover path, the
                // image and tag are cleared. A new or different path is loaded from the image base
                // URL plus the path. A path equal to the tag skips the request, so rebinding a row
                // that already shows a.jpg with a.jpg again sends nothing.
                String tempTag = (String) img.getTag();
                img.setDefaultImageResId(ViewHelper.getProductBgSmall());
                img.setErrorImageResId(ViewHelper.getProductBgSmall());
                if (StringUtils.isNullOrEmpty(sdkProductImage != null ? sdkProductImage.getPath() : null)) {
                    img.setImageUrl(null, RequestQueue.getImageLoader());
                    img.setTag(null);
                } else if (StringUtils.isNullOrEmpty(tempTag) || !tempTag.equals(sdkProductImage.getPath())) {
                    String url = HttpConfig.getImageBaseUrl() + sdkProductImage.getPath();
                    img.setImageUrl(url, RequestQueue.getImageLoader());
                    img.setTag(sdkProductImage.getPath());
                }

            }
        }
    }
}
