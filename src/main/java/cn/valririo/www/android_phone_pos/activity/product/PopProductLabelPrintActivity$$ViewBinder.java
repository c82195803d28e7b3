/*
 * Binds the label-print popup's views into the activity's fields and routes taps on the count row,
 * the content row and the close button to its onClick. bind looks up each required view in source,
 * casts it to the field's type and, where a handler is named, attaches a DebouncingOnClickListener
 * that forwards the tapped view. unbind clears the same six fields. The text given with each
 * lookup names the field or method in the error reported when that view is missing from the
 * layout.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class PopProductLabelPrintActivity$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.product.PopProductLabelPrintActivity>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup, so each listener is attached to the view found
        // just before it.
        View view;
        view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
        target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
        view = finder.findRequiredView(source, R.id.cnt_tv, "field 'cntTv'");
        target.cntTv = finder.castView(view, R.id.cnt_tv, "field 'cntTv'");
        view = finder.findRequiredView(source, R.id.cnt_ll, "field 'cntLl' and method 'onClick'");
        target.cntLl = finder.castView(view, R.id.cnt_ll, "field 'cntLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.content_tv, "field 'contentTv'");
        target.contentTv = finder.castView(view, R.id.content_tv, "field 'contentTv'");
        view = finder.findRequiredView(source, R.id.content_ll, "field 'contentLl' and method 'onClick'");
        target.contentLl = finder.castView(view, R.id.content_ll, "field 'contentLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.dv, "field 'dv'");
        // dv is kept as a plain View, so no cast is needed.
        target.dv = view;
        // The close button gets only a listener and no field, which is why unbind has nothing to
        // clear for it.
        view = finder.findRequiredView(source, R.id.close_ib, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only fields are nulled; the click listeners set in bind stay on their views.
        target.nameTv = null;
        target.cntTv = null;
        target.cntLl = null;
        target.contentTv = null;
        target.contentLl = null;
        target.dv = null;
    }
}
