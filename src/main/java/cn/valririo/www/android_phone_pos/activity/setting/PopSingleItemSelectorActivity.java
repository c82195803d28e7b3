/*
 * Lists the strings passed in the intent and returns as soon as one is tapped, with no confirm
 * step. onCreate reads title, values and defaultPosition, then installs ValueAdapter. The adapter
 * marks the row matching selectedPosition, and the item click listener ends the activity with
 * RESULT_OK, the tapped index and the title. The close button ends it with RESULT_CANCELED.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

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
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.base.BaseSlideActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.log.Logger;
import cn.valririo.www.util.StringUtils;

public class PopSingleItemSelectorActivity extends BaseSlideActivity {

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

    private int selectedPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_single_item_select);
        ButterKnife.bind(this);
        // Declared final so the click listener below can put it in the result.
        final String title = getIntent().getStringExtra("title");
        String[] values = getIntent().getStringArrayExtra("values");
        // Unlike the button variant, a missing defaultPosition marks the first row as chosen.
        selectedPosition = getIntent().getIntExtra("defaultPosition", 0);

        if (!StringUtils.isNullOrEmpty(title)) {
            titleTv.setText(title);
        }


        itemLs.setAdapter(new ValueAdapter(values));
        itemLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Logger.log("list setOnItemClickListener");
                Intent intent = new Intent();
                intent.putExtra("defaultPosition", position);
                intent.putExtra("title", title);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    @OnClick(R.id.close_ib)
    public void onClick() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    class ValueAdapter extends BaseAdapter {

        private String[] values;

        ValueAdapter(String[] values) {
            this.values = values;
        }

        @Override
        public int getCount() {
            // values has to be non-null, because its length is read directly.
            return values.length;
        }

        @Override
        public Object getItem(int position) {
            return values[position];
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

            // The holder is read from the view's tag and built when there is none. A new holder
            // starts at position -1, so it is always bound the first time.
            ViewHolder vh = (ViewHolder) convertView.getTag();
            if (vh == null) {
                vh = new ViewHolder(convertView);
            }

            // The text is rewritten only when the holder last showed a different index, but the
            // check state below is refreshed on every call.
            if (vh.position != position) {
                vh.bindValue(position);
            }

            // The activated state on checkIv marks the chosen row. Both branches run so that a
            // reused view drops an earlier mark.
            if (selectedPosition == position) {
                vh.checkIv.setActivated(true);
            } else {
                vh.checkIv.setActivated(false);
            }
            return convertView;
        }

        class ViewHolder {
            @Bind(R.id.root_ll)
            LinearLayout rootLl;
            @Bind(R.id.name_tv)
            TextView nameTv;
            @Bind(R.id.check_iv)
            ImageView checkIv;

            /**
             * -1 never matches a list index, which forces the first bindValue.
             */
            int position = -1;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }

            void bindValue(int position) {
                nameTv.setText(values[position]);
                this.position = position;
            }
        }

    }
}
