package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * A gift package on sale: a set of products sold together for one price.
 */
public class SdkGiftPackage implements Serializable {

    private long uid;
    private int userId;
    private String name;
    private BigDecimal sellPrice;
    private List<SdkGiftPackageItem> giftPackageItems;

    public long getUid() {
        return uid;
    }

    public int getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public BigDecimal getSellPrice() {
        return sellPrice;
    }

    public List<SdkGiftPackageItem> getGiftPackageItems() {
        return giftPackageItems;
    }
}
