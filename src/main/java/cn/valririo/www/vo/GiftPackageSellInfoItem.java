/*
 * Mutable line of a gift package sale. It points back to its header through giftPackageSellInfoUid
 * and holds the package uid, a user id, price, quantity, total and one guider. Price, quantity and
 * total are separate BigDecimals, each set independently, with no check that they agree.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One gift package line of a {@link GiftPackageSellInfo}.
 */
public class GiftPackageSellInfoItem implements Serializable {

    private long giftPackageSellInfoUid;
    private long giftPackageUid;
    /**
     * giftPackageUserId is an int, unlike the long uids around it, so a value beyond the int range
     * cannot be stored.
     */
    private int giftPackageUserId;
    /**
     * The line total is not worked out from price and quantity here. A price of 30 with a quantity
     * of 2 yields 60 only if the caller also sets totalAmount to 60.
     */
    private BigDecimal giftPackageSellPrice;
    private BigDecimal giftPackageSellQuantity;
    private BigDecimal totalAmount;
    /**
     * guiders holds a single SdkGuider, not a list, and is null until setGuiders is called.
     */
    private SdkGuider guiders;

    public void setGiftPackageSellInfoUid(long giftPackageSellInfoUid) {
        this.giftPackageSellInfoUid = giftPackageSellInfoUid;
    }

    public long getGiftPackageSellInfoUid() {
        return giftPackageSellInfoUid;
    }

    public void setGiftPackageUid(long giftPackageUid) {
        this.giftPackageUid = giftPackageUid;
    }

    public long getGiftPackageUid() {
        return giftPackageUid;
    }

    public void setGiftPackageUserId(int giftPackageUserId) {
        this.giftPackageUserId = giftPackageUserId;
    }

    public int getGiftPackageUserId() {
        return giftPackageUserId;
    }

    public void setGiftPackageSellPrice(BigDecimal giftPackageSellPrice) {
        this.giftPackageSellPrice = giftPackageSellPrice;
    }

    public BigDecimal getGiftPackageSellPrice() {
        return giftPackageSellPrice;
    }

    public BigDecimal getGiftPackageSellQuantity() {
        return giftPackageSellQuantity;
    }

    public void setGiftPackageSellQuantity(BigDecimal giftPackageSellQuantity) {
        this.giftPackageSellQuantity = giftPackageSellQuantity;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setGuiders(SdkGuider guiders) {
        this.guiders = guiders;
    }

    public SdkGuider getGuiders() {
        return guiders;
    }
}
