/*
 * Holds one customer points rule as synced data, extending Entity, in two groups of fields:
 * rewarding points for spending, and exchanging points for money or goods. It also carries two
 * flags, one for discounted exchange items and one for covering a shortfall with the points on
 * hand. Only getters and setters are present, with no checks.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

public class SyncCustomerPointRule extends Entity {
    private long uid;
    private int userId;

    //消费奖励积分
    private Integer enablePointReward;  //是否启用积分奖励 (0未开启,1开启)
    /**
     * As an int, this field reads 0 (the proportional type) when never set, while the Integer
     * enable flag above stays null.
     */
    private int pointRewardType;        //积分奖励类型 (0按比例,1按单价)
    private BigDecimal pointRewardRequiredAmount; //返回积分所需金额积分
    private BigDecimal amountExchangePoint;      //按金额奖励时，金额与积分的兑换比例（例：1:10），1元=10积分

    //积分兑换
    private Integer enablePointExchange;           //是否启用积分兑换 (0未开启,1开启)
    /**
     * Like pointRewardType, an unset value reads as 0, which is the proportional type.
     */
    private int pointExchangeType;              //积分兑换类型 (0按比例,1按商品)
    private BigDecimal pointExchangeAmount; //不能低于 >=0 积分兑换金额
    private BigDecimal amountToExchange;    //所需金额
    private BigDecimal pointExchangeOneProduct; //1积分兑换商品 一件
    /**
     * An int count of points, unlike pointExchangeOneProduct above, which is a BigDecimal.
     */
    private int barcodeProductPoint;            //条码商品1积分换

    /**
     * This accessor pair sits before the last two field declarations; field order has no effect in
     * Java.
     */
    public BigDecimal getAmountToExchange() {
        return amountToExchange;
    }

    public void setAmountToExchange(BigDecimal amountToExchange) {
        this.amountToExchange = amountToExchange;
    }

    //换购商品是否打折积分(0不参与1参与)
    private Integer discountNoPoint;
    //可用积分低于应兑换的积分时,是否用可用积分抵扣(0不能1能)
    private Integer shortfallExchangeable;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * Returns an Integer that is null when never set, and comparing it with an int literal unboxes
     * it and throws NullPointerException in that case. The same holds for the other Integer
     * getters in this class.
     */
    public Integer getEnablePointReward() {
        return enablePointReward;
    }

    public void setEnablePointReward(Integer enablePointReward) {
        this.enablePointReward = enablePointReward;
    }

    public int getPointRewardType() {
        return pointRewardType;
    }

    public void setPointRewardType(int pointRewardType) {
        this.pointRewardType = pointRewardType;
    }

    /**
     * Like every BigDecimal field here, this value stays null until its setter runs.
     */
    public BigDecimal getPointRewardRequiredAmount() {
        return pointRewardRequiredAmount;
    }

    public void setPointRewardRequiredAmount(BigDecimal pointRewardRequiredAmount) {
        this.pointRewardRequiredAmount = pointRewardRequiredAmount;
    }

    public BigDecimal getAmountExchangePoint() {
        return amountExchangePoint;
    }

    public void setAmountExchangePoint(BigDecimal amountExchangePoint) {
        this.amountExchangePoint = amountExchangePoint;
    }

    public Integer getEnablePointExchange() {
        return enablePointExchange;
    }

    public void setEnablePointExchange(Integer enablePointExchange) {
        this.enablePointExchange = enablePointExchange;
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

    public int getBarcodeProductPoint() {
        return barcodeProductPoint;
    }

    public void setBarcodeProductPoint(int barcodeProductPoint) {
        this.barcodeProductPoint = barcodeProductPoint;
    }

    /**
     * The setter accepts any Integer, null included, not only the 0 or 1 the field comment lists.
     */
    public Integer getDiscountNoPoint() {
        return discountNoPoint;
    }

    public void setDiscountNoPoint(Integer discountNoPoint) {
        this.discountNoPoint = discountNoPoint;
    }

    public Integer getShortfallExchangeable() {
        return shortfallExchangeable;
    }

    public void setShortfallExchangeable(Integer shortfallExchangeable) {
        this.shortfallExchangeable = shortfallExchangeable;
    }
}
