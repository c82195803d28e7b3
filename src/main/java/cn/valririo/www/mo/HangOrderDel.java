package cn.valririo.www.mo;

import java.util.List;

/**
 * Asks the hang host to delete receipts; isNotKitchenPrint true skips the kitchen slip.
 */
public class HangOrderDel {
    private List<Long> deleteReceiptUids;
    private boolean isNotKitchenPrint;

    public void setDeleteReceiptUids(List<Long> deleteReceiptUids) {
        this.deleteReceiptUids = deleteReceiptUids;
    }

    public void setIsNotKitchenPrint(boolean isNotKitchenPrint) {
        this.isNotKitchenPrint = isNotKitchenPrint;
    }
}
