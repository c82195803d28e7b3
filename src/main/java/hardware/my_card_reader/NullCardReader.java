/*
 * A Device that has no name, is never connected or ready, returns an empty array and closes
 * nothing; CardReaderManager discards it because its name is null.
 */
package hardware.my_card_reader;

import cn.valririo.www.hardware.device.Device;

public class NullCardReader implements Device {
    @Override
    public byte[] readData() {
        return new byte[0];
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void close() {
    }
}
