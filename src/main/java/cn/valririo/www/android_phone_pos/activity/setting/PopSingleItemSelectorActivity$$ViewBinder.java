/*
 * Connects PopSingleItemSelectorActivity's fields to its layout. Each id is required, cast to the
 * field's type and stored on the target, and the close button is wired to the no-argument onClick.
 * unbind nulls the same six fields.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class PopSingleItemSelectorActivity$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.setting.PopSingleItemSelectorActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
        target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
        // Only the close button gets a listener here. Item picks come from the list's own item
        // click listener, which the activity sets.
        view = finder.findRequiredView(source, R.id.close_ib, "field 'closeIb' and method 'onClick'");
        target.closeIb = finder.castView(view, R.id.close_ib, "field 'closeIb'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick();
            }
        });
        view = finder.findRequiredView(source, R.id.keyword_et, "field 'keywordEt'");
        target.keywordEt = finder.castView(view, R.id.keyword_et, "field 'keywordEt'");
        view = finder.findRequiredView(source, R.id.search_ll, "field 'searchLl'");
        target.searchLl = finder.castView(view, R.id.search_ll, "field 'searchLl'");
        view = finder.findRequiredView(source, R.id.dv, "field 'dv'");
        target.dv = view;
        // findRequiredView fails with the quoted description if item_ls is absent, so the activity
        // can rely on itemLs being set before it installs the adapter.
        view = finder.findRequiredView(source, R.id.item_ls, "field 'itemLs'");
        target.itemLs = finder.castView(view, R.id.item_ls, "field 'itemLs'");
    }

    @Override
    public void unbind(T target) {
        target.titleTv = null;
        target.closeIb = null;
        target.keywordEt = null;
        target.searchLl = null;
        target.dv = null;
        target.itemLs = null;
    }
}
