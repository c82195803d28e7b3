/*
 * Holds one customer points-exchange rule as synced data, extending Entity: its ids, the gift it
 * gives, the amount and points it costs, and quantity limits. Only getters and setters appear, and
 * none checks or derives a value.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;
import java.util.Date;

public class SyncCustomerPointExchangeRule extends Entity {
    private long uid;
    private int userId;
    /**
     * A short code for the gift kind; this class gives no meaning to its values.
     */
    private short giftType;
    /**
     * giftUserId and giftUid are stored apart from this rule's own userId and uid and are never
     * compared with them here.
     */
    private int giftUserId;
    private long giftUid;
    /**
     * The gift quantity is a BigDecimal while the limits below are int, so a fractional gift
     * quantity can be stored.
     */
    private BigDecimal giftQuantity;

    private BigDecimal amountToExchange;
    private BigDecimal pointToExchange;
    /**
     * maxQuantity, exchangedQuantity and exchangePersonLimit are plain ints that read 0 until set;
     * no setter stops exchangedQuantity from passing maxQuantity.
     */
    private int maxQuantity;
    private int exchangedQuantity;
    private int exchangePersonLimit;

    /**
     * Both dates are mutable java.util.Date objects that are stored and returned by reference, so
     * changing one from outside also changes this rule.
     */
    private Date createdDateTime;
    private Date updateDateTime;
    /**
     * A short flag that reads 0 until set; this class gives no meaning to its values.
     */
    private short enable;

    private String description;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public short getGiftType() {
        return giftType;
    }

    public void setGiftType(short giftType) {
        this.giftType = giftType;
    }

    public int getGiftUserId() {
        return giftUserId;
    }

    public void setGiftUserId(int giftUserId) {
        this.giftUserId = giftUserId;
    }

    public long getGiftUid() {
        return giftUid;
    }

    public void setGiftUid(long giftUid) {
        this.giftUid = giftUid;
    }

    public BigDecimal getGiftQuantity() {
        return giftQuantity;
    }

    public void setGiftQuantity(BigDecimal giftQuantity) {
        this.giftQuantity = giftQuantity;
    }

    public BigDecimal getAmountToExchange() {
        return amountToExchange;
    }

    public void setAmountToExchange(BigDecimal amountToExchange) {
        this.amountToExchange = amountToExchange;
    }

    public BigDecimal getPointToExchange() {
        return pointToExchange;
    }

    public void setPointToExchange(BigDecimal pointToExchange) {
        this.pointToExchange = pointToExchange;
    }

    public int getMaxQuantity() {
        return maxQuantity;
    }

    public void setMaxQuantity(int maxQuantity) {
        this.maxQuantity = maxQuantity;
    }

    public int getExchangedQuantity() {
        return exchangedQuantity;
    }

    public void setExchangedQuantity(int exchangedQuantity) {
        this.exchangedQuantity = exchangedQuantity;
    }

    public int getExchangePersonLimit() {
        return exchangePersonLimit;
    }

    public void setExchangePersonLimit(int exchangePersonLimit) {
        this.exchangePersonLimit = exchangePersonLimit;
    }

    public Date getCreatedDateTime() {
        return createdDateTime;
    }

    public void setCreatedDateTime(Date createdDateTime) {
        this.createdDateTime = createdDateTime;
    }

    public Date getUpdateDateTime() {
        return updateDateTime;
    }

    public void setUpdateDateTime(Date updateDateTime) {
        this.updateDateTime = updateDateTime;
    }

    public short getEnable() {
        return enable;
    }

    public void setEnable(short enable) {
        this.enable = enable;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
