/*
 * Binds the checkout QR payment screen's views and clicks. bind looks up each required view by id
 * in the source, casts it and stores it in the matching field of the target. For the two clickable
 * views it also installs a debouncing listener. unbind clears the fields again.
 */
package cn.valririo.www.android_phone_pos.activity.checkout;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class PopHysPayQrcodeActivity$$ViewBinder<T extends PopHysPayQrcodeActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.paymentGv = finder.castView(finder.findRequiredView(source, R.id.payment_gv, "field 'paymentGv'"), R.id.payment_gv, "field 'paymentGv'");
        target.barcodeV = finder.castView(finder.findRequiredView(source, R.id.barcode_v, "field 'barcodeV'"), R.id.barcode_v, "field 'barcodeV'");
        target.hintTv = finder.castView(finder.findRequiredView(source, R.id.hint_tv, "field 'hintTv'"), R.id.hint_tv, "field 'hintTv'");
        // One lookup serves both the customerPayTv field and its click listener, so the view is
        // found once and reused.
        View view = finder.findRequiredView(source, R.id.customer_pay_tv, "field 'customerPayTv' and method 'onViewClicked'");
        target.customerPayTv = finder.castView(view, R.id.customer_pay_tv, "field 'customerPayTv'");
        // DebouncingOnClickListener forwards to onViewClicked, which tells the two buttons apart
        // by view id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = finder.findRequiredView(source, R.id.cancel_tv, "field 'cancelTv' and method 'onViewClicked'");
        target.cancelTv = finder.castView(view, R.id.cancel_tv, "field 'cancelTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.inputEt = finder.castView(finder.findRequiredView(source, R.id.input_et, "field 'inputEt'"), R.id.input_et, "field 'inputEt'");
    }

    /**
     * Nulls each bound field; the click listeners stay on the views themselves.
     */
    @Override
    public void unbind(T target) {
        target.paymentGv = null;
        target.barcodeV = null;
        target.hintTv = null;
        target.customerPayTv = null;
        target.cancelTv = null;
        target.inputEt = null;
    }
}
