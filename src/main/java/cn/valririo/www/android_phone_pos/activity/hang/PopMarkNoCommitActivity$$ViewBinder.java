/*
 * Binds every view field of the hold-dialog activity and routes clicks to it. bind looks each view
 * up by resource id, casts it into the matching field and attaches click listeners. The cancel
 * button and the guider, remark and prepare rows all call the activity's single onClick. Because
 * every lookup is required, the layout must contain all twelve ids. unbind clears the same twelve
 * fields.
 */
package cn.valririo.www.android_phone_pos.activity.hang;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

/**
 * View binding for {@link PopMarkNoCommitActivity}.
 */
public class PopMarkNoCommitActivity$$ViewBinder<T extends PopMarkNoCommitActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    // Reused for each view that needs both a field and a click listener, so the listener goes on
    // the same instance that was stored.
    View view;
    // The description string only names the field in the error raised when the id is missing or
    // the view has the wrong type.
    target.nameTv = finder.castView(finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'"), R.id.name_tv, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.cancel_btn, "field 'cancelBtn' and method 'onClick'");
    target.cancelBtn = finder.castView(view, R.id.cancel_btn, "field 'cancelBtn'");
    // The debouncing listener drops a click that arrives right after another one, so a double tap
    // cannot finish the dialog twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.markNoTv = finder.castView(finder.findRequiredView(source, R.id.mark_no_tv, "field 'markNoTv'"), R.id.mark_no_tv, "field 'markNoTv'");
    target.markNoLl = finder.castView(finder.findRequiredView(source, R.id.mark_no_ll, "field 'markNoLl'"), R.id.mark_no_ll, "field 'markNoLl'");
    target.guiderTv = finder.castView(finder.findRequiredView(source, R.id.guider_tv, "field 'guiderTv'"), R.id.guider_tv, "field 'guiderTv'");
    view = finder.findRequiredView(source, R.id.guider_ll, "field 'guiderLl' and method 'onClick'");
    target.guiderLl = finder.castView(view, R.id.guider_ll, "field 'guiderLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.remarkTv = finder.castView(finder.findRequiredView(source, R.id.remark_tv, "field 'remarkTv'"), R.id.remark_tv, "field 'remarkTv'");
    view = finder.findRequiredView(source, R.id.remark_ll, "field 'remarkLl' and method 'onClick'");
    target.remarkLl = finder.castView(view, R.id.remark_ll, "field 'remarkLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.prepareCb = finder.castView(finder.findRequiredView(source, R.id.prepare_cb, "field 'prepareCb'"), R.id.prepare_cb, "field 'prepareCb'");
    view = finder.findRequiredView(source, R.id.prepare_ll, "field 'prepareLl' and method 'onClick'");
    target.prepareLl = finder.castView(view, R.id.prepare_ll, "field 'prepareLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.keyboardFl = finder.castView(finder.findRequiredView(source, R.id.keyboard_fl, "field 'keyboardFl'"), R.id.keyboard_fl, "field 'keyboardFl'");
    target.rootRl = finder.castView(finder.findRequiredView(source, R.id.root_rl, "field 'rootRl'"), R.id.root_rl, "field 'rootRl'");
  }

  /**
   * Nulls every field that bind set so the activity stops referencing the views. Any field added
   * to bind must also be cleared here.
   */
  @Override
  public void unbind(T target) {
    target.nameTv = null;
    target.cancelBtn = null;
    target.markNoTv = null;
    target.markNoLl = null;
    target.guiderTv = null;
    target.guiderLl = null;
    target.remarkTv = null;
    target.remarkLl = null;
    target.prepareCb = null;
    target.prepareLl = null;
    target.keyboardFl = null;
    target.rootRl = null;
  }
}
