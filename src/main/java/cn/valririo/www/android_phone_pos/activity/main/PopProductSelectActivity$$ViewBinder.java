/*
 * Looks up PopProductSelectActivity's barcode title, product list and cancel button by layout id
 * and stores them in the activity's fields. Taps on cancel are routed to the activity's onClick.
 * unbind clears all three fields so the activity stops holding those views.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class PopProductSelectActivity$$ViewBinder<T extends PopProductSelectActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.barcode_tv, "field 'barcodeTv'");
        target.barcodeTv = finder.castView(view, R.id.barcode_tv, "field 'barcodeTv'");
        view = finder.findRequiredView(source, R.id.data_ls, "field 'ls'");
        target.ls = finder.castView(view, R.id.data_ls, "field 'ls'");
        view = finder.findRequiredView(source, R.id.cancel_btn, "field 'cancelBtn' and method 'onClick'");
        target.cancelBtn = finder.castView(view, R.id.cancel_btn, "field 'cancelBtn'");
        // DebouncingOnClickListener collapses a burst of taps, so onClick does not run once per
        // tap when the cancel button is hit repeatedly.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick();
            }
        });
    }

    @Override public void unbind(T target) {
        target.barcodeTv = null;
        target.ls = null;
        target.cancelBtn = null;
    }
}
