/*
 * Connects a PopupStoreSelector to its inflated views. bind looks up each required view by id and
 * casts it into the matching field of the target; for the close, cancel and OK views it also
 * routes clicks to target.onClick. unbind clears all five fields so the fragment keeps no views
 * after its view is destroyed. PopupStoreSelector runs these through ButterKnife.bind in
 * onCreateView and ButterKnife.unbind in onDestroyView.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class PopupStoreSelector$$ViewBinder<T extends PopupStoreSelector> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the quoted description if the id is absent from the inflated
        // layout, so every id bound here must exist in it.
        view = finder.findRequiredView(source, R.id.close_ib, "field 'closeIb' and method 'onClick'");
        target.closeIb = finder.castView(view, R.id.close_ib, "field 'closeIb'");
        // The debouncing listener drops a click that follows another too closely, so a double tap
        // on OK does not report the selection twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.cancel_btn, "field 'cancelBtn' and method 'onClick'");
        target.cancelBtn = finder.castView(view, R.id.cancel_btn, "field 'cancelBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.ok_btn, "field 'okBtn' and method 'onClick'");
        target.okBtn = finder.castView(view, R.id.ok_btn, "field 'okBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.root_rl, "field 'rootRl'");
        target.rootRl = finder.castView(view, R.id.root_rl, "field 'rootRl'");
        view = finder.findRequiredView(source, R.id.store_list, "field 'storeList'");
        target.storeList = finder.castView(view, R.id.store_list, "field 'storeList'");
    }

    @Override
    public void unbind(T target) {
        target.closeIb = null;
        target.cancelBtn = null;
        target.okBtn = null;
        target.rootRl = null;
        target.storeList = null;
    }
}
