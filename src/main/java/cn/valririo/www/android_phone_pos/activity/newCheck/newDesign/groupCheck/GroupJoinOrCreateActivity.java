/*
 * Lists the in-progress child plans of the session plan so the cashier can join one, or create a
 * new group when allowed, and passes the outcome back to its caller. onCreate calls loadPlans, and
 * a successful request-185 result calls it again. loadPlans reads StockTakingSession.plan, fills
 * availablePlans, and disables the create button when a type 4 child exists or the cashier is
 * already in a running plan. After a create or join result, the activity either returns the chosen
 * plan with setResult, when StockTakingSession.categoryLoaded is set, or opens the progress screen
 * itself.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.groupCheck;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.sync.entity.SyncStockTakingPlan;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanParticipant;
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingSession;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.util.ListUtil;

import deadline.statebutton.StateButton;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class GroupJoinOrCreateActivity extends BaseActivity {
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_iv)
    ImageView rightIv;
    @Bind(R.id.hint_tv)
    TextView hintTv;
    @Bind(R.id.lv)
    ListView lv;
    @Bind(R.id.dv)
    View dv;
    @Bind(R.id.create_btn)
    StateButton createBtn;
    @Bind(R.id.bottom_ll)
    LinearLayout bottomLl;
    @Bind(R.id.title_arrow_iv)
    ImageView titleArrowIv;
    @Bind(R.id.title_bar)
    LinearLayout titleBar;

    /**
     * Rows of the list in adapter order. Item clicks index it by position, and the request-185
     * handler takes its last entry as the newest plan.
     */
    private List<SyncStockTakingPlan> availablePlans;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_project_join_or_create);
        ButterKnife.bind(this);

        // StockTakingSession.plan must be set before this activity starts; loadPlans reads it too.
        titleTv.setText(StockTakingSession.plan.getPlanName());

        loadPlans();

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ActivityLauncher.openProjectJoinDefault(GroupJoinOrCreateActivity.this, availablePlans.get(position));
            }
        });
    }

    /**
     * Unlike the fragment's refresh, this lists any status 1 child that is not type 4, whatever
     * its plan type. The flags are local, so each call starts from false.
     */
    private void loadPlans() {
        //收集状态
        boolean groupCreated = false;
        boolean stillIngBySelf = false;

        availablePlans = new ArrayList<>(8);
        List<SyncStockTakingPlan> children = StockTakingSession.plan.getChildrenPlans();
        if (ListUtil.isNotEmpty(children)) {
            for (SyncStockTakingPlan p : children) {
                if (p.getPlanType() == 4) {
                    groupCreated = true;
                } else {
                    if (p.getStatus() == 1) {
                        availablePlans.add(p);
                        // Once any plan shows the cashier as creator or active participant, later
                        // plans are not checked.
                        if (!stillIngBySelf) {
                            long myUid = RamStatic.getLoginCashierUid();
                            if (p.getCreateCashierUid() == myUid) {
                                stillIngBySelf = true;
                            } else {
                                //检查自己是否已经加入
                                List<SyncStockTakingPlanParticipant> parts = p.getParticipants();
                                if (ListUtil.isNotEmpty(parts)) {
                                    for (SyncStockTakingPlanParticipant partItem : parts) {
                                        int partStatus = partItem.getStatus();
                                        // A participant with a status other than 0 or -1 and the
                                        // current uid counts as joined. The loop keeps scanning
                                        // after a match, but the outcome is the same.
                                        if (partStatus != 0 && partStatus != -1 && partItem.getParticipantUid() == myUid) {
                                            stillIngBySelf = true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // A new adapter on each load keeps the rows matched to the rebuilt list.
        lv.setAdapter(new GroupProjectAdapter(GroupJoinOrCreateActivity.this, availablePlans));

        // A type 4 child takes precedence. If neither flag is set, the hint and button keep their
        // current state.
        if (groupCreated) {
            hintTv.setVisibility(View.GONE);
            createBtn.setEnabled(false);
            createBtn.setText(R.string.check_can_not_create_new_project_after_recheck);
        } else if (stillIngBySelf) {
            hintTv.setVisibility(View.GONE);
            createBtn.setEnabled(false);
            createBtn.setText(R.string.check_finish_your_job_first);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On success the list is reloaded and its last plan is treated as the new one. Only when
        // the cashier created that plan is it returned or opened and this activity finished;
        // otherwise the activity stays on the refreshed list.
        if (requestCode == 185) {
            //直接新建，刷新状态
            if (resultCode == Activity.RESULT_OK) {
                //刷新
                loadPlans();

                //跳到最新新建项目的tab
                int len = availablePlans.size() - 1;
                // len is -1 for an empty list, so no plan is picked.
                if (len >= 0) {
                    SyncStockTakingPlan last = availablePlans.get(len);
                    if (last.getStatus() == 1 && last.getCreateCashierUid() == RamStatic.getLoginCashierUid()) {
                        // When categories are already loaded, the caller gets the plan under
                        // "plan" with the same result code. Otherwise the progress screen is
                        // opened from here.
                        if (StockTakingSession.categoryLoaded) {
                            //已经加载过
                            Intent intent = new Intent();
                            intent.putExtra("plan", last);
                            setResult(resultCode, intent);
                        } else {
                            //没有加载过，去加载
                            ActivityLauncher.openProgressDefault(this, last);
                        }

                        finish();
                    }
                }

            } else if (resultCode == 6012 || resultCode == 6021) {
                // Result codes 6012 or 6021 send the cashier to fetch data and close this screen.
                ActivityLauncher.openCheckDataGet(this);
                finish();
            }
        } else if (requestCode == 189) {
            //项目加入，开始盘点
            if (resultCode == Activity.RESULT_OK) {
                // data must carry the plan under "plan"; a null intent here throws.
                SyncStockTakingPlan plan = (SyncStockTakingPlan) data.getSerializableExtra("plan");
                if (plan.getStatus() == 1) {
                    if (StockTakingSession.categoryLoaded) {
                        //已经加载过
                        Intent intent = new Intent();
                        intent.putExtra("plan", plan);
                        setResult(resultCode, intent);
                    } else {
                        //没有加载过，去加载
                        ActivityLauncher.openProgress(this, (SyncStockTakingPlan) data.getSerializableExtra("plan"), true);
                    }

                }

                // Finishes on any success, even when the plan's status is not 1. In that case no
                // result is set, and the caller receives the default RESULT_CANCELED.
                finish();

            } else if (resultCode == 6013 || resultCode == 6021) {
                // 6013 or 6021 on this request also lead to fetching data.
                ActivityLauncher.openCheckDataGet(this);
                finish();
            }
        } else if (requestCode == 197) {
            // Makes visible again the arrow that the title click hides.
            titleArrowIv.setVisibility(View.VISIBLE);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @OnClick({R.id.create_btn, R.id.title_tv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.create_btn:
                //创建盘点组
                ActivityLauncher.openProjectCreateDefault(this, 3);
                break;
            case R.id.title_tv:
                // The arrow stays hidden until a request-197 result arrives.
                titleArrowIv.setVisibility(View.INVISIBLE);
                ActivityLauncher.openCheckInfo(this, StockTakingSession.plan);
                break;
        }
    }
}
