/*
 * Generated ButterKnife binder for SettingActivity. bind finds each of four views by resource id
 * in source, casts it and stores it in the matching activity field. findRequiredView fails if any
 * of the four ids is absent from the layout. unbind clears the same four fields. The activity's
 * ButterKnife.bind(this) call in onCreate is what runs bind.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

public class SettingActivity$$ViewBinder<T extends SettingActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.menu_ls, "field 'menuLs'");
    target.menuLs = finder.castView(view, R.id.menu_ls, "field 'menuLs'");
    view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
    target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
    view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.right_iv, "field 'rightIv'");
    target.rightIv = finder.castView(view, R.id.right_iv, "field 'rightIv'");
  }

  /**
   * Drops the view references so the views can be released; the fields are null until bind runs
   * again.
   */
  @Override
  public void unbind(T target) {
    target.menuLs = null;
    target.leftIv = null;
    target.titleTv = null;
    target.rightIv = null;
  }
}
