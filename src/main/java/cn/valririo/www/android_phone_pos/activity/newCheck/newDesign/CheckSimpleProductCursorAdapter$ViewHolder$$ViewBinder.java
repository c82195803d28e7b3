/*
 * Connects the check-list row holder to its seven layout views through ButterKnife. bind stores
 * each view in the matching holder field, and unbind clears the same fields. The holder's
 * constructor runs bind through ButterKnife.bind before the adapter uses any field.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

public class CheckSimpleProductCursorAdapter$ViewHolder$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.CheckSimpleProductCursorAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Every view is required: findRequiredView fails with the quoted field description if the layout
   * lacks that id. So any layout given through setLayoutId must hold all seven ids, each of the
   * type castView converts to.
   */
  @Override  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.ext_tv, "field 'extTv'");
    target.extTv = finder.castView(view, R.id.ext_tv, "field 'extTv'");
    view = finder.findRequiredView(source, R.id.barcode_tv, "field 'barcodeTv'");
    target.barcodeTv = finder.castView(view, R.id.barcode_tv, "field 'barcodeTv'");
    view = finder.findRequiredView(source, R.id.name_cnt_ll, "field 'nameCntLl'");
    target.nameCntLl = finder.castView(view, R.id.name_cnt_ll, "field 'nameCntLl'");
    view = finder.findRequiredView(source, R.id.checked_stock_tv, "field 'checkedStockTv'");
    target.checkedStockTv = finder.castView(view, R.id.checked_stock_tv, "field 'checkedStockTv'");
    view = finder.findRequiredView(source, R.id.original_stock_tv, "field 'originalStockTv'");
    target.originalStockTv = finder.castView(view, R.id.original_stock_tv, "field 'originalStockTv'");
    view = finder.findRequiredView(source, R.id.root_rl, "field 'rootRl'");
    target.rootRl = finder.castView(view, R.id.root_rl, "field 'rootRl'");
  }

  /**
   * Nulls exactly the fields bind filled; the holder must be bound again before further use.
   */
  @Override  public void unbind(T target) {
    target.nameTv = null;
    target.extTv = null;
    target.barcodeTv = null;
    target.nameCntLl = null;
    target.checkedStockTv = null;
    target.originalStockTv = null;
    target.rootRl = null;
  }
}
