/*
 * Describes one attribute chosen on a ticket line through four independent properties with getters
 * and setters; nothing ties the uid to the group, name and value strings, so the caller keeps them
 * consistent.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

/**
 * One attribute of a {@link SdkTicketAddItem}.
 */
public class SdkTicketAddItemAttribute implements Serializable {

    /**
     * A primitive long, so an attribute never given a uid reads 0.
     */
    private long productAttributeUid;
    private String attributeGroup;
    private String attributeName;
    private String attributeValue;

    public long getProductAttributeUid() {
        return productAttributeUid;
    }

    public void setProductAttributeUid(long productAttributeUid) {
        this.productAttributeUid = productAttributeUid;
    }

    public String getAttributeGroup() {
        return attributeGroup;
    }

    public void setAttributeGroup(String attributeGroup) {
        this.attributeGroup = attributeGroup;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    public String getAttributeValue() {
        return attributeValue;
    }

    public void setAttributeValue(String attributeValue) {
        this.attributeValue = attributeValue;
    }
}
