/*
 * ValueSource returning 0 from both methods, whatever device number is passed.
 */
package cn.valririo.www.hardware.device;

public class StubValueSource implements ValueSource {
    @Override
    public int getValue(int devNo) {
        return 0;
    }

    @Override
    public int getOffset(int devNo) {
        return 0;
    }
}
