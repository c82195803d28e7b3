/*
 * Binds the views of the pass-product usage screen into UsePassProductActivity's fields through
 * ButterKnife. Clicks on the guider row, the print row and the close button all go to the
 * activity's single onClick, which tells them apart by view id. bind must run after the layout is
 * set, because every lookup is required; unbind clears the fields again.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class UsePassProductActivity$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.customer.UsePassProductActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws when the id is absent from the layout, and the quoted text names
        // the field in that error.
        view = finder.findRequiredView(source, R.id.use_time_tv, "field 'useTimeTv'");
        target.useTimeTv = finder.castView(view, R.id.use_time_tv, "field 'useTimeTv'");
        view = finder.findRequiredView(source, R.id.guider_tv, "field 'guiderTv'");
        target.guiderTv = finder.castView(view, R.id.guider_tv, "field 'guiderTv'");
        view = finder.findRequiredView(source, R.id.guider_ll, "field 'guiderLl' and method 'onClick'");
        target.guiderLl = finder.castView(view, R.id.guider_ll, "field 'guiderLl'");
        // The debouncing listener ignores a click that comes right after another, so a fast double
        // tap does not open the guider chooser twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.print_cb, "field 'printCb'");
        target.printCb = finder.castView(view, R.id.print_cb, "field 'printCb'");
        view = finder.findRequiredView(source, R.id.print_ll, "field 'printLl' and method 'onClick'");
        target.printLl = finder.castView(view, R.id.print_ll, "field 'printLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.keyboard_fl, "field 'keyboardFl'");
        target.keyboardFl = finder.castView(view, R.id.keyboard_fl, "field 'keyboardFl'");
        view = finder.findRequiredView(source, R.id.root_ll, "field 'rootLl'");
        target.rootLl = finder.castView(view, R.id.root_ll, "field 'rootLl'");
        view = finder.findRequiredView(source, R.id.pass_product_name_tv, "field 'passProductNameTv'");
        target.passProductNameTv = finder.castView(view, R.id.pass_product_name_tv, "field 'passProductNameTv'");
        // The close button gets only a listener and no field, so unbind has nothing to clear for
        // it.
        view = finder.findRequiredView(source, R.id.close_ib, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only the fields are nulled; the listeners set in bind stay attached to the views.
        target.useTimeTv = null;
        target.guiderTv = null;
        target.guiderLl = null;
        target.printCb = null;
        target.printLl = null;
        target.keyboardFl = null;
        target.rootLl = null;
        target.passProductNameTv = null;
    }
}
