/*
 * Lets the user pick one entry from a list of label sizes or templates passed in by the caller,
 * and reports which index was chosen. The intent supplies "target", the "templateList" strings and
 * the preselected "positionSelected". The adapter draws those strings and checks the row whose
 * index equals selectedPosition. A tap returns target and the tapped index with RESULT_OK, while
 * the close button returns RESULT_CANCELED.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.content.Intent;
import android.os.Bundle;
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

import cn.valririo.www.android_phone_pos.base.BaseSlideActivity;
import cn.valririo.www.android_phone_pos.newland.R;

import java.util.List;

public class PopupLabelTemplateSelectActivity extends BaseSlideActivity {
    @Bind(R.id.title_tv)
    TextView titleTv;

    @Bind(R.id.item_ls)
    ListView itemLs;
    private LabelTemplateAdapter adapter;
    private List<String> labels;
    private int selectedPosition;
    /**
     * Echoed back unchanged in the result intent. The default of 1 titles the screen as label size
     * and 2 as label template; any other value keeps the layout's own title.
     */
    private int target;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_label_print_template);
        ButterKnife.bind(this);
        target = getIntent().getIntExtra("target", 1);
        // labels must be non-null, since getCount reads its size.
        labels = getIntent().getStringArrayListExtra("templateList");
        selectedPosition = getIntent().getIntExtra("positionSelected", 0);
        if (target == 1) {
            titleTv.setText(R.string.label_size);
        } else if (target == 2) {
            titleTv.setText(R.string.label_template);
        }

        adapter = new LabelTemplateAdapter();
        itemLs.setAdapter(adapter);
        itemLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                selectedPosition = position;
                adapter.notifyDataSetChanged();
                Intent intent = new Intent();
                intent.putExtra("target", target);
                intent.putExtra("positionSelected", selectedPosition);
                // The result carries an index into labels, not the label text.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @OnClick(R.id.close_ib)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_ib:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }

    class LabelTemplateAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return labels.size();
        }

        @Override
        public Object getItem(int i) {
            return labels.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            // A row handed back by the ListView is reused; a new one is inflated only when
            // convertView is null.
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.adapter_single_radio, null);
            }

            ViewHolder2 viewHolder = (ViewHolder2) convertView.getTag();

            if (viewHolder == null) {
                viewHolder = new ViewHolder2(convertView);
            }

            // The holder remembers which position it last showed, so the text is rebound only when
            // a recycled row moves to another index. A new holder starts at -1, which never
            // matches, and it is stored as the tag here.
            if (viewHolder.position != position) {
                viewHolder.bind(position);
                convertView.setTag(viewHolder);
            }

            // The check state is set on every call, because selectedPosition can change while a
            // row's position stays the same.
            if (position == selectedPosition) {
                viewHolder.checkIv.setActivated(true);
            } else {
                viewHolder.checkIv.setActivated(false);
            }

            return convertView;
        }

        class ViewHolder2 {
            TextView nameTv;
            ImageView checkIv;
            int position = -1;

            ViewHolder2(View view) {
                nameTv = view.findViewById(R.id.name_tv);
                checkIv = view.findViewById(R.id.check_iv);
            }

            void bind(int position) {
                String label = labels.get(position);
                nameTv.setText(label);
                this.position = position;
            }
        }
    }
}
