/*
 * Stops the chain with a toast when the signed-in user is a master account; any other user is
 * passed to the next handler.
 */
package cn.valririo.www.checkout.handler;

import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.mo.Product;

public abstract class ManagerSaleCheck extends ProductHandler {
    @Override
    public void handle(Product product) {
        if (RamStatic.sdkUser.getIsMaster()) {
            RequestQueue.getInstance()
                    .sendCode(R.string.manager_account_can_not_sale);
        } else {
            next.handle(product);
        }
    }
}
