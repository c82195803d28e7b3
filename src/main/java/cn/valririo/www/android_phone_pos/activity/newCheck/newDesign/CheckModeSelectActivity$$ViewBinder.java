/*
 * Connects the mode-selection activity's five view fields to their views by id when the activity
 * calls ButterKnife.bind, and sets them back to null in unbind. Each view is found with
 * findRequiredView and cast to its field's type with castView. A missing id or an incompatible
 * type fails the bind, and the quoted field name identifies which field caused it.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

public class CheckModeSelectActivity$$ViewBinder<T extends CheckModeSelectActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
    target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
    view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.title_bar, "field 'titleBar'");
    target.titleBar = finder.castView(view, R.id.title_bar, "field 'titleBar'");
    view = finder.findRequiredView(source, R.id.mode_ls, "field 'modeLs'");
    target.modeLs = finder.castView(view, R.id.mode_ls, "field 'modeLs'");
    view = finder.findRequiredView(source, R.id.right_tv, "field 'rightTv'");
    target.rightTv = finder.castView(view, R.id.right_tv, "field 'rightTv'");
  }

  /**
   * Must clear the same fields bind assigns; a field added to one method needs adding to the
   * other.
   */
  @Override public void unbind(T target) {
    target.leftIv = null;
    target.titleTv = null;
    target.titleBar = null;
    target.modeLs = null;
    target.rightTv = null;
  }
}
