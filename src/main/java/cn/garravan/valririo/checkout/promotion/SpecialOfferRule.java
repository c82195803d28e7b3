/*
 * Identifies a special-offer rule by uid alone, and PromotionRuleSet counts it as present when
 * that uid is positive. With only a long to copy, the field-for-field clone from copy is a full
 * copy.
 */
package cn.garravan.valririo.checkout.promotion;

public class SpecialOfferRule implements Cloneable {
    private long uid;

    @Override
    public Object clone() {
        return copy();
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public SpecialOfferRule copy() {
        SpecialOfferRule result = null;

        try {
            result = (SpecialOfferRule) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return result;
    }

}
