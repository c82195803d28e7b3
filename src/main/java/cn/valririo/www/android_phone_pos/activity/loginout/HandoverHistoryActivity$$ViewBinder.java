package cn.valririo.www.android_phone_pos.activity.loginout;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

import com.andreabaccega.widget.FormEditText;

import deadline.statebutton.StateButton;

public class HandoverHistoryActivity$$ViewBinder<T extends HandoverHistoryActivity>
        implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, T target, Object source) {
        target.accountTv = (FormEditText) finder.castView((View) finder.findRequiredView(source, R.id.account_tv, "field 'accountTv'"), R.id.account_tv, "field 'accountTv'");

        View view = (View) finder.findRequiredView(source, R.id.account_clear_iv, "field 'accountClearIv' and method 'onClick'");
        target.accountClearIv = (ImageView) finder.castView(view, R.id.account_clear_iv, "field 'accountClearIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {

            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        target.passwordTv = (FormEditText) finder.castView((View) finder.findRequiredView(source, R.id.password_tv, "field 'passwordTv'"), R.id.password_tv, "field 'passwordTv'");

        view = (View) finder.findRequiredView(source, R.id.password_clear_iv, "field 'passwordClearIv' and method 'onClick'");
        target.passwordClearIv = (ImageView) finder.castView(view, R.id.password_clear_iv, "field 'passwordClearIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {

            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        target.loginMainPb = (ProgressBar) finder.castView((View) finder.findRequiredView(source, R.id.login_main_pb, "field 'loginMainPb'"), R.id.login_main_pb, "field 'loginMainPb'");
        target.loginSubPb = (ProgressBar) finder.castView((View) finder.findRequiredView(source, R.id.login_sub_pb, "field 'loginSubPb'"), R.id.login_sub_pb, "field 'loginSubPb'");

        view = (View) finder.findRequiredView(source, R.id.login_btn, "field 'loginBtn' and method 'onClick'");
        target.loginBtn = (RelativeLayout) finder.castView(view, R.id.login_btn, "field 'loginBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {

            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        target.cashierLoginLl = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.cashier_login_ll, "field 'cashierLoginLl'"), R.id.cashier_login_ll, "field 'cashierLoginLl'");
        target.handoverList = (RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.handover_list, "field 'handoverList'"), R.id.handover_list, "field 'handoverList'");

        view = (View) finder.findRequiredView(source, R.id.print_btn, "field 'printBtn' and method 'onClick'");
        target.printBtn = (StateButton) finder.castView(view, R.id.print_btn, "field 'printBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {

            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        target.handoverHistoryLl = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.handover_history_ll, "field 'handoverHistoryLl'"), R.id.handover_history_ll, "field 'handoverHistoryLl'");
    }

    @Override
    public void unbind(T target) {
        target.accountTv = null;
        target.accountClearIv = null;
        target.passwordTv = null;
        target.passwordClearIv = null;
        target.loginMainPb = null;
        target.loginSubPb = null;
        target.loginBtn = null;
        target.cashierLoginLl = null;
        target.handoverList = null;
        target.printBtn = null;
        target.handoverHistoryLl = null;
    }
}
