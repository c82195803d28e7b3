/*
 * Contract for reading an integer value and an offset by an integer argument.
 */
package cn.valririo.www.hardware.device;

public interface ValueSource {
    int getValue(int bytesToRead);

    int getOffset(int index);
}
