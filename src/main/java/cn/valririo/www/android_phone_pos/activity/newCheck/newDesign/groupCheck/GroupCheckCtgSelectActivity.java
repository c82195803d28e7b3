/*
 * Lets the user pick top-level categories for a grouped stock-taking sub-project. loadOptions
 * copies the session's category list and marks categories already covered by child plans as in
 * progress (status 1) or done (status 20). It then moves those categories to the end, and the
 * adapter draws each row from options and the three state lists. Tapping a free row toggles it in
 * selectedOptions, or opens a sub-category screen when it has children. refreshInfo totals product
 * counts for the selection, and the create button passes selectedOptions and the plan name onward.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.groupCheck;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.sync.entity.SyncStockTakingPlan;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanScope;
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingSession;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.vo.SdkCategoryOption;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class GroupCheckCtgSelectActivity extends BaseActivity {

    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_iv)
    ImageView rightIv;
    @Bind(R.id.lv)
    ListView lv;
    @Bind(R.id.info_tv)
    TextView infoTv;
    @Bind(R.id.create_btn)
    TextView createBtn;

    private CtgAdapter ctgAdapter;
    /**
     * Rows in display order; the adapter reads it by position, so any change needs
     * notifyDataSetChanged or a new adapter.
     */
    private List<SdkCategoryOption> options;
    /**
     * Categories whose child plan has status 20; their rows show as done and ignore taps.
     */
    private List<SdkCategoryOption> checkedOptions;
    /**
     * Categories whose child plan has status 1; their rows show as in progress and ignore taps.
     */
    private List<SdkCategoryOption> checkingOptions;
    /**
     * Categories the user has picked; it changes only through row taps, the 133 result and
     * loadOptions, which resets it.
     */
    private List<SdkCategoryOption> selectedOptions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ctg_check_subproject_ctg_select);
        ButterKnife.bind(this);

        titleTv.setText(R.string.ctg_check_ctg_choose_titile);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SdkCategoryOption selected = options.get(position);
                // Rows in a checking or checked plan ignore taps entirely, so tapping can never
                // put them into selectedOptions.
                if (!checkedOptions.contains(selected) && !checkingOptions.contains(selected)) {
                    int selectedIndex = selectedOptions.indexOf(selected);
                    if (selectedIndex == -1) {
                        // An unselected category with sub-categories is not added here; the
                        // sub-category screen opens and the method returns before refreshInfo.
                        List<SdkCategoryOption> subCtgOptions = RamStatic.shared.getCategoryOptions(selected.getCategoryUid(), false);
                        if (ListUtil.isNotEmpty(subCtgOptions)) {
                            ActivityLauncher.openHasSubCtg(GroupCheckCtgSelectActivity.this, selected, subCtgOptions);
                            return;
                        }
                        selectedOptions.add(selected);
                    } else {
                        // A second tap on a selected row removes it by index, deselecting it.
                        selectedOptions.remove(selectedIndex);
                    }

                    refreshInfo();
                }
            }
        });


        loadOptions();
    }


    private void loadOptions() {
        // Copying into a new LinkedList keeps the removals below from altering
        // StockTakingSession.categoryOptions.
        options = new LinkedList<>(StockTakingSession.categoryOptions);
        // Example: uids [null, -998, 5, -997] leave [5, -997]; i-- after a removal re-examines the
        // entry that shifted into that index, and the first real uid ends the loop.
        for (int i = 0; i < options.size(); i++) {
            Long categoryUid = options.get(i).getCategoryUid();
            // Drop leading entries that have no uid or the special uids -998 / -997
            if (categoryUid != null && categoryUid != -998 && categoryUid != -997) {
                break;
            }
            options.remove(i--);
        }

        checkedOptions = new ArrayList<>(20);
        checkingOptions = new ArrayList<>(20);
        List<SyncStockTakingPlan> existsPlans = StockTakingSession.plan.getChildrenPlans();
        if (ListUtil.isNotEmpty(existsPlans)) {
            for (SyncStockTakingPlan existsPlan : existsPlans) {
                List<SyncStockTakingPlanScope> existsScopes = existsPlan.getScopes();
                if (ListUtil.isNotEmpty(existsScopes)) {
                    for (SyncStockTakingPlanScope existsScope : existsScopes) {
                        // The labelled break ends the option search at the first uid match
                        // whatever the status, so each scope marks at most one option.
                        scopeloop:
                        for (SdkCategoryOption option : options) {
                            long categoryUid = option.getSdkCategory().getUid();
                            if (categoryUid == existsScope.getEntityKey()) {
                                // Status 1 goes to checkingOptions and status 20 to
                                // checkedOptions; any other status adds to neither, so that
                                // category stays selectable.
                                if (existsPlan.getStatus() == 1) {
                                    checkingOptions.add(option);
                                    break scopeloop;
                                } else if (existsPlan.getStatus() == 20) {
                                    checkedOptions.add(option);
                                }
                                break scopeloop;
                            }
                        }
                    }
                }
            }
        }

        // Removing and then re-appending puts free categories first, then in-progress ones, then
        // finished ones; e.g. [A, B, C] with B checking and A checked becomes [C, B, A].
        options.removeAll(checkingOptions);
        options.removeAll(checkedOptions);
        options.addAll(checkingOptions);
        options.addAll(checkedOptions);
        // A fresh adapter is set on every load, including the reload after a result of 1, so the
        // list shows the rebuilt options.
        ctgAdapter = new CtgAdapter();
        lv.setAdapter(ctgAdapter);

        // The info line starts at zero selected and zero products, matching the emptied selection
        // below.
        infoTv.setText(getString(R.string.ctg_check_select_info, 0, 0));
        selectedOptions = new ArrayList<>();
    }

    private void refreshInfo() {
        // Adds each selected category's own count to the counts of its direct children in
        // categoryChildren, taking missing counts as 0; a parent with 10 and children with 3 and
        // no entry adds 13.
        long stockCount = 0;
        for (SdkCategoryOption categoryOption : selectedOptions) {
            long categoryUid = categoryOption.getSdkCategory().getUid();
            Long cnt = StockTakingSession.categoryProductCounts.get(categoryUid);
            if (cnt == null) {
                cnt = 0L;
            }

            List<SdkCategoryOption> subCtgOptions = StockTakingSession.categoryChildren.get(categoryUid);
            if (ListUtil.isNotEmpty(subCtgOptions)) {
                for (SdkCategoryOption subCtgOption : subCtgOptions) {
                    Long subCntObj = StockTakingSession.categoryProductCounts.get(subCtgOption.getCategoryUid());
                    if (subCntObj != null) {
                        cnt += subCntObj;
                    }
                }
            }

            stockCount += cnt;
        }

        // The long total is cast to int for the format arguments.
        infoTv.setText(getString(R.string.ctg_check_select_info, selectedOptions.size(), (int) stockCount));
        // Redrawing rows makes the check icons follow selectedOptions.
        ctgAdapter.notifyDataSetChanged();
    }

    @OnClick(R.id.create_btn)
    public void onViewClicked() {
        // With nothing selected, only a message is shown and no screen opens.
        if (ListUtil.isNotEmpty(selectedOptions)) {
            ActivityLauncher.openGroupProjectCreateConfirm(this, selectedOptions, getIntent().getStringExtra("PLAN_NAME"));
        } else {
            sendCode(R.string.select_category_first);
        }
    }

    class CtgAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        CtgAdapter() {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return options.size();
        }

        @Override
        public Object getItem(int i) {
            return options.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position serves as the id, so ids follow row order rather than the category.
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_ctg_check_select, viewGroup, false);
            }

            // A recycled row view keeps its holder in the tag, so views are bound once per row
            // view and bindOption only refreshes the content.
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }

            holder.bindOption(options.get(i));

            return convertView;
        }

        class ViewHolder {
            @Bind(R.id.check_iv)
            ImageView checkIv;
            @Bind(R.id.name_tv)
            TextView nameTv;
            @Bind(R.id.cnt_tv)
            TextView cntTv;

            SdkCategoryOption option;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }

            void bindOption(SdkCategoryOption option) {
                this.option = option;

                nameTv.setText(this.option.geteShopDisplayName());

                // checkingOptions is tested first, so a category in both lists shows as checking.
                if (checkingOptions.contains(option)) {
                    cntTv.setText(R.string.is_checking);
                    // A disabled, unactivated icon marks a row that the click listener ignores.
                    checkIv.setEnabled(false);
                    checkIv.setActivated(false);
                } else if (checkedOptions.contains(option)) {
                    cntTv.setText(R.string.has_checked);
                    checkIv.setEnabled(false);
                    checkIv.setActivated(false);
                } else {
                    Long categoryUid = option.getCategoryUid();
                    Long cnt = StockTakingSession.categoryProductCounts.get(categoryUid);
                    if (cnt == null) {
                        cnt = 0L;
                    }

                    // Only direct sub-categories are summed; their own children are not counted
                    // here.
                    List<SdkCategoryOption> subCtgOptions = StockTakingSession.categoryChildren.get(this.option.getCategoryUid());
                    if (ListUtil.isNotEmpty(subCtgOptions)) {
                        for (SdkCategoryOption subCtgOption : subCtgOptions) {
                            Long subCntObj = StockTakingSession.categoryProductCounts.get(subCtgOption.getCategoryUid());
                            if (subCntObj != null) {
                                cnt += subCntObj;
                            }
                        }
                    }


                    cntTv.setText("" + cnt);
                    checkIv.setEnabled(true);
                    // The activated state draws the icon as checked for categories in
                    // selectedOptions.
                    if (selectedOptions.contains(this.option)) {
                        checkIv.setActivated(true);
                    } else {
                        checkIv.setActivated(false);
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For request 186, RESULT_OK closes this screen with success, 1 shows a duplicate message
        // and reloads (clearing the selection), and 6012 is handed back to the caller; other codes
        // do nothing.
        if (requestCode == 186) {
            if (resultCode == RESULT_OK) {
                setResult(Activity.RESULT_OK);
                finish();
            } else if (resultCode == 1) {
                sendCode(R.string.subproject_create_ctg_duplicated);
                loadOptions();
            } else if (resultCode == 6012) {
                setResult(6012);
                finish();
            }
        } else if (requestCode == 133) {
            // On OK the returned parentCategory is appended to the selection and the totals are
            // recomputed; other results leave the selection unchanged.
            if (resultCode == Activity.RESULT_OK) {
                SdkCategoryOption option = (SdkCategoryOption) data.getSerializableExtra("parentCategory");
                selectedOptions.add(option);
                refreshInfo();
            }
        }
    }
}
