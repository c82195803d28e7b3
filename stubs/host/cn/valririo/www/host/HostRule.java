/*
 * The host for one test: a fresh stand-in cloud server on 127.0.0.1 with the app's server settings pointed at it,
 * and a driver for the app's screens. Use as `@Rule public HostRule host = new HostRule();` in a Robolectric test.
 */
package cn.valririo.www.host;

import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutState;
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingSession;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.database.DatabaseHelper;

import org.junit.rules.ExternalResource;

public class HostRule extends ExternalResource {
    public final CloudServer server = new CloudServer();
    public AppDriver app;

    /**
     * Robolectric keeps the app's static state from one test to the next (one class loader): the local database
     * is emptied and the in-memory state cleared, as on a new device.
     */
    @Override
    protected void before() throws Throwable {
        DatabaseHelper.resetDatabase();
        DatabaseHelper.initDatabase();
        RamStatic.clearAll();
        if (CheckoutState.getCheckoutSession() != null) CheckoutState.reset(); // a checkout an earlier test left open
        StockTakingSession.clear(); // and a stock-taking plan
        server.start(0);
        HostSettings.pointAt(server);
        app = new AppDriver();
    }

    @Override
    protected void after() {
        app.network(true); // the way out is the JVM's: back for the tests that follow
        app.close();
        RequestQueue.getRequestQueue().stop(); // each test's Application starts its own request queue
        server.stop();
    }
}
