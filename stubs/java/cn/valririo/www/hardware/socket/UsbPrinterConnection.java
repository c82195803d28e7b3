/*
 * Stand-in for a USB printer connection (bulk transfer to a class-7 printer interface): writes
 * what it is sent to <filesDir>/printer/usb-<vendorId>-<productId>.txt.
 */
package cn.valririo.www.hardware.socket;

import android.content.Context;
import android.hardware.usb.UsbDevice;

public class UsbPrinterConnection extends FilePrinterConnection {
    private final UsbDevice usbDevice;

    public UsbPrinterConnection(Context context, UsbDevice usbDevice) {
        super(context, "usb-" + usbDevice.getVendorId() + "-" + usbDevice.getProductId());
        this.usbDevice = usbDevice;
    }

    public UsbDevice getUsbDevice() {
        return usbDevice;
    }
}
