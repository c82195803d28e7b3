/*
 * Binds the recharge screen's views to the activity's fields and wires its two tappable rows, then
 * clears those fields again. bind looks up each view by resource id in the given source and casts
 * it to the field's type, and a missing view makes the finder fail with the quoted field
 * description. The amount row and the gift row both forward clicks to the activity's onClick, so
 * that one handler tells them apart by view id. unbind sets every bound field back to null so the
 * activity holds no views after unbinding.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class CustomerRechargeActivity$$ViewBinder<T extends CustomerRechargeActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each lookup pairs findRequiredView with castView on the same id. The string only names
        // the field in a failure message.
        view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
        target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
        view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
        target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
        view = finder.findRequiredView(source, R.id.right_tv, "field 'rightTv'");
        target.rightTv = finder.castView(view, R.id.right_tv, "field 'rightTv'");
        view = finder.findRequiredView(source, R.id.recharge_symbol_tv, "field 'rechargeSymbolTv'");
        target.rechargeSymbolTv = finder.castView(view, R.id.recharge_symbol_tv, "field 'rechargeSymbolTv'");
        view = finder.findRequiredView(source, R.id.money_tv, "field 'moneyTv'");
        target.moneyTv = finder.castView(view, R.id.money_tv, "field 'moneyTv'");
        // The description names both the field and the click method because this one view is used
        // for both.
        view = finder.findRequiredView(source, R.id.money_ll, "field 'moneyLl' and method 'onClick'");
        target.moneyLl = finder.castView(view, R.id.money_ll, "field 'moneyLl'");
        // The debouncing listener drops a click that arrives before the main thread has handled
        // the previous one, so a quick double tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = finder.findRequiredView(source, R.id.gift_name_tv, "field 'giftNameTv'");
        target.giftNameTv = finder.castView(view, R.id.gift_name_tv, "field 'giftNameTv'");
        view = finder.findRequiredView(source, R.id.gift_symbol_tv, "field 'giftSymbolTv'");
        target.giftSymbolTv = finder.castView(view, R.id.gift_symbol_tv, "field 'giftSymbolTv'");
        view = finder.findRequiredView(source, R.id.gift_tv, "field 'giftTv'");
        target.giftTv = finder.castView(view, R.id.gift_tv, "field 'giftTv'");
        view = finder.findRequiredView(source, R.id.gift_ll, "field 'giftLl' and method 'onClick'");
        target.giftLl = finder.castView(view, R.id.gift_ll, "field 'giftLl'");
        // This forwards clicks the same way as the amount row. The view id is what sends onClick
        // into its gift branch.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = finder.findRequiredView(source, R.id.manual_recharge_ll, "field 'manualRechargeLl'");
        target.manualRechargeLl = finder.castView(view, R.id.manual_recharge_ll, "field 'manualRechargeLl'");
        view = finder.findRequiredView(source, R.id.rule_ls, "field 'ruleLs'");
        target.ruleLs = finder.castView(view, R.id.rule_ls, "field 'ruleLs'");
        view = finder.findRequiredView(source, R.id.keyboard_fl, "field 'keyboardFl'");
        target.keyboardFl = finder.castView(view, R.id.keyboard_fl, "field 'keyboardFl'");
        view = finder.findRequiredView(source, R.id.no_recharge_rules_tv, "field 'noRechargeRulesTv'");
        target.noRechargeRulesTv = finder.castView(view, R.id.no_recharge_rules_tv, "field 'noRechargeRulesTv'");
    }

    @Override
    public void unbind(T target) {
        // Only the fields are cleared here. The click listeners set in bind stay on the views.
        target.leftIv = null;
        target.titleTv = null;
        target.rightTv = null;
        target.rechargeSymbolTv = null;
        target.moneyTv = null;
        target.moneyLl = null;
        target.giftNameTv = null;
        target.giftSymbolTv = null;
        target.giftTv = null;
        target.giftLl = null;
        target.manualRechargeLl = null;
        target.ruleLs = null;
        target.keyboardFl = null;
        target.noRechargeRulesTv = null;
    }
}
