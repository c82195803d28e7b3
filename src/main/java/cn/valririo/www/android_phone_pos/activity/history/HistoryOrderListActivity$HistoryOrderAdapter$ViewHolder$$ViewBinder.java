/*
 * Fills the five view fields of the history row ViewHolder by id and clears them on unbind, in the
 * same way as the activity's binder. The ntf_msg_tv id fills the field infoTv. A missing id makes
 * findRequiredView fail, naming the field in its message.
 */
package cn.valririo.www.android_phone_pos.activity.history;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

public class HistoryOrderListActivity$HistoryOrderAdapter$ViewHolder$$ViewBinder<T extends HistoryOrderListActivity.HistoryOrderAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.upload_status_iv, "field 'uploadStatusIv'");
    target.uploadStatusIv = finder.castView(view, R.id.upload_status_iv, "field 'uploadStatusIv'");
    view = finder.findRequiredView(source, R.id.type_tv, "field 'typeTv'");
    target.typeTv = finder.castView(view, R.id.type_tv, "field 'typeTv'");
    view = finder.findRequiredView(source, R.id.sn_tv, "field 'snTv'");
    target.snTv = finder.castView(view, R.id.sn_tv, "field 'snTv'");
    view = finder.findRequiredView(source, R.id.ntf_msg_tv, "field 'infoTv'");
    target.infoTv = finder.castView(view, R.id.ntf_msg_tv, "field 'infoTv'");
    view = finder.findRequiredView(source, R.id.amount_tv, "field 'amountTv'");
    target.amountTv = finder.castView(view, R.id.amount_tv, "field 'amountTv'");
  }

  @Override
  public void unbind(T target) {
    target.uploadStatusIv = null;
    target.typeTv = null;
    target.snTv = null;
    target.infoTv = null;
    target.amountTv = null;
  }
}
