/*
 * Shows two checkboxes loaded from SettingsStore when the screen is created and writes their
 * states back only in onDestroy. Toggling a box therefore saves nothing until the activity is
 * destroyed. findCachedView keeps findViewById results in a lazily created map keyed by view id.
 */
package cn.valririo.www.android_phone_pos.verification;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.settings.SettingsStore;

import java.util.HashMap;

import me.grantland.widget.AutofitTextView;

public final class VerificationSettingActivity extends BaseActivity {

    public static final Companion Companion = new Companion();

    private HashMap viewCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification_setting);
        AutofitTextView titleTv = (AutofitTextView) findCachedView(R.id.title_tv);
        titleTv.setText(getString(R.string.verification_setting));
        CheckBox autoVerificationCb = (CheckBox) findCachedView(R.id.weborderAutoVerificationCb);
        autoVerificationCb.setChecked(SettingsStore.isAutoVerification());
        CheckBox kitchenPrintCb = (CheckBox) findCachedView(R.id.weborderVerificationKitchenprintCb);
        kitchenPrintCb.setChecked(SettingsStore.isKitchenPrint());
    }

    /**
     * super.onDestroy runs first, but the views are still reachable through the cache, so their
     * checked states can be read and saved here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        CheckBox autoVerificationCb = (CheckBox) findCachedView(R.id.weborderAutoVerificationCb);
        SettingsStore.setAutoVerification(autoVerificationCb.isChecked());
        CheckBox kitchenPrintCb = (CheckBox) findCachedView(R.id.weborderVerificationKitchenprintCb);
        SettingsStore.setKitchenPrint(kitchenPrintCb.isChecked());
    }

    /**
     * Looks up the id in the map and calls findViewById only on a miss. A null result is stored
     * but reads back as null, so it is looked up again on the next call.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }

    /**
     * Holds no members; its private constructor means the static Companion field is the only
     * instance.
     */
    public static final class Companion {
        private Companion() {
        }
    }
}
