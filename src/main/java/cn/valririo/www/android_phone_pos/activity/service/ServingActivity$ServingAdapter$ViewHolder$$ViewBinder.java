/*
 * Fills the three TextViews of one ServingAdapter row holder by id. If a view is missing,
 * findRequiredView fails and names the field; unbind clears the fields again.
 */
package cn.valririo.www.android_phone_pos.activity.service;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

public class ServingActivity$ServingAdapter$ViewHolder$$ViewBinder<T extends ServingActivity.ServingAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.table_tv, "field 'tableTv'");
    target.tableTv = finder.castView(view, R.id.table_tv, "field 'tableTv'");
    view = finder.findRequiredView(source, R.id.product_tv, "field 'productTv'");
    target.productTv = finder.castView(view, R.id.product_tv, "field 'productTv'");
    view = finder.findRequiredView(source, R.id.time_tv, "field 'timeTv'");
    target.timeTv = finder.castView(view, R.id.time_tv, "field 'timeTv'");
  }

  @Override
  public void unbind(T target) {
    target.tableTv = null;
    target.productTv = null;
    target.timeTv = null;
  }
}
