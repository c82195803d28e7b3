/*
 * Connects the label-printer settings activity's fields to views in its layout and sends taps on
 * six rows to the activity's single onClick method. bind finds each view by resource id in source,
 * casts it to the field's type and stores it on the target. Clickable rows also get a
 * DebouncingOnClickListener that forwards to target.onClick. unbind sets the same fields back to
 * null, so the activity must not use them between unbind and the next bind.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class LabelPrinterActivity$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.setting.LabelPrinterActivity>
        implements ButterKnife.ViewBinder<T> {
    /**
     * Runs once per bind, in layout-id order. Each lookup uses findRequiredView, which throws with
     * the quoted description when the id is absent from source, so a layout without any of these
     * ids fails here rather than leaving a null field.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup; it only carries each found view from the lookup to
        // the cast or listener step.
        View view;
        view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
        // castView converts the plain View to the declared field type and fails with the same
        // description if the layout holds a different widget type.
        target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
        view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
        target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
        view = finder.findRequiredView(source, R.id.right_iv, "field 'rightIv'");
        target.rightIv = finder.castView(view, R.id.right_iv, "field 'rightIv'");
        view = finder.findRequiredView(source, R.id.ip_str_tv, "field 'ipStrTv'");
        target.ipStrTv = finder.castView(view, R.id.ip_str_tv, "field 'ipStrTv'");
        view = finder.findRequiredView(source, R.id.ip_tv, "field 'ipTv'");
        target.ipTv = finder.castView(view, R.id.ip_tv, "field 'ipTv'");
        // The description names both the field and the method because this view is stored and is
        // also given a click listener.
        view = finder.findRequiredView(source, R.id.printer_ip_ll, "field 'printerIpLl' and method 'onClick'");
        target.printerIpLl = finder.castView(view, R.id.printer_ip_ll, "field 'printerIpLl'");
        // ButterKnife's debouncing listener ignores further taps until the current one has been
        // handled. A quick double tap therefore calls onClick once and does not launch the editor
        // screen twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(android.view.View v) {
                // Every clickable row calls the same onClick, which picks its action by switching
                // on v.getId().
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.size_tv, "field 'sizeTv'");
        target.sizeTv = finder.castView(view, R.id.size_tv, "field 'sizeTv'");
        view = finder.findRequiredView(source, R.id.size_ll, "field 'sizeLl' and method 'onClick'");
        target.sizeLl = finder.castView(view, R.id.size_ll, "field 'sizeLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(android.view.View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.offset_tv, "field 'offsetTv'");
        target.offsetTv = finder.castView(view, R.id.offset_tv, "field 'offsetTv'");
        view = finder.findRequiredView(source, R.id.offset_ll, "field 'offsetLl' and method 'onClick'");
        target.offsetLl = finder.castView(view, R.id.offset_ll, "field 'offsetLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(android.view.View v) {
                target.onClick(v);
            }
        });
        // The checkboxes get no listener. The activity reads their checked state only when it
        // exits.
        view = finder.findRequiredView(source, R.id.label_print_barcode_cb, "field 'labelPrintBarcodeCb'");
        target.labelPrintBarcodeCb = finder.castView(view, R.id.label_print_barcode_cb, "field 'labelPrintBarcodeCb'");
        view = finder.findRequiredView(source, R.id.label_print_datetime_cb, "field 'labelPrintDatetimeCb'");
        target.labelPrintDatetimeCb = finder.castView(view, R.id.label_print_datetime_cb, "field 'labelPrintDatetimeCb'");
        view = finder.findRequiredView(source, R.id.label_shelf_life_cb, "field 'labelShelfLifeCb'");
        target.labelShelfLifeCb = finder.castView(view, R.id.label_shelf_life_cb, "field 'labelShelfLifeCb'");
        view = finder.findRequiredView(source, R.id.label_delivery_type_cb, "field 'labelDeliveryTypeCb'");
        target.labelDeliveryTypeCb = finder.castView(view, R.id.label_delivery_type_cb, "field 'labelDeliveryTypeCb'");
        view = finder.findRequiredView(source, R.id.label_print_end_cb, "field 'labelPrintEndCb'");
        target.labelPrintEndCb = finder.castView(view, R.id.label_print_end_cb, "field 'labelPrintEndCb'");
        view = finder.findRequiredView(source, R.id.type_tv, "field 'typeTv'");
        target.typeTv = finder.castView(view, R.id.type_tv, "field 'typeTv'");
        view = finder.findRequiredView(source, R.id.type_ll, "field 'typeLl' and method 'onClick'");
        target.typeLl = finder.castView(view, R.id.type_ll, "field 'typeLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(android.view.View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.state_tv, "field 'stateTv'");
        target.stateTv = finder.castView(view, R.id.state_tv, "field 'stateTv'");
        view = finder.findRequiredView(source, R.id.bluetooth_printer_ll, "field 'bluetoothPrinterLl' and method 'onClick'");
        target.bluetoothPrinterLl = finder.castView(view, R.id.bluetooth_printer_ll, "field 'bluetoothPrinterLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(android.view.View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.label_print_dayseq_cb, "field 'labelPrintDaySeqCb'");
        target.labelPrintDaySeqCb = finder.castView(view, R.id.label_print_dayseq_cb, "field 'labelPrintDaySeqCb'");
        view = finder.findRequiredView(source, R.id.template_tv, "field 'templateTv'");
        target.templateTv = finder.castView(view, R.id.template_tv, "field 'templateTv'");
        view = finder.findRequiredView(source, R.id.reverse_print_cb, "field 'reversePrintCb'");
        target.reversePrintCb = finder.castView(view, R.id.reverse_print_cb, "field 'reversePrintCb'");
        // Bound as a field only. The activity later fills this container with inflated
        // network-printer rows.
        view = finder.findRequiredView(source, R.id.net_label_ll, "field 'netLabelLl'");
        target.netLabelLl = finder.castView(view, R.id.net_label_ll, "field 'netLabelLl'");
        // Only a listener is attached here; no field holds this view, so unbind has nothing to
        // clear for it.
        view = finder.findRequiredView(source, R.id.template_ll, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(android.view.View v) {
                target.onClick(v);
            }
        });
    }

    /**
     * Nulls each of the 23 fields that bind assigned so the target no longer holds the views.
     * Listeners set in bind stay on the views themselves.
     */
    @Override
    public void unbind(T target) {
        target.leftIv = null;
        target.titleTv = null;
        target.rightIv = null;
        target.ipStrTv = null;
        target.ipTv = null;
        target.printerIpLl = null;
        target.sizeTv = null;
        target.sizeLl = null;
        target.offsetTv = null;
        target.offsetLl = null;
        target.labelPrintBarcodeCb = null;
        target.labelPrintDatetimeCb = null;
        target.labelShelfLifeCb = null;
        target.labelDeliveryTypeCb = null;
        target.labelPrintEndCb = null;
        target.typeTv = null;
        target.typeLl = null;
        target.stateTv = null;
        target.bluetoothPrinterLl = null;
        target.labelPrintDaySeqCb = null;
        target.templateTv = null;
        target.reversePrintCb = null;
        target.netLabelLl = null;
    }
}
