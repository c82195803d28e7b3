/*
 * Lets the user pick one sub-category from a list passed in through the intent, showing each with
 * a count taken from a store chosen by the "from" extra. onCreate reads the extras and fills
 * categoryCounts through countCategories before building the adapter that displays the counts. A
 * click on a category with no products shows a message and leaves the screen open. Any other click
 * returns the position as RESULT_OK, and the close button returns RESULT_CANCELED.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.multiCheck;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingSession;
import cn.valririo.www.android_phone_pos.base.BaseSlideActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.database.ProductDb;
import cn.valririo.www.database.StockTakingCheckDao;
import cn.valririo.www.database.TempParticipantStockTakingDao;
import cn.valririo.www.database.TempStockTakingAdjustDao;
import cn.valririo.www.log.Logger;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.vo.SdkCategoryOption;

import java.util.HashMap;
import java.util.List;

public class PopMultiCheckSubCategoryActivity extends BaseSlideActivity {

    @Bind(R.id.title_tv)
    TextView titleTv;
    @Bind(R.id.close_ib)
    ImageButton closeIb;
    @Bind(R.id.keyword_et)
    EditText keywordEt;
    @Bind(R.id.search_ll)
    LinearLayout searchLl;
    @Bind(R.id.dv)
    View dv;
    @Bind(R.id.item_ls)
    ListView itemLs;

    private List<SdkCategoryOption> categories;
    /**
     * Maps category uid to its displayed count, including child categories for non-top-level
     * entries, and is rebuilt in full by countCategories.
     */
    private HashMap<Long, Integer> categoryCounts;
    private int selectedPosition;

    /**
     * Picks the count source: 1, 2 and 3 use the temp participant table, 0 uses saved checks for
     * the current plan and participant, and 5 uses the temp adjust table.
     */
    private int sourceType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_single_item_select);
        ButterKnife.bind(this);

        sourceType = getIntent().getIntExtra("from", 0);
        // Must be non-null, because countCategories calls size() on it and iterates it before the
        // list is shown.
        categories = (List<SdkCategoryOption>) getIntent().getSerializableExtra("categories");
        selectedPosition = getIntent().getIntExtra("defaultPosition", 0);

        titleTv.setText(R.string.choose_sub_category);

        // Runs before the adapter is built, because the adapter receives the categoryCounts map
        // that this call creates.
        countCategories();
        CheckCategoryAdapter adapter = new CheckCategoryAdapter(this, categories, categoryCounts, false, sourceType);
        itemLs.setAdapter(adapter);
        itemLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Logger.info("list setOnItemClickListener");
                // The zero-product test reads StockTakingSession.categoryProductCounts by
                // getCategoryUid(), not the map built here, so a category can show a count yet
                // still be refused.
                if (StockTakingSession.categoryProductCounts.get(categories.get(position).getCategoryUid()) == 0) {
                    sendCode(R.string.ctg_has_no_product);
                    return;
                }
                Intent intent = new Intent();
                // The result uses the same "defaultPosition" key that the screen was opened with.
                intent.putExtra("defaultPosition", position);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

    }

    /**
     * For each option, stores its own count and, when its parentUid is non-zero, adds the counts
     * of every child uid that ProductDb returns. For example, an own count of 3 with children
     * counting 2 and 4 gives 9. A top-level category, whose parentUid is 0, counts only itself.
     */
    private void countCategories() {
        categoryCounts = new HashMap<>(categories.size());
        for (SdkCategoryOption option : categories) {
            Long categoryUid = option.getSdkCategory().getUid();
            Integer count = null;
            if (sourceType == 1 || sourceType == 2 || sourceType == 3) {
                count = TempParticipantStockTakingDao.getInstance().countByCategory(categoryUid);
                if (option.getSdkCategory().getParentUid() != 0) {
                    List<Long> childUids = ProductDb.getInstance().getAllChildCategoryUids(categoryUid);
                    if (ListUtil.isNotEmpty(childUids)) {
                        for (Long childUid : childUids) {
                            count += TempParticipantStockTakingDao.getInstance().countByCategory(childUid);
                        }
                    }
                }

            } else if (sourceType == 0) {
                // Counts saved checks filtered by the session's current plan and participant uids,
                // so both must be set before this screen opens.
                count = StockTakingCheckDao.getInstance().countChecks(categoryUid,
                        StockTakingSession.plan.getUid(), StockTakingSession.participant.getUid(), 2);
                if (option.getSdkCategory().getParentUid() != 0) { // 有上级分类时，子分类的数量也计入
                    List<Long> childUids = ProductDb.getInstance().getAllChildCategoryUids(categoryUid);
                    if (ListUtil.isNotEmpty(childUids)) {
                        for (Long childUid : childUids) {
                            count += StockTakingCheckDao.getInstance().countChecks(childUid,
                                    StockTakingSession.plan.getUid(), StockTakingSession.participant.getUid(), 2);
                        }
                    }
                }
            } else if (sourceType == 5) {
                count = TempStockTakingAdjustDao.getInstance().countByCategory(categoryUid);
                if (option.getSdkCategory().getParentUid() != 0) {
                    List<Long> childUids = ProductDb.getInstance().getAllChildCategoryUids(categoryUid);
                    if (ListUtil.isNotEmpty(childUids)) {
                        for (Long childUid : childUids) {
                            count += TempStockTakingAdjustDao.getInstance().countByCategory(childUid);
                        }
                    }
                }
            }
            // For a sourceType outside 0, 1, 2, 3 and 5, count stays null and null is stored for
            // the uid.
            categoryCounts.put(categoryUid, count);
        }
    }

    @OnClick(R.id.close_ib)
    public void onClick() {
        // Closing sets RESULT_CANCELED without an intent, so the caller gets no position.
        setResult(RESULT_CANCELED);
        finish();
    }

}
