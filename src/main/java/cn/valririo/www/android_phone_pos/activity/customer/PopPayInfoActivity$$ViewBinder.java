/*
 * Binds the pay-confirm screen's ten view fields to the views with matching ids, and sends taps on
 * five of them to the activity's single onClick. Each field is found with findRequiredView and
 * cast to its declared type, so a layout missing any of these ids fails at bind time. The click
 * listeners close over the target, and unbind clears the same ten fields that bind set.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class PopPayInfoActivity$$ViewBinder<T extends PopPayInfoActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The description string is text that ButterKnife puts in its error when the id is absent
        // from the layout; it is not used otherwise.
        view = finder.findRequiredView(source, R.id.close_ib, "field 'closeIb' and method 'onClick'");
        target.closeIb = finder.castView(view, R.id.close_ib, "field 'closeIb'");
        // DebouncingOnClickListener collapses rapid repeated taps, so one burst of taps reaches
        // onClick as a single call; every row forwards to the same onClick, which switches on the
        // view id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.pay_type_ll, "field 'payTypeLl' and method 'onClick'");
        target.payTypeLl = finder.castView(view, R.id.pay_type_ll, "field 'payTypeLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.guider_ll, "field 'guiderLl' and method 'onClick'");
        target.guiderLl = finder.castView(view, R.id.guider_ll, "field 'guiderLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The print checkbox gets no listener of its own; taps on the surrounding print_ll row
        // toggle it through onClick.
        target.printCb = finder.castView(finder.findRequiredView(source, R.id.print_cb, "field 'printCb'"), R.id.print_cb, "field 'printCb'");
        view = finder.findRequiredView(source, R.id.ok_tv, "field 'okTv' and method 'onClick'");
        target.okTv = finder.castView(view, R.id.ok_tv, "field 'okTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // These labels are display-only and are bound without listeners; the activity writes the
        // chosen method, guider names, currency symbol and amount into them.
        target.payTypeTv = finder.castView(finder.findRequiredView(source, R.id.pay_type_tv, "field 'payTypeTv'"), R.id.pay_type_tv, "field 'payTypeTv'");
        target.guiderTv = finder.castView(finder.findRequiredView(source, R.id.guider_tv, "field 'guiderTv'"), R.id.guider_tv, "field 'guiderTv'");
        view = finder.findRequiredView(source, R.id.print_ll, "field 'printLl' and method 'onClick'");
        target.printLl = finder.castView(view, R.id.print_ll, "field 'printLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.current_symbol_tv = finder.castView(finder.findRequiredView(source, R.id.current_symbol_tv, "field 'current_symbol_tv'"), R.id.current_symbol_tv, "field 'current_symbol_tv'");
        target.amount_tv = finder.castView(finder.findRequiredView(source, R.id.amount_tv, "field 'amount_tv'"), R.id.amount_tv, "field 'amount_tv'");
    }

    @Override
    public void unbind(T target) {
        // Only fields are cleared; the listeners stay on the views, so this does not stop clicks
        // from reaching the target while the views are alive.
        target.closeIb = null;
        target.payTypeLl = null;
        target.guiderLl = null;
        target.printCb = null;
        target.okTv = null;
        target.payTypeTv = null;
        target.guiderTv = null;
        target.printLl = null;
        target.current_symbol_tv = null;
        target.amount_tv = null;
    }
}
