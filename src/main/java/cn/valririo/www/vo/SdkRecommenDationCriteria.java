/*
 * One criterion row linking a rule, by ruleUid, to an entity given by a type name and a key, with
 * an include type. All four fields are read-only here.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

/**
 * One criterion of a product recommendation rule.
 */
public class SdkRecommenDationCriteria implements Serializable {

    private long ruleUid;
    private int includeType;
    private String entityType;
    private long entityKey;

    public long getRuleUid() {
        return ruleUid;
    }

    public int getIncludeType() {
        return includeType;
    }

    public String getEntityType() {
        return entityType;
    }

    public long getEntityKey() {
        return entityKey;
    }
}
