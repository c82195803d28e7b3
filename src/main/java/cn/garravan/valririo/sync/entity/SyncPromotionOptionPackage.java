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

    /** The same package (by uid): combos read separately from the database group under one package. */
    @Override
    public boolean equals(Object o) {
        return o instanceof SyncPromotionOptionPackage && ((SyncPromotionOptionPackage) o).uid == uid;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(uid);
    }
}
