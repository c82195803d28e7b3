package cn.garravan.valririo.checkout.promotion;

/**
 * A shopping card rule (table shoppingcardrule) and the promotion rule that links to it.
 */
public class ShoppingCardRule implements Cloneable {
    private long uid;
    private String name;
    private int durationInDays;
    private int enable;
    private PromotionRule promotionRule = new PromotionRule();

    @Override
    public Object clone() {
        return copy();
    }

    /**
     * Copies the fields and gives the copy its own promotion rule.
     */
    public ShoppingCardRule copy() {
        try {
            ShoppingCardRule copy = (ShoppingCardRule) super.clone();
            copy.promotionRule = promotionRule.copy();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDurationInDays(int durationInDays) {
        this.durationInDays = durationInDays;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public PromotionRule getPromotionRule() {
        return promotionRule;
    }
}
