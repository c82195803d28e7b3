/*
 * Binds HandoverActivity's views by resource id into its fields, and routes clicks on back, the
 * print label, OK and product print to the activity's single onClick, which then switches on the
 * view id. bind must run after the layout is set, because findRequiredView fails on a missing id
 * and names the field in its error. unbind nulls every field so the activity stops holding the
 * views.
 */
package cn.valririo.www.android_phone_pos.activity.loginout;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class HandoverActivity$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.loginout.HandoverActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.cashier_iv, "field 'cashierIv'");
        target.cashierIv = finder.castView(view, R.id.cashier_iv, "field 'cashierIv'");
        // back_ll is bound both as a field and as a click source, so the combined description is
        // used in any missing-view error.
        view = finder.findRequiredView(source, R.id.back_ll, "field 'backLl' and method 'onClick'");
        target.backLl = finder.castView(view, R.id.back_ll, "field 'backLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
        target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
        view = finder.findRequiredView(source, R.id.login_time_tv, "field 'loginTimeTv'");
        target.loginTimeTv = finder.castView(view, R.id.login_time_tv, "field 'loginTimeTv'");
        view = finder.findRequiredView(source, R.id.handover_els, "field 'handoverEls'");
        target.handoverEls = finder.castView(view, R.id.handover_els, "field 'handoverEls'");
        view = finder.findRequiredView(source, R.id.print_scb, "field 'printScb'");
        target.printScb = finder.castView(view, R.id.print_scb, "field 'printScb'");
        view = finder.findRequiredView(source, R.id.print_tv, "field 'printTv' and method 'onClick'");
        target.printTv = finder.castView(view, R.id.print_tv, "field 'printTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.ok_btn, "field 'okBtn' and method 'onClick'");
        target.okBtn = finder.castView(view, R.id.ok_btn, "field 'okBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.print_products_btn, "field 'printProductsBtn' and method 'onClick'");
        target.printProductsBtn = finder.castView(view, R.id.print_products_btn, "field 'printProductsBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Clears the same nine fields that bind set; the click listeners stay attached to the
        // views.
        target.cashierIv = null;
        target.backLl = null;
        target.nameTv = null;
        target.loginTimeTv = null;
        target.handoverEls = null;
        target.printScb = null;
        target.printTv = null;
        target.okBtn = null;
        target.printProductsBtn = null;
    }
}
