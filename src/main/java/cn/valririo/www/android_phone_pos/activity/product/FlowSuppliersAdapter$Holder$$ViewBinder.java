/*
 * Looks up the row's name text and check image by id, stores them on the supplier row holder, and
 * clears both fields again on unbind.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

public class FlowSuppliersAdapter$Holder$$ViewBinder<T extends FlowSuppliersAdapter.Holder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.check_iv, "field 'checkIv'");
    target.checkIv = finder.castView(view, R.id.check_iv, "field 'checkIv'");
  }

  @Override
  public void unbind(T target) {
    target.nameTv = null;
    target.checkIv = null;
  }
}
