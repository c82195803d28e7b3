/*
 * Read-only product attribute package: uid, name, int type, a nullable enjoyDiscount and a sort
 * value.
 */
package cn.garravan.valririo.sync.entity;

/**
 * Synced record (ProductAttributePackage); only the fields the app reads or writes.
 */
public class SyncProductAttributePackage extends Entity {
    private long uid;
    private String packageName;
    private int packageType;
    /**
     * Boxed Integer, so it can be null; unboxing it into an int without a null check throws
     * NullPointerException.
     */
    private Integer enjoyDiscount;
    private String sortValue;

    public long getUid() {
        return uid;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getPackageType() {
        return packageType;
    }

    public Integer getEnjoyDiscount() {
        return enjoyDiscount;
    }

    public String getSortValue() {
        return sortValue;
    }
}
