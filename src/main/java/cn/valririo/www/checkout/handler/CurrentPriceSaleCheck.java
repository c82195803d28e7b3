/*
 * Chain step for products sold at the current price: it decides whether the product qualifies,
 * refuses it in function modes 3 and 4, and otherwise either applies it or forwards it.
 */
package cn.valririo.www.checkout.handler;

import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProduct;

public abstract class CurrentPriceSaleCheck extends ProductHandler {
    @Override
    public void handle(Product product) {
        SdkProduct sdkProduct = product.getSdkProduct();
        boolean canBuyByPoint = RamStatic.shared.canExchangeByPoint(sdkProduct);
        boolean inPromotion = RamStatic.shared.sellingData.usePointEx == 1 && canBuyByPoint;
        if (!inPromotion) {
            inPromotion = RamStatic.shared.getUsablePassProducts(sdkProduct) != null;
        }
        // canBuy needs all three: point exchange not active for a point-eligible product,
        // pass-product option not 1 while the product is in promotion, and a current-price
        // product.
        boolean canBuy = (RamStatic.shared.sellingData.usePointEx != 1 || !canBuyByPoint)
                && (RamStatic.shared.sellingData.usePassProductOption != 1 || !inPromotion)
                && sdkProduct.isCurrentProduct();

        // Function modes 3 and 4 refuse such a product with a toast and end the chain.
        if (SettingsLoader.funMode == 3
                || SettingsLoader.funMode == 4) {
            if (canBuy) {
                RequestQueue.getInstance().sendCode(R.string.hys_can_not_buy_current_price);
                return;
            }
        }

        // applyCurrentPrice is only called when canBuy holds; apply runs only if it returns false.
        if (canBuy && !RamStatic.shared.applyCurrentPrice(sdkProduct)) {
            apply(product);
        } else {
            next.handle(product);
        }
    }


}
