/*
 * Shows the summary and finishing step of a stock-taking plan and drives its server calls. On
 * creation it resets local temp tables, then pages summary items, products added after plan
 * creation and, for plan type 1, participant adjustments from the server 500 at a time. Each page
 * is written to local tables off the UI thread before the next page is requested. Every reply
 * arrives in onHttpRespond and is matched by this.tag plus a suffix registered with addHandlerTag,
 * so each request method and its branch there form one step. Plan state lives in the static
 * StockTakingSession, which this class both reads and replaces.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.progress;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.sync.entity.SyncStockTakingItem;
import cn.garravan.valririo.sync.entity.SyncStockTakingItemAdjust;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlan;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanParticipant;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.comm.NetWarningDialog;
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingCommitHelper;
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingSession;
import cn.valririo.www.android_phone_pos.activity.newCheck.multiCheck.CheckCtgActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.StockTakingPlanHelper;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseFragment;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.customer.StockTakingRequest;
import cn.valririo.www.database.DatabaseHelper;
import cn.valririo.www.database.ProductDb;
import cn.valririo.www.database.StockTakingCheckDao;
import cn.valririo.www.database.StockTakingProductBatchItemTable;
import cn.valririo.www.database.ParticipantStockTakingDao;
import cn.valririo.www.database.TempParticipantStockTakingDao;
import cn.valririo.www.database.TempProductDao;
import cn.valririo.www.database.TempSummaryStockTakingDao;
import cn.valririo.www.database.TempStockTakingAdjustDao;
import cn.valririo.www.hardware.receipt.ProductListUpdateEvent;
import cn.valririo.www.http.ExecutorHolder;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.network.NetworkUtil;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkProductCK;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.service.net.PrintService;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.view.StaticListView;
import cn.valririo.www.vo.SdkProduct;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * 盘点汇总Fragment
 */
public class RecheckAndFinishFragment extends BaseFragment {
    /**
     * Singletons fetched once in the constructor. calculator supplies the product count used in
     * the zero-commit message. productCache stores pages of added products. stockItemCache stores
     * summary items, which are paged back out after the plan completes.
     */
    private ProductDb calculator;
    private TempProductDao productCache;
    private TempSummaryStockTakingDao stockItemCache;

    @Bind(R.id.data_ls)
    StaticListView dataLs;
    @Bind(R.id.recheck_top_dv)
    View recheckTopDv;
    @Bind(R.id.recheck_btn)
    Button recheckBtn;
    @Bind(R.id.recheck_ll)
    LinearLayout recheckLl;
    @Bind(R.id.check_bottom_dv)
    View checkBottomDv;
    @Bind(R.id.next_hint_tv)
    TextView nextHintTv;
    @Bind(R.id.check_next_btn)
    Button checkNextBtn;
    @Bind(R.id.check_text_bottom_ll)
    LinearLayout checkTextBottomLl;
    @Bind(R.id.check_ll)
    RelativeLayout checkLl;
    @Bind(R.id.direct_commit_dv)
    View directCommitDv;
    @Bind(R.id.direct_commit_btn)
    Button directCommitBtn;
    @Bind(R.id.direct_commit_ll)
    LinearLayout directCommitLl;
    @Bind(R.id.zero_commit_dv)
    View zeroCommitDv;
    @Bind(R.id.zero_commit_btn)
    Button zeroCommitBtn;
    @Bind(R.id.zero_commit_ll)
    LinearLayout zeroCommitLl;
    @Bind(R.id.finish_bottom_rl)
    RelativeLayout finishBottomRl;
    @Bind(R.id.detail_tv)
    TextView detailTv;
    @Bind(R.id.arrow_iv)
    ImageView arrowIv;
    @Bind(R.id.lack_hint_tv)
    TextView lackHintTv;
    @Bind(R.id.lack_status_tv)
    TextView lackStatusTv;

    /**
     * Selects the five-row layouts and click maps over the three-row ones; the only assignment in
     * this class sets it to true in onCreateView.
     */
    private boolean ctgMode;

    /**
     * Set only by showLoadingDialog during a commit, and dismissed when that commit fails with a
     * network-level error.
     */
    private LoadingDialog loadingDialog;
    /**
     * Copied from the confirm screen's result; when true, a successful completion queues a print
     * job for each page of products.
     */
    private boolean checked;
    /**
     * Chooses the completion mode sent to the server: 2 when true, 1 when false.
     */
    private boolean zeroCommit;

    /**
     * Filled by showSummary from StockTakingPlanHelper.getSummaryStats. Following the overview
     * labels, index 0 is the store or category total, 1 this_check_total_num, 2 stock_check_more,
     * 3 stock_check_less and 4 stock_check_lack; index 5 only goes to SummaryAdapter. It is null
     * until the first showSummary, so showSummaryView, showOverview and both click listeners
     * depend on that call having run.
     */
    private long[] summaryCounts;

    /**
     * The type 4 child plan, found in initPlanState or through createPlan; null means none exists
     * yet, and then the recheck button creates one.
     */
    private SyncStockTakingPlan recheckPlan;

    /**
     * One offset shared by the three page loops (summary items, added products, adjustments). They
     * run one after another and each starts from 0, so two loops must never be in flight together.
     */
    private int startOffset;
    /**
     * Creation time sent with createPlan; the queryUnCompletePlan branch finds the new child plan
     * by comparing its formatted creation date with this value.
     */
    private Date dateTime;
    /**
     * Participant whose adjustments are paged and who is passed to CheckCtgActivity;
     * queryParticipantStockTaking sets it.
     */
    private long participantUid;

    public static RecheckAndFinishFragment newInstance() {
        return new RecheckAndFinishFragment();
    }

    public RecheckAndFinishFragment() {
        calculator = ProductDb.getInstance();
        productCache = TempProductDao.getInstance();
        stockItemCache = TempSummaryStockTakingDao.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views must be bound before initPlanState touches them. The bus must be registered before
        // loadStockTakingData, because its replies reach onHttpRespond as Otto subscriptions.
        rootView = inflater.inflate(R.layout.fragment_recheck_and_finish, container, false);
        ButterKnife.bind(this, rootView);
        registerBus();

        ctgMode = true;
        dataLs.setOnItemClickListener(summaryItemClickListener);

        initPlanState();

        loadStockTakingData();
        return rootView;
    }

    /**
     * Decides whether the recheck row is shown and sets StockTakingSession.scopeLoaded. Only plan
     * types 1 and 2 get the row. For those types, scopeLoaded ends false when a type 4 child has
     * status 20, or when there is no child but the plan reports adjustment data; otherwise it is
     * true. Any other type gets scopeLoaded false, an empty hint and an enabled Next button at
     * once.
     */
    private void initPlanState() {
        if (StockTakingSession.plan.getPlanType() == 2 || StockTakingSession.plan.getPlanType() == 1) {
            recheckTopDv.setVisibility(View.VISIBLE);
            recheckLl.setVisibility(View.VISIBLE);

            List<SyncStockTakingPlan> plans = StockTakingSession.plan.getChildrenPlans();
            if (ListUtil.isNotEmpty(plans)) {
                // The loop has no break, so when several type 4 children exist the last one in the
                // list wins.
                for (SyncStockTakingPlan plan : plans) {
                    //找到创建补差盘点
                    if (plan.getPlanType() == 4) {
                        recheckPlan = plan;
                    }
                }
            }
            StockTakingSession.scopeLoaded = true;

            if (recheckPlan != null) {
                if (recheckPlan.getStatus() == 20) {
                    StockTakingSession.scopeLoaded = false;
                }
            } else {
                // A null count is treated like zero and leaves scopeLoaded true.
                Long adjustNum = StockTakingSession.plan.getAdjustDataCount();
                if (adjustNum != null && adjustNum > 0) {
                    StockTakingSession.scopeLoaded = false;
                }
            }

            updateButtons();
        } else {
            recheckTopDv.setVisibility(View.GONE);
            recheckLl.setVisibility(View.GONE);
            StockTakingSession.scopeLoaded = false;

            nextHintTv.setText("");
            checkNextBtn.setEnabled(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        // Result of the commit confirm screen. The commit is posted to the list's queue and
        // checked again with isViewReady, so it runs only while the view still exists. A missing
        // "checked" extra counts as true.
        if (requestCode == 195) {
            if (resultCode == Activity.RESULT_OK) {
                dataLs.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isViewReady()) {
                            boolean checked = data.getBooleanExtra("checked", true);
                            commitWithChecked(checked);
                        }
                    }
                });
            }
        } else if (requestCode == 245) {
            // RESULT_OK replays a tap on the recheck button. resultCode 1 is a separate case
            // (RESULT_OK is -1): it drops the local selling and stock-taking data and jumps to the
            // overview.
            if (resultCode == Activity.RESULT_OK) {
                //直接盘点
                recheckBtn.performClick();
            }
            //直接下一步
            if (resultCode == 1) {
                RamStatic.shared.clearSellingData();
                StockTakingCommitHelper.clearStockTakingData();
                showOverview();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @OnClick({R.id.direct_commit_btn, R.id.zero_commit_btn, R.id.check_next_btn, R.id.recheck_btn, R.id.recheck_ll})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.direct_commit_btn:
                // Both commit buttons only record the mode and open the confirm screen; the
                // request is sent later by commitWithChecked, which onActivityResult calls for
                // request code 195.
                zeroCommit = false;
                ActivityLauncher.openCheckCommitFromFragment(this, getString(R.string.check_finish_confirm));
                break;
            case R.id.zero_commit_btn:
                zeroCommit = true;

                String message;
                if (StockTakingSession.plan.getPlanType() == 2) {
                    // For type 2 the message shows the countProducts result minus
                    // summaryCounts[1]; for example 800 − 650 gives 150. Other plan types show
                    // summaryCounts[4].
                    long ctgCount = calculator.countProducts(true, true);

                    message = getString(R.string.check_complete_hint_ctg, ctgCount - summaryCounts[1]);
                } else {
                    message = getString(R.string.check_complete_hint, summaryCounts[4]);
                }

                ActivityLauncher.openCheckCommitFromFragment(this, message);
                break;
            case R.id.check_next_btn:
                // Only a type 1 plan that has not reached status 20 can need the adjustment
                // confirm screen, and only when this participant already has a local stock record
                // for it; every other case goes straight to the overview.
                if (StockTakingSession.plan.getPlanType() != 1 || StockTakingSession.plan.getStatus() == 20) {
                    showOverview();
                } else {
                    //检查有没有盘点单据
                    boolean exists = StockTakingCheckDao.getInstance().hasPlanStock(StockTakingSession.plan.getUid(), StockTakingSession.getParticipantUid());
                    if (exists) {
                        ActivityLauncher.openCheckAdjustAffirm(this);
                    } else {
                        showOverview();
                    }
                }

                break;
            case R.id.recheck_btn:
                // Type 2: with no recheck child, one is created. With a child whose participants
                // are known, the entry for the logged-in cashier becomes the session participant
                // before the plan opens; if none matches, the previous session participant stays.
                // With no participants yet the cashier joins first, and the join reply opens the
                // plan.
                if (StockTakingSession.plan.getPlanType() == 2) {
                    if (recheckPlan == null) {
                        createPlan();
                    } else {
                        if (ListUtil.isNotEmpty(recheckPlan.getParticipants())) {
                            for (SyncStockTakingPlanParticipant p : recheckPlan.getParticipants()) {
                                if (p.getParticipantUid() == RamStatic.getLoginCashierUid()) {
                                    StockTakingSession.participant = p;
                                    break;
                                }
                            }

                            openPlan(recheckPlan);
                        } else {
                            joinPlan();
                        }
                    }
                } else if (StockTakingSession.plan.getPlanType() == 1) {
                    // Type 1 has no child plan here and opens checking mode on the current session
                    // plan.
                    ActivityLauncher.openCheckingMode(getActivity(), 1, StockTakingSession.plan);
                }

                break;
            case R.id.recheck_ll:
                // Type 1 opens the category screen directly with the current participantUid.
                // Otherwise the adjustments of the recheck plan's first participant are loaded
                // first, and since summaryPending is false on this path that load ends in
                // openCheckCtg. updateButtons enables this row only for a type 2 plan whose child
                // has status 20, or for a type 1 plan with adjustment data.
                if (StockTakingSession.plan.getPlanType() == 1) {
                    openCheckCtg();
                } else {
                    queryParticipantStockTaking(recheckPlan.getParticipants().get(0).getStockTakingPlanUid(), recheckPlan.getParticipants().get(0).getUid());
                }

                break;
        }
    }

    /**
     * Switches the list to the finishing overview. It hides the recheck and Next rows, shows the
     * finish bar, lets the host activity finish, and swaps in OverviewAdapter with its own click
     * map. It reads summaryCounts, so showSummary must have run before.
     */
    private void showOverview() {
        getHostActivity().enableFinish();
        recheckTopDv.setVisibility(View.GONE);
        recheckLl.setVisibility(View.GONE);
        checkBottomDv.setVisibility(View.GONE);
        checkTextBottomLl.setVisibility(View.GONE);
        finishBottomRl.setVisibility(View.VISIBLE);

        dataLs.setAdapter(new OverviewAdapter());
        dataLs.setOnItemClickListener(overviewItemClickListener);
    }

    /**
     * 提交盘点
     * Returns whether the request was sent.
     */
    private boolean commitStockTaking() {
        if (NetworkUtil.isNetworkAvailable()) {
            // The reply is matched in onHttpRespond by the completeStockTakingPlan suffix.
            StockTakingRequest.completeStockTakingPlan(tag, RamStatic.cashierData.getLoginCashier().getUid(), StockTakingSession.plan.getUid(), zeroCommit ? 2 : 1);
            addHandlerTag(tag + "completeStockTakingPlan");
            return true;
        } else {
            NetWarningDialog.newInstance().showFromFragment(this);
            return false;
        }
    }

    /**
     * Stores the print choice before sending so the success branch of onHttpRespond can read it.
     * Without a network no loading dialog is opened, because commitStockTaking has already shown
     * the network warning.
     */
    private void commitWithChecked(boolean checked) {
        this.checked = checked;
        if (!commitStockTaking()) {
            return;
        }

        showLoadingDialog(tag + "completeStockTakingPlan");
    }

    private void showLoadingDialog(String tag) {
        loadingDialog = LoadingDialog.newInstanceWithMsg(tag, ViewHelper.getString(R.string.check_ing));
        loadingDialog.showFromFragment(this);
    }

    /**
     * Plan whose adjustments are being paged, kept so every following page request reuses it.
     */
    private long stockTakingPlanUid;
    //加载盘点数据
    private void loadStockTakingData() {
        dataLs.post(new Runnable() {
            @Override
            public void run() {
                startOffset = 0;

                TempSummaryStockTakingDao.getInstance().clear();

                DatabaseHelper.getDatabase().execSQL("DROP TABLE IF EXISTS tempSummaryStockTakingAdjust");
                TempStockTakingAdjustDao.getInstance().createTable();
                DatabaseHelper.getDatabase().execSQL("DROP TABLE IF EXISTS tempProduct");
                TempProductDao.getInstance().createTable();

                querySummaryItems(StockTakingSession.plan.getUid());
                showLoadingRes(R.string.get_stock_taking);
            }
        });
    }

    /**
     * Sets button text, enabled states and hints from the plan type and the child plan state. Type
     * 2 has three main cases. If the plan's creator has a child still at status 1, Next and the
     * recheck row are disabled until the child is finished. If the child has status 20, the
     * creator sees the detail arrow and commit time and may go on. Any other cashier loses the
     * recheck row and waits. With no child, Next is enabled and the button offers to start one.
     * Type 1 is decided by the plan's adjustment data count alone.
     */
    private void updateButtons() {
        if (StockTakingSession.plan.getPlanType() == 2) {
            if (recheckPlan != null) {
                if (StockTakingSession.plan.getCreateCashierUid() == RamStatic.getLoginCashierUid()) {
                    //盘点中
                    if (recheckPlan.getStatus() == 1) {
                        recheckBtn.setText(R.string.continue_check_adjust);
                        detailTv.setVisibility(View.GONE);
                        arrowIv.setVisibility(View.GONE);
                        checkNextBtn.setEnabled(false);
                        recheckLl.setEnabled(false);
                        lackStatusTv.setVisibility(View.GONE);
                    } else if (recheckPlan.getStatus() == 20) {
                        detailTv.setVisibility(View.VISIBLE);
                        arrowIv.setVisibility(View.VISIBLE);
                        recheckBtn.setVisibility(View.GONE);
                        checkNextBtn.setEnabled(true);
                        recheckLl.setEnabled(true);
                        lackHintTv.setText(R.string.check_patch_and_adjust);
                        lackStatusTv.setText(getString(R.string.check_cashier_committed, DateUtils.formatDate(recheckPlan.getEndTime(), "MDHM")));
                    }

                    nextHintTv.setText(R.string.check_next_after_recheck_commit);
                } else {
                    //盘点中
                    recheckTopDv.setVisibility(View.GONE);
                    recheckLl.setVisibility(View.GONE);
                    checkNextBtn.setEnabled(false);
                    nextHintTv.setText(R.string.check_wait_finish);
                }
            } else {
                recheckBtn.setText(R.string.check_adjust);
                detailTv.setVisibility(View.GONE);
                arrowIv.setVisibility(View.GONE);
                nextHintTv.setText(R.string.check_next_without_patch_and_adjust);
                checkNextBtn.setEnabled(true);
                recheckLl.setEnabled(false);
                lackStatusTv.setVisibility(View.GONE);
            }
        } else if (StockTakingSession.plan.getPlanType() == 1) {
            Long ajustDataCount = StockTakingSession.plan.getAdjustDataCount();
            if (ajustDataCount != null && ajustDataCount > 0) {
                detailTv.setVisibility(View.VISIBLE);
                arrowIv.setVisibility(View.VISIBLE);
                recheckBtn.setVisibility(View.GONE);
                checkNextBtn.setEnabled(true);
                recheckLl.setEnabled(true);
                lackHintTv.setText(R.string.check_patch_and_adjust);
                lackStatusTv.setText(getString(R.string.check_cashier_committed, DateUtils.formatDate(StockTakingSession.plan.getEndTime(), "MDHM")));
                nextHintTv.setText(R.string.check_next_after_recheck_commit);
            } else {
                recheckBtn.setText(R.string.check_adjust);
                detailTv.setVisibility(View.GONE);
                arrowIv.setVisibility(View.GONE);
                nextHintTv.setText(R.string.check_next_without_patch_and_adjust);
                checkNextBtn.setEnabled(true);
                recheckLl.setEnabled(false);
                lackStatusTv.setVisibility(View.GONE);
            }
        }
    }

    private void createPlan() {
        // The local time is kept before sending because the queryUnCompletePlan branch identifies
        // the new child by comparing its formatted creation date with this value.
        dateTime = DateUtils.getDateTime();
        StockTakingRequest.createLackCheckPlan(tag, StockTakingSession.plan.getUid(), dateTime);
        addHandlerTag(tag + "createPlan");
        showLoadingDefault();
    }

    private void joinPlan() {
        // Reads recheckPlan, so that field must be set first. The reply stores the returned
        // participant as recheckPlan's only participant and then opens the plan.
        StockTakingRequest.cashierJoinPlan(tag, recheckPlan.getUid(), RamStatic.cashierData.getLoginCashier().getUid());
        addHandlerTag(tag + "cashierJoinPlan");
        showLoadingDefault();
    }

    /**
     * Requests one page of 500 summary items from startOffset. The reply handler inserts the page
     * and calls this again with the offset advanced for as long as full pages keep coming.
     */
    private void querySummaryItems(long stockTakingPlanUid) {
        StockTakingRequest.summarizeTakingDataPage(tag, stockTakingPlanUid, startOffset, 500);
        addHandlerTag(tag + "summaryTakingDataAsTakingItems");
        showLoadingDefault();
    }

    /**
     * Same paging for products added after the plan was created. It opens no loading dialog of its
     * own and relies on the one still open from the summary pages.
     */
    private void queryAddedProducts(long stockTakingPlanUid) {
        StockTakingRequest.queryProductAddAfterPlanCreate(tag, stockTakingPlanUid, startOffset, 500);
        addHandlerTag(tag + "queryProductAddAfterPlanCreate");
    }

    /**
     * Drops and recreates the participant tables, then pages the adjustments from offset 0. The
     * replies come under the "queryStockTakingData" tag.
     */
    public void queryParticipantStockTaking(long stockTakingPlanUid, long participantUid) {
        DatabaseHelper.getDatabase().execSQL("DROP TABLE IF EXISTS tempParticipantStockTaking");
        DatabaseHelper.getDatabase().execSQL("DROP TABLE IF EXISTS tempParticipantBatchStockItem");
        TempParticipantStockTakingDao.getInstance().createTable();
        ParticipantStockTakingDao.getInstance().createTable();

        // Stored in fields so the page requests issued from onHttpRespond reuse the same plan and
        // participant.
        RecheckAndFinishFragment.this.stockTakingPlanUid = stockTakingPlanUid;
        this.participantUid = participantUid;
        startOffset = 0;
        if (StockTakingSession.plan.getPlanType() == 1) {
            StockTakingRequest.queryAdjustTakingDataAsTakingItems(tag, stockTakingPlanUid, participantUid, startOffset, 500);
        } else {
            StockTakingRequest.queryAdjustTakingDataAsTakingItems(tag, stockTakingPlanUid, participantUid, startOffset, 500);
        }

        addHandlerTag(tag + "queryStockTakingData");

        showLoadingDefault();
    }

    @com.squareup.otto.Subscribe
    public void onHttpRespond(final ApiRespondData apiRespondData) {
        final String tag = apiRespondData.getTag();
        if (tag.equals(this.tag + "summaryTakingDataAsTakingItems")) {
            if (apiRespondData.isSuccess()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        SyncStockTakingItem[] items = (SyncStockTakingItem[]) apiRespondData.getResult();
                        stockItemCache.insertItems(items);
                        final int itemCount = items.length;

                        System.gc();

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A full page of 500 means more may follow. For example, 1200
                                // items arrive as 500, 500 and 200, and the page of 200 ends the
                                // loop. With exactly 1000 items, a third request at offset 1000
                                // returns an empty page, which also ends it.
                                if (itemCount == 500) {
                                    startOffset += 500;
                                    querySummaryItems(StockTakingSession.plan.getUid());
                                } else {
                                    startOffset = 0;
                                    queryAddedProducts(StockTakingSession.plan.getUid());

                                }
                            }
                        });
                    }
                }).start();
            } else {
                hideLoading();
                sendMessage(apiRespondData.getAllErrorMessage());
                // On failure the host reloads the plan, and this load is abandoned.
                doExit();
            }
        } else if (tag.equals(this.tag + "queryProductAddAfterPlanCreate")) {
            if (apiRespondData.isSuccess()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        SdkProduct[] products = (SdkProduct[]) apiRespondData.getResult();
                        productCache.insertProducts(products);
                        final int productCount = products.length;

                        System.gc();

                        // Posting through a view puts the continuation on the main thread, as
                        // runOnUiThread does in the branch above.
                        nextHintTv.post(new Runnable() {
                            @Override
                            public void run() {
                                if (productCount == 500) {
                                    startOffset += 500;
                                    queryAddedProducts(StockTakingSession.plan.getUid());
                                } else {
                                    // A type 1 plan also needs this participant's adjustments
                                    // folded into the summary first. summaryPending marks that the
                                    // adjustment loop should end in showSummary rather than
                                    // opening the category screen.
                                    if (StockTakingSession.plan.getPlanType() == 1) {
                                        summaryPending = true;
                                        queryParticipantStockTaking(StockTakingSession.plan.getUid(), StockTakingSession.getParticipantUid());
                                    } else {
                                        showSummary();
                                    }
                                }
                            }
                        });

                    }
                }).start();
            } else {
                hideLoading();
                sendMessage(apiRespondData.getAllErrorMessage());
                doExit();
            }
        } else if (tag.equals(this.tag + "completeStockTakingPlan")) {
            if (apiRespondData.isSuccess()) {
                // On success the code clears the selling data, posts a status 1 LoadingEvent under
                // the completion tag, and then reads the summary cache back 500 products at a
                // time.
                RamStatic.shared.clearSellingData();

                LoadingEvent loadingEvent = new LoadingEvent();
                loadingEvent.setTag(tag);
                loadingEvent.setStatus(1);
                loadingEvent.setMsg(getString(R.string.checked_finish));
                BusProvider.getInstance().post(loadingEvent);
                Logger.debug("BusProvider post " + tag);

                // onSyncDone runs exactly once. With 700 products the second page holds 200, so
                // the loop calls it and breaks. With 1000 products the third page is empty, the
                // loop exits and the check below calls it. With 0 products the loop never runs and
                // the check below calls it.
                long offset = 0;
                List<SdkProductCK> productCKs = stockItemCache.queryPagedProducts(500, 0);
                while (ListUtil.isNotEmpty(productCKs)) {
                    List<Product> products = new LinkedList<>();
                    for (SdkProductCK productCK : productCKs) {
                        fillBatchStockItems(productCK);

                        Product product = productCK.convertToProduct();
                        product.setOldStock(productCK.getSdkProduct().getStock());

                        products.add(product);
                    }
                    // Print jobs are queued only when the confirm screen returned checked; the
                    // sync completion signal is sent either way.
                    if (checked) {
                        ProductListUpdateEvent updateEvent = new ProductListUpdateEvent(products, false);
                        updateEvent.setType(2);
                        PrintService.getInstance().addPrintJob(updateEvent);
                    }

                    if (productCKs.size() < 500) {
                        getHostActivity().onSyncDone();
                        break;
                    } else {
                        offset += 500;
                        productCKs = stockItemCache.queryPagedProducts(500, offset);
                    }
                }

                if (!ListUtil.isNotEmpty(productCKs)) {
                    getHostActivity().onSyncDone();
                }
            } else {
                // A network-level error closes the dialog and shows the network warning, but only
                // while the host activity is active.
                if (apiRespondData.getVolleyError() != null) {
                    //网络报错
                    loadingDialog.dismissAllowingStateLoss();
                    if (getHostActivity().isActive()) {
                        NetWarningDialog.newInstance().showFromFragment(this);
                    }
                } else {
                    Integer errorCode = apiRespondData.getErrorCode();
                    // Error 9010 makes the commit retry after a 10-second sleep on a worker
                    // thread. The retry runs on the UI thread and only if the view still exists.
                    // The loading dialog stays open meanwhile, and each further 9010 reply
                    // schedules another attempt.
                    if (errorCode != null && errorCode == 9010) {
                        //10秒后重新提交
                        final ProgressActivity hostActivity = getHostActivity();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                SystemClock.sleep(10000);
                                hostActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isViewReady()) {
                                            commitStockTaking();
                                        }
                                    }
                                });
                            }
                        }).start();
                    } else {
                        // Any other error is reported as a status 2 LoadingEvent carrying the
                        // server message.
                        LoadingEvent loadingEvent = new LoadingEvent();
                        loadingEvent.setTag(tag);
                        loadingEvent.setStatus(2);
                        loadingEvent.setMsg(apiRespondData.getAllErrorMessage());
                        BusProvider.getInstance().post(loadingEvent);
                    }
                }
            }
        } else if (tag.equals(this.tag + "createPlan")) {
            if (apiRespondData.isSuccess()) {
                // On success the open plans are fetched again, so the new child can be looked up
                // among the first plan's children.
                StockTakingRequest.queryUncompletePlans(this.tag);
                addHandlerTag(this.tag + "queryUnCompletePlan");
                showLoadingRes(R.string.get_stock_taking);
            } else {
                hideLoading();
                sendMessage(apiRespondData.getAllErrorMessage());
            }
        } else if (tag.equals(this.tag + "queryUnCompletePlan")) {
            if (apiRespondData.isSuccess()) {
                SyncStockTakingPlan[] plans = (SyncStockTakingPlan[]) apiRespondData.getResult();
                if (plans != null && plans.length > 0) {
                    // The first returned plan replaces the session plan. The child joined is the
                    // first one created by this cashier that is still at status 1 and whose
                    // creation date formats the same as dateTime. If none matches, creation is
                    // reported as failed.
                    StockTakingSession.plan = plans[0];

                    List<SyncStockTakingPlan> planList = StockTakingSession.plan.getChildrenPlans();
                    if (ListUtil.isNotEmpty(planList)) {
                        for (SyncStockTakingPlan plan : planList) {
                            if (plan.getCreateCashierUid() == RamStatic.cashierData.getLoginCashier().getUid() && plan.getStatus() == 1 && DateUtils.formatDateDefault(dateTime).equals(DateUtils.formatDateDefault(plan.getCreateTime()))) {
                                recheckPlan = plan;
                                joinPlan();
                                return;
                            }
                        }

                        hideLoading();
                        sendCode(R.string.create_lack_project_fail);
                    } else {
                        hideLoading();
                        sendCode(R.string.create_lack_project_fail);
                    }
                } else {
                    hideLoading();
                    sendCode(R.string.create_lack_project_fail);
                }
            } else {
                hideLoading();
                sendMessage(apiRespondData.getAllErrorMessage());
                doExit();
            }
        } else if (tag.equals(this.tag + "cashierJoinPlan")) {
            // The loading dialog closes on both outcomes. On success the returned participant
            // becomes the session participant and the only entry in recheckPlan's participant
            // list, so a later recheck tap opens the plan without joining again.
            hideLoading();
            if (apiRespondData.isSuccess()) {
                StockTakingSession.participant = (SyncStockTakingPlanParticipant) apiRespondData.getResult();

                List<SyncStockTakingPlanParticipant> participants = new ArrayList<>(1);
                participants.add(StockTakingSession.participant);
                recheckPlan.setParticipants(participants);

                updateButtons();
                openPlan(recheckPlan);
            } else {
                sendMessage(apiRespondData.getAllErrorMessage());
            }
        }

        // Adjustment pages are inserted into the temp adjust table and applied to the summary
        // cache on the shared executor before the offset moves. Both plan-type branches send the
        // same request with the stored plan and participant.
        if (tag.equals(this.tag + "queryStockTakingData")) {
            if (apiRespondData.isSuccess()) {
                ExecutorHolder.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        SyncStockTakingItemAdjust[] adjusts = (SyncStockTakingItemAdjust[]) apiRespondData.getResult();
                        TempStockTakingAdjustDao.getInstance().insertAdjusts(adjusts);
                        TempSummaryStockTakingDao.getInstance().applyAdjusts(adjusts);

                        // startOffset also serves as the loop flag: non-zero after a full page
                        // means fetch the next page, zero means done. For 1200 adjustments it goes
                        // to 500, then 1000, then back to 0 after the page of 200.
                        if (adjusts.length == 500) {
                            startOffset += adjusts.length;
                        } else {
                            startOffset = 0;
                        }

                        System.gc();
                        recheckLl.post(new Runnable() {
                            @Override
                            public void run() {

                                if (startOffset != 0) {
                                    if (StockTakingSession.plan.getPlanType() == 1) {
                                        StockTakingRequest.queryAdjustTakingDataAsTakingItems(RecheckAndFinishFragment.this.tag, stockTakingPlanUid, participantUid, startOffset, 500);
                                    } else {
                                        StockTakingRequest.queryAdjustTakingDataAsTakingItems(RecheckAndFinishFragment.this.tag, stockTakingPlanUid, participantUid, startOffset, 500);
                                    }
                                } else {
                                    if (summaryPending) {
                                        summaryPending = false;
                                        showSummary();
                                    } else {
                                        openCheckCtg();
                                    }
                                }
                            }
                        });

                    }
                });

            } else {
                // During the initial load a failure ends in doExit; a load started from the
                // recheck row only shows the message.
                if (summaryPending) {
                    hideLoading();
                    sendMessage(apiRespondData.getAllErrorMessage());
                    doExit();
                } else {
                    sendMessage(apiRespondData.getAllErrorMessage());
                }
            }
        }
    }

    /**
     * Loads the plan's batch items for this product by uid; the uid is turned into a string
     * because selection arguments are strings.
     */
    private void fillBatchStockItems(SdkProductCK productCK) {
        productCK.setBatchStockItems(StockTakingProductBatchItemTable.getInstance().queryPlanItems("pbi.productUid=?", new String[]{productCK.getSdkProduct().getUid() + ""}));
    }

    /**
     * Set true just before the initial load of a type 1 plan fetches adjustments, and cleared when
     * that load completes successfully.
     */
    private boolean summaryPending = false;

    /**
     * Closes the loading dialog left open by the adjustment load, then starts CheckCtgActivity
     * with from = 5 and the stored participantUid.
     */
    private void openCheckCtg() {
        hideLoading();

        Intent intent = new Intent(getActivity(), CheckCtgActivity.class);
        intent.putExtra("from", 5);
        intent.putExtra("participantUid", participantUid);
        ActivityLauncher.startForResult97(getActivity(), intent);
    }

    /**
     * Computes the counts from the session plan and hands indexes 1–5 to SummaryAdapter; index 0
     * is used only by the overview.
     */
    private void showSummary() {
        hideLoading();

        summaryCounts = StockTakingPlanHelper.getSummaryStats(StockTakingSession.plan);
        dataLs.setAdapter(new SummaryAdapter(getHostActivity(), ctgMode,
                summaryCounts[1], summaryCounts[2], summaryCounts[3], summaryCounts[4], summaryCounts[5]));
    }

    private void doExit() {
        getHostActivity().refreshPlan();
    }

    /**
     * The session plan is replaced by the child before launching, and the former plan is passed to
     * openCheckingMode. StockTakingSession.plan still holds the child after this returns.
     */
    protected void openPlan(SyncStockTakingPlan recheckPlan) {
        SyncStockTakingPlan parentPlan = StockTakingSession.plan;
        StockTakingSession.plan = recheckPlan;
        ActivityLauncher.openCheckingMode(getActivity(), 1, parentPlan);
    }

    @com.squareup.otto.Subscribe
    public void onLoadingEvent(LoadingEvent loadingEvent) {
        if (loadingEvent.getTag().contains("completeStockTakingPlan")) {
            if (loadingEvent.getCallBackCode() == 1) {
                checkNextBtn.setEnabled(true);
            }
        }
    }

    /**
     * Returns from the overview to the summary. It recomputes the recheck state and restores the
     * bottom bars and the summary adapter, but it reuses the stored counts without recomputing
     * them.
     */
    public void showSummaryView() {
        initPlanState();

        checkBottomDv.setVisibility(View.VISIBLE);
        checkTextBottomLl.setVisibility(View.VISIBLE);
        finishBottomRl.setVisibility(View.GONE);

        dataLs.setAdapter(new SummaryAdapter(getHostActivity(), ctgMode,
                summaryCounts[1], summaryCounts[2], summaryCounts[3], summaryCounts[4], summaryCounts[5]));
        dataLs.setOnItemClickListener(summaryItemClickListener);
    }

    /**
     * Hands the recheck child to the session first, then refuses any row whose count is zero.
     */
    AdapterView.OnItemClickListener summaryItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (recheckPlan != null) {
                StockTakingSession.setRecheckPlan(recheckPlan);
            }

            if (ctgMode) {
                switch (position) {
                    case 0:
                        // In ctgMode, row 0 counts this check's total minus the over and under
                        // counts; for example 100 − 30 − 70 = 0 shows the hint. Rows 1–4 check
                        // indexes 2–5, and the row position itself is passed as the summary type.
                        if (summaryCounts[1] - summaryCounts[2] - summaryCounts[3] == 0) {
                            sendCode(R.string.not_this_type_products);
                            return;
                        }
                        break;
                    case 1:
                        if (summaryCounts[2] == 0) {
                            sendCode(R.string.not_this_type_products);
                            return;
                        }
                        break;
                    case 2:
                        if (summaryCounts[3] == 0) {
                            sendCode(R.string.not_this_type_products);
                            return;
                        }
                        break;
                    case 3:
                        if (summaryCounts[4] == 0) {
                            sendCode(R.string.not_this_type_products);
                            return;
                        }
                        break;
                    case 4:
                        if (summaryCounts[5] == 0) {
                            sendCode(R.string.not_this_type_products);
                            return;
                        }
                        break;
                }

                ActivityLauncher.openCtgCheckSummary(getActivity(), position);
            } else {
                // Without ctgMode the three rows open summary types 5, 3 and 4, checked against
                // indexes 1, 4 and 5.
                switch (position) {
                    case 0:
                        if (summaryCounts[1] == 0) {
                            sendCode(R.string.not_this_type_products);
                            return;
                        }

                        ActivityLauncher.openCtgCheckSummary(getActivity(), 5);
                        break;
                    case 1:
                        if (summaryCounts[4] == 0) {
                            sendCode(R.string.not_this_type_products);
                            return;
                        }

                        ActivityLauncher.openCtgCheckSummary(getActivity(), 3);
                        break;
                    case 2:
                        if (summaryCounts[5] == 0) {
                            sendCode(R.string.not_this_type_products);
                            return;
                        }

                        ActivityLauncher.openCtgCheckSummary(getActivity(), 4);
                        break;
                }
            }
        }
    };

    /**
     * Row 0 is the total and has no case, so tapping it does nothing, and bindRow hides its arrow.
     * In ctgMode, rows 1–4 open types 5, 1, 2 and 3, each refused when its count at indexes 1–4 is
     * zero.
     */
    AdapterView.OnItemClickListener overviewItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (recheckPlan != null) {
                StockTakingSession.setRecheckPlan(recheckPlan);
            }

            if (ctgMode) {
                switch (position) {
                    case 1:
                        if (summaryCounts[1] == 0) {
                            sendCode(R.string.not_this_type_products);
                            return;
                        }

                        ActivityLauncher.openCtgCheckSummary(getActivity(), 5);
                        break;
                    case 2:
                        if (summaryCounts[2] == 0) {
                            sendCode(R.string.not_this_type_products);
                            return;
                        }

                        ActivityLauncher.openCtgCheckSummary(getActivity(), 1);
                        break;
                    case 3:
                        if (summaryCounts[3] == 0) {
                            sendCode(R.string.not_this_type_products);
                            return;
                        }

                        ActivityLauncher.openCtgCheckSummary(getActivity(), 2);
                        break;
                    case 4:
                        if (summaryCounts[4] == 0) {
                            sendCode(R.string.not_this_type_products);
                            return;
                        }

                        ActivityLauncher.openCtgCheckSummary(getActivity(), 3);
                        break;
                }
            } else {
                // The three-row overview maps row 1 to type 5 and row 2 to type 3, checked against
                // indexes 1 and 4.
                switch (position) {
                    case 1:
                        if (summaryCounts[1] == 0) {
                            sendCode(R.string.not_this_type_products);
                            return;
                        }

                        ActivityLauncher.openCtgCheckSummary(getActivity(), 5);
                        break;
                    case 2:
                        if (summaryCounts[4] == 0) {
                            sendCode(R.string.not_this_type_products);
                            return;
                        }

                        ActivityLauncher.openCtgCheckSummary(getActivity(), 3);
                        break;
                }
            }
        }
    };

    /**
     * Lists the overview rows from summaryCounts: five rows in ctgMode, otherwise three. getItem
     * returns null because each row is drawn from the counts by its position.
     */
    class OverviewAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public OverviewAdapter() {
            inflater = (LayoutInflater) getHostActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            if (ctgMode) {
                return 5;
            } else {
                return 3;
            }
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
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_ctg_check_ctg_status, parent, false);
            }

            // The holder is read from the row's tag, and a new one is created by binding the row
            // when the tag holds none.
            ViewHolder vh = (ViewHolder) convertView.getTag();
            if (vh == null) {
                vh = new ViewHolder(convertView);
            }
            vh.bindRow(position);

            return convertView;
        }

        class ViewHolder {
            @Bind(R.id.name_tv)
            TextView nameTv;
            @Bind(R.id.qty_tv)
            TextView qtyTv;
            @Bind(R.id.arrow_iv)
            ImageView arrowIv;

            ViewHolder(View rootView) {
                ButterKnife.bind(this, rootView);
            }

            /**
             * Row 0 hides its arrow as INVISIBLE, so it keeps its space and lines up with the rows
             * below. Its label depends on whether the plan type is 1 or 2. The three-row mode
             * skips indexes 2 and 3 and shows index 4 in its last row.
             */
            public void bindRow(int position) {
                if (position == 0) {
                    arrowIv.setVisibility(View.INVISIBLE);
                } else {
                    arrowIv.setVisibility(View.VISIBLE);
                }

                if (ctgMode) {
                    switch (position) {
                        case 0:
                            if (StockTakingSession.plan.getPlanType() == 1 || StockTakingSession.plan.getPlanType() == 2) {
                                nameTv.setText(R.string.store_check_total_num);
                            } else {
                                nameTv.setText(R.string.ctg_check_total_num);
                            }
                            qtyTv.setText(summaryCounts[0] + "");
                            break;
                        case 1:
                            nameTv.setText(R.string.this_check_total_num);
                            qtyTv.setText(summaryCounts[1] + "");
                            break;
                        case 2:
                            nameTv.setText(R.string.stock_check_more);
                            qtyTv.setText(summaryCounts[2] + "");
                            break;
                        case 3:
                            nameTv.setText(R.string.stock_check_less);
                            qtyTv.setText(summaryCounts[3] + "");
                            break;
                        case 4:
                            nameTv.setText(R.string.stock_check_lack);
                            qtyTv.setText(summaryCounts[4] + "");
                            break;
                    }
                } else {
                    switch (position) {
                        case 0:
                            if (StockTakingSession.plan.getPlanType() == 1 || StockTakingSession.plan.getPlanType() == 2) {
                                nameTv.setText(R.string.store_check_total_num);
                            } else {
                                nameTv.setText(R.string.ctg_check_total_num);
                            }
                            qtyTv.setText(summaryCounts[0] + "");
                            break;
                        case 1:
                            nameTv.setText(R.string.this_check_total_num);
                            qtyTv.setText(summaryCounts[1] + "");
                            break;
                        case 2:
                            nameTv.setText(R.string.stock_check_lack);
                            qtyTv.setText(summaryCounts[4] + "");
                            break;
                    }
                }
            }
        }

    }

    /**
     * The host must be a ProgressActivity, or the cast throws ClassCastException; getActivity
     * returns null once the fragment is detached.
     */
    private ProgressActivity getHostActivity() {
        return (ProgressActivity) getActivity();
    }

}
