/*
 * Connects LackCtgProductCursorAdapter's Holder to its nine row views through ButterKnife. bind
 * looks up each view by id and stores it in the matching holder field, and unbind sets those
 * fields back to null. The Holder constructor runs bind through ButterKnife.bind, so the fields
 * are ready before bindView or bindProduct use them.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

import com.android.volley.toolbox.NetworkImageView;

public class LackCtgProductCursorAdapter$Holder$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.LackCtgProductCursorAdapter.Holder> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required, so adapter_lack_ctg_product must contain all nine ids; a missing id
   * fails with the quoted field name. img must be a NetworkImageView, since castView converts to
   * that type and loadCoverImage sets image urls on it.
   */
  @Override  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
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
    view = finder.findRequiredView(source, R.id.new_stock_tv, "field 'newStockTv'");
    target.newStockTv = finder.castView(view, R.id.new_stock_tv, "field 'newStockTv'");
    view = finder.findRequiredView(source, R.id.root_rl, "field 'rootRl'");
    target.rootRl = finder.castView(view, R.id.root_rl, "field 'rootRl'");
    view = finder.findRequiredView(source, R.id.barcode_tv, "field 'barcodeTv'");
    target.barcodeTv = finder.castView(view, R.id.barcode_tv, "field 'barcodeTv'");
  }

  /**
   * Clears exactly the fields bind set; the holder's product field is left as it was.
   */
  @Override  public void unbind(T target) {
    target.img = null;
    target.nameTv = null;
    target.extTv = null;
    target.checkedStockTv = null;
    target.originalStockTv = null;
    target.nameCntLl = null;
    target.newStockTv = null;
    target.rootRl = null;
    target.barcodeTv = null;
  }
}
