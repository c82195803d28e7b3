/*
 * Stand-in for a network (Wi-Fi/LAN, port 9100) printer connection: writes what it is sent to
 * <filesDir>/printer/<printer-name>.txt instead of a socket.
 */
package cn.valririo.www.hardware.socket;

import android.content.Context;

public class NetPrinterConnection extends FilePrinterConnection {
    public NetPrinterConnection(Context context, String ip, String name) {
        super(context, name);
    }
}
