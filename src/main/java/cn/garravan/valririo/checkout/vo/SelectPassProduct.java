/*
 * Pairs a pass product with how many times it has been used so far. The counter starts at 0 and is
 * updated through setUseTimes or addUseTimes.
 */
package cn.garravan.valririo.checkout.vo;

import cn.garravan.valririo.checkout.promotion.PassProduct;

/**
 * <PassProduct及其使用次数的包裹>
 */
public class SelectPassProduct {

    private PassProduct passProduct; // 可使用的通票

    private int useTimes = 0; // 已使用次数

    public SelectPassProduct(PassProduct passProduct) {
        this.passProduct = passProduct;
    }

    public PassProduct getPassProduct() {
        return passProduct;
    }

    public void setPassProduct(PassProduct passProduct) {
        this.passProduct = passProduct;
    }

    public int getUseTimes() {
        return useTimes;
    }

    public void setUseTimes(int useTimes) {
        this.useTimes = useTimes;
    }

    public void addUseTimes(int useTimes) {
        // Adds to the running count; a negative argument lowers it, and nothing here caps it.
        this.useTimes += useTimes;
    }

}
