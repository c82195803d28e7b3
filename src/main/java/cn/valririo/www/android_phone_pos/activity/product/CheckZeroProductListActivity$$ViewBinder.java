/*
 * Wires the list screen's views to the activity. bind looks up each view by id in the source,
 * casts it into the matching activity field, and hooks the revoke and confirm views to the
 * activity's shared onClick. unbind clears those same seven fields so the activity no longer holds
 * the views after teardown.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class CheckZeroProductListActivity$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.product.CheckZeroProductListActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required, so a layout missing any of these ids makes binding fail with the
   * quoted field description rather than leave a null field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
    target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
    view = finder.findRequiredView(source, R.id.revoke_tv, "field 'revokeTv' and method 'onClick'");
    target.revokeTv = finder.castView(view, R.id.revoke_tv, "field 'revokeTv'");
    // DebouncingOnClickListener drops taps that arrive right after one it has already handled, so
    // a quick double tap on revoke or confirm reaches onClick once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.title_bar, "field 'titleBar'");
    target.titleBar = finder.castView(view, R.id.title_bar, "field 'titleBar'");
    view = finder.findRequiredView(source, R.id.product_ls, "field 'productLs'");
    target.productLs = finder.castView(view, R.id.product_ls, "field 'productLs'");
    view = finder.findRequiredView(source, R.id.ok_btn, "field 'okBtn' and method 'onClick'");
    target.okBtn = finder.castView(view, R.id.ok_btn, "field 'okBtn'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.bottom_ll, "field 'bottomLl'");
    target.bottomLl = finder.castView(view, R.id.bottom_ll, "field 'bottomLl'");
    view = finder.findRequiredView(source, R.id.check_zero_num, "field 'checkZeroNum'");
    target.checkZeroNum = finder.castView(view, R.id.check_zero_num, "field 'checkZeroNum'");
  }

  /**
   * Only the fields are cleared here; the click listeners stay attached to the views themselves.
   */
  @Override public void unbind(T target) {
    target.leftIv = null;
    target.revokeTv = null;
    target.titleBar = null;
    target.productLs = null;
    target.okBtn = null;
    target.bottomLl = null;
    target.checkZeroNum = null;
  }
}
