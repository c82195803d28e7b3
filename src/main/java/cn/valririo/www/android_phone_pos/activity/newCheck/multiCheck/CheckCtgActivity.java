/*
 * Screen that lists the categories of a stock-taking plan with per-category and overall progress,
 * where tapping a category opens its check or its subcategory picker. The launch extra "from" sets
 * mode, which selects the count source, the category list, the title and the stock table. On init,
 * counts are computed on a worker thread and populateList then builds the adapter and summary row
 * on the UI thread. Refresh events from the bus either show an update warning at once or defer it
 * to onResume, and the warning always finishes the screen with result 1.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.multiCheck;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog;
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingSession;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.database.CashierDao;
import cn.valririo.www.database.ProductDb;
import cn.valririo.www.database.StockTakingCheckDao;
import cn.valririo.www.database.TempParticipantStockTakingDao;
import cn.valririo.www.database.TempSummaryStockTakingDao;
import cn.valririo.www.database.TempStockTakingAdjustDao;
import cn.valririo.www.log.Logger;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCategoryOption;

import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import me.grantland.widget.AutofitTextView;

/**
 * 分类盘点页。
 * Category Stock Take Activity.
 * 展示盘点计划的分类，用户逐分类盘点。
 * Displays stock take plan categories for user to check by category.
 */
public class CheckCtgActivity extends BaseActivity {

    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_iv)
    ImageView rightIv;
    @Bind(R.id.lv)
    ListView lv;
    @Bind(R.id.name_tv)
    TextView nameTv;
    @Bind(R.id.check_progress_tv)
    TextView checkProgressTv;
    @Bind(R.id.arrow_iv)
    ImageView arrowIv;

    private CheckCategoryAdapter adapter;

    /** 分类盘点统计数量 / Category check count map */
    private HashMap<Long, Integer> categoryCounts;
    /**
     * Holds the subcategories of the last tapped category with that category at index 0;
     * onActivityResult indexes into it when the picker returns.
     */
    private List<SdkCategoryOption> pendingSubCategories;

    /**
     * Set after a check screen returns OK, so leaving reports RESULT_OK to the caller.
     */
    private boolean dataChanged = false;
    /**
     * 0 and 4 count plan checks, 1 to 3 count participant rows, and 5 counts adjustment rows.
     */
    private int mode = 0;
    /**
     * Keeps the update warning to a single showing, even when several refresh events arrive.
     */
    private boolean updateDialogShown = false;
    /** 恢复界面时需显示更新提示 / Show update warning when resumed */
    private boolean pendingRefresh = false;

    /**
     * 盘点分类已盘商品数据更新
     * Recalculate check progress for each category
     */
    private void computeCounts() {
        // Each count covers the category, its direct children, and all descendants of each child.
        // For example, own 5 plus a child with 3 whose descendants hold 4 gives 12. Modes outside
        // 0 to 5 leave the value null.
        categoryCounts = new HashMap<>(StockTakingSession.categoryOptions.size());
        for (SdkCategoryOption sco : StockTakingSession.categoryOptions) {
            long ctgUid = sco.getSdkCategory().getUid();
            List<SdkCategoryOption> childs = RamStatic.shared.getCategoryOptions(ctgUid, false);
            Integer cnt = null;
            if (mode == 1 || mode == 2 || mode == 3) {
                cnt = TempParticipantStockTakingDao.getInstance().countByCategory(ctgUid);
                if (ListUtil.isNotEmpty(childs)) {
                    for (SdkCategoryOption child : childs) {
                        cnt += TempParticipantStockTakingDao.getInstance().countByCategory(child.getCategoryUid());
                        List<Long> childrenOfChildren = ProductDb.getInstance().getAllChildCategoryUids(child.getSdkCategory().getUid());
                        if (ListUtil.isNotEmpty(childrenOfChildren)) {
                            for (long coc : childrenOfChildren) {
                                cnt += TempParticipantStockTakingDao.getInstance().countByCategory(coc);
                            }
                        }
                    }
                }
            } else if (mode == 0 || mode == 4) {
                // The same plan, participant and final argument 2 are passed for the parent, each
                // child and each descendant, so all levels are counted alike.
                cnt = StockTakingCheckDao.getInstance().countChecks(ctgUid, StockTakingSession.plan.getUid(), StockTakingSession.participant.getUid(), 2);
                if (ListUtil.isNotEmpty(childs)) {
                    for (SdkCategoryOption child : childs) {
                        int cntChild = StockTakingCheckDao.getInstance().countChecks(child.getCategoryUid(), StockTakingSession.plan.getUid(), StockTakingSession.participant.getUid(), 2);
                        cnt += cntChild;
                        List<Long> childrenOfChildren = ProductDb.getInstance().getAllChildCategoryUids(child.getSdkCategory().getUid());
                        if (ListUtil.isNotEmpty(childrenOfChildren)) {
                            for (long coc : childrenOfChildren) {
                                cnt += StockTakingCheckDao.getInstance().countChecks(coc, StockTakingSession.plan.getUid(), StockTakingSession.participant.getUid(), 2);
                            }
                        }
                    }
                }
            } else if (mode == 5) {
                cnt = TempStockTakingAdjustDao.getInstance().countByCategory(ctgUid);
                if (ListUtil.isNotEmpty(childs)) {
                    for (SdkCategoryOption child : childs) {
                        cnt = cnt + TempStockTakingAdjustDao.getInstance().countByCategory(child.getCategoryUid());
                        List<Long> childrenOfChildren = ProductDb.getInstance().getAllChildCategoryUids(child.getSdkCategory().getUid());
                        if (ListUtil.isNotEmpty(childrenOfChildren)) {
                            for (long coc : childrenOfChildren) {
                                cnt = cnt + TempStockTakingAdjustDao.getInstance().countByCategory(coc);
                            }
                        }
                    }
                }
            }

            // Keys are the uids of all session category options, including a virtual one if
            // present, which populateList checks for.
            categoryCounts.put(ctgUid, cnt);
        }
    }

    /**
     * 异步加载Count
     * Load counts asynchronously
     */
    private void loadCountsAsync() {
        // computeCounts runs its database queries off the UI thread; populateList hands the view
        // work back with runOnUiThread, which also hides this loading indicator.
        showLoadingRes(R.string.data_progressing);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                computeCounts();
                populateList();
            }
        });
        thread.start();
    }

    /** 跳转盘点 / Navigate to stock check */
    private void openCheck(SdkCategoryOption categoryOption) {
        ActivityLauncher.openCheckCtgProduct(this, mode, categoryOption, StockTakingSession.plan);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A restored instance stops here, so it does not set the layout, bind views or register
        // with the bus.
        if (restored) {
            return;
        }

        setContentView(R.layout.activity_check_ctg_progress);
        ButterKnife.bind(this);
        registerBus();

        mode = getIntent().getIntExtra("from", 0);
        if (mode == 0 || mode == 4) {
            titleTv.setText(R.string.choose_check_category);
        } else if (mode == 1 || mode == 2 || mode == 3) {
            long participantuid = getIntent().getLongExtra("participantUid", 0);
            // The participant uid from the extras is looked up as a cashier to put their name in
            // the title; if none is found, the title is left as it was.
            ArrayList<SdkCashier> havePlans = CashierDao.getInstance().query("uid=?", new String[]{participantuid + ""});

            if (ListUtil.isNotEmpty(havePlans)) {
                titleTv.setText(getString(R.string.title_check_history, havePlans.get(0).getName()));
            }
        } else if (mode == 5) {
            titleTv.setText(R.string.check_patch_and_adjust);
        }

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SdkCategoryOption selectedCategoryOption = null;
                // These branches pick the same list that populateList gives the adapter for each
                // mode, so the tapped position indexes the row's category. The adapter has already
                // removed the virtual entry from that shared list.
                if (mode == 0 || mode == 1 || mode == 5) {
                    selectedCategoryOption = StockTakingSession.categoryOptions.get(position);
                } else {
                    selectedCategoryOption = StockTakingSession.selectedCategoryOptions.get(position);
                }

                long ctgUid = selectedCategoryOption.getSdkCategory().getUid();
                pendingSubCategories = RamStatic.shared.getCategoryOptions(ctgUid, false);
                if (ListUtil.isNotEmpty(pendingSubCategories)) {
                    // Putting the tapped category first lets the picker offer it next to its
                    // children; the returned defaultPosition indexes this combined list.
                    pendingSubCategories.add(0, selectedCategoryOption);
                    ActivityLauncher.openMultiCheckSubCategory(CheckCtgActivity.this, pendingSubCategories, mode);
                } else {
                    openCheck(selectedCategoryOption);
                }
            }
        });
    }

    @Override
    protected boolean shouldInit() {
        // Counts are loaded each time the base class calls shouldInit, before its own result is
        // returned.
        loadCountsAsync();
        return super.shouldInit();
    }

    public void populateList() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                // mode:2,3,4情况下,使用外面传来的categoryOptions,其它情况下mode:0,1,5使用全部categoryOptions
                if (mode == 2 || mode == 3 || mode == 4) {
                    adapter = new CheckCategoryAdapter(CheckCtgActivity.this, StockTakingSession.selectedCategoryOptions, categoryCounts, true, mode);
                } else {
                    adapter = new CheckCategoryAdapter(CheckCtgActivity.this, StockTakingSession.categoryOptions, categoryCounts, true, mode);
                }
                lv.setAdapter(adapter);

                Integer allCount = 0;
                Long productCount = 0L;
                BigDecimal checkQA[];
                List<Long> allCategoryCodes = new ArrayList<>();
                String table = "tempParticipantStockTaking";
                String TEMP = getString(R.string.check_item_cnt_str);
                if (mode == 5) {
                    table = "tempSummaryStockTakingAdjust";
                    TEMP = getString(R.string.check_patch);
                }
                // When the map holds the virtual category, the summary shows that category's
                // count, product total and stock sums instead of adding up the listed categories.
                if (categoryCounts.containsKey(-999L)) {
                    allCount = categoryCounts.get(-999L);
                    productCount = StockTakingSession.categoryProductCounts.get(-999L);
                    checkQA = TempSummaryStockTakingDao.getInstance().sumStocks(table, new Long[]{-999L});
                } else {
                    // Each listed category adds its subtree uids to one array for a single stock
                    // sum, and its subtree count and product total from the session helper.
                    for (SdkCategoryOption option : adapter.getCategories()) {
                        long ctgUid = option.getSdkCategory().getUid();
                        // 统计分类及其下级分类 / Include the category and its subcategories
                        allCategoryCodes.addAll(Arrays.asList(SdkCategoryOption.getSubCtgUids(ctgUid)));
                        Long[] multiCheckConutAndProductCount = StockTakingSession.calcCategoryCounts(categoryCounts, ctgUid);
                        allCount += multiCheckConutAndProductCount[0].intValue();
                        productCount += multiCheckConutAndProductCount[1];
                    }
                    checkQA = TempSummaryStockTakingDao.getInstance().sumStocks(table, allCategoryCodes.toArray(new Long[]{}));
                }
                
                // Users without this permission see "***" for the total amount, as in each row.
                boolean editBankNumber = RamStatic.hasAuth(1369619075620456481L);
                checkProgressTv.setText(Html.fromHtml(getString(R.string.check_progress_info, allCount, productCount,
                        checkQA[0], editBankNumber ? checkQA[1] : "***", TEMP, TEMP)));

                nameTv.setText(R.string.check_progress_sum_str);
                // The arrow is hidden on the summary row; it is not tappable like the rows in the
                // list.
                arrowIv.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 104 is the subcategory picker: on OK, the chosen entry of pendingSubCategories is opened
        // for checking.
        if (requestCode == 104) {
            if (resultCode == RESULT_OK) {
                int position = data.getIntExtra("defaultPosition", 0);
                openCheck(pendingSubCategories.get(position));
            }
        } else if (requestCode == 98) {
            // 98 is the check screen: OK marks data as changed and recounts, while result 1 clears
            // any deferred warning and passes 1 back to this screen's caller.
            if (resultCode == RESULT_OK) {
                dataChanged = true;
                loadCountsAsync();
            } else if (resultCode == 1) {
                pendingRefresh = false;
                setResult(1);
                finish();
            }
        }
    }

    @Override
    public void onTitleLeftClick(View v) {
        // Leaving through the title button reports whether any check returned OK while this screen
        // was open, the same as the back key below.
        if (dataChanged) {
            setResult(RESULT_OK);
        }
        else {
            setResult(RESULT_CANCELED);
        }

        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (dataChanged) {
                setResult(RESULT_OK);
            } else {
                setResult(RESULT_CANCELED);
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 处理返回更新数据的情况
        if (pendingRefresh) {
            pendingRefresh = false;
            showUpdateWarning();
        }
    }

    /**
     * 显示数据更新警告弹窗
     * Shows data update warning dialog
     */
    private void showUpdateWarning() {
        // The flag is set before posting, so a second call made before the dialog appears does
        // nothing.
        if (updateDialogShown) return;
        updateDialogShown = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WarningDialog dialog = WarningDialog.newInstanceWithMessageRes(R.string.check_update_warning);
                dialog.setSingleButton(true);
                // Confirming, cancelling and dismissing all finish with result 1, so the user
                // cannot stay on data marked out of date.
                dialog.setCallback(new BaseDialogFragment.DialogCallback() {
                    @Override
                    public void onCancelled() {
                        CheckCtgActivity.this.setResult(1);
                        CheckCtgActivity.this.finish();
                    }

                    @Override
                    public void onResult(Intent data) {
                        CheckCtgActivity.this.setResult(1);
                        CheckCtgActivity.this.finish();
                    }

                    @Override
                    public void onDismissed() {
                        CheckCtgActivity.this.setResult(1);
                        CheckCtgActivity.this.finish();
                    }
                });
                dialog.showFromActivity(CheckCtgActivity.this);
            }
        });
    }

    @Subscribe
    public void onRefreshEvent(RefreshEvent event) {
        int type = event.getType();
        Logger.log("onRefreshEvent type = " + type);
        if (isFinishing()) {
            return;
        }
        // Only these four event types count as data updates for this screen; other types are
        // logged and ignored.
        if (type == 10
                || type == 11
                || type == 16
                || type == 17) {
            Logger.log("onRefreshEvent currentFragment = " + currentFragment);
            // A resumed screen warns at once; otherwise the warning waits for onResume so the
            // dialog is not shown on a hidden activity.
            if (resumed) {
                showUpdateWarning();
            } else {
                pendingRefresh = true;
            }
        }
    }
}
