/*
 * Store-level display settings for one category. Each option can point to a parent option, which
 * forms a chain upward. The static helper reaches into the ProductDb singleton to expand a
 * category into itself and its descendants. It therefore depends on ProductDb.getInstance() being
 * usable when it is called.
 */
package cn.valririo.www.vo;

import cn.valririo.www.database.ProductDb;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Display options of a category at this store, together with the category itself.
 */
public class SdkCategoryOption implements Serializable {

    /**
     * Boxed Long, so it can be null. It is set apart from sdkCategory, and nothing here keeps the
     * two in agreement.
     */
    private Long categoryUid;
    private SdkCategory sdkCategory;
    private String eShopDisplayName;
    private int categoryOrder;
    private BigDecimal discount;
    private boolean hideFromClient;
    private boolean hideFromEShop;
    /**
     * A reference to another option. Setting it does not check for cycles or for agreement with
     * the category's parentUid.
     */
    private SdkCategoryOption parentCategoryOption;

    public Long getCategoryUid() {
        return categoryUid;
    }

    public void setCategoryUid(Long categoryUid) {
        this.categoryUid = categoryUid;
    }

    public SdkCategory getSdkCategory() {
        return sdkCategory;
    }

    public void setSdkCategory(SdkCategory sdkCategory) {
        this.sdkCategory = sdkCategory;
    }

    public String geteShopDisplayName() {
        return eShopDisplayName;
    }

    public void seteShopDisplayName(String eShopDisplayName) {
        this.eShopDisplayName = eShopDisplayName;
    }

    public void setCategoryOrder(int categoryOrder) {
        this.categoryOrder = categoryOrder;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public void setHideFromClient(boolean hideFromClient) {
        this.hideFromClient = hideFromClient;
    }

    public void setHideFromEShop(boolean hideFromEShop) {
        this.hideFromEShop = hideFromEShop;
    }

    public void setParentCategoryOption(SdkCategoryOption parentCategoryOption) {
        this.parentCategoryOption = parentCategoryOption;
    }

    /**
     * The given category uid followed by the uids of all categories below it.
     */
    public static Long[] getSubCtgUids(long categoryUid) {
        // Seeding the list with the given uid means the result is never empty, even for a category
        // with no children.
        List<Long> uids = new ArrayList<>();
        uids.add(categoryUid);
        // The descendant uids are appended after the root, in the order ProductDb returns them.
        uids.addAll(ProductDb.getInstance().getAllChildCategoryUids(categoryUid));
        // Example: for category 5, if ProductDb returns [7, 9], the result is [5, 7, 9].
        return uids.toArray(new Long[0]);
    }
}
