/*
 * Binds the dialog's text view and two buttons from the given source into UpdateDialog's fields,
 * and routes clicks on both buttons to the one onClick, which tells them apart by view id. Each
 * listener is a DebouncingOnClickListener, which ignores repeat taps that arrive before the main
 * thread re-enables clicks.
 */
package cn.valririo.www.android_phone_pos.activity.loginout;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class UpdateDialog$$ViewBinder<T extends UpdateDialog> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.updateTv = finder.castView((android.widget.TextView) finder.findRequiredView(source, R.id.update_tv, "field 'updateTv'"), R.id.update_tv, "field 'updateTv'");
    // The one variable is reused, so each listener goes on the view found just before it.
    View view;
    view = finder.findRequiredView(source, R.id.cancel_btn, "field 'cancelBtn' and method 'onClick'");
    target.cancelBtn = finder.castView(view, R.id.cancel_btn, "field 'cancelBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.ok_btn, "field 'okBtn' and method 'onClick'");
    target.okBtn = finder.castView(view, R.id.ok_btn, "field 'okBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the fields are cleared, and the click listeners remain on the views.
    target.updateTv = null;
    target.cancelBtn = null;
    target.okBtn = null;
  }
}
