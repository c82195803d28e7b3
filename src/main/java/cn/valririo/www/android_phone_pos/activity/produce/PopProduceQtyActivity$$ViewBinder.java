/*
 * Binds the quantity and title text views of PopProduceQtyActivity and wires its cancel button to
 * onClick. The cancel button has no field, so unbind clears only the two text views.
 */
package cn.valririo.www.android_phone_pos.activity.produce;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class PopProduceQtyActivity$$ViewBinder<T extends PopProduceQtyActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.produceQtyTv = finder.castView(finder.findRequiredView(source, R.id.produce_qty_tv, "field 'produceQtyTv'"), R.id.produce_qty_tv, "field 'produceQtyTv'");
        target.titleTv = finder.castView(finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'"), R.id.title_tv, "field 'titleTv'");
        // The view is looked up only to attach the listener, but a missing cancel_btn id still
        // makes the bind fail.
        View view = finder.findRequiredView(source, R.id.cancel_btn, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClick();
            }
        });
    }

    public void unbind(T target) {
        target.produceQtyTv = null;
        target.titleTv = null;
    }
}
