/*
 * Hosts one stock-taking plan screen. It reads the plan from the launching intent and picks the
 * fragment for the content frame from the plan type, its child plans, its adjust-data count, its
 * participants and whether the logged-in cashier created it. It also lets the creator delete the
 * plan. showPlanView does the routing and runs again after results from launched screens, after a
 * refreshed list of uncomplete plans arrives over the bus, or on a resume that was flagged as
 * pending. Server replies and loading outcomes arrive as bus events matched by tag plus a suffix;
 * plan, activePlan and StockTakingSession statics are the state they share.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.progress;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.garravan.valririo.sync.entity.SyncStockTakingPlan;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanParticipant;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog;
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingCommitHelper;
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingSession;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.ProjectStartFragment;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.StockTakingPlanHelper;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.groupCheck.GroupCheckWelcomeFragment;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.groupCheck.GroupCheckingFragment;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.service.SystemService;
import cn.valririo.www.customer.StockTakingRequest;
import cn.valririo.www.database.DatabaseHelper;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.Logger;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.otto.NewCheckEvent;
import cn.valririo.www.util.ListUtil;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class ProgressActivity extends BaseActivity {
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_tv)
    TextView rightTv;
    @Bind(R.id.title_bar)
    LinearLayout titleBar;
    @Bind(R.id.check_tv)
    TextView checkTv;
    @Bind(R.id.recheck_tv)
    TextView recheckTv;
    @Bind(R.id.finish_tv)
    TextView finishTv;
    @Bind(R.id.status_dv)
    View statusDv;
    @Bind(R.id.content_ll)
    FrameLayout contentFl;
    @Bind(R.id.title_arrow_iv)
    ImageView titleArrowIv;
    @Bind(R.id.status_ll)
    LinearLayout statusLl;

    /**
     * Read from the "from" intent extra, defaulting to 0 when absent.
     */
    public int from;
    /**
     * True when launched with the CHECK_AFTER_JOIN extra, and cleared when showParticipantOverview
     * falls back to the project start page.
     */
    public boolean checkAfterJoin;
    /**
     * Set when a refreshed plan arrives while the screen is not resumed, so that onResume redraws
     * once instead of the views being changed in the background.
     */
    private boolean needRefreshOnResume;

    /**
     * The plan shown on this screen. Refreshed data from onActivityResult and onHttpRespond
     * replaces it, and onHttpRespond sets it to null while it matches a reply.
     */
    private SyncStockTakingPlan plan;
    /**
     * Result of StockTakingSession.findFinalChildPlan(plan), recomputed on each showPlanView. When
     * it is non-null, group plans go to the recheck screen and the back key no longer returns to
     * the plan view.
     */
    private SyncStockTakingPlan activePlan;

    /***
     * loading
     **/
    private LoadingDialog progressDialog;
    /**
     * Error code from the last failed delete reply, kept until the matching LoadingEvent comes
     * back so onLoadingEvent can test for 6012 and 6013; it is reset to null once used.
     */
    private Integer errorCode;

    /**
     * Set by any NewCheckEvent; onResume then reloads categories and queries uncomplete plans
     * once.
     */
    private boolean newCheckPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base class marks the activity as restored, all setup below is skipped: no
        // layout, no view binding and no bus registration.
        if (restored) {
            return;
        }

        setContentView(R.layout.activity_check_progress);
        // The views must be bound before showPlanView and the listener setup below touch them.
        ButterKnife.bind(this);
        // Registration lets the @Subscribe methods below receive replies and events.
        registerBus();

        // The caller must supply a "plan" extra, because plan.getPlanType() is called on it right
        // below.
        plan = (SyncStockTakingPlan) getIntent().getSerializableExtra("plan");
        from = getIntent().getIntExtra("from", 0);
        checkAfterJoin = getIntent().getBooleanExtra("CHECK_AFTER_JOIN", false);

        // Adds a per-type prefix to tag so that request tags built from it, such as
        // queryUnCompletePlan and DEL_CHECK_PLAN, differ by plan type; types outside 1 to 3 leave
        // tag unchanged.
        switch (plan.getPlanType()) {
            case 1:
                tag += "multi-";
                break;
            case 2:
                tag += "group-";
                break;
            case 3:
                tag += "sub-";
                break;
        }

        showPlanView();
        // Marks the first step of the status strip as current; showRecheck and enableFinish
        // activate recheckTv and finishTv later.
        checkTv.setActivated(true);

        titleTv.setOnClickListener(clickListener);
        rightTv.setOnClickListener(clickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is cleared before the redraw so that a later resume does not redraw again.
        if (needRefreshOnResume) {
            needRefreshOnResume = false;
            showPlanView();
        }

        // Clearing the flag first makes one NewCheckEvent trigger exactly one reload. The category
        // type 2 and the tag suffix are the same ones onActivityResult uses for request 188.
        if (newCheckPending) {
            newCheckPending = false;

            StockTakingSession.loadCategories(2);
            StockTakingRequest.queryUncompletePlans(tag);
            addHandlerTag(tag + "queryUnCompletePlan");
        }
    }

    /**
     * Picks and shows the fragment for the current plan. Example: a type 1 plan created by the
     * logged-in cashier with adjustDataCount 3 goes to the recheck screen. With adjustDataCount 0
     * or null, or for a plan created by someone else, it goes to showParticipantOverview.
     */
    private void showPlanView() {
        // Drops the fragment currently shown from the back stack before another one is started
        // below.
        if (currentFragment != null) {
            getFragmentManager().popBackStackImmediate();
        }

        // The delete button starts hidden on every redraw; only updateRightButton or the group
        // welcome branch makes it visible again.
        rightTv.setVisibility(View.INVISIBLE);

        // Resets the session-wide category selection from this plan on each redraw, so it follows
        // the current plan.
        StockTakingSession.selectedCategoryOptions = StockTakingPlanHelper.getPlanCategories(plan);

        activePlan = StockTakingSession.findFinalChildPlan(plan);
        switch (plan.getPlanType()) {
            case 1:
                titleTv.setText(plan.getPlanName());

                Long adjustDataCount = plan.getAdjustDataCount();
                if ((plan.getCreateCashierUid() == RamStatic.getLoginCashierUid()) && (adjustDataCount != null && adjustDataCount > 0)) {
                    // canDel false only matters for plan types other than 1 and 3; for type 1 the
                    // creator sees the button in any case.
                    updateRightButton(false);

                    showRecheck();
                } else {
                    showParticipantOverview();
                }

                break;

            case 2:
                titleTv.setText(plan.getPlanName());

                // A group plan with a final child plan goes straight to recheck. Otherwise the
                // fragment depends on whether child plans exist yet.
                if (activePlan != null) {
                    // 显示修正完成fragment
                    showRecheck();
                } else {
                    if (ListUtil.isNotEmpty(plan.getChildrenPlans())) {
                        startFragment(GroupCheckingFragment.newInstance(plan));
                    } else {
                        startFragment(GroupCheckWelcomeFragment.newInstance(plan.getPlanType()));
                        // In this branch the delete button is shown without checking who created
                        // the plan.
                        rightTv.setVisibility(View.VISIBLE);
                    }
                }

                break;

            case 3:
                titleTv.setText(plan.getPlanName());

                showParticipantOverview();
                break;
        }

        // Users who did not create the plan never see statusLl or statusDv.
        if (plan.getCreateCashierUid() != RamStatic.getLoginCashierUid()) {
            statusLl.setVisibility(View.GONE);
            statusDv.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses between the overview page and the start page. Participants with status 0 or -1 are
     * dropped, and with none left the overview is shown at once, skipping the rest of the method
     * including updateRightButton. If exactly one remains, is the logged-in cashier, has a last
     * update no later than the join time and has no product_check rows for this plan, the start
     * page is shown instead, unless that cashier created the plan.
     */
    private void showParticipantOverview() {
        boolean showOverview = false; // 全品类还未开始盘点时，显示开始盘点页（成员列表），参与者已开始盘点或已开始修正等，都需要显示总览页。
        List<SyncStockTakingPlanParticipant> participants = plan.getParticipants();
        if (ListUtil.isNotEmpty(participants)) {
            showOverview = true;

            // 只显示参与拉的
            List<SyncStockTakingPlanParticipant> realParticipants = new ArrayList<>(participants.size());
            for (SyncStockTakingPlanParticipant p : participants) {
                int status = p.getStatus();
                if (status != 0 && status != -1) {
                    realParticipants.add(p);
                }
            }

            // Example: statuses [0, 1] leave one real participant and go on to the checks below,
            // while statuses [0, -1] leave none and return early.
            if (realParticipants.size() <= 1) {
                if (!ListUtil.isNotEmpty(realParticipants)) {
                    startFragment(PlanOverviewFragment.newInstance(plan));
                    return;
                }

                SyncStockTakingPlanParticipant participant = realParticipants.get(0);
                if ((participant.getParticipantUid() == RamStatic.getLoginCashierUid())) {
                    // A lastUpdateTime no later than joinTime counts as untouched since joining,
                    // and the local row count below then decides.
                    if (participant.getLastUpdateTime().compareTo(participant.getJoinTime()) <= 0) {
                        // Counts rows matching both this plan uid and this participant uid, with
                        // each uid passed as a string through the + "" concatenation.
                        long productCheckCount = DatabaseHelper.countRows(
                                "product_check",
                                "planUid=? AND participantUid=?",
                                new String[]{plan.getUid() + "", participant.getUid() + ""});
                        if (productCheckCount <= 0) {
                            showOverview = false;
                        }
                    }
                }
            }
        }

        // The creator always lands on the overview, whatever the participants show.
        if (showOverview || plan.getCreateCashierUid() == RamStatic.getLoginCashierUid()) { //如果是老板直接总览
            PlanOverviewFragment fragment = PlanOverviewFragment.newInstance(plan);
            startFragment(fragment);
        } else {
            // Reset before the start page is shown, so the flag taken from the intent does not
            // carry past this fallback.
            checkAfterJoin = false;

            startFragment(ProjectStartFragment.newInstance(plan));
        }

        // Reached only when participants were empty or at least one real participant remained,
        // because the early return above skips it.
        updateRightButton(showOverview);
    }

    /**
     * Shows the delete button only to the plan's creator: always for types 1 and 3, and for other
     * types only when canDel is false. It never hides the button, because showPlanView already
     * hides it at the start of each redraw.
     */
    private void updateRightButton(boolean canDel) {
        if (plan.getCreateCashierUid() == RamStatic.getLoginCashierUid()) {
            if (plan.getPlanType() == 3 || plan.getPlanType() == 1) {
                rightTv.setVisibility(View.VISIBLE);
            } else if (!canDel) {
                rightTv.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Deletion needs two confirmations. The second warning opens only from the first one's result,
     * and only the second one's result shows the loading dialog and sends the delete request.
     * Cancelling or dismissing either dialog does nothing.
     */
    private void confirmDeletePlan() {
        WarningDialog dialog = WarningDialog.newInstanceWithMessageRes(R.string.check_delete_confirm);
        dialog.setCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onResult(Intent data) {
                WarningDialog dialog = WarningDialog.newInstanceWithMessageRes(R.string.check_delete_reconfirm);
                dialog.setCallback(new BaseDialogFragment.DialogCallback() {
                    @Override
                    public void onResult(Intent data) {
                        // The loading dialog's tag equals the reply tag, so the LoadingEvent
                        // posted from onHttpRespond carries the tag that onLoadingEvent matches.
                        progressDialog = LoadingDialog.newInstanceWithMsg(tag + "DEL_CHECK_PLAN", getString(R.string.check_deleting));
                        progressDialog.showFromActivity(ProgressActivity.this);

                        StockTakingRequest.deletePlan(tag, plan.getUid(), RamStatic.getLoginCashierUid());
                    }

                    @Override
                    public void onCancelled() {

                    }

                    @Override
                    public void onDismissed() {

                    }
                });
                dialog.showFromActivity(ProgressActivity.this);
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onDismissed() {

            }
        });
        dialog.showFromActivity(ProgressActivity.this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is intercepted only while the recheck-and-finish fragment is shown. If the finish
        // step is active, it goes back to that fragment's summary view. If there is no final child
        // plan and no adjust data, it returns to the plan view instead. In every other case the
        // default back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && currentFragment instanceof RecheckAndFinishFragment) {
            if (finishTv.isActivated()) {
                finishTv.setActivated(false);
                ((RecheckAndFinishFragment) currentFragment).showSummaryView();
                return true;
            } else if (activePlan == null && (plan.getAdjustDataCount() == null || plan.getAdjustDataCount() == 0)) {
                recheckTv.setActivated(false);
                showPlanView();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug("ProgressActivity onActivityResult requestCode = " + requestCode + ", resultCode = " + resultCode);

        // Result 185: on RESULT_OK the session's plan replaces the local one and the view redraws.
        // Codes 6012 or 6021 open the check data screen and close this one, and any other code
        // does nothing.
        if (requestCode == 185) {
            if (resultCode == RESULT_OK) {
                plan = StockTakingSession.plan;
                showPlanView();
            } else if (resultCode == 6012 || resultCode == 6021) {
                ActivityLauncher.openCheckDataGet(this);
                finish();
            }

            return;
        }

        // Result 189: on RESULT_OK the returned plan opens in a new progress screen with true as
        // the third argument, and this screen stays open. Codes 6013 or 6021 lead to the check
        // data screen.
        if (requestCode == 189) {
            if (resultCode == RESULT_OK) {
                SyncStockTakingPlan createPlan = (SyncStockTakingPlan) data.getSerializableExtra("plan");
                ActivityLauncher.openProgress(this, createPlan, true);
            } else if (resultCode == 6013 || resultCode == 6021) {
                ActivityLauncher.openCheckDataGet(this);
                finish();
            }

            return;
        }

        // Result 192: result 1 closes this screen with result 1 unless the plan type is 4, and for
        // type 1 it also opens the check data screen. Every other case, including result 1 on a
        // type 4 plan, queries uncomplete plans, and the reply arrives in onHttpRespond.
        if (requestCode == 192) {
            if ((resultCode == 1) && plan.getPlanType() != 4) {
                if (plan.getPlanType() == 1) {
                    ActivityLauncher.openCheckDataGet(this);
                }

                setResult(1);
                finish();
            } else {
                // Categories load for the session plan's type, so StockTakingSession.plan must
                // already be set here.
                StockTakingSession.loadCategories(StockTakingSession.plan.getPlanType());
                StockTakingRequest.queryUncompletePlans(tag);
                addHandlerTag(tag + "queryUnCompletePlan");
                showLoadingRes(R.string.get_stock_taking);
            }
            return;
        }

        // Result 188 follows the same pattern as 192, but with categories fixed to type 2 and no
        // plan-type check.
        if (requestCode == 188) {
            if (resultCode == 1) {
                ActivityLauncher.openCheckDataGet(this);
                finish();
            } else {
                StockTakingSession.loadCategories(2);
                StockTakingRequest.queryUncompletePlans(tag);
                addHandlerTag(tag + "queryUnCompletePlan");
                showLoadingRes(R.string.get_stock_taking);
            }

            return;
        }

        // Results 129 and 197 return without reaching the base class handler.
        if (requestCode == 129) {
            return;
        }

        if (requestCode == 197) {
            // Shows the title arrow again, which the title click hides before opening the plan
            // info screen.
            titleArrowIv.setVisibility(View.VISIBLE);

            return;
        }

        // Result 131 writes the local plan back into the session, then falls through to the base
        // class.
        if (requestCode == 131) {
            if (plan != null) {
                StockTakingSession.plan = plan;
            }
        }

        // Only request codes that did not return above reach the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles two replies by tag. For the plan query only the first returned plan is used: types 1
     * and 2 take it as it is, and type 3 looks among its children for the one whose uid equals
     * this plan's uid. No match, or any other type, leaves plan null and closes the screen with
     * result 1. A successful reply with no plans changes nothing.
     */
    @Subscribe
    public void onHttpRespond(ApiRespondData respondData) {
        // Replies are ignored once the screen is finishing, so no view update or finish call runs
        // on a closing screen.
        if (this.isFinishing()) return;

        if (respondData.getTag().equals(tag + "queryUnCompletePlan")) {
            if (respondData.isSuccess()) {
                SyncStockTakingPlan[] plans = (SyncStockTakingPlan[]) respondData.getResult();
                if (plans != null && plans.length > 0) {
                    SyncStockTakingPlan p = plans[0];

                    // Type and uid are saved before plan is cleared, because the switch and the
                    // child search below need them.
                    int planType = plan.getPlanType();
                    long uid = plan.getUid();
                    plan = null;
                    switch (planType) {
                        case 1:
                        case 2:
                            plan = p;

                            StockTakingSession.plan = p;

                            break;

                        case 3:
                            List<SyncStockTakingPlan> childrenPlans = p.getChildrenPlans();
                            if (ListUtil.isNotEmpty(childrenPlans)) {
                                for (SyncStockTakingPlan children : childrenPlans) {
                                    if (children.getUid() == uid) {
                                        plan = children;
                                        break;
                                    }
                                }
                            }
                            break;
                    }

                    if (plan == null) {
                        finishWithResult();
                        return;
                    }

                    // A sub-plan with status 20 clears the local stock-taking data and closes the
                    // screen; users who did not create the parent plan are also sent to the check
                    // data screen.
                    if (plan.getPlanType() == 3 && plan.getStatus() == 20) {
                        StockTakingCommitHelper.clearStockTakingData();
                        finishWithResult();

                        if (p.getCreateCashierUid() != RamStatic.getLoginCashierUid()) {
                            ActivityLauncher.openCheckDataGet(this);
                        }

                        return;
                    }

                    // resumed comes from the base class; when the screen is not in front, the
                    // redraw waits for onResume.
                    if (resumed) {
                        showPlanView();
                    } else {
                        needRefreshOnResume = true;
                    }
                }
            }
        } else if (respondData.getTag().equals(tag + "DEL_CHECK_PLAN")) {
            Logger.debug(this + getString(R.string.check_deleted));

            // Turns the delete reply into a LoadingEvent with the same tag, status 1 with a done
            // message on success, or status 2 with the server's messages on failure.
            LoadingEvent loadingEvent = new LoadingEvent();
            loadingEvent.setTag(respondData.getTag());

            if (respondData.isSuccess()) {
                loadingEvent.setStatus(1);
                loadingEvent.setMsg(getString(R.string.check_deleted));
            } else {
                loadingEvent.setStatus(2);
                loadingEvent.setMsg(respondData.getAllErrorMessage());
                // Saved for onLoadingEvent, which receives only the event and still needs the
                // code.
                errorCode = respondData.getErrorCode();
            }

            BusProvider.getInstance().post(loadingEvent);
        }
    }

    @Subscribe
    public void onNewCheckEvent(NewCheckEvent newCheckEvent) {
        // Only sets a flag, so the reload waits until the next onResume.
        newCheckPending = true;
    }

    /**
     * Closes with result 1 and, unless the plan is type 3, opens the check data screen; a null
     * plan counts as not type 3.
     */
    private void finishWithResult() {
        setResult(1);
        finish();

        if (plan == null || plan.getPlanType() != 3) {
            ActivityLauncher.openCheckDataGet(this);
        }
    }

    @Subscribe
    public void onLoadingEvent(LoadingEvent loadingEvent) {
        if (this.isFinishing()) return;

        if (loadingEvent.getTag().equals(tag + "DEL_CHECK_PLAN")) {
            // Callback code 1 closes the screen and starts a sync. Code 2 closes it only when the
            // saved delete error was 6012 or 6013, and clears that error. Any other failure leaves
            // the screen open.
            if (loadingEvent.getCallBackCode() == 1) {
                Logger.debug(this + ": " + loadingEvent.getTag());

                finishWithResult();

                SystemService.getInstance().startSync();
            }

            if (loadingEvent.getCallBackCode() == 2 &&
                    errorCode != null &&
                    (errorCode == 6012 || errorCode == 6013)) {
                errorCode = null;

                finishWithResult();
            }
        }
    }

    /**
     * Marks the recheck step as active and replaces the current fragment with a new
     * recheck-and-finish fragment.
     */
    public void showRecheck() {
        recheckTv.setActivated(true);

        if (currentFragment != null) {
            getFragmentManager().popBackStackImmediate();
        }

        startFragment(RecheckAndFinishFragment.newInstance());
    }

    /**
     * An active finishTv is what onKeyDown checks to send the back key to the summary view.
     */
    public void enableFinish() {
        finishTv.setActivated(true);
        StockTakingSession.scopeLoaded = false;
    }

    /**
     * Closes with RESULT_OK, not the result 1 that finishWithResult uses, after resetting the
     * shared lastSyncId to 0.
     */
    public void onSyncDone() {
        StockTakingRequest.lastSyncId = 0;
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Redraws from the plan already held, without fetching anything.
     */
    public void refreshPlan() {
        showPlanView();
    }

    /**
     * Shared by the title and the delete button. The title click hides the arrow until result 197
     * shows it again.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_tv:
                    titleArrowIv.setVisibility(View.INVISIBLE);
                    ActivityLauncher.openCheckInfo(ProgressActivity.this, plan);
                    break;

                case R.id.right_tv:
                    confirmDeletePlan();
                    break;
            }
        }
    };
}
