/*
 * Shows the enabled income and expense styles from the local database as a single-choice list and
 * returns the tapped one to the caller. onCreate loads the styles once and reads any earlier
 * choice from the intent under selectedStyle. It hands both to StyleAdapter, which marks the row
 * equal to that choice. A tap stores the style, puts it in the result intent under the same key
 * and finishes with RESULT_OK. The close button goes through onBackPressed and sets no result
 * here.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.base.BaseSlideActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.database.IncomeExpenseStyleDao;
import cn.valririo.www.vo.SdkSyncIncomeExpenseStyle;

import java.util.List;

public class PopCashIncomeExpenseSelectorActivity extends BaseSlideActivity {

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

    private List<SdkSyncIncomeExpenseStyle> styles;
    private SdkSyncIncomeExpenseStyle selectedStyle;
    private StyleAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pop_single_item_select);
        ButterKnife.bind(this);
        registerBus();

        // The shared layout's search row is hidden, and the list is not filtered by keyword.
        searchLl.setVisibility(View.GONE);

        // Only rows whose enable column is "1" are listed, and they are read once, so later
        // database changes do not appear while the screen is open.
        styles = IncomeExpenseStyleDao.getInstance().query("enable=?", new String[]{"1"});

        if (getIntent() != null) {
            selectedStyle = (SdkSyncIncomeExpenseStyle) getIntent().getSerializableExtra("selectedStyle");
        }

        adapter = new StyleAdapter();
        itemLs.setAdapter(adapter);
        itemLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes styles directly, because the adapter serves styles in the
                // same order.
                selectedStyle = styles.get(position);
                adapter.notifyDataSetChanged();

                Intent intent = new Intent();
                intent.putExtra("selectedStyle", selectedStyle);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        closeIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    /**
     * Serves the styles list by position, and each item id is simply its position.
     */
    class StyleAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return styles.size();
        }

        @Override
        public Object getItem(int position) {
            return styles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.adapter_single_radio, null);
            }

            // The holder is taken from a recycled row's tag. bindData runs only when that holder
            // last showed a different position. The check mark is set on every call, because the
            // selection can change without the position changing.
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder(convertView);
            }

            if (holder.position != position) {
                holder.bindData(position);
                convertView.setTag(holder);
            }

            SdkSyncIncomeExpenseStyle temp = styles.get(position);

            // A match is decided by equals, so a style read from the intent marks a row loaded
            // from the database whenever equals treats the two as equal.
            if (selectedStyle != null && temp.equals(selectedStyle)) {
                holder.checkIv.setActivated(true);
            } else {
                holder.checkIv.setActivated(false);
            }

            return convertView;
        }

        class ViewHolder {
            /**
             * -1 means nothing has been bound yet, so a new holder always gets bindData on its
             * first getView.
             */
            int position = -1;
            LinearLayout rootLl;
            TextView nameTv;
            ImageView checkIv;

            ViewHolder(View view) {
                rootLl = view.findViewById(R.id.root_ll);
                nameTv = view.findViewById(R.id.name_tv);
                checkIv = view.findViewById(R.id.check_iv);
            }

            void bindData(int position) {

                SdkSyncIncomeExpenseStyle temp = styles.get(position);
                nameTv.setText(temp.getContent());
                this.position = position;
            }
        }
    }
}
