/*
 * Describes a product discount rule: an active window given by begin and end times, a minimum and
 * maximum amount, a discount amount, a single productUid and a productUids list. Every field is
 * stored as given with no validation, and the Date values are kept by reference, so mutating a
 * Date after setting it changes the rule as well.
 */
package cn.garravan.valririo.checkout.promotion;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ProductDiscountRule {
    private long ruleUid;
    private Date beginDateTime;
    private Date endDateTime;
    private BigDecimal minAmount;
    private BigDecimal maxAmount;
    private BigDecimal discountAmount;
    private long productUid;
    /**
     * Created empty and never replaced, so getProductUids never returns null; callers fill the
     * list through the returned reference.
     */
    private List<Long> productUids = new ArrayList<>();

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public void setMinAmount(BigDecimal minAmount) {
        this.minAmount = minAmount;
    }

    public BigDecimal getMaxAmount() {
        return maxAmount;
    }

    public void setMaxAmount(BigDecimal maxAmount) {
        this.maxAmount = maxAmount;
    }

    public BigDecimal getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(BigDecimal discountAmount) {
        this.discountAmount = discountAmount;
    }

    public Date getBeginDateTime() {
        return beginDateTime;
    }

    public void setBeginDateTime(Date beginDateTime) {
        this.beginDateTime = beginDateTime;
    }

    public Date getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(Date endDateTime) {
        this.endDateTime = endDateTime;
    }

    public long getRuleUid() {
        return ruleUid;
    }

    public void setRuleUid(long ruleUid) {
        this.ruleUid = ruleUid;
    }

    public List<Long> getProductUids() {
        return productUids;
    }
}
