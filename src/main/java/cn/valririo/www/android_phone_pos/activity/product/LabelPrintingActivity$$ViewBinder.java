/*
 * Connects LabelPrintingActivity's annotated view fields to the inflated layout and sends button
 * clicks back to the activity. bind looks up each required view by resource id, casts it to the
 * field's type and stores it on the target. For the five footer buttons it also installs a
 * DebouncingOnClickListener that forwards to target.onClick, so quick repeated taps are collapsed
 * before they reach the activity's single id-based handler. unbind sets every bound field back to
 * null, so the activity holds no view references afterwards.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class LabelPrintingActivity$$ViewBinder<T extends LabelPrintingActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws if the id is missing from source; the quoted text only names the
        // field in that error message.
        view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
        target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
        view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
        target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
        view = finder.findRequiredView(source, R.id.product_ls, "field 'productLs'");
        target.productLs = finder.castView(view, R.id.product_ls, "field 'productLs'");
        view = finder.findRequiredView(source, R.id.product_count_tv, "field 'productCountTv'");
        target.productCountTv = finder.castView(view, R.id.product_count_tv, "field 'productCountTv'");
        // The description names both the field and the method because this one view feeds both;
        // the listener is set on the raw view, not on the cast field.
        view = finder.findRequiredView(source, R.id.print_btn, "field 'printBtn' and method 'onClick'");
        target.printBtn = finder.castView(view, R.id.print_btn, "field 'printBtn'");
        // Each button gets its own listener instance, but all of them call the same onClick, which
        // tells them apart by view id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.pause_btn, "field 'pauseBtn' and method 'onClick'");
        target.pauseBtn = finder.castView(view, R.id.pause_btn, "field 'pauseBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.go_on_btn, "field 'goOnBtn' and method 'onClick'");
        target.goOnBtn = finder.castView(view, R.id.go_on_btn, "field 'goOnBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.cancel_btn, "field 'cancelBtn' and method 'onClick'");
        target.cancelBtn = finder.castView(view, R.id.cancel_btn, "field 'cancelBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.complete_btn, "field 'completeBtn' and method 'onClick'");
        target.completeBtn = finder.castView(view, R.id.complete_btn, "field 'completeBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Clears exactly the nine fields bind assigned; the click listeners stay attached to the
        // views themselves.
        target.leftIv = null;
        target.titleTv = null;
        target.productLs = null;
        target.productCountTv = null;
        target.printBtn = null;
        target.pauseBtn = null;
        target.goOnBtn = null;
        target.cancelBtn = null;
        target.completeBtn = null;
    }
}
