/*
 * Shows the settings menu. onCreate picks one of four string arrays from funMode, company and the
 * OEM flag, then installs a click listener whose switch maps row positions to ActivityLauncher
 * screens. SettingAdapter renders rows from that same array, so the positions in each switch must
 * match the array's order. Results from child screens either close this screen with result 1 or
 * redraw the list. Leaving through the title's left button or Back reloads the settings on a
 * worker thread and then finishes with RESULT_OK.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.PosConstants;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.log.Logger;
import cn.valririo.www.hardware.led.LedHelper;
import cn.valririo.www.storage.DataCleaner;
import cn.valririo.www.settings.SettingsStore;
import cn.valririo.www.util.KeyboardUtil;
import hardware.serial.SerialPortFactory;

import me.grantland.widget.AutofitTextView;

/**
 * 设置菜单界面，菜单项取决于功能模式、公司和 OEM 标志。
 */

public class SettingActivity extends SettingBaseActivity {
    /**
     * These four fields are filled by the generated binder when onCreate calls
     * ButterKnife.bind(this), and they stay null until then.
     */
    @Bind(R.id.menu_ls)
    ListView menuLs;
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_iv)
    ImageView rightIv;

    /**
     * Set once in onCreate before the adapter is created; getCount, getItem, getView and
     * bindPosition all index into it.
     */
    private String[] menuItems;
    private SettingAdapter adapter;

    /**
     * Set by the first exitActivity call and never cleared, so repeated Back presses or title
     * clicks start only one reload thread.
     */
    private boolean exiting = false;

    /**
     * Built with the no-argument Handler constructor during construction, so its messages are
     * handled on the main thread; only message 998 does anything, and it sends the broadcast.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 998) {
                Intent intent = new Intent();
                intent.setAction("com.outform.unhidebar");
                sendBroadcast(intent);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_new);
        ButterKnife.bind(this);
        // Triggers the handler's broadcast half a second after the screen is created.
        handler.sendEmptyMessageDelayed(998, 500);

        titleTv.setText(R.string.menu_setting);
        // funMode 4 is checked before the company, so in mode 4 the hys menu is used even when
        // the company is "artTraining".
        if (SettingsLoader.funMode == 4) {
            menuItems = getResources().getStringArray(R.array.hys_setting_menu);
            menuLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Returns without acting when isFastClick reports true; the same guard opens
                    // every listener below.
                    if (KeyboardUtil.isFastClick()) {
                        return;
                    }

                    // Positions follow the order of hys_setting_menu; a position with no case does
                    // nothing.
                    switch (position) {
                        case 0:
                            Intent intent = new Intent("android.settings.SETTINGS");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            break;
                        case 1:
                            ActivityLauncher.openFun(SettingActivity.this);
                            break;
                        case 2:
                            ActivityLauncher.openReceiptPrinter(SettingActivity.this);
                            break;
                        case 3:
                            if (SettingsLoader.funMode == 1) {
                                break;
                            }

                            ActivityLauncher.openKitchenPrinter(SettingActivity.this);
                            break;
                        case 4:
                            ActivityLauncher.openLabelPrinter(SettingActivity.this);
                            break;
                        case 5:
                            ActivityLauncher.openDevices(SettingActivity.this);
                            break;
                        case 6:
                            ActivityLauncher.openAd(SettingActivity.this);
                            break;
                        case 7:
                            ActivityLauncher.openAccount(SettingActivity.this);
                            break;
                        case 8:
                            ActivityLauncher.openAbout(SettingActivity.this);
                            break;
                    }
                }
            });
        } else if ("artTraining".equals(SettingsLoader.company)) {
            // The art menu has only two handled rows: position 0 opens the account screen and
            // position 1 opens about.
            menuItems = getResources().getStringArray(R.array.art_setting_menu);
            menuLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (KeyboardUtil.isFastClick()) {
                        return;
                    }

                    switch (position) {
                        case 0:
                            ActivityLauncher.openAccount(SettingActivity.this);
                            break;
                        case 1:
                            ActivityLauncher.openAbout(SettingActivity.this);
                            break;
                    }
                }
            });
        } else {
            // Both the OEM and the standard arrays share the listener below, so a given position
            // opens the same screen whichever array is shown.
            if (PosConstants.isOem) {
                menuItems = getResources().getStringArray(R.array.oem_setting_menu);
            } else {
                menuItems = getResources().getStringArray(R.array.setting_menu);
            }
            menuLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (KeyboardUtil.isFastClick()) {
                        return;
                    }

                    switch (position) {
                        case 0:
                            ActivityLauncher.openGeneralSetting(SettingActivity.this);
                            break;
                        case 1:
                            ActivityLauncher.openFun(SettingActivity.this);
                            break;
                        case 2:
                            ActivityLauncher.openReceiptPrinter(SettingActivity.this);
                            break;
                        case 3:
                            // In client mode (funMode 1) the kitchen printer row is ignored
                            // here and greyed out by the adapter.
                            if (SettingsLoader.funMode == 1) {
                                break;
                            }

                            ActivityLauncher.openKitchenPrinter(SettingActivity.this);
                            break;
                        case 4:
                            ActivityLauncher.openLabelPrinter(SettingActivity.this);
                            break;
                        case 5:
                            ActivityLauncher.openTableReceiptPrinter(SettingActivity.this);
                            break;
                        case 6:
                            ActivityLauncher.openOrderSetting(SettingActivity.this);
                            break;
                        case 7:
                            ActivityLauncher.openDevices(SettingActivity.this);
                            break;
                        case 8:
                            ActivityLauncher.openScaleSetting(SettingActivity.this);
                            break;
                        case 9:
                            ActivityLauncher.openAd(SettingActivity.this);
                            break;
                        case 10:
                            ActivityLauncher.openAccount(SettingActivity.this);
                            break;
                        case 11:
                            ActivityLauncher.openAbout(SettingActivity.this);
                            break;
                    }
                }
            });
        }


        // Created only after menuItems is set, because getCount reads its length.
        adapter = new SettingAdapter();
        menuLs.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug("requestCode = " + requestCode + ", resultCode = " + resultCode);
        // For request 72, result 1 is passed on to this screen's caller and the screen closes; any
        // other result is ignored.
        if (requestCode == 72) {
            if (resultCode == 1) {
                setResult(1);
                finish();
            }
        } else if (requestCode == 1053) {
            if (resultCode == 1) {
                Intent intent = new Intent();
                intent.putExtra("closeApp", true);
                setResult(1, intent);
                finish();
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Renders one row per menuItems entry; only the function row gets option text, and row 3 is
     * disabled in client mode.
     */
    class SettingAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public SettingAdapter() {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return menuItems.length;
        }

        @Override
        public Object getItem(int position) {
            return menuItems[position];
        }

        @Override
        public long getItemId(int position) {
            // The id is simply the position, because the rows have no other key.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // The row is inflated with no parent only when there is no recycled view to reuse.
                convertView = inflater.inflate(R.layout.adapter_setting, null);
            }

            // A recycled view carries its holder in its tag; a new view gets a fresh holder, which
            // is stored at the end of this method.
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            if (viewHolder == null) {
                viewHolder = new ViewHolder(convertView);
            }
            // The name is rewritten only when the holder last showed a different row; a fresh
            // holder starts at -1, so it always binds.
            if (viewHolder.position != position) {
                viewHolder.bindPosition(position);
            }

            String menu = menuItems[position];
            Logger.debug("menu = " + menu);
            // Finds the function row by comparing its text with the menu_fun string rather than by
            // position, so it works wherever that row sits in the chosen array. For example,
            // funMode 0 shows fun_host and 1 shows fun_client. Mode 4 shows fun_hys when
            // isShowLabelSpec is true and fun_hys_quick when it is false. Any other mode sets no
            // text.
            if (menu.equals(ViewHelper.getString(R.string.menu_fun))) {
                Logger.debug("AppConfig.fun = " + SettingsLoader.funMode);
                if (SettingsLoader.funMode == 0) {
                    viewHolder.optionTv.setText(ViewHelper.getString(R.string.fun_host));
                } else if (SettingsLoader.funMode == 1) {
                    viewHolder.optionTv.setText(ViewHelper.getString(R.string.fun_client));
                } else if (SettingsLoader.funMode == 4) {
                    viewHolder.optionTv.setText(SettingsLoader.isShowLabelSpec ? R.string.fun_hys : R.string.fun_hys_quick);
                }
            } else {
                // Clearing is needed because a recycled view may still hold the function row's
                // option text.
                viewHolder.optionTv.setText("");
            }

            // 客户端模式下禁用第 4 项
            if (position == 3) {
                if (SettingsLoader.funMode == 1) {
                    convertView.setEnabled(false);
                } else {
                    convertView.setEnabled(true);
                }
            } else {
                // Re-enabling explicitly matters because a recycled view may come from the
                // disabled row 3.
                convertView.setEnabled(true);
            }
            convertView.setTag(viewHolder);
            return convertView;
        }

        /**
         * Holds the four views of one row, filled by the generated binder; position records which
         * row's name is currently shown.
         */
        class ViewHolder {
            @Bind(R.id.name_tv)
            TextView nameTv;
            @Bind(R.id.option_tv)
            TextView optionTv;
            @Bind(R.id.arrow)
            ImageView arrow;
            @Bind(R.id.root_ll)
            LinearLayout rootLl;

            int position = -1;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }

            /**
             * Writes the row name and records the position, so getView can skip this work for a
             * row it has already bound.
             */
            void bindPosition(int pos) {
                String name = menuItems[pos];

                nameTv.setText(name);

                this.position = pos;
            }
        }
    }

    @Override
    public void onTitleLeftClick(View v) {
        // Both the title's left button and Back go through exitActivity, so each path closes the
        // screen the same way.
        exitActivity();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitActivity();

            // Returning true stops the default Back handling from finishing the screen before the
            // reload completes.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    // 后台重新加载设置后关闭界面
    private void exitActivity() {
        if (exiting) {
            return;
        }
        exiting = true;

        // The loading view shown here is hidden only in the UI-thread runnable at the end of the
        // worker.
        showLoadingDefault();
        new Thread(new Runnable() {
            @Override
            public void run() {
                DataCleaner.refresh(getApplicationContext());

                // The settings are reloaded off the main thread, after DataCleaner.refresh has
                // run.
                RamStatic.loadedSettings = SettingsStore.load();
                // When load returns null, the request queue, scale id, label column count and LED
                // display are left as they were, but the screen still closes.
                if (RamStatic.loadedSettings != null) {
                    // The order is: clear the queue, set scaleDeviceId to 1 and labelColumnCount
                    // to 3, restart the queue, clear the LED display, then store a new serial
                    // device in RamStatic.ledDisplay.
                    RequestQueue.clear();

                    SettingsLoader.scaleDeviceId = 1;

                    SettingsLoader.labelColumnCount = 3;

                    RequestQueue.restartQueue();

                    LedHelper.clearLedDisplay();

                    RamStatic.ledDisplay = SerialPortFactory.getSerialDevice();
                }

                Logger.debug("######");
                try {
                    // Pauses 456 ms before closing. An interruption is only printed, and closing
                    // then goes ahead.
                    Thread.sleep(456);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // hideLoading, setResult and finish are posted back to the UI thread rather than
                // called from the worker.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();

                        setResult(RESULT_OK);
                        finish();
                    }
                });
            }
        }).start();
    }
}
