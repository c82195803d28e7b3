/*
 * Lets the user pick a product category and returns the choice to the caller. The list starts with
 * the root options from CategoryDao. Tapping an entry returns it with RESULT_OK, or, if it has
 * children, shows those children instead; parentUid records the category whose children are on
 * screen. Back and the left title icon return to the root list before the screen can be left. The
 * right icon opens category-name input for the current parent, and a refresh event of type 10
 * reloads the roots. CategoryAdapter draws displayedOptions and activates the row equal to the
 * caller's selection.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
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

import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.database.CategoryDao;
import cn.valririo.www.log.Logger;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCategoryOption;

import com.squareup.otto.Subscribe;

import java.util.List;

import me.grantland.widget.AutofitTextView;

public class ProductCategoryActivity extends BaseActivity {
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_iv)
    ImageView rightIv;
    @Bind(R.id.ctg_ls)
    ListView ctgLs;

    /**
     * Option passed in by the caller under "categoryOption"; rows equal to it are drawn activated.
     * It is null when the caller passed none.
     */
    private SdkCategoryOption selectedOption;
    private List<SdkCategoryOption> categoryOptions;
    /**
     * List on screen: categoryOptions at root, or a child list. The click handler and the adapter
     * both index into it by position.
     */
    private List<SdkCategoryOption> displayedOptions;
    /**
     * Uid of the last tapped category, null at root; it is also passed as the parent when the
     * right icon opens name input.
     */
    private Long parentUid;
    private CategoryAdapter categoryAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_ctg);
        ButterKnife.bind(this);

        registerBus();


        selectedOption = (SdkCategoryOption) getIntent().getSerializableExtra("categoryOption");
        titleTv.setText(R.string.category);

        categoryOptions = CategoryDao.getInstance().queryRootOptions(true, false);

        ctgLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The uid decides the branch: a null or zero uid returns this entry at once
                // without a child lookup.
                parentUid = displayedOptions.get(position).getSdkCategory().getUid();

                Logger.debug("onItemClick position = " + position);
                Logger.debug("parentUid = " + String.valueOf(parentUid));

                if (parentUid == null || parentUid.compareTo(0L) == 0) {
                    Intent intent = new Intent();
                    intent.putExtra("categoryOption", displayedOptions.get(position));
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    // A non-empty child list replaces the rows and puts the entry's display name
                    // in the title. An empty list returns the entry as the choice, just like a
                    // root leaf.
                    List<SdkCategoryOption> subCategoryOptions = CategoryDao.getInstance().queryChildOptions(parentUid, true);
                    if (ListUtil.isNotEmpty(subCategoryOptions)) {
                        String title = displayedOptions.get(position).geteShopDisplayName();
                        titleTv.setText(title);
                        showCategories(subCategoryOptions);
                    }else {
                        Intent intent = new Intent();
                        intent.putExtra("categoryOption", displayedOptions.get(position));
                        setResult(Activity.RESULT_OK, intent);
                        finish();

                    }

                }

            }
        });

        showCategories(categoryOptions);
        rightIv.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTitleLeftClick(View v) {
        // parentUid is null only at root, so back leaves the screen only there. Deeper down it
        // jumps straight to the root list, not one level up, and clears parentUid.
        if (parentUid == null || parentUid == 0L) {
            super.onTitleLeftClick(v);
        } else {
            titleTv.setText(R.string.category);
            showCategories(categoryOptions);
            parentUid = null;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key is routed through onTitleLeftClick so it behaves like the title
        // icon; returning true keeps the default back handling from also running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onTitleLeftClick(leftIv);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void showCategories(List<SdkCategoryOption> categories) {
        // The field must be set before the new adapter is attached, since the adapter reads
        // displayedOptions at draw time; a fresh adapter makes the list redraw from its first row.
        displayedOptions = categories;
        categoryAdapter = new CategoryAdapter();
        ctgLs.setAdapter(categoryAdapter);
    }

    @OnClick(R.id.right_iv)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.right_iv:
                // Hands the currently shown parent uid, null at root, to the name-input screen.
                ActivityLauncher.openCategoryNameInput(this, parentUid);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 118 with RESULT_OK shows the single-button success notice; every other
        // result is ignored.
        if (requestCode == 118 && resultCode == Activity.RESULT_OK) {
            WarningDialog warningDialog = WarningDialog.newInstanceWithMessageRes(R.string.hys_add_category_success_notice);
            warningDialog.setSingleButton(true);
            warningDialog.showFromActivity(this);
        }
    }

    class CategoryAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public CategoryAdapter() {

            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Reads the activity field at call time, so the count follows whichever list
            // showCategories last set.
            return displayedOptions.size();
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
                convertView = inflater.inflate(R.layout.adapter_product_add_ctg, parent, false);
            }

            // The holder travels in the view's tag so recycled rows reuse it; a new holder is
            // stored by setTag at the end of getView.
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder(convertView);
            }

            // Text and icon are rebound only when the holder last showed a different position; a
            // new holder starts at -1, so it always binds.
            if (holder.position != position) {
                holder.bindPosition(position);
            }

            SdkCategoryOption currentCategoryOption = displayedOptions.get(position);

            // Activation is recomputed for every row because a recycled view may keep the state of
            // another option. equals decides the match, so with no selection every row is off.
            if (selectedOption != null) {
                if (selectedOption.equals(currentCategoryOption)) {
                    Logger.debug("setActivated true");
                    convertView.setActivated(true);
                    Logger.debug("holder.state.isActivated() = " + holder.stateIv.isActivated());
                } else {
                    Logger.debug("setActivated false");
                    convertView.setActivated(false);
                }

            } else {
                Logger.debug("selectedCategoryOption == null");
                convertView.setActivated(false);

            }
            convertView.setTag(holder);
            return convertView;
        }

        class ViewHolder {
            @Bind(R.id.name_tv)
            TextView nameTv;
            @Bind(R.id.state_iv)
            ImageView stateIv;
            /**
             * -1 marks a holder that has not yet shown any row.
             */
            int position = -1;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }

            void bindPosition(int pos) {
                SdkCategoryOption categoryOption = displayedOptions.get(pos);
                SdkCategory sdkCategory = categoryOption.getSdkCategory();

                nameTv.setText(categoryOption.getSdkCategory().getName());

                // Child presence comes from the in-memory RamStatic.subCategoryOptions map keyed
                // by uid, not from CategoryDao, so the icon reflects that map.
                Long categoryUid = sdkCategory.getUid();

                // Categories with children show an arrow, leaves a radio button
                if (ListUtil.isNotEmpty(RamStatic.subCategoryOptions.get(categoryUid))) {
                    stateIv.setImageResource(R.drawable.setting_arrow_bg);
                } else {
                    stateIv.setImageResource(R.drawable.product_category_radio_button);
                }

                // Recorded last so that getView can skip rebinding when the same position comes
                // back to this holder.
                position = pos;
            }

        }

    }


    @Subscribe
    public void onRefreshEvent(RefreshEvent refreshEvent) {
        final int refreshType = refreshEvent.getType();
        Logger.debug("onRefreshEvent type = " + refreshType);
        // Only type 10 reloads. runOnUiThread keeps the view updates on the UI thread, whichever
        // thread delivers the event.
        if (refreshType == 10) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reloadCategories();
                }
            });
        }
    }

    /**
     * Queries the roots again so changes in the DAO appear, then returns to the root level with
     * parentUid cleared, the same state that back from a child list leaves.
     */
    private void reloadCategories() {
        categoryOptions = CategoryDao.getInstance().queryRootOptions(true, false);
        titleTv.setText(R.string.category);
        showCategories(categoryOptions);
        parentUid = null;
    }
}
