/*
 * Holds one categorymultiplerule row as PointMultipleDao maps it. Each field is null when its
 * column is NULL, and the class does no date or range checks itself.
 */
package cn.garravan.valririo.checkout.promotion;

import java.math.BigDecimal;
import java.util.Date;

/**
 * A point multiple for one customer category during a period.
 */
public class CategoryMultipleRule {
    private Long categoryUid;
    private Date beginDate;
    private Date endDate;
    /**
     * An exact BigDecimal read from the TEXT column.
     */
    private BigDecimal multiple;

    public Long getCategoryUid() {
        return categoryUid;
    }

    public void setCategoryUid(Long categoryUid) {
        this.categoryUid = categoryUid;
    }

    public Date getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(Date beginDate) {
        this.beginDate = beginDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public BigDecimal getMultiple() {
        return multiple;
    }

    public void setMultiple(BigDecimal multiple) {
        this.multiple = multiple;
    }
}
