package cn.valririo.www.mo;

import java.io.Serializable;

/**
 * A scheduled marketing rule that a ticket item matched. Two entries are equal when rule uid and rule
 * user id are equal, so a rule is listed once per item.
 */
public class MatchSceneMarketingRule implements Serializable {
    private long ruleUid;
    private int ruleUserId;

    public void setRuleUid(long ruleUid) {
        this.ruleUid = ruleUid;
    }

    public void setRuleUserId(int ruleUserId) {
        this.ruleUserId = ruleUserId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MatchSceneMarketingRule)) {
            return false;
        }
        MatchSceneMarketingRule other = (MatchSceneMarketingRule) o;
        return ruleUid == other.ruleUid && ruleUserId == other.ruleUserId;
    }

    @Override
    public int hashCode() {
        return 31 * (int) (ruleUid ^ (ruleUid >>> 32)) + ruleUserId;
    }
}
