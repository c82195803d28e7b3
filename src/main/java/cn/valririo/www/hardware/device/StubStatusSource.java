/*
 * StatusSource that reports 0 for status, mode and level, with no device behind it.
 */
package cn.valririo.www.hardware.device;

public class StubStatusSource implements StatusSource {
    @Override
    public int getStatus() {
        return 0;
    }

    @Override
    public int getMode() {
        return 0;
    }

    @Override
    public int getLevel() {
        return 0;
    }
}
