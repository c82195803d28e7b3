/*
 * Shows a list of sub-categories, each with its product count and the time of its matching check
 * record, and returns the index of the row the user taps. The caller passes the options under
 * "categories". The adapter's constructor counts products per category into the shared
 * RamStatic.categoryProductCounts map. Each row's bindData then reads, recomputes and writes back
 * that map before rendering. The close button finishes with RESULT_CANCELED instead of an index.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.base.BaseSlideActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.database.ProductDb;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.SdkProductCheckHistory;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.vo.SdkCategoryOption;

import java.util.HashMap;
import java.util.List;

public class PopCheckSubCategoryActivity extends BaseSlideActivity {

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

    /**
     * Comes straight from the caller's serializable extra; its order is the row order, and the
     * index the user taps is reported back unchanged.
     */
    private List<SdkCategoryOption> categories;

    private int defaultPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_single_item_select);
        ButterKnife.bind(this);

        // The cast is unchecked, so the extra must hold a List of SdkCategoryOption. A null list
        // fails in the adapter constructor's loop.
        categories = (List<SdkCategoryOption>) getIntent().getSerializableExtra("categories");
        defaultPosition = getIntent().getIntExtra("defaultPosition", 0);

        titleTv.setText(R.string.choose_sub_category);

        itemLs.setAdapter(new CheckCategoryAdapter());
        itemLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Logger.info("list setOnItemClickListener");
                Intent intent = new Intent();
                intent.putExtra("defaultPosition", i);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    @OnClick(R.id.close_ib)
    public void onClick() {
        // No extras are returned.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * Rows come from categories by position; getItem gives null, so the position itself, which
     * getItemId also returns, identifies a row.
     */
    class CheckCategoryAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public CheckCategoryAdapter() {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ProductDb productDb = ProductDb.getInstance();
            // Replaces the shared map each time an adapter is created, discarding counts left by
            // an earlier picker. Here each entry holds only the products of that one category.
            RamStatic.categoryProductCounts = new HashMap<>();
            for (SdkCategoryOption option : categories) {
                long ctgUid = option.getSdkCategory().getUid();
                long cnt = productDb.countProductsForCategory(ctgUid);

                Logger.info("ctgUid = " + ctgUid + ", cnt = " + cnt);

                RamStatic.categoryProductCounts.put(ctgUid, cnt);
            }
        }

        @Override
        public int getCount() {
            return categories.size();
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
            // Reuses a recycled row view when the list supplies one and inflates a new row only
            // otherwise.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_product_check_ctg, parent, false);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder(convertView);
            }

            // A holder remembers the position it last showed, starting at -1, so binding is
            // skipped when the same holder is asked for the same position again.
            if (holder.position != position) {
                holder.bindData(position);
            }

            return convertView;
        }

        class ViewHolder {
            @Bind(R.id.name_tv)
            TextView nameTv;
            @Bind(R.id.ntf_msg_tv)
            TextView infoTv;

            int position = -1;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }

            void bindData(int position) {
                // For row 0, cnt stays the constructor's count for the category alone. Other rows
                // recompute it as the category's own products plus those of each uid from
                // getAllChildCategoryUids, e.g. 3 own and children with 2 and 4 gives 9.
                SdkCategoryOption option = categories.get(position);
                long ctgUid = option.getSdkCategory().getUid();

                Long cnt = RamStatic.categoryProductCounts.get(ctgUid);
                // every entry but the first also counts the products of its child categories
                if (position != 0) {
                    List<Long> childrenUids = ProductDb.getInstance().getAllChildCategoryUids(ctgUid);
                    cnt = ProductDb.getInstance().countProductsForCategory(ctgUid);
                    for (long childrenUid : childrenUids) {
                        cnt += ProductDb.getInstance().countProductsForCategory(childrenUid);
                    }
                }

                // Writes the total back, so the shared map then holds the child-inclusive count
                // for every row that has been shown.
                RamStatic.categoryProductCounts.put(ctgUid, cnt);

                // For example, a category named Drinks with cnt 9 reads "Drinks(9)".
                nameTv.setText(option.getSdkCategory().getName() + "(" + cnt + ")");
                // Cleared first so that a recycled row shows no time when no history matches this
                // category.
                infoTv.setText("");

                // Only the first history with this category's uid is used. Its time fills the
                // text, and its state sets activated: false for state 0, true for any other value.
                for (SdkProductCheckHistory sdkHistory : RamStatic.checkHistories) {
                    if (sdkHistory.getCategoryUid() == ctgUid) {
                        int state = sdkHistory.getState();

                        infoTv.setText(DateUtils.formatShortDateTime(sdkHistory.getDatetime()));
                        if (state == 0) {
                            infoTv.setActivated(false);
                        } else {
                            infoTv.setActivated(true);
                        }

                        break;
                    }
                }

                // Recorded last so that a later getView for this position on this holder can skip
                // rebinding.
                this.position = position;
            }
        }
    }

}
