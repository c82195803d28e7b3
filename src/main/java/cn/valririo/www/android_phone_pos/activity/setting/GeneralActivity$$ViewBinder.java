/*
 * Wires GeneralActivity's layout views into its fields and routes clicks to it. bind looks up each
 * view by id in source and casts it into the matching field. It attaches a debouncing click
 * listener to the four rows that forward to target.onClick. unbind later nulls the same fields.
 * bind must run after the layout is set, because every lookup here is required.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class GeneralActivity$$ViewBinder<T extends GeneralActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup, so each listener below is attached to the view found
    // just before it.
    View view;
    // findRequiredView throws when the id is absent from source, and the quoted text names the
    // field in the error message. castView then casts to the field's declared type, so a layout
    // widget of another class also fails here.
    view = finder.findRequiredView(source, R.id.use_receipt_remarks_cb, "field 'useReceiptRemarksCb'");
    target.useReceiptRemarksCb = finder.castView(view, R.id.use_receipt_remarks_cb, "field 'useReceiptRemarksCb'");
    view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
    target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
    view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.right_iv, "field 'rightIv'");
    target.rightIv = finder.castView(view, R.id.right_iv, "field 'rightIv'");
    view = finder.findRequiredView(source, R.id.customer_use_m1_card_cb, "field 'customerUseM1CardCb'");
    target.customerUseM1CardCb = finder.castView(view, R.id.customer_use_m1_card_cb, "field 'customerUseM1CardCb'");
    view = finder.findRequiredView(source, R.id.customer_use_m1_card_ll, "field 'customerUseM1CardLl'");
    target.customerUseM1CardLl = finder.castView(view, R.id.customer_use_m1_card_ll, "field 'customerUseM1CardLl'");
    view = finder.findRequiredView(source, R.id.payment_tv, "field 'paymentTv'");
    target.paymentTv = finder.castView(view, R.id.payment_tv, "field 'paymentTv'");
    // paymentLl gets both a field and a click listener. The debouncing listener ignores a repeat
    // tap that arrives before the next frame, so one quick double tap reaches onClick once.
    view = finder.findRequiredView(source, R.id.payment_ll, "field 'paymentLl' and method 'onClick'");
    target.paymentLl = finder.castView(view, R.id.payment_ll, "field 'paymentLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.notify_interval_tv, "field 'notifyIntervalTv'");
    target.notifyIntervalTv = finder.castView(view, R.id.notify_interval_tv, "field 'notifyIntervalTv'");
    view = finder.findRequiredView(source, R.id.check_mode_ll, "field 'checkModeLl' and method 'onClick'");
    target.checkModeLl = finder.castView(view, R.id.check_mode_ll, "field 'checkModeLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.check_mode_tv, "field 'checkModeTv'");
    target.checkModeTv = finder.castView(view, R.id.check_mode_tv, "field 'checkModeTv'");
    view = finder.findRequiredView(source, R.id.combine_cb, "field 'combineCb'");
    target.combineCb = finder.castView(view, R.id.combine_cb, "field 'combineCb'");
    view = finder.findRequiredView(source, R.id.guider_notice_cb, "field 'guiderNoticeCb'");
    target.guiderNoticeCb = finder.castView(view, R.id.guider_notice_cb, "field 'guiderNoticeCb'");
    view = finder.findRequiredView(source, R.id.currency_symbol_tv, "field 'currencySymbolTv'");
    target.currencySymbolTv = finder.castView(view, R.id.currency_symbol_tv, "field 'currencySymbolTv'");
    // notify_interval_ll and currency_symbol_ll have no field. They are looked up only to attach
    // the click listener, but they are still required in the layout.
    view = finder.findRequiredView(source, R.id.notify_interval_ll, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.currency_symbol_ll, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Clears exactly the fourteen fields set in bind and leaves the click listeners on the views.
   * The two listener-only rows have no field to clear.
   */
  @Override
  public void unbind(T target) {
    target.useReceiptRemarksCb = null;
    target.leftIv = null;
    target.titleTv = null;
    target.rightIv = null;
    target.customerUseM1CardCb = null;
    target.customerUseM1CardLl = null;
    target.paymentTv = null;
    target.paymentLl = null;
    target.notifyIntervalTv = null;
    target.checkModeLl = null;
    target.checkModeTv = null;
    target.combineCb = null;
    target.guiderNoticeCb = null;
    target.currencySymbolTv = null;
  }
}
