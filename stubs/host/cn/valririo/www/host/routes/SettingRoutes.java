/*
 * Stand-in pieces of the settings area's jobs. The cloud paths the settings screens call (version/get,
 * auth/pad/cashier/handover, pos/v1/sync/queryTable) are served by LoginRoutes; this class answers the selling
 * screen's upgrade check and brings up the shop LAN that the work-mode screens search for a host on
 * (LanHostStandIn), when the stand-in server starts.
 * Table: userUpdateVersions (an upgrade offered to a shop account: account, clientType, edition, expiredDateTime,
 * quiet, url, news). First data: stubs/data/settings.json.
 */
package cn.valririo.www.host.routes;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import cn.valririo.www.host.CloudServer;
import cn.valririo.www.host.LanHostStandIn;

public class SettingRoutes implements CloudServer.Routes {
    @Override
    public void register(CloudServer server) {
        server.on("pos/v1/version/queryLatestUserUpdateVersion", SettingRoutes::latestUpdateVersion);
        try {
            LanHostStandIn.start();
        } catch (LinkageError e) {
            // no Robolectric on the class path: the server runs without the app, so there is no LAN to set up
        }
    }

    /** {account, clientType} → the upgrade offered to the account for that client, or none (no newer version). */
    static Object latestUpdateVersion(CloudServer.Call call) throws CloudServer.ApiError {
        String account = call.require("account");
        String clientType = call.require("clientType");
        for (JsonElement e : call.server.table("userUpdateVersions")) {
            JsonObject offer = e.getAsJsonObject();
            if (account.equals(offer.get("account").getAsString()) && clientType.equals(offer.get("clientType").getAsString())) {
                return offer;
            }
        }
        return JsonNull.INSTANCE;
    }
}
