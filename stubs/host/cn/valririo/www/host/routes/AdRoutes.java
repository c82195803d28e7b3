/*
 * Stand-in cloud pieces of the second-screen and kiosk ads. The ads (table secondScreenAD: account, uid, adType
 * 0 = picture, rangeType 1 = shown on the device, enabled, fileUrl, and the stand-in's own colour of the picture)
 * reach the app with the master data (pos/v1/sync/queryTable, LoginRoutes); this class answers each ad's fileUrl,
 * under the image root (the server's root), with a PNG of one colour. First data: stubs/data/ads.json.
 */
package cn.valririo.www.host.routes;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import cn.valririo.www.host.CloudServer;

public class AdRoutes implements CloudServer.Routes {
    @Override
    public void register(CloudServer server) {
        for (JsonElement e : server.table("secondScreenAD")) {
            JsonObject ad = e.getAsJsonObject();
            server.on(ad.get("fileUrl").getAsString(), call -> picture(Color.decode(ad.get("color").getAsString())));
        }
    }

    /** A 320×180 picture of the one colour, as PNG. */
    static byte[] picture(Color color) {
        BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) image.setRGB(x, y, color.getRGB());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
