/*
 * Connects the take-out order screen's layout to its activity. bind looks up each required view by
 * id, casts it into the matching activity field, and attaches click listeners that all forward to
 * the activity's single onClick. unbind clears the six view fields again.
 */
package cn.valririo.www.android_phone_pos.activity.weborder;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class TakeOutActivity$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.weborder.TakeOutActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws with the quoted description when the id is absent from the
        // inflated layout, so each of these views must exist in it.
        view = finder.findRequiredView(source, R.id.select_result_ll, "field 'selectResultLl'");
        target.selectResultLl = finder.castView(view, R.id.select_result_ll, "field 'selectResultLl'");
        view = finder.findRequiredView(source, R.id.select_result_tv, "field 'selectResultTv'");
        target.selectResultTv = finder.castView(view, R.id.select_result_tv, "field 'selectResultTv'");
        view = finder.findRequiredView(source, R.id.orders_recyclerview, "field 'ordersRecyclerView'");
        target.ordersRecyclerView = finder.castView(view, R.id.orders_recyclerview, "field 'ordersRecyclerView'");
        view = finder.findRequiredView(source, R.id.order_null_rl, "field 'orderNullRl'");
        target.orderNullRl = finder.castView(view, R.id.order_null_rl, "field 'orderNullRl'");
        view = finder.findRequiredView(source, R.id.right_tv_select, "field 'selectIv' and method 'onClick'");
        target.selectIv = finder.castView(view, R.id.right_tv_select, "field 'selectIv'");
        // DebouncingOnClickListener drops a click that arrives while another click is still being
        // dispatched, so a rapid double tap reaches onClick only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.right_iv_scan, "field 'rightIvScan' and method 'onClick'");
        target.rightIvScan = finder.castView(view, R.id.right_iv_scan, "field 'rightIvScan'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The setting button is bound only for its click. The activity keeps no field for it, so
        // unbind has nothing to clear for it.
        view = finder.findRequiredView(source, R.id.right_tv_setting, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    /**
     * Only the field references are cleared. The listeners stay attached to the views themselves.
     */
    @Override
    public void unbind(T target) {
        target.selectResultLl = null;
        target.selectResultTv = null;
        target.ordersRecyclerView = null;
        target.orderNullRl = null;
        target.selectIv = null;
        target.rightIvScan = null;
    }
}
