/*
 * Pairs a print job class with a printer index, so that a printer can be asked whether it accepts
 * that kind of job at that index. The index can be changed after construction, but the class
 * cannot.
 */
package cn.valririo.www.hardware.socket;

/**
 * 打印任务类别加打印机序号，用于询问是否有打印机接受此类任务。
 */
public class DelayedTask {
    private Class<?> clazz;
    private long index;

    public DelayedTask(Class<?> clazz, long index) {
        this.clazz = clazz;
        this.index = index;
    }

    public Class<?> getClazz() {
        return clazz;
    }

    public long getIndex() {
        return index;
    }

    public void setIndex(long index) {
        this.index = index;
    }
}
