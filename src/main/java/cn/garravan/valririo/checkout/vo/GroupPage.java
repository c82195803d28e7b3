/*
 * Identifies a selected page inside a promotion group: the group's rule uid, the page chosen among
 * its rules, and the page chosen among that rule's items. isSame compares two such positions field
 * by field.
 */
package cn.garravan.valririo.checkout.vo;

/**
 * <促销包含多个规则集合,规则包含多个明细,形成多层页结构>
 */
public class GroupPage {

    private Long groupPromotionRuleUid;

    private String rulePageInGroup = ""; // 促销规则组内规则选中的页

    private String itemPageInRule = ""; // 规则选中的页对应的明细

    public String getRulePageInGroup() {
        return rulePageInGroup;
    }

    public void setRulePageInGroup(String rulePageInGroup) {
        this.rulePageInGroup = rulePageInGroup;
    }

    public String getItemPageInRule() {
        return itemPageInRule;
    }

    public void setItemPageInRule(String itemPageInRule) {
        this.itemPageInRule = itemPageInRule;
    }

    public Long getGroupPromotionRuleUid() {
        return groupPromotionRuleUid;
    }

    public void setGroupPromotionRuleUid(Long groupPromotionRuleUid) {
        this.groupPromotionRuleUid = groupPromotionRuleUid;
    }

    public boolean isSame(GroupPage groupPage) {
        // A null group uid is treated as 0, so null and an explicit 0 compare as the same group.
        long thisGroupPromotionRuleUid = groupPromotionRuleUid == null ? 0 : groupPromotionRuleUid;
        long param = groupPage.getGroupPromotionRuleUid() == null ? 0 : groupPage.getGroupPromotionRuleUid();
        if (thisGroupPromotionRuleUid != param) {
            return false;
        }
        // Pages compare ignoring case. A null page on this object throws NullPointerException,
        // while a null page on the argument simply compares unequal.
        if (!rulePageInGroup.equalsIgnoreCase(groupPage.getRulePageInGroup())) {
            return false;
        }
        if (!itemPageInRule.equalsIgnoreCase(groupPage.getItemPageInRule())) {
            return false;
        }
        return true;
    }

}
