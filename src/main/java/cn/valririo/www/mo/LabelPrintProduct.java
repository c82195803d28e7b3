package cn.valririo.www.mo;

import cn.valririo.www.util.NumberUtils;

/**
 * One row of the label printing queue: the product, the labels still to send (printNum) and the row's
 * state: 0 waiting, 1 started, 2 printing, 3 finished, 4 failed. A finished or failed row counts as
 * printed. uid ties the print events to the row.
 */
public class LabelPrintProduct {
    private final long uid;
    private final Product product;
    private int printNum;
    private int status;

    public LabelPrintProduct(Product product) {
        this.uid = NumberUtils.generateTimestampId();
        this.product = product;
    }

    public long getUid() {
        return uid;
    }

    public Product getProduct() {
        return product;
    }

    public int getPrintNum() {
        return printNum;
    }

    public void setPrintNum(int printNum) {
        this.printNum = printNum;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isPrinted() {
        return status == 3 || status == 4;
    }
}
