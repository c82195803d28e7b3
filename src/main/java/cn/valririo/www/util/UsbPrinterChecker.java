/*
 * Decides whether a USB device is a printer by looking for the printer class code 7, first on each
 * of its interfaces and then on the device itself. It logs the product and vendor ids with the
 * verdict.
 */
package cn.valririo.www.util;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;

import cn.valririo.www.log.Logger;

public class UsbPrinterChecker {
    private static int timeoutMillis = 2000;

    /**
     * Numeric USB class codes, in the form returned by getInterfaceClass and getDeviceClass; only
     * the printer entry is read here.
     */
    public enum UsbDeviceClass {
        LIBUSB_CLASS_PER_INTERFACE(0),
        LIBUSB_CLASS_AUDIO(1),
        LIBUSB_CLASS_COMM(2),
        LIBUSB_CLASS_HID(3),
        LIBUSB_CLASS_PHYSICAL(5),
        LIBUSB_CLASS_IMAGE(6),
        LIBUSB_CLASS_PRINTER(7),
        LIBUSB_CLASS_MASS_STORAGE(8),
        LIBUSB_CLASS_HUB(9),
        LIBUSB_CLASS_DATA(10),
        LIBUSB_CLASS_SMART_CARD(11),
        LIBUSB_CLASS_CONTENT_SECURITY(13),
        LIBUSB_CLASS_VIDEO(14),
        LIBUSB_CLASS_PERSONAL_HEALTHCARE(15),
        LIBUSB_AUDIO_VIDEO_DEVICES(16),
        LIBUSB_BILLBOARD_DEVICE(17),
        LIBUSB_USB_TYPE_C_BRIDGE_DEVICE(18),
        LIBUSB_CLASS_1808_NPU(24),
        LIBUSB_CLASS_DIAGNOSTIC_DEVICE(220),
        LIBUSB_CLASS_WIRELESS(224),
        LIBUSB_MISCELLANEOUS(239),
        LIBUSB_CLASS_APPLICATION(254),
        LIBUSB_CLASS_VENDOR_SPEC(255);

        private int value;

        UsbDeviceClass(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }


    public static boolean isUsbPrinter(UsbDevice device) {
        boolean isPrinter = false;
        //可检测到多个接口
        if (device.getInterfaceCount() > 0) {
            for (int i = 0; i < device.getInterfaceCount(); i++) {
                UsbInterface usbInterface = device.getInterface(i);
                //连接到打印设备
                if (usbInterface != null && usbInterface.getInterfaceClass() == UsbDeviceClass.LIBUSB_CLASS_PRINTER.getValue()) {
                    Logger.info("jcs---->(" + device.getProductId() + "," + device.getVendorId() + ") 是usb打印机");
                    return true;
                }
            }
        }
        //检测设备本身的设备类型
        if (device.getDeviceClass() == UsbDeviceClass.LIBUSB_CLASS_PRINTER.getValue()) {
            Logger.info("jcs---->(" + device.getProductId() + "," + device.getVendorId() + ") 是usb打印机。");
            return true;
        }
        // A device with no printer-class interface and no printer device class gives false.
        Logger.info("jcs---->(" + device.getProductId() + "," + device.getVendorId() + ") 不是usb打印机");
        return isPrinter;
    }

}
