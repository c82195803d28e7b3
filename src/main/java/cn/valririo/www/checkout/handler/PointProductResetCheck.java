/*
 * Always forwards the product, first setting the pass-product option to -1 when point exchange is
 * on and the product is point-eligible, so a later check testing that option for 1 sees it off.
 */
package cn.valririo.www.checkout.handler;

import cn.valririo.www.app.RamStatic;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProduct;

public abstract class PointProductResetCheck extends ProductHandler {
    @Override
    public void handle(Product product) {
        SdkProduct sdkProduct = product.getSdkProduct();
        boolean canBuyByPoint = RamStatic.shared.canExchangeByPoint(sdkProduct);
        if (RamStatic.shared.sellingData.usePointEx == 1
                && canBuyByPoint) {
            RamStatic.shared.sellingData.usePassProductOption = -1;
        }
        next.handle(product);
    }
}
