/*
 * Supplies the LED display for the configured serial port and opens raw serial ports.
 * getSerialDevice stores the LED-port setting in the inherited static devicePath before asking
 * SerialLedDisplay for its instance. open rejects a null or empty path, or a baud rate of -1,
 * before building the SerialPort with a third argument of 0.
 */
package hardware.serial;

import android_serialport_api.SerialPort;

import cn.valririo.www.hardware.led.LedDisplay;
import cn.valririo.www.hardware.led.SerialLedDisplay;
import cn.valririo.www.settings.SettingsStore;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;

public class SerialPortFactory extends SerialLedDisplay {

    public static final LedDisplay getSerialDevice() {
        devicePath = SettingsStore.getLedDisplayPort();
        return SerialLedDisplay.getInstance(devicePath);
    }

    /**
     * 打开串口设备，路径为空或波特率为 -1 时抛出 InvalidParameterException
     */
    public SerialPort open(String path, int baudRate) throws SecurityException, IOException, InvalidParameterException {
        if (path == null || path.length() == 0 || baudRate == -1) {
            throw new InvalidParameterException();
        }
        return new SerialPort(new File(path), baudRate, 0);
    }
}
