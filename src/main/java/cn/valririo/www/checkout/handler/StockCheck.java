/*
 * Forwards the product when refunds are shown or the stock check passes; otherwise the chain ends
 * here.
 */
package cn.valririo.www.checkout.handler;

import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.checkout.SellingManager;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.mo.Product;

public abstract class StockCheck extends ProductHandler {
    @Override
    public void handle(Product product) {
        if (SettingsLoader.isShowRefund || RamStatic.shared.checkProductStock(product)) {
            next.handle(product);
        } else {
            // The stock toast appears only if the subclass reports stock short, but warnings are
            // cleared on this path either way.
            if (!isStockEnough(product)) {
                RequestQueue.getInstance().sendCode(R.string.stock_not_enough);
            }

            SellingManager.clearWarnings();
        }
    }

    public abstract boolean isStockEnough(Product product);

}
