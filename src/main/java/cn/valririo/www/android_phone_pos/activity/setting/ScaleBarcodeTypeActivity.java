/*
 * Shows the scale barcode patterns from ProductConverter as a single-choice list and lets the user
 * pick one. The row marked as chosen comes from the caller's defaultPosition extra. Tapping a row
 * stores that index in SettingsStore, returns it as selectedPosition with RESULT_OK and closes the
 * screen. A separate barcode search checkbox is read from SettingsStore when the screen opens and
 * written back in onStop, so it is kept whether the user picks a row or leaves some other way.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.settings.SettingsStore;
import cn.valririo.www.util.ProductConverter;

import me.grantland.widget.AutofitTextView;

public class ScaleBarcodeTypeActivity extends SettingBaseActivity {

    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.list)
    ListView list;
    @Bind(R.id.scale_barcode_search_cb)
    CheckBox scaleBarcodeSearchCb;

    /**
     * Index drawn with a checked radio button. It is only read from the intent and never changed
     * by a tap, because a tap closes the screen.
     */
    private int selectedPosition;
    private boolean barcodeSearchEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scale_barcode_type);
        ButterKnife.bind(this);

        // Must come after ButterKnife.bind, since it writes to the bound checkbox.
        loadSearchSetting();

        titleTv.setText(R.string.scale_barcode_set);

        // With no extra, the first pattern, index 0, shows as chosen.
        selectedPosition = getIntent().getIntExtra("defaultPosition", 0);

        String[] patterns = ProductConverter.getScalePatterns();
        list.setAdapter(new BarcodeTypeAdapter(patterns));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Saved here as well as returned, so the choice is kept even if the caller ignores
                // the result.
                SettingsStore.setScaleBarcodeIndex(position);
                Intent intent = new Intent();
                intent.putExtra("selectedPosition", position);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    private void loadSearchSetting() {
        barcodeSearchEnabled = SettingsStore.getScaleBarcodeSearch();
        scaleBarcodeSearchCb.setChecked(barcodeSearchEnabled);
    }

    private void saveSearchSetting() {
        barcodeSearchEnabled = scaleBarcodeSearchCb.isChecked();
        SettingsStore.saveScaleBarcodeSearch(barcodeSearchEnabled);
    }

    @Override
    protected void onStop() {
        // Runs before super.onStop, so the checkbox state is stored on every way out, including
        // after finish in the item click handler.
        saveSearchSetting();
        super.onStop();
    }

    class BarcodeTypeAdapter extends BaseAdapter {
        private String[] items;

        BarcodeTypeAdapter(String[] items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.adapter_setting_value_selector, null);
            }

            ViewHolder2 holder = (ViewHolder2) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder2(convertView);
            }

            if (holder.position != position) {
                holder.bindPosition(position);
            }

            return convertView;
        }

        class ViewHolder2 {
            TextView valueTv;
            RadioButton radioButton;
            /**
             * -1 never matches a real row, so the first bindPosition call on a new holder always
             * fills it.
             */
            private int position = -1;

            ViewHolder2(View view) {
                valueTv = view.findViewById(R.id.value_tv);
                radioButton = view.findViewById(R.id.radio_button);
            }

            void bindPosition(int position) {
                valueTv.setText(items[position]);

                // Every row is set one way or the other, checked or unchecked, so a reused row
                // never keeps a stale check.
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
