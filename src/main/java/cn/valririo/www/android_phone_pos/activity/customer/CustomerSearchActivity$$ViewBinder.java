/*
 * Generated ButterKnife binder that connects CustomerSearchActivity's view fields to its layout
 * and routes two views' clicks. bind looks up each view in source by id, casts it and stores it in
 * the matching field. For the clear icon and the system-keyboard row it also installs a listener
 * that forwards to target.onClick. unbind nulls the same five fields so the activity no longer
 * holds the views.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class CustomerSearchActivity$$ViewBinder<T extends CustomerSearchActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView fails with the given description when the id is absent from source, so
        // a layout missing any of these views cannot bind silently.
        target.keywordEt = finder.castView(finder.findRequiredView(source, R.id.keyword_et, "field 'keywordEt'"), R.id.keyword_et, "field 'keywordEt'");
        View view;
        view = finder.findRequiredView(source, R.id.clear_iv, "field 'clearIv' and method 'onClick'");
        target.clearIv = finder.castView(view, R.id.clear_iv, "field 'clearIv'");
        // DebouncingOnClickListener filters out rapid repeated clicks before calling doClick,
        // which hands the view to the activity's shared onClick switch.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        target.customerLs = finder.castView(finder.findRequiredView(source, R.id.customer_ls, "field 'customerLs'"), R.id.customer_ls, "field 'customerLs'");
        view = finder.findRequiredView(source, R.id.system_keyboard_ll, "field 'systemKeyboardLl' and method 'onClick'");
        target.systemKeyboardLl = finder.castView(view, R.id.system_keyboard_ll, "field 'systemKeyboardLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        target.keyboardFl = finder.castView(finder.findRequiredView(source, R.id.keyboard_fl, "field 'keyboardFl'"), R.id.keyboard_fl, "field 'keyboardFl'");
    }

    @Override
    public void unbind(T target) {
        target.keywordEt = null;
        target.clearIv = null;
        target.customerLs = null;
        target.systemKeyboardLl = null;
        target.keyboardFl = null;
    }
}
