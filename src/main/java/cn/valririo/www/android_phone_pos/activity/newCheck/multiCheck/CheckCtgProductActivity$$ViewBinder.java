/*
 * Binds the activity's views from a layout source. For each view id, bind looks up the required
 * view, casts it to the field's type and stores it on the target. It also gives the two status
 * tabs a debouncing click listener that forwards to the target's onViewClicked. unbind nulls every
 * field set in bind, so bind must run before any bound field is used.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.multiCheck;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class CheckCtgProductActivity$$ViewBinder<T extends CheckCtgProductActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
    target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
    view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.right_iv, "field 'rightIv'");
    target.rightIv = finder.castView(view, R.id.right_iv, "field 'rightIv'");
    // The description names both the field and the click method, so a missing view reports both
    // uses in its error.
    view = finder.findRequiredView(source, R.id.has_checked_tv, "field 'hasCheckedTv' and method 'onViewClicked'");
    target.hasCheckedTv = finder.castView(view, R.id.has_checked_tv, "field 'hasCheckedTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.has_not_checked_tv, "field 'hasNotCheckedTv' and method 'onViewClicked'");
    target.hasNotCheckedTv = finder.castView(view, R.id.has_not_checked_tv, "field 'hasNotCheckedTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.product_ls, "field 'productLs'");
    target.productLs = finder.castView(view, R.id.product_ls, "field 'productLs'");
    view = finder.findRequiredView(source, R.id.status_ll, "field 'statusLl'");
    target.statusLl = finder.castView(view, R.id.status_ll, "field 'statusLl'");
    // statusDv is declared as a plain View, so it is stored without a cast.
    view = finder.findRequiredView(source, R.id.status_dv, "field 'statusDv'");
    target.statusDv = view;
  }

  @Override
  public void unbind(T target) {
    target.leftIv = null;
    target.titleTv = null;
    target.rightIv = null;
    target.hasCheckedTv = null;
    target.hasNotCheckedTv = null;
    target.productLs = null;
    target.statusLl = null;
    target.statusDv = null;
  }
}
