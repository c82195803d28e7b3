/*
 * Lets the user view and change two auto-hang switches kept in SettingsStore. onCreate sets the
 * title, then setupCheckBoxes loads both stored values into the check boxes. It also wires a click
 * listener on the auto-hang-add box that turns the auto-hang box on whenever the add box ends up
 * checked. Nothing is written back while the screen is open: onDestroy copies both box states into
 * SettingsStore. Every view lookup goes through findCachedView, which keeps each found view in a
 * lazily created map keyed by id.
 */
package cn.valririo.www.android_phone_pos.activity.weborder;

import static cn.valririo.www.android_phone_pos.newland.R.id.cb_auto_hang;
import static cn.valririo.www.android_phone_pos.newland.R.id.cb_auto_hang_add;
import static cn.valririo.www.android_phone_pos.newland.R.id.title_tv;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.settings.SettingsStore;

import java.util.HashMap;

import me.grantland.widget.AutofitTextView;

public final class SelfOrderSettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_self_order_setting);
        // The Intrinsics call throws if the lookup returned null, so a layout without this id
        // fails here rather than at setText.
        AutofitTextView titleTv = (AutofitTextView) findCachedView(title_tv);
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(titleTv, "title_tv");
        titleTv.setText(getString(R.string.settings));

        this.setupCheckBoxes();
    }

    private void setupCheckBoxes() {
        CheckBox autoHangBox = (CheckBox) findCachedView(cb_auto_hang);
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(autoHangBox, "cb_auto_hang");
        autoHangBox.setChecked(SettingsStore.getAutoHang());

        CheckBox autoHangAddBox = (CheckBox) findCachedView(cb_auto_hang_add);
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(autoHangAddBox, "cb_auto_hang_add");
        autoHangAddBox.setChecked(SettingsStore.getAutoHangAdd());

        CheckBox clickBox = (CheckBox) findCachedView(cb_auto_hang_add);
        clickBox.setOnClickListener((new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                CheckBox addBox = (CheckBox) findCachedView(cb_auto_hang_add);
                kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(addBox, "cb_auto_hang_add");
                CheckBox addBoxState = (CheckBox) findCachedView(cb_auto_hang_add);
                kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(addBoxState, "cb_auto_hang_add");
                addBox.setChecked(addBoxState.isChecked());

                CheckBox addBoxChecked = (CheckBox) findCachedView(cb_auto_hang_add);
                kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(addBoxChecked, "cb_auto_hang_add");
                // Auto-hang-add implies auto-hang
                if (addBoxChecked.isChecked()) {
                    CheckBox autoHangBox = (CheckBox) findCachedView(cb_auto_hang);
                    kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(autoHangBox, "cb_auto_hang");
                    // This only ever turns auto-hang on; unchecking the add box leaves auto-hang
                    // as it was.
                    autoHangBox.setChecked(true);
                }

            }
        }));
    }

    /**
     * Runs only from onDestroy, so edits made on this screen reach SettingsStore when the activity
     * is destroyed, not when a box is tapped.
     */
    private void saveCheckBoxSettings() {
        CheckBox autoHangBox = (CheckBox) findCachedView(cb_auto_hang);
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(autoHangBox, "cb_auto_hang");
        SettingsStore.setAutoHang(autoHangBox.isChecked());

        CheckBox autoHangAddBox = (CheckBox) findCachedView(cb_auto_hang_add);
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(autoHangAddBox, "cb_auto_hang_add");
        SettingsStore.setAutoHangAdd(autoHangAddBox.isChecked());
    }

    @Override
    protected void onDestroy() {
        // The boxes are read before the superclass teardown runs.
        this.saveCheckBoxSettings();
        super.onDestroy();
    }

    /**
     * Maps a view id, boxed as an Integer key, to the View found for it; stays null until the
     * first findCachedView call.
     */
    private HashMap viewCache;

    /**
     * Calls findViewById only on a cache miss. A null result is stored too, but get then returns
     * null again, so the next call repeats the lookup.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View it = (View) this.viewCache.get(id);
        if (it == null) {
            it = this.findViewById(id);
            this.viewCache.put(id, it);
        }

        return it;
    }
}
