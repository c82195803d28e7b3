/*
 * Shows the logged-in cashier and the other participants of one stock-taking plan, along with
 * their progress, and starts checking work from that screen. onCreateView reads back the plan that
 * newInstance stored. refreshViews then splits the participants into the cashier's own entry and a
 * list of others, and sets the hint texts and button states. A click does one of four things:
 * opens checking mode, asks ProgressActivity for a recheck, sends a join request, or downloads a
 * participant's stock items. Replies arrive on the event bus in onHttpRespond, which either pages
 * items into a temp table and then opens CheckCtgActivity, or adds the joined participant and
 * redraws. StockTakingSession is the static state that the following screens read.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.progress;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.sync.entity.SyncStockTakingPlan;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanParticipant;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanStockItem;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingSession;
import cn.valririo.www.android_phone_pos.activity.newCheck.multiCheck.CheckCtgActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.ParticipantAdapter;
import cn.valririo.www.android_phone_pos.base.BaseFragment;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.customer.StockTakingRequest;
import cn.valririo.www.database.CashierDao;
import cn.valririo.www.database.DatabaseHelper;
import cn.valririo.www.database.ParticipantStockTakingDao;
import cn.valririo.www.database.TempParticipantStockTakingDao;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.view.StaticListView;
import cn.valririo.www.vo.SdkCashier;

import java.util.ArrayList;
import java.util.List;

/**
 * 盘点计划概览：自己与其他参与者的盘点进度
 */
public class PlanOverviewFragment extends BaseFragment {
    @Bind(R.id.info_tv)
    TextView infoTv;
    @Bind(R.id.status_tv)
    TextView statusTv;
    @Bind(R.id.continue_check_btn)
    Button continueCheckBtn;
    @Bind(R.id.join_btn)
    Button join_btn;
    @Bind(R.id.hint_tv)
    TextView hintTv;
    @Bind(R.id.others_check_tv)
    TextView othersCheckTv;
    @Bind(R.id.others_check_dv)
    View othersCheckDv;
    @Bind(R.id.progress_slv)
    StaticListView progressSlv;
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
    @Bind(R.id.detail_tv)
    TextView detailTv;
    @Bind(R.id.arrow_iv)
    ImageView arrowIv;
    @Bind(R.id.mine_ll)
    LinearLayout mineLl;
    @Bind(R.id.mine_ctrl_ll)
    LinearLayout mineCtrlLl;

    /**
     * Read from the arguments in onCreateView. After a successful join, its participant list is
     * extended in place.
     */
    private SyncStockTakingPlan plan;
    /**
     * Set only when a counted participant's uid equals the login uid. While it is null,
     * refreshViews shows either the join layout or the waiting layout.
     */
    private SyncStockTakingPlanParticipant myParticipant;
    /**
     * Rebuilt by each refreshViews call and passed to the list adapter. List positions therefore
     * index straight into it in the item click listener.
     */
    private List<SyncStockTakingPlanParticipant> otherParticipants;
    /**
     * Paging cursor for the item download. Zero means starting or finished; any other value is the
     * id of the last item of a full page.
     */
    private long stockItemCursor = 0;
    /**
     * Participant whose items are being downloaded. The paging callback reads it to request the
     * next page and to fill the launch intent.
     */
    private SyncStockTakingPlanParticipant currentParticipant;

    /**
     * onCreateView reads the plan back under the same "plan" key, so the plan must be
     * Serializable.
     */
    public static PlanOverviewFragment newInstance(SyncStockTakingPlan plan) {
        PlanOverviewFragment fragment = new PlanOverviewFragment();
        Bundle args = new Bundle();
        args.putSerializable("plan", plan);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binding must come before refreshViews touches any view field. registerBus is what lets
        // onHttpRespond receive the request replies.
        rootView = inflater.inflate(R.layout.fragment_group_sub_check_ing, container, false);
        ButterKnife.bind(this, rootView);
        registerBus();

        plan = (SyncStockTakingPlan) getArguments().getSerializable("plan");
        refreshViews();

        progressSlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SyncStockTakingPlanParticipant participant = otherParticipants.get(position);
                if (participant.getStatus() == 15) {
                    startCheck(participant);
                }
            }
        });

        return rootView;
    }

    /**
     * Redraws the whole screen from plan and the login uid; it runs on creation and again after a
     * join. It makes two passes over the participants, and both skip status 0 and -1. The first
     * pass sets the hint text and decides whether the next step is allowed. The second pass
     * separates the cashier's own entry from the others.
     */
    private void refreshViews() {
        long myUid = RamStatic.getLoginCashierUid();
        // 自己是否是创建者
        boolean isCreator = plan.getCreateCashierUid() == myUid;
        if (isCreator) {
            checkNextBtn.setVisibility(View.VISIBLE);
        } else {
            checkNextBtn.setVisibility(View.GONE);
            nextHintTv.setGravity(Gravity.CENTER);
        }

        // For plan types other than 1 and 3, the hint keeps whatever text it already had.
        if (plan.getPlanType() == 1) {
            nextHintTv.setText(R.string.check_next_after_other_committed);
        } else if (plan.getPlanType() == 3) {
            nextHintTv.setText(R.string.check_next_without_other_join_in);
        }
        // 他人 & 自己 是否可以开始下一分盘点
        boolean notChecking = true;
        // notChecking stays true only if every counted participant has status 15. For example,
        // statuses [15, -1, 15] keep it true, while [15, 7] set it false.
        List<SyncStockTakingPlanParticipant> participants = plan.getParticipants();
        if (ListUtil.isNotEmpty(participants)) {
            for (SyncStockTakingPlanParticipant participant : participants) {
                int status = participant.getStatus();
                // 跳过状态为0或-1的参与者
                if (status == 0 || status == -1) {
                    continue;
                }
                if (status != 15) {
                    notChecking = false;
                }
                // 非创建者按自己的状态提示
                if (participant.getParticipantUid() == myUid && !isCreator) {
                    if (participant.getStatus() == 15) {
                        String creator = getString(R.string.creator);
                        // The creator is shown as "name(jobNumber)" from the local cashier table.
                        // If no row matches, the generic creator string is used instead.
                        ArrayList<SdkCashier> cashiers = CashierDao.getInstance().query("uid=?", new String[]{"" + plan.getCreateCashierUid()});
                        if (ListUtil.isNotEmpty(cashiers)) {
                            creator = cashiers.get(0).getName() + "(" + cashiers.get(0).getJobNumber() + ")";
                        }
                        nextHintTv.setText(getString(R.string.wait_creator_finish_check, creator));
                    } else {
                        nextHintTv.setText(R.string.check_finish_your_job_first);
                    }
                }
            }
        }

        // The next step is enabled only when the cashier is the creator, the list is non-empty and
        // all counted participants have status 15. An empty list disables the button even though
        // notChecking is still true.
        if (!notChecking || !isCreator || !ListUtil.isNotEmpty(participants)) {
            checkNextBtn.setEnabled(false);
        } else {
            checkNextBtn.setEnabled(true);
        }

        // A fresh list is built on each call, so redrawing after a join adds no duplicate rows.
        otherParticipants = new ArrayList<>();
        if (ListUtil.isNotEmpty(participants)) {
            for (SyncStockTakingPlanParticipant participant : participants) {
                int status = participant.getStatus();
                // 跳过状态为0或-1的参与者
                if (status == 0 || status == -1) {
                    continue;
                }
                if (participant.getParticipantUid() == RamStatic.getLoginCashierUid()) {
                    myParticipant = participant;
                    infoTv.setText(getString(R.string.check_cashier_info, RamStatic.cashierData.getLoginCashier().getName(), RamStatic.cashierData.getLoginCashier().getJobNumber()));
                    // With status 15 the own row shows the update time plus the committed text,
                    // and mineLl is enabled, which lets a tap start checking the cashier's own
                    // items. Any other counted status shows the continue button and disables the
                    // row.
                    if (status == 15) {
                        detailTv.setVisibility(View.VISIBLE);
                        arrowIv.setVisibility(View.VISIBLE);
                        continueCheckBtn.setVisibility(View.GONE);
                        statusTv.setActivated(true);
                        statusTv.setText(DateUtils.formatShortTime(participant.getLastUpdateTime()) + ViewHelper.getString(R.string.commited));
                        mineLl.setEnabled(true);
                    } else {
                        detailTv.setVisibility(View.GONE);
                        arrowIv.setVisibility(View.GONE);
                        continueCheckBtn.setVisibility(View.VISIBLE);
                        statusTv.setActivated(false);
                        statusTv.setText(getString(R.string.checking, ""));
                        mineLl.setEnabled(false);
                    }
                } else {
                    otherParticipants.add(participant);
                }
            }
        }

        // These headers are hidden when there are no others. Nothing here makes them visible again
        // if the list later gains entries.
        if (ListUtil.isEmpty(otherParticipants)) {
            othersCheckTv.setVisibility(View.GONE);
            othersCheckDv.setVisibility(View.GONE);
        }

        progressSlv.setAdapter(new ParticipantAdapter(getActivity(), otherParticipants));

        // A creator who has not joined gets the join button. A non-creator who has not joined sees
        // no own or others section, only a hint chosen by plan status 1 or 20.
        if (myParticipant == null) {
            if (isCreator) {
                detailTv.setVisibility(View.GONE);
                arrowIv.setVisibility(View.GONE);
                infoTv.setText(getString(R.string.check_cashier_info, RamStatic.cashierData.getLoginCashier().getName(), RamStatic.cashierData.getLoginCashier().getJobNumber()));
                statusTv.setText("未参与");
                join_btn.setVisibility(View.VISIBLE);
                mineCtrlLl.setVisibility(View.VISIBLE);
            } else {
                mineCtrlLl.setVisibility(View.GONE);
                othersCheckTv.setVisibility(View.GONE);
                othersCheckDv.setVisibility(View.GONE);
                if (plan.getStatus() == 1) {
                    nextHintTv.setText(R.string.check_wait_finish);
                } else if (plan.getStatus() == 20) {
                    nextHintTv.setText(R.string.check_has_finish);
                }
            }
        } else {
            mineCtrlLl.setVisibility(View.VISIBLE);
            join_btn.setVisibility(View.GONE);
            // checkAfterJoin makes the redraw after a join go straight into checking mode.
            // Resetting the flag keeps later redraws from clicking again.
            if (((ProgressActivity) getActivity()).checkAfterJoin) {
                continueCheckBtn.performClick();
                ((ProgressActivity) getActivity()).checkAfterJoin = false;
            }
        }

    }

    /**
     * Does nothing for null. Otherwise it sets the session, recreates the temp tables so the
     * download starts empty, resets the cursor and requests the first page of 500. The loading
     * view stays until onHttpRespond finishes the last page or reports a failure.
     */
    public void startCheck(SyncStockTakingPlanParticipant participant) {
        if (participant == null) {
            return;
        }
        StockTakingSession.plan = plan;
        StockTakingSession.participant = participant;
        // The tables are dropped before createTable, so rows from an earlier download do not mix
        // with the new one.
        DatabaseHelper.getDatabase().execSQL("DROP TABLE IF EXISTS tempParticipantStockTaking");
        DatabaseHelper.getDatabase().execSQL("DROP TABLE IF EXISTS tempParticipantBatchStockItem");
        TempParticipantStockTakingDao.getInstance().createTable();
        ParticipantStockTakingDao.getInstance().createTable();
        currentParticipant = participant;
        stockItemCursor = 0;
        StockTakingRequest.queryStockTakingData(tag, participant.getStockTakingPlanUid(), participant.getUid(), stockItemCursor, 500);
        // The tag added here carries the same suffix that onHttpRespond compares against.
        addHandlerTag(tag + "queryStockTakingData");
        showLoadingDefault();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @OnClick({R.id.continue_check_btn, R.id.check_next_btn, R.id.join_btn, R.id.mine_ll})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.join_btn:
                joinPlan();
                break;
            case R.id.continue_check_btn:
                // The session is filled first because checking mode is given a null plan and reads
                // the plan and participant from StockTakingSession.
                StockTakingSession.plan = plan;
                StockTakingSession.participant = myParticipant;
                ActivityLauncher.openCheckingMode(getActivity(), ((ProgressActivity) getActivity()).from, (SyncStockTakingPlan) null);
                break;
            case R.id.check_next_btn:
                StockTakingSession.plan = plan;
                StockTakingSession.participant = myParticipant;
                ((ProgressActivity) getActivity()).showRecheck();
                break;
            case R.id.mine_ll:
                // mine_ll is enabled only when the cashier's own status is 15, so this tap
                // downloads the cashier's own items.
                startCheck(myParticipant);
                break;
        }
    }

    private void joinPlan() {
        // The reply is handled by the cashierJoinPlan branch of onHttpRespond.
        StockTakingRequest.cashierJoinPlan(tag, plan.getUid(), RamStatic.getLoginCashierUid());
        addHandlerTag(tag + "cashierJoinPlan");
        showLoadingRes(R.string.check_join_this);
    }

    @com.squareup.otto.Subscribe
    public void onHttpRespond(final ApiRespondData data) {
        String tag = data.getTag();
        if (tag.equals(this.tag + "queryStockTakingData")) {
            if (data.isSuccess()) {
                // The insert runs on a worker thread. The next request and all view work are
                // posted back through progressSlv.post.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        SyncStockTakingPlanStockItem[] items = (SyncStockTakingPlanStockItem[]) data.getResult();
                        TempParticipantStockTakingDao.getInstance().insertItems(items);

                        // 满页则以最后一条的id继续拉取下一页
                        if (items.length == 500) {
                            // For example, 1,200 items arrive as pages of 500, 500 and 200. The
                            // third page is short, so it sets the cursor to 0 and ends the loop.
                            stockItemCursor = items[499].getId();
                        } else {
                            stockItemCursor = 0;
                        }
                        System.gc();

                        progressSlv.post(new Runnable() {
                            @Override
                            public void run() {
                                if (stockItemCursor != 0) {
                                    StockTakingRequest.queryStockTakingData(PlanOverviewFragment.this.tag, currentParticipant.getStockTakingPlanUid(), currentParticipant.getUid(), stockItemCursor, 500);
                                } else {
                                    hideLoading();
                                    StockTakingSession.participant = currentParticipant;
                                    Intent intent = new Intent(getActivity(), CheckCtgActivity.class);
                                    // Plan type 3 maps to from 3 and type 2 maps to from 4; every
                                    // other type, including 1, keeps from 1.
                                    int from = 1;

                                    switch (plan.getPlanType()) {
                                        case 3:
                                            from = 3;
                                            break;
                                        case 2:
                                            from = 4;
                                            break;
                                        default:
                                            break;
                                    }

                                    intent.putExtra("from", from);
                                    if (currentParticipant != null) {
                                        intent.putExtra("participantUid", currentParticipant.getParticipantUid());
                                    }
                                    // The participant uid extra is added only when
                                    // currentParticipant is set.
                                    ActivityLauncher.startForResult97(getActivity(), intent);
                                }
                            }
                        });
                    }
                }).start();
            } else {
                // On failure the loading view is hidden and the error text shown. Pages already
                // inserted stay in the temp table.
                hideLoading();
                sendMessage(data.getAllErrorMessage());
            }
            return;
        }

        if (tag.equals(this.tag + "cashierJoinPlan")) {
            hideLoading();
            if (data.isSuccess()) {
                // The returned participant goes into the session and is appended to the plan's
                // list, which is created if it was empty. refreshViews then finds it as
                // myParticipant.
                StockTakingSession.participant = (SyncStockTakingPlanParticipant) data.getResult();
                List<SyncStockTakingPlanParticipant> participants = plan.getParticipants();
                if (ListUtil.isEmpty(participants)) {
                    participants = new ArrayList<>(1);
                }
                participants.add(StockTakingSession.participant);
                plan.setParticipants(participants);
                refreshViews();
            } else {
                sendMessage(data.getAllErrorMessage());
            }
            return;
        }
    }

}
