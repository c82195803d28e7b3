/*
 * Collects the product, category and tag UIDs that DiscountService queries by, plus a flag for a
 * rule covering all products.
 */
package cn.valririo.www.checkout.discount;

import java.util.ArrayList;
import java.util.List;

/**
 * @description: 查询条件
 */
public class SelectionCriteria {

    /**
     * Once true, queryProducts ignores the three lists.
     */
    private boolean done = false;
    /**
     * 查询的产品 UID
     */
    private List<Long> productUids;
    /**
     * 查询的分类 UID
     */
    private List<Long> categoryUids;
    /**
     * 查询的 TAG UID
     */
    private List<Long> tagUids;

    public SelectionCriteria() {
        productUids = new ArrayList<>();
        categoryUids = new ArrayList<>();
        tagUids = new ArrayList<>();
    }

    public boolean isDone() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    /**
     * Getters hand out the live lists, which callers fill in place.
     */
    public List<Long> getProductUids() {
        return productUids;
    }

    public List<Long> getCategoryUids() {
        return categoryUids;
    }

    public List<Long> getTagUids() {
        return tagUids;
    }
}
