/*
 * Stand-in for the vendor-interface USB printer connection of protocol type 1: same file output
 * as UsbPrinterConnection.
 */
package cn.valririo.www.hardware.socket;

import android.content.Context;
import android.hardware.usb.UsbDevice;

public class UsbExtraPrinterConnectionV2 extends UsbExtraPrinterConnection {
    public UsbExtraPrinterConnectionV2(Context context, UsbDevice usbDevice) {
        super(context, usbDevice);
    }
}
