/*
 * Carries one card's data through checkout: its uid, the uid of its rule, a balance, a list of
 * ShoppingCardBasis entries, the ShoppingCardRule object itself and three amounts. Every member is
 * a plain getter or setter, and no value is computed, checked or kept in step with another here.
 */
package cn.garravan.valririo.checkout.vo;

import cn.garravan.valririo.checkout.promotion.ShoppingCardRule;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 会员卡信息
 */
public class ShoppingCard {

    private long uid;
    /**
     * Set apart from shoppingCardRule, so nothing here keeps this uid equal to that rule object's
     * own id.
     */
    private long shoppingCardRuleUid;
    private BigDecimal balance;

    /**
     * Starts as an empty list, so the getter returns null only after setShoppingCardBasiss(null).
     * The getter hands back this same list, so adding to it changes the card.
     */
    private List<ShoppingCardBasis> shoppingCardBasiss=new ArrayList<>();
    private ShoppingCardRule shoppingCardRule;

    /**
     * These three amounts and balance start as null, and nothing here relates them to each other;
     * arithmetic on one that was never set throws NullPointerException.
     */
    private BigDecimal useAmount;
    private BigDecimal canUseAmount;
    private BigDecimal realUseAmount;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getShoppingCardRuleUid() {
        return shoppingCardRuleUid;
    }

    public void setShoppingCardRuleUid(long shoppingCardRuleUid) {
        this.shoppingCardRuleUid = shoppingCardRuleUid;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    public List<ShoppingCardBasis> getShoppingCardBasiss() {
        return shoppingCardBasiss;
    }

    public void setShoppingCardBasiss(List<ShoppingCardBasis> shoppingCardBasiss) {
        this.shoppingCardBasiss = shoppingCardBasiss;
    }

    public ShoppingCardRule getShoppingCardRule() {
        return shoppingCardRule;
    }

    public void setShoppingCardRule(ShoppingCardRule shoppingCardRule) {
        this.shoppingCardRule = shoppingCardRule;
    }

    public BigDecimal getUseAmount() {
        return useAmount;
    }

    public void setUseAmount(BigDecimal useAmount) {
        this.useAmount = useAmount;
    }

    public BigDecimal getCanUseAmount() {
        return canUseAmount;
    }

    public void setCanUseAmount(BigDecimal canUseAmount) {
        this.canUseAmount = canUseAmount;
    }

    public BigDecimal getRealUseAmount() {
        return realUseAmount;
    }

    public void setRealUseAmount(BigDecimal realUseAmount) {
        this.realUseAmount = realUseAmount;
    }
}
