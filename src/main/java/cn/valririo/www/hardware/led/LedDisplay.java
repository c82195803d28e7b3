/*
 * Contract for an LED display: show typed content, or clear it.
 */
package cn.valririo.www.hardware.led;

public interface LedDisplay {

    void show(String type, String nums, String light);

    void clear();
}
