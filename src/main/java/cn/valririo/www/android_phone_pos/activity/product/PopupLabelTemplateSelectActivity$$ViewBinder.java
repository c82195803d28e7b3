/*
 * Connects PopupLabelTemplateSelectActivity's title text and list view to its fields, and routes
 * clicks on the close button through a debounced listener to target.onClick. bind needs an
 * inflated layout that holds all three ids, and unbind clears only the two view fields.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class PopupLabelTemplateSelectActivity$$ViewBinder<T extends PopupLabelTemplateSelectActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
        target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
        view = finder.findRequiredView(source, R.id.item_ls, "field 'itemLs'");
        target.itemLs = finder.castView(view, R.id.item_ls, "field 'itemLs'");
        // The close button has no field; only its click is wired.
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

    @Override
    public void unbind(T target) {
        target.titleTv = null;
        target.itemLs = null;
    }
}
