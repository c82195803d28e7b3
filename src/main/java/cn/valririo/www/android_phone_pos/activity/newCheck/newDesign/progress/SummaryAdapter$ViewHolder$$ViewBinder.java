/*
 * Attaches a SummaryAdapter row holder's two text fields to the name_tv and qty_tv views of a row,
 * and sets both fields back to null on unbind; a row missing either id fails at bind time.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.progress;

import android.view.View;

import butterknife.ButterKnife;

public class SummaryAdapter$ViewHolder$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.progress.SummaryAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, cn.valririo.www.android_phone_pos.newland.R.id.name_tv, "field 'nameTv'");
    target.nameTv = finder.castView(view, cn.valririo.www.android_phone_pos.newland.R.id.name_tv, "field 'nameTv'");
    view = finder.findRequiredView(source, cn.valririo.www.android_phone_pos.newland.R.id.qty_tv, "field 'qtyTv'");
    target.qtyTv = finder.castView(view, cn.valririo.www.android_phone_pos.newland.R.id.qty_tv, "field 'qtyTv'");
  }

  @Override public void unbind(T target) {
    target.nameTv = null;
    target.qtyTv = null;
  }
}
