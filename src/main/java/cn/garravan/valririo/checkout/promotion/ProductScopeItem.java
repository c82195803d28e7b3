/*
 * Holds one entry of a product scope: the entity type string that ProductScope matches against
 * "product", "category" or "productTag", the entity key that goes into its uid lists, and the
 * include type it compares with 1 or 2. Its uid and rule uid are write-only.
 */
package cn.garravan.valririo.checkout.promotion;

public class ProductScopeItem {
    private long uid;
    private long ruleUid;
    private String entityType;
    private long entityKey;
    private int includeType;

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setRuleUid(long ruleUid) {
        this.ruleUid = ruleUid;
    }

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public long getEntityKey() {
        return entityKey;
    }

    public void setEntityKey(long entityKey) {
        this.entityKey = entityKey;
    }

    public int getIncludeType() {
        return includeType;
    }

    public void setIncludeType(int includeType) {
        this.includeType = includeType;
    }
}
