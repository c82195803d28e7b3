/*
 * Binds the activity's seven view fields to their layout views and sends clicks on the pay area to
 * onViewClicked, then clears those fields again on unbind.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class ShoppingCardPayActivity$$ViewBinder<T extends ShoppingCardPayActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.leftIv = finder.castView(finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'"), R.id.left_iv, "field 'leftIv'");
        target.titleTv = finder.castView(finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'"), R.id.title_tv, "field 'titleTv'");
        target.rightTv = finder.castView(finder.findRequiredView(source, R.id.right_tv, "field 'rightTv'"), R.id.right_tv, "field 'rightTv'");
        target.cardLs = finder.castView(finder.findRequiredView(source, R.id.card_ls, "field 'cardLs'"), R.id.card_ls, "field 'cardLs'");
        target.totalAmountTv = finder.castView(finder.findRequiredView(source, R.id.total_amount_tv, "field 'totalAmountTv'"), R.id.total_amount_tv, "field 'totalAmountTv'");
        target.cardBalanceTv = finder.castView(finder.findRequiredView(source, R.id.card_balance_tv, "field 'cardBalanceTv'"), R.id.card_balance_tv, "field 'cardBalanceTv'");
        // The pay view is looked up once and used for both the field and the click listener, so
        // its description string names both, for the error raised if the view is missing.
        View view = finder.findRequiredView(source, R.id.pay_ll, "field 'payLl' and method 'onViewClicked'");
        target.payLl = finder.castView(view, R.id.pay_ll, "field 'payLl'");
        // ButterKnife's DebouncingOnClickListener ignores repeated clicks that arrive before it
        // re-enables itself, which keeps one tap from starting two payment attempts.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked();
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Nulling every bound field drops the activity's references to its views after teardown;
        // the click listener on the pay view is not removed here.
        target.leftIv = null;
        target.titleTv = null;
        target.rightTv = null;
        target.cardLs = null;
        target.totalAmountTv = null;
        target.cardBalanceTv = null;
        target.payLl = null;
    }
}
