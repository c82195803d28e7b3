/*
 * Binds the four views of the product summary screen to the activity's fields. bind looks each
 * view up by id in the given source and casts it to the field's type, and findRequiredView fails
 * with an error naming the field when the layout lacks that id.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

public class CtgCheckSummaryProductActivity$$ViewBinder<T extends CtgCheckSummaryProductActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
    target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
    view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.right_iv, "field 'rightIv'");
    target.rightIv = finder.castView(view, R.id.right_iv, "field 'rightIv'");
    view = finder.findRequiredView(source, R.id.lv, "field 'lv'");
    target.lv = finder.castView(view, R.id.lv, "field 'lv'");
  }

  @Override
  public void unbind(T target) {
    // Dropping the references after the screen is gone lets the old views be collected.
    target.leftIv = null;
    target.titleTv = null;
    target.rightIv = null;
    target.lv = null;
  }
}
