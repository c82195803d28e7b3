/*
 * Shows the products of one category, plus its sub-categories, in a list with a checked tab and a
 * not-checked tab. The "from" intent extra picks which DAO supplies each tab's cursor and the two
 * counts. onCreate reads the plan and category, builds the category uid list and array, and routes
 * item clicks to the batch, set-product or product check screens. shouldInit counts on a
 * background thread and opens the checked tab; for from 2 it first clears the summary table and
 * pages summary data from the server, 500 items at a time, through onHttpRespond. Certain refresh
 * events show a single warning that closes the page with result 1, deferred until the page is
 * resumed.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.multiCheck;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.sync.entity.SyncStockTakingItem;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlan;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog;
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingSession;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.customer.StockTakingRequest;
import cn.valririo.www.database.DatabaseHelper;
import cn.valririo.www.database.ProductDb;
import cn.valririo.www.database.StockTakingCheckDao;
import cn.valririo.www.database.TempParticipantStockTakingDao;
import cn.valririo.www.database.TempStockTakingAdjustDao;
import cn.valririo.www.database.TempSummaryStockTakingDao;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkProductCK;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkProduct;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

// Lists the products of a category (including its sub-categories),
// split into checked and not-checked products.
public class CheckCtgProductActivity extends BaseActivity {

    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_iv)
    ImageView rightIv;
    @Bind(R.id.has_checked_tv)
    TextView hasCheckedTv;
    @Bind(R.id.has_not_checked_tv)
    TextView hasNotCheckedTv;
    @Bind(R.id.product_ls)
    ListView productLs;
    @Bind(R.id.status_ll)
    LinearLayout statusLl;
    @Bind(R.id.status_dv)
    View statusDv;
    // 记录跳到明细页面是否改变了结果
    private boolean resultChanged = false;
    /**
     * Selects the data source. 0 and 4 read product_check for the current participant, 1 and 3 use
     * checkItemManager, 2 and 6 use the summary DAO, and 5 uses the adjust DAO and hides the tabs.
     */
    private int from = 0;
    private SyncStockTakingPlan plan;
    private SdkCategoryOption categoryOption;

    private Cursor productCursor;
    private ProductCheckCursorAdapter productAdapter;

    private long categoryUid;
    private long totalCount;
    private long checkedCount;
    private long notCheckedCount;
    // 当前分类，包含子类
    private long[] categoryUids;

    /**
     * Offset of the next summary page request; it grows by 500 for each full page received.
     */
    private int startOffset;

    private TempSummaryStockTakingDao stockTakingItemManager = TempSummaryStockTakingDao.getInstance();
    private StockTakingCheckDao productCheckManager = StockTakingCheckDao.getInstance();
    private TempParticipantStockTakingDao checkItemManager = TempParticipantStockTakingDao.getInstance();
    private TempStockTakingAdjustDao checkProductManager = TempStockTakingAdjustDao.getInstance();

    /**
     * Index 0 is the category itself, followed by any child category uids.
     */
    private List<Long> categoryUidList = new ArrayList<>();

    // 如果遇到刷新事件，这个设置为true，退出该页面时，将结果设置为1，可刷新之前的页面
    private boolean updateWarningShown = false;
    private long pendingCount = 0;
    /**
     * Set when a refresh event arrives while the page is not resumed; cleared and acted on in
     * onResume.
     */
    private boolean refreshPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_ctg_products);
        ButterKnife.bind(this);
        registerBus();

        // Defaults to 0 when the extra is absent, which behaves like the product_check mode.
        from = getIntent().getIntExtra("from", 0);

        plan = (SyncStockTakingPlan) getIntent().getSerializableExtra("plan");
        categoryOption = (SdkCategoryOption) getIntent().getSerializableExtra("ctgOption");
        String displayName = categoryOption.geteShopDisplayName();
        if (!StringUtils.isNullOrEmpty(displayName)) {
            titleTv.setText(displayName);
        } else {
            titleTv.setText(categoryOption.getSdkCategory().getName());
        }
        categoryUid = categoryOption.getSdkCategory().getUid();
        categoryUidList.add(0, categoryUid);
        // 包含子分类
        if (categoryOption.getSdkCategory().getParentUid() != 0) {
            List<Long> ctgList = ProductDb.getInstance().getAllChildCategoryUids(categoryUid);
            categoryUidList.addAll(ctgList);
        }
        // Array copy for the DAO calls that take long[]; for example, category 7 with children 8
        // and 9 gives [7, 8, 9].
        categoryUids = new long[categoryUidList.size()];
        for (int i = 0; i < categoryUidList.size(); i++) {
            categoryUids[i] = categoryUidList.get(i);
        }

        productLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Product product = null;
                // In the batch modes the row id goes to the batch screen with mode 2 for from 5
                // and 0 otherwise, but only when the row view carries a non-empty batch_no tag;
                // the click ends here either way.
                if(from == 1 || from == 2 || from == 3 || from == 5 || from == 6) {
                    // 进入批次详情
                    int mode = 0;
                    if(from == 5) {
                        mode = 2;
                    }
                    String syncUid = (String) view.getTag(R.id.batch_no);
                    if(StringUtils.isNotEmpty(syncUid)) {
                        ActivityLauncher.openCheckBatchProduct(CheckCtgProductActivity.this, id, mode);
                    }
                    return;
                }
                // On the checked tab the row id is a product_check id; on the not-checked tab it
                // is a product uid. A row that no longer matches is ignored.
                if (hasCheckedTv.isSelected()) {
                    List<SdkProductCK> productCKs = productCheckManager.queryAllChecks("id=?", new String[]{id + ""});
                    if (ListUtil.isNotEmpty(productCKs)) {
                        product = productCKs.get(0).convertToProduct();
                    } else {
                        return;
                    }
                } else {
                    List<SdkProduct> sdkProducts = ProductDb.getInstance().queryProducts("uid=?", new String[]{id + ""});
                    if (ListUtil.isNotEmpty(sdkProducts)) {
                        product = new Product(sdkProducts.get(0), null);
                    } else {
                        return;
                    }
                }

                // Set products open their own screen instead of the count entry screen.
                if (product.getSdkProduct().getIsCaseProduct() == 1) {
                    // 套餐
                    ActivityLauncher.openIsCaseProduct(CheckCtgProductActivity.this, product);
                } else {
                    openProductCheck(product, position);
                }
            }
        });
    }

    /**
     * Detaches the adapter before closing, so the list never reads a closed cursor; the cursor is
     * closed only if still open.
     */
    private void releaseCursor() {
        productLs.setAdapter(null);
        if (productCursor != null && !productCursor.isClosed()) {
            productCursor.close();
            productCursor = null;
        }
    }

    private void loadCheckCounts() {
        // Counts run off the UI thread; the count fields are written by the worker and read in the
        // posted UI runnable afterwards.
        new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoadingRes(R.string.data_progressing);
                    }
                });

                // Counts are recalculated from scratch on every call
                totalCount = 0;
                checkedCount = 0;
                // The total sums each category separately, so it covers the category and every
                // child in the list.
                for (long ctgUid : categoryUidList) {
                    totalCount += ProductDb.getInstance().countProductsInCategory(ctgUid, false);
                }

                if (from == 0 || from == 4) {
                    for (long ctgUid : categoryUidList) {
                        // Each category uid is matched against the syncUid column, filtered by
                        // plan and current participant.
                        checkedCount += DatabaseHelper.countRows("product_check", "syncUid=? AND planUid=? AND participantUid=? ", new String[]{ctgUid + "", plan.getUid() + "", StockTakingSession.participant.getUid() + ""});
                    }
                } else if (from == 1 || from == 3) {
                    for (long ctgUid : categoryUidList) {
                        checkedCount += checkItemManager.countByCategory(ctgUid);
                    }
                } else if (from == 2) {
                    // This count is not limited to the page's categories, unlike from 6, which
                    // passes categoryUids.
                    checkedCount = stockTakingItemManager.countByCompareType(2);
                } else if (from == 6) {
                    checkedCount = stockTakingItemManager.countByStockCompare(2, categoryUids);
                }

                // For example, 120 products with 45 checked gives labels of 45 checked and 75 not
                // checked.
                notCheckedCount = totalCount - checkedCount;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hasCheckedTv.setText(getString(R.string.title_has_checked, checkedCount));
                        hasNotCheckedTv.setText(getString(R.string.title_has_not_checked, notCheckedCount));
                        hideLoading();
                    }
                });
            }
        }).start();
    }

    @Override
    protected boolean shouldInit() {
        // Mode 5 hides the tab bar and its divider and loads no counts.
        if (from == 5) {
            statusLl.setVisibility(View.GONE);
            statusDv.setVisibility(View.GONE);
        } else if (from == 0
                || from == 1
                || from == 3
                || from == 4
                || from == 6) {
            loadCheckCounts();
        }

        // performClick runs onViewClicked through the bound listener. Mode 2 fills the list only
        // after the summary download finishes.
        if (from == 1 || from == 0 || from == 3 || from == 4 || from == 5 || from == 6) {
            hasCheckedTv.performClick();
        } else if (from == 2) {
            // Emptying the table first keeps rows from an earlier download out of the new page
            // sequence.
            stockTakingItemManager.clear();
            loadSummaryData(plan.getUid());
            showLoadingDefault();
        }
        return super.shouldInit();
    }

    /**
     * Requests one page of up to 500 summary items starting at startOffset, for categoryUid only.
     * The handler tag lets onHttpRespond pick up the reply.
     */
    private void loadSummaryData(long planUid) {
        List<Long> categoryUids = new ArrayList<>(1);
        categoryUids.add(categoryUid);
        StockTakingRequest.summarizeTakingData(tag, planUid, startOffset, 500, categoryUids);
        addHandlerTag(tag + "summaryTakingDataAsTakingItems");
        showLoadingDefault();
    }

    @Override
    protected void onDestroy() {
        // Closes the open cursor so it does not outlive the activity.
        releaseCursor();
        super.onDestroy();
    }

    @OnClick({R.id.has_checked_tv, R.id.has_not_checked_tv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.has_checked_tv:
                hasNotCheckedTv.setSelected(false);
                hasCheckedTv.setSelected(true);

                // The previous tab's cursor is closed before a new one replaces it.
                releaseCursor();
                boolean arrowMode = true;
                if (from == 0 || from == 4) {
                    // Builds a quoted IN list, for example uids 7 and 8 become '7','8' after the
                    // trailing comma is removed.
                    StringBuilder categories = new StringBuilder(64);
                    for (long ctgUid : categoryUidList) {
                        categories.append("'").append(ctgUid).append("',");
                    }
                    if (categories.length() > 0) {
                        categories.deleteCharAt(categories.length() - 1);
                    }
                    String selection = "syncUid IN  (" + categories + ") AND planUid=? AND participantUid=?";
                    productCursor = productCheckManager.queryCheckCursor(selection,
                            new String[]{plan.getUid() + "", StockTakingSession.participant.getUid() + ""});
                    // Only the product_check modes show rows without the arrow.
                    arrowMode = false;
                } else if (from == 1 || from == 3) {
                    productCursor = checkItemManager.queryByCategories(categoryUidList);
                } else if (from == 2 || from == 6) {
                    productCursor = stockTakingItemManager.queryByStockCompare(2, categoryUids);
                } else if (from == 5) {
                    productCursor = checkProductManager.queryByCategoryUids(categoryUidList);
                }

                productAdapter = new ProductCheckCursorAdapter(this, productCursor, false);
                productAdapter.setArrowMode(arrowMode);
                if (from == 5) {
                    // Mode 5 rows use stock mode 1 in the adapter.
                    productAdapter.setStockMode(1);
                }
                productLs.setAdapter(productAdapter);
                break;

            case R.id.has_not_checked_tv:
                hasCheckedTv.setSelected(false);
                hasNotCheckedTv.setSelected(true);

                releaseCursor();
                // Each mode's not-checked query takes the whole category uid list.
                if (from == 0 || from == 4) {
                    productCursor = productCheckManager.queryProductsForPlan(categoryUidList, plan.getUid(), StockTakingSession.participant.getUid());
                } else if (from == 1 || from == 3) {
                    productCursor = checkItemManager.queryUnplannedProducts(categoryUidList);
                } else if (from == 2 || from == 6) {
                    productCursor = stockTakingItemManager.queryUncountedProducts(categoryUidList, false);
                }
                productAdapter = new ProductCheckCursorAdapter(this, productCursor, false);
                productLs.setAdapter(productAdapter);
                break;
        }
    }

    @Override
    public void onTitleLeftClick(View v) {
        // RESULT_OK tells the caller that a check was saved on this page, so it can refresh.
        if (resultChanged) {
            setResult(Activity.RESULT_OK);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back behaves like the title's left button: it sets the same result and finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (resultChanged) {
                setResult(Activity.RESULT_OK);
            } else {
                setResult(Activity.RESULT_CANCELED);
            }
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A confirmed count saves the returned product into product_check for this plan and
        // participant, recounts, and reloads the current tab by clicking it again, which reopens
        // the cursor so the saved row shows.
        if (requestCode == PopMultiCheckActivity.Companion.getRequestCode()) {
            if (resultCode == Activity.RESULT_OK) {
                Product product = (Product) data.getSerializableExtra("product");
                productCheckManager.saveProduct(product, plan.getUid(), StockTakingSession.participant.getUid());

                loadCheckCounts();
                if (hasCheckedTv.isSelected()) {
                    hasCheckedTv.performClick();
                } else {
                    hasNotCheckedTv.performClick();
                }
                resultChanged = true;
            }
        }
    }

    private void openProductCheck(Product product, int position) {
        ActivityLauncher.openMultiCheckWithBatchNull(this, product, position, from);
    }

    // Shows the update warning that was deferred while the page was not resumed
    @Override
    protected void onResume() {
        super.onResume();
        if (refreshPending) {
            refreshPending = false;
            showUpdateWarning();
        }
    }

    /**
     * Shows the warning once per activity; every way of closing the dialog sets result 1 and
     * finishes, which signals the calling page to refresh.
     */
    private void showUpdateWarning() {
        if (updateWarningShown) {
            return;
        }
        updateWarningShown = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WarningDialog dialog = WarningDialog.newInstanceWithMessageRes(R.string.check_update_warning);
                dialog.setSingleButton(true);
                dialog.setCallback(new BaseDialogFragment.DialogCallback() {
                    @Override
                    public void onCancelled() {
                        setResult(1);
                        finish();
                    }

                    @Override
                    public void onResult(Intent data) {
                        setResult(1);
                        finish();
                    }

                    @Override
                    public void onDismissed() {
                        setResult(1);
                        finish();
                    }
                });
                dialog.showFromActivity(CheckCtgProductActivity.this);
            }
        });
    }

    @Subscribe
    public void onRefreshEvent(RefreshEvent refreshEvent) {
        int type = refreshEvent.getType();
        Logger.debug("onRefreshEvent type = " + type);
        if (isFinishing()) {
            return;
        }

        // Only event types 10, 11, 16 and 17 trigger the warning; other types are only logged.
        if (type == 10 || type == 11 ||
                type == 16 || type == 17) {
            Logger.debug("onRefreshEvent currentFragment = " + currentFragment);
            if (resumed) {
                showUpdateWarning();
            } else {
                // The warning waits for onResume so a dialog is not shown while the page is in the
                // background.
                refreshPending = true;
            }
        }
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData respond) {
        // Replies are matched by substring of the tag registered in loadSummaryData.
        if (respond.getTag().contains("summaryTakingDataAsTakingItems")) {
            if (respond.isSuccess()) {
                // Items are inserted on a worker thread; paging decisions go back to the UI
                // thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        SyncStockTakingItem[] items = (SyncStockTakingItem[]) respond.getResult();
                        TempSummaryStockTakingDao.getInstance().insertItems(items);
                        final int count = items.length;
                        System.gc();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A full page of 500 means more may remain, so offsets go 0, 500,
                                // 1000 and so on. A shorter page, for example 320 items, ends
                                // paging. If the total is an exact multiple of 500, a final empty
                                // page ends it.
                                if (count == 500) {
                                    startOffset += 500;
                                    loadSummaryData(plan.getUid());
                                } else {
                                    // After the last page, counts are computed and the checked tab
                                    // is loaded from the filled table.
                                    hideLoading();
                                    loadCheckCounts();
                                    hasCheckedTv.performClick();
                                }
                            }
                        });
                    }
                }).start();
            } else {
                // On failure, paging stops and the server's error message is shown.
                hideLoading();
                sendMessage(respond.getAllErrorMessage());
            }
        }
    }
}
