package cn.valririo.www.mo;

import android.hardware.usb.UsbDevice;

import java.io.Serializable;

/**
 * A USB device the user has added. type 2 is a printer; protocolType picks the printer connection.
 */
public class SdkUsbInfo implements Serializable {
    private int vendorId;
    private int productId;
    private String deviceName;
    private int type;
    private int protocolType;
    private int extraType;

    public int getVendorId() {
        return vendorId;
    }

    public void setVendorId(int vendorId) {
        this.vendorId = vendorId;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getProtocolType() {
        return protocolType;
    }

    public void setProtocolType(int protocolType) {
        this.protocolType = protocolType;
    }

    public int getExtraType() {
        return extraType;
    }

    public void setExtraType(int extraType) {
        this.extraType = extraType;
    }

    /**
     * Same model: vendor and product id match.
     */
    public boolean isSameType(UsbDevice usbDevice) {
        return usbDevice != null && vendorId == usbDevice.getVendorId() && productId == usbDevice.getProductId();
    }

    /**
     * Same model on the same port: the device name matches too.
     */
    public boolean isSameDevice(UsbDevice usbDevice) {
        return isSameType(usbDevice) && deviceName != null && deviceName.equals(usbDevice.getDeviceName());
    }
}
