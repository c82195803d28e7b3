/*
 * Connects PopBackPassProductActivity's ten annotated fields to the views in its inflated layout.
 * It also hooks the close button, the guider, remark and print rows and the OK button to the
 * activity's onClick. bind finds each required view by id, casts it to the type of its field and
 * assigns it. Where a click handler is needed, it adds a debouncing listener that ignores rapid
 * repeat taps. unbind sets every field back to null.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class PopBackPassProductActivity$$ViewBinder<T extends PopBackPassProductActivity> implements ButterKnife.ViewBinder<T> {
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
    // The currency symbol, the remaining balance and the guider name are display only, so they get
    // no listener.
    target.symbolTv = finder.castView(finder.findRequiredView(source, R.id.symbol_tv, "field 'symbolTv'"), R.id.symbol_tv, "field 'symbolTv'");
    target.remainBalanceTv = finder.castView(finder.findRequiredView(source, R.id.remain_balance_tv, "field 'remainBalanceTv'"), R.id.remain_balance_tv, "field 'remainBalanceTv'");
    target.guiderTv = finder.castView(finder.findRequiredView(source, R.id.guider_tv, "field 'guiderTv'"), R.id.guider_tv, "field 'guiderTv'");
    // The whole guider row takes the click, not just its text. onClick opens the guider picker
    // from it.
    view = finder.findRequiredView(source, R.id.guider_ll, "field 'guiderLl' and method 'onClick'");
    target.guiderLl = finder.castView(view, R.id.guider_ll, "field 'guiderLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.remarkTv = finder.castView(finder.findRequiredView(source, R.id.remark_tv, "field 'remarkTv'"), R.id.remark_tv, "field 'remarkTv'");
    // The remark row also forwards to onClick, which opens the remark input.
    view = finder.findRequiredView(source, R.id.remark_ll, "field 'remarkLl' and method 'onClick'");
    target.remarkLl = finder.castView(view, R.id.remark_ll, "field 'remarkLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The checkbox gets no listener of its own. The print row's handler toggles it with
    // performClick.
    target.printCb = finder.castView(finder.findRequiredView(source, R.id.print_cb, "field 'printCb'"), R.id.print_cb, "field 'printCb'");
    view = finder.findRequiredView(source, R.id.print_ll, "field 'printLl' and method 'onClick'");
    target.printLl = finder.castView(view, R.id.print_ll, "field 'printLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The activity declares okBtn as a TextView, and castView casts the found view to that type.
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
    // All ten fields are cleared, so the activity no longer holds any view after unbind.
    target.closeIb = null;
    target.symbolTv = null;
    target.remainBalanceTv = null;
    target.guiderTv = null;
    target.guiderLl = null;
    target.remarkTv = null;
    target.remarkLl = null;
    target.printCb = null;
    target.printLl = null;
    target.okBtn = null;
  }
}
