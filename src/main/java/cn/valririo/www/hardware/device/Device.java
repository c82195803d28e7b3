/*
 * Contract for a readable device with connection and readiness checks.
 */
package cn.valririo.www.hardware.device;

public interface Device {
    byte[] EMPTY_BYTES = new byte[]{};

    boolean isConnected();

    boolean isReady();

    byte[] readData();

    String getName();

    void close();
}
