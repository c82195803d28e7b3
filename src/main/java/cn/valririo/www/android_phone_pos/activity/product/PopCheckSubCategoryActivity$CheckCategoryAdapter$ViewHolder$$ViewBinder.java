/*
 * Fills a category row holder's two text fields by looking up name_tv and ntf_msg_tv in a row
 * view, and clears both in unbind. A row layout without either id fails the required lookup.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

public class PopCheckSubCategoryActivity$CheckCategoryAdapter$ViewHolder$$ViewBinder<T extends PopCheckSubCategoryActivity.CheckCategoryAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.ntf_msg_tv, "field 'infoTv'");
    target.infoTv = finder.castView(view, R.id.ntf_msg_tv, "field 'infoTv'");
  }

  @Override
  public void unbind(T target) {
    target.nameTv = null;
    target.infoTv = null;
  }
}
