/*
 * Shows the first-step hint for a store or group stock-taking plan and starts checking mode for
 * the logged-in cashier. The plan arrives through the fragment arguments set by newInstance.
 * onCreateView reads the plan, picks the hint texts by plan type and finds this cashier's
 * participant record. Pressing start publishes the plan and that participant to StockTakingSession
 * before launching checking mode. The fragment must be hosted by ProgressActivity.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.sync.entity.SyncStockTakingPlan;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanParticipant;
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingSession;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.progress.ProgressActivity;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.base.BaseFragment;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;

public class ProjectStartFragment extends BaseFragment {
    @Bind(R.id.hint_title_tv)
    TextView hintTitleTv;
    @Bind(R.id.hint_detail_tv)
    TextView hintDetailTv;
    @Bind(R.id.start_btn)
    Button startBtn;
    @Bind(R.id.check_ll)
    RelativeLayout checkLl;

    private SyncStockTakingPlan plan;
    private SyncStockTakingPlanParticipant participant;

    /**
     * Use this factory rather than the constructor so the plan is kept in the arguments bundle.
     */
    public static ProjectStartFragment newInstance(SyncStockTakingPlan plan) {
        ProjectStartFragment fragment = new ProjectStartFragment();
        Bundle args = new Bundle();
        args.putSerializable("plan", plan);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the base fragment is marked restored, no view is inflated or bound.
        if (restored) {
            return null;
        }
        rootView = inflater.inflate(R.layout.fragment_store_project_welcome, container, false);
        ButterKnife.bind(this, rootView);

        plan = (SyncStockTakingPlan) getArguments().getSerializable("plan");

        // Type 3 uses the group-check texts and type 1 the store-check texts. Any other type keeps
        // the layout's texts.
        switch (plan.getPlanType()) {
            case 3:
                hintTitleTv.setText(R.string.group_check_step_1);
                hintDetailTv.setText(R.string.group_check_step_1_detail);
                break;
            case 1:
                hintTitleTv.setText(R.string.store_check_step_1);
                hintDetailTv.setText(R.string.store_check_step_1_detail);
                break;
        }

        // find the current cashier among the plan's participants
        if (plan.getParticipants() != null) {
            // The first participant whose uid equals the login cashier uid is kept. If none
            // matches, participant stays null, and startProgress publishes that null.
            for (SyncStockTakingPlanParticipant spp : plan.getParticipants()) {
                if (spp.getParticipantUid() == RamStatic.getLoginCashierUid()) {
                    participant = spp;
                    break;
                }
            }
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields once the view hierarchy is gone.
        ButterKnife.unbind(this);
    }

    @OnClick(R.id.start_btn)
    public void onViewClicked() {
        startProgress();
    }

    private void startProgress() {
        StockTakingSession.plan = plan;
        StockTakingSession.participant = participant;

        // The cast fails unless the host is ProgressActivity, whose from value is forwarded. The
        // plan argument is passed as an explicitly typed null.
        ActivityLauncher.openCheckingMode(getActivity(), ((ProgressActivity)getActivity()).from, (SyncStockTakingPlan)null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
