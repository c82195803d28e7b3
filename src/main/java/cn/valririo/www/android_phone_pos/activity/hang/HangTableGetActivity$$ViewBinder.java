/*
 * Binds the views of HangTableGetActivity's layout to its fields and sends clicks on six of those
 * views to its onClick. bind looks up each view in source by resource id, casts it to the field's
 * declared type and stores it on target. Clickable views also get a DebouncingOnClickListener that
 * calls target.onClick, where the activity tells the buttons apart by view id. unbind sets every
 * field that bind assigned back to null, so bind must run before the activity reads those fields.
 */
package cn.valririo.www.android_phone_pos.activity.hang;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

import me.grantland.widget.AutofitTextView;

public class HangTableGetActivity$$ViewBinder<T extends HangTableGetActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The description string names the field in the error findRequiredView raises when source
        // has no view with this id, so a layout missing any of these ids stops binding at that
        // lookup.
        view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
        // castView converts to the field's declared type, here ImageView; for titleTv on the next
        // pair it is an AutofitTextView.
        target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
        view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
        target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
        // The description names both the field and onClick because this one view is stored and
        // also wired for clicks.
        view = finder.findRequiredView(source, R.id.right_tv, "field 'rightTv' and method 'onClick'");
        target.rightTv = finder.castView(view, R.id.right_tv, "field 'rightTv'");
        // DebouncingOnClickListener drops a second click that arrives in the same main-thread
        // cycle, so rapid double taps reach onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                // target is declared final so the anonymous listener can capture it. Every
                // listener calls the same onClick, which switches on clicked.getId().
                target.onClick(clicked);
            }
        });
        view = finder.findRequiredView(source, R.id.search_tv, "field 'searchTv' and method 'onClick'");
        target.searchTv = finder.castView(view, R.id.search_tv, "field 'searchTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = finder.findRequiredView(source, R.id.area_ls, "field 'areaLs'");
        target.areaLs = finder.castView(view, R.id.area_ls, "field 'areaLs'");
        view = finder.findRequiredView(source, R.id.table_ls, "field 'tableLs'");
        target.tableLs = finder.castView(view, R.id.table_ls, "field 'tableLs'");
        view = finder.findRequiredView(source, R.id.opera_ll, "field 'operaLl'");
        target.operaLl = finder.castView(view, R.id.opera_ll, "field 'operaLl'");
        view = finder.findRequiredView(source, R.id.dv, "field 'dv'");
        target.dv = view;
        view = finder.findRequiredView(source, R.id.tables_tv, "field 'tablesTv'");
        target.tablesTv = finder.castView(view, R.id.tables_tv, "field 'tablesTv'");
        view = finder.findRequiredView(source, R.id.cancel_btn, "field 'cancelBtn' and method 'onClick'");
        target.cancelBtn = finder.castView(view, R.id.cancel_btn, "field 'cancelBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = finder.findRequiredView(source, R.id.exchange_btn, "field 'exchangeBtn' and method 'onClick'");
        target.exchangeBtn = finder.castView(view, R.id.exchange_btn, "field 'exchangeBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = finder.findRequiredView(source, R.id.combine_btn, "field 'combineBtn' and method 'onClick'");
        target.combineBtn = finder.castView(view, R.id.combine_btn, "field 'combineBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = finder.findRequiredView(source, R.id.bottom_ll, "field 'bottomLl'");
        target.bottomLl = finder.castView(view, R.id.bottom_ll, "field 'bottomLl'");
        view = finder.findRequiredView(source, R.id.self_order_num_tv, "field 'selfOrderNumTv'");
        target.selfOrderNumTv = finder.castView(view, R.id.self_order_num_tv, "field 'selfOrderNumTv'");
        view = finder.findRequiredView(source, R.id.self_order_rl, "field 'selfOrderRl'");
        target.selfOrderRl = finder.castView(view, R.id.self_order_rl, "field 'selfOrderRl'");
        // self_order_tv is only wired for clicks and never stored in a field, so unbind has
        // nothing to clear for it.
        view = finder.findRequiredView(source, R.id.self_order_tv, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only the fields are cleared; the click listeners set in bind stay attached to the views.
        target.leftIv = null;
        target.titleTv = null;
        target.rightTv = null;
        target.searchTv = null;
        target.areaLs = null;
        target.tableLs = null;
        target.operaLl = null;
        target.dv = null;
        target.tablesTv = null;
        target.cancelBtn = null;
        target.exchangeBtn = null;
        target.combineBtn = null;
        target.bottomLl = null;
        target.selfOrderNumTv = null;
        target.selfOrderRl = null;
    }
}
