/*
 * Fills the four views of one category row in CtgCheckCtgRangeActivity's list, the name, the
 * counted number, the total quantity and the arrow icon, from a row view, and nulls them in
 * unbind. Each id is required: findRequiredView throws when a view is missing and names the field
 * in the message, and castView converts the view to the field's type.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

public class CtgCheckCtgRangeActivity$StaticAdapter$ViewHolder$$ViewBinder<T extends CtgCheckCtgRangeActivity.StaticAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The source here is the inflated row view that the holder's constructor passes in.
    view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.checked_tv, "field 'checkedTv'");
    target.checkedTv = finder.castView(view, R.id.checked_tv, "field 'checkedTv'");
    view = finder.findRequiredView(source, R.id.qty_tv, "field 'qtyTv'");
    target.qtyTv = finder.castView(view, R.id.qty_tv, "field 'qtyTv'");
    view = finder.findRequiredView(source, R.id.arrow_iv, "field 'arrowIv'");
    target.arrowIv = finder.castView(view, R.id.arrow_iv, "field 'arrowIv'");
  }

  @Override public void unbind(T target) {
    target.nameTv = null;
    target.checkedTv = null;
    target.qtyTv = null;
    target.arrowIv = null;
  }
}
