/*
 * Binds the quick-login activity's views and click handlers. bind finds each view by resource id
 * in source through the finder, casts it into the matching field of target, and gives the
 * clickable ones a listener that forwards to target.onClick, which then switches on the clicked
 * view's id. unbind nulls the nine view fields so the target no longer holds them.
 */
package cn.valririo.www.android_phone_pos.activity.loginout;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

import com.andreabaccega.widget.FormEditText;

public class AccountLoginQuickActivity$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.loginout.AccountLoginQuickActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string is used in ButterKnife's error message if the id is not in the
    // layout; every lookup here is required, so a layout missing any of these ids fails when bind
    // runs.
    view = finder.findRequiredView(source, R.id.account_name_et, "field 'accountNameEt'");
    target.accountNameEt = finder.castView(view, R.id.account_name_et, "field 'accountNameEt'");
    view = finder.findRequiredView(source, R.id.account_name_clear_iv, "field 'accountNameClearIv' and method 'onClick'");
    target.accountNameClearIv = finder.castView(view, R.id.account_name_clear_iv, "field 'accountNameClearIv'");
    // DebouncingOnClickListener drops repeat clicks that arrive in quick succession, so a double
    // tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.account_tv, "field 'accountTv'");
    target.accountTv = finder.castView(view, R.id.account_tv, "field 'accountTv'");
    view = finder.findRequiredView(source, R.id.account_clear_iv, "field 'accountClearIv' and method 'onClick'");
    target.accountClearIv = finder.castView(view, R.id.account_clear_iv, "field 'accountClearIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.password_tv, "field 'passwordTv'");
    target.passwordTv = finder.castView(view, R.id.password_tv, "field 'passwordTv'");
    view = finder.findRequiredView(source, R.id.password_clear_iv, "field 'passwordClearIv' and method 'onClick'");
    target.passwordClearIv = finder.castView(view, R.id.password_clear_iv, "field 'passwordClearIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.login_main_pb, "field 'loginMainPb'");
    target.loginMainPb = finder.castView(view, R.id.login_main_pb, "field 'loginMainPb'");
    view = finder.findRequiredView(source, R.id.login_sub_pb, "field 'loginSubPb'");
    target.loginSubPb = finder.castView(view, R.id.login_sub_pb, "field 'loginSubPb'");
    view = finder.findRequiredView(source, R.id.login_btn, "field 'loginBtn' and method 'onClick'");
    target.loginBtn = finder.castView(view, R.id.login_btn, "field 'loginBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // This button only gets a handler and no field, which is why unbind has nothing to clear for
    // it.
    view = finder.findRequiredView(source, R.id.normal_login_btn, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  /**
   * Only the fields are cleared; the click listeners set in bind stay on the views.
   */
  @Override
  public void unbind(T target) {
    target.accountNameEt = null;
    target.accountNameClearIv = null;
    target.accountTv = null;
    target.accountClearIv = null;
    target.passwordTv = null;
    target.passwordClearIv = null;
    target.loginMainPb = null;
    target.loginSubPb = null;
    target.loginBtn = null;
  }
}
