package cn.valririo.www.android_phone_pos.verification;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.settings.SettingsStore;

import java.util.HashMap;

import me.grantland.widget.AutofitTextView;

/**
 * Two checkboxes mirror the SettingsStore flags for auto verification and kitchen print.
 */
public final class VerificationSettingActivity extends BaseActivity {

    public static final Companion Companion = new Companion();

    private HashMap _$_findViewCache;

    @Override // android.app.Activity
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_verification_setting);
        AutofitTextView autofitTextView = (AutofitTextView) findCachedView(R.id.title_tv);
        autofitTextView.setText((CharSequence) getString(R.string.verification_setting));
        CheckBox checkBox = (CheckBox) findCachedView(R.id.weborderAutoVerificationCb);
        // Loaded once here. Edits are written back only in onDestroy, so nothing is saved while
        // the screen is still open.
        checkBox.setChecked(SettingsStore.isAutoVerification());
        CheckBox checkBox2 = (CheckBox) findCachedView(R.id.weborderVerificationKitchenprintCb);
        checkBox2.setChecked(SettingsStore.isKitchenPrint());
    }

    @Override // android.app.Activity
    protected void onDestroy() {
        super.onDestroy();
        CheckBox checkBox = (CheckBox) findCachedView(R.id.weborderAutoVerificationCb);
        SettingsStore.setAutoVerification(checkBox.isChecked());
        CheckBox checkBox2 = (CheckBox) findCachedView(R.id.weborderVerificationKitchenprintCb);
        SettingsStore.setKitchenPrint(checkBox2.isChecked());
    }

    /**
     * Looks views up by id once and keeps them in a map. A null result is stored too, but since
     * null counts as a miss, it is looked up again on every call.
     */
    public View findCachedView(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(i);
        if (view == null) {
            view = findViewById(i);
            this._$_findViewCache.put(i, view);
        }
        return view;
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
