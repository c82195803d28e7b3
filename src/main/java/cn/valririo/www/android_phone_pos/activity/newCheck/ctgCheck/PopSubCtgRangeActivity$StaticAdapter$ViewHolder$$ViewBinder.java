/*
 * Fills the four row views of a StaticAdapter.ViewHolder from one inflated row. Each id is looked
 * up with findRequiredView, which fails when the view is absent, and then cast into its field;
 * unbind sets all four fields back to null.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

public class PopSubCtgRangeActivity$StaticAdapter$ViewHolder$$ViewBinder<T extends PopSubCtgRangeActivity.StaticAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description strings only name the field in the error raised when a lookup or cast fails.
    view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.checked_tv, "field 'checkedTv'");
    target.checkedTv = finder.castView(view, R.id.checked_tv, "field 'checkedTv'");
    view = finder.findRequiredView(source, R.id.qty_tv, "field 'qtyTv'");
    target.qtyTv = finder.castView(view, R.id.qty_tv, "field 'qtyTv'");
    view = finder.findRequiredView(source, R.id.arrow_iv, "field 'arrowIv'");
    target.arrowIv = finder.castView(view, R.id.arrow_iv, "field 'arrowIv'");
  }

  @Override
  public void unbind(T target) {
    target.nameTv = null;
    target.checkedTv = null;
    target.qtyTv = null;
    target.arrowIv = null;
  }
}
