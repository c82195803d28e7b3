package cn.valririo.www.mo;

import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.valririo.www.vo.SdkPromotionComboGroup;

import java.math.BigDecimal;
import java.util.List;

/**
 * One row of the calculated cart. A plain line has only mainProduct. A combo has no mainProduct but its
 * combo group, the group's quantity, subtotal and original price (the subtotal without tag add-ons), and
 * its sub-lines in groupProducts. groupType is the name of the discount type that made the combo.
 */
public class GroupProduct {
    /**
     * Names of the discount types whose groups are shown as one combo row.
     */
    public static final String[] supportDiscountTypes = {DiscountType.PROMOTION_COMBO.name()};

    private Product mainProduct;
    private Long groupUid;
    private String groupName;
    private String groupType;
    private SdkPromotionComboGroup promotionComboGroup;
    private BigDecimal groupQty;
    private BigDecimal groupSubtotal;
    private BigDecimal groupOriginalPrice;
    private List<Product> groupProducts;

    public Product getMainProduct() {
        return mainProduct;
    }

    public void setMainProduct(Product mainProduct) {
        this.mainProduct = mainProduct;
    }

    public Long getGroupUid() {
        return groupUid;
    }

    public void setGroupUid(Long groupUid) {
        this.groupUid = groupUid;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public SdkPromotionComboGroup getPromotionComboGroup() {
        return promotionComboGroup;
    }

    public void setPromotionComboGroup(SdkPromotionComboGroup promotionComboGroup) {
        this.promotionComboGroup = promotionComboGroup;
    }

    public BigDecimal getGroupQty() {
        return groupQty;
    }

    public void setGroupQty(BigDecimal groupQty) {
        this.groupQty = groupQty;
    }

    public BigDecimal getGroupSubtotal() {
        return groupSubtotal;
    }

    public void setGroupSubtotal(BigDecimal groupSubtotal) {
        this.groupSubtotal = groupSubtotal;
    }

    public BigDecimal getGroupOriginalPrice() {
        return groupOriginalPrice;
    }

    public void setGroupOriginalPrice(BigDecimal groupOriginalPrice) {
        this.groupOriginalPrice = groupOriginalPrice;
    }

    public List<Product> getGroupProducts() {
        return groupProducts;
    }

    public void setGroupProducts(List<Product> groupProducts) {
        this.groupProducts = groupProducts;
    }
}
