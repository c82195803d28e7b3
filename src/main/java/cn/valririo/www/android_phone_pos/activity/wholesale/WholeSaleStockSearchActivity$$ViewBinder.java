/*
 * Wires the activity's annotated fields to the views in its layout and detaches them again. bind
 * looks up each required view by id, casts it to the field's type and assigns it. The clear button
 * also gets a click listener. unbind nulls every field that bind set.
 */
package cn.valririo.www.android_phone_pos.activity.wholesale;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class WholeSaleStockSearchActivity$$ViewBinder<T extends WholeSaleStockSearchActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.keywordEt = finder.castView(finder.findRequiredView(source, R.id.keyword_et, "field 'keywordEt'"), R.id.keyword_et, "field 'keywordEt'");
        View view;
        // The clear view is looked up once and used for both the field and the listener. Its
        // description string names both the field and the method.
        view = finder.findRequiredView(source, R.id.clear_iv, "field 'clearIv' and method 'onViewClicked'");
        target.clearIv = finder.castView(view, R.id.clear_iv, "field 'clearIv'");
        // DebouncingOnClickListener drops clicks that come too close together, then forwards to
        // onViewClicked, which runs its own fast-click check as well.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.filterCb = finder.castView(finder.findRequiredView(source, R.id.filter_cb, "field 'filterCb'"), R.id.filter_cb, "field 'filterCb'");
        target.titleBar = finder.castView(finder.findRequiredView(source, R.id.title_bar, "field 'titleBar'"), R.id.title_bar, "field 'titleBar'");
        target.searchLs = finder.castView(finder.findRequiredView(source, R.id.search_ls, "field 'searchLs'"), R.id.search_ls, "field 'searchLs'");
        target.noticeTv = finder.castView(finder.findRequiredView(source, R.id.notice_tv, "field 'noticeTv'"), R.id.notice_tv, "field 'noticeTv'");

    }

    @Override
    public void unbind(T target) {
        // Nulling the fields drops the target's references to the views once it is unbound.
        target.keywordEt = null;
        target.clearIv = null;
        target.filterCb = null;
        target.titleBar = null;
        target.searchLs = null;
        target.noticeTv = null;

    }
}
