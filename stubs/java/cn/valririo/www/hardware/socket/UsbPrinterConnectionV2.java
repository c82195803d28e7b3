/*
 * Stand-in for the USB printer connection of protocol type 1: same file output as
 * UsbPrinterConnection.
 */
package cn.valririo.www.hardware.socket;

import android.content.Context;
import android.hardware.usb.UsbDevice;

public class UsbPrinterConnectionV2 extends UsbPrinterConnection {
    public UsbPrinterConnectionV2(Context context, UsbDevice usbDevice) {
        super(context, usbDevice);
    }
}
