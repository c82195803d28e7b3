/*
 * Screen for naming a new stock-taking plan. Depending on the "planType" extra, it creates the
 * plan on the server, opens category selection, or just returns an edited name. For types 1 and 2,
 * the next button sends a create request. onHttpRespond matches the response by tag plus a suffix,
 * and a successful create is followed by a query for uncompleted plans. The first returned plan
 * becomes StockTakingSession.plan, and the screen then returns RESULT_OK. Type 3 opens category
 * selection, and onActivityResult forwards that outcome for request code 187.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import cn.valririo.www.customer.StockTakingRequest;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.NumberUtils;

import java.util.Date;

import me.grantland.widget.AutofitTextView;

public class ProjectCreateActivity extends BaseActivity {

    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_tv)
    TextView rightTv;
    @Bind(R.id.name_et)
    EditText nameEt;
    @Bind(R.id.next_btn)
    Button nextBtn;

    private SyncStockTakingPlan plan;
    // 1: store check, 2: group check, 3: sub check
    private int planType = 1;
    /**
     * Non-empty only when the caller passes "PLAN_NAME". That puts the screen in rename mode,
     * where next returns the edited text instead of creating anything.
     */
    private String planName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_create);
        ButterKnife.bind(this);
        registerBus();

        // Defaults to 1 when the extra is absent. A value outside 1 to 3 leaves both the title and
        // the default name unset.
        planType = getIntent().getIntExtra("planType", 1);

        if (planType == 1) {
            titleTv.setText(R.string.store_check);
        } else if (planType == 2) {
            titleTv.setText(R.string.group_check);
        } else if (planType == 3) {
            titleTv.setText(R.string.sub_check);
        }

        planName = getIntent().getStringExtra("PLAN_NAME");
        if (!TextUtils.isEmpty(planName)) {
            nameEt.setText(planName);
            nameEt.selectAll();
        } else {
            // With no name given, a default is built from a per-type string resource with the
            // RamStatic suffix formatted in. It is then selected, so typing replaces it.
            String name = RamStatic.getNameSuffix();

            if (planType == 1) {
                nameEt.setText(getString(R.string.default_project_name_store, name));
            } else if (planType == 2) {
                nameEt.setText(getString(R.string.default_project_name_group, name));
            } else if (planType == 3) {
                nameEt.setText(getString(R.string.default_project_name_sub, name));
            }

            nameEt.selectAll();
        }

        // Posting delays showing the keyboard until after onCreate returns and the field is
        // attached and laid out.
        nameEt.post(new Runnable() {
            @Override
            public void run() {
                KeyboardUtil.showKeyboard(nameEt);
            }
        });
    }

    @Override
    protected void onPause() {
        KeyboardUtil.hideKeyboard(nameEt);
        super.onPause();
    }

    @OnClick(R.id.next_btn)
    public void onViewClicked() {
        // Only an empty field is rejected; a name made of spaces passes the length check.
        if (nameEt.length() > 0) {
            if (!TextUtils.isEmpty(planName)) {
                Intent intent = new Intent();
                intent.putExtra("PLAN_NAME", nameEt.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
            } else if (planType == 1 || planType == 2) {
                plan = new SyncStockTakingPlan();
                // The uid comes from a timestamp-based generator. Start, create and end time all
                // share the single Date taken just below.
                plan.setUid(NumberUtils.generateTimestampId());
                plan.setPlanName(nameEt.getText().toString());
                plan.setCreateCashierUid(RamStatic.cashierData.getLoginCashier().getUid());
                Date date = DateUtils.getDateTime();
                plan.setStartTime(date);
                plan.setCreateTime(date);
                plan.setEndTime(date);
                plan.setPlanType(planType);

                // onHttpRespond identifies this response by tag plus "createPlan", the suffix
                // registered here.
                StockTakingRequest.createPlan(tag, plan);
                addHandlerTag(tag + "createPlan");
                showLoadingDefault();
            } else if (planType == 3) {
                ActivityLauncher.openGroupCheckCtgSelect(this, nameEt.getText().toString());
            }
        } else {
            sendCode(R.string.input_first);
        }
    }

    @com.squareup.otto.Subscribe
    public void onHttpRespond(ApiRespondData apiRespondData) {
        String httpTag = apiRespondData.getTag();
        if (httpTag.equals(tag + "createPlan")) {
            hideLoading();
            if (apiRespondData.isSuccess()) {
                StockTakingRequest.queryUncompletePlans(tag);
                addHandlerTag(tag + "queryUnCompletePlan");
                showLoadingRes(R.string.get_stock_taking);
            } else {
                sendMessage(apiRespondData.getAllErrorMessage());
                Integer errorCode = apiRespondData.getErrorCode();
                if (errorCode != null) {
                    // On error 6014 the screen still queries uncompleted plans and proceeds as
                    // after a successful create. On 6022 it closes with result code 6022. Any
                    // other code only shows the message and keeps the screen open.
                    if (errorCode == 6014) {
                        StockTakingRequest.queryUncompletePlans(tag);
                        addHandlerTag(tag + "queryUnCompletePlan");
                        showLoadingDefault();
                    } else if (errorCode == 6022) {
                        setResult(6022);
                        finish();
                    }
                }
            }
        } else if (httpTag.equals(tag + "cashierJoinPlan")) {
            hideLoading();
            if (apiRespondData.isSuccess()) {
                // A successful join stores the returned participant in the shared session, then
                // follows the same query path as a created plan.
                StockTakingSession.participant = (SyncStockTakingPlanParticipant) apiRespondData.getResult();
                StockTakingRequest.queryUncompletePlans(tag);
                addHandlerTag(tag + "queryUnCompletePlan");
                showLoadingRes(R.string.get_stock_taking);
            } else {
                sendMessage(apiRespondData.getAllErrorMessage());
            }
        } else if (httpTag.equals(tag + "queryUnCompletePlan")) {
            hideLoading();
            if (apiRespondData.isSuccess()) {
                SyncStockTakingPlan[] plans = (SyncStockTakingPlan[]) apiRespondData.getResult();
                if (plans != null && plans.length > 0) {
                    // Only the first returned plan is used. Its own plan type, not this screen's
                    // planType, decides which categories the session loads.
                    StockTakingSession.plan = plans[0];
                    StockTakingSession.loadCategories(StockTakingSession.plan.getPlanType());
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // A null or empty plan list shows a creation-failed message and leaves the
                    // screen open.
                    sendCode(R.string.check_created_fail);
                }
            } else {
                sendMessage(apiRespondData.getAllErrorMessage());
                // A failed query closes the screen without setting a result here.
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for request code 187 are passed on: RESULT_OK and 6012 are forwarded and close
        // this screen, while any other code leaves it open.
        if (requestCode == 187) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            } else if (resultCode == 6012) {
                setResult(6012);
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
