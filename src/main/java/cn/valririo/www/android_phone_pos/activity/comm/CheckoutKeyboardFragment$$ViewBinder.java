/*
 * Wires the checkout keypad fragment's layout to its fields. bind looks up each of the fourteen
 * keys by resource id, stores it on the target and forwards its clicks to the target's single
 * onClick. It then looks up the two container layouts without attaching any listener. unbind sets
 * all sixteen fields back to null, so it pairs with bind and must follow it.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

/**
 * The bound T extends CheckoutKeyboardFragment lets one binder serve the fragment and any
 * subclass, writing straight into its package-visible fields.
 */
public class CheckoutKeyboardFragment$$ViewBinder<T extends CheckoutKeyboardFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // view is reused for every lookup, so each key's setOnClickListener must stay right after that
    // key's own findRequiredView.
    View view;
    // findRequiredView fails, naming this description, if num_1 is absent from the source layout;
    // every key here must exist in it.
    view = finder.findRequiredView(source, R.id.num_1, "field 'num1' and method 'onClick'");
    // castView converts to the field's declared type, so the view under num_1 must be a Button, as
    // num1 is declared.
    target.num1 = finder.castView(view, R.id.num_1, "field 'num1'");
    // DebouncingOnClickListener filters rapid repeated clicks before it calls doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Every key forwards to the same onClick, which tells keys apart by the clicked view's id.
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.num_4, "field 'num4' and method 'onClick'");
    target.num4 = finder.castView(view, R.id.num_4, "field 'num4'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.num_7, "field 'num7' and method 'onClick'");
    target.num7 = finder.castView(view, R.id.num_7, "field 'num7'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.num_00, "field 'num00' and method 'onClick'");
    target.num00 = finder.castView(view, R.id.num_00, "field 'num00'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.num_2, "field 'num2' and method 'onClick'");
    target.num2 = finder.castView(view, R.id.num_2, "field 'num2'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.num_5, "field 'num5' and method 'onClick'");
    target.num5 = finder.castView(view, R.id.num_5, "field 'num5'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.num_8, "field 'num8' and method 'onClick'");
    target.num8 = finder.castView(view, R.id.num_8, "field 'num8'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.num_0, "field 'num0' and method 'onClick'");
    target.num0 = finder.castView(view, R.id.num_0, "field 'num0'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.num_3, "field 'num3' and method 'onClick'");
    target.num3 = finder.castView(view, R.id.num_3, "field 'num3'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.num_6, "field 'num6' and method 'onClick'");
    target.num6 = finder.castView(view, R.id.num_6, "field 'num6'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.num_9, "field 'num9' and method 'onClick'");
    target.num9 = finder.castView(view, R.id.num_9, "field 'num9'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.num_dot, "field 'numDot' and method 'onClick'");
    target.numDot = finder.castView(view, R.id.num_dot, "field 'numDot'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // numDel is declared as an ImageButton, so this castView yields an ImageButton, while the
    // other keys are Buttons.
    view = finder.findRequiredView(source, R.id.num_del, "field 'numDel' and method 'onClick'");
    target.numDel = finder.castView(view, R.id.num_del, "field 'numDel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The OK button goes through the same onClick as the digits, so confirming is reported the
    // same way as a key press.
    view = finder.findRequiredView(source, R.id.ok_btn, "field 'okBtn' and method 'onClick'");
    target.okBtn = finder.castView(view, R.id.ok_btn, "field 'okBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The two containers get no click handler; they are bound only so disableKeypad and
    // enableKeypad can toggle them.
    view = finder.findRequiredView(source, R.id.keyboard_bg_ll, "field 'keyboardBg'");
    target.keyboardBg = finder.castView(view, R.id.keyboard_bg_ll, "field 'keyboardBg'");
    view = finder.findRequiredView(source, R.id.num_pad_ll, "field 'numPadLl'");
    target.numPadLl = finder.castView(view, R.id.num_pad_ll, "field 'numPadLl'");
  }

  /**
   * Nulls every field that bind set; after this, a call such as disableKeypad on the fragment
   * dereferences null fields.
   */
  @Override
  public void unbind(T target) {
    target.num1 = null;
    target.num4 = null;
    target.num7 = null;
    target.num00 = null;
    target.num2 = null;
    target.num5 = null;
    target.num8 = null;
    target.num0 = null;
    target.num3 = null;
    target.num6 = null;
    target.num9 = null;
    target.numDot = null;
    target.numDel = null;
    target.okBtn = null;
    target.keyboardBg = null;
    target.numPadLl = null;
  }
}
