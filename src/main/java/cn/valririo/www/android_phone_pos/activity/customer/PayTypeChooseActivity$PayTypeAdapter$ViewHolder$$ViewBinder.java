/*
 * Fills a pay-type row holder's name, check mark and root layout fields from one inflated row
 * view, and clears them again in unbind. ViewHolder's constructor calls ButterKnife.bind with the
 * row view, which is how this binder runs. findRequiredView throws if the row layout lacks any of
 * the three ids, so all three must exist in the row layout.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

public class PayTypeChooseActivity$PayTypeAdapter$ViewHolder$$ViewBinder<T extends PayTypeChooseActivity.PayTypeAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.check_iv, "field 'checkIv'");
    target.checkIv = finder.castView(view, R.id.check_iv, "field 'checkIv'");
    view = finder.findRequiredView(source, R.id.root_ll, "field 'rootLl'");
    target.rootLl = finder.castView(view, R.id.root_ll, "field 'rootLl'");
  }

  @Override
  public void unbind(T target) {
    target.nameTv = null;
    target.checkIv = null;
    target.rootLl = null;
  }
}
