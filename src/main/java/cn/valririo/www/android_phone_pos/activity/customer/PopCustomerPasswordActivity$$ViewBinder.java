/*
 * Connects PopCustomerPasswordActivity's annotated views from its layout and sends clicks on the
 * close, cancel and OK buttons to its onClick. bind looks up each view, casts it and stores it,
 * adding a debouncing listener to the three buttons. unbind sets all five fields back to null.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class PopCustomerPasswordActivity$$ViewBinder<T extends PopCustomerPasswordActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.close_ib, "field 'closeIb' and method 'onClick'");
    target.closeIb = finder.castView(view, R.id.close_ib, "field 'closeIb'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The name label and password field only hold values, so they get no click listener.
    target.nameTv = finder.castView(finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'"), R.id.name_tv, "field 'nameTv'");
    // The activity declares passwordTv as an EditText, and castView casts the found view to that
    // type.
    target.passwordTv = finder.castView(finder.findRequiredView(source, R.id.password_tv, "field 'passwordTv'"), R.id.password_tv, "field 'passwordTv'");
    // Cancel shares onClick with close, where both end with RESULT_CANCELED.
    view = finder.findRequiredView(source, R.id.cancel_btn, "field 'cancelBtn' and method 'onClick'");
    target.cancelBtn = finder.castView(view, R.id.cancel_btn, "field 'cancelBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ok_btn, "field 'okBtn' and method 'onClick'");
    target.okBtn = finder.castView(view, R.id.ok_btn, "field 'okBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Clearing the fields releases the activity's references to its views.
    target.closeIb = null;
    target.nameTv = null;
    target.passwordTv = null;
    target.cancelBtn = null;
    target.okBtn = null;
  }
}
