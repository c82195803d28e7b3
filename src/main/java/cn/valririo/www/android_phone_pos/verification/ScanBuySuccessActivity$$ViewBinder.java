/*
 * Binds llContent of ScanBuySuccessActivity and routes its clicks to onViewClicked through
 * ButterKnife's debouncing listener; unbind clears the field.
 */
package cn.valririo.www.android_phone_pos.verification;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class ScanBuySuccessActivity$$ViewBinder<T extends ScanBuySuccessActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.ll_content, "field 'llContent' and method 'onViewClicked'");
        target.llContent = finder.castView(view, R.id.ll_content, "field 'llContent'");
        // The debouncing listener drops rapid repeat clicks, so onViewClicked is not run twice for
        // a double tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked();
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.llContent = null;
    }
}
