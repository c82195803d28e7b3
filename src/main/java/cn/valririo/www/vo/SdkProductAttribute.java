/*
 * Keeps one product attribute row and decides whether its add-on price takes discounts by finding
 * its package among the loaded attribute packages. Identity rests on uid alone, so two attributes
 * with one uid but different values count as the same, and a hash set keeps only the first one
 * added. enjoyDiscount rereads RamStatic.productAttributePackages on every call, so its answer
 * follows whatever that list holds at the time.
 */
package cn.valririo.www.vo;

import cn.garravan.valririo.sync.entity.SyncProductAttributePackage;
import cn.valririo.www.app.RamStatic;

import java.io.Serializable;

/**
 * An attribute of a product (a tag, flavour or add-on) with its add-on price.
 */
public class SdkProductAttribute implements Serializable {

    private long uid;
    /**
     * This is the only link enjoyDiscount uses. A package uid that matches no loaded package means
     * the attribute takes no discounts.
     */
    private long packageUid;
    private String attributeGroup;
    private String attributeName;
    private String attributeValue;
    private String originalAttributeValue;
    private int sortValue;

    public SdkProductAttribute() {
    }

    public SdkProductAttribute(long uid) {
        this.uid = uid;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getPackageUid() {
        return packageUid;
    }

    public void setPackageUid(long packageUid) {
        this.packageUid = packageUid;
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

    public String getOriginalAttributeValue() {
        return originalAttributeValue;
    }

    public void setOriginalAttributeValue(String originalAttributeValue) {
        this.originalAttributeValue = originalAttributeValue;
    }

    public int getSortValue() {
        return sortValue;
    }

    public void setSortValue(int sortValue) {
        this.sortValue = sortValue;
    }

    /**
     * Attributes are the same when their uids are.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof SdkProductAttribute && ((SdkProductAttribute) o).uid == uid;
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits of uid onto the low 32, the same mix Long.hashCode uses, so equal
        // uids give equal hashes. For example, uid 4294967297 (high 1, low 1) gives 1 ^ 1 = 0.
        return (int) (uid ^ (uid >>> 32));
    }

    public SdkProductAttribute deepCopy() {
        // All seven fields go to a new object. The copy shares the String objects, which cannot
        // change, so setting a field on either object leaves the other as it was.
        SdkProductAttribute copy = new SdkProductAttribute(uid);
        copy.packageUid = packageUid;
        copy.attributeGroup = attributeGroup;
        copy.attributeName = attributeName;
        copy.attributeValue = attributeValue;
        copy.originalAttributeValue = originalAttributeValue;
        copy.sortValue = sortValue;
        return copy;
    }

    /**
     * Whether the add-on price takes discounts: decided by the first loaded attribute package with
     * this attribute's package uid; without one, it does not.
     */
    public boolean enjoyDiscount() {
        for (SyncProductAttributePackage attributePackage : RamStatic.productAttributePackages) {
            if (attributePackage.getUid() == packageUid) {
                Integer enjoyDiscount = attributePackage.getEnjoyDiscount();
                // Only the value 1 counts as yes; null, 0 or any other number gives false.
                return enjoyDiscount != null && enjoyDiscount.intValue() == 1;
            }
        }

        return false;
    }
}
