/*
 * Looks up PopRefundModeActivity's two state buttons by layout id and sends taps on either one to
 * the single onViewClicked handler. That handler tells the buttons apart by the id of the view it
 * receives. unbind drops both button references.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class PopRefundModeActivity$$ViewBinder<T extends PopRefundModeActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.not_customer_btn, "field 'notCustomerBtn' and method 'onViewClicked'");
        target.notCustomerBtn = finder.castView(view, R.id.not_customer_btn, "field 'notCustomerBtn'");
        // Each listener passes the clicked view p0, which onViewClicked needs in order to pick its
        // branch. The debouncing listener ignores repeated taps that arrive together.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.customer_btn, "field 'customerBtn' and method 'onViewClicked'");
        target.customerBtn = finder.castView(view, R.id.customer_btn, "field 'customerBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override public void unbind(T target) {
        target.notCustomerBtn = null;
        target.customerBtn = null;
    }
}
