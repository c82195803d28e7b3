/*
 * Shows the results of a stock count, for one category or for all categorized products when no
 * category is passed, and uploads those results. onCreate works out the totals shown on three
 * filter tabs. onClick swaps the list's cursor for the tab that was tapped, and the adapter's
 * ViewHolder reads which tab is selected to decide which stock values a row shows. The confirm
 * button, sometimes after an authorization dialog, opens a confirmation screen. Its result starts
 * an upload sent in pages of 500, where onHttpRespond asks for each next page and onPassSent
 * either starts a second pass or reports that loading has finished; offset, firstLoop and
 * secondReUpload carry that loop's state.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.comm.AuthDialog;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.comm.NetWarningDialog;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog;
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingSession;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.database.DatabaseHelper;
import cn.valririo.www.database.ProductDb;
import cn.valririo.www.database.StockTakingCheckDao;
import cn.valririo.www.log.Logger;
import cn.valririo.www.hardware.receipt.ProductListUpdateEvent;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.service.net.PrintService;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductUnit;
import cn.valririo.www.vo.SdkStockTaking;
import cn.valririo.www.vo.SdkStockTakingItem;

import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CheckProductListActivity extends BaseActivity {
    private StockTakingCheckDao stockTakingDataSource = StockTakingCheckDao.getInstance();
    /**
     * The cursor the list shows now; a tab switch replaces it, and resetProductList closes it.
     */
    private Cursor cursor;
    private ProductCheckCursorAdapter adapter;
    /**
     * Holds only categoryUid, added in onCreate; the not-checked tab passes it to
     * queryProductsForPlan.
     */
    private List<Long> categoryUidList = new ArrayList<>();
    /**
     * The page last read for upload; onHttpRespond uses its size to decide whether another page
     * may follow.
     */
    private List<SdkStockTakingItem> sdkStockTakingItems;
    private LoadingDialog loadingDialog;
    /**
     * -999 when the launching intent has no categoryUid extra; the queries then span all
     * categories with syncUid<>0 instead of matching one uid.
     */
    private long categoryUid;
    /**
     * These five counts are worked out once in onCreate and feed the tab labels and the
     * confirmation message.
     */
    private long totalCount;
    private long checkedCount;
    private long correctCount;
    private long errorCount;
    private long notCheckedCount;
    /**
     * Set from a permission in onCreate; it decides whether correct and error are listed apart,
     * whether book stock is shown, and the operateType sent (1 with the permission, 2 without).
     */
    private boolean checkStockMode;
    private boolean cleanMode;
    /**
     * Row offset of the next page to read; it grows by 500 after each full page and goes back to 0
     * when a pass starts.
     */
    private int offset = 0;
    /**
     * Set when the confirmation screen returns result code 1, which asks for a second pass after
     * the first.
     */
    private boolean secondReUpload = false;
    /**
     * Set true when the second pass begins; while it is true, pages come from queryUnplannedItems
     * and no print job is queued.
     */
    private boolean firstLoop = false;
    private String remark;
    private ProductDb productDataSource = ProductDb.getInstance();

    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.stock_correct_tv)
    TextView stockCorrectTv;
    @Bind(R.id.stock_error_tv)
    TextView stockErrorTv;
    @Bind(R.id.stock_has_not_check_tv)
    TextView stockHasNotCheckTv;
    @Bind(R.id.title_bar)
    LinearLayout titleBar;
    @Bind(R.id.product_ls)
    ListView productLs;
    @Bind(R.id.ok_btn)
    TextView okBtn;

    /**
     * The adapter is detached before the cursor is closed so the list never reads a closed cursor;
     * this runs before each new cursor is set and on destroy.
     */
    private void resetProductList() {
        productLs.setAdapter(null);
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
            cursor = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_list);
        ButterKnife.bind(this);

        registerBus();

        // -999 is the default, used when the caller gave no category.
        categoryUid = getIntent().getLongExtra("categoryUid", -999);

        categoryUidList.add(0, categoryUid);

        // Without this permission the first tab becomes a plain checked list and the error tab is
        // hidden.
        checkStockMode = RamStatic.hasAuth(1369619075620456481L);
        if (!checkStockMode) {
            stockCorrectTv.setText(R.string.has_check);
            stockErrorTv.setVisibility(View.GONE);
        }

        if (categoryUid == -999) {
            totalCount = ProductDb.getInstance().countCategorizedProducts(false);
        } else {
            // With a single category the list has one entry, so this adds up that category's
            // products only.
            for (long uid : categoryUidList) {
                totalCount += ProductDb.getInstance().countProductsInCategory(uid, false);
            }
        }

        if (checkStockMode) {
            // Filter 0 counts correct checks and 1 counts wrong ones; these same values later pick
            // the list for each tab.
            correctCount = stockTakingDataSource.countChecks(categoryUid, null, null, 0);
            errorCount = stockTakingDataSource.countChecks(categoryUid, null, null, 1);
            stockCorrectTv.setText(getString(R.string.stock_correct) + "(" + correctCount + ")");
            stockErrorTv.setText(getString(R.string.stock_error) + "(" + errorCount + ")");
        }

        if (categoryUid == -999) {
            // Counts check rows that belong to no plan and no participant; all categories take any
            // nonzero syncUid, and one category takes syncUid equal to its uid.
            checkedCount = DatabaseHelper.countRows("product_check", "syncUid<>? AND (planUid ISNULL OR planUid=0) AND (participantUid ISNULL OR participantUid=0) ", new String[]{"0"});
        } else {
            checkedCount = DatabaseHelper.countRows("product_check", "syncUid=? AND (planUid ISNULL OR planUid=0) AND (participantUid ISNULL OR participantUid=0) ", new String[]{categoryUid + ""});
        }

        // For example, 120 products with 95 such check rows gives 25 not checked; a value of 0
        // later picks the all-checked message.
        notCheckedCount = totalCount - checkedCount;
        stockHasNotCheckTv.setText(getString(R.string.has_not_check) + "(" + notCheckedCount + ")");
    }

    @Override
    protected boolean shouldInit() {
        // Tapping the first tab here loads its list through the same onClick path a user tap uses.
        stockCorrectTv.performClick();
        return super.shouldInit();
    }

    @Override
    protected void onDestroy() {
        resetProductList();
        super.onDestroy();
    }

    /**
     * Reads up to 500 unplanned check items starting at offset, with the same category filter that
     * checkedCount uses.
     */
    private void loadItemsPage() {
        if (categoryUid != -999) {
            sdkStockTakingItems = stockTakingDataSource.queryTakingItems("syncUid=?  AND (planUid ISNULL OR planUid=0) AND (participantUid ISNULL OR participantUid=0) ", new String[]{categoryUid + ""}, 500, offset);
        } else {
            sdkStockTakingItems = stockTakingDataSource.queryTakingItems("syncUid<>?  AND (planUid ISNULL OR planUid=0) AND (participantUid ISNULL OR participantUid=0) ", new String[]{"0"}, 500, offset);
        }
    }

    /**
     * Page source for the second pass, filtered by categoryUid alone.
     */
    private void loadCategoryItemsPage() {
        sdkStockTakingItems = stockTakingDataSource.queryUnplannedItems(categoryUid, 500, offset);
    }

    /**
     * Loads the page for the current pass and posts it. It returns false without sending anything
     * when the page is empty, and callers take that to mean the pass is done.
     */
    public boolean submitStockTaking() {
        SdkStockTaking sdkStockTaking = new SdkStockTaking();
        sdkStockTaking.setCashierUid(RamStatic.cashierData.getLoginCashier().getUid());

        if (firstLoop) {
            loadCategoryItemsPage();
        } else {
            loadItemsPage();
        }

        if (ListUtil.isEmpty(sdkStockTakingItems)) {
            return false;
        }

        sdkStockTaking.setSdkStockTakingItems(sdkStockTakingItems);

        if (cleanMode) {
            sdkStockTaking.setRemark("沽清");
        } else {
            sdkStockTaking.setRemark(remark);
        }

        // 1 with the count-stock permission, 2 without it.
        sdkStockTaking.setOperateType(checkStockMode ? 1 : 2);
        postStockTaking(sdkStockTaking);
        return true;
    }

    public void postStockTaking(SdkStockTaking sdkStockTaking) {
        String url = HttpConfig.buildUrl("auth/pad/stocktaking/add/");
        // The defaults are copied into a new map so the shared defaultParams map is not changed.
        Map params = new HashMap<>(HttpConfig.defaultParams);
        params.put("sdkStockTaking", sdkStockTaking);

        // The same tag is used for the loading dialog in onActivityResult and for the
        // LoadingEvents posted later, and registering it lets onHttpRespond accept the reply.
        String tag = this.tag + "product-check";
        ApiRequest apiRequest = new ApiRequest(url, params, null, tag);
        RequestQueue.getRequestQueue().add(apiRequest);
        addHandlerTag(tag);
    }

    /**
     * Posts a status-1 LoadingEvent whose message depends on whether stockLimitEnabled is set.
     */
    private void postLoadingFinished(String tag) {
        String msg;
        if (RamStatic.shared.stockLimitEnabled) {
            msg = getString(R.string.checked_zero_finish);
        } else {
            msg = getString(R.string.checked_finish);
        }

        LoadingEvent loadingEvent = new LoadingEvent();
        loadingEvent.setTag(tag);
        loadingEvent.setStatus(1);
        loadingEvent.setMsg(msg);
        BusProvider.getInstance().post(loadingEvent);
        Logger.debug("BusProvider post " + tag);
    }

    /**
     * Called once the current pass has nothing more to send. After the first of two passes, the
     * second pass starts; otherwise, or when the second pass has nothing to send either, loading
     * is reported finished on the given tag.
     */
    private void onPassSent(String tag) {
        if (secondReUpload) {
            if (firstLoop) {
                postLoadingFinished(tag);
            } else {
                // Starts the second pass from offset 0; if its first page is empty, loading is
                // reported finished at once.
                firstLoop = true;
                offset = 0;

                if (!submitStockTaking()) {
                    postLoadingFinished(tag);
                }
            }
        } else {
            postLoadingFinished(tag);
        }
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData apiRespondData) {
        String tag = apiRespondData.getTag();
        Logger.debug("respondTag = " + tag + ", isSuccess = " + apiRespondData.isSuccess());
        // Other replies also travel on the bus; only tags that postStockTaking registered are
        // handled here.
        if (!handlerTags.contains(tag)) {
            return;
        }

        if (apiRespondData.isSuccess()) {
            // The size is read before the list is cleared, because it decides whether another page
            // may remain.
            int size = sdkStockTakingItems.size();
            sdkStockTakingItems = null;

            // First pass only: reads the products for the same page window (offset has not moved
            // yet) and queues them as a print job.
            if (!firstLoop) {
                List<Product> checkUnplannedProducts = new LinkedList<>();
                List<Product> checkUnplannedAllProducts;

                if (categoryUid != -999) {
                    checkUnplannedAllProducts = stockTakingDataSource.queryProducts("syncUid=?  AND (planUid ISNULL OR planUid=0) AND (participantUid ISNULL OR participantUid=0) ", new String[]{categoryUid + ""}, 500, offset);
                } else {
                    checkUnplannedAllProducts = stockTakingDataSource.queryProducts("syncUid<>?  AND (planUid ISNULL OR planUid=0) AND (participantUid ISNULL OR participantUid=0) ", new String[]{"0"}, 500, offset);
                }

                ProductListUpdateEvent productListUpdateEvent = new ProductListUpdateEvent(checkUnplannedAllProducts, RamStatic.shared.stockLimitEnabled);

                PrintService.getInstance().addPrintJob(productListUpdateEvent);
            }

            // Items go up in pages of 500; with secondReUpload set, a second pass follows the first
            if (size < 500) {
                // For example, 1200 items go up as pages at offsets 0, 500 and 1000, and the last
                // page has 200 items, so the pass ends. With exactly 1000 items, the page at
                // offset 1000 is empty, so submitStockTaking returns false and the pass ends
                // there.
                onPassSent(tag);
            } else {
                offset += 500;
                if (!submitStockTaking()) {
                    onPassSent(tag);
                }
            }
        } else {
            if (apiRespondData.getVolleyError() == null) {
                // With no VolleyError, the response's error messages are sent on the same tag as a
                // status-2 LoadingEvent.
                LoadingEvent loadingEvent = new LoadingEvent();
                loadingEvent.setTag(tag);
                loadingEvent.setStatus(2);
                loadingEvent.setMsg(apiRespondData.getAllErrorMessage());
                BusProvider.getInstance().post(loadingEvent);
            } else {
                // A network failure closes the loading dialog, and the warning is shown only while
                // the activity is resumed.
                loadingDialog.dismissAllowingStateLoss();
                if (resumed) {
                    NetWarningDialog.newInstance().showFromActivity(CheckProductListActivity.this);
                }
            }
        }
    }

    @Subscribe
    public void onLoadingEvent(LoadingEvent event) {
        // Callback code 1 closes the screen with RESULT_OK for the caller.
        if (event.getCallBackCode() == 1) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @OnClick({R.id.stock_correct_tv, R.id.stock_error_tv, R.id.stock_has_not_check_tv, R.id.ok_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.stock_correct_tv:
                // The selection has to be set before the new adapter binds rows, because
                // ViewHolder.bindProduct reads isSelected to choose what each row shows.
                stockErrorTv.setSelected(false);
                stockHasNotCheckTv.setSelected(false);
                stockCorrectTv.setSelected(true);

                stockErrorTv.setTextSize(14);
                stockHasNotCheckTv.setTextSize(14);
                stockCorrectTv.setTextSize(16);

                resetProductList();

                // With the permission this tab lists filter 0 (correct); without it, filter 2,
                // which lists everything that was checked.
                if (checkStockMode) {
                    cursor = stockTakingDataSource.queryCheckCursor(categoryUid, null, null, 0);
                    adapter = new ProductCheckCursorAdapter(this, cursor, false);
                    productLs.setAdapter(adapter);
                } else {
                    cursor = stockTakingDataSource.queryCheckCursor(categoryUid, null, null, 2);
                    adapter = new ProductCheckCursorAdapter(this, cursor, false);
                    productLs.setAdapter(adapter);
                }
                break;
            case R.id.stock_error_tv:
                stockHasNotCheckTv.setSelected(false);
                stockCorrectTv.setSelected(false);
                stockErrorTv.setSelected(true);

                stockHasNotCheckTv.setTextSize(14);
                stockCorrectTv.setTextSize(14);
                stockErrorTv.setTextSize(16);

                resetProductList();

                // Filter 1 matches the rows counted as errorCount.
                cursor = stockTakingDataSource.queryCheckCursor(categoryUid, null, null, 1);
                Logger.debug("111 cursor.getCount = " + cursor.getCount());
                adapter = new ProductCheckCursorAdapter(this, cursor, false);
                productLs.setAdapter(adapter);
                break;
            case R.id.stock_has_not_check_tv:
                stockErrorTv.setSelected(false);
                stockCorrectTv.setSelected(false);
                stockHasNotCheckTv.setSelected(true);

                stockErrorTv.setTextSize(14);
                stockCorrectTv.setTextSize(14);
                stockHasNotCheckTv.setTextSize(16);

                resetProductList();

                // The not-checked tab lists products by category list instead of check rows, so
                // its rows may carry no updateStock.
                cursor = stockTakingDataSource.queryProductsForPlan(categoryUidList, null, null);
                Logger.debug("222 cursor.getCount = " + cursor.getCount());
                adapter = new ProductCheckCursorAdapter(this, cursor, false);
                productLs.setAdapter(adapter);
                break;
            case R.id.ok_btn:
                Logger.debug("CheckProductListActivity ok_btn");
                // While a plan is active in the session, the authorization step is skipped.
                if (StockTakingSession.plan != null) {
                    showConfirmPopup();
                    return;
                }

                // Holding this permission makes a warning and then an authorization dialog come
                // first; cancelling either one leaves the screen unchanged.
                if (RamStatic.hasAuth(1473430314500210940L)) {
                    WarningDialog warningDialog = WarningDialog.newInstanceWithMessageRes(R.string.check_commit_auth_warning);
                    warningDialog.setOkText(getString(R.string.cashier_auth_title));
                    warningDialog.setCancelText(getString(R.string.cancel));
                    warningDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                        @Override
                        public void onResult(Intent data) {
                            AuthDialog authDialog = AuthDialog.newInstance(1473430314500210940L);
                            authDialog.setCallback(new AuthDialog.AuthCallback() {
                                @Override
                                public void onAuthorized(SdkCashier sdkCashier) {
                                    showConfirmPopup();
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                            authDialog.showFromActivity(CheckProductListActivity.this);
                        }

                        @Override
                        public void onCancelled() {

                        }

                        @Override
                        public void onDismissed() {

                        }
                    });
                    warningDialog.showFromActivity(CheckProductListActivity.this);
                } else {
                    showConfirmPopup();
                }
                break;
        }
    }

    /**
     * Picks one of four messages by mode and by whether anything is left unchecked. isSingle is
     * true only when notCheckedCount is 0, and onActivityResult handles the reply under request
     * code 26.
     */
    public void showConfirmPopup() {
        String msg;
        if (checkStockMode) {
            if (notCheckedCount == 0) {
                msg = getString(R.string.check_msg_all_checked, totalCount, checkedCount, correctCount, errorCount);
            } else {
                msg = getString(R.string.check_msg_has_not_checked, totalCount, checkedCount, correctCount, errorCount, notCheckedCount);
            }
        } else {
            if (notCheckedCount == 0) {
                msg = getString(R.string.check_msg_all_checked_no_auth, totalCount, checkedCount);
            } else {
                msg = getString(R.string.check_msg_has_not_checked_no_auth, totalCount, checkedCount, notCheckedCount);
            }
        }
        Intent intent = new Intent(this, PopCheckProductConfirmActivity.class);
        intent.putExtra("isSingle", notCheckedCount == 0);
        intent.putExtra("msg", msg);
        ActivityLauncher.startForResult26(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 26) {
            // Any result that is not a cancel stores the remark and shows the loading dialog under
            // the tag the upload uses.
            if (resultCode != Activity.RESULT_CANCELED) {
                remark = data.getStringExtra("remark");

                String checkingHint = ViewHelper.getString(RamStatic.shared.stockLimitEnabled ? R.string.check_zero_ing : R.string.check_ing);

                loadingDialog = LoadingDialog.newInstanceWithMsg(tag + "product-check", checkingHint);
                loadingDialog.showFromActivity(this);
            }

            // Result 1 runs both passes and RESULT_OK runs only the first. An empty first page
            // goes straight to onPassSent, so the dialog still gets its finish event or the second
            // pass starts.
            if (resultCode == 1) {
                secondReUpload = true;
                firstLoop = false;
                offset = 0;
                if (!submitStockTaking()) {
                    onPassSent(tag + "product-check");
                }
            } else if (resultCode == Activity.RESULT_OK) {
                secondReUpload = false;
                firstLoop = false;
                offset = 0;
                if (!submitStockTaking()) {
                    onPassSent(tag + "product-check");
                }
            }
        }
    }

    /**
     * Draws rows from whatever cursor the current tab set; each row is a display product, with
     * counted values laid over it when the cursor has them.
     */
    class ProductCheckCursorAdapter extends CursorAdapter {

        public ProductCheckCursorAdapter(Context context, Cursor c, boolean autoRequery) {
            super(context, c, autoRequery);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = mInflater.inflate(R.layout.adapter_check_list, parent, false);
            CheckProductListActivity.ProductCheckCursorAdapter.ViewHolder viewHolder = new CheckProductListActivity.ProductCheckCursorAdapter.ViewHolder(view);
            view.setTag(viewHolder);
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            Product product = productDataSource.readDisplayProduct(cursor);

            int updateStockIndex = cursor.getColumnIndex("updateStock");
            // When updateStock is missing (index -1) or null, qty is cleared so the row shows no
            // counted quantity.
            if (updateStockIndex > -1 && !cursor.isNull(updateStockIndex)) {
                BigDecimal updateStock = NumberUtils.parseOrZero(cursor.getString(updateStockIndex));
                product.setQty(updateStock);
                product.setProductUnitName(cursor.getString(cursor.getColumnIndex("productUnitName")));
                product.setProductUnitUid(cursor.getLong(cursor.getColumnIndex("productUnitUid")));
                product.setRemarks(cursor.getString(cursor.getColumnIndex("remarks")));
                Logger.debug("realStock = " + cursor.getString(cursor.getColumnIndex("realStock")));
            } else {
                product.setQty(null);
            }

            CheckProductListActivity.ProductCheckCursorAdapter.ViewHolder viewHolder = (CheckProductListActivity.ProductCheckCursorAdapter.ViewHolder) view.getTag();
            // Rebinding is skipped when the holder already shows this same Product object.
            if (viewHolder.product != product) {
                viewHolder.bindProduct(product);
            }
        }

        /**
         * Reads the activity's tab views directly, so what a row shows follows the tab that is
         * selected when it is bound.
         */
        class ViewHolder {
            @Bind(R.id.name_tv)
            TextView nameTv;
            @Bind(R.id.original_stock_tv)
            TextView originalStockTv;
            @Bind(R.id.stock_tv)
            TextView stockTv;

            Product product;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }

            void bindProduct(Product p) {
                SdkProduct sdkProduct = p.getSdkProduct();

                nameTv.setText(sdkProduct.getName());

                BigDecimal stock = sdkProduct.getStock();
                BigDecimal updateStock = p.getQty();

                String unitName = p.getProductUnitName();
                // A missing unit name becomes an empty string so the stock text does not read
                // "null".
                if (unitName == null) {
                    unitName = "";
                }
                String originUnitName = "";
                SdkProductUnit originUnit = sdkProduct.getBaseUnit();
                if (originUnit != null) {
                    originUnitName = originUnit.getSyncProductUnit().getName();
                }

                // The correct tab shows only the counted stock with its counted unit. The error
                // tab shows book stock in the base unit, struck through with del_line, above the
                // counted stock. The not-checked tab shows book stock, or a masked value without
                // the permission.
                if (stockCorrectTv.isSelected()) {
                    originalStockTv.setText("");
                    stockTv.setText(getString(R.string.adapter_stock, NumberUtils.formatDefault(updateStock) + unitName));
                } else if (stockErrorTv.isSelected()) {
                    originalStockTv.setText(getString(R.string.adapter_stock, NumberUtils.formatDefault(stock) + originUnitName));
                    originalStockTv.setBackgroundResource(R.drawable.del_line);
                    stockTv.setText(getString(R.string.adapter_stock, NumberUtils.formatDefault(updateStock) + unitName));
                } else if (stockHasNotCheckTv.isSelected()) {
                    if (checkStockMode) {
                        originalStockTv.setText(getString(R.string.adapter_stock, NumberUtils.formatDefault(stock) + originUnitName));
                    } else {
                        originalStockTv.setText(getString(R.string.adapter_stock, "***"));
                    }
                    // Clears the del_line strike-through background that the error tab sets.
                    originalStockTv.setBackgroundColor(ViewHelper.getColor(R.color.transparent));
                    originalStockTv.setEnabled(true);
                    stockTv.setText("");
                }

                // Stored so bindView can tell when the same object comes back.
                product = p;
            }
        }
    }
}
