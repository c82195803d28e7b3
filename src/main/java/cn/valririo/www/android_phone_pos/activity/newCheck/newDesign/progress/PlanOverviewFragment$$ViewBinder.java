/*
 * Connects PlanOverviewFragment's view fields to the views found under `source`, and sends their
 * clicks back to the fragment. bind looks up each id with findRequiredView and casts the result to
 * the field's declared type with castView. It also attaches a DebouncingOnClickListener to the
 * four clickable views (continue, join, check-next and the mine row), and each of these listeners
 * forwards to the single onViewClicked method. unbind clears the same seventeen fields. bind must
 * run before any of these fields is read, and unbind should run only once the views are no longer
 * used.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.progress;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class PlanOverviewFragment$$ViewBinder<T extends PlanOverviewFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    // findRequiredView throws, using the quoted description, when the id is missing from the
    // inflated layout. So after bind returns, every field set here holds a view.
    target.infoTv = finder.castView(finder.findRequiredView(source, R.id.info_tv, "field 'infoTv'"), R.id.info_tv, "field 'infoTv'");
    target.statusTv = finder.castView(finder.findRequiredView(source, R.id.status_tv, "field 'statusTv'"), R.id.status_tv, "field 'statusTv'");
    View view;
    // For a clickable view, the found view is kept in a local. That same instance is then stored
    // in the field and given the listener. The description names both the field and the method, so
    // a failed lookup points at both.
    view = finder.findRequiredView(source, R.id.continue_check_btn, "field 'continueCheckBtn' and method 'onViewClicked'");
    target.continueCheckBtn = finder.castView(view, R.id.continue_check_btn, "field 'continueCheckBtn'");
    // The debouncing listener ignores a click that arrives while an earlier click is still being
    // handled. A quick double tap therefore reaches onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.join_btn, "field 'join_btn' and method 'onViewClicked'");
    target.join_btn = finder.castView(view, R.id.join_btn, "field 'join_btn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.hintTv = finder.castView(finder.findRequiredView(source, R.id.hint_tv, "field 'hintTv'"), R.id.hint_tv, "field 'hintTv'");
    target.othersCheckTv = finder.castView(finder.findRequiredView(source, R.id.others_check_tv, "field 'othersCheckTv'"), R.id.others_check_tv, "field 'othersCheckTv'");
    // othersCheckDv and checkBottomDv are declared as plain View, so the found view is stored
    // without a cast.
    target.othersCheckDv = finder.findRequiredView(source, R.id.others_check_dv, "field 'othersCheckDv'");
    target.progressSlv = finder.castView(finder.findRequiredView(source, R.id.progress_slv, "field 'progressSlv'"), R.id.progress_slv, "field 'progressSlv'");
    target.checkBottomDv = finder.findRequiredView(source, R.id.check_bottom_dv, "field 'checkBottomDv'");
    target.nextHintTv = finder.castView(finder.findRequiredView(source, R.id.next_hint_tv, "field 'nextHintTv'"), R.id.next_hint_tv, "field 'nextHintTv'");
    view = finder.findRequiredView(source, R.id.check_next_btn, "field 'checkNextBtn' and method 'onViewClicked'");
    target.checkNextBtn = finder.castView(view, R.id.check_next_btn, "field 'checkNextBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.checkTextBottomLl = finder.castView(finder.findRequiredView(source, R.id.check_text_bottom_ll, "field 'checkTextBottomLl'"), R.id.check_text_bottom_ll, "field 'checkTextBottomLl'");
    target.checkLl = finder.castView(finder.findRequiredView(source, R.id.check_ll, "field 'checkLl'"), R.id.check_ll, "field 'checkLl'");
    target.detailTv = finder.castView(finder.findRequiredView(source, R.id.detail_tv, "field 'detailTv'"), R.id.detail_tv, "field 'detailTv'");
    target.arrowIv = finder.castView(finder.findRequiredView(source, R.id.arrow_iv, "field 'arrowIv'"), R.id.arrow_iv, "field 'arrowIv'");
    view = finder.findRequiredView(source, R.id.mine_ll, "field 'mineLl' and method 'onViewClicked'");
    target.mineLl = finder.castView(view, R.id.mine_ll, "field 'mineLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mineCtrlLl = finder.castView(finder.findRequiredView(source, R.id.mine_ctrl_ll, "field 'mineCtrlLl'"), R.id.mine_ctrl_ll, "field 'mineCtrlLl'");
  }

  /**
   * Nulling the fields lets the fragment drop its references to the views. The click listeners set
   * in bind stay attached to those views.
   */
  @Override public void unbind(T target) {
    target.infoTv = null;
    target.statusTv = null;
    target.continueCheckBtn = null;
    target.join_btn = null;
    target.hintTv = null;
    target.othersCheckTv = null;
    target.othersCheckDv = null;
    target.progressSlv = null;
    target.checkBottomDv = null;
    target.nextHintTv = null;
    target.checkNextBtn = null;
    target.checkTextBottomLl = null;
    target.checkLl = null;
    target.detailTv = null;
    target.arrowIv = null;
    target.mineLl = null;
    target.mineCtrlLl = null;
  }
}
