/*
 * Binds the handover history screen's views to the activity's fields and routes their clicks. bind
 * finds each view by resource id in the given source, casts it to the field's type and stores it.
 * The four clickable views (account clear, password clear, login, print) also get a listener that
 * forwards to the activity's single onClick, which switches on the view id. unbind nulls the same
 * eleven fields, so the activity keeps no view references after unbinding.
 */
package cn.valririo.www.android_phone_pos.activity.loginout;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class HandoverHistoryActivity$$ViewBinder<T extends HandoverHistoryActivity>
        implements ButterKnife.ViewBinder<T> {

    /**
     * findRequiredView fails with the description string when the id is absent, so every view
     * bound here must exist in the inflated layout. The strings only name the field, and the
     * method where one applies, for that error.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, T target, Object source) {
        target.accountTv = finder.castView(finder.findRequiredView(source, R.id.account_tv, "field 'accountTv'"), R.id.account_tv, "field 'accountTv'");

        // A clickable view is both stored and given a listener, so it is looked up once into this
        // variable. The variable is reassigned for each clickable view below.
        View view = finder.findRequiredView(source, R.id.account_clear_iv, "field 'accountClearIv' and method 'onClick'");
        target.accountClearIv = finder.castView(view, R.id.account_clear_iv, "field 'accountClearIv'");
        // The debouncing listener drops a click that comes right after one it has just handled, so
        // a quick double tap on login or print reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {

            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        target.passwordTv = finder.castView(finder.findRequiredView(source, R.id.password_tv, "field 'passwordTv'"), R.id.password_tv, "field 'passwordTv'");

        view = finder.findRequiredView(source, R.id.password_clear_iv, "field 'passwordClearIv' and method 'onClick'");
        target.passwordClearIv = finder.castView(view, R.id.password_clear_iv, "field 'passwordClearIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {

            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        target.loginMainPb = finder.castView(finder.findRequiredView(source, R.id.login_main_pb, "field 'loginMainPb'"), R.id.login_main_pb, "field 'loginMainPb'");
        target.loginSubPb = finder.castView(finder.findRequiredView(source, R.id.login_sub_pb, "field 'loginSubPb'"), R.id.login_sub_pb, "field 'loginSubPb'");

        view = finder.findRequiredView(source, R.id.login_btn, "field 'loginBtn' and method 'onClick'");
        target.loginBtn = finder.castView(view, R.id.login_btn, "field 'loginBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {

            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        target.cashierLoginLl = finder.castView(finder.findRequiredView(source, R.id.cashier_login_ll, "field 'cashierLoginLl'"), R.id.cashier_login_ll, "field 'cashierLoginLl'");
        target.handoverList = finder.castView(finder.findRequiredView(source, R.id.handover_list, "field 'handoverList'"), R.id.handover_list, "field 'handoverList'");

        view = finder.findRequiredView(source, R.id.print_btn, "field 'printBtn' and method 'onClick'");
        target.printBtn = finder.castView(view, R.id.print_btn, "field 'printBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {

            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        target.handoverHistoryLl = finder.castView(finder.findRequiredView(source, R.id.handover_history_ll, "field 'handoverHistoryLl'"), R.id.handover_history_ll, "field 'handoverHistoryLl'");
    }

    /**
     * Must clear exactly the fields set in bind; a field left out here would keep its view
     * referenced after unbinding.
     */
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
