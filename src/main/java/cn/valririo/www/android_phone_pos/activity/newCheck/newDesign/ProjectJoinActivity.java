/*
 * Displays a stock-taking plan passed in the launching intent and lets the logged-in cashier join
 * it. onCreate fills the header, creator and date, and for plan type 3 also the category range. It
 * then enables or disables the join button based on the joined flag, the shared StockTakingSession
 * state and the plan's adjust count. A click either sends a join request (types 1 and 3) or opens
 * ProgressActivity (type 2). The join response arrives through the event bus registered in
 * onCreate, and on success the updated plan is returned to the caller as the activity result.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.sync.entity.SyncStockTakingPlan;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanParticipant;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanScope;
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingSession;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.progress.ProgressActivity;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.customer.StockTakingRequest;
import cn.valririo.www.database.CashierDao;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCategoryOption;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

/**
 * Shows a stock-taking plan and lets the current cashier join it.
 */
public class ProjectJoinActivity extends BaseActivity {

    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_iv)
    ImageView rightIv;
    @Bind(R.id.name_tv)
    TextView nameTv;
    @Bind(R.id.creator_tv)
    TextView creatorTv;
    @Bind(R.id.create_time_tv)
    TextView createTimeTv;
    @Bind(R.id.product_range_dv)
    View productRangeDv;
    @Bind(R.id.range_tv)
    TextView rangeTv;
    @Bind(R.id.rang_ll)
    LinearLayout rangLl;
    @Bind(R.id.check_progress_dv)
    View checkProgressDv;
    @Bind(R.id.progress_tv)
    TextView progressTv;
    @Bind(R.id.check_progress_ll)
    LinearLayout checkProgressLl;
    @Bind(R.id.join_btn)
    Button joinBtn;
    @Bind(R.id.disable_tv)
    TextView disableTv;

    private SyncStockTakingPlan plan;
    private boolean cashierJoined;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_check);
        ButterKnife.bind(this);
        registerBus();

        // The "plan" extra must be present, because the code below dereferences it immediately.
        plan = (SyncStockTakingPlan) getIntent().getSerializableExtra("plan");
        cashierJoined = getIntent().getBooleanExtra("INTENT_CASHIER_HAS_JOINED", false);

        nameTv.setText(plan.getPlanName());

        // The creator name is looked up locally by uid. When no cashier matches, the creator view
        // keeps its layout text.
        ArrayList<SdkCashier> createCashiers = CashierDao.getInstance().query("uid=?", new String[]{plan.getCreateCashierUid() + ""});
        if (ListUtil.isNotEmpty(createCashiers)) {
            creatorTv.setText(createCashiers.get(0).getName());
        }

        createTimeTv.setText(DateUtils.formatDateDefault(plan.getCreateTime()));

        // Types 1 and 2 hide both the range and progress rows and differ only in their title. Type
        // 3 keeps the range row. Any other type leaves the rows and title as the layout sets them.
        switch (plan.getPlanType()) {
            case 1:
                rangLl.setVisibility(View.GONE);
                productRangeDv.setVisibility(View.GONE);
                checkProgressLl.setVisibility(View.GONE);
                checkProgressDv.setVisibility(View.GONE);
                titleTv.setText(R.string.store_check);
                break;
            case 2:
                rangLl.setVisibility(View.GONE);
                productRangeDv.setVisibility(View.GONE);
                checkProgressLl.setVisibility(View.GONE);
                checkProgressDv.setVisibility(View.GONE);
                titleTv.setText(R.string.group_check);
                break;
            case 3:
                titleTv.setText(plan.getPlanName());
                checkProgressLl.setVisibility(View.GONE);
                checkProgressDv.setVisibility(View.GONE);

                StringBuilder builder = new StringBuilder(256);
                if (ListUtil.isNotEmpty(plan.getScopes())) {
                    for (SyncStockTakingPlanScope scope : plan.getScopes()) {
                        long uid = scope.getEntityKey();
                        // Each scope is matched against the session's category options by uid. A
                        // scope with no matching option adds nothing, and a uid that matches
                        // several options adds each of their names.
                        for (SdkCategoryOption option : StockTakingSession.categoryOptions) {
                            if (option.getSdkCategory().getUid() == uid) {
                                builder.append(option.geteShopDisplayName()).append(", ");
                            }
                        }
                    }

                } else {
                    builder.append(ViewHelper.getString(R.string.all_category));
                    builder.append(", ");
                }

                // drop the trailing ", "
                if (builder.length() > 0) {
                    // For example, "Drinks, Snacks, " becomes "Drinks, Snacks". The length guard
                    // keeps these deletions off an empty builder when scopes exist but none of
                    // them matched.
                    builder.deleteCharAt(builder.length() - 1);
                    builder.deleteCharAt(builder.length() - 1);
                }

                rangeTv.setText(builder.toString() );

                break;
        }



        // A cashier who has already joined cannot join again and is told to finish their own task
        // first.
        if (cashierJoined) {
            joinBtn.setEnabled(false);
            disableTv.setVisibility(View.VISIBLE);
            disableTv.setText(R.string.check_finish_your_job_first);
        } else {
            // This check uses the session's current plan, not this one. Joining is allowed only
            // when that plan has no final child plan and this plan's adjust count is null or zero.
            // Otherwise the button is disabled and the hint shows with its layout text.
            SyncStockTakingPlan belowFinalPlan = StockTakingSession.findFinalChildPlan(StockTakingSession.plan);
            if(belowFinalPlan == null && (plan.getAdjustDataCount() == null || plan.getAdjustDataCount() <= 0)) {
                joinBtn.setEnabled(true);
                disableTv.setVisibility(View.INVISIBLE);
            } else {
                joinBtn.setEnabled(false);
                disableTv.setVisibility(View.VISIBLE);
            }
        }

    }

    @OnClick(R.id.join_btn)
    public void onViewClicked() {
        joinPlan();
    }

    private void joinPlan() {
        switch (plan.getPlanType()) {
            case 1:
            case 3: {
                // Registering tag + "cashierJoinPlan" routes the response to onHttpRespond. The
                // loading dialog stays up until that response arrives.
                StockTakingRequest.cashierJoinPlan(tag, plan.getUid(), RamStatic.getLoginCashierUid());
                addHandlerTag(tag + "cashierJoinPlan");
                showLoadingDefault();
                break;
            }

            case 2: {
                // Type 2 sends no request and instead opens the progress screen with the plan,
                // under request code 0xBC (188).
                Intent intent = new Intent(this, ProgressActivity.class);
                intent.putExtra("plan", plan);
                startActivityForResult(intent, 0xBC);
            }
        }
    }

    @com.squareup.otto.Subscribe
    public void onHttpRespond(ApiRespondData respondData) {
        String tag = respondData.getTag();
        if (tag.contains("cashierJoinPlan")) {
            hideLoading();
            if (respondData.isSuccess()) {
                // The new participant is stored for the session and appended to the plan's list,
                // with a fresh list replacing an empty or missing one. This way the caller
                // receives a plan that already includes this cashier.
                StockTakingSession.participant = (SyncStockTakingPlanParticipant) respondData.getResult();
                List<SyncStockTakingPlanParticipant> participants = plan.getParticipants();
                if (ListUtil.isEmpty(participants)) {
                    participants = new ArrayList<>(1);
                }
                participants.add(StockTakingSession.participant);
                plan.setParticipants(participants);

                Intent intent = new Intent();
                intent.putExtra("plan", plan);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                sendMessage(respondData.getAllErrorMessage());
                Integer errorCode = respondData.getErrorCode();
                if (errorCode != null) {
                    // Error codes 6013 and 6021 are passed back to the caller as the result code
                    // and close the screen. Any other failure only shows the message and leaves
                    // the screen open for another try.
                    if (errorCode == 6013) {
                        setResult(6013);
                        finish();

                    } else if (errorCode == 6021) {
                        setResult(6021);
                        finish();
                    }
                }

            }
        }
    }
}
