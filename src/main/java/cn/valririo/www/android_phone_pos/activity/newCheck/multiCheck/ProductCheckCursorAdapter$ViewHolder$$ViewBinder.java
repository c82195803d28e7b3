/*
 * Binds the seven views of one product row to a ProductCheckCursorAdapter.ViewHolder by layout id,
 * casting each to its field type. bind runs once from the holder's constructor, and unbind nulls
 * the same fields.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.multiCheck;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

public class ProductCheckCursorAdapter$ViewHolder$$ViewBinder<T extends ProductCheckCursorAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.barcode_tv, "field 'barcodeTv'");
    target.barcodeTv = finder.castView(view, R.id.barcode_tv, "field 'barcodeTv'");
    view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
    // The stockTv field is bound to the checked_stock_tv id, so the field name and the id differ.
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
