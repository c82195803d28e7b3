/*
 * Carries the same entity type, entity key and include type as ProductScopeItem, plus a readable
 * rule uid, and TimeSchedule keeps a list of these as its schedule items. Every field is stored as
 * given with no checks, and the entity type stays null until it is set.
 */
package cn.garravan.valririo.checkout.promotion;

public class ProductScopeRecord {
    private long uid;
    private long ruleUid;
    private String entityType;
    private long entityKey;
    private int includeType;

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getRuleUid() {
        return ruleUid;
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
