/*
 * Binds the views and clicks of PopProductHasChecked. bind looks up seven required views by id and
 * casts them into the activity's fields. It gives both ok_btn and batch_no_tv a debouncing click
 * listener that forwards to onViewClicked, which tells them apart by view id. unbind sets the
 * seven fields to null.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck.lackCheck;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class PopProductHasChecked$$ViewBinder<T extends PopProductHasChecked> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.barcode_tv, "field 'barcodeTv'");
    target.barcodeTv = finder.castView(view, R.id.barcode_tv, "field 'barcodeTv'");
    view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.category_tv, "field 'categoryTv'");
    target.categoryTv = finder.castView(view, R.id.category_tv, "field 'categoryTv'");
    view = finder.findRequiredView(source, R.id.stock_tv, "field 'stockTv'");
    target.stockTv = finder.castView(view, R.id.stock_tv, "field 'stockTv'");
    // A missing ok_btn fails here. The description mentions the click method because this view
    // also receives the listener below.
    view = finder.findRequiredView(source, R.id.ok_btn, "field 'okBtn' and method 'onViewClicked'");
    target.okBtn = finder.castView(view, R.id.ok_btn, "field 'okBtn'");
    // DebouncingOnClickListener drops a click that follows another too quickly, so a double tap on
    // OK does not finish the screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.stock_str_tv, "field 'stockStrTv'");
    target.stockStrTv = finder.castView(view, R.id.stock_str_tv, "field 'stockStrTv'");
    view = finder.findRequiredView(source, R.id.batch_no_tv, "field 'batch_no_tv' and method 'onViewClicked'");
    target.batch_no_tv = finder.castView(view, R.id.batch_no_tv, "field 'batch_no_tv'");
    // Shares onViewClicked with ok_btn; the handler's switch on view id decides which action runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Only the fields are cleared; the click listeners set in bind remain on the views.
   */
  @Override public void unbind(T target) {
    target.barcodeTv = null;
    target.nameTv = null;
    target.categoryTv = null;
    target.stockTv = null;
    target.okBtn = null;
    target.stockStrTv = null;
    target.batch_no_tv = null;
  }
}
