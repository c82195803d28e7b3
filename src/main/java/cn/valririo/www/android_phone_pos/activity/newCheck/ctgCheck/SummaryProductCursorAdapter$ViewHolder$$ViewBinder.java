/*
 * Binds the row views of the summary product list's ViewHolder. bind looks up each of seven views
 * by resource id in the source and casts it into the matching holder field. unbind sets the same
 * seven fields back to null. The text passed with each lookup names the field, for the error
 * raised when a view is missing.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

public class SummaryProductCursorAdapter$ViewHolder$$ViewBinder<T extends SummaryProductCursorAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Every lookup is required, so any row layout used with this holder must contain all seven
    // ids.
    view = finder.findRequiredView(source, R.id.barcode_tv, "field 'barcodeTv'");
    target.barcodeTv = finder.castView(view, R.id.barcode_tv, "field 'barcodeTv'");
    view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
    // The stockTv field is filled from the checked_stock_tv view, not from a view with a stock_tv
    // id.
    view = finder.findRequiredView(source, R.id.checked_stock_tv, "field 'stockTv'");
    target.stockTv = finder.castView(view, R.id.checked_stock_tv, "field 'stockTv'");
    view = finder.findRequiredView(source, R.id.ext_tv, "field 'extTv'");
    target.extTv = finder.castView(view, R.id.ext_tv, "field 'extTv'");
    view = finder.findRequiredView(source, R.id.original_stock_tv, "field 'originalStockTv'");
    target.originalStockTv = finder.castView(view, R.id.original_stock_tv, "field 'originalStockTv'");
    view = finder.findRequiredView(source, R.id.batch_no_tv, "field 'batch_no_tv'");
    target.batch_no_tv = finder.castView(view, R.id.batch_no_tv, "field 'batch_no_tv'");
    view = finder.findRequiredView(source, R.id.batch_arrow_iv, "field 'batch_arrow_iv'");
    target.batch_arrow_iv = finder.castView(view, R.id.batch_arrow_iv, "field 'batch_arrow_iv'");
  }

  /**
   * Clears exactly the fields that bind assigned, so the holder stops referencing the row's views.
   */
  @Override public void unbind(T target) {
    target.barcodeTv = null;
    target.nameTv = null;
    target.stockTv = null;
    target.extTv = null;
    target.originalStockTv = null;
    target.batch_no_tv = null;
    target.batch_arrow_iv = null;
  }
}
