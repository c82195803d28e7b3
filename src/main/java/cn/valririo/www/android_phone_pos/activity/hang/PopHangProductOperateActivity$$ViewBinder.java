/*
 * Binds the activity's view fields to views looked up by id in the source and sends clicks from
 * six of them to the target's single onClick through debounced listeners. bind must run before the
 * target reads any of these fields, and unbind clears all eleven of them so the target keeps no
 * view references. Each lookup is a required one, so a layout that lacks one of these ids makes
 * bind fail, and the description string names the field in that failure.
 */
package cn.valririo.www.android_phone_pos.activity.hang;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class PopHangProductOperateActivity$$ViewBinder<T extends PopHangProductOperateActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup, so each click listener must be attached right
        // after its own lookup and before view is reassigned.
        View view;
        view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
        target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
        view = finder.findRequiredView(source, R.id.close_ib, "field 'closeIb' and method 'onClick'");
        target.closeIb = finder.castView(view, R.id.close_ib, "field 'closeIb'");
        // The debouncing listener drops rapid repeat clicks, so a double tap on these controls
        // calls onClick once instead of twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = finder.findRequiredView(source, R.id.qty_tv, "field 'qtyTv'");
        target.qtyTv = finder.castView(view, R.id.qty_tv, "field 'qtyTv'");
        view = finder.findRequiredView(source, R.id.qty_ll, "field 'qtyLl' and method 'onClick'");
        target.qtyLl = finder.castView(view, R.id.qty_ll, "field 'qtyLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = finder.findRequiredView(source, R.id.amount_tv, "field 'amountTv'");
        target.amountTv = finder.castView(view, R.id.amount_tv, "field 'amountTv'");
        view = finder.findRequiredView(source, R.id.subtotal_ll, "field 'subtotalLl' and method 'onClick'");
        target.subtotalLl = finder.castView(view, R.id.subtotal_ll, "field 'subtotalLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = finder.findRequiredView(source, R.id.status_tv, "field 'statusTv'");
        target.statusTv = finder.castView(view, R.id.status_tv, "field 'statusTv'");
        view = finder.findRequiredView(source, R.id.status_ll, "field 'statusLl' and method 'onClick'");
        target.statusLl = finder.castView(view, R.id.status_ll, "field 'statusLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = finder.findRequiredView(source, R.id.cancel_btn, "field 'cancelBtn' and method 'onClick'");
        target.cancelBtn = finder.castView(view, R.id.cancel_btn, "field 'cancelBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = finder.findRequiredView(source, R.id.ok_btn, "field 'okBtn' and method 'onClick'");
        target.okBtn = finder.castView(view, R.id.ok_btn, "field 'okBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        // doubleBtnLl is bound only as a field and gets no click listener.
        view = finder.findRequiredView(source, R.id.double_btn_ll, "field 'doubleBtnLl'");
        target.doubleBtnLl = finder.castView(view, R.id.double_btn_ll, "field 'doubleBtnLl'");
    }

    @Override
    public void unbind(T target) {
        // All fields bound above are set to null in the same order, so a stale activity does not
        // keep its views alive.
        target.titleTv = null;
        target.closeIb = null;
        target.qtyTv = null;
        target.qtyLl = null;
        target.amountTv = null;
        target.subtotalLl = null;
        target.statusTv = null;
        target.statusLl = null;
        target.cancelBtn = null;
        target.okBtn = null;
        target.doubleBtnLl = null;
    }
}
