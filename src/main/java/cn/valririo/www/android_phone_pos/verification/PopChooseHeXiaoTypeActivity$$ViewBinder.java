/*
 * Binds msgTv and the four buttons of PopChooseHeXiaoTypeActivity to their views by id in the
 * source. Each button's clicks go to the activity's onViewClicked through a
 * DebouncingOnClickListener, so the activity can tell them apart by view id. Every id is required,
 * so a layout without one of them fails at bind time. unbind sets these five fields back to null.
 */
package cn.valririo.www.android_phone_pos.verification;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class PopChooseHeXiaoTypeActivity$$ViewBinder<T extends PopChooseHeXiaoTypeActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        target.msgTv = finder.castView(finder.findRequiredView(source, R.id.msg_tv, "field 'msgTv'"), R.id.msg_tv, "field 'msgTv'");
        // The same view is stored in the field and gets the listener, so the id checked in
        // onViewClicked is this button's id.
        view = finder.findRequiredView(source, R.id.online_store_btn, "field 'onlineStoreBtn' and method 'onViewClicked'");
        target.onlineStoreBtn = finder.castView(view, R.id.online_store_btn, "field 'onlineStoreBtn'");
        // Debouncing lets only one click through while earlier clicks are still pending, so a fast
        // double tap cannot launch a screen twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = finder.findRequiredView(source, R.id.group_purchase_btn, "field 'groupPurchaseBtn' and method 'onViewClicked'");
        target.groupPurchaseBtn = finder.castView(view, R.id.group_purchase_btn, "field 'groupPurchaseBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = finder.findRequiredView(source, R.id.scan_buy_btn, "field 'scanBuyBtn' and method 'onViewClicked'");
        target.scanBuyBtn = finder.castView(view, R.id.scan_buy_btn, "field 'scanBuyBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = finder.findRequiredView(source, R.id.coupon_btn, "field 'couponBtn' and method 'onViewClicked'");
        target.couponBtn = finder.castView(view, R.id.coupon_btn, "field 'couponBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });

    }

    @Override
    public void unbind(T target) {
        // Clearing the fields drops the activity's references to its views; this is the
        // counterpart of bind.
        target.msgTv = null;
        target.onlineStoreBtn = null;
        target.groupPurchaseBtn = null;
        target.scanBuyBtn = null;
        target.couponBtn = null;
    }
}
