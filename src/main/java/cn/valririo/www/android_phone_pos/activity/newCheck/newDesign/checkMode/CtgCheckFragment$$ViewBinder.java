/*
 * Binds the four view fields of a CtgCheckFragment to views in its layout by resource id, and
 * clears them again. bind looks up each required view with the finder and casts it to the field's
 * type. unbind sets the same four fields to null, so the fragment keeps no view references after
 * its view is gone.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.checkMode;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

public class CtgCheckFragment$$ViewBinder<T extends CtgCheckFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted string names the field in the error ButterKnife raises when the id is missing
    // from the layout.
    view = finder.findRequiredView(source, R.id.ctg_ls, "field 'ctgLs'");
    target.ctgLs = finder.castView(view, R.id.ctg_ls, "field 'ctgLs'");
    view = finder.findRequiredView(source, R.id.ctg_ll, "field 'ctgLl'");
    target.ctgLl = finder.castView(view, R.id.ctg_ll, "field 'ctgLl'");
    view = finder.findRequiredView(source, R.id.product_ls_header_tv, "field 'productLsHeaderTv'");
    target.productLsHeaderTv = finder.castView(view, R.id.product_ls_header_tv, "field 'productLsHeaderTv'");
    view = finder.findRequiredView(source, R.id.product_ls, "field 'productLs'");
    target.productLs = finder.castView(view, R.id.product_ls, "field 'productLs'");
  }

  @Override
  public void unbind(T target) {
    target.ctgLs = null;
    target.ctgLl = null;
    target.productLsHeaderTv = null;
    target.productLs = null;
  }
}
