/*
 * Holds one shopping card's rule link, balance, enable flag and dates. Uid, rule uid, balance,
 * enable and the start and expiry times have setters. The rule user id and purchase time have
 * getters only, so they are never assigned in this class.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A shopping (stored-value) card held by a customer.
 */
public class SdkShoppingCard implements Serializable {

    private long uid;
    private long shoppingCardRuleUid;
    private int shoppingCardRuleUserId;
    /**
     * setBalance stores whatever it receives, including null or a negative amount. Callers that do
     * arithmetic must handle null.
     */
    private BigDecimal balance;
    private int enable;
    private String purchaseDateTime;
    /**
     * Start, purchase and expiry times stay as strings. Nothing here parses them or checks that
     * start comes before expiry.
     */
    private String startUseDateTime;
    private String expireDateTime;

    public long getUid() {
        return uid;
    }

    public long getShoppingCardRuleUid() {
        return shoppingCardRuleUid;
    }

    public int getShoppingCardRuleUserId() {
        return shoppingCardRuleUserId;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    public int getEnable() {
        return enable;
    }

    public String getPurchaseDateTime() {
        return purchaseDateTime;
    }

    public String getStartUseDateTime() {
        return startUseDateTime;
    }

    public String getExpireDateTime() {
        return expireDateTime;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setShoppingCardRuleUid(long shoppingCardRuleUid) {
        this.shoppingCardRuleUid = shoppingCardRuleUid;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public void setStartUseDateTime(String startUseDateTime) {
        this.startUseDateTime = startUseDateTime;
    }

    public void setExpireDateTime(String expireDateTime) {
        this.expireDateTime = expireDateTime;
    }
}
