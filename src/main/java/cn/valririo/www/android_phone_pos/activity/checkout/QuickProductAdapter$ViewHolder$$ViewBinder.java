/*
 * Connects each widget field of the quick-product row holder to its view in an inflated layout,
 * and later clears those fields. bind looks up each view by resource id in source and casts it to
 * the field's declared type. unbind sets all thirteen fields back to null. ButterKnife reaches
 * these methods through the ButterKnife.bind call in the holder's constructor, by the
 * generated-class naming convention that ButterKnife uses.
 */
package cn.valririo.www.android_phone_pos.activity.checkout;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

public class QuickProductAdapter$ViewHolder$$ViewBinder<T extends QuickProductAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws when an id is absent from the layout, and its message names the field.
   * A layout that lacks any of these ids therefore fails at binding time instead of leaving a
   * field null.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.price_tv, "field 'priceTv'");
    target.priceTv = finder.castView(view, R.id.price_tv, "field 'priceTv'");
    view = finder.findRequiredView(source, R.id.subtract_iv, "field 'subtractIv'");
    target.subtractIv = finder.castView(view, R.id.subtract_iv, "field 'subtractIv'");
    view = finder.findRequiredView(source, R.id.qty_ll, "field 'qtyLl'");
    target.qtyLl = finder.castView(view, R.id.qty_ll, "field 'qtyLl'");
    view = finder.findRequiredView(source, R.id.qty_et, "field 'qtyEt'");
    target.qtyEt = finder.castView(view, R.id.qty_et, "field 'qtyEt'");
    view = finder.findRequiredView(source, R.id.add_iv, "field 'addIv'");
    target.addIv = finder.castView(view, R.id.add_iv, "field 'addIv'");
    view = finder.findRequiredView(source, R.id.discount_tv, "field 'discountTv'");
    target.discountTv = finder.castView(view, R.id.discount_tv, "field 'discountTv'");
    view = finder.findRequiredView(source, R.id.attrs_tv, "field 'attrsTv'");
    target.attrsTv = finder.castView(view, R.id.attrs_tv, "field 'attrsTv'");
    view = finder.findRequiredView(source, R.id.group_product_ls, "field 'groupProductLs'");
    target.groupProductLs = finder.castView(view, R.id.group_product_ls, "field 'groupProductLs'");
    view = finder.findRequiredView(source, R.id.ext_ll, "field 'extLl'");
    target.extLl = finder.castView(view, R.id.ext_ll, "field 'extLl'");
    view = finder.findRequiredView(source, R.id.group_qty_ll, "field 'groupQtyLl'");
    target.groupQtyLl = finder.castView(view, R.id.group_qty_ll, "field 'groupQtyLl'");
    view = finder.findRequiredView(source, R.id.group_qty_et, "field 'groupQtyEt'");
    target.groupQtyEt = finder.castView(view, R.id.group_qty_et, "field 'groupQtyEt'");
    view = finder.findRequiredView(source, R.id.del_iv, "field 'delIv'");
    target.delIv = finder.castView(view, R.id.del_iv, "field 'delIv'");
  }

  /**
   * Nulls every bound field so the holder stops referencing the row's views. The holder's
   * boundGroupProduct is not touched here.
   */
  @Override public void unbind(T target) {
    target.nameTv = null;
    target.priceTv = null;
    target.subtractIv = null;
    target.qtyLl = null;
    target.qtyEt = null;
    target.addIv = null;
    target.discountTv = null;
    target.attrsTv = null;
    target.groupProductLs = null;
    target.extLl = null;
    target.groupQtyLl = null;
    target.groupQtyEt = null;
    target.delIv = null;
  }
}
