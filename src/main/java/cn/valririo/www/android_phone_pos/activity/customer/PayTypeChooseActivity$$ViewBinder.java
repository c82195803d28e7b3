/*
 * Connects PayTypeChooseActivity's annotated fields to the views in its inflated layout and sends
 * clicks on the close and back buttons to the activity's onClick. bind finds each required view by
 * id, casts it to the field's type and stores it in the field. unbind clears the same three
 * fields.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class PayTypeChooseActivity$$ViewBinder<T extends PayTypeChooseActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.close_ib, "field 'closeIb' and method 'onClick'");
    target.closeIb = finder.castView(view, R.id.close_ib, "field 'closeIb'");
    // The debouncing listener drops a rapid repeat click, so one tap reaches onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The list gets no click listener here; onCreate sets its item click handling.
    target.payTypeLs = finder.castView(finder.findRequiredView(source, R.id.pay_type_ls, "field 'payTypeLs'"), R.id.pay_type_ls, "field 'payTypeLs'");
    view = finder.findRequiredView(source, R.id.back_ib, "field 'back_ib' and method 'onClick'");
    target.back_ib = finder.castView(view, R.id.back_ib, "field 'back_ib'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.closeIb = null;
    target.payTypeLs = null;
    target.back_ib = null;
  }
}
