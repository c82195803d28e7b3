/*
 * Pairs one expected-matching item with a count. The ExpectedMatchingRule lookups return it to say
 * how many matches an item still expects. getMatchCount reads it back from an exclude list as the
 * number already used.
 */
package cn.garravan.valririo.checkout.vo;

/**
 * 规则的匹配结果
 */
public class ExpectedMatchedRuleItem {

    private ExpectedMatchingRuleItem expectedRuleItem;
    /**
     * Can be null, because the lookups pass a null remaining count straight through from items
     * whose matchCount is unset.
     */
    private Integer expectedCount; // 期望的匹配次数

    public ExpectedMatchedRuleItem(ExpectedMatchingRuleItem expectedRuleItem, Integer expectedCount) {
        this.expectedRuleItem = expectedRuleItem;
        this.expectedCount = expectedCount;
    }

    public ExpectedMatchingRuleItem getExpectedRuleItem() {
        return expectedRuleItem;
    }

    public void setExpectedRuleItem(ExpectedMatchingRuleItem expectedRuleItem) {
        this.expectedRuleItem = expectedRuleItem;
    }

    public Integer getExpectedCount() {
        return expectedCount;
    }

    public void setExpectedCount(Integer expectedCount) {
        this.expectedCount = expectedCount;
    }

}
