/*
 * Wires GroupCheckingFragment's view fields to views found in its inflated layout, and sends
 * clicks from five of those views to the fragment's single onViewClicked method. bind looks up
 * each id on the given source, casts the view to the field's declared type and stores it. unbind
 * nulls the same fifteen fields. The fragment may use these fields only after bind has run and
 * before unbind runs.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.groupCheck;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class GroupCheckingFragment$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.groupCheck.GroupCheckingFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup uses findRequiredView, which throws an exception naming the quoted field when the
   * id is not in the source. A layout missing any of these ids therefore fails at the first
   * missing one instead of leaving a null field.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup. Each listener is attached to the view held at that
    // moment and calls the handler through target, so reassigning the local later does not change
    // which handler runs.
    View view;
    view = finder.findRequiredView(source, R.id.ing_tv, "field 'ingTv' and method 'onViewClicked'");
    target.ingTv = finder.castView(view, R.id.ing_tv, "field 'ingTv'");
    // DebouncingOnClickListener drops a click that arrives while an earlier one is still being
    // handled, so a quick double tap does not run onViewClicked twice. Every clickable view here
    // uses the same wrapper.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.finish_tv, "field 'finishTv' and method 'onViewClicked'");
    target.finishTv = finder.castView(view, R.id.finish_tv, "field 'finishTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.status_ctg_ll, "field 'statusCtgLl'");
    target.statusCtgLl = finder.castView(view, R.id.status_ctg_ll, "field 'statusCtgLl'");
    view = finder.findRequiredView(source, R.id.next_btn, "field 'nextBtn' and method 'onViewClicked'");
    target.nextBtn = finder.castView(view, R.id.next_btn, "field 'nextBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.status_finish_ll, "field 'statusFinishLl'");
    target.statusFinishLl = finder.castView(view, R.id.status_finish_ll, "field 'statusFinishLl'");
    view = finder.findRequiredView(source, R.id.check_bottom_dv, "field 'checkBottomDv'");
    // checkBottomDv is declared as a plain View, so it is stored without a cast; dv below works
    // the same way.
    target.checkBottomDv = view;
    view = finder.findRequiredView(source, R.id.bottom_btn, "field 'bottomBtn' and method 'onViewClicked'");
    target.bottomBtn = finder.castView(view, R.id.bottom_btn, "field 'bottomBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.check_bottom_ll, "field 'checkBottomLl'");
    target.checkBottomLl = finder.castView(view, R.id.check_bottom_ll, "field 'checkBottomLl'");
    view = finder.findRequiredView(source, R.id.check_ll, "field 'checkLl'");
    target.checkLl = finder.castView(view, R.id.check_ll, "field 'checkLl'");
    view = finder.findRequiredView(source, R.id.lv, "field 'lv'");
    target.lv = finder.castView(view, R.id.lv, "field 'lv'");
    view = finder.findRequiredView(source, R.id.check_next_btn, "field 'checkNextBtn' and method 'onViewClicked'");
    target.checkNextBtn = finder.castView(view, R.id.check_next_btn, "field 'checkNextBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.check_text_bottom_ll, "field 'checkTextBottomLl'");
    target.checkTextBottomLl = finder.castView(view, R.id.check_text_bottom_ll, "field 'checkTextBottomLl'");
    view = finder.findRequiredView(source, R.id.next_hint_tv, "field 'nextHintTv'");
    target.nextHintTv = finder.castView(view, R.id.next_hint_tv, "field 'nextHintTv'");
    view = finder.findRequiredView(source, R.id.dv, "field 'dv'");
    target.dv = view;
    view = finder.findRequiredView(source, R.id.create_project_ll, "field 'createProjectLl'");
    target.createProjectLl = finder.castView(view, R.id.create_project_ll, "field 'createProjectLl'");
  }

  /**
   * After this, any use of these fields in the fragment throws a NullPointerException. The click
   * listeners stay attached to the views themselves.
   */
  @Override
  public void unbind(T target) {
    target.ingTv = null;
    target.finishTv = null;
    target.statusCtgLl = null;
    target.nextBtn = null;
    target.statusFinishLl = null;
    target.checkBottomDv = null;
    target.bottomBtn = null;
    target.checkBottomLl = null;
    target.checkLl = null;
    target.lv = null;
    target.checkNextBtn = null;
    target.checkTextBottomLl = null;
    target.nextHintTv = null;
    target.dv = null;
    target.createProjectLl = null;
  }
}
