/*
 * Products whose tags need a multi-select are applied here; all others go to the next handler.
 */
package cn.valririo.www.checkout.handler;

import cn.valririo.www.mo.Product;

public abstract class MultiSelectTagCheck extends ProductHandler {
    @Override
    public void handle(Product product) {
        // multi select
        if (product.tagHas2Select()) {
            apply(product);
        } else {
            next.handle(product);
        }
    }
}
