/*
 * Groups settings for earning and spending points: how rewards are given (type, fixed value,
 * required spend, amount-to-point rate), how points are exchanged (per product, amount, fixed
 * value, type, limit), and flags for barcode products and shortfall exchange. Apart from
 * isBarcodeProductPointEnabled, which reads the barcode flag as a switch that is on only at 1,
 * every member is a plain getter or setter.
 */
package cn.garravan.valririo.checkout.promotion;

import cn.garravan.valririo.checkout.discount4.MoneyUtil;

import java.math.BigDecimal;

public class PointRewardRule {
    /**
     * Primitive fields default to 0 when unset, so a rule built without setters has reward type 0
     * and fixed values 0 with the barcode flag off, while the BigDecimal fields default to null.
     */
    private long uid;
    private int pointRewardType;
    private int pointRewardFixed;
    private BigDecimal pointRewardRequiredAmount;
    private BigDecimal amountExchangePoint;
    private BigDecimal amountToExchange;

    /**
     * These exchange settings are independent of the reward settings above, and no method here
     * checks that the two groups agree.
     */
    private BigDecimal pointExchangeOneProduct;
    private BigDecimal pointExchangeAmount;
    private int pointExchangeFixed;
    private int pointExchangeType;
    private int pointExchangeLimit;

    /**
     * The raw flag is never returned as it is; it is read only through
     * isBarcodeProductPointEnabled.
     */
    private int barcodeProductPoint;
    /**
     * Boxed, so unlike the int fields it can be null, and any caller of getShortfallExchangeable
     * must handle that case.
     */
    private Integer shortfallExchangeable;

    public int getPointRewardFixed() {
        return pointRewardFixed;
    }

    public void setPointRewardFixed(int pointRewardFixed) {
        this.pointRewardFixed = pointRewardFixed;
    }

    public int getPointExchangeFixed() {
        return pointExchangeFixed;
    }

    public void setPointExchangeFixed(int pointExchangeFixed) {
        this.pointExchangeFixed = pointExchangeFixed;
    }

    public int getPointRewardType() {
        return pointRewardType;
    }

    public void setPointRewardType(int pointRewardType) {
        this.pointRewardType = pointRewardType;
    }

    public BigDecimal getAmountExchangePoint() {
        return amountExchangePoint;
    }

    public void setAmountExchangePoint(BigDecimal amountExchangePoint) {
        this.amountExchangePoint = amountExchangePoint;
    }

    public int getPointExchangeLimit() {
        return pointExchangeLimit;
    }

    public void setPointExchangeLimit(int pointExchangeLimit) {
        this.pointExchangeLimit = pointExchangeLimit;
    }

    public int getPointExchangeType() {
        return pointExchangeType;
    }

    public void setPointExchangeType(int pointExchangeType) {
        this.pointExchangeType = pointExchangeType;
    }

    public BigDecimal getPointExchangeAmount() {
        return pointExchangeAmount;
    }

    public void setPointExchangeAmount(BigDecimal pointExchangeAmount) {
        this.pointExchangeAmount = pointExchangeAmount;
    }

    public BigDecimal getPointExchangeOneProduct() {
        return pointExchangeOneProduct;
    }

    public void setPointExchangeOneProduct(BigDecimal pointExchangeOneProduct) {
        this.pointExchangeOneProduct = pointExchangeOneProduct;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public BigDecimal getPointRewardRequiredAmount() {
        return pointRewardRequiredAmount;
    }

    public void setPointRewardRequiredAmount(BigDecimal pointRewardRequiredAmount) {
        this.pointRewardRequiredAmount = pointRewardRequiredAmount;
    }

    public void setBarcodeProductPoint(int barcodeProductPoint) {
        this.barcodeProductPoint = barcodeProductPoint;
    }

    public BigDecimal getAmountToExchange() {
        return amountToExchange;
    }

    public void setAmountToExchange(BigDecimal amountToExchange) {
        this.amountToExchange = amountToExchange;
    }

    public boolean isBarcodeProductPointEnabled() {
        // True only when the flag is exactly 1; the default 0, 2 or any other value counts as
        // disabled, and the comparison goes through MoneyUtil.equals with the constant first.
        return MoneyUtil.equals(1, barcodeProductPoint);
    }

    public Integer getShortfallExchangeable() {
        return shortfallExchangeable;
    }

    public void setShortfallExchangeable(Integer shortfallExchangeable) {
        this.shortfallExchangeable = shortfallExchangeable;
    }
}
