/*
 * Stand-in for the built-in card reader device (vendor SDK). No reader is attached here: it is
 * never connected and never has card data.
 */
package hardware.my_card_reader;

import cn.valririo.www.hardware.device.Device;

public class CardReader implements Device {
    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public byte[] readData() {
        return EMPTY_BYTES;
    }

    @Override
    public String getName() {
        return "CardReader";
    }

    @Override
    public void close() {
    }
}
