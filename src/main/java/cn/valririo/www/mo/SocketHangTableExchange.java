package cn.valririo.www.mo;

/**
 * Moves the receipts of one table to another.
 */
public class SocketHangTableExchange {
    private long fromTableUid;
    private long toTableUid;

    public void setFromTableUid(long fromTableUid) {
        this.fromTableUid = fromTableUid;
    }

    public void setToTableUid(long toTableUid) {
        this.toTableUid = toTableUid;
    }
}
