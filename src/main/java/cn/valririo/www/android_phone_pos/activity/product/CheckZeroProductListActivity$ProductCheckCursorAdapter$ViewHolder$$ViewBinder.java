/*
 * Binds one list row's three text views (name, original stock and new stock) into a row holder.
 * bind fails on any missing id, and unbind nulls the same three fields.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

public class CheckZeroProductListActivity$ProductCheckCursorAdapter$ViewHolder$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.product.CheckZeroProductListActivity.ProductCheckCursorAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * The source is the inflated row view that the holder's constructor passes in, so the ids are
   * looked up only inside that one row.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.original_stock_tv, "field 'originalStockTv'");
    target.originalStockTv = finder.castView(view, R.id.original_stock_tv, "field 'originalStockTv'");
    view = finder.findRequiredView(source, R.id.stock_tv, "field 'stockTv'");
    target.stockTv = finder.castView(view, R.id.stock_tv, "field 'stockTv'");
  }

  @Override public void unbind(T target) {
    target.nameTv = null;
    target.originalStockTv = null;
    target.stockTv = null;
  }
}
