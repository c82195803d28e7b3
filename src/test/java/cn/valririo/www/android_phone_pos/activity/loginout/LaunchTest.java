package cn.valririo.www.android_phone_pos.activity.loginout;

import cn.valririo.www.host.AppDriver;
import cn.valririo.www.host.CloudServer;
import cn.valririo.www.host.HostSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The program's start: the launcher shows the welcome screen, which sends a new device to the account login. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private final CloudServer server = new CloudServer();

    @Before
    public void startServer() throws Exception {
        server.start(0);
        HostSettings.pointAt(server);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void launcherLeadsToAccountLogin() {
        AppDriver app = new AppDriver().launch();
        assertEquals(WelcomeActivity.class, app.current().getClass());
        app.waitFor(3000);
        assertEquals(AccountLoginActivity.class, app.current().getClass());
    }
}
