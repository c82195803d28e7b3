/*
 * Gives WareHouseSelectorActivity its views: bind looks up each view by id in the source and
 * assigns it to the matching field, and unbind clears those fields again. findRequiredView stops
 * binding with an error naming the field when an id is absent from the layout.
 */
package cn.valririo.www.android_phone_pos.activity.wholesale;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

public class WareHouseSelectorActivity$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.wholesale.WareHouseSelectorActivity> implements butterknife.ButterKnife.ViewBinder<T> {
  /**
   * Each view is looked up by id and cast to the field's declared type in a single step.
   */
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    target.titleTv = finder.castView(finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'"), R.id.title_tv, "field 'titleTv'");
    target.closeIb = finder.castView(finder.findRequiredView(source, R.id.close_ib, "field 'closeIb'"), R.id.close_ib, "field 'closeIb'");
    target.storeLs = finder.castView(finder.findRequiredView(source, R.id.store_ls, "field 'storeLs'"), R.id.store_ls, "field 'storeLs'");
    target.nullTv = finder.castView(finder.findRequiredView(source, R.id.null_tv, "field 'nullTv'"), R.id.null_tv, "field 'nullTv'");
    target.nullLl = finder.castView(finder.findRequiredView(source, R.id.null_ll, "field 'nullLl'"), R.id.null_ll, "field 'nullLl'");
  }

  /**
   * Drops every view reference so the screen's views are not held after unbinding.
   */
  @Override public void unbind(T target) {
    target.titleTv = null;
    target.closeIb = null;
    target.storeLs = null;
    target.nullTv = null;
    target.nullLl = null;
  }
}
