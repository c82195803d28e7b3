/*
 * Applies a product that can be exchanged for points when the sale's point-exchange flag is 0;
 * otherwise forwards it.
 */
package cn.valririo.www.checkout.handler;

import cn.valririo.www.app.RamStatic;
import cn.valririo.www.mo.Product;

public abstract class PointExchangeCheck extends ProductHandler {
    @Override
    public void handle(Product product) {
        boolean canBuyByPoint = RamStatic.shared.canExchangeByPoint(product.getSdkProduct());
        if (canBuyByPoint && RamStatic.shared.sellingData.usePointEx == 0) {
            apply(product);
        } else {
            next.handle(product);
        }
    }
}
