/*
 * Binds IpInputActivity's six views to its fields by id. Clicks on the test button and the radar
 * icon go through debouncing listeners to target.onClick. unbind nulls the fields again.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class IpInputActivity$$ViewBinder<T extends IpInputActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required, so a layout missing any of these ids throws during bind rather than
    // leaving a null field.
    view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
    target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
    view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.right_iv, "field 'rightIv'");
    target.rightIv = finder.castView(view, R.id.right_iv, "field 'rightIv'");
    view = finder.findRequiredView(source, R.id.ip_et, "field 'ipEt'");
    target.ipEt = finder.castView(view, R.id.ip_et, "field 'ipEt'");
    // testBtn and radarIv are both stored and given listeners, so onClick tells them apart by view
    // id.
    view = finder.findRequiredView(source, R.id.test_btn, "field 'testBtn' and method 'onClick'");
    target.testBtn = finder.castView(view, R.id.test_btn, "field 'testBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.radar_iv, "field 'radarIv' and method 'onClick'");
    target.radarIv = finder.castView(view, R.id.radar_iv, "field 'radarIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Nulls only the fields, and the listeners stay attached to their views.
   */
  @Override
  public void unbind(T target) {
    target.leftIv = null;
    target.titleTv = null;
    target.rightIv = null;
    target.ipEt = null;
    target.testBtn = null;
    target.radarIv = null;
  }
}
