/*
 * Contract supplying three integer readings: status, mode and level.
 */
package cn.valririo.www.hardware.device;

public interface StatusSource {

    int getStatus();

    int getMode();

    int getLevel();
}
