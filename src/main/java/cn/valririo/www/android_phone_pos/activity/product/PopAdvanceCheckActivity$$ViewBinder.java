/*
 * Wires the views of PopAdvanceCheckActivity's layout to that activity's fields. bind looks up
 * each id in source, casts the view to the field's type and stores it on target. It also gives the
 * cancel button and the remark row a debouncing click listener that forwards to target.onClick.
 * unbind clears the same nine fields, so the activity stops holding the views. bind can only
 * succeed once the content view holding all these ids exists in source.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class PopAdvanceCheckActivity$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.product.PopAdvanceCheckActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {

    View view;
    // findRequiredView fails when the id is not in source, so the layout must contain every id
    // looked up here. The description string only labels that failure with the field it was meant
    // for.
    view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.cancel_btn, "field 'cancelBtn' and method 'onClick'");
    target.cancelBtn = finder.castView(view, R.id.cancel_btn, "field 'cancelBtn'");
    // DebouncingOnClickListener lets rapid repeated taps reach onClick once rather than several
    // times, so cancel cannot call finish twice in a burst.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.stock_tv, "field 'stockTv'");
    target.stockTv = finder.castView(view, R.id.stock_tv, "field 'stockTv'");
    view = finder.findRequiredView(source, R.id.current_stock_tv, "field 'currentStockTv'");
    target.currentStockTv = finder.castView(view, R.id.current_stock_tv, "field 'currentStockTv'");
    view = finder.findRequiredView(source, R.id.current_stock_ll, "field 'currentStockLl'");
    target.currentStockLl = finder.castView(view, R.id.current_stock_ll, "field 'currentStockLl'");
    view = finder.findRequiredView(source, R.id.remark_tv, "field 'remarkTv'");
    target.remarkTv = finder.castView(view, R.id.remark_tv, "field 'remarkTv'");
    view = finder.findRequiredView(source, R.id.remark_rl, "field 'remarkRl' and method 'onClick'");
    target.remarkRl = finder.castView(view, R.id.remark_rl, "field 'remarkRl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.keyboard_fl, "field 'keyboardFl'");
    target.keyboardFl = finder.castView(view, R.id.keyboard_fl, "field 'keyboardFl'");
    view = finder.findRequiredView(source, R.id.root_rl, "field 'rootRl'");
    target.rootRl = finder.castView(view, R.id.root_rl, "field 'rootRl'");
  }

  @Override
  public void unbind(T target) {
    // Clears every field that bind set, while the click listeners stay attached to the views
    // themselves.
    target.nameTv = null;
    target.cancelBtn = null;
    target.stockTv = null;
    target.currentStockTv = null;
    target.currentStockLl = null;
    target.remarkTv = null;
    target.remarkRl = null;
    target.keyboardFl = null;
    target.rootRl = null;
  }
}
