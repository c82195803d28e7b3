/*
 * Fills a CheckProductAdapter.ViewHolder from its row view and empties it again. bind looks up six
 * views by id in the source view, casts each to its field's type and stores them in img, nameTv,
 * stockTv, originalStockTv, statusIv and rootLl. unbind sets the same six fields back to null, so
 * the holder no longer refers to the row's views.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

public class CheckProductAdapter$ViewHolder$$ViewBinder<T extends CheckProductAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field name when the layout lacks the id, so a field
    // is never left null after bind.
    view = finder.findRequiredView(source, R.id.img, "field 'img'");
    target.img = finder.castView(view, R.id.img, "field 'img'");
    view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.stock_tv, "field 'stockTv'");
    target.stockTv = finder.castView(view, R.id.stock_tv, "field 'stockTv'");
    view = finder.findRequiredView(source, R.id.original_stock_tv, "field 'originalStockTv'");
    target.originalStockTv = finder.castView(view, R.id.original_stock_tv, "field 'originalStockTv'");
    view = finder.findRequiredView(source, R.id.status_iv, "field 'statusIv'");
    target.statusIv = finder.castView(view, R.id.status_iv, "field 'statusIv'");
    view = finder.findRequiredView(source, R.id.root_ll, "field 'rootLl'");
    target.rootLl = finder.castView(view, R.id.root_ll, "field 'rootLl'");
  }

  @Override
  public void unbind(T target) {
    target.img = null;
    target.nameTv = null;
    target.stockTv = null;
    target.originalStockTv = null;
    target.statusIv = null;
    target.rootLl = null;
  }
}
