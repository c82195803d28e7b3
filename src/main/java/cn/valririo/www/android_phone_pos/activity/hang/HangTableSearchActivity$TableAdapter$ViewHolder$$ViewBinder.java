/*
 * Binds the five text views of one table row to a TableAdapter ViewHolder by resource id. bind
 * looks up each required view inside the row view passed as source and casts it to TextView;
 * unbind clears the same fields.
 */
package cn.valririo.www.android_phone_pos.activity.hang;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

public class HangTableSearchActivity$TableAdapter$ViewHolder$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.hang.HangTableSearchActivity.TableAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup throws if the row layout lacks the id, so the row layout must contain all five
    // ids.
    view = finder.findRequiredView(source, R.id.table_tv, "field 'tableTv'");
    target.tableTv = finder.castView(view, R.id.table_tv, "field 'tableTv'");
    view = finder.findRequiredView(source, R.id.cnt_tv, "field 'cntTv'");
    target.cntTv = finder.castView(view, R.id.cnt_tv, "field 'cntTv'");
    view = finder.findRequiredView(source, R.id.info_1_tv, "field 'info1Tv'");
    target.info1Tv = finder.castView(view, R.id.info_1_tv, "field 'info1Tv'");
    view = finder.findRequiredView(source, R.id.info_2_tv, "field 'info2Tv'");
    target.info2Tv = finder.castView(view, R.id.info_2_tv, "field 'info2Tv'");
    view = finder.findRequiredView(source, R.id.empty_tv, "field 'emptyTv'");
    target.emptyTv = finder.castView(view, R.id.empty_tv, "field 'emptyTv'");
  }

  /**
   * Only the view fields are cleared; boundTable is left as it is.
   */
  @Override
  public void unbind(T target) {
    target.tableTv = null;
    target.cntTv = null;
    target.info1Tv = null;
    target.info2Tv = null;
    target.emptyTv = null;
  }
}
