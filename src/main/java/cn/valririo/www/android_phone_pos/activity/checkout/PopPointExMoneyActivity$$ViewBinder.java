/*
 * Binds PopPointExMoneyActivity's views by resource id into its fields. It attaches a debouncing
 * click listener to cancel that forwards to the activity's onClick. unbind nulls the same six
 * fields again.
 */
package cn.valririo.www.android_phone_pos.activity.checkout;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class PopPointExMoneyActivity$$ViewBinder<T extends PopPointExMoneyActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the quoted description if cancel_btn is absent, so the
        // layout must supply every id looked up here.
        view = finder.findRequiredView(source, R.id.cancel_btn, "field 'cancelBtn' and method 'onClick'");
        target.cancelBtn = finder.castView(view, R.id.cancel_btn, "field 'cancelBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        target.pointEt = finder.castView(finder.findRequiredView(source, R.id.point_et, "field 'pointEt'"), R.id.point_et, "field 'pointEt'");
        target.exMoneyTv = finder.castView(finder.findRequiredView(source, R.id.ex_money_tv, "field 'exMoneyTv'"), R.id.ex_money_tv, "field 'exMoneyTv'");
        target.keyboardFl = finder.castView(finder.findRequiredView(source, R.id.keyboard_fl, "field 'keyboardFl'"), R.id.keyboard_fl, "field 'keyboardFl'");
        target.rootRl = finder.castView(finder.findRequiredView(source, R.id.root_rl, "field 'rootRl'"), R.id.root_rl, "field 'rootRl'");
        // currencyTv gets no listener; cancel_btn is the only view here that reacts to clicks.
        target.currencyTv = finder.castView(finder.findRequiredView(source, R.id.currency_tv, "field 'currencyTv'"), R.id.currency_tv, "field 'currencyTv'");
    }

    @Override
    public void unbind(T target) {
        // Nulls exactly the fields that bind assigned, so no view references outlive the binding.
        target.cancelBtn = null;
        target.pointEt = null;
        target.exMoneyTv = null;
        target.keyboardFl = null;
        target.rootRl = null;
        target.currencyTv = null;
    }
}
