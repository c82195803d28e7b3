/*
 * Binds the start fragment's two hint texts, start button and check layout to their views, and
 * routes start-button clicks to onViewClicked. unbind clears the same four fields.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class ProjectStartFragment$$ViewBinder<T extends ProjectStartFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // If an id is missing, bind fails with an error naming the quoted field.
    view = finder.findRequiredView(source, R.id.hint_title_tv, "field 'hintTitleTv'");
    target.hintTitleTv = finder.castView(view, R.id.hint_title_tv, "field 'hintTitleTv'");
    view = finder.findRequiredView(source, R.id.hint_detail_tv, "field 'hintDetailTv'");
    target.hintDetailTv = finder.castView(view, R.id.hint_detail_tv, "field 'hintDetailTv'");
    view = finder.findRequiredView(source, R.id.start_btn, "field 'startBtn' and method 'onViewClicked'");
    target.startBtn = finder.castView(view, R.id.start_btn, "field 'startBtn'");
    // The debouncing listener ignores a repeat click that arrives before the first is handled, so
    // a double tap cannot start checking twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.check_ll, "field 'checkLl'");
    target.checkLl = finder.castView(view, R.id.check_ll, "field 'checkLl'");
  }

  @Override
  public void unbind(T target) {
    target.hintTitleTv = null;
    target.hintDetailTv = null;
    target.startBtn = null;
    target.checkLl = null;
  }
}
