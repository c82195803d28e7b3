/*
 * Binds the nine view fields of a BluetoothFinderActivity to views looked up by resource id in the
 * given source, and clears them again. bind fills each field with a required lookup followed by a
 * cast to the field's declared type. unbind sets every one of those fields back to null, so the
 * activity holds no view references afterwards.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

import me.grantland.widget.AutofitTextView;

public class BluetoothFinderActivity$$ViewBinder<T extends BluetoothFinderActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the source and uses the quoted field
    // description in its message. castView then converts the found View to the field's declared
    // type, such as CheckBox or AutofitTextView.
    view = finder.findRequiredView(source, R.id.switch_cb, "field 'switchCb'");
    target.switchCb = finder.castView(view, R.id.switch_cb, "field 'switchCb'");
    view = finder.findRequiredView(source, R.id.scan_str_tv, "field 'scanStrTv'");
    target.scanStrTv = finder.castView(view, R.id.scan_str_tv, "field 'scanStrTv'");
    view = finder.findRequiredView(source, R.id.paired_ll, "field 'pairedLl'");
    target.pairedLl = finder.castView(view, R.id.paired_ll, "field 'pairedLl'");
    view = finder.findRequiredView(source, R.id.bond_list, "field 'bondList'");
    target.bondList = finder.castView(view, R.id.bond_list, "field 'bondList'");
    view = finder.findRequiredView(source, R.id.bonded_devices_ll, "field 'bondedDevicesLl'");
    target.bondedDevicesLl = finder.castView(view, R.id.bonded_devices_ll, "field 'bondedDevicesLl'");
    view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
    target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
    view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.right_tv, "field 'rightTv'");
    target.rightTv = finder.castView(view, R.id.right_tv, "field 'rightTv'");
    view = finder.findRequiredView(source, R.id.switch_Ll, "field 'switchLl'");
    target.switchLl = finder.castView(view, R.id.switch_Ll, "field 'switchLl'");
  }

  @Override
  public void unbind(T target) {
    // Clears exactly the nine fields that bind assigned, in the same order, so no view reference
    // outlives the binding.
    target.switchCb = null;
    target.scanStrTv = null;
    target.pairedLl = null;
    target.bondList = null;
    target.bondedDevicesLl = null;
    target.leftIv = null;
    target.titleTv = null;
    target.rightTv = null;
    target.switchLl = null;
  }
}
