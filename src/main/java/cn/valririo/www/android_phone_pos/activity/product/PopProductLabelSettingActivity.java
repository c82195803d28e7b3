/*
 * Lets the user choose which label content items are printed and set a label tail. onCreate loads
 * the item names from label_content and copies the shared pricing flags; tapping a grid cell
 * toggles its flag and redraws the grid through ContentAdapter. A keyboard action saves the flags
 * to SettingsStore, publishes them to SettingsLoader and finishes with RESULT_OK. Cancel finishes
 * with RESULT_CANCELED and leaves the shared flags unchanged. The tail row opens a tail input
 * screen whose accepted text is stored and shown at once.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.comm.NumberKeyboardFragment;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseSlideActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.settings.SettingsStore;
import cn.valririo.www.util.StringUtils;

import me.grantland.widget.AutofitTextView;

/**
 * 标签打印内容设置
 *
 */

public class PopProductLabelSettingActivity extends BaseSlideActivity {

    @Bind(R.id.name_tv)
    AutofitTextView nameTv;
    @Bind(R.id.cancel_btn)
    TextView cancelBtn;
    @Bind(R.id.content_gv)
    GridView contentGv;
    @Bind(R.id.keyboard_fl)
    FrameLayout keyboardFl;
    @Bind(R.id.tail_ll)
    LinearLayout tailLl;
    private NumberKeyboardFragment keyboardFragment;
    private boolean[] selectedFlags;
    private String[] labelContents;
    private ContentAdapter contentAdapter;
    @Bind(R.id.tail_tv)
    TextView tailTv;
    @Bind(R.id.root_rl)
    LinearLayout rootRl;

    /**
     * A non-empty tail is shown in the primary colour; an empty one shows null_str in the title
     * colour.
     */
    private void refreshTailText() {
        if (StringUtils.isNotEmpty(SettingsLoader.labelTail)) {
            tailTv.setText(SettingsLoader.labelTail);
            tailTv.setTextColor(ViewHelper.getColor(R.color.colorPrimary));
        } else {
            tailTv.setText(R.string.null_str);
            tailTv.setTextColor(ViewHelper.getColor(R.color.title_text));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_product_label_setting);
        ButterKnife.bind(this);

        labelContents = getResources().getStringArray(R.array.label_content);
        // A clone, so toggles reach the shared flags only on confirm, and cancel simply drops
        // them.
        selectedFlags = SettingsLoader.pricingFlags.clone();

        contentAdapter = new ContentAdapter();
        contentGv.setAdapter(contentAdapter);
        contentGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes both the label names and the flags, so selectedFlags must be at
                // least as long as labelContents.
                selectedFlags[position] = !selectedFlags[position];
                contentAdapter.notifyDataSetChanged();
            }
        });

        refreshTailText();

        keyboardFragment = NumberKeyboardFragment.newInstance();
        getFragmentManager().beginTransaction().add(R.id.keyboard_fl, keyboardFragment, keyboardFragment.getClass().getName())
                .commit();
        keyboardFragment.setKeyboardListener(new NumberKeyboardFragment.KeyboardListener() {
            @Override
            public void onKeyAction(String key) {
                // The key is ignored; any keyboard action confirms. Only the flags are saved here,
                // since the tail was already saved when it was entered.
                SettingsStore.saveLabelFlags(selectedFlags);
                SettingsLoader.pricingFlags = selectedFlags;
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    protected boolean shouldInit() {
        return super.shouldInit();
    }

    @OnClick({R.id.cancel_btn, R.id.tail_ll})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_btn:
                setResult(RESULT_CANCELED);
                finish();
                break;

            case R.id.tail_ll:
                ActivityLauncher.openLabelTailInput(this);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 86 with RESULT_OK is handled, and data must then carry the "tail" extra.
        // The tail is saved at once, so a later cancel does not undo it.
        if (requestCode == 86 && resultCode == RESULT_OK) {
            SettingsLoader.labelTail = data.getStringExtra("tail");
            SettingsStore.saveLabelTail(SettingsLoader.labelTail);
            refreshTailText();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * One cell per label_content entry. It reads the activity's labelContents and selectedFlags
     * directly, so notifyDataSetChanged is enough to show a toggle.
     */
    class ContentAdapter extends BaseAdapter {
        private LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        @Override
        public int getCount() {
            return labelContents.length;
        }

        @Override
        public Object getItem(int position) {
            return labelContents[position];
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells are reused; a new one is inflated only when none is offered.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_label_content, parent, false);
            }
            // The holder lives in the view's tag, so a recycled cell keeps its bound contentTv and
            // skips a new lookup.
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            if (viewHolder == null) {
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }
            viewHolder.bindItem(position);
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ViewHolder {
            @Bind(R.id.content_tv)
            TextView contentTv;

            /**
             * Stays -1 until the first bindItem.
             */
            int position = -1;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }

            void bindItem(int position) {
                this.position = position;
                contentTv.setText(labelContents[position]);
                // Selected marks an entry that is set to print.
                if (selectedFlags[position]) {
                    contentTv.setSelected(true);
                } else {
                    contentTv.setSelected(false);
                }
            }
        }
    }
}
