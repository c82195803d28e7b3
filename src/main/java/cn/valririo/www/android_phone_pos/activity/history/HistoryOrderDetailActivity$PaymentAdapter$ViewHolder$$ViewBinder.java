/*
 * Binds the name and amount text views of one payment row into a PaymentAdapter.ViewHolder, and
 * unbind clears them. The ViewHolder constructor triggers this binding through
 * ButterKnife.bind(this, view), with the inflated row passed as the source.
 */
package cn.valririo.www.android_phone_pos.activity.history;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

public class HistoryOrderDetailActivity$PaymentAdapter$ViewHolder$$ViewBinder<T extends HistoryOrderDetailActivity.PaymentAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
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
