/*
 * Implements ButterKnife's ViewBinder for MarkStartNumActivity, which uses the same view ids as
 * the mark number screen. bind fetches the title, description and input field from source into
 * target, unbind clears all three, and a missing id makes findRequiredView fail with the field
 * name.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

/**
 * Finds and binds the views annotated in a class.
 */
public class MarkStartNumActivity$$ViewBinder<T extends MarkStartNumActivity> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.titleTv = finder.castView(finder.findRequiredView(source,R.id.title_tv,"field 'titleTv'"), R.id.title_tv, "field 'titleTv'");
    target.markNoDescTv = finder.castView(finder.findRequiredView(source,R.id.markno_desc,"field 'markNoDescTv'"), R.id.markno_desc, "field 'markNoDescTv'");
    target.markNoEt = finder.castView(finder.findRequiredView(source,R.id.markno_et,"field 'markNoEt'"), R.id.markno_et, "field 'markNoEt'");
  }

  @Override public void unbind(T target) {
    target.titleTv = null;
    target.markNoDescTv = null;
    target.markNoEt = null;
  }
}
