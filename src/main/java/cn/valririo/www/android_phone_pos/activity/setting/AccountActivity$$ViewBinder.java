/*
 * Binds the account settings screen's widgets to the activity's fields by view id, and routes
 * clicks on the sync, data-sync and logout buttons to the activity's shared onClick. Unbind nulls
 * those fields again.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class AccountActivity$$ViewBinder<T extends AccountActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the layout lacks the id, so every
    // field listed here must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.account_tv, "field 'accountTv'");
    target.accountTv = finder.castView(view, R.id.account_tv, "field 'accountTv'");
    view = finder.findRequiredView(source, R.id.sync_btn, "field 'syncBtn' and method 'onClick'");
    target.syncBtn = finder.castView(view, R.id.sync_btn, "field 'syncBtn'");
    // A debouncing listener ignores rapid repeat taps before they reach onClick. Logout also
    // applies its own fast-click check.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.data_sync_btn, "field 'data_sync_btn' and method 'onClick'");
    target.data_sync_btn = finder.castView(view, R.id.data_sync_btn, "field 'data_sync_btn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.logout_btn, "field 'logoutBtn' and method 'onClick'");
    target.logoutBtn = finder.castView(view, R.id.logout_btn, "field 'logoutBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
    target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
    view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.right_iv, "field 'rightIv'");
    target.rightIv = finder.castView(view, R.id.right_iv, "field 'rightIv'");
  }

  /**
   * Clears every reference set in bind so the views are not kept alive after the activity is done
   * with them.
   */
  @Override public void unbind(T target) {
    target.accountTv = null;
    target.syncBtn = null;
    target.data_sync_btn = null;
    target.logoutBtn = null;
    target.leftIv = null;
    target.titleTv = null;
    target.rightIv = null;
  }
}
