/*
 * A titled list screen where the user picks one value. createIntent packs the title, the string
 * array and the preselected position as extras; onCreate reads them back and fills a ListView. A
 * tap returns the tapped index with RESULT_OK under "defaultPosition" and finishes. The same key
 * carries the preselected position in and the chosen index out, so a caller can pass a result
 * straight back as the next default.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

import me.grantland.widget.AutofitTextView;

/**
 * 列表式选择数值的窗体(可以设置标题)
 */

public class ValueSelectActivity extends SettingBaseActivity {
    @Bind(R.id.list)
    ListView list;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;

    /**
     * 创建数值选择的intent<br>
     * 注意:进行选择时通过判断resultCode是否是{@link android.app.Activity#RESULT_OK}来决定点击的是第几个数值<br>
     * 然后通过{@link android.content.Intent#getIntExtra(String, int)}的方式获取数值<br>
     *
     * @param context         上下文对象
     * @param title           窗口标题
     * @param values          显示的数值列表
     * @param defaultPosition 默认选中项
     * @return 返回intent
     */
    public static Intent createIntent(Context context, String title, String[] values, int defaultPosition) {
        // The extra keys set here must match the ones read in onCreate.
        Intent intent = new Intent(context, ValueSelectActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("value_array", values);
        intent.putExtra("defaultPosition", defaultPosition);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_value_selector);
        ButterKnife.bind(this);
        if (getIntent() != null) {
            String[] values = getIntent().getStringArrayExtra("value_array");
            // A missing position defaults to 0, which highlights the first item.
            int defaultPosition = getIntent().getIntExtra("defaultPosition", 0);
            String title = getIntent().getStringExtra("title");
            // A null or empty title keeps whatever text the layout sets.
            if (!TextUtils.isEmpty(title)) {
                titleTv.setText(title);
            }
            list.setAdapter(new ValueAdapter(values, defaultPosition));
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The tap position i is the index into values; for example, tapping the third
                    // row returns 2.
                    Intent result = new Intent();
                    result.putExtra("defaultPosition", i);
                    setResult(RESULT_OK, result);
                    finish();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Unbinding before super clears the bound fields while the activity is being destroyed.
        ButterKnife.unbind(this);
        super.onDestroy();
    }

    /**
     * Adapter over the value array that marks the row at selectedPosition with a checked radio
     * button. The selection never changes, because a tap ends the screen.
     */
    class ValueAdapter extends BaseAdapter {
        private String[] values;
        private int selectedPosition;

        ValueAdapter(String[] values, int selectedPosition) {
            this.values = values;
            this.selectedPosition = selectedPosition;
        }

        @Override
        public int getCount() {
            // A missing array yields an empty list instead of a crash, and getItem is then never
            // called.
            return values == null ? 0 : values.length;
        }

        @Override
        public Object getItem(int i) {
            return values[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Reuses the recycled row when the list passes one in.
            if (view == null) {
                view = View.inflate(viewGroup.getContext(), R.layout.adapter_setting_value_selector, null);
            }
            ViewHolder2 viewHolder = (ViewHolder2) view.getTag();
            if (viewHolder == null) {
                // A fresh holder starts at position -1, so the check below always binds it.
                viewHolder = new ViewHolder2(view);
            }
            // Rebinding is skipped when the holder already shows this position.
            if (viewHolder.position != i) {
                viewHolder.bindPosition(i);
            }
            return view;
        }

        class ViewHolder2 {
            TextView valueTv;
            RadioButton radioButton;
            private int position = -1;

            ViewHolder2(View view) {
                valueTv = view.findViewById(R.id.value_tv);
                radioButton = view.findViewById(R.id.radio_button);
            }

            void bindPosition(int position) {
                valueTv.setText(values[position]);
                // Both branches set the radio button, so a recycled row never keeps a stale check.
                if (selectedPosition == position) {
                    radioButton.setChecked(true);
                } else {
                    radioButton.setChecked(false);
                }
                this.position = position;
            }
        }
    }
}
