/*
 * The host for one test: a fresh stand-in cloud server on 127.0.0.1 with the app's server settings pointed at it,
 * and a driver for the app's screens. Use as `@Rule public HostRule host = new HostRule();` in a Robolectric test.
 */
package cn.valririo.www.host;

import org.junit.rules.ExternalResource;

public class HostRule extends ExternalResource {
    public final CloudServer server = new CloudServer();
    public AppDriver app;

    @Override
    protected void before() throws Throwable {
        server.start(0);
        HostSettings.pointAt(server);
        app = new AppDriver();
    }

    @Override
    protected void after() {
        app.close();
        server.stop();
    }
}
