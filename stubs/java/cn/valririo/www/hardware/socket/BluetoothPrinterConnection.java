/*
 * Stand-in for a Bluetooth (RFCOMM SPP) printer connection: writes what it is sent to
 * <filesDir>/printer/<printer-name>.txt instead of the Bluetooth socket.
 */
package cn.valririo.www.hardware.socket;

import android.content.Context;

public class BluetoothPrinterConnection extends FilePrinterConnection {
    public BluetoothPrinterConnection(Context context, String address, String name) {
        super(context, name);
    }
}
