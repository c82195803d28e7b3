/*
 * Stand-in for the shop's LAN as a client-mode device sees it: the device is on Wi-Fi with the address 127.0.0.1/24,
 * and a POS in host mode answers on 127.0.0.2 at the hang-order port (a free port, written to the app's "port"
 * setting). The host answers the client's host search (HostScanner: a 4-byte big-endian length, then JSON) with
 * status "success", the signed-in shop account and its device name, the way a host-mode POS does. Every other
 * message (a hang message, same framing) it keeps and answers with a HangEvent of that kind's type and result 112233:
 * HangTicket its own type (0 hang, 1 hung-order request, 2 add-to; a request's answer carries no receipts), HangServing
 * 3, HangItemChange 4, HangOrderDel 5, HangTableExchange 6.
 * Outside a Robolectric run (no app) it does nothing.
 */
package cn.valririo.www.host;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.robolectric.Shadows.shadowOf;

public class LanHostStandIn {
    /** The host POS's address; the scan probes .2 to .254 of the device's /24. */
    public static final String HOST_IP = "127.0.0.2";
    public static final String DEVICE_NAME = "Host POS";

    private static ServerSocket server;
    /** The hang messages received (JSON), oldest first. */
    public static final List<String> received = new CopyOnWriteArrayList<>();

    /** Puts the device on the Wi-Fi LAN and starts the host POS once per process. */
    public static synchronized void start() {
        Context app;
        try {
            app = RuntimeEnvironment.getApplication();
        } catch (Throwable e) {
            return;
        }
        if (app == null) {
            return;
        }
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = littleEndian(127, 0, 0, 1);
        dhcp.netmask = littleEndian(255, 255, 255, 0);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        if (server == null) {
            try {
                server = new ServerSocket();
                server.bind(new InetSocketAddress(InetAddress.getByName(HOST_IP), 0));
            } catch (IOException e) {
                System.out.println("-- host POS stand-in not started: " + e);
                server = null;
                return;
            }
            Thread t = new Thread(LanHostStandIn::serve, "host-pos");
            t.setDaemon(true);
            t.start();
        }
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("port", String.valueOf(server.getLocalPort())).commit();
    }

    /** Switches the host POS off: connections to its address are refused until the next start. */
    public static synchronized void stop() throws IOException {
        if (server != null) {
            server.close();
            server = null;
        }
    }

    private static int littleEndian(int a, int b, int c, int d) {
        return a | (b << 8) | (c << 16) | (d << 24);
    }

    private static void serve() {
        ServerSocket server = LanHostStandIn.server;
        while (!server.isClosed()) {
            try (Socket s = server.accept()) {
                s.setSoTimeout(5000);
                DataInputStream in = new DataInputStream(s.getInputStream());
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                JsonObject message = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                JsonObject answer = new JsonObject();
                if (message.size() == 0) { // the host search (HangDetect)
                    answer.addProperty("status", "success");
                    answer.addProperty("account", signedInAccount());
                    answer.addProperty("deviceName", DEVICE_NAME);
                } else {
                    received.add(message.toString());
                    answer.addProperty("type", message.has("type") ? message.get("type").getAsInt()
                            : message.has("socketHangServings") ? 3 : message.has("socketHangItemChanges") ? 4
                            : message.has("deleteReceiptUids") ? 5 : 6);
                    answer.addProperty("result", 112233);
                }
                byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
                DataOutputStream o = new DataOutputStream(s.getOutputStream());
                o.writeInt(out.length);
                o.write(out);
                o.flush();
            } catch (IOException | RuntimeException e) {
                // a probe that went away (or a message that is no JSON object); wait for the next one
            }
        }
    }

    /** The shop account the app is signed in with (RamStatic.loginAccount), "" when none. */
    private static String signedInAccount() {
        try {
            Object account = Class.forName("cn.valririo.www.app.RamStatic").getField("loginAccount").get(null);
            return account == null ? "" : String.valueOf(account.getClass().getMethod("getAccount").invoke(account));
        } catch (ReflectiveOperationException e) {
            return "";
        }
    }
}
