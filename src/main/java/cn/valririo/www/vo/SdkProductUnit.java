/*
 * Wraps one synced product unit record. The getter returns the same reference the constructor
 * received, and the class adds no state of its own.
 */
package cn.valririo.www.vo;

import cn.garravan.valririo.sync.entity.SyncProductUnit;

import java.io.Serializable;

/**
 * A sales unit of a product.
 */
public class SdkProductUnit implements Serializable {

    private SyncProductUnit syncProductUnit;

    public SdkProductUnit(SyncProductUnit syncProductUnit) {
        this.syncProductUnit = syncProductUnit;
    }

    public SyncProductUnit getSyncProductUnit() {
        return syncProductUnit;
    }
}
