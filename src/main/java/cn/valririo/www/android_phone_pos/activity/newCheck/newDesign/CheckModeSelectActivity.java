/*
 * Lets the user choose a stock-take mode from a list whose names and hints come from two string
 * arrays. Clicking a row starts project creation with a mode code. When request code 185 returns,
 * onActivityResult moves on to the progress screen or the data-fetch screen and closes this
 * screen. The back key is routed to doExit instead of the default handling.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingSession;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newland.R;

import me.grantland.widget.AutofitTextView;

public class CheckModeSelectActivity extends BaseActivity {
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.title_bar)
    LinearLayout titleBar;
    @Bind(R.id.mode_ls)
    ListView modeLs;
    @Bind(R.id.right_tv)
    TextView rightTv;
    /**
     * Parallel arrays indexed by list position; the row count comes from modeNames, so modeHints
     * needs at least as many entries.
     */
    private String[] modeNames;
    private String[] modeHints;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_mode);
        ButterKnife.bind(this);

        titleTv.setText(R.string.choose_check_mode);
        // Both arrays are loaded before the adapter is attached because getCount and bindPosition
        // read them.
        modeNames = getResources().getStringArray(R.array.check_mode);
        modeHints = getResources().getStringArray(R.array.check_mode_hint);

        CheckModeAdapter adapter = new CheckModeAdapter();
        modeLs.setAdapter(adapter);
        modeLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                int mode;
                // Position 1 maps to mode 2; every other position, including 0 and any row past 1,
                // maps to mode 1.
                if (position == 1) {
                    mode = 2;
                } else {
                    mode = 1;
                }

                ActivityLauncher.openProjectCreateDefault(CheckModeSelectActivity.this, mode);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here and handled by doExit; every other key goes to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doExit();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request code 185, RESULT_OK opens the progress screen for StockTakingSession.plan
        // and result 6022 opens the check-data screen. Either way this activity then finishes. Any
        // other result code leaves it open.
        if (requestCode == 185) {
            if (resultCode == RESULT_OK) {
                ActivityLauncher.openProgressDefault(this, StockTakingSession.plan);
                finish();
            } else if (resultCode == 6022) {
                ActivityLauncher.openCheckDataGet(this);
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Lists one row per entry in modeNames and identifies rows only by position, which is why
     * getItem returns null.
     */
    public class CheckModeAdapter extends BaseAdapter {
        /**
         * Initialized from the enclosing activity, so the adapter must be created only once that
         * activity can provide system services, as it is in onCreate.
         */
        private LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        @Override
        public int getCount() {
            return modeNames.length;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated only when the list offers no recycled view. A holder is created
            // once per view and kept in its tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_check_mode, parent, false);
            }

            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            if (viewHolder == null) {
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }

            viewHolder.bindPosition(position);

            return convertView;
        }

        class ViewHolder {
            @Bind(R.id.icon_iv)
            ImageView iconIv;
            @Bind(R.id.title_tv)
            TextView titleTv;
            @Bind(R.id.introduce_tv)
            TextView introduceTv;
            @Bind(R.id.content_ll)
            LinearLayout contentLl;
            @Bind(R.id.arrow_iv)
            ImageView arrowIv;

            /**
             * Starts at -1 so the first bindPosition call always fills the row.
             */
            int position = -1;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }

            void bindPosition(int position) {
                // A recycled row that already shows this position is left alone. Position 0 gets
                // the "all" icon and every other position the "group" icon.
                if (this.position != position) {
                    if (position == 0) {
                        iconIv.setImageResource(R.drawable.check_mode_all);
                    } else {
                        iconIv.setImageResource(R.drawable.check_mode_group);
                    }

                    titleTv.setText(modeNames[position]);
                    introduceTv.setText(modeHints[position]);

                    this.position = position;
                }
            }
        }
    }
}
