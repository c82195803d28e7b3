/*
 * Links a rule uid to a customer category uid; both are plain longs that default to 0 until set,
 * with no checks on either.
 */
package cn.garravan.valririo.checkout.promotion;

public class CustomerCategoryLimit {
    private long ruleUid;
    private long customerCategoryUid;

    public long getCustomerCategoryUid() {
        return customerCategoryUid;
    }

    public void setCustomerCategoryUid(long customerCategoryUid) {
        this.customerCategoryUid = customerCategoryUid;
    }

    public long getRuleUid() {
        return ruleUid;
    }

    public void setRuleUid(long ruleUid) {
        this.ruleUid = ruleUid;
    }
}
