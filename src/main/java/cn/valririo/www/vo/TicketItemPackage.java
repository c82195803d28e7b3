package cn.valririo.www.vo;

import cn.valririo.www.app.RamStatic;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * The combo (set meal) package a ticket line belongs to.
 */
public class TicketItemPackage implements Serializable {

    private String packageUid;
    private long groupPromotionRuleUid;
    private BigDecimal qty;
    private BigDecimal sellPrice;
    private BigDecimal price;

    public long getGroupPromotionRuleUid() {
        return groupPromotionRuleUid;
    }

    public BigDecimal getQty() {
        return qty;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public BigDecimal getSellPrice() {
        return sellPrice;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    /**
     * A package of the combo group, bought qty times at price.
     */
    public static TicketItemPackage createTicketItemPackage(SdkPromotionComboGroup group, BigDecimal qty,
                                                            String packageUid, BigDecimal price) {
        TicketItemPackage ticketItemPackage = new TicketItemPackage();
        ticketItemPackage.packageUid = packageUid;
        ticketItemPackage.groupPromotionRuleUid = group.getSdkPromotionRule().getUid();
        ticketItemPackage.qty = qty;
        ticketItemPackage.sellPrice = price;
        ticketItemPackage.price = price;
        return ticketItemPackage;
    }

    /**
     * A package of a self-service order: the combo group is looked up among the loaded groups, and
     * the package is sold at its combo price. Without a loaded group the package has no rule and
     * no price.
     */
    public static TicketItemPackage createTicketItemPackage(long packageUid, long groupUid, int count) {
        TicketItemPackage ticketItemPackage = new TicketItemPackage();
        ticketItemPackage.packageUid = String.valueOf(packageUid);
        ticketItemPackage.qty = new BigDecimal(count);
        if (RamStatic.shared.comboGroups != null) {
            for (SdkPromotionComboGroup group : RamStatic.shared.comboGroups) {
                if (group.getUid() == groupUid) {
                    ticketItemPackage.groupPromotionRuleUid = group.getSdkPromotionRule().getUid();
                    ticketItemPackage.sellPrice = group.getComboPrice();
                    ticketItemPackage.price = group.getComboPrice();
                    break;
                }
            }
        }

        return ticketItemPackage;
    }

    public TicketItemPackage deepCopy() {
        TicketItemPackage copy = new TicketItemPackage();
        copy.packageUid = packageUid;
        copy.groupPromotionRuleUid = groupPromotionRuleUid;
        copy.qty = qty;
        copy.sellPrice = sellPrice;
        copy.price = price;
        return copy;
    }
}
