/*
 * Binds PopCheckExit's three option text views. Each id is looked up in the source, cast to
 * TextView and stored in the matching field, and unbind nulls those fields again. findRequiredView
 * throws if an id is missing, so the bound layout must contain all three.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

public class PopCheckExit$$ViewBinder<T extends PopCheckExit> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.save_exit_tv, "field 'saveExitTv'");
    target.saveExitTv = finder.castView(view, R.id.save_exit_tv, "field 'saveExitTv'");
    view = finder.findRequiredView(source, R.id.direct_exit_tv, "field 'directExitTv'");
    target.directExitTv = finder.castView(view, R.id.direct_exit_tv, "field 'directExitTv'");
    view = finder.findRequiredView(source, R.id.continue_tv, "field 'continueTv'");
    target.continueTv = finder.castView(view, R.id.continue_tv, "field 'continueTv'");
  }

  @Override
  public void unbind(T target) {
    target.saveExitTv = null;
    target.directExitTv = null;
    target.continueTv = null;
  }
}
