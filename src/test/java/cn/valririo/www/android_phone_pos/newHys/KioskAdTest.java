package cn.valririo.www.android_phone_pos.newHys;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import cn.valririo.www.android_phone_pos.activity.loginout.CashierLoginActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.HandoverActivity;
import cn.valririo.www.android_phone_pos.activity.main.MenuActivity;
import cn.valririo.www.android_phone_pos.activity.setting.SettingSteps;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.host.HostRule;
import cn.valririo.www.settings.SettingsStore;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The kiosk's idle screen shows the ads synced with the master data (the stand-in's pictures). */
@RunWith(RobolectricTestRunner.class)
public class KioskAdTest {
    @Rule
    public HostRule host = new HostRule();

    /** The loaded mode is static: back to host mode for the tests that follow. */
    @After
    public void backToHostMode() {
        SettingsStore.saveFunMode(0);
        SettingsLoader.loadSettings();
    }

    @Test
    public void idleKioskShowsTheSyncedAds() {
        host.app.signIn("demo", "123456", "1001", "123456");
        SettingSteps.workMode(host, "Self-service");
        // Leaving the self-service sale opens the menu: the handover, then the next cashier's sign-in opens the
        // kiosk, which fetches the ads' pictures.
        host.app.back();
        host.app.waitFor(600);
        host.app.back();
        host.app.waitForScreen(MenuActivity.class, 3000);
        host.app.waitFor(600);
        host.app.tap("Hand over");
        host.app.waitForScreen(HandoverActivity.class, 3000);
        host.app.tap("ok_btn");
        host.app.waitForScreen(CashierLoginActivity.class, 8000);
        host.app.type("account_tv", "1001");
        host.app.type("password_tv", "123456");
        host.app.tap("login_btn");
        host.app.waitForScreen(HysMainActivity.class, 8000);

        // Nobody touches the kiosk for 30 seconds.
        HysNewADActivity idle = (HysNewADActivity) host.app.waitForScreen(HysNewADActivity.class, 40000);
        ImageView ad = idle.findViewById(R.id.iv_ad_bg);
        assertTrue(ad.getDrawable() instanceof BitmapDrawable);
        assertEquals(320, ((BitmapDrawable) ad.getDrawable()).getBitmap().getWidth());
    }
}
