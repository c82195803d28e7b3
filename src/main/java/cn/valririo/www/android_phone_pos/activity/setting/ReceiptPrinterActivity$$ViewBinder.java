/*
 * Connects ReceiptPrinterActivity's annotated view fields to the inflated layout and sends clicks
 * from six row containers to its single onClick method. bind finds each view by resource id, casts
 * it to the field's type and stores it on the target. unbind clears the same sixteen fields. Both
 * methods must stay in step with the @Bind and @OnClick annotations in the activity: a field added
 * there needs a lookup here and a reset in unbind.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class ReceiptPrinterActivity$$ViewBinder<T extends ReceiptPrinterActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup and each step overwrites it, so a click listener
        // must be attached right after its own lookup and before the next one.
        View view;
        // findRequiredView fails with the quoted description when the id is not in the layout, so
        // a renamed or removed layout id breaks binding instead of leaving a null field.
        view = finder.findRequiredView(source, R.id.receipt_ip_tv, "field 'receiptIpTv'");
        target.receiptIpTv = finder.castView(view, R.id.receipt_ip_tv, "field 'receiptIpTv'");
        view = finder.findRequiredView(source, R.id.state_tv, "field 'stateTv'");
        target.stateTv = finder.castView(view, R.id.state_tv, "field 'stateTv'");
        // The description names both the field and onClick because this row view has two jobs: it
        // is stored on the target and it also gets the click listener below.
        view = finder.findRequiredView(source, R.id.bluetooth_printer_ll, "field 'bluetoothPrinterLl' and method 'onClick'");
        target.bluetoothPrinterLl = finder.castView(view, R.id.bluetooth_printer_ll, "field 'bluetoothPrinterLl'");
        // DebouncingOnClickListener drops rapid repeat taps, so a double tap opens one screen
        // instead of two. The view it passes on lets onClick switch on its id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.usb_state_tv, "field 'usbStateTv'");
        target.usbStateTv = finder.castView(view, R.id.usb_state_tv, "field 'usbStateTv'");
        view = finder.findRequiredView(source, R.id.usb_printer_ll, "field 'usbPrinterLl' and method 'onClick'");
        target.usbPrinterLl = finder.castView(view, R.id.usb_printer_ll, "field 'usbPrinterLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
        target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
        view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
        target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
        view = finder.findRequiredView(source, R.id.right_iv, "field 'rightIv'");
        target.rightIv = finder.castView(view, R.id.right_iv, "field 'rightIv'");
        view = finder.findRequiredView(source, R.id.receipt_ip_ll, "field 'receiptIpLl' and method 'onClick'");
        target.receiptIpLl = finder.castView(view, R.id.receipt_ip_ll, "field 'receiptIpLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.usb_arrow, "field 'usbArrow'");
        target.usbArrow = finder.castView(view, R.id.usb_arrow, "field 'usbArrow'");
        view = finder.findRequiredView(source, R.id.print_cnt_tv, "field 'printCntTv'");
        target.printCntTv = finder.castView(view, R.id.print_cnt_tv, "field 'printCntTv'");
        view = finder.findRequiredView(source, R.id.print_cnt_ll, "field 'printCntLl' and method 'onClick'");
        target.printCntLl = finder.castView(view, R.id.print_cnt_ll, "field 'printCntLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The layout id logo_cb is bound to the field printLogoCb, so search by id rather than by
        // field name when tracing this checkbox.
        view = finder.findRequiredView(source, R.id.logo_cb, "field 'printLogoCb'");
        target.printLogoCb = finder.castView(view, R.id.logo_cb, "field 'printLogoCb'");
        view = finder.findRequiredView(source, R.id.ticket_template_tv, "field 'ticketTemplateTv'");
        target.ticketTemplateTv = finder.castView(view, R.id.ticket_template_tv, "field 'ticketTemplateTv'");
        view = finder.findRequiredView(source, R.id.ticket_template_ll, "field 'ticketTemplateLl' and method 'onClick'");
        target.ticketTemplateLl = finder.castView(view, R.id.ticket_template_ll, "field 'ticketTemplateLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.pin_print_ll, "field 'pinPrintLl' and method 'onClick'");
        target.pinPrintLl = finder.castView(view, R.id.pin_print_ll, "field 'pinPrintLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.receiptIpTv = null;
        target.stateTv = null;
        target.bluetoothPrinterLl = null;
        target.usbStateTv = null;
        target.usbPrinterLl = null;
        target.leftIv = null;
        target.titleTv = null;
        target.rightIv = null;
        target.receiptIpLl = null;
        target.usbArrow = null;
        target.printCntTv = null;
        target.printCntLl = null;
        target.printLogoCb = null;
        target.ticketTemplateTv = null;
        target.ticketTemplateLl = null;
        target.pinPrintLl = null;
    }
}
