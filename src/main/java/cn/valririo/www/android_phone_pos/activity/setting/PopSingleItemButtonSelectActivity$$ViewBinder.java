/*
 * Connects the single-selection dialog's layout to PopSingleItemButtonSelectActivity. bind finds
 * each view by id in source, casts it to the field's type and stores it on the target, and routes
 * the confirm and close buttons to the target's one onClick(View). unbind clears the same seven
 * fields so the activity stops holding the views. bind has to run after the layout is set, because
 * every lookup is required.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class PopSingleItemButtonSelectActivity$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.setting.PopSingleItemButtonSelectActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the quoted description when the id is not in the hierarchy,
        // so a layout missing any of these ids stops bind instead of leaving a null field.
        view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
        target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
        view = finder.findRequiredView(source, R.id.btn_confirm, "field 'btnConfirm' and method 'onClick'");
        target.btnConfirm = finder.castView(view, R.id.btn_confirm, "field 'btnConfirm'");
        // Both buttons go to one onClick(View), which tells them apart by view id. The debouncing
        // listener drops repeat clicks that arrive before it re-enables itself.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.close_ib, "field 'closeIb' and method 'onClick'");
        target.closeIb = finder.castView(view, R.id.close_ib, "field 'closeIb'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.keyword_et, "field 'keywordEt'");
        target.keywordEt = finder.castView(view, R.id.keyword_et, "field 'keywordEt'");
        view = finder.findRequiredView(source, R.id.search_ll, "field 'searchLl'");
        target.searchLl = finder.castView(view, R.id.search_ll, "field 'searchLl'");
        view = finder.findRequiredView(source, R.id.dv, "field 'dv'");
        // dv is held as a plain View, so it needs no cast.
        target.dv = view;
        view = finder.findRequiredView(source, R.id.recyclerview, "field 'recyclerView'");
        target.recyclerView = finder.castView(view, R.id.recyclerview, "field 'recyclerView'");
    }

    @Override
    public void unbind(T target) {
        target.titleTv = null;
        target.btnConfirm = null;
        target.closeIb = null;
        target.keywordEt = null;
        target.searchLl = null;
        target.dv = null;
        target.recyclerView = null;
    }
}
