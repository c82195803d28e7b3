/*
 * Binds the six view fields of FlowProductCursorAdapter's ViewHolder to views found by id in a
 * row: the five of the list adapter's holder plus extTv. It clears them again on unbind. Each id
 * is looked up with findRequiredView, which fails naming the quoted field when the layout lacks
 * it. The result is cast to the field's type.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

import com.android.volley.toolbox.NetworkImageView;

public class FlowProductCursorAdapter$ViewHolder$$ViewBinder<T extends FlowProductCursorAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.img, "field 'img'");
    target.img = finder.castView(view, R.id.img, "field 'img'");
    view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.stock_tv, "field 'stockTv'");
    target.stockTv = finder.castView(view, R.id.stock_tv, "field 'stockTv'");
    view = finder.findRequiredView(source, R.id.root_ll, "field 'rootLl'");
    target.rootLl = finder.castView(view, R.id.root_ll, "field 'rootLl'");
    view = finder.findRequiredView(source, R.id.qty_tv, "field 'qtyTv'");
    target.qtyTv = finder.castView(view, R.id.qty_tv, "field 'qtyTv'");
    // ext_tv must be present in the inflated row too, because this lookup is required, not
    // optional.
    view = finder.findRequiredView(source, R.id.ext_tv, "field 'extTv'");
    target.extTv = finder.castView(view, R.id.ext_tv, "field 'extTv'");
  }

  /**
   * Drops all six references so the holder stops holding the row's views.
   */
  @Override public void unbind(T target) {
    target.img = null;
    target.nameTv = null;
    target.stockTv = null;
    target.rootLl = null;
    target.qtyTv = null;
    target.extTv = null;
  }
}
