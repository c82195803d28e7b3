/*
 * Connects the views of the activity's layout to its fields, sends their clicks to its onClick,
 * and clears those fields on unbind. bind finds every view by id in source and casts it wherever
 * the field's type is narrower than View. It also puts a debouncing listener on five views:
 * unit_ll, current_stock_ll, current_price_ll, remark_rl and close_ib. All five listeners call the
 * same target.onClick, so the activity tells them apart by view id. unbind only nulls the fields
 * and leaves the listeners on the views.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class PopProductCheckActivity$$ViewBinder<T extends PopProductCheckActivity> implements ViewBinder<T> {
  /**
   * Each view is looked up by id with findRequiredView and then cast to the field's declared type.
   * If the id is not found, findRequiredView raises an error that names the quoted field or
   * method.
   */
  @Override
  public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.current_stock_tv, "field 'currentStockTv'");
    target.currentStockTv = finder.castView(view, R.id.current_stock_tv, "field 'currentStockTv'");
    view = finder.findRequiredView(source, R.id.current_unit_tv, "field 'currentUnitTv'");
    target.currentUnitTv = finder.castView(view, R.id.current_unit_tv, "field 'currentUnitTv'");
    view = finder.findRequiredView(source, R.id.arrow_down, "field 'arrowDown'");
    target.arrowDown = finder.castView(view, R.id.arrow_down, "field 'arrowDown'");
    // unit_ll serves both as a field and as a click source, so the same view receives the listener
    // below.
    view = finder.findRequiredView(source, R.id.unit_ll, "field 'unitLl' and method 'onClick'");
    target.unitLl = finder.castView(view, R.id.unit_ll, "field 'unitLl'");
    // The debouncing listener drops clicks that arrive before the main thread has handled the
    // previous one. It then passes the clicked view to target.onClick, which dispatches on the
    // view's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.keyboard_fl, "field 'keyboardFl'");
    target.keyboardFl = finder.castView(view, R.id.keyboard_fl, "field 'keyboardFl'");
    view = finder.findRequiredView(source, R.id.root_rl, "field 'rootRl'");
    target.rootRl = finder.castView(view, R.id.root_rl, "field 'rootRl'");
    // dv and dv2 are declared as plain View, so they are assigned without a cast.
    view = finder.findRequiredView(source, R.id.dv, "field 'dv'");
    target.dv = view;
    view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.current_stock_ll, "field 'currentStockLl' and method 'onClick'");
    target.currentStockLl = finder.castView(view, R.id.current_stock_ll, "field 'currentStockLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.stock_tv, "field 'stockTv'");
    target.stockTv = finder.castView(view, R.id.stock_tv, "field 'stockTv'");
    view = finder.findRequiredView(source, R.id.price_tv, "field 'priceTv'");
    target.priceTv = finder.castView(view, R.id.price_tv, "field 'priceTv'");
    view = finder.findRequiredView(source, R.id.current_price_tv, "field 'currentPriceTv'");
    target.currentPriceTv = finder.castView(view, R.id.current_price_tv, "field 'currentPriceTv'");
    view = finder.findRequiredView(source, R.id.current_price_ll, "field 'currentPriceLl' and method 'onClick'");
    target.currentPriceLl = finder.castView(view, R.id.current_price_ll, "field 'currentPriceLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.dv2, "field 'dv2'");
    target.dv2 = view;
    view = finder.findRequiredView(source, R.id.remark_rl, "field 'remarkRl' and method 'onClick'");
    target.remarkRl = finder.castView(view, R.id.remark_rl, "field 'remarkRl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.remark_tv, "field 'remarkTv'");
    target.remarkTv = finder.castView(view, R.id.remark_tv, "field 'remarkTv'");
    view = finder.findRequiredView(source, R.id.remark_title_tv, "field 'remarkTitleTv'");
    target.remarkTitleTv = finder.castView(view, R.id.remark_title_tv, "field 'remarkTitleTv'");
    // close_ib only gets a click listener; the activity keeps no field for it.
    view = finder.findRequiredView(source, R.id.close_ib, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Nulls the same seventeen fields that bind set, so the target no longer references the views.
   * The click listeners stay on the views themselves.
   */
  @Override
  public void unbind(T target) {
    target.currentStockTv = null;
    target.currentUnitTv = null;
    target.arrowDown = null;
    target.unitLl = null;
    target.keyboardFl = null;
    target.rootRl = null;
    target.dv = null;
    target.nameTv = null;
    target.currentStockLl = null;
    target.stockTv = null;
    target.priceTv = null;
    target.currentPriceTv = null;
    target.currentPriceLl = null;
    target.dv2 = null;
    target.remarkRl = null;
    target.remarkTv = null;
    target.remarkTitleTv = null;
  }
}
