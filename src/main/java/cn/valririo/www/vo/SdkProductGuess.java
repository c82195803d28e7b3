package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Product details the server suggests for a barcode that is not in the store yet.
 */
public class SdkProductGuess implements Serializable {

    private String barcode;
    private String productName;
    private BigDecimal sellPrice;

    public String getBarcode() {
        return barcode;
    }

    public String getProductName() {
        return productName;
    }

    public BigDecimal getSellPrice() {
        return sellPrice;
    }
}
