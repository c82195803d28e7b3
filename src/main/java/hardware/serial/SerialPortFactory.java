package hardware.serial;

import cn.valririo.www.hardware.led.LedDisplay;
import cn.valririo.www.hardware.led.SerialLedDisplay;
import cn.valririo.www.settings.SettingsStore;

public class SerialPortFactory extends SerialLedDisplay {

    public static final LedDisplay getSerialDevice() {
        devicePath = SettingsStore.getLedDisplayPort();
        return SerialLedDisplay.getInstance(devicePath);
    }
}
