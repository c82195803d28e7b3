package cn.valririo.www.checkout.handler;

import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.resource.AppResources;
import cn.valririo.www.mo.Product;

public abstract class ManagerSaleCheck extends ProductHandler {
    @Override
    public void handle(Product product) {
        // A master account only gets a toast; the chain stops and the product is not passed on.
        if (RamStatic.cashier.getIsMaster()) {
            RequestQueue.getInstance()
                    .addAsyncDefaultToast(AppResources.StringRes.manager_account_can_not_sale);
        } else {
            next.handle(product);
        }
    }
}
