/*
 * Connects the gift popup layout to PopProductGiftActivity. bind finds each required view by id in
 * source, casts it and stores it on target. close_ib and gift_qty_ll also get a debounced listener
 * that forwards to target.onClick. unbind nulls the six bound fields. bind needs the layout
 * already inflated, or findRequiredView fails on missing ids.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

import me.grantland.widget.AutofitTextView;

public class PopProductGiftActivity$$ViewBinder<T extends PopProductGiftActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.close_ib, "field 'closeIb' and method 'onClick'");
    target.closeIb = finder.castView(view, R.id.close_ib, "field 'closeIb'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // giftQtyTv gets no listener here. The activity's keyboard fragment writes into it.
    view = finder.findRequiredView(source, R.id.gift_qty_tv, "field 'giftQtyTv'");
    target.giftQtyTv = finder.castView(view, R.id.gift_qty_tv, "field 'giftQtyTv'");
    view = finder.findRequiredView(source, R.id.gift_qty_ll, "field 'giftQtyLl' and method 'onClick'");
    target.giftQtyLl = finder.castView(view, R.id.gift_qty_ll, "field 'giftQtyLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.keyboard_fl, "field 'keyboardFl'");
    target.keyboardFl = finder.castView(view, R.id.keyboard_fl, "field 'keyboardFl'");
    // Cast to LinearLayout, the type of the activity's rootRl field, so a different view type
    // under root_rl makes castView fail.
    view = finder.findRequiredView(source, R.id.root_rl, "field 'rootRl'");
    target.rootRl = finder.castView(view, R.id.root_rl, "field 'rootRl'");
  }

  @Override public void unbind(T target) {
    target.nameTv = null;
    target.closeIb = null;
    target.giftQtyTv = null;
    target.giftQtyLl = null;
    target.keyboardFl = null;
    target.rootRl = null;
  }
}
