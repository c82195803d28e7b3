/*
 * Describes one product image: a uid, the owning product, copies of its name and barcode, a path,
 * cover and review flags, and timestamps. The full constructor fills everything except productUid,
 * while the uid-only constructor leaves the rest at defaults. isReview and both datetimes have no
 * setter, so they can only be given through the full constructor.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

/**
 * An image of a product.
 */
public class SdkProductImage implements Serializable {

    private long uid;
    private SdkProduct sdkProduct;
    /**
     * Set only through setProductUid. The full constructor fills sdkProduct but leaves this at 0,
     * and nothing here keeps the two in step.
     */
    private long productUid;
    private String productName;
    private String barcode;
    private String path;
    private int isCover;
    private int isReview;
    private String createdDatetime;
    private String updatedDatetime;

    /**
     * Only uid is set. References stay null and the ints and productUid stay 0.
     */
    public SdkProductImage(long uid) {
        this.uid = uid;
    }

    /**
     * Stores the arguments as given, with no null or range checks. isCover and isReview stay plain
     * ints, so any number is kept.
     */
    public SdkProductImage(long uid, SdkProduct sdkProduct, String productName, String barcode, String path,
            int isCover, int isReview, String createdDatetime, String updatedDatetime) {
        this.uid = uid;
        this.sdkProduct = sdkProduct;
        this.productName = productName;
        this.barcode = barcode;
        this.path = path;
        this.isCover = isCover;
        this.isReview = isReview;
        this.createdDatetime = createdDatetime;
        this.updatedDatetime = updatedDatetime;
    }

    public long getUid() {
        return uid;
    }

    public SdkProduct getSdkProduct() {
        return sdkProduct;
    }

    public void setSdkProduct(SdkProduct sdkProduct) {
        this.sdkProduct = sdkProduct;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getIsCover() {
        return isCover;
    }

    public void setIsCover(int isCover) {
        this.isCover = isCover;
    }

    public int getIsReview() {
        return isReview;
    }

    public String getCreatedDatetime() {
        return createdDatetime;
    }

    public String getUpdatedDatetime() {
        return updatedDatetime;
    }
}
