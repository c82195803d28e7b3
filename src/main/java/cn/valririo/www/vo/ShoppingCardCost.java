/*
 * Records how much of one shopping card was used: the card uid, amount spent, remaining balance,
 * validity window as text, its rule, the ticket and customer it was used for, and a list of
 * consumption entries. The list starts empty, so entries can be appended with addShoppingCardBasis
 * straight after the no-argument constructor without calling the setter first.
 */
package cn.valririo.www.vo;

import cn.garravan.valririo.checkout.vo.ShoppingCardBasis;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ShoppingCardCost implements Serializable {

    private static final long serialVersionUID = -4213188608301130677L;

    private long uid;
    private BigDecimal amount;
    private long ticketUid;
    private long customerUid;
    private long categoryUid;
    private BigDecimal balance;
    /**
     * Validity times are kept as plain strings; no parsing or format check is done here.
     */
    private String startUseDateTime;
    private String expireDateTime;
    private String name;
    private long shoppingCardRuleUid;
    private List<ShoppingCardBasis> shoppingCardBasiss = new ArrayList<>(); // 储值卡消耗

    public ShoppingCardCost() {
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public long getTicketUid() {
        return ticketUid;
    }

    public void setTicketUid(long ticketUid) {
        this.ticketUid = ticketUid;
    }

    public long getCustomerUid() {
        return customerUid;
    }

    public void setCustomerUid(long customerUid) {
        this.customerUid = customerUid;
    }

    public long getCategoryUid() {
        return categoryUid;
    }

    public void setCategoryUid(long categoryUid) {
        this.categoryUid = categoryUid;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    public String getStartUseDateTime() {
        return startUseDateTime;
    }

    public void setStartUseDateTime(String startUseDateTime) {
        this.startUseDateTime = startUseDateTime;
    }

    public String getExpireDateTime() {
        return expireDateTime;
    }

    public void setExpireDateTime(String expireDateTime) {
        this.expireDateTime = expireDateTime;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getShoppingCardRuleUid() {
        return shoppingCardRuleUid;
    }

    public void setShoppingCardRuleUid(long shoppingCardRuleUid) {
        this.shoppingCardRuleUid = shoppingCardRuleUid;
    }

    public List<ShoppingCardBasis> getShoppingCardBasiss() {
        return shoppingCardBasiss;
    }

    /**
     * Replaces the list outright rather than merging. Passing null makes a later
     * addShoppingCardBasis throw NullPointerException.
     */
    public void setShoppingCardBasiss(List<ShoppingCardBasis> shoppingCardBasiss) {
        this.shoppingCardBasiss = shoppingCardBasiss;
    }

    /**
     * Appends to whatever list is current, including one handed in through the setter, so the
     * caller's list is changed too.
     */
    public void addShoppingCardBasis(ShoppingCardBasis shoppingCardBasis) {
        shoppingCardBasiss.add(shoppingCardBasis);
    }

}
