/*
 * Stand-in for a printer connection (network, USB or Bluetooth): there is no printer here, so the
 * bytes the printer would receive are appended to <filesDir>/printer/<printer-name>.txt
 * (ESC/POS commands, text in GBK).
 */
package cn.valririo.www.hardware.socket;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class FilePrinterConnection extends Printer {
    private final File file;

    protected FilePrinterConnection(Context context, String name) {
        this.name = name;
        File dir = new File(context.getFilesDir(), "printer");
        this.file = new File(dir, name.replaceAll("[\\\\/:*?\"<>|]", "_") + ".txt");
    }

    @Override
    protected synchronized boolean write(byte[] data) {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
