package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * Synced record (PromotionOptionPackage); only the fields the app reads or writes.
 */
public class SyncPromotionOptionPackage extends Entity {
    private long uid;
    private String packageName;
    private BigDecimal optionQuantity;

    public long getUid() {
        return uid;
    }

    public String getPackageName() {
        return packageName;
    }

    public BigDecimal getOptionQuantity() {
        return optionQuantity;
    }
}
