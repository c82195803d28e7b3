/*
 * Screen for choosing the function mode, shown as a single-choice list. onCreate picks one of two
 * string arrays by the label display flags in SettingsLoader and hands them to FunAdapter. The
 * adapter draws each row and marks the row for the current SettingsLoader.funMode. A tap on an
 * enabled row sets funMode, stores the tapped position in SettingsStore, returns RESULT_OK and
 * closes the screen. The same fixed positions, 2 and 4, are blocked both in the tap handler and in
 * the adapter.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.content.Context;
import android.os.Bundle;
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

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.network.NetworkUtil;
import cn.valririo.www.settings.SettingsStore;

import me.grantland.widget.AutofitTextView;

/**
 * 功能列表
 *
 */
public class FunListActivity extends BaseActivity {

    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_iv)
    ImageView rightIv;
    @Bind(R.id.fun_ls)
    ListView funLs;

    /**
     * Row labels; their count sets the number of rows, and positions 2 and 4 are treated as
     * unavailable whatever text they hold.
     */
    private String[] funItems;

    private FunAdapter funAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_fun_list);
        ButterKnife.bind(this);

        titleTv.setText(R.string.menu_fun);

        // Rows 2 and 4 only show the "not finished" notice, and the screen stays open. Other rows
        // map the position to funMode and then save it: 0 to 0, 1 to 1, 3 to 4.
        funLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 2 || position == 4) {
                    sendCode(R.string.function_not_finish);
                } else {
                    if (position == 0) {
                        SettingsLoader.funMode = 0;
                    } else if (position == 1) {
                        // Network type 2 is refused with a prompt to switch to Wi-Fi. funMode
                        // is left unchanged and no result is set.
                        if (NetworkUtil.getNetworkType() == 2) {
                            sendMessage("该模式不支持移动网络，请切换到WiFi网络");
                            return;
                        } else {
                            SettingsLoader.funMode = 1;
                        }
                    } else if (position == 2) {
                        SettingsLoader.funMode = 3;
                    } else if (position == 3) {
                        SettingsLoader.funMode = 4;
                    } else if (position == 4) {
                        SettingsLoader.funMode = 2;
                    }

                    // The row position is stored, not the funMode value; for position 3 the stored
                    // value is 3 while funMode becomes 4.
                    SettingsStore.saveFunMode(position);

                    // The caller gets RESULT_OK only after a mode was actually set; the blocked
                    // rows and the mobile-network refusal return before this point.
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });

        // Either label display flag selects the larger item array; with both off the plain array
        // is used.
        if (SettingsLoader.isShowLabelSpec || SettingsLoader.isShowLabelDate) {
            funItems = getResources().getStringArray(R.array.fun_new_items);
        } else {
            funItems = getResources().getStringArray(R.array.fun_items);
        }

        funAdapter = new FunAdapter();
        funLs.setAdapter(funAdapter);
    }


    /**
     * Reads funItems and SettingsLoader.funMode from the outer activity each time a row is drawn,
     * so a new mode shows after the list redraws.
     */
    class FunAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public FunAdapter() {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return funItems.length;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return funItems[position];
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated only when the list passes no view to reuse.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_single_radio, parent, false);
            }

            // A holder found in the view's tag is reused; otherwise a new one is bound to this row
            // view.
            ViewHolder mViewHolder = (ViewHolder) convertView.getTag();
            if (mViewHolder == null) {
                mViewHolder = new ViewHolder(convertView);
            }
            // A new holder starts at position -1, so its name is always set; an existing holder is
            // renamed only when it last showed a different position.
            if (mViewHolder.position != position) {
                mViewHolder.bindName(position);
            }

            // Disables rows 2 and 4, matching the tap handler, which only shows a notice for them.
            if (position == 2 || position == 4) {
                convertView.setEnabled(false);
            } else {
                convertView.setEnabled(true);
            }

            // For funMode 0, 1 or 4, only the row of that mode is activated: positions 0, 1
            // and 3.
            if (SettingsLoader.funMode == 0) {
                if (position == 0) {
                    mViewHolder.checkIv.setActivated(true);
                } else {
                    mViewHolder.checkIv.setActivated(false);
                }
            } else if (SettingsLoader.funMode == 1) {
                if (position == 1) {
                    mViewHolder.checkIv.setActivated(true);
                } else {
                    mViewHolder.checkIv.setActivated(false);
                }
            } else if (SettingsLoader.funMode == 4) {
                if (position == 3) {
                    mViewHolder.checkIv.setActivated(true);
                } else {
                    mViewHolder.checkIv.setActivated(false);
                }
            }


            // For any other funMode no row's check image is changed, so it keeps whatever state it
            // had.
            return convertView;
        }

        /**
         * Holds the row's views and the position whose name it shows, which lets getView skip
         * renaming.
         */
        class ViewHolder {
            /**
             * -1 means no name has been set yet, and it never equals a real position.
             */
            int position = -1;
            @Bind(R.id.name_tv)
            TextView nameTv;
            @Bind(R.id.check_iv)
            ImageView checkIv;
            @Bind(R.id.root_ll)
            LinearLayout rootLl;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }

            /**
             * Sets the text from funItems and records the position, so position must lie within
             * the array.
             */
            public void bindName(int position) {
                nameTv.setText(funItems[position]);
                this.position = position;
            }
        }
    }
}
