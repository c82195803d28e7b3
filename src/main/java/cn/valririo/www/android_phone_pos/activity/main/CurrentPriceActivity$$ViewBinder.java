/*
 * Connects the current-price dialog's fields to views in its layout and routes the close, cancel
 * and OK buttons to the activity's onClick. bind resolves each id as a required view and casts it
 * to the field type; for each of the three buttons it also attaches a click listener. unbind
 * clears all eight fields.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class CurrentPriceActivity$$ViewBinder<T extends CurrentPriceActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the given description when an id is missing, so the layout
        // must contain all eight ids.
        view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
        target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
        view = finder.findRequiredView(source, R.id.close_ib, "field 'closeIb' and method 'onClick'");
        target.closeIb = finder.castView(view, R.id.close_ib, "field 'closeIb'");
        // DebouncingOnClickListener ignores further clicks until the main thread has handled the
        // previous one, so a fast double tap runs onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.original_subtotal_tv, "field 'originalPriceTv'");
        target.originalPriceTv = finder.castView(view, R.id.original_subtotal_tv, "field 'originalPriceTv'");
        view = finder.findRequiredView(source, R.id.current_price_et, "field 'currentPriceEt'");
        target.currentPriceEt = finder.castView(view, R.id.current_price_et, "field 'currentPriceEt'");
        view = finder.findRequiredView(source, R.id.cancel_btn, "field 'cancelBtn' and method 'onClick'");
        target.cancelBtn = finder.castView(view, R.id.cancel_btn, "field 'cancelBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.ok_btn, "field 'okBtn' and method 'onClick'");
        target.okBtn = finder.castView(view, R.id.ok_btn, "field 'okBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.current_price_ll, "field 'currentPriceLl'");
        target.currentPriceLl = finder.castView(view, R.id.current_price_ll, "field 'currentPriceLl'");
        view = finder.findRequiredView(source, R.id.keyboard_fl, "field 'keyboardFl'");
        target.keyboardFl = finder.castView(view, R.id.keyboard_fl, "field 'keyboardFl'");
    }

    /**
     * Nulls the fields so the activity no longer holds its views after unbinding; the click
     * listeners stay attached to the views.
     */
    @Override public void unbind(T target) {
        target.titleTv = null;
        target.closeIb = null;
        target.originalPriceTv = null;
        target.currentPriceEt = null;
        target.cancelBtn = null;
        target.okBtn = null;
        target.currentPriceLl = null;
        target.keyboardFl = null;
    }
}
