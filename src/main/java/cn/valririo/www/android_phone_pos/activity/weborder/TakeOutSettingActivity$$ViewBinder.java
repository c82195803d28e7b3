/*
 * Binds TakeOutSettingActivity's checkbox fields to views found in the source and routes their
 * clicks to its onClick; unbind clears those fields again. Six boxes get a debounced click
 * listener, and two are bound as fields only, with no listener.
 */
package cn.valririo.www.android_phone_pos.activity.weborder;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

/**
 * The type parameter lets any subclass of the activity use this binder. Fields are assigned
 * directly, so they must stay non-private in TakeOutSettingActivity.
 */
public class TakeOutSettingActivity$$ViewBinder<T extends TakeOutSettingActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is absent, and the description string names the field and
    // method in that error.
    view = finder.findRequiredView(source, R.id.setting_auto_cb, "field 'settingAntuCb' and method 'onClick'");
    target.settingAntuCb = finder.castView(view, R.id.setting_auto_cb, "field 'settingAntuCb'");
    // DebouncingOnClickListener passes a click on to doClick only when no other debounced click is
    // pending, so a fast double tap is handled once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.receive_checkbox, "field 'receiveCb' and method 'onClick'");
    target.receiveCb = finder.castView(view, R.id.receive_checkbox, "field 'receiveCb'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.kds_checkbox, "field 'kdsCb' and method 'onClick'");
    target.kdsCb = finder.castView(view, R.id.kds_checkbox, "field 'kdsCb'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.delivery_checkbox, "field 'deliveryCb' and method 'onClick'");
    target.deliveryCb = finder.castView(view, R.id.delivery_checkbox, "field 'deliveryCb'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.checkout_checkbox, "field 'checkoutCb' and method 'onClick'");
    target.checkoutCb = finder.castView(view, R.id.checkout_checkbox, "field 'checkoutCb'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.takeout_setting_cb, "field 'takeoutSettingCb' and method 'onClick'");
    target.takeoutSettingCb = finder.castView(view, R.id.takeout_setting_cb, "field 'takeoutSettingCb'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // orderPromptCb and printReceiptCb get no listener: as plain CheckBoxes they toggle on their
    // own and are only read when the activity saves.
    view = finder.findRequiredView(source, R.id.order_prompt_cb, "field 'orderPromptCb'");
    target.orderPromptCb = finder.castView(view, R.id.order_prompt_cb, "field 'orderPromptCb'");
    view = finder.findRequiredView(source, R.id.print_receipt_cb, "field 'printReceiptCb'");
    target.printReceiptCb = finder.castView(view, R.id.print_receipt_cb, "field 'printReceiptCb'");
  }

  @Override
  public void unbind(T target) {
    // Clearing the fields stops the activity from holding on to its views after unbinding.
    target.settingAntuCb = null;
    target.receiveCb = null;
    target.kdsCb = null;
    target.deliveryCb = null;
    target.checkoutCb = null;
    target.takeoutSettingCb = null;
    target.orderPromptCb = null;
    target.printReceiptCb = null;
  }
}
