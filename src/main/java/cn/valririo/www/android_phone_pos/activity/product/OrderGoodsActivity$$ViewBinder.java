/*
 * Binds OrderGoodsActivity's WebView and loading overlay from the layout by id, casting each into
 * its field, and clears both fields on unbind so the activity no longer refers to those views.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

public class OrderGoodsActivity$$ViewBinder<T extends OrderGoodsActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.orderGoodsWebview = finder.castView(finder.findRequiredView(source, R.id.order_goods_webview, "field 'orderGoodsWebview'"), R.id.order_goods_webview, "field 'orderGoodsWebview'");
        target.RlLoading = finder.castView(finder.findRequiredView(source, R.id.Rl_loading, "field 'RlLoading'"), R.id.Rl_loading, "field 'RlLoading'");
    }

    @Override
    public void unbind(T target) {
        target.orderGoodsWebview = null;
        target.RlLoading = null;
    }
}
