/*
 * Binds the remark input screen's three view fields by id and sends taps on the commit button to
 * the activity's onClick. Each lookup is required, and unbind clears the same three fields.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class PopRemarkInputActivity$$ViewBinder<T extends PopRemarkInputActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    target.remarkEt = finder.castView(finder.findRequiredView(source, R.id.remark_et, "field 'remarkEt'"), R.id.remark_et, "field 'remarkEt'");
    // commit_tv is both a field and a click source, so the same found view is cast for the field
    // and receives the listener.
    view = finder.findRequiredView(source, R.id.commit_tv, "field 'commitTv' and method 'onClick'");
    target.commitTv = finder.castView(view, R.id.commit_tv, "field 'commitTv'");
    // Debouncing collapses rapid repeated taps, so one burst submits the remark only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.titleDescTv = finder.castView(finder.findRequiredView(source, R.id.title_desc_tv, "field 'titleDescTv'"), R.id.title_desc_tv, "field 'titleDescTv'");
  }

  @Override
  public void unbind(T target) {
    target.remarkEt = null;
    target.commitTv = null;
    target.titleDescTv = null;
  }
}
