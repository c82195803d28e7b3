/*
 * One attribute on a self-service order item, given as a uid plus group, name and value strings;
 * productOrderItemId has no getter here.
 */
package cn.garravan.valririo.sync.entity;

/**
 * Synced record (SelfServiceOrderItemAttribute); only the fields the app reads or writes.
 */
public class SyncSelfServiceOrderItemAttribute extends Entity {
    /**
     * Primitive long, 0 when unset.
     */
    private long productOrderItemId;
    private long productAttributeUid;
    private String attributeGroup;
    private String attributeName;
    private String attributeValue;

    public long getProductAttributeUid() {
        return productAttributeUid;
    }

    public String getAttributeGroup() {
        return attributeGroup;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public String getAttributeValue() {
        return attributeValue;
    }
}
