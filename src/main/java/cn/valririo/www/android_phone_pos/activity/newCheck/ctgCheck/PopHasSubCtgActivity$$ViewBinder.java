/*
 * Binds the title, close button, list and OK button of the subcategory popup to the activity's
 * fields. Clicks on the close and OK buttons go to onViewClicked with the clicked view. Each
 * lookup fails with an error naming the field if the layout lacks the id, and unbind clears all
 * four fields.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class PopHasSubCtgActivity$$ViewBinder<T extends PopHasSubCtgActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.close_ib, "field 'closeIb' and method 'onViewClicked'");
    target.closeIb = finder.castView(view, R.id.close_ib, "field 'closeIb'");
    // DebouncingOnClickListener filters repeated clicks that arrive in quick succession before it
    // calls onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.lv, "field 'lv'");
    target.lv = finder.castView(view, R.id.lv, "field 'lv'");
    view = finder.findRequiredView(source, R.id.ok_btn, "field 'okBtn' and method 'onViewClicked'");
    target.okBtn = finder.castView(view, R.id.ok_btn, "field 'okBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.titleTv = null;
    target.closeIb = null;
    target.lv = null;
    target.okBtn = null;
  }
}
