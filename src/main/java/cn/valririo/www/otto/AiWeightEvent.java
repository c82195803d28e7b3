package cn.valririo.www.otto;

import cn.valririo.www.mo.Product;

/**
 * Weighing state for the AI scale, with the product just added.
 */
public class AiWeightEvent {
    private final int type;
    private Product product;

    public AiWeightEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }
}
