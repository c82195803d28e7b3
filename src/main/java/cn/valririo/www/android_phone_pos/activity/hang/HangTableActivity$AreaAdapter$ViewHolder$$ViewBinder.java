/*
 * Binds the name and count views of an area row into an AreaAdapter.ViewHolder and clears both on
 * unbind; the holder's constructor calls ButterKnife.bind with the inflated row.
 */
package cn.valririo.www.android_phone_pos.activity.hang;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

public class HangTableActivity$AreaAdapter$ViewHolder$$ViewBinder<T extends HangTableActivity.AreaAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Both ids must be present in the row layout, or binding fails with the quoted description.
    view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.num_tv, "field 'numTv'");
    target.numTv = finder.castView(view, R.id.num_tv, "field 'numTv'");
  }

  @Override
  public void unbind(T target) {
    target.nameTv = null;
    target.numTv = null;
  }
}
