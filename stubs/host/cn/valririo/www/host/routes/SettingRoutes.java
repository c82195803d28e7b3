/*
 * Stand-in pieces of the settings area's jobs. The cloud paths they call (version/get, auth/pad/cashier/handover,
 * pos/v1/sync/queryTable) are served by LoginRoutes; this class only brings up the shop LAN that the work-mode
 * screens search for a host on (LanHostStandIn), when the stand-in server starts.
 */
package cn.valririo.www.host.routes;

import cn.valririo.www.host.CloudServer;
import cn.valririo.www.host.LanHostStandIn;

public class SettingRoutes implements CloudServer.Routes {
    @Override
    public void register(CloudServer server) {
        try {
            LanHostStandIn.start();
        } catch (LinkageError e) {
            // no Robolectric on the class path: the server runs without the app, so there is no LAN to set up
        }
    }
}
