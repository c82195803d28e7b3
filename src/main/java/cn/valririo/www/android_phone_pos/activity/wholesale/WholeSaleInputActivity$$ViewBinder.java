/*
 * Connects WholeSaleInputActivity to its inflated layout: bind finds the quantity text view,
 * stores it in the target's qtyTv field and wires the cancel button to onClick, and unbind clears
 * qtyTv again.
 */
package cn.valririo.www.android_phone_pos.activity.wholesale;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class WholeSaleInputActivity$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.wholesale.WholeSaleInputActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.qty_tv, "field 'qtyTv'");
        target.qtyTv = finder.castView(view, R.id.qty_tv, "field 'qtyTv'");
        // The cancel button gets no field, only a listener, and the debouncing listener drops taps
        // that arrive in quick succession.
        view = finder.findRequiredView(source, R.id.cancel_btn, "method 'onClick'");
        ((View) view).setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(
                    android.view.View v
            ) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.qtyTv = null;
    }
}
