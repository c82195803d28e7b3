/*
 * Connects the label template activity's fields and click handling to its inflated layout. bind
 * looks up each view by id in source, casts it into the matching field of target, and gives the
 * five clickable rows and button a DebouncingOnClickListener. Each listener forwards to
 * target.onClick, which picks the action from the view id. unbind nulls the same nine fields, so
 * the activity stops holding those views. The quoted strings only describe the field or method in
 * ButterKnife's error when a required id is missing from the layout.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class LabelPrintTemplateSelectActivity$$ViewBinder<T extends LabelPrintTemplateSelectActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.leftIv = finder.castView(finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'"), R.id.left_iv, "field 'leftIv'");
        target.titleTv = finder.castView(finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'"), R.id.title_tv, "field 'titleTv'");
        target.templateSizeTv = finder.castView(finder.findRequiredView(source, R.id.template_size_tv, "field 'templateSizeTv'"), R.id.template_size_tv, "field 'templateSizeTv'");
        // Views that need a listener are fetched once into this local, so the same instance is
        // stored in the field and given the click handler.
        View view;
        view = finder.findRequiredView(source, R.id.size_ll, "field 'sizeLl' and method 'onClick'");
        target.sizeLl = finder.castView(view, R.id.size_ll, "field 'sizeLl'");
        // DebouncingOnClickListener ignores a click that follows too quickly after one it has
        // already passed on, so a fast double tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View v
            ) {
                target.onClick(v);
            }
        });
        target.templateNameTv = finder.castView(finder.findRequiredView(source, R.id.template_name_tv, "field 'templateNameTv'"), R.id.template_name_tv, "field 'templateNameTv'");
        target.spaceTv = finder.castView(finder.findRequiredView(source, R.id.space_tv, "field 'spaceTv'"), R.id.space_tv, "field 'spaceTv'");
        view = finder.findRequiredView(source, R.id.qty_ll, "field 'qtyLl' and method 'onClick'");
        target.qtyLl = finder.castView(view, R.id.qty_ll, "field 'qtyLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View v
            ) {
                target.onClick(v);
            }
        });
        target.qtyTv = finder.castView(finder.findRequiredView(source, R.id.qty_tv, "field 'qtyTv'"), R.id.qty_tv, "field 'qtyTv'");
        // qtyDv is declared as a plain View, so it is stored without a cast.
        target.qtyDv = finder.findRequiredView(source, R.id.qty_dv, "field 'qtyDv'");
        // template_ll, space_ll and confirm_print_btn have no field here; they are looked up only
        // to attach the click forwarder.
        view = finder.findRequiredView(source, R.id.template_ll, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View v
            ) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.space_ll, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View v
            ) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.confirm_print_btn, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View v
            ) {
                target.onClick(v);
            }
        });
    }

    /**
     * Only the fields are cleared; the listeners set in bind stay on the views.
     */
    @Override
    public void unbind(T target) {
        target.leftIv = null;
        target.titleTv = null;
        target.templateSizeTv = null;
        target.sizeLl = null;
        target.templateNameTv = null;
        target.spaceTv = null;
        target.qtyLl = null;
        target.qtyTv = null;
        target.qtyDv = null;
    }
}
