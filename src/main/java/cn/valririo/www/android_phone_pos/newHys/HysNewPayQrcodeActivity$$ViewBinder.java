/*
 * Connects the payment screen's views to its fields and to its click handler, in the form
 * ButterKnife generates. bind looks up thirteen view IDs in the source through the Finder, casts
 * each view to its field's type and stores it on the target. Five of these views also get a
 * debouncing listener that forwards taps to the target's single onClick. unbind nulls the same
 * thirteen fields, so the target no longer references the views.
 */
package cn.valririo.www.android_phone_pos.newHys;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class HysNewPayQrcodeActivity$$ViewBinder<T extends HysNewPayQrcodeActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * findRequiredView throws when an ID is missing from the layout, so every view listed here
     * must exist in the inflated layout. The description string names the field and, for clickable
     * views, the onClick method, so a failure identifies both.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.remind_tv, "field 'remindTv'");
        target.remindTv = finder.castView(view, R.id.remind_tv, "field 'remindTv'");
        view = finder.findRequiredView(source, R.id.payment_gv, "field 'paymentGv'");
        target.paymentGv = finder.castView(view, R.id.payment_gv, "field 'paymentGv'");
        // The local view variable is reused for each lookup. It must still hold the view just
        // found when setOnClickListener is called, which is why the listener is attached right
        // after the cast and before the next lookup.
        view = finder.findRequiredView(source, R.id.customer_pay_ll, "field 'customerPayLl' and method 'onClick'");
        target.customerPayLl = finder.castView(view, R.id.customer_pay_ll, "field 'customerPayLl'");
        // DebouncingOnClickListener ignores further clicks until its re-enable step runs, so a
        // fast double tap reaches onClick once. All five listeners pass the clicked view, and
        // onClick switches on that view's ID.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.cancel_btn, "field 'cancelBtn' and method 'onClick'");
        target.cancelBtn = finder.castView(view, R.id.cancel_btn, "field 'cancelBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.root_rl, "field 'rootRl'");
        target.rootRl = finder.castView(view, R.id.root_rl, "field 'rootRl'");
        view = finder.findRequiredView(source, R.id.customer_integral_tv, "field 'customerIntegralTv'");
        target.customerIntegralTv = finder.castView(view, R.id.customer_integral_tv, "field 'customerIntegralTv'");
        view = finder.findRequiredView(source, R.id.customer_integral_ll, "field 'customerIntegralLl' and method 'onClick'");
        target.customerIntegralLl = finder.castView(view, R.id.customer_integral_ll, "field 'customerIntegralLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.customer_integral_iv, "field 'customerIntegralIv'");
        target.customerIntegralIv = finder.castView(view, R.id.customer_integral_iv, "field 'customerIntegralIv'");
        view = finder.findRequiredView(source, R.id.food_card_ll, "field 'foodCardLl' and method 'onClick'");
        target.foodCardLl = finder.castView(view, R.id.food_card_ll, "field 'foodCardLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.face_pay_ll, "field 'facePayLl' and method 'onClick'");
        target.facePayLl = finder.castView(view, R.id.face_pay_ll, "field 'facePayLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.ed_pay, "field 'edPay'");
        target.edPay = finder.castView(view, R.id.ed_pay, "field 'edPay'");
        view = finder.findRequiredView(source, R.id.face_pay_tv, "field 'facePayTv'");
        target.facePayTv = finder.castView(view, R.id.face_pay_tv, "field 'facePayTv'");
        view = finder.findRequiredView(source, R.id.tv_amount, "field 'tvAmount'");
        target.tvAmount = finder.castView(view, R.id.tv_amount, "field 'tvAmount'");
    }

    /**
     * Clears exactly the fields that bind set. The click listeners stay on the views themselves.
     */
    @Override
    public void unbind(T target) {
        target.remindTv = null;
        target.paymentGv = null;
        target.customerPayLl = null;
        target.cancelBtn = null;
        target.rootRl = null;
        target.customerIntegralTv = null;
        target.customerIntegralLl = null;
        target.customerIntegralIv = null;
        target.foodCardLl = null;
        target.facePayLl = null;
        target.edPay = null;
        target.facePayTv = null;
        target.tvAmount = null;
    }
}
