/*
 * Connects the shopping-card screen's views and button to the activity. bind looks up each
 * required view by id in the source, casts it to its field's type and stores it on the target. It
 * also gives the ok button a click listener that calls target.onClick(). unbind clears the same
 * five fields.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

import me.grantland.widget.AutofitTextView;

public class ShoppingCardActivity$$ViewBinder<T extends ShoppingCardActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted description names the field, so a missing view or wrong type is reported in terms
    // of the field being filled.
    view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
    target.leftIv = finder.<ImageView>castView(view, R.id.left_iv, "field 'leftIv'");
    view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = finder.<AutofitTextView>castView(view, R.id.title_tv, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.right_tv, "field 'rightTv'");
    target.rightTv = finder.<TextView>castView(view, R.id.right_tv, "field 'rightTv'");
    view = finder.findRequiredView(source, R.id.card_ls, "field 'cardLs'");
    target.cardLs = finder.<ListView>castView(view, R.id.card_ls, "field 'cardLs'");
    // One view serves both a field and the click method, so the description names both.
    view = finder.findRequiredView(source, R.id.ok_btn, "field 'okBtn' and method 'onClick'");
    target.okBtn = finder.<TextView>castView(view, R.id.ok_btn, "field 'okBtn'");
    // DebouncingOnClickListener drops a second click that arrives before the first has been
    // handled, so a double tap calls onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  /**
   * Only the field references are cleared; the click listener set in bind stays on the button
   * view.
   */
  @Override public void unbind(T target) {
    target.leftIv = null;
    target.titleTv = null;
    target.rightTv = null;
    target.cardLs = null;
    target.okBtn = null;
  }
}
