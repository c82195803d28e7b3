/*
 * Wires PopOuterCustomerActivity's layout into its fields. bind looks up each view by resource id,
 * casts it to the field's type and stores it. The cancel and clear views also get click listeners
 * that forward to the activity's onViewClicked, which tells them apart by view id. unbind undoes
 * this by nulling every field that bind set.
 */
package cn.valririo.www.android_phone_pos.activity.checkout;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class PopOuterCustomerActivity$$ViewBinder<T extends PopOuterCustomerActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the quoted description when the id is missing from the
        // layout, so every id looked up here must exist in the bound layout.
        view = finder.findRequiredView(source, R.id.cancel_btn, "field 'cancelBtn' and method 'onViewClicked'");
        target.cancelBtn = finder.castView(view, R.id.cancel_btn, "field 'cancelBtn'");
        // The debouncing listener ignores further clicks until the current one has been
        // dispatched, so a quick double tap does not call onViewClicked twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        target.telTv = finder.castView(finder.findRequiredView(source, R.id.tel_tv, "field 'telTv'"), R.id.tel_tv, "field 'telTv'");
        target.markNoLl = finder.castView(finder.findRequiredView(source, R.id.mark_no_ll, "field 'markNoLl'"), R.id.mark_no_ll, "field 'markNoLl'");
        target.nameTv = finder.castView(finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'"), R.id.name_tv, "field 'nameTv'");
        target.numTv = finder.castView(finder.findRequiredView(source, R.id.num_tv, "field 'numTv'"), R.id.num_tv, "field 'numTv'");
        target.keyboardFl = finder.castView(finder.findRequiredView(source, R.id.keyboard_fl, "field 'keyboardFl'"), R.id.keyboard_fl, "field 'keyboardFl'");
        target.rootRl = finder.castView(finder.findRequiredView(source, R.id.root_rl, "field 'rootRl'"), R.id.root_rl, "field 'rootRl'");
        view = finder.findRequiredView(source, R.id.clear_iv, "field 'clearIv' and method 'onViewClicked'");
        target.clearIv = finder.castView(view, R.id.clear_iv, "field 'clearIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Clears the same eight fields that bind assigned, so no view references remain after
        // unbinding.
        target.cancelBtn = null;
        target.telTv = null;
        target.markNoLl = null;
        target.nameTv = null;
        target.numTv = null;
        target.keyboardFl = null;
        target.rootRl = null;
        target.clearIv = null;
    }
}
