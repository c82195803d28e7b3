/*
 * Finds the nine views that GuiderChooseActivity's @Bind fields name in the given source, casts
 * and assigns each one, and routes clicks on back, close, ok and clear to the activity's single
 * onClick(View). unbind sets the same nine fields back to null.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class GuiderChooseActivity$$ViewBinder<T extends GuiderChooseActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.back_iv, "field 'back_iv' and method 'onClick'");
        target.back_iv = finder.castView(view, R.id.back_iv, "field 'back_iv'");
        // All four click listeners pass the clicked view on, because onClick tells the buttons
        // apart by view id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        view = finder.findRequiredView(source, R.id.close_ib, "field 'closeIb' and method 'onClick'");
        target.closeIb = finder.castView(view, R.id.close_ib, "field 'closeIb'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        view = finder.findRequiredView(source, R.id.keyword_et, "field 'keywordEt'");
        target.keywordEt = finder.castView(view, R.id.keyword_et, "field 'keywordEt'");
        // The field guiderLs is bound to the id item_ls, so the id and the field name differ.
        view = finder.findRequiredView(source, R.id.item_ls, "field 'guiderLs'");
        target.guiderLs = finder.castView(view, R.id.item_ls, "field 'guiderLs'");
        view = finder.findRequiredView(source, R.id.search_ll, "field 'searchLl'");
        target.searchLl = finder.castView(view, R.id.search_ll, "field 'searchLl'");
        view = finder.findRequiredView(source, R.id.dv, "field 'dv'");
        // dv is declared as a plain View, so it is assigned without a cast.
        target.dv = view;
        view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
        target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
        view = finder.findRequiredView(source, R.id.ok_tv, "field 'okTv' and method 'onClick'");
        target.okTv = finder.castView(view, R.id.ok_tv, "field 'okTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        view = finder.findRequiredView(source, R.id.clear_iv, "field 'clearIv' and method 'onClick'");
        target.clearIv = finder.castView(view, R.id.clear_iv, "field 'clearIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // After unbind, every bound field in the activity is null.
        target.back_iv = null;
        target.closeIb = null;
        target.keywordEt = null;
        target.guiderLs = null;
        target.searchLl = null;
        target.dv = null;
        target.titleTv = null;
        target.okTv = null;
        target.clearIv = null;
    }
}
