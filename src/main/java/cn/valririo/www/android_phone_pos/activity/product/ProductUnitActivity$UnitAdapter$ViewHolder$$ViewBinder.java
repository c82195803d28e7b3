/*
 * Finds one unit row's name text and state icon inside the row view and stores them in the row's
 * holder; unbind nulls both fields.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

public class ProductUnitActivity$UnitAdapter$ViewHolder$$ViewBinder<T extends ProductUnitActivity.UnitAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Both lookups throw if the row layout lacks name_tv or state_iv, so the holder never ends up
    // half bound.
    view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.state_iv, "field 'stateIv'");
    target.stateIv = finder.castView(view, R.id.state_iv, "field 'stateIv'");
  }

  @Override public void unbind(T target) {
    target.nameTv = null;
    target.stateIv = null;
  }
}
