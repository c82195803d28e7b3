/*
 * Holds one product of a gift package, by name and quantity, read-only: neither field has a
 * setter.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One product in a gift package.
 */
public class SdkGiftPackageItem implements Serializable {

    private String name;
    private BigDecimal quantity;

    public String getName() {
        return name;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }
}
