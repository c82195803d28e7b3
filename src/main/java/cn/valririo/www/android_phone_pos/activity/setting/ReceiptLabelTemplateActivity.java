/*
 * Lets the user choose the default label-printing template among those stored with labelType 1.
 * onCreate loads them through LabelPrintTemplateDao and shows either the list or, when there are
 * none, the tip text. A tap writes the new default to the database, clears the previous one,
 * stores the new one in SettingsLoader.labelTemplateDefault1 and returns its display name.
 * TemplateAdapter reads the same static field to check the matching row's radio button.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.database.LabelPrintTemplateDao;
import cn.valririo.www.util.LabelFormatter;
import cn.valririo.www.vo.SdkLabelPrintingTemplate;

import java.util.List;

import me.grantland.widget.AutofitTextView;

public class ReceiptLabelTemplateActivity extends SettingBaseActivity {
    @Bind(R.id.list)
    ListView list;
    @Bind(R.id.tip_tv)
    TextView tipTv;
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_iv)
    ImageView rightIv;

    /**
     * Loaded once in onCreate. The adapter and the click handler both index into it by list
     * position.
     */
    private List<SdkLabelPrintingTemplate> templates;
    private TemplateAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipt_label_template);
        ButterKnife.bind(this);

        titleTv.setText(R.string.select_receipt_label_template);
        // The selection string keeps only labelType 1 rows, and no selection arguments are passed.
        templates = LabelPrintTemplateDao.getInstance().queryTemplates("labelType=1", null);
        // With no templates, the list is hidden and the tip stays visible; the adapter is then
        // never created.
        if (templates.size() == 0) {
            list.setVisibility(View.GONE);
        } else {
            tipTv.setVisibility(View.GONE);
            adapter = new TemplateAdapter();
            list.setAdapter(adapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    SdkLabelPrintingTemplate finalObj = templates.get(position);
                    // The new default is written before the old one is cleared. Clearing a
                    // template with the same uid afterwards would write 0 over the 1 just stored,
                    // which the check below prevents.
                    finalObj.setIsDefault(1);
                    LabelPrintTemplateDao.getInstance().updateDefault(finalObj);
                    // Skipped when no default has been set yet, or when the tapped template is
                    // already the default.
                    if (SettingsLoader.labelTemplateDefault1 != null
                            && SettingsLoader.labelTemplateDefault1.getUid() != finalObj.getUid()) {
                        SettingsLoader.labelTemplateDefault1.setIsDefault(0);
                        LabelPrintTemplateDao.getInstance().updateDefault(SettingsLoader.labelTemplateDefault1);
                    }

                    // The static field is replaced even when the tap repeats the current default,
                    // so it then points at the object loaded for this list.
                    SettingsLoader.labelTemplateDefault1 = finalObj;

                    Intent intent = new Intent();
                    // The display name joins the template title and its size name with a hyphen,
                    // the same text the row shows. It is returned under the tempLateName key.
                    intent.putExtra("tempLateName", SettingsLoader.labelTemplateDefault1.getTitle() + "-" + LabelFormatter.getSizeName(SettingsLoader.labelTemplateDefault1));
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });
        }
    }

    class TemplateAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return templates.size();
        }

        @Override
        public Object getItem(int position) {
            return templates.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are the positions themselves.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.adapter_setting_value_selector, null);
            }

            TemplateViewHolder vh = (TemplateViewHolder) convertView.getTag();
            if (vh == null) {
                vh = new TemplateViewHolder(convertView);
            }

            // A new holder has position -1, so it is always bound. Rebinding is skipped only when
            // the holder already shows this index.
            if (vh.position != position) {
                vh.bindTemplate(position);
            }
            return convertView;
        }

        class TemplateViewHolder {
            TextView valueTv;
            RadioButton radioButton;

            private int position = -1;

            TemplateViewHolder(View view) {
                valueTv = view.findViewById(R.id.value_tv);
                radioButton = view.findViewById(R.id.radio_button);
            }

            void bindTemplate(int position) {
                SdkLabelPrintingTemplate finalObj = templates.get(position);
                String value = finalObj.getTitle() + "-" + LabelFormatter.getSizeName(finalObj);
                valueTv.setText(value);

                // The radio button is checked only when a default exists and its uid matches this
                // row. Every other case unchecks it, so a reused row drops a stale check.
                if (SettingsLoader.labelTemplateDefault1 != null) {
                    if (SettingsLoader.labelTemplateDefault1.getUid() == finalObj.getUid()) {
                        radioButton.setChecked(true);
                    } else {
                        radioButton.setChecked(false);
                    }
                } else {
                    radioButton.setChecked(false);
                }

                this.position = position;
            }

        }
    }
}
