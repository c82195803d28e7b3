/*
 * Stand-in for the cloud's push side: host/push/send hands the request body (a JSON object, the message's payload)
 * to the push channel (the push SDK stand-in, com.igexin.sdk.PushManager), which starts the app's registered push
 * service with it. What the payloads hold is in the app's GeTuiPushService; an incoming stock document's lines
 * are kept in stockFlowSyncs (ProductRoutes).
 */
package cn.valririo.www.host.routes;

import com.google.gson.JsonObject;
import com.igexin.sdk.PushManager;

import java.nio.charset.StandardCharsets;

import cn.valririo.www.host.CloudServer;

public class PushRoutes implements CloudServer.Routes {
    @Override
    public void register(CloudServer server) {
        server.on("host/push/send", call -> {
            if (!PushManager.getInstance().deliver(call.body.toString().getBytes(StandardCharsets.UTF_8))) {
                throw new CloudServer.ApiError(404, "no device has registered for push messages");
            }
            // A stock document the cloud sends is one it keeps: its lines wait for the answer
            // (ProductRoutes.confirmSync).
            if (call.body.has("sdkSync")) {
                JsonObject sync = new JsonObject();
                sync.add("syncUid", call.body.getAsJsonObject("sdkSync").get("uid"));
                sync.addProperty("confirmed", 0);
                sync.add("sdkProductCKs", call.body.get("sdkProductCKs"));
                call.server.table("stockFlowSyncs").add(sync);
            }
            return null;
        });
    }
}
