/*
 * Declares four callbacks: enter, exit with a boolean result, a picked product, and confirm.
 */
package cn.valririo.www.android_phone_pos.activity.main.listener;

import cn.valririo.www.mo.Product;

public interface ProductActionListener {
    void enter();

    boolean exit();

    void onProductPicked(Product product);

    void confirm();
}
