/*
 * Shows the child plans of one stock-taking plan in two tabs, in progress and finished, and lets
 * the cashier open, join or create a group check, or go on to the recheck. newInstance stores the
 * parent plan in the arguments. onCreateView binds the views, reads the plan back and calls
 * refreshStatus, which sorts the children into ingPlans and finishedPlans, sets the tab counts and
 * the bottom button, then posts a click on ingTv. onViewClicked switches tabs by swapping the
 * ListView adapter, and the item listener reads whichever list the selected tab shows.
 * onActivityResult refreshes after a join and resets shared data kept in StockTakingSession.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.groupCheck;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.sync.entity.SyncStockTakingPlan;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanParticipant;
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingSession;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.StockTakingPlanHelper;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.progress.ProgressActivity;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.base.BaseFragment;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.util.ListUtil;

import java.util.ArrayList;
import java.util.List;

public class GroupCheckingFragment extends BaseFragment {
    /**
     * Parent plan whose children are listed. It is read from the arguments in onCreateView and
     * replaced by StockTakingSession.plan after a successful request-185 result.
     */
    private SyncStockTakingPlan stockPlan;

    @Bind(R.id.ing_tv)
    TextView ingTv;
    @Bind(R.id.finish_tv)
    TextView finishTv;
    @Bind(R.id.status_ctg_ll)
    LinearLayout statusCtgLl;
    @Bind(R.id.next_btn)
    Button nextBtn;
    @Bind(R.id.status_finish_ll)
    LinearLayout statusFinishLl;
    @Bind(R.id.check_bottom_dv)
    View checkBottomDv;
    @Bind(R.id.bottom_btn)
    Button bottomBtn;
    @Bind(R.id.check_bottom_ll)
    LinearLayout checkBottomLl;
    @Bind(R.id.check_ll)
    RelativeLayout checkLl;
    @Bind(R.id.lv)
    ListView lv;
    @Bind(R.id.check_next_btn)
    Button checkNextBtn;
    @Bind(R.id.check_text_bottom_ll)
    LinearLayout checkTextBottomLl;
    @Bind(R.id.next_hint_tv)
    TextView nextHintTv;

    /**
     * Set by refreshStatus when the cashier created an in-progress child, or takes part in one
     * with a participant status other than 0 or -1. Nothing here resets them to false, so once set
     * they stay true for this instance. They decide both the item-click route and whether
     * bottomBtn is disabled.
     */
    private boolean createdByMe = false;
    private boolean joinedByMe = false;

    @Bind(R.id.dv)
    View dv;

    @Bind(R.id.create_project_ll)
    LinearLayout createProjectLl;

    /**
     * Rebuilt on each refreshStatus call. The item listener indexes them by row position, so each
     * must be the same list that sits behind the current adapter.
     */
    List<SyncStockTakingPlan> ingPlans;
    List<SyncStockTakingPlan> finishedPlans;

    public static GroupCheckingFragment newInstance(SyncStockTakingPlan stockPlan) {
        GroupCheckingFragment groupCheckingFragment = new GroupCheckingFragment();
        Bundle bundle = new Bundle();
        // Keeping the plan in the arguments rather than only in a field lets it survive the system
        // recreating the fragment; onCreateView reads it back under the same key.
        bundle.putSerializable("plan", stockPlan);
        groupCheckingFragment.setArguments(bundle);
        return groupCheckingFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_group_check_ing, container, false);
        ButterKnife.bind(this, rootView);
        // Read after binding and before refreshStatus, because refreshStatus needs both the plan
        // and the bound views.
        stockPlan = (SyncStockTakingPlan) getArguments().getSerializable("plan");

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A selected ingTv means the adapter holds ingPlans, otherwise finishedPlans, so
                // position indexes the matching list.
                if (ingTv.isSelected()) {
                    // If the cashier already created or joined an in-progress group, any
                    // in-progress row opens the progress screen directly. Otherwise the join
                    // screen opens, and joinedByMe is false there, because this branch is reached
                    // only when both flags are false.
                    if (createdByMe || joinedByMe) {
                        //直接进入“盘点中”
                        ActivityLauncher.openProgressDefault(getActivity(), ingPlans.get(position));
                    } else {
                        //新建或加入
                        ActivityLauncher.openProjectJoin(getActivity(), ingPlans.get(position), joinedByMe);
                    }
                } else {
                    //显示盘点项目详情
                    ActivityLauncher.openSubCommittedProject(GroupCheckingFragment.this, finishedPlans.get(position));

                }
            }
        });

        // Fills the lists and labels before the view is returned. Selecting the tab happens later,
        // through the click that refreshStatus posts.
        refreshStatus();
        return rootView;
    }

    /**
     * Needs the views bound and stockPlan set. Only type 3 children with status 1 or 20 enter the
     * lists; a type 4 child only sets groupCreated, and other types or statuses are skipped.
     * Example: type 3 children with status 1, 1 and 20, plus one type 4 child, give 2 in progress,
     * 1 finished, and a disabled bottomBtn showing the all-categories text.
     */
    public void refreshStatus() {
        //收集状态
        boolean groupCreated = false;
        List<SyncStockTakingPlan> children = stockPlan.getChildrenPlans();
        ingPlans = new ArrayList<>();
        finishedPlans = new ArrayList<>();
        if (ListUtil.isNotEmpty(children)) {
            // Read once per refresh and compared with each in-progress plan's creator and
            // participants.
            long myUid = RamStatic.getLoginCashierUid();
            for (SyncStockTakingPlan p : children) {
                int status = p.getStatus();
                if (p.getPlanType() == 3) {
                    if (status == 1) {
                        ingPlans.add(p);
                        if (p.getCreateCashierUid() == myUid) {
                            createdByMe = true;
                        }

                        // Participants are no longer scanned once any plan has matched, since the
                        // flag stays true.
                        if (!joinedByMe) {
                            //检查自己是否已经加入
                            List<SyncStockTakingPlanParticipant> parts = p.getParticipants();
                            if (ListUtil.isNotEmpty(parts)) {
                                for (SyncStockTakingPlanParticipant partItem : parts) {
                                    int partStatus = partItem.getStatus();
                                    // A participant counts as joined only when their status is
                                    // neither 0 nor -1 and their uid is the current cashier's.
                                    if (partStatus != 0 && partStatus != -1 && partItem.getParticipantUid() == myUid) {
                                        joinedByMe = true;
                                        break;
                                    }
                                }
                            }
                        }
                    } else if (status == 20) {
                        finishedPlans.add(p);
                    }

                } else if (p.getPlanType() == 4) {
                    groupCreated = true;
                }
            }
        }

        // Both branches show the list size, and an empty list gives 0. For example, three
        // in-progress plans format check_ing_group with 3.
        if (ListUtil.isNotEmpty(ingPlans)) {
            ingTv.setText(getString(R.string.check_ing_group, ingPlans.size()));
        } else {
            ingTv.setText(getString(R.string.check_ing_group, 0));
        }

        if (ListUtil.isNotEmpty(finishedPlans)) {
            finishTv.setText(getString(R.string.check_finish_group, finishedPlans.size()));
        } else {
            finishTv.setText(getString(R.string.check_finish_group, 0));
        }

        // groupCreated takes precedence over the cashier's own membership. When neither holds, the
        // button keeps its current state, and nothing here re-enables it.
        if (groupCreated) {
            //所有板块已经新建了盘点组
            bottomBtn.setTextSize(14);
            bottomBtn.setText(R.string.check_all_ctg_has_created_group);
            bottomBtn.setEnabled(false);
        } else {
            if (createdByMe || joinedByMe) {
                //自己已经加入了盘点组，先完成自己的任务
                bottomBtn.setTextSize(14);
                bottomBtn.setText(R.string.check_finish_your_job_first);
                bottomBtn.setEnabled(false);
            }
        }

        nextHintTv.setText(R.string.check_recheck_after_all_group_finish_hint);
        // Posted rather than called directly, so the click runs after the current work on the main
        // thread. performClick goes through the bound listener to onViewClicked, so every refresh
        // ends on the in-progress tab with a new adapter.
        ingTv.post(new Runnable() {
            @Override
            public void run() {
                ingTv.performClick();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound fields. Any later refreshStatus or click handling on this instance
        // would then hit null views.
        ButterKnife.unbind(this);
    }

    @OnClick({R.id.check_next_btn, R.id.finish_tv, R.id.bottom_btn, R.id.next_btn, R.id.ing_tv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.bottom_btn:
                //新建盘点组
                ActivityLauncher.openProjectCreateDefault(getActivity(), 3);
                break;
            // Both buttons save the parent plan as the session plan with no participant, then ask
            // the host to show the recheck. The host must be a ProgressActivity, or the cast
            // throws.
            case R.id.next_btn:
            case R.id.check_next_btn:
                //进入盘点二次盘点
                //记录当前盘点计划
                StockTakingSession.plan = stockPlan;
                StockTakingSession.participant = null;
                ((ProgressActivity) getActivity()).showRecheck();
                break;
            case R.id.finish_tv:
                ingTv.setSelected(false);
                finishTv.setSelected(true);
                statusFinishLl.setVisibility(View.GONE);
                checkTextBottomLl.setVisibility(View.VISIBLE);
                // checkNextBtn is enabled only when no group is still in progress and at least one
                // has finished. For example, 0 in progress and 2 finished enables it, while 1 and
                // 2 disables it.
                if (ListUtil.isEmpty(ingPlans) && ListUtil.isNotEmpty(finishedPlans)) {
                    checkNextBtn.setEnabled(true);
                } else {
                    checkNextBtn.setEnabled(false);
                }
                createProjectLl.setVisibility(View.GONE);
                // A new adapter on each tab switch keeps the rows aligned with the list the item
                // listener reads.
                lv.setAdapter(new GroupProjectAdapter(getActivity(), finishedPlans));
                break;
            case R.id.ing_tv:
                finishTv.setSelected(false);
                ingTv.setSelected(true);
                // statusFinishLl is shown only when nothing is in progress.
                if (ListUtil.isNotEmpty(ingPlans)) {
                    //还有进行中的项目，不显示
                    statusFinishLl.setVisibility(View.GONE);
                } else {
                    //没有进行中的项目，展示
                    statusFinishLl.setVisibility(View.VISIBLE);
                }
                checkTextBottomLl.setVisibility(View.GONE);
                createProjectLl.setVisibility(View.VISIBLE);
                lv.setAdapter(new GroupProjectAdapter(getActivity(), ingPlans));
                break;
        }
    }

    /**
     * Request 196 ignores the result code: any return reloads the selected categories from the
     * session plan's categories. Unknown request codes go to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 185) {
            if (resultCode == Activity.RESULT_OK) {
                // On success the fragment takes over StockTakingSession.plan, marks itself as
                // joined, and rebuilds the lists and the tab.
                stockPlan = StockTakingSession.plan;
                joinedByMe = true;
                refreshStatus();
            }

        } else if (requestCode == 196) {
            //分类重新全部选择
            StockTakingSession.selectedCategoryOptions = StockTakingPlanHelper.getPlanCategories(StockTakingSession.plan);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
