/*
 * Connects the discard popup's layout to PopProductDiscardActivity. bind looks up each required
 * view by id in source, casts it to the field's type and stores it on target. Three of those views
 * also get a debounced click listener that forwards to target.onClick. unbind clears the same nine
 * fields, so the activity keeps no view references after teardown. bind must run after the layout
 * is inflated, which the activity ensures by calling ButterKnife.bind right after setContentView.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

import me.grantland.widget.AutofitTextView;

public class PopProductDiscardActivity$$ViewBinder<T extends PopProductDiscardActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.barcode_tv, "field 'barcodeTV'");
    target.barcodeTV = finder.castView(view, R.id.barcode_tv, "field 'barcodeTV'");
    view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
    // The debouncing listener filters rapid repeat clicks before forwarding, so a quick double tap
    // on the quantity row reaches onClick once.
    view = finder.findRequiredView(source, R.id.discard_qty_ll, "field 'discardQtyLl' and method 'onClick'");
    target.discardQtyLl = finder.castView(view, R.id.discard_qty_ll, "field 'discardQtyLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.discard_qty_tv, "field 'discardQtyTv'");
    target.discardQtyTv = finder.castView(view, R.id.discard_qty_tv, "field 'discardQtyTv'");
    view = finder.findRequiredView(source, R.id.discard_reason_ll, "field 'discardReasonLl' and method 'onClick'");
    target.discardReasonLl = finder.castView(view, R.id.discard_reason_ll, "field 'discardReasonLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.discard_reason_tv, "field 'discardReasonTv'");
    target.discardReasonTv = finder.castView(view, R.id.discard_reason_tv, "field 'discardReasonTv'");
    view = finder.findRequiredView(source, R.id.arrow_down, "field 'arrowDown'");
    target.arrowDown = finder.castView(view, R.id.arrow_down, "field 'arrowDown'");
    view = finder.findRequiredView(source, R.id.keyboard_fl, "field 'keyboardFl'");
    target.keyboardFl = finder.castView(view, R.id.keyboard_fl, "field 'keyboardFl'");
    // dv stays a plain View, so no cast is needed, but findRequiredView still fails if the id is
    // absent from the layout.
    view = finder.findRequiredView(source, R.id.dv, "field 'dv'");
    target.dv = view;
    // close_ib only gets a listener and no field, which is why unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.close_ib, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.barcodeTV = null;
    target.nameTv = null;
    target.discardQtyLl = null;
    target.discardQtyTv = null;
    target.discardReasonLl = null;
    target.discardReasonTv = null;
    target.arrowDown = null;
    target.keyboardFl = null;
    target.dv = null;
  }
}
