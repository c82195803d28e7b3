/*
 * Generated ButterKnife binder for the settings row holder. bind finds the name text, option text,
 * arrow image and root layout in the row view by id, casts each one and assigns it to the holder,
 * and fails if any is missing. The ViewHolder constructor runs it through ButterKnife.bind(this,
 * view), and unbind clears the four fields.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

public class SettingActivity$SettingAdapter$ViewHolder$$ViewBinder<T extends SettingActivity.SettingAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.option_tv, "field 'optionTv'");
    target.optionTv = finder.castView(view, R.id.option_tv, "field 'optionTv'");
    view = finder.findRequiredView(source, R.id.arrow, "field 'arrow'");
    target.arrow = finder.castView(view, R.id.arrow, "field 'arrow'");
    view = finder.findRequiredView(source, R.id.root_ll, "field 'rootLl'");
    target.rootLl = finder.castView(view, R.id.root_ll, "field 'rootLl'");
  }

  @Override
  public void unbind(T target) {
    target.nameTv = null;
    target.optionTv = null;
    target.arrow = null;
    target.rootLl = null;
  }
}
