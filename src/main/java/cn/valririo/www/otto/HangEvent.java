/*
 * Event that can be changed after it is built, reporting the outcome of an operation on hung
 * receipts or tables. type and result are int codes set by the poster, msg is text to show, and
 * the other fields hold the ids involved: deleted receipts, the hung order, sameId, and a from and
 * to table. Fields the poster does not set stay 0 or null, so a subscriber should read only the
 * ones that the event's type fills.
 */
package cn.valririo.www.otto;

import java.util.List;

/**
 * Result of an operation on hung (parked) receipts or tables, as reported by the hang host.
 */
public class HangEvent {
    private int type;
    private String msg;
    private int result;
    /**
     * Stored and returned as given, not copied, so the poster and every subscriber share one list.
     */
    private List<Long> deleteReceiptUids;
    private long hangOrderUid;
    private long sameId;
    private long fromTableUid;
    private long toTableUid;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public List<Long> getDeleteReceiptUids() {
        return deleteReceiptUids;
    }

    public void setDeleteReceiptUids(List<Long> deleteReceiptUids) {
        this.deleteReceiptUids = deleteReceiptUids;
    }

    public long getHangOrderUid() {
        return hangOrderUid;
    }

    public void setHangOrderUid(long hangOrderUid) {
        this.hangOrderUid = hangOrderUid;
    }

    public long getSameId() {
        return sameId;
    }

    public void setSameId(long sameId) {
        this.sameId = sameId;
    }

    public long getFromTableUid() {
        return fromTableUid;
    }

    public void setFromTableUid(long fromTableUid) {
        this.fromTableUid = fromTableUid;
    }

    public long getToTableUid() {
        return toTableUid;
    }

    public void setToTableUid(long toTableUid) {
        this.toTableUid = toTableUid;
    }
}
