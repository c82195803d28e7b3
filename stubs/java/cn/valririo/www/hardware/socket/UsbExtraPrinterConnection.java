/*
 * Stand-in for the USB connection to a printer with a vendor-specific interface: same file
 * output as UsbPrinterConnection.
 */
package cn.valririo.www.hardware.socket;

import android.content.Context;
import android.hardware.usb.UsbDevice;

public class UsbExtraPrinterConnection extends UsbPrinterConnection {
    public UsbExtraPrinterConnection(Context context, UsbDevice usbDevice) {
        super(context, usbDevice);
    }
}
