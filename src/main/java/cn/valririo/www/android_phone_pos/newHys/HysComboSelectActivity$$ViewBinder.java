/*
 * Binds the views of a HysComboSelectActivity layout into the activity's fields, and detaches them
 * again. bind looks up each required view by id in source, casts it to the field's type and stores
 * it on target. The close and choose views also get debounced click listeners that forward to
 * target.onClick, which tells them apart by view id. unbind nulls the fields that bind set, so the
 * activity must not use these views after unbinding.
 */
package cn.valririo.www.android_phone_pos.newHys;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

/**
 * The type parameter lets the same binder fill the fields of HysComboSelectActivity or any
 * subclass of it.
 */
public class HysComboSelectActivity$$ViewBinder<T extends HysComboSelectActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView fails with the given description instead of handing back a missing
        // view, so each field assigned here refers to a real view once bind returns.
        target.image = finder.castView(finder.findRequiredView(source, R.id.img, "field 'image'"),
                R.id.img, "field 'image'");
        target.outOfStoreIv = finder.castView(finder.findRequiredView(source, R.id.out_of_store_iv,
                "field 'outOfStoreIv'"), R.id.out_of_store_iv, "field 'outOfStoreIv'");
        // The view is kept in a local so that the same instance both fills closeTv and receives
        // the click listener.
        View view = finder.findRequiredView(source, R.id.close_tv, "field 'closeTv' and method 'onClick'");
        target.closeTv = finder.castView(view, R.id.close_tv, "field 'closeTv'");
        // DebouncingOnClickListener filters clicks that arrive in quick succession, so a double
        // tap on close results in a single onClick call.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        target.currentPriceTv = finder.castView(finder.findRequiredView(source, R.id.current_price_tv,
                "field 'currentPriceTv'"), R.id.current_price_tv, "field 'currentPriceTv'");
        target.oldPriceTv = finder.castView(finder.findRequiredView(source, R.id.old_price_tv,
                "field 'oldPriceTv'"), R.id.old_price_tv, "field 'oldPriceTv'");
        target.tagRcv = finder.castView(finder.findRequiredView(source, R.id.tag_rcv, "field 'tagRcv'"),
                R.id.tag_rcv, "field 'tagRcv'");
        // The choose view is wired the same way as close, and both end in onClick, which switches
        // on getId.
        View chooseView = finder.findRequiredView(source, R.id.choose_tv, "field 'chooseTv' and method 'onClick'");
        target.chooseTv = finder.castView(chooseView, R.id.choose_tv, "field 'chooseTv'");
        chooseView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        target.expandableTextView = finder.castView(finder.findRequiredView(source, R.id.tv_sum,
                "field 'expandableTextView'"), R.id.tv_sum, "field 'expandableTextView'");
        target.expandableText = finder.castView(finder.findRequiredView(source, R.id.expandable_text,
                "field 'expandableText'"), R.id.expandable_text, "field 'expandableText'");
        target.cbShowall = finder.castView(finder.findRequiredView(source, R.id.cb_showall,
                "field 'cbShowall'"), R.id.cb_showall, "field 'cbShowall'");
        target.scrollView = finder.castView(finder.findRequiredView(source, R.id.hys_pop_sv,
                "field 'scrollView'"), R.id.hys_pop_sv, "field 'scrollView'");
        target.llContent = finder.castView(finder.findRequiredView(source, R.id.ll_content,
                "field 'llContent'"), R.id.ll_content, "field 'llContent'");
    }

    /**
     * Clears the same twelve fields that bind assigned, so the activity holds no view references
     * after unbinding.
     */
    @Override
    public void unbind(T target) {
        target.image = null;
        target.outOfStoreIv = null;
        target.closeTv = null;
        target.currentPriceTv = null;
        target.oldPriceTv = null;
        target.tagRcv = null;
        target.chooseTv = null;
        target.expandableTextView = null;
        target.expandableText = null;
        target.cbShowall = null;
        target.scrollView = null;
        target.llContent = null;
    }
}
