/*
 * Finds the name and amount text views inside one payment row and stores them in that row's
 * holder; unbind sets both back to null. Both ids are required, so a row layout lacking either one
 * fails as soon as the holder is created.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

public class CustomerHistoryOrderDetailActivity$PaymentAdapter$ViewHolder$$ViewBinder<T extends CustomerHistoryOrderDetailActivity.PaymentAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
        target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
        view = finder.findRequiredView(source, R.id.amount_tv, "field 'amountTv'");
        target.amountTv = finder.castView(view, R.id.amount_tv, "field 'amountTv'");
    }

    @Override
    public void unbind(T target) {
        target.nameTv = null;
        target.amountTv = null;
    }
}
