/*
 * Connects PopSubCtgRangeActivity's annotated fields to the views of its layout. bind looks up
 * each required view by id, casts it into the matching field and attaches the close button's click
 * handler; unbind clears the same three fields.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class PopSubCtgRangeActivity$$ViewBinder<T extends PopSubCtgRangeActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.close_ib, "field 'closeIb' and method 'onViewClicked'");
    target.closeIb = finder.castView(view, R.id.close_ib, "field 'closeIb'");
    // The debouncing listener ignores a click that arrives while an earlier one is still pending,
    // so one tap leads to a single onViewClicked call and a single doExit.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.lv, "field 'lv'");
    target.lv = finder.castView(view, R.id.lv, "field 'lv'");
  }

  @Override
  public void unbind(T target) {
    // Setting the fields back to null lets the views be released once the activity no longer uses
    // them.
    target.titleTv = null;
    target.closeIb = null;
    target.lv = null;
  }
}
