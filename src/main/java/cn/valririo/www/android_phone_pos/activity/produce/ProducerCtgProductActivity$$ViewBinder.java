/*
 * Binds ProducerCtgProductActivity's title, product list and OK button by resource id. It routes
 * taps on OK, through a debouncing listener, to target.onViewClicked(), and unbind nulls all three
 * fields.
 */
package cn.valririo.www.android_phone_pos.activity.produce;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class ProducerCtgProductActivity$$ViewBinder<T extends ProducerCtgProductActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        target.titleTv = finder.castView(finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'"), R.id.title_tv, "field 'titleTv'");
        target.productLv = finder.castView(finder.findRequiredView(source, R.id.product_lv, "field 'productLv'"), R.id.product_lv, "field 'productLv'");
        View view = finder.findRequiredView(source, R.id.ok_tv, "field 'okTv' and method 'onViewClicked'");
        target.okTv = finder.castView(view, R.id.ok_tv, "field 'okTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked();
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.titleTv = null;
        target.productLv = null;
        target.okTv = null;
    }
}
