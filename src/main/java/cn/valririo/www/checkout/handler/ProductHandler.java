/*
 * Base link of a handler chain: handle decides and either acts through apply or forwards to next.
 */
package cn.valririo.www.checkout.handler;

import cn.valririo.www.mo.Product;

public abstract class ProductHandler {
    protected ProductHandler next;

    public void setNext(ProductHandler next) {
        this.next = next;
    }

    public abstract void handle(Product product);

    public abstract void apply(Product product);
}
