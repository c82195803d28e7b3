/*
 * Connects the screen's layout to PopFlowSearchActivity: bind looks up each required view by id
 * and stores it in the matching activity field. It also routes clicks on nine of those views to
 * the activity's single onClick(View) method. unbind clears the stored view fields afterwards.
 * bind must run before the activity touches any bound field, or those fields are still null.
 * Because every listener calls the same onClick, the activity tells the tapped view apart by its
 * id.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class PopFlowSearchActivity$$ViewBinder<T extends PopFlowSearchActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is found in source with findRequiredView, which fails when the id is missing from
   * the layout rather than leaving the field null. The quoted text names the field or method that
   * needed the view, so a failure says which binding broke. The shared view local is reused for
   * each id in turn, so a listener must be attached before view is reassigned.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.input_et, "field 'inputEt' and method 'onClick'");
    target.inputEt = finder.castView(view, R.id.input_et, "field 'inputEt'");
    // DebouncingOnClickListener drops repeat taps that arrive in quick succession, so one tap
    // reaches target.onClick only once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.product_name_tv, "field 'productNameTv'");
    target.productNameTv = finder.castView(view, R.id.product_name_tv, "field 'productNameTv'");
    view = finder.findRequiredView(source, R.id.current_flow_qty_tv, "field 'currentFlowQtyTv'");
    target.currentFlowQtyTv = finder.castView(view, R.id.current_flow_qty_tv, "field 'currentFlowQtyTv'");
    view = finder.findRequiredView(source, R.id.current_flow_qty_ll, "field 'currentFlowQtyLl' and method 'onClick'");
    target.currentFlowQtyLl = finder.castView(view, R.id.current_flow_qty_ll, "field 'currentFlowQtyLl'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    // dv and dv2 are declared as plain View, so they are stored directly with no castView step.
    view = finder.findRequiredView(source, R.id.dv, "field 'dv'");
    target.dv = view;
    view = finder.findRequiredView(source, R.id.current_price_tv, "field 'currentPriceTv'");
    target.currentPriceTv = finder.castView(view, R.id.current_price_tv, "field 'currentPriceTv'");
    view = finder.findRequiredView(source, R.id.current_price_ll, "field 'currentPriceLl' and method 'onClick'");
    target.currentPriceLl = finder.castView(view, R.id.current_price_ll, "field 'currentPriceLl'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.dv2, "field 'dv2'");
    target.dv2 = view;
    view = finder.findRequiredView(source, R.id.current_unit_tv, "field 'currentUnitTv'");
    target.currentUnitTv = finder.castView(view, R.id.current_unit_tv, "field 'currentUnitTv'");
    view = finder.findRequiredView(source, R.id.unit_ll, "field 'unitLl' and method 'onClick'");
    target.unitLl = finder.castView(view, R.id.unit_ll, "field 'unitLl'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.arrow_down, "field 'arrowDown'");
    target.arrowDown = finder.castView(view, R.id.arrow_down, "field 'arrowDown'");
    view = finder.findRequiredView(source, R.id.supplier_select_rl, "field 'supplierSelectRl' and method 'onClick'");
    target.supplierSelectRl = finder.castView(view, R.id.supplier_select_rl, "field 'supplierSelectRl'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.supplier_tv, "field 'supplierTv'");
    target.supplierTv = finder.castView(view, R.id.supplier_tv, "field 'supplierTv'");
    // back_iv, close_ib, scan_iv and clear_iv have no field in the activity; each only gets a
    // click listener, which forwards to the same onClick.
    view = finder.findRequiredView(source, R.id.back_iv, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.close_ib, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.scan_iv, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.clear_iv, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
  }

  /**
   * Sets all thirteen view fields back to null so the activity no longer holds the views. The
   * click listeners set in bind are left on the views.
   */
  @Override public void unbind(T target) {
    target.inputEt = null;
    target.productNameTv = null;
    target.currentFlowQtyTv = null;
    target.currentFlowQtyLl = null;
    target.dv = null;
    target.currentPriceTv = null;
    target.currentPriceLl = null;
    target.dv2 = null;
    target.currentUnitTv = null;
    target.unitLl = null;
    target.arrowDown = null;
    target.supplierSelectRl = null;
    target.supplierTv = null;
  }
}
