package cn.valririo.www.hardware.socket;

/**
 * USB 打印机型号判断
 */
public class UsbPrinterType {
    /**
     * 产品号为标准 USB 打印机时用 UsbPrinterConnection，否则用扩展连接。已知的只有
     * PrinterRegistry 单独处理的 22304。
     */
    public static boolean isUsbPrinter(int productId) {
        return productId == 22304;
    }
}
