/*
 * Binds the label-setting screen's title, cancel button, content grid, tail text, tail row,
 * keyboard frame and root into the activity's fields. Taps on the cancel button and the tail row
 * are forwarded to the activity's onClick through DebouncingOnClickListener. unbind nulls all
 * seven fields and leaves the listeners on their views. The text passed with each lookup names the
 * field or method in the error reported when that view is missing from the layout.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class PopProductLabelSettingActivity$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.product.PopProductLabelSettingActivity>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // The same local holds each found view in turn, so every listener goes onto the view
        // looked up just before it.
        View view;
        view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
        target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
        view = finder.findRequiredView(source, R.id.cancel_btn, "field 'cancelBtn' and method 'onClick'");
        target.cancelBtn = finder.castView(view, R.id.cancel_btn, "field 'cancelBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The grid gets no listener here; item taps are handled by the OnItemClickListener set in
        // the activity's onCreate.
        view = finder.findRequiredView(source, R.id.content_gv, "field 'contentGv'");
        target.contentGv = finder.castView(view, R.id.content_gv, "field 'contentGv'");
        view = finder.findRequiredView(source, R.id.tail_tv, "field 'tailTv'");
        target.tailTv = finder.castView(view, R.id.tail_tv, "field 'tailTv'");
        view = finder.findRequiredView(source, R.id.tail_ll, "field 'tailLl' and method 'onClick'");
        target.tailLl = finder.castView(view, R.id.tail_ll, "field 'tailLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.keyboard_fl, "field 'keyboardFl'");
        target.keyboardFl = finder.castView(view, R.id.keyboard_fl, "field 'keyboardFl'");
        view = finder.findRequiredView(source, R.id.root_rl, "field 'rootRl'");
        // Cast to the field's declared type, LinearLayout.
        target.rootRl = finder.castView(view, R.id.root_rl, "field 'rootRl'");
    }

    @Override
    public void unbind(T target) {
        target.nameTv = null;
        target.cancelBtn = null;
        target.contentGv = null;
        target.tailTv = null;
        target.tailLl = null;
        target.keyboardFl = null;
        target.rootRl = null;
    }
}
