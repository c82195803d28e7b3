/*
 * Lists product categories with their product counts. What a tap does depends on the intent's
 * "target" mode: it returns the category to the caller, opens label-print product selection, or
 * opens product editing. A category with subcategories first opens a subcategory picker, and the
 * index the picker returns is mapped back through subCategoryOptions in onActivityResult. On first
 * entry in mode 0, shouldInit resets the local stock store and pages stock down from the server.
 * Otto delivers each reply to onHttpRespond, which stores the page and then requests either the
 * next page or the next product batch. The adapter builds its rows from shared RamStatic data, and
 * some RefreshEvent types rebuild it.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.comm.NetWarningDialog;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.customer.StockTakingRequest;
import cn.valririo.www.database.CheckHistoryDao;
import cn.valririo.www.database.LocalDatabase;
import cn.valririo.www.database.ProductDb;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.ProductStock;
import cn.valririo.www.mo.SdkProductCheckHistory;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkProduct;

import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class ChooseProductCategoryActivity extends BaseActivity {
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_iv)
    ImageView rightIv;
    @Bind(R.id.ctg_ls)
    ListView ctgLs;

    /**
     * Mode from the "target" extra: 0 check, 1 label print, 2 edit. It picks the title, whether
     * the search icon shows, what a tap does and how results are handled.
     */
    private int target = 0;
    /**
     * Categories shown in the list, indexed by list position; the adapter's constructor rebuilds
     * this list, so it always matches the adapter currently set.
     */
    private List<SdkCategoryOption> categoryOptions;
    /**
     * Children of the last tapped category, with that category itself inserted at index 0. The
     * list is kept so the index returned by the subcategory picker can be resolved in
     * onActivityResult.
     */
    private List<SdkCategoryOption> subCategoryOptions;
    /**
     * Id of the last row of the previous full stock page, sent as the paging cursor for the next
     * request; 0 starts from the first page.
     */
    private int lastStockId = 0;
    LocalDatabase stockCache = LocalDatabase.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When restored is set, none of the layout, binding, bus registration or list setup below
        // runs.
        if (restored) {
            return;
        }

        setContentView(R.layout.activity_check_ctg);
        ButterKnife.bind(this);

        // onHttpRespond and onRefreshEvent only receive events after this registration.
        registerBus();

        // Any value other than 1 or 2 keeps the search icon hidden, and later taps behave as in
        // mode 0 by returning the category.
        target = getIntent().getIntExtra("target", 0);

        if (target == 0) {
            titleTv.setText(R.string.choose_check_category);
        } else if (target == 1) {
            titleTv.setText(R.string.choose_print_category);
            rightIv.setImageResource(R.drawable.icon_main_search);
            rightIv.setVisibility(View.VISIBLE);
        } else if (target == 2) {
            titleTv.setText(R.string.select_by_category);
            rightIv.setImageResource(R.drawable.icon_main_search);
            rightIv.setVisibility(View.VISIBLE);
        }

        ctgLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tapped category with two children gives the list [parent, child1, child2], so
                // picker index 0 means the parent itself.
                long ctg = categoryOptions.get(position).getSdkCategory().getUid();
                subCategoryOptions = RamStatic.shared.getCategoryOptions(ctg, false);
                if (ListUtil.isNotEmpty(subCategoryOptions)) {
                    subCategoryOptions.add(0, categoryOptions.get(position));

                    // The picker opens with the parent preselected; its result comes back under
                    // request code 25 in onActivityResult.
                    Intent intent = new Intent(ChooseProductCategoryActivity.this, PopCheckSubCategoryActivity.class);
                    intent.putExtra("categories", (Serializable) subCategoryOptions);
                    intent.putExtra("defaultPosition", 0);
                    intent.putExtra("target", target);
                    ActivityLauncher.startForResult25(ChooseProductCategoryActivity.this, intent);
                } else {
                    // Leaf categories skip the picker and act at once, just as a picker result
                    // does.
                    if (target == 1) {
                        ActivityLauncher.openLabelPrintProductSelect(ChooseProductCategoryActivity.this, 1, categoryOptions.get(position));
                    } else if (target == 2) {
                        ActivityLauncher.openEditProductSelect(ChooseProductCategoryActivity.this, categoryOptions.get(position));
                    } else {
                        returnCategory(categoryOptions.get(position));
                    }
                }
            }
        });
        // Setting the adapter runs its constructor, which fills categoryOptions; the item listener
        // reads that list only after this.
        ctgLs.setAdapter(new CheckCategoryAdapter());
    }

    @OnClick({R.id.right_iv})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_iv:
                // Only modes 1 and 2 show this icon, and each passes -999L with its own numeric
                // code to the product search; mode 0 does nothing here.
                if (target == 1) {
                    ActivityLauncher.openProductSearch(this, -999L, 1001);
                } else if (target == 2) {
                    ActivityLauncher.openProductSearch(this, -999L, 1004);
                }

                break;
        }
    }

    /**
     * Finishes with RESULT_OK and returns the chosen category and the mode to the caller.
     */
    private void returnCategory(SdkCategoryOption category) {
        Intent returnData = new Intent();
        returnData.putExtra("category", category);
        returnData.putExtra("target", target);
        setResult(Activity.RESULT_OK, returnData);
        finish();
    }

    private void requestStockUpdate() {
        // Requests the stock page after lastStockId, then registers this.tag + "update-stock" so
        // onHttpRespond accepts the reply.
        StockTakingRequest.updateStock(tag, lastStockId);
        String tag = this.tag + "update-stock";
        this.addHandlerTag(tag);
        Logger.debug("onHttpRespond 00 data = " + tag);
    }

    @Override
    protected boolean shouldInit() {
        // Sync runs only in mode 0 and only while lastSyncId is 0; onStockSynced replaces it with
        // a timestamp, so later entries skip the download.
        if (target == 0 && StockTakingRequest.lastSyncId == 0) {
            // 首次进入
            showLoadingDefault();

            // The product-uid cursor is closed and the stock store prepared before the first page
            // is requested, because insertStocks is then called on each page.
            StockTakingRequest.closeProductUidCursor();
            stockCache.prepareStockUpdate();

            requestStockUpdate();
        }
        return super.shouldInit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 25) {
            if (resultCode == Activity.RESULT_OK) {
                // The picker's defaultPosition indexes subCategoryOptions, where 0 is the tapped
                // parent; from here the choice is handled exactly like a leaf tap.
                int deaultPosition = data.getIntExtra("defaultPosition", 0);
                if (target == 1) {
                    ActivityLauncher.openLabelPrintProductSelect(this, 1, subCategoryOptions.get(deaultPosition));
                } else if (target == 2) {
                    ActivityLauncher.openEditProductSelect(this, subCategoryOptions.get(deaultPosition));
                } else {
                    returnCategory(subCategoryOptions.get(deaultPosition));
                }
            }
        } else if (requestCode == 161) {
            // A RESULT_OK under code 161 is passed up by finishing with RESULT_OK and no data.
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        } else if (requestCode == 19) {
            if (resultCode == Activity.RESULT_OK) {
                // Under code 19, mode 1 just finishes with RESULT_OK, while mode 2 reads the
                // "product" extra and opens the single-product editor.
                if (target == 1) {
                    setResult(Activity.RESULT_OK);
                    finish();
                } else if (target == 2) {
                    Product singleProduct = (Product) data.getSerializableExtra("product");
                    ActivityLauncher.openSingleProductEdit(this, singleProduct);
                }
            }
        }
    }

    @Subscribe
    public void onHttpRespond(final ApiRespondData data) {
        String tag = data.getTag();
        Logger.debug("onHttpRespond data = " + tag);
        // Replies whose tag was never registered through addHandlerTag are dropped, so bus traffic
        // meant for other screens is ignored.
        if (!handlerTags.contains(tag)) {
            return;
        }

        if (tag.contains("update-stock")) {
            if (data.isSuccess()) {
                // Stock pages are stored on a new thread so inserting up to 1000 rows stays off
                // the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ProductStock[] productStocks = (ProductStock[]) data.getResult();
                        Logger.debug("productStocks.size = " + productStocks.length);
                        stockCache.insertStocks(productStocks);
                        // A full page means more stock may follow
                        if (productStocks.length == 1000) {
                            // A page of exactly 1000 rows whose last id is 5230 sets lastStockId
                            // to 5230 and fetches again; a page of 999 rows ends paging.
                            lastStockId = productStocks[productStocks.length - 1].getId();
                            requestStockUpdate();
                        } else {
                            // After the last page the store is completed and product batches are
                            // queried; if no batch is started, the cache is reset and the sync
                            // ends.
                            stockCache.completeStockUpdate();

                            if (StockTakingRequest.queryNextProductStockBatch(ChooseProductCategoryActivity.this.tag)) {
                                addHandlerTag(ChooseProductCategoryActivity.this.tag + "queryProductsByUids");
                            } else {
                                StockTakingRequest.resetProductStockCache();
                                onStockSynced();
                            }
                        }
                    }
                }).start();
            } else {
                handleRespondError(data);
            }
        }

        // Each product batch is inserted and the next one requested; once
        // queryNextProductStockBatch returns false, the sync finishes. This branch runs on the
        // thread that delivered the event.
        if (tag.endsWith("queryProductsByUids")) {
            if (data.isSuccess()) {
                SdkProduct[] sdkProducts = (SdkProduct[]) data.getResult();
                ProductDb.getInstance().insertProducts(sdkProducts, 0, false);

                if (!StockTakingRequest.queryNextProductStockBatch(this.tag)) {
                    StockTakingRequest.resetProductStockCache();
                    onStockSynced();
                }
            } else {
                handleRespondError(data);
            }

            return;
        }
    }

    /**
     * Errors with no Volley error show the server's messages. Network errors show a dialog while
     * the screen is resumed, or otherwise a message by resource id.
     */
    private void handleRespondError(ApiRespondData data) {
        if (data.getVolleyError() == null) {
            sendMessage(data.getAllErrorMessage());
        } else {
            // 网络错误
            if (resumed) {
                NetWarningDialog.newInstance().showFromActivity(this);
            } else {
                sendCode(R.string.net_error_warning);
            }
        }
    }

    /**
     * Can be reached from the stock thread or the event thread, so the UI work is posted to the UI
     * thread; the nonzero lastSyncId stops shouldInit from syncing again.
     */
    private void onStockSynced() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (resumed) {
                    hideLoading();
                }
                sendCode(R.string.get_stock_ok);
                StockTakingRequest.lastSyncId = System.currentTimeMillis();
            }
        });
    }

    /**
     * Does all the loading in its constructor, on the calling thread: categories, check histories
     * and counts. Rows are then rendered from categoryOptions.
     */
    class CheckCategoryAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public CheckCategoryAdapter() {
            // sellMode is set to 3 only for loadCategories and then restored, so the sellMode test
            // further down sees the caller's mode.
            int backTreeLevel = RamStatic.shared.sellMode;
            RamStatic.shared.sellMode = 3;
            RamStatic.shared.loadCategories();
            RamStatic.shared.sellMode = backTreeLevel;

            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The loaded list is copied, so inserting the all-categories row does not change
            // RamStatic.categoryOptions.
            categoryOptions = new ArrayList<>(RamStatic.categoryOptions);
            boolean tagLimitItems = true;

            // In mode 1 with more than 200 enabled products, the all-categories row is left out.
            if (target == 1 && ProductDb.getInstance().countAllEnabledProducts() > 200) {
                tagLimitItems = false;
            }

            if (tagLimitItems) {
                // Prepend an "all categories" entry, replacing a leading -998 entry if present
                SdkCategory allSdkCategory = new SdkCategory(-999L);
                allSdkCategory.setName(getString(R.string.all_category));
                SdkCategoryOption allCtg = new SdkCategoryOption();
                allCtg.setSdkCategory(allSdkCategory);
                // For example, [-998, A, B] becomes [-999, A, B], while [A, B] becomes [-999, A,
                // B].
                if (categoryOptions.size() > 0 && categoryOptions.get(0).getSdkCategory().getUid() == -998L) {
                    categoryOptions.set(0, allCtg);
                } else {
                    categoryOptions.add(0, allCtg);
                }
            }

            // Cached for bindPosition, which in mode 0 shows the time of the first history that
            // matches each category.
            RamStatic.checkHistories = CheckHistoryDao.getInstance().query(null, null);

            ProductDb productDb = ProductDb.getInstance();
            RamStatic.categoryProductCounts = new HashMap<>();
            // Counts are precomputed only when sellMode is 3, and uid 0 is skipped; any missing
            // count is computed lazily in bindPosition.
            if (RamStatic.shared.sellMode == 3) {
                for (SdkCategoryOption ctgO : categoryOptions) {
                    SdkCategory ctg = ctgO.getSdkCategory();
                    long ctgUid = ctg.getUid();

                    if (ctgUid == 0) {
                        continue;
                    }

                    long cnt = productDb.countProductsForCategory(ctgUid);
                    // Stops once the activity is finishing and leaves the map partly filled;
                    // bindPosition fills any gaps on demand.
                    if (isFinishing()) {
                        return;
                    }
                    Logger.debug("ctgUid = " + ctgUid + ", cnt = " + cnt);
                    RamStatic.categoryProductCounts.put(ctgUid, cnt);
                }
            }

        }

        @Override
        public int getCount() {
            return categoryOptions.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row view is inflated only when none is passed in for reuse; a holder skips
            // rebinding when its cached position already matches.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_product_check_ctg, parent, false);
            }
            ViewHolder vh = (ViewHolder) convertView.getTag();
            if (vh == null) {
                vh = new ViewHolder(convertView);
            }
            if (vh.position != position) {
                vh.bindPosition(position);
            }

            return convertView;
        }

        class ViewHolder {
            @Bind(R.id.name_tv)
            TextView nameTv;
            @Bind(R.id.ntf_msg_tv)
            TextView infoTv;

            /**
             * -1 marks the holder as unbound, so its first bindPosition call always runs.
             */
            int position = -1;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }

            void bindPosition(int position) {
                SdkCategoryOption categoryOption = categoryOptions.get(position);
                SdkCategory category = categoryOption.getSdkCategory();
                long catUid = category.getUid();

                // Uses the cached count if present, otherwise counts once and stores it; for
                // example, a missing uid 42 costs one database count, and later binds reuse it.
                Long cnt = RamStatic.categoryProductCounts.get(catUid);
                if (cnt == null) {
                    cnt = ProductDb.getInstance().countProductsForCategory(catUid);
                    RamStatic.categoryProductCounts.put(catUid, cnt);
                }

                nameTv.setText(category.getName() + "(" + cnt + ")");
                // Cleared first so categories with no matching history show no time.
                infoTv.setText("");

                if (target == 0) { // 盘点模块显示盘点信息
                    for (SdkProductCheckHistory history : RamStatic.checkHistories) {
                        if (history.getCategoryUid() == catUid) {
                            int state = history.getState();

                            infoTv.setText(DateUtils.formatShortDateTime(history.getDatetime()));
                            // State 0 leaves the text unactivated and any other state activates
                            // it, so the layout can style the two cases differently.
                            if (state == 0) {
                                infoTv.setActivated(false);
                            } else {
                                infoTv.setActivated(true);
                            }
                            break;
                        }
                    }
                }

                // Recorded after binding so getView can skip rebinding this same position.
                this.position = position;
            }
        }
    }

    /**
     * Builds a new adapter on the UI thread, which reloads categories, histories and counts; it
     * can be called from any thread.
     */
    public void refreshCategoryList() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ctgLs.setAdapter(new CheckCategoryAdapter());
            }
        });
    }

    @Subscribe
    public void onRefreshEvent(RefreshEvent event) {
        // Events arriving while the activity finishes are ignored.
        if (isFinishing()) {
            return;
        }

        int type = event.getType();
        Logger.debug("onRefreshEvent type = " + type);
        // Only event types 10, 11, 12, 16, 17 and 22 rebuild the list; any other type is just
        // logged.
        if (type == 12
                || type == 10
                || type == 11
                || type == 16
                || type == 17
                || type == 22) {
            Logger.debug("onRefreshEvent currentFragment = " + currentFragment);

            refreshCategoryList();
        }
    }
}
