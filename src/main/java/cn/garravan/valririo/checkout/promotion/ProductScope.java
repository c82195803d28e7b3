/*
 * Holds the scope items of one promotion rule and derives six uid lists from them, for products,
 * categories and product tags, each one included or excluded. On its first call, each getter
 * filters the items by an entity type string and an include type (1 for the included getters, 2
 * for the excluded ones) and caches the result. The items must therefore be complete before any
 * getter runs, because later changes to items, including setItems, do not refresh the lists
 * already cached.
 */
package cn.garravan.valririo.checkout.promotion;

import java.util.ArrayList;
import java.util.List;

public class ProductScope {
    private long uid;
    /**
     * Starts empty, so a scope that never receives items yields empty lists from every getter.
     */
    private List<ProductScopeItem> items = new ArrayList<>();
    /**
     * These six caches stay null until their getter first runs: null means not yet computed, while
     * an empty list is a computed result and stays cached.
     */
    private List<Long> includedProductUids;
    private List<Long> excludedProductUids;
    private List<Long> includedCategoryUids;
    private List<Long> excludedCategoryUids;
    private List<Long> includedProductTagUids;
    private List<Long> excludedProductTagUids;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public List<ProductScopeItem> getItems() {
        return items;
    }

    public void setItems(List<ProductScopeItem> items) {
        this.items = items;
    }

    public List<Long> getIncludedProductUids() {
        if (includedProductUids != null) {
            return includedProductUids;
        }
        // e.g. items (product, 10, 1), (category, 3, 1) and (product, 11, 2) give [10] here, [11]
        // for excluded products and [3] for included categories.
        includedProductUids = filterUids("product", 1);
        return includedProductUids;
    }

    public List<Long> getExcludedProductUids() {
        if (excludedProductUids != null) {
            return excludedProductUids;
        }
        excludedProductUids = filterUids("product", 2);
        return excludedProductUids;
    }

    /**
     * Gets included category UIDs for promotion scope
     *
     * @return included category UIDs
     */
    public List<Long> getIncludedCategoryUids() {
        if (includedCategoryUids != null) {
            return includedCategoryUids;
        }
        includedCategoryUids = filterUids("category", 1);
        return includedCategoryUids;
    }

    /**
     * Gets excluded category UIDs for promotion scope
     *
     * @return excluded category UIDs
     */
    public List<Long> getExcludedCategoryUids() {
        if (excludedCategoryUids != null) {
            return excludedCategoryUids;
        }
        excludedCategoryUids = filterUids("category", 2);
        return excludedCategoryUids;
    }

    public List<Long> getIncludedProductTagUids() {
        if (includedProductTagUids != null) {
            return includedProductTagUids;
        }
        includedProductTagUids = filterUids("productTag", 1);
        return includedProductTagUids;
    }

    public List<Long> getExcludedProductTagUids() {
        if (excludedProductTagUids != null) {
            return excludedProductTagUids;
        }
        excludedProductTagUids = filterUids("productTag", 2);
        return excludedProductTagUids;
    }

    /**
     * Keeps the items whose entity type exactly equals the given string (equals is called on the
     * argument, so an item with a null type simply fails the match) and whose include type
     * matches; the keys keep item order and duplicates are not removed.
     */
    private List<Long> filterUids(String entityType, int includeType) {
        List<Long> uids = new ArrayList<>();
        for (ProductScopeItem item : items) {
            if (!entityType.equals(item.getEntityType()) || includeType != item.getIncludeType()) {
                continue;
            }
            uids.add(item.getEntityKey());
        }
        return uids;
    }
}
