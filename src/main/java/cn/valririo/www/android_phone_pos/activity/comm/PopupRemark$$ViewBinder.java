/*
 * Binds PopupRemark's close button, remark field, cancel and OK buttons, root layout and title to
 * their views by id using ButterKnife's Finder, failing if any id is missing from the layout. The
 * close, cancel and OK buttons each get a DebouncingOnClickListener that forwards to the
 * fragment's single onClick, which tells them apart by id. unbind is reached through
 * ButterKnife.unbind in PopupRemark.onDestroyView and nulls all six fields, so the fragment keeps
 * no destroyed views.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class PopupRemark$$ViewBinder<T extends PopupRemark> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.close_ib, "field 'closeIb' and method 'onClick'");
        target.closeIb = finder.castView(view, R.id.close_ib, "field 'closeIb'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.remark_et, "field 'remarkEt'");
        target.remarkEt = finder.castView(view, R.id.remark_et, "field 'remarkEt'");
        view = finder.findRequiredView(source, R.id.cancel_btn, "field 'cancelBtn' and method 'onClick'");
        target.cancelBtn = finder.castView(view, R.id.cancel_btn, "field 'cancelBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.ok_btn, "field 'okBtn' and method 'onClick'");
        target.okBtn = finder.castView(view, R.id.ok_btn, "field 'okBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // rootRl and titleTv are bound only for access and get no listener.
        view = finder.findRequiredView(source, R.id.root_rl, "field 'rootRl'");
        target.rootRl = finder.castView(view, R.id.root_rl, "field 'rootRl'");
        view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
        target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
    }

    @Override
    public void unbind(T target) {
        target.closeIb = null;
        target.remarkEt = null;
        target.cancelBtn = null;
        target.okBtn = null;
        target.rootRl = null;
        target.titleTv = null;
    }
}
