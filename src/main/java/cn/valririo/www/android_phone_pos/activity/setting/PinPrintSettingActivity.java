/*
 * Lets the user choose which fields a pin print includes and edit the return and exchange
 * instructions text. onCreate reads the item labels from a string array and matches each one
 * against known string resources to put its stored flag in checkedStates. The adapter shows one
 * checkbox row per label and writes toggles back into that map. Checking the instructions item
 * opens a remark editor whose result replaces the instructions text, and exit writes every flag
 * plus the text back to SettingsStore.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.activity.comm.CommRemarkInputActivity;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.settings.SettingsStore;
import cn.valririo.www.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import me.grantland.widget.AutofitTextView;

public class PinPrintSettingActivity extends SettingBaseActivity {
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.listview)
    ListView listview;

    /**
     * Item labels also serve as the keys of checkedStates, so a label that matches none of the
     * resource strings compared in onCreate gets no entry.
     */
    private String[] items;

    private Map<String, Boolean> checkedStates;

    private PinPrintAdapter adapter;

    /**
     * Holds the stored instructions flag as read at creation; nothing later in this class changes
     * it.
     */
    private boolean instructionsEnabled = false;
    // 退货说明
    private String instructions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pin_print_setting);
        ButterKnife.bind(this);

        titleTv.setText(R.string.pin_print_template_configuration);

        items = ViewHelper.getStringArray(R.array.pin_print_item);

        checkedStates = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            String key = items[i];

            // Labels are matched by text against resource strings, so the array entries must equal
            // these strings for their flags to load.
            if (getString(R.string.pin_print_customer_name).equals(key)) {
                checkedStates.put(key, SettingsStore.isPinPrintCustomerName());
            } else if (getString(R.string.pin_print_customer_phone).equals(key)) {
                checkedStates.put(key, SettingsStore.isPinPrintCustomerPhone());
            } else if (getString(R.string.pin_print_customer_address).equals(key)) {
                checkedStates.put(key, SettingsStore.isPinPrintCustomerAddress());
            } else if (getString(R.string.pin_print_customer_arrearage).equals(key)) {
                checkedStates.put(key, SettingsStore.isPinPrintCustomerArrearage());
            } else if (getString(R.string.pin_print_customer_cashier).equals(key)) {
                checkedStates.put(key, SettingsStore.isPinPrintCustomerCashier());
            } else if (getString(R.string.pin_print_customer_barcode).equals(key)) {
                checkedStates.put(key, SettingsStore.isPinPrintCustomerBarcode());
            } else if (getString(R.string.pin_print_customer_unit).equals(key)) {
                checkedStates.put(key, SettingsStore.isPinPrintCustomerUnit());
            } else if (getString(R.string.pin_print_customer_remain).equals(key)) {
                checkedStates.put(key, SettingsStore.isPinPrintCustomerRemain());
            } else if (getString(R.string.pin_print_customer_point).equals(key)) {
                checkedStates.put(key, SettingsStore.isPinPrintCustomerPoint());
            } else if (getString(R.string.pin_print_store_phone_address).equals(key)) {
                checkedStates.put(key, SettingsStore.isPinPrintStorePhoneAddress());
            } else if (getString(R.string.pin_print_return_exchange_instructions).equals(key)) {
                instructionsEnabled = SettingsStore.isPinPrintReturnExchangeInstructions();
                checkedStates.put(key, SettingsStore.isPinPrintReturnExchangeInstructions());

                // The instructions text is only loaded when the array contains the instructions
                // label.
                instructions = SettingsStore.getReturnExchangeInstructionsText();
            }
        }

        adapter = new PinPrintAdapter();
        listview.setAdapter(adapter);
    }

    @Override
    protected void exit() {
        // The parent exit runs before the settings are written. Each write looks up its flag by
        // the same resource string that onCreate used as the key.
        super.exit();

        SettingsStore.setPinPrintCustomerName(checkedStates.get(getString(R.string.pin_print_customer_name)));
        SettingsStore.setPinPrintCustomerPhone(checkedStates.get(getString(R.string.pin_print_customer_phone)));
        SettingsStore.setPinPrintCustomerAddress(checkedStates.get(getString(R.string.pin_print_customer_address)));
        SettingsStore.setPinPrintCustomerArrearage(checkedStates.get(getString(R.string.pin_print_customer_arrearage)));
        SettingsStore.setPinPrintCustomerCashier(checkedStates.get(getString(R.string.pin_print_customer_cashier)));
        SettingsStore.setPinPrintCustomerBarcode(checkedStates.get(getString(R.string.pin_print_customer_barcode)));
        SettingsStore.setPinPrintCustomerUnit(checkedStates.get(getString(R.string.pin_print_customer_unit)));
        SettingsStore.setPinPrintCustomerRemain(checkedStates.get(getString(R.string.pin_print_customer_remain)));
        SettingsStore.setPinPrintCustomerPoint(checkedStates.get(getString(R.string.pin_print_customer_point)));
        SettingsStore.setPinPrintStorePhoneAddress(checkedStates.get(getString(R.string.pin_print_store_phone_address)));
        SettingsStore.setPinPrintReturnExchangeInstructions(checkedStates.get(getString(R.string.pin_print_return_exchange_instructions)));

        SettingsStore.setReturnExchangeInstructionsText(instructions);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 107:
                // A null result leaves the current instructions unchanged. Otherwise the editor's
                // "remark" extra, the same key openRemarkInput sends, replaces them.
                if (data == null) {
                    break;
                }
                instructions = data.getStringExtra("remark");
                if (!TextUtils.isEmpty(instructions)) {
                    instructions = StringUtils.filterText(instructions, "");
                }
                // Refreshes the rows so bindPosition shows or hides the instructions text for the
                // new value.
                adapter.notifyDataSetChanged();
                break;
        }
    }

    class PinPrintAdapter extends BaseAdapter {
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
                convertView = LayoutInflater.from(PinPrintSettingActivity.this)
                        .inflate(R.layout.adapter_pin_item, parent, false);
            }

            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            if (viewHolder == null) {
                viewHolder = new ViewHolder(convertView);
            }

            // Binding runs on every call, so a reused view is reset to the label and checked state
            // at this position.
            viewHolder.bindPosition(position);
            if (viewHolder.position != position) {
                convertView.setTag(viewHolder);
            }

            return convertView;
        }

        class ViewHolder {
            TextView itemName;
            CheckBox checkBox;
            TextView instructionsView;

            /**
             * Stays -1 until bindPosition runs. The checkbox listener reads it when the event
             * fires, so it refers to the row last bound.
             */
            int position = -1;

            /**
             * True only while bindPosition sets the checkbox, so the listener can tell a
             * programmatic check from a user tap.
             */
            boolean binding = false;

            public ViewHolder(View convertView) {
                itemName = convertView.findViewById(R.id.pint_item_name);
                checkBox = convertView.findViewById(R.id.pint_item_cb);
                instructionsView = convertView.findViewById(R.id.tv_instructions);
                instructionsView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openRemarkInput();
                    }
                });

                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Recorded for every change, including changes during binding, where the
                        // value written equals the one just read from the map.
                        checkedStates.put(items[position], isChecked);

                        // When the instructions setting was on at creation, the listener stops
                        // here, so checking the box never opens the editor while this screen is
                        // open.
                        if (instructionsEnabled) {
                            return;
                        }

                        // Only a user check of the instructions item opens the editor; the binding
                        // guard stops a recycled row that is restored to checked from launching
                        // it.
                        if (isChecked && !binding && getString(R.string.pin_print_return_exchange_instructions).equals(items[position])) {
                            instructionsView.setText(instructions);
                            openRemarkInput();
                        }
                    }
                });
            }

            void bindPosition(int position) {
                this.position = position;

                // setChecked fires the listener when the state changes, which is why the binding
                // flag surrounds it.
                itemName.setText(items[position]);
                binding = true;
                checkBox.setChecked(checkedStates.get(items[position]));
                binding = false;

                // The instructions text appears only on the instructions row and only when it is
                // non-empty. Every other row hides the view with GONE, so it takes no space.
                if (!StringUtils.isNullOrEmpty(instructions)
                        && getString(R.string.pin_print_return_exchange_instructions).equals(items[position])) {
                    instructionsView.setText(instructions);
                    instructionsView.setVisibility(View.VISIBLE);
                } else {
                    instructionsView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Sends the current text under the "remark" key so the editor starts from it; onActivityResult
     * reads the edited text back from that same key.
     */
    private void openRemarkInput() {
        Intent intent = new Intent(PinPrintSettingActivity.this, CommRemarkInputActivity.class);
        intent.putExtra("title", getResources().getString(R.string.pin_print_return_exchange_instructions));
        intent.putExtra("remark", instructions);
        ActivityLauncher.startForResult107(this, intent);
    }
}
