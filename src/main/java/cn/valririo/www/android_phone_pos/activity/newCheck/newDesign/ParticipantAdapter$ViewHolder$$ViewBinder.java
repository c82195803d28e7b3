/*
 * Fills the three view fields of a ParticipantAdapter.ViewHolder from one row view. unbind nulls
 * the same three fields so the holder no longer references the row.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

public class ParticipantAdapter$ViewHolder$$ViewBinder<T extends ParticipantAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent, so the row layout must contain all three ids;
    // castView converts each view to its field's declared type.
    view = finder.findRequiredView(source, R.id.info_tv, "field 'infoTv'");
    target.infoTv = finder.castView(view, R.id.info_tv, "field 'infoTv'");
    view = finder.findRequiredView(source, R.id.status_tv, "field 'statusTv'");
    target.statusTv = finder.castView(view, R.id.status_tv, "field 'statusTv'");
    view = finder.findRequiredView(source, R.id.arrow_iv, "field 'arrowIv'");
    target.arrowIv = finder.castView(view, R.id.arrow_iv, "field 'arrowIv'");
  }

  @Override
  public void unbind(T target) {
    target.infoTv = null;
    target.statusTv = null;
    target.arrowIv = null;
  }
}
