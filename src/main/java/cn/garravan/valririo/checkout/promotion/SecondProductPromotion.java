/*
 * A rule set for a second-product offer that adds a discount value, a quantity limit, a
 * same-product limit, a selection rule uid and a list of promotion products to the six inherited
 * rules. Its getApplyCount returns the quantity limit in place of the base value of 1.
 */
package cn.garravan.valririo.checkout.promotion;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SecondProductPromotion extends PromotionRuleSet {
    /**
     * This uid is separate from every inherited rule uid and has only a setter, so equalsByUids
     * and the has-methods never see it.
     */
    private long uid;
    private Long promotionProductSelectionRuleUid;
    private BigDecimal quantityLimit;
    private Integer limitSameProduct;
    private BigDecimal secondProductDiscount;
    /**
     * Created empty and returned by reference; because PromotionRuleSet.copy copies only the
     * inherited rules, a promotion and its copy share this list.
     */
    private List<PromotionProduct> promotionProducts = new ArrayList<>();

    public BigDecimal getSecondProductDiscount() {
        return secondProductDiscount;
    }

    public void setSecondProductDiscount(BigDecimal secondProductDiscount) {
        this.secondProductDiscount = secondProductDiscount;
    }

    public List<PromotionProduct> getPromotionProducts() {
        return promotionProducts;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public BigDecimal getQuantityLimit() {
        return quantityLimit;
    }

    public void setQuantityLimit(BigDecimal quantityLimit) {
        this.quantityLimit = quantityLimit;
    }

    public Integer getLimitSameProduct() {
        return limitSameProduct;
    }

    public void setLimitSameProduct(Integer limitSameProduct) {
        this.limitSameProduct = limitSameProduct;
    }

    public Long getPromotionProductSelectionRuleUid() {
        return promotionProductSelectionRuleUid;
    }

    public void setPromotionProductSelectionRuleUid(Long promotionProductSelectionRuleUid) {
        this.promotionProductSelectionRuleUid = promotionProductSelectionRuleUid;
    }

    @Override
    public int getApplyCount() {
        // A null limit means one application; otherwise intValue drops any fraction, e.g. 2.9
        // gives 2, and 0 or negative limits pass through unchanged.
        return quantityLimit == null ? 1 : quantityLimit.intValue();
    }
}
