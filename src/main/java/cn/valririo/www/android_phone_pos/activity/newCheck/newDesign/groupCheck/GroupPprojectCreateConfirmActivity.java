/*
 * Reads the picked categories and plan name from the intent. It lists the categories with a
 * product count taken from StockTakingSession's cached maps, and lets the user rename the plan
 * before confirming. Confirming builds a SyncStockTakingPlan under StockTakingSession.plan and
 * sends it with StockTakingRequest.createPlan. On success it queries the uncompleted plans and
 * puts the first one returned into StockTakingSession.plan, then finishes. Responses arrive on the
 * event bus and are told apart by the "createPlan" and "queryUnCompletePlan" tag suffixes
 * registered with addHandlerTag.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.groupCheck;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.garravan.valririo.sync.entity.SyncStockTakingPlan;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanScope;
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingSession;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.customer.StockTakingRequest;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.vo.SdkCategoryOption;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Confirms a new group (a type 3 child of the session's group plan): its name, which can be changed
 * here, and the categories picked on the previous screen. Confirming creates the plan with those
 * categories as its scopes. Results: RESULT_OK once created, 1 when another group took one of the
 * categories meanwhile, 6012 when the parent plan is no longer running.
 */
public class GroupPprojectCreateConfirmActivity extends BaseActivity {
    /** Server answer for scope categories that another running group already covers. */
    private static final int ERROR_CATEGORY_TAKEN = 6016;

    /**
     * Null when the "subprojectCategories" extra is absent. The list and the count then show
     * nothing.
     */
    private List<SdkCategoryOption> categoryOptions;
    /**
     * Starts from the "PLAN_NAME" extra and is replaced by a rename result. createPlan sends
     * whatever it holds when OK is pressed.
     */
    private String planName;
    private TextView nameTv;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_project_create_confirm);
        // Registered before any request is sent so that onHttpRespond receives the answers.
        registerBus();

        categoryOptions = (List<SdkCategoryOption>) getIntent().getSerializableExtra("subprojectCategories");
        planName = getIntent().getStringExtra("PLAN_NAME");

        ((TextView) findViewById(R.id.title_tv)).setText(R.string.sub_check);
        nameTv = findViewById(R.id.name_tv);
        nameTv.setText(planName);

        List<String> names = new ArrayList<>();
        if (categoryOptions != null) {
            for (SdkCategoryOption option : categoryOptions) {
                // The shop display name is shown when set, otherwise the category's own name.
                names.add(option.geteShopDisplayName() != null ? option.geteShopDisplayName() : option.getSdkCategory().getName());
            }
        }
        ((TextView) findViewById(R.id.range_tv)).setText(getString(R.string.ctg_check_select_info, names.size(), countProducts()));
        ((ListView) findViewById(R.id.lv)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));

        // The name row reopens the create screen in its rename mode (it only returns the new name).
        findViewById(R.id.name_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openProjectCreate(GroupPprojectCreateConfirmActivity.this, 3, planName);
            }
        });
        ((Button) findViewById(R.id.ok_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createPlan();
            }
        });
    }

    /**
     * Products of the picked categories and of their direct children, as the category screen counted
     * them.
     */
    private int countProducts() {
        // Summed as long and cast to int at the end. Only one level of children is added, and
        // missing counts count as 0. A category with 10 products plus children of 4 and of no
        // cached count gives 14.
        long count = 0;
        if (categoryOptions != null) {
            for (SdkCategoryOption option : categoryOptions) {
                long categoryUid = option.getSdkCategory().getUid();
                Long own = StockTakingSession.categoryProductCounts.get(categoryUid);
                count += own == null ? 0 : own;
                List<SdkCategoryOption> children = StockTakingSession.categoryChildren.get(categoryUid);
                if (children != null) {
                    for (SdkCategoryOption child : children) {
                        Long cnt = StockTakingSession.categoryProductCounts.get(child.getCategoryUid());
                        count += cnt == null ? 0 : cnt;
                    }
                }
            }
        }
        return (int) count;
    }

    private void createPlan() {
        SyncStockTakingPlan plan = new SyncStockTakingPlan();
        // The uid is made on the device from a timestamp before the plan is sent.
        plan.setUid(NumberUtils.generateTimestampId());
        plan.setParentPlanUid(StockTakingSession.plan.getUid());
        plan.setPlanName(planName);
        plan.setPlanType(3);
        // The logged-in cashier becomes the creator, which the group list later looks up by this
        // uid.
        plan.setCreateCashierUid(RamStatic.cashierData.getLoginCashier().getUid());
        Date date = DateUtils.getDateTime();
        plan.setStartTime(date);
        plan.setCreateTime(date);
        // Start, create and end time all get the same moment.
        plan.setEndTime(date);
        List<SyncStockTakingPlanScope> scopes = new ArrayList<>(categoryOptions.size());
        for (SdkCategoryOption option : categoryOptions) {
            SyncStockTakingPlanScope scope = new SyncStockTakingPlanScope();
            // Each scope holds only the picked category's uid as its entity key. Child categories
            // counted on screen are not added as scopes.
            scope.setEntityKey(option.getSdkCategory().getUid());
            scopes.add(scope);
        }
        plan.setScopes(scopes);

        StockTakingRequest.createPlan(tag, plan);
        // The suffixed tag is what onHttpRespond matches to pick out this request's answer.
        addHandlerTag(tag + "createPlan");
        showLoadingDefault();
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData apiRespondData) {
        String respondTag = apiRespondData.getTag();
        if (respondTag.equals(tag + "createPlan")) {
            hideLoading();
            if (apiRespondData.isSuccess()) {
                // The new group is read back with its parent, which becomes the session plan.
                StockTakingRequest.queryUncompletePlans(tag);
                addHandlerTag(tag + "queryUnCompletePlan");
                showLoadingRes(R.string.get_stock_taking);
            } else {
                sendMessage(apiRespondData.getAllErrorMessage());
                Integer errorCode = apiRespondData.getErrorCode();
                // Only these two error codes close the screen. Any other failure shows its message
                // and leaves the screen open for another try.
                if (errorCode != null && errorCode == ERROR_CATEGORY_TAKEN) {
                    setResult(1);
                    finish();
                } else if (errorCode != null && errorCode == 6012) {
                    setResult(6012);
                    finish();
                }
            }
        } else if (respondTag.equals(tag + "queryUnCompletePlan")) {
            hideLoading();
            if (apiRespondData.isSuccess()) {
                // An empty or null result keeps the old session plan, but the screen still
                // finishes with RESULT_OK.
                SyncStockTakingPlan[] plans = (SyncStockTakingPlan[]) apiRespondData.getResult();
                if (plans != null && plans.length > 0) {
                    StockTakingSession.plan = plans[0];
                }
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                // Here the plan is already created, and only the reload failed; the screen stays
                // open with the message.
                sendMessage(apiRespondData.getAllErrorMessage());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 185: the create screen in rename mode hands back the changed name.
        if (requestCode == 185 && resultCode == Activity.RESULT_OK && data != null) {
            // Only the local name changes. Nothing reaches the server until OK is pressed.
            planName = data.getStringExtra("PLAN_NAME");
            nameTv.setText(planName);
        } else {
            // Any other request or result is passed to BaseActivity's handling.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
