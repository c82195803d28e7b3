/*
 * Lazily creates one SerialPrinter whose device path is read from the printer-port setting at
 * construction. closePrinter clears the singleton, so the next getInstance builds a new printer
 * and reads the setting again.
 */
package hardware.printer;

import cn.valririo.www.hardware.socket.Printer;
import cn.valririo.www.hardware.socket.SerialPrinter;
import cn.valririo.www.log.Logger;
import cn.valririo.www.settings.SettingsStore;

public class InnerPrinter extends SerialPrinter {
    private static InnerPrinter instance = null;

    public static final Printer getInstance() {
        Logger.log("InnerPrinter getInstance = " + instance);
        if (instance == null) {
            instance = new InnerPrinter();
        }
        return instance;
    }

    private InnerPrinter() {
        devicePath = SettingsStore.getPrinterPort();
        Logger.log("InnerPrinter serialPath = " + devicePath);
    }

    @Override
    public void closePrinter() {
        Logger.log("InnerPrinter closePrinter");
        super.closePrinter();

        instance = null;
    }
}
