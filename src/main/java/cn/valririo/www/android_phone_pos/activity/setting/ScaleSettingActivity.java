/*
 * Lets the user edit scale settings: the barcode pattern, continuous mode, unit exchange, the
 * scale unit, the displayed unit and the paired Bluetooth scale. Field initializers copy the
 * current values from SettingsLoader and SettingsStore. onCreate fills the views and wires the
 * listeners; row taps in onClick launch picker activities, and onActivityResult writes each picked
 * index back into a field and its label. Nothing is saved until exit(), which writes the working
 * fields to SettingsLoader and SettingsStore before handing off to the base class. onResume
 * refreshes the Bluetooth scale row each time the screen becomes active.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.settings.SettingsStore;
import cn.valririo.www.mo.BluetoothDevice.BluetoothDeviceEnum;
import cn.valririo.www.util.ProductConverter;

import java.io.Serializable;
import java.util.HashMap;

import me.grantland.widget.AutofitTextView;

public final class ScaleSettingActivity extends SettingBaseActivity implements View.OnClickListener {

    /**
     * Filled from string resources in onCreate. Before that it is null, and onClick and
     * onActivityResult throw through Intrinsics if they find it still null.
     */
    private String[] scaleUnits;
    private String[] showScaleUnits;
    // 0: picking the scale unit, 1: picking the displayed scale unit
    private int unitPickerMode;
    /**
     * These fields are working copies seeded from the current settings. Edits on this screen
     * change only these copies until exit() persists them.
     */
    private int selectedBarcodeIndex = SettingsStore.getScaleBarcodeIndex();
    /**
     * Indexed by selectedBarcodeIndex, both for the initial label and after each barcode pick.
     */
    private final String[] barcodeOptions = ProductConverter.getScalePatterns();
    private boolean unitExchangeEnabled = SettingsLoader.isScaleUnitExchange;
    private boolean continueMode = SettingsLoader.isScaleContinueMode;
    private int scaleUnitIndex = SettingsLoader.scaleUnitIndex;
    private int showScaleUnitIndex = SettingsLoader.showScaleUnitIndex;

    /**
     * The companion has no members; it is created once with the class.
     */
    public static final Companion companion = new Companion((DefaultConstructorMarker) null);

    @Override
    public void onClick(View view) {
        // A null view yields a null id, and every branch below requires a non-null id, so a null
        // click does nothing.
        Integer viewId = view != null ? view.getId() : null;

        if (viewId != null && viewId == R.id.scale_barcode_set_ll) {
            // Opens the barcode type picker seeded with the current index. onActivityResult's
            // request-code-155 branch reads the new index from "selectedPosition".
            ActivityLauncher.openScaleBarcodeType(this, selectedBarcodeIndex);
        } else if (viewId != null && viewId == R.id.bluetooth_scale_add_ll) {
            // Passes BluetoothDeviceEnum.ELE_SCALE as a Serializable extra, using activeInstance
            // as the context. The returned device is shown later by onResume through
            // updateBluetoothScaleName.
            startActivity(new Intent((Context) activeInstance, BluetoothFinderActivity.class)
                    .putExtra("bluetooth_Device_Enum", (Serializable) BluetoothDeviceEnum.ELE_SCALE));
        } else if (viewId != null && viewId == R.id.scale_unit_ll) {
            // Must be set before launching because both unit pickers come back through request
            // code 82. onActivityResult uses this mode to pick which index to update; for example,
            // tapping the show-unit row sets 1, so the result updates showScaleUnitIndex.
            unitPickerMode = 0;
            Context context = this;
            String title = getString(R.string.scale_unit);
            String[] options = scaleUnits;
            if (options == null) {
                Intrinsics.throwUninitializedPropertyAccessException("scaleUnits");
            }
            // The current index is passed so the picker opens with it preselected. The chosen
            // position comes back in the "defaultPosition" extra.
            ActivityLauncher.startForResult82(context, ValueSelectActivity.createIntent(context, title, options, scaleUnitIndex));
        } else if (viewId != null && viewId == R.id.show_scale_unit_ll) {
            unitPickerMode = 1;
            Context context = this;
            String title = getString(R.string.scale_show_unit);
            String[] options = showScaleUnits;
            if (options == null) {
                Intrinsics.throwUninitializedPropertyAccessException("showScaleUnits");
            }
            ActivityLauncher.startForResult82(context, ValueSelectActivity.createIntent(context, title, options, showScaleUnitIndex));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scale_setting);

        // Every view lookup in this class goes through findCachedView, so repeat lookups reuse the
        // first result.
        AutofitTextView titleTv = (AutofitTextView) findCachedView(R.id.title_tv);
        titleTv.setText(R.string.menu_scale_setting);

        // Both unit arrays are loaded here, before any handler can index them with scaleUnitIndex
        // or showScaleUnitIndex.
        String[] units = getResources().getStringArray(R.array.scale_units);
        Intrinsics.checkExpressionValueIsNotNull(units, "resources.getStringArray(R.array.scale_units)");
        scaleUnits = units;

        String[] showUnits = getResources().getStringArray(R.array.show_scale_units);
        Intrinsics.checkExpressionValueIsNotNull(showUnits, "resources.getStringArray(R.array.show_scale_units)");
        showScaleUnits = showUnits;

        TextView barcodeTv = (TextView) findCachedView(R.id.scale_barcode_tv);
        Intrinsics.checkExpressionValueIsNotNull(barcodeTv, "scale_barcode_tv");
        // Shows the pattern at the saved index, for example barcodeOptions[2] when the stored
        // index is 2.
        barcodeTv.setText((CharSequence) barcodeOptions[selectedBarcodeIndex]);

        CheckBox continueModeCb = (CheckBox) findCachedView(R.id.scale_continue_mode_cb);
        Intrinsics.checkExpressionValueIsNotNull(continueModeCb, "scale_continue_mode_cb");
        // Both checkboxes are set before their listeners are attached further down, so these calls
        // do not run the listeners.
        continueModeCb.setChecked(continueMode);

        CheckBox unitExchangeCb = (CheckBox) findCachedView(R.id.scale_unit_exchange_cb);
        Intrinsics.checkExpressionValueIsNotNull(unitExchangeCb, "scale_unit_exchange_cb");
        unitExchangeCb.setChecked(unitExchangeEnabled);

        TextView unitTv = (TextView) findCachedView(R.id.scale_unit_tv);
        Intrinsics.checkExpressionValueIsNotNull(unitTv, "scale_unit_tv");
        unitTv.setText((CharSequence) scaleUnits[scaleUnitIndex]);

        TextView showUnitTv = (TextView) findCachedView(R.id.show_scale_unit_tv);
        Intrinsics.checkExpressionValueIsNotNull(showUnitTv, "show_scale_unit_tv");
        showUnitTv.setText((CharSequence) showScaleUnits[showScaleUnitIndex]);

        // With a Bluetooth scale enabled, the exchange and continue-mode rows are shown, and the
        // two unit rows follow unitExchangeEnabled. Without one, all four rows are hidden.
        if (RamStatic.isBluetoothScaleEnabled()) {
            LinearLayout exchangeLl = (LinearLayout) findCachedView(R.id.scale_unit_exchange_ll);
            Intrinsics.checkExpressionValueIsNotNull(exchangeLl, "scale_unit_exchange_ll");
            exchangeLl.setVisibility(View.VISIBLE);

            LinearLayout continueModeLl = (LinearLayout) findCachedView(R.id.scale_continue_mode_ll);
            Intrinsics.checkExpressionValueIsNotNull(continueModeLl, "scale_continue_mode_ll");
            continueModeLl.setVisibility(View.VISIBLE);

            if (unitExchangeEnabled) {
                LinearLayout unitLl = (LinearLayout) findCachedView(R.id.scale_unit_ll);
                Intrinsics.checkExpressionValueIsNotNull(unitLl, "scale_unit_ll");
                unitLl.setVisibility(View.VISIBLE);

                LinearLayout showUnitLl = (LinearLayout) findCachedView(R.id.show_scale_unit_ll);
                Intrinsics.checkExpressionValueIsNotNull(showUnitLl, "show_scale_unit_ll");
                showUnitLl.setVisibility(View.VISIBLE);
            } else {
                LinearLayout unitLl = (LinearLayout) findCachedView(R.id.scale_unit_ll);
                Intrinsics.checkExpressionValueIsNotNull(unitLl, "scale_unit_ll");
                unitLl.setVisibility(View.GONE);

                LinearLayout showUnitLl = (LinearLayout) findCachedView(R.id.show_scale_unit_ll);
                Intrinsics.checkExpressionValueIsNotNull(showUnitLl, "show_scale_unit_ll");
                showUnitLl.setVisibility(View.GONE);
            }
        } else {
            LinearLayout exchangeLl = (LinearLayout) findCachedView(R.id.scale_unit_exchange_ll);
            Intrinsics.checkExpressionValueIsNotNull(exchangeLl, "scale_unit_exchange_ll");
            exchangeLl.setVisibility(View.GONE);

            LinearLayout continueModeLl = (LinearLayout) findCachedView(R.id.scale_continue_mode_ll);
            Intrinsics.checkExpressionValueIsNotNull(continueModeLl, "scale_continue_mode_ll");
            continueModeLl.setVisibility(View.GONE);

            LinearLayout unitLl = (LinearLayout) findCachedView(R.id.scale_unit_ll);
            Intrinsics.checkExpressionValueIsNotNull(unitLl, "scale_unit_ll");
            unitLl.setVisibility(View.GONE);

            LinearLayout showUnitLl = (LinearLayout) findCachedView(R.id.show_scale_unit_ll);
            Intrinsics.checkExpressionValueIsNotNull(showUnitLl, "show_scale_unit_ll");
            showUnitLl.setVisibility(View.GONE);
        }

        // From here on, a toggle only updates the working fields. They are persisted in exit().
        CheckBox continueModeCheckBox = (CheckBox) findCachedView(R.id.scale_continue_mode_cb);
        continueModeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stored only in the field; the setting is written when the screen exits.
                continueMode = isChecked;
            }
        });

        CheckBox unitExchangeCheckBox = (CheckBox) findCachedView(R.id.scale_unit_exchange_cb);
        unitExchangeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Applies the same visibility rule as onCreate right away, so the two unit rows
                // appear or disappear as soon as the box is toggled.
                unitExchangeEnabled = isChecked;
                if (unitExchangeEnabled) {
                    LinearLayout unitLl = (LinearLayout) findCachedView(R.id.scale_unit_ll);
                    Intrinsics.checkExpressionValueIsNotNull(unitLl, "scale_unit_ll");
                    unitLl.setVisibility(View.VISIBLE);

                    LinearLayout showUnitLl = (LinearLayout) findCachedView(R.id.show_scale_unit_ll);
                    Intrinsics.checkExpressionValueIsNotNull(showUnitLl, "show_scale_unit_ll");
                    showUnitLl.setVisibility(View.VISIBLE);
                } else {
                    LinearLayout unitLl = (LinearLayout) findCachedView(R.id.scale_unit_ll);
                    Intrinsics.checkExpressionValueIsNotNull(unitLl, "scale_unit_ll");
                    unitLl.setVisibility(View.GONE);

                    LinearLayout showUnitLl = (LinearLayout) findCachedView(R.id.show_scale_unit_ll);
                    Intrinsics.checkExpressionValueIsNotNull(showUnitLl, "show_scale_unit_ll");
                    showUnitLl.setVisibility(View.GONE);
                }
            }
        });

        LinearLayout barcodeSetLl = (LinearLayout) findCachedView(R.id.scale_barcode_set_ll);
        // The activity itself listens on all four clickable rows, and onClick dispatches by view
        // id.
        barcodeSetLl.setOnClickListener((View.OnClickListener) this);

        LinearLayout scaleUnitLl = (LinearLayout) findCachedView(R.id.scale_unit_ll);
        scaleUnitLl.setOnClickListener((View.OnClickListener) this);

        LinearLayout showScaleUnitLl = (LinearLayout) findCachedView(R.id.show_scale_unit_ll);
        showScaleUnitLl.setOnClickListener((View.OnClickListener) this);

        LinearLayout bluetoothScaleAddLl = (LinearLayout) findCachedView(R.id.bluetooth_scale_add_ll);
        bluetoothScaleAddLl.setOnClickListener((View.OnClickListener) this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running this in onResume refreshes the device name after BluetoothFinderActivity
        // returns, not only on first creation.
        updateBluetoothScaleName();
    }

    private final void updateBluetoothScaleName() {
        // When no Bluetooth scale is enabled, nothing is changed here, and the row keeps the
        // visibility it had.
        if (RamStatic.isBluetoothScaleEnabled()) {
            LinearLayout bluetoothScaleAddLl = (LinearLayout) findCachedView(R.id.bluetooth_scale_add_ll);
            Intrinsics.checkExpressionValueIsNotNull(bluetoothScaleAddLl, "bluetooth_scale_add_ll");
            bluetoothScaleAddLl.setVisibility(View.VISIBLE);

            TextView bluetoothScaleAddTv = (TextView) findCachedView(R.id.bluetooth_scale_add_tv);
            // The default label is written first. It is replaced by the device name only if an
            // address is stored, an adapter exists and is on, and a device is returned.
            bluetoothScaleAddTv.setText(R.string.bluetooth_scale_add);

            String address = SettingsStore.getBluetoothScaleAddress();
            if (!TextUtils.isEmpty((CharSequence) address)) {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter != null && adapter.isEnabled()) {
                    // BluetoothAdapter.getRemoteDevice throws IllegalArgumentException for an
                    // address that is not in valid hardware-address format.
                    BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
                    if (device != null) {
                        TextView deviceNameTv = (TextView) findCachedView(R.id.bluetooth_scale_add_tv);
                        Intrinsics.checkExpressionValueIsNotNull(deviceNameTv, "bluetooth_scale_add_tv");
                        deviceNameTv.setText((CharSequence) device.getName());
                    }
                }
            }
        }
    }

    @Override
    protected void exit() {
        // The barcode index goes only to SettingsStore. The other four values go to both the
        // in-memory SettingsLoader fields and SettingsStore.
        SettingsStore.setScaleBarcodeIndex(selectedBarcodeIndex);
        SettingsLoader.isScaleContinueMode = continueMode;
        SettingsLoader.isScaleUnitExchange = unitExchangeEnabled;
        // scaleUnitIndex goes to SettingsLoader.scaleUnitIndex and showScaleUnitIndex to
        // SettingsLoader.showScaleUnitIndex, the same fields they were seeded from.
        SettingsLoader.scaleUnitIndex = scaleUnitIndex;
        SettingsLoader.showScaleUnitIndex = showScaleUnitIndex;
        SettingsStore.setScaleContinueMode(continueMode);
        SettingsStore.setScaleUnitExchange(unitExchangeEnabled);
        SettingsStore.setScaleUnitIndex(scaleUnitIndex);
        SettingsStore.setShowScaleUnitIndex(showScaleUnitIndex);
        // Called last so every value is written before the base class finishes exiting.
        super.exit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the barcode type picker launched from onClick.
        if (requestCode == 155) {
            // A cancelled pick or missing data leaves the selection unchanged. getIntExtra falls
            // back to the current index, so a missing extra also keeps it.
            if (resultCode == RESULT_OK && data != null) {
                // The new index is used directly to index barcodeOptions in the next lines.
                selectedBarcodeIndex = data.getIntExtra("selectedPosition", selectedBarcodeIndex);
                TextView barcodeTv = (TextView) findCachedView(R.id.scale_barcode_tv);
                Intrinsics.checkExpressionValueIsNotNull(barcodeTv, "scale_barcode_tv");
                barcodeTv.setText((CharSequence) barcodeOptions[selectedBarcodeIndex]);
            }
        } else if (requestCode == 82 && resultCode == RESULT_OK && data != null) {
            // unitPickerMode, set in onClick just before launch, decides which unit field receives
            // the result. Any other mode value leaves both fields unchanged.
            switch (unitPickerMode) {
                case 0:
                    // Reads "defaultPosition", the same key the picker was seeded through. The
                    // current index is the fallback.
                    scaleUnitIndex = data.getIntExtra("defaultPosition", scaleUnitIndex);
                    TextView scaleUnitTv = (TextView) findCachedView(R.id.scale_unit_tv);
                    Intrinsics.checkExpressionValueIsNotNull(scaleUnitTv, "scale_unit_tv");
                    String[] scaleUnitArray = scaleUnits;
                    if (scaleUnitArray == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("scaleUnits");
                    }
                    scaleUnitTv.setText((CharSequence) scaleUnitArray[scaleUnitIndex]);
                    break;
                case 1:
                    // Same handling as case 0, but for the displayed unit, using showScaleUnits
                    // and showScaleUnitIndex.
                    showScaleUnitIndex = data.getIntExtra("defaultPosition", showScaleUnitIndex);
                    TextView showScaleUnitTv = (TextView) findCachedView(R.id.show_scale_unit_tv);
                    Intrinsics.checkExpressionValueIsNotNull(showScaleUnitTv, "show_scale_unit_tv");
                    String[] showScaleUnitArray = showScaleUnits;
                    if (showScaleUnitArray == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("showScaleUnits");
                    }
                    showScaleUnitTv.setText((CharSequence) showScaleUnitArray[showScaleUnitIndex]);
                    break;
            }
        }
    }

    /**
     * An empty holder with no state or methods. The public constructor only forwards to the
     * private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    /**
     * Maps view ids (autoboxed to Integer) to views. It is created lazily on the first lookup.
     */
    private HashMap viewCache;

    /**
     * Returns a cached view when there is one. Otherwise it calls findViewById and stores the
     * result. A null result is stored too, but because get then returns null, the next call looks
     * the view up again.
     */
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }

        View view = (View) viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }
}
