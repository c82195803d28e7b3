/*
 * Binds the date screen's back icon, title and the start and end date texts to the activity's
 * fields. Debounced clicks from the start-date row, end-date row and OK button all go to the
 * activity's single onClick, which tells them apart by view id.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class SelectDateTimeActivity$$ViewBinder<T extends SelectDateTimeActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
    target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
    view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.start_date_tv, "field 'startDateTv'");
    target.startDateTv = finder.castView(view, R.id.start_date_tv, "field 'startDateTv'");
    view = finder.findRequiredView(source, R.id.end_date_tv, "field 'endDateTv'");
    target.endDateTv = finder.castView(view, R.id.end_date_tv, "field 'endDateTv'");
    // The two rows and the button are only looked up to attach listeners and are not stored, yet
    // one missing from the layout still throws here.
    view = finder.findRequiredView(source, R.id.start_date_ll, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v
      ) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.end_date_ll, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v
      ) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.ok_btn, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v
      ) {
        target.onClick(v);
      }
    });
  }

  /**
   * Only the four stored fields are cleared; the three click listeners stay on their views.
   */
  @Override public void unbind(T target) {
    target.leftIv = null;
    target.titleTv = null;
    target.startDateTv = null;
    target.endDateTv = null;
  }
}
