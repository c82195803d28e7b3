/*
 * Connects PopUnitSelectActivity's layout to its fields and click handler. bind finds each
 * required view in the source by id, casts it into the target's field, and attaches debounced
 * listeners that forward clicks from the back and close buttons to target.onClick. unbind later
 * clears the two view fields but leaves the listeners in place.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class PopUnitSelectActivity$$ViewBinder<T extends PopUnitSelectActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.unit_recycler_view, "field 'unitRecyclerView'");
        target.unitRecyclerView = finder.castView(view, R.id.unit_recycler_view, "field 'unitRecyclerView'");
        view = finder.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
        target.emptyView = finder.castView(view, R.id.empty_view, "field 'emptyView'");
        // Both buttons share one handler, which tells them apart by view id.
        view = finder.findRequiredView(source, R.id.back_iv, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    android.view.View clickedView
            ) {
                target.onClick(clickedView);
            }
        });
        view = finder.findRequiredView(source, R.id.close_ib, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    android.view.View clickedView
            ) {
                target.onClick(clickedView);
            }
        });
    }

    /**
     * After this the two fields are null, so the target must not use them until it is bound again.
     */
    @Override
    public void unbind(T target) {
        target.unitRecyclerView = null;
        target.emptyView = null;
    }
}
