/*
 * Binds the name text, visibility icon and drag handle of one payment row holder, routes clicks on
 * the visibility icon to the holder's onClick, and on unbind nulls the three fields.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class PaymentConfigActivity$PaymentConfigAdapter$ViewHolder$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.setting.PaymentConfigActivity.PaymentConfigAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.visibility_iv, "field 'visibilityIv' and method 'onClick'");
    target.visibilityIv = finder.castView(view, R.id.visibility_iv, "field 'visibilityIv'");
    // The debouncing listener drops clicks that arrive in quick succession, so a rapid double tap
    // toggles the row once rather than twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.drag_iv, "field 'dragIv'");
    target.dragIv = finder.castView(view, R.id.drag_iv, "field 'dragIv'");
  }

  @Override
  public void unbind(T target) {
    // Only the fields are cleared here; the click listener stays attached to the view.
    target.nameTv = null;
    target.visibilityIv = null;
    target.dragIv = null;
  }
}
