/*
 * Connects HysPopProductTagsActivity's view fields to the views in its content layout. bind looks
 * up each view by id, casts it to the field's type and stores it on the target. It also routes
 * clicks on the close and choose views to the target's onClick. unbind clears every field again,
 * and bind must run after the layout has been set, because every lookup is required.
 */
package cn.valririo.www.android_phone_pos.newHys;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class HysPopProductTagsActivity$$ViewBinder<T extends cn.valririo.www.android_phone_pos.newHys.HysPopProductTagsActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * Every lookup uses findRequiredView, which fails with the quoted description when the id is
     * not in the view tree. A layout missing any of these eleven ids therefore stops binding at
     * that view. The single view variable is reused, so each listener is attached right after its
     * own lookup, before the variable moves on to the next id.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.img, "field 'image'");
        target.image = finder.castView(view, R.id.img, "field 'image'");
        view = finder.findRequiredView(source, R.id.out_of_store_iv, "field 'outOfStoreIv'");
        target.outOfStoreIv = finder.castView(view, R.id.out_of_store_iv, "field 'outOfStoreIv'");
        view = finder.findRequiredView(source, R.id.close_tv, "field 'closeTv' and method 'onClick'");
        target.closeTv = finder.castView(view, R.id.close_tv, "field 'closeTv'");
        // Both click targets share the activity's one onClick, which tells them apart by view id.
        // The debouncing wrapper drops a click that follows another too quickly.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.current_price_tv, "field 'currentPriceTv'");
        target.currentPriceTv = finder.castView(view, R.id.current_price_tv, "field 'currentPriceTv'");
        view = finder.findRequiredView(source, R.id.old_price_tv, "field 'oldPriceTv'");
        target.oldPriceTv = finder.castView(view, R.id.old_price_tv, "field 'oldPriceTv'");
        view = finder.findRequiredView(source, R.id.tag_rcv, "field 'tagRcv'");
        target.tagRcv = finder.castView(view, R.id.tag_rcv, "field 'tagRcv'");
        view = finder.findRequiredView(source, R.id.hys_pop_sv, "field 'scrollView'");
        target.scrollView = finder.castView(view, R.id.hys_pop_sv, "field 'scrollView'");
        view = finder.findRequiredView(source, R.id.choose_tv, "field 'chooseTv' and method 'onClick'");
        target.chooseTv = finder.castView(view, R.id.choose_tv, "field 'chooseTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_sum, "field 'expandableTextView'");
        target.expandableTextView = finder.castView(view, R.id.tv_sum, "field 'expandableTextView'");
        view = finder.findRequiredView(source, R.id.expandable_text, "field 'expandableText'");
        target.expandableText = finder.castView(view, R.id.expandable_text, "field 'expandableText'");
        view = finder.findRequiredView(source, R.id.cb_showall, "field 'cbShowall'");
        target.cbShowall = finder.castView(view, R.id.cb_showall, "field 'cbShowall'");
    }

    /**
     * Sets all eleven bound fields back to null, so bind must run again before any of them is
     * used.
     */
    @Override
    public void unbind(T target) {
        target.image = null;
        target.outOfStoreIv = null;
        target.closeTv = null;
        target.currentPriceTv = null;
        target.oldPriceTv = null;
        target.tagRcv = null;
        target.scrollView = null;
        target.chooseTv = null;
        target.expandableTextView = null;
        target.expandableText = null;
        target.cbShowall = null;
    }
}
