package cn.valririo.www.android_phone_pos.activity.loginout;

import cn.valririo.www.host.HostRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The program's start: the launcher shows the welcome screen, which sends a new device to the account login. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Rule
    public HostRule host = new HostRule();

    @Test
    public void launcherLeadsToAccountLogin() {
        host.app.launch();
        assertEquals(WelcomeActivity.class, host.app.current().getClass());
        host.app.waitForScreen(AccountLoginActivity.class, 5000);
    }
}
