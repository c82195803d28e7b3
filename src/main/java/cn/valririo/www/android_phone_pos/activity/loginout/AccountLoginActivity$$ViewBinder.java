/*
 * Connects AccountLoginActivity's view fields to the views in its layout and sends their clicks to
 * the activity's single onClick. bind looks up each view by id, casts it into the matching field
 * and, for clickable views, attaches a listener that forwards to target.onClick. unbind later
 * nulls the same fields. quick_login_btn gets a click listener but no field, so unbind has nothing
 * to clear for it.
 */
package cn.valririo.www.android_phone_pos.activity.loginout;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class AccountLoginActivity$$ViewBinder<T extends AccountLoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup, so each listener attaches to the view found just
    // before it.
    View view;
    // findRequiredView fails with the quoted description when the id is missing from the layout,
    // so bind only completes once every id here is present.
    view = finder.findRequiredView(source, R.id.account_name_et, "field 'accountNameEt'");
    target.accountNameEt = finder.castView(view, R.id.account_name_et, "field 'accountNameEt'");
    view = finder.findRequiredView(source, R.id.account_clear_iv, "field 'accountClearIv' and method 'onClick'");
    target.accountClearIv = finder.castView(view, R.id.account_clear_iv, "field 'accountClearIv'");
    // ButterKnife's DebouncingOnClickListener drops a second click that arrives before the first
    // has been dispatched, which limits double taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.account_psw_et, "field 'accountPswEt'");
    target.accountPswEt = finder.castView(view, R.id.account_psw_et, "field 'accountPswEt'");
    view = finder.findRequiredView(source, R.id.password_clear_iv, "field 'passwordClearIv' and method 'onClick'");
    target.passwordClearIv = finder.castView(view, R.id.password_clear_iv, "field 'passwordClearIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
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
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.regist_btn, "field 'registBtn' and method 'onClick'");
    target.registBtn = finder.castView(view, R.id.regist_btn, "field 'registBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.try_btn, "field 'tryBtn' and method 'onClick'");
    target.tryBtn = finder.castView(view, R.id.try_btn, "field 'tryBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // This view is only wired for clicks; the activity has no field for it.
    view = finder.findRequiredView(source, R.id.quick_login_btn, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the fields are cleared; the click listeners stay on the views.
    target.accountNameEt = null;
    target.accountClearIv = null;
    target.accountPswEt = null;
    target.passwordClearIv = null;
    target.loginMainPb = null;
    target.loginSubPb = null;
    target.loginBtn = null;
    target.registBtn = null;
    target.tryBtn = null;
  }
}
