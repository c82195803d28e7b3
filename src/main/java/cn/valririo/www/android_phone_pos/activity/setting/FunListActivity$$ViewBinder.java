/*
 * ButterKnife binder for FunListActivity: it looks up the title bar views and the function list by
 * id and casts each one into its field. Each lookup fails with the quoted field name when the id
 * is absent.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

public class FunListActivity$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.setting.FunListActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
    target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
    view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.right_iv, "field 'rightIv'");
    target.rightIv = finder.castView(view, R.id.right_iv, "field 'rightIv'");
    view = finder.findRequiredView(source, R.id.fun_ls, "field 'funLs'");
    target.funLs = finder.castView(view, R.id.fun_ls, "field 'funLs'");
  }

  /**
   * Clears the four fields set in bind, so the activity drops its view references.
   */
  @Override
  public void unbind(T target) {
    target.leftIv = null;
    target.titleTv = null;
    target.rightIv = null;
    target.funLs = null;
  }
}
