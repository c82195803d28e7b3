/*
 * Stand-in paths of the selling screen's jobs: the app update check it makes when it opens. Other paths the selling
 * screen calls (stock, handover, product images) are served by the areas that own them.
 */
package cn.valririo.www.host.routes;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;

import cn.valririo.www.host.CloudServer;

public class SaleRoutes implements CloudServer.Routes {
    @Override
    public void register(CloudServer server) {
        server.on("pos/v1/version/queryLatestUserUpdateVersion", SaleRoutes::latestVersion);
    }

    /** {account, clientType} → the update offered to that client type (table "appUpdates"), or null when none is. */
    static Object latestVersion(CloudServer.Call call) throws CloudServer.ApiError {
        String clientType = call.require("clientType");
        call.require("account");
        for (JsonElement e : call.server.table("appUpdates")) {
            JsonElement type = e.getAsJsonObject().get("clientType");
            if (type != null && clientType.equals(type.getAsString())) {
                return e;
            }
        }
        return JsonNull.INSTANCE;
    }
}
