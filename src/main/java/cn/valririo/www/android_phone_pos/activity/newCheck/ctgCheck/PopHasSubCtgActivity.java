/*
 * Shows a popup that lists the direct subcategories of a chosen parent category, each with the
 * number of products it would bring into the check, and lets the user confirm or close. The list
 * and the parent both arrive as serialized intent extras. The adapter reads counts and child lists
 * from the shared maps in StockTakingSession. Confirming returns RESULT_OK with the incoming
 * intent, so the caller gets its own extras back.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingSession;
import cn.valririo.www.android_phone_pos.base.BaseSlideActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.vo.SdkCategoryOption;

import deadline.statebutton.StateButton;

import java.util.List;

public class PopHasSubCtgActivity extends BaseSlideActivity {

    @Bind(R.id.title_tv)
    TextView titleTv;
    @Bind(R.id.close_ib)
    ImageButton closeIb;
    @Bind(R.id.lv)
    ListView lv;
    @Bind(R.id.ok_btn)
    StateButton okBtn;

    /**
     * The caller must pass this list and a "parentCategory" extra, because the adapter and the
     * title read them directly.
     */
    private List<SdkCategoryOption> subCategories;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_ctg_check_ctg_include_sub);
        ButterKnife.bind(this);
        registerBus();

        subCategories = (List<SdkCategoryOption>) getIntent().getSerializableExtra("subcategories");
        SdkCategoryOption parentCategory = (SdkCategoryOption) getIntent().getSerializableExtra("parentCategory");

        titleTv.setText(getString(R.string.ctg_has_sub, parentCategory.geteShopDisplayName()));
        lv.setAdapter(new SubcategoryAdapter());
    }

    @OnClick({R.id.close_ib, R.id.ok_btn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.close_ib:
                // Close exits through the base class without setting a result.
                doExit();
                break;
            case R.id.ok_btn:
                setResult(Activity.RESULT_OK, getIntent());
                finish();
                break;
        }
    }

    class SubcategoryAdapter extends BaseAdapter {
        private LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        @Override
        public int getCount() {
            return subCategories.size();
        }

        @Override
        public Object getItem(int position) {
            return subCategories.get(position);
        }

        /**
         * Item ids are just positions, not category uids.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled. A reused view keeps its holder in its tag, and the holder is
            // rebound only when it last showed a different position.
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.adapter_ctg_check_ctg_progress, parent, false);
            }
            ViewHolder vh = (ViewHolder) view.getTag();
            if (vh == null) {
                vh = new ViewHolder(view);
                view.setTag(vh);
            }
            if (vh.position != position) {
                vh.bindPosition(position);
            }
            return view;
        }

        class ViewHolder {
            @Bind(R.id.name_tv)
            TextView nameTv;
            @Bind(R.id.status_tv)
            TextView statusTv;

            /**
             * A value of -1 marks a new holder, so its first bindPosition always fills the row.
             */
            int position = -1;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }

            /**
             * The count is the subcategory's own product count, or 0 when it is missing from the
             * map, plus the counts of its direct children. Deeper levels are not added. For
             * example, an own count of 5 with one child at 3 and one child with no entry gives 8.
             */
            void bindPosition(final int position) {
                if (this.position != position) {
                    SdkCategoryOption subCategoryOption = subCategories.get(position);
                    nameTv.setText(subCategoryOption.geteShopDisplayName());
                    long subCategoryUid = subCategoryOption.getSdkCategory().getUid();
                    Long plannedCount = StockTakingSession.categoryProductCounts.get(subCategoryUid);
                    if (plannedCount == null) {
                        plannedCount = 0L;
                    }
                    // 有子类别
                    List<SdkCategoryOption> lo = StockTakingSession.categoryChildren.get(subCategoryUid);

                    if (ListUtil.isNotEmpty(lo)) {
                        for (SdkCategoryOption option : lo) {
                            Long productCount = StockTakingSession.categoryProductCounts.get(option.getCategoryUid());
                            if (productCount != null) {
                                plannedCount += productCount;
                            }
                        }
                    }
                    statusTv.setText(plannedCount + "");
                    // Recording the position after the row is filled lets getView skip rebinding
                    // when the same row is shown again.
                    this.position = position;
                }
            }
        }
    }
}
