package cn.garravan.valririo.sync.entity;

/**
 * Synced record (Cate); only the fields the app reads or writes.
 */
public class SyncCate extends Entity {
    private int isWeighing;
    private String labelPrinterUids;
    private String printerUids;

    public int getIsWeighing() {
        return isWeighing;
    }

    public String getLabelPrinterUids() {
        return labelPrinterUids;
    }

    public String getPrinterUids() {
        return printerUids;
    }
}
