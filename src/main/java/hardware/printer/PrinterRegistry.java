/*
 * Fills PrintService with printers at startup. The inner serial printer is added first, then one
 * USB device for each configured SdkUsbInfo of type 1 or 2. Only after that is PrintService asked
 * to initialise and start what it holds, so all registration must finish before those two calls.
 * Each USB entry is matched to a connected UsbDevice and wrapped in one of four connection
 * classes, chosen by the entry's extra type and protocol type.
 */
package hardware.printer;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;

import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.hardware.socket.Printer;
import cn.valririo.www.hardware.socket.UsbExtraPrinterConnection;
import cn.valririo.www.hardware.socket.UsbExtraPrinterConnectionV2;
import cn.valririo.www.hardware.socket.UsbPrinterConnection;
import cn.valririo.www.hardware.socket.UsbPrinterConnectionV2;
import cn.valririo.www.hardware.socket.UsbPrinterType;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.SdkUsbInfo;
import cn.valririo.www.service.net.PrintService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class PrinterRegistry {

    /**
     * 注册USB打印机和内嵌打印机
     */
    public static void registerPrinters() {
        // The inner printer is kept only if it reports a name; otherwise closePrinter also clears
        // the InnerPrinter singleton.
        Printer ip = InnerPrinter.getInstance();
        if (ip != null) {
            if (ip.getName() != null) {
                Logger.log("XXXXXX registCustomerPrinters：" + ip.getName());
                PrintService.getInstance().addPrinter(ip);
            } else {
                ip.closePrinter();
            }
        }

        registerUsbPrinters();

        PrintService.getInstance().initPrinters();

        PrintService.getInstance().startPrinters();
    }

    private static void registerUsbPrinters() {
        for (SdkUsbInfo info : RamStatic.sdkUsbInfos) {
            Logger.log("vid=" + info.getVendorId() + ", pid = " + info.getProductId());
            Logger.log("ptype=" + info.getProtocolType() + ", name = " + info.getDeviceName());

            // Entries of any other type are logged but not registered.
            if (info.getType() == 2
                    || info.getType() == 1) {
                registerUsbInfo(info);
            }
        }
    }

    private static void registerUsbInfo(SdkUsbInfo info) {
        Logger.log("XXXXXX saveUsbInfo.type = " + info.getProtocolType());
        Context mApplicationContext = RequestQueue.getContext();
        // Vendor 1155 with product 22304 takes its own path below; every other entry is matched
        // through the SdkUsbInfo's isSameDevice and isSameType checks.
        UsbManager mUsbManager = (UsbManager) mApplicationContext.getSystemService(Context.USB_SERVICE);
        //单独处理 VendorId 1155 / ProductId 22304 的设备
        if (info.getVendorId() == 1155 && info.getProductId() == 22304) {
            //判断系统版本号
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                //获取设备
                HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
                // The map's values are copied into a list; the key set is used only to look them
                // up.
                Set<String> strings = deviceList.keySet();
                List<UsbDevice> devs = new ArrayList<UsbDevice>();
                for (String key : strings) {
                    devs.add(deviceList.get(key));
                }
                //遍历设备，进行绑定
                for (UsbDevice item : devs) {
                    Logger.log("xyz----->111  " + item.toString());
                    Logger.log("XXXXXX usbDevice = " + item.getDeviceName());
                    if (item.getVendorId() == 1155 && item.getProductId() == 22304) {

                        Logger.log("xyz----->" + item.toString());
                        // UsbDevice.getProductName exists only from API level 21, hence the
                        // Lollipop check around this branch; below it this entry registers
                        // nothing. The first device with matching ids whose product name contains
                        // "Printer" becomes a plain UsbPrinterConnection, whatever the protocol
                        // type, and the return ends the search.
                        if (item.getProductName() != null) {
                            //过滤名称
                            if (item.getProductName().contains("Printer")) {
                                //新建绑定
                                UsbPrinterConnection mUsbPrinterConnection = new UsbPrinterConnection(RequestQueue.getContext(), item);
                                PrintService.getInstance().addPrinter(mUsbPrinterConnection);
                                return;
                            }
                        }
                    }
                }
            }

        } else {
            HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
            Set<String> strings = deviceList.keySet();
            List<UsbDevice> devs = new ArrayList<UsbDevice>();
            for (String key : strings) {
                devs.add(deviceList.get(key));
            }
            Logger.log("XXXXXX devs = " + devs);
            // Pool of same-type devices that are not the configured device, used as a fallback
            // when no exact match is registered.
            List<UsbDevice> duplicatedDevs = new ArrayList<UsbDevice>();
            for (UsbDevice usbDevice : devs) {
                Logger.log("XXXXXX usbDevice = " + usbDevice.getDeviceName());
                Logger.log("XXXXXX usbDevice.toString() = " + usbDevice.toString());
                if (!info.isSameDevice(usbDevice)) {
                    if (info.isSameType(usbDevice)) {
                        duplicatedDevs.add(usbDevice);
                    }

                    continue;
                }
                // An exact match without permission is skipped and is not added to the pool, so
                // the search goes on to later devices.
                if (!mUsbManager.hasPermission(usbDevice)) {
                    continue;
                }

                //WARN: 非标准的生产商名和产品名是否也用这个方式区分？
                int devId = usbDevice.getProductId();
                // Extra type 0 picks the plain connections and any other value the extra ones.
                // Protocol type 0 picks the first version and any other value V2. For example,
                // extra type 0 with protocol type 1 gives UsbPrinterConnectionV2.
                if (info.getExtraType() == 0) {
                    if (info.getProtocolType() == 0) {
                        PrintService.getInstance().addPrinter(new UsbPrinterConnection(mApplicationContext, usbDevice));
                    } else {
                        PrintService.getInstance().addPrinter(new UsbPrinterConnectionV2(mApplicationContext, usbDevice));
                    }
                } else {
                    if (info.getProtocolType() == 0) {
                        PrintService.getInstance().addPrinter(new UsbExtraPrinterConnection(mApplicationContext, usbDevice));
                    } else {
                        PrintService.getInstance().addPrinter(new UsbExtraPrinterConnectionV2(mApplicationContext, usbDevice));
                    }
                }
                Logger.log("XXXXXX devId = " + devId);

                // Setting the pool to null marks that a match was registered, which turns off the
                // fallback below.
                duplicatedDevs = null;
                break;
            }

            // 未找到同一设备时，若只有一个同类型设备则使用它
            if (duplicatedDevs != null && duplicatedDevs.size() == 1) {
                // Example: with no exact match and one device in the pool, that device is used if
                // permission is granted. With two same-type devices the pool size is 2 and nothing
                // is registered.
                UsbDevice usbDevice = duplicatedDevs.get(0);
                if (mUsbManager.hasPermission(usbDevice)) {
                    int devId = usbDevice.getProductId();
                    // Here the choice between plain and extra comes from the device's product id
                    // via UsbPrinterType, not from the entry's extra type; the protocol type still
                    // picks the first version or V2.
                    if (UsbPrinterType.isUsbPrinter(devId)) {
                        if (info.getProtocolType() == 0) {
                            PrintService.getInstance().addPrinter(new UsbPrinterConnection(mApplicationContext, usbDevice));
                        } else {
                            PrintService.getInstance().addPrinter(new UsbPrinterConnectionV2(mApplicationContext, usbDevice));
                        }
                    } else{
                        if (info.getProtocolType() == 0) {
                            PrintService.getInstance().addPrinter(new UsbExtraPrinterConnection(mApplicationContext, usbDevice));
                        } else {
                            PrintService.getInstance().addPrinter(new UsbExtraPrinterConnectionV2(mApplicationContext, usbDevice));
                        }
                    }
                    Logger.log("XXXXXX devId = " + devId);
                }
            }
        }
    }

}
