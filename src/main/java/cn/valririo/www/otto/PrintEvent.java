/*
 * Event that can be changed after it is built, reporting one print job's progress. uid identifies
 * the job, clazz holds a Class so a subscriber can tell kinds of jobs apart, and index, qty and
 * status are int codes that stay 0 unless the poster sets them.
 */
package cn.valririo.www.otto;

/**
 * State of one print job: its uid, the job class, index, copies and status.
 */
public class PrintEvent {
    private long uid;
    private Class<?> clazz;
    private int index;
    private int qty;
    private int status;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public Class<?> getClazz() {
        return clazz;
    }

    public void setClazz(Class<?> clazz) {
        this.clazz = clazz;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
