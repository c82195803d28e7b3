/*
 * Finds the unit screen's back icon, title, right icon, unit list and empty-list notice in the
 * inflated layout and stores each in the activity's matching field. It also sends debounced clicks
 * on the right icon to onViewClicked. unbind nulls the same five fields.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class ProductUnitActivity$$ViewBinder<T extends ProductUnitActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent from source, and the quoted text names the
    // field in that error message.
    view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
    target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
    view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.right_iv, "field 'rightIv' and method 'onViewClicked'");
    target.rightIv = finder.castView(view, R.id.right_iv, "field 'rightIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v
      ) {
        target.onViewClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.unit_ls, "field 'unitLs'");
    target.unitLs = finder.castView(view, R.id.unit_ls, "field 'unitLs'");
    view = finder.findRequiredView(source, R.id.unit_null_notice, "field 'unitNullNotice'");
    target.unitNullNotice = finder.castView(view, R.id.unit_null_notice, "field 'unitNullNotice'");
  }

  /**
   * Only the fields are cleared; the listener set in bind stays on the right icon view.
   */
  @Override public void unbind(T target) {
    target.leftIv = null;
    target.titleTv = null;
    target.rightIv = null;
    target.unitLs = null;
    target.unitNullNotice = null;
  }
}
