/*
 * Binds the barcode, name and category text views and the OK button of the out-of-scope product
 * popup to the activity. OK clicks pass through a debouncing listener to the activity's
 * no-argument onViewClicked. Each lookup fails with an error naming the field when the layout
 * lacks the id.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class PopProductNotInScope$$ViewBinder<T extends PopProductNotInScope> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.barcode_tv, "field 'barcodeTv'");
    target.barcodeTv = finder.castView(view, R.id.barcode_tv, "field 'barcodeTv'");
    view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.category_tv, "field 'categoryTv'");
    target.categoryTv = finder.castView(view, R.id.category_tv, "field 'categoryTv'");
    view = finder.findRequiredView(source, R.id.ok_btn, "field 'okBtn' and method 'onViewClicked'");
    target.okBtn = finder.castView(view, R.id.ok_btn, "field 'okBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // unbind clears all four fields so the binder no longer refers to the old views.
    target.barcodeTv = null;
    target.nameTv = null;
    target.categoryTv = null;
    target.okBtn = null;
  }
}
