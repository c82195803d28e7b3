/*
 * Stand-in for android_serialport_api.SerialPort (JNI serial port library, not served by any
 * registry). There are no serial devices here: the device path is opened as a plain file, so a
 * missing device gives IOException just as an absent tty would. The path NetsTerminal.PATH connects
 * to the NETS terminal stand-in; the default paths of the serial printer, LED display and scale
 * (/dev/ttySerialPrinter, /dev/ttySerialLedDisplay, /dev/ttySerialScale) are files of the same name
 * under <filesDir>/serial/, which hold what the app sends them.
 */
package android_serialport_api;

import cn.valririo.www.app.RequestQueue;

import hardware.nets.NetsTerminal;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

public class SerialPort {
    private static final List<String> DEVICE_FILES = Arrays.asList("/dev/ttySerialPrinter", "/dev/ttySerialLedDisplay", "/dev/ttySerialScale");
    private InputStream inputStream;
    private OutputStream outputStream;

    public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {
        if (NetsTerminal.PATH.equals(device.getPath())) {
            // The NETS terminal stand-in is wired to this path instead of a device file.
            NetsTerminal terminal = new NetsTerminal();
            inputStream = terminal.getInputStream();
            outputStream = terminal.getOutputStream();
            return;
        }
        if (DEVICE_FILES.contains(device.getPath())) {
            device = new File(RequestQueue.getContext().getFilesDir(), "serial/" + device.getName());
            device.getParentFile().mkdirs();
            device.createNewFile();
        }
        if (!device.exists()) {
            throw new IOException("no serial device " + device);
        }
        if (!device.canRead() || !device.canWrite()) {
            throw new SecurityException();
        }
        inputStream = new FileInputStream(device);
        outputStream = new FileOutputStream(device, true);
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public void close() {
        try {
            inputStream.close();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
