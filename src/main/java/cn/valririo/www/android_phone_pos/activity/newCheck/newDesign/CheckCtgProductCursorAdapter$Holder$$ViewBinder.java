/*
 * Connects each view field of the stock-check cursor adapter's Holder to its view in the row
 * layout, and disconnects them again. bind looks each id up in the source with findRequiredView
 * and casts it to the field's declared type with castView. unbind sets the same nine fields back
 * to null so the holder keeps no view references. The Holder constructor's call to
 * ButterKnife.bind is what leads to bind running.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

public class CheckCtgProductCursorAdapter$Holder$$ViewBinder<T extends CheckCtgProductCursorAdapter.Holder>
        implements ButterKnife.ViewBinder<T> {
  /**
   * The quoted field names in each call name the field in the error that ButterKnife raises when
   * an id is missing from the layout or its view has an incompatible type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.img, "field 'img'");
    target.img = finder.castView(view, R.id.img, "field 'img'");
    view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.ext_tv, "field 'extTv'");
    target.extTv = finder.castView(view, R.id.ext_tv, "field 'extTv'");
    view = finder.findRequiredView(source, R.id.checked_stock_tv, "field 'checkedStockTv'");
    target.checkedStockTv = finder.castView(view, R.id.checked_stock_tv, "field 'checkedStockTv'");
    view = finder.findRequiredView(source, R.id.original_stock_tv, "field 'originalStockTv'");
    target.originalStockTv = finder.castView(view, R.id.original_stock_tv, "field 'originalStockTv'");
    view = finder.findRequiredView(source, R.id.name_cnt_ll, "field 'nameCntLl'");
    target.nameCntLl = finder.castView(view, R.id.name_cnt_ll, "field 'nameCntLl'");
    view = finder.findRequiredView(source, R.id.status_iv, "field 'statusIv'");
    target.statusIv = finder.castView(view, R.id.status_iv, "field 'statusIv'");
    view = finder.findRequiredView(source, R.id.root_rl, "field 'rootRl'");
    target.rootRl = finder.castView(view, R.id.root_rl, "field 'rootRl'");
    view = finder.findRequiredView(source, R.id.barcode_tv, "field 'barcodeTv'");
    target.barcodeTv = finder.castView(view, R.id.barcode_tv, "field 'barcodeTv'");
  }

  /**
   * Clears exactly the fields that bind set, so both methods must be changed together when a bound
   * field is added or removed.
   */
  @Override public void unbind(T target) {
    target.img = null;
    target.nameTv = null;
    target.extTv = null;
    target.checkedStockTv = null;
    target.originalStockTv = null;
    target.nameCntLl = null;
    target.statusIv = null;
    target.rootRl = null;
    target.barcodeTv = null;
  }
}
