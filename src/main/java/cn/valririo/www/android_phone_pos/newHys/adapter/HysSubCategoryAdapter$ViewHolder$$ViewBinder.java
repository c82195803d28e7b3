/*
 * Binds the name and count views of a sub-category row into HysSubCategoryAdapter.ViewHolder by
 * resource id, and clears both on unbind; a missing id makes findRequiredView fail, naming the
 * field in its error.
 */
package cn.valririo.www.android_phone_pos.newHys.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

import me.grantland.widget.AutofitTextView;

public class HysSubCategoryAdapter$ViewHolder$$ViewBinder<T extends HysSubCategoryAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.num_tv, "field 'numTv'");
    target.numTv = finder.castView(view, R.id.num_tv, "field 'numTv'");
  }

  @Override public void unbind(T target) {
    target.nameTv = null;
    target.numTv = null;
  }
}
