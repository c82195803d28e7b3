/*
 * Connects the pin print settings screen's back icon, title and list fields to layout views by id,
 * failing with the quoted description when a view is absent, and nulls those three fields on
 * unbind.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

import me.grantland.widget.AutofitTextView;

public class PinPrintSettingActivity$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.setting.PinPrintSettingActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
    target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
    view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
    // This is the list that PinPrintSettingActivity fills with one checkbox row per print item.
    view = finder.findRequiredView(source, R.id.listview, "field 'listview'");
    target.listview = finder.castView(view, R.id.listview, "field 'listview'");
  }

  @Override
  public void unbind(T target) {
    target.leftIv = null;
    target.titleTv = null;
    target.listview = null;
  }
}
