/*
 * Binds the icon, name and selection-mark views of one Bluetooth list row to the holder's fields
 * by id, and nulls them again on unbind.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

public class AdapterBluetooth$ViewHolder$$ViewBinder<T extends AdapterBluetooth.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.icon_iv, "field 'iconIv'");
    target.iconIv = finder.castView(view, R.id.icon_iv, "field 'iconIv'");
    view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.select_iv, "field 'selectIv'");
    target.selectIv = finder.castView(view, R.id.select_iv, "field 'selectIv'");
  }

  /**
   * Drops the row's view references so the holder keeps none of them.
   */
  @Override public void unbind(T target) {
    target.iconIv = null;
    target.nameTv = null;
    target.selectIv = null;
  }
}
