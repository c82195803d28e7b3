/*
 * Mutable wrapper that pairs an SdkProduct with a default barcode and three flags. Callers set
 * each of these separately, and the class keeps no rule linking them.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

/**
 * One color/size variant row of a product being edited.
 */
public class ColorSizeProduct implements Serializable {

    private SdkProduct sdkProduct;
    private String defaultBarcode;
    /**
     * barcodeRepeat and barcodeExist are independent booleans, and both are false on a new
     * instance.
     */
    private boolean barcodeRepeat;
    private boolean barcodeExist;
    /**
     * last defaults to false. Nothing here derives it from the row's position, so callers must
     * mark it themselves.
     */
    private boolean last;

    public SdkProduct getSdkProduct() {
        return sdkProduct;
    }

    public void setSdkProduct(SdkProduct sdkProduct) {
        this.sdkProduct = sdkProduct;
    }

    public String getDefaultBarcode() {
        return defaultBarcode;
    }

    public void setDefaultBarcode(String defaultBarcode) {
        this.defaultBarcode = defaultBarcode;
    }

    public boolean isBarcodeRepeat() {
        return barcodeRepeat;
    }

    public void setBarcodeRepeat(boolean barcodeRepeat) {
        this.barcodeRepeat = barcodeRepeat;
    }

    public boolean isBarcodeExist() {
        return barcodeExist;
    }

    public void setBarcodeExist(boolean barcodeExist) {
        this.barcodeExist = barcodeExist;
    }

    public boolean isLast() {
        return last;
    }

    public void setLast(boolean last) {
        this.last = last;
    }
}
