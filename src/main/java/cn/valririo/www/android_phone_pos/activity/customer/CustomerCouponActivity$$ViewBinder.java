/*
 * Puts the coupon screen's views into the activity's fields and sends clicks on the two tab labels
 * and the confirm button to the activity's onClick. bind looks up each view by id in the source,
 * casts it to the field's type and stores it on the target. For the three clickable views it also
 * attaches a listener that forwards to target.onClick. unbind clears the same twelve fields so the
 * activity no longer holds view references. bind has to run before the activity touches any of
 * these fields, and CustomerCouponActivity.onCreate does this through ButterKnife.bind.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class CustomerCouponActivity$$ViewBinder<T extends CustomerCouponActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // Holds the looked-up view so that the same instance both fills the field and receives the
        // click listener.
        View view;
        // A required lookup, so a layout without left_iv makes bind fail instead of leaving the
        // field null.
        target.leftIv = finder.castView(finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'"), R.id.left_iv, "field 'leftIv'");
        target.titleTv = finder.castView(finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'"), R.id.title_tv, "field 'titleTv'");
        target.rightTv = finder.castView(finder.findRequiredView(source, R.id.right_tv, "field 'rightTv'"), R.id.right_tv, "field 'rightTv'");
        // The description passed along names both the field and the click method that depend on
        // this view.
        view = finder.findRequiredView(source, R.id.coupon_available_tv, "field 'couponAvailableTv' and method 'onClick'");
        target.couponAvailableTv = finder.castView(view, R.id.coupon_available_tv, "field 'couponAvailableTv'");
        // The debouncing listener filters out rapid repeated taps before they reach onClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        // The indicators are kept as plain Views, so they need no cast.
        target.couponAvailableIndicator = finder.findRequiredView(source, R.id.coupon_available_indicator, "field 'couponAvailableIndicator'");
        view = finder.findRequiredView(source, R.id.coupon_overdue_tv, "field 'couponOverdueTv' and method 'onClick'");
        target.couponOverdueTv = finder.castView(view, R.id.coupon_overdue_tv, "field 'couponOverdueTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        target.couponOverdueIndicator = finder.findRequiredView(source, R.id.coupon_overdue_indicator, "field 'couponOverdueIndicator'");
        target.couponRecyclerview = finder.castView(finder.findRequiredView(source, R.id.coupon_recyclerview, "field 'couponRecyclerview'"), R.id.coupon_recyclerview, "field 'couponRecyclerview'");
        target.couponNullRl = finder.castView(finder.findRequiredView(source, R.id.coupon_null_rl, "field 'couponNullRl'"), R.id.coupon_null_rl, "field 'couponNullRl'");
        target.couponLl = finder.castView(finder.findRequiredView(source, R.id.coupon_ll, "field 'couponLl'"), R.id.coupon_ll, "field 'couponLl'");
        target.confirmLl = finder.castView(finder.findRequiredView(source, R.id.confirm_ll, "field 'confirmLl'"), R.id.confirm_ll, "field 'confirmLl'");
        view = finder.findRequiredView(source, R.id.confirm_btn, "field 'confirmBtn' and method 'onClick'");
        target.confirmBtn = finder.castView(view, R.id.confirm_btn, "field 'confirmBtn'");
        // The confirm button gets the same debouncing, so quick double taps reach onClick only
        // once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Nulls every field that bind set, so views are not reached through the activity after
        // unbinding.
        target.leftIv = null;
        target.titleTv = null;
        target.rightTv = null;
        target.couponAvailableTv = null;
        target.couponAvailableIndicator = null;
        target.couponOverdueTv = null;
        target.couponOverdueIndicator = null;
        target.couponRecyclerview = null;
        target.couponNullRl = null;
        target.couponLl = null;
        target.confirmLl = null;
        target.confirmBtn = null;
    }
}
