/*
 * Fills and clears the name and status text views of one progress row, looking each up by id in
 * the row view. A missing view makes findRequiredView throw, naming the field.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

public class CtgCheckProgressActivity$CtgProgressAdapter$ViewHolder$$ViewBinder<T extends CtgCheckProgressActivity.CtgProgressAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The source is the row view passed in by the holder's constructor.
    view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.status_tv, "field 'statusTv'");
    target.statusTv = finder.castView(view, R.id.status_tv, "field 'statusTv'");
  }

  @Override public void unbind(T target) {
    target.nameTv = null;
    target.statusTv = null;
  }
}
