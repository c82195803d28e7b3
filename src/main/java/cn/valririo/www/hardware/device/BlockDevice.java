/*
 * Contract for a device that is read block by block with a size limit, with busy state and reset.
 */
package cn.valririo.www.hardware.device;

public interface BlockDevice {
    byte[] EMPTY_BYTES = new byte[]{};

    boolean isConnected();

    boolean isBusy();

    void reset();

    byte[] readBlock(int maxSize);

    String getName();

    void close();
}
