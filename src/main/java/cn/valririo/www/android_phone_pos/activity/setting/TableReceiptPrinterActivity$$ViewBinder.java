/*
 * ButterKnife binder that fills TableReceiptPrinterActivity's view fields from the inflated layout
 * and wires the IP row and the print-count row to the activity's onClick. bind must run after the
 * layout has been set, since every lookup is required. unbind clears the same seventeen fields so
 * the activity no longer holds its views after teardown.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class TableReceiptPrinterActivity$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.setting.TableReceiptPrinterActivity> implements ButterKnife.ViewBinder<T> {
    public TableReceiptPrinterActivity$$ViewBinder() {
    }

    /**
     * Each findRequiredView fails with the quoted description if the id is missing from the
     * layout, and castView fails the same way if the view is not of the field's type; target is
     * final because the click listeners below capture it.
     */
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        target.leftIv = finder.castView(finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'"), R.id.left_iv, "field 'leftIv'");
        target.titleTv = finder.castView(finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'"), R.id.title_tv, "field 'titleTv'");
        target.rightIv = finder.castView(finder.findRequiredView(source, R.id.right_iv, "field 'rightIv'"), R.id.right_iv, "field 'rightIv'");
        target.tableUseReceiptPrinterCb = finder.castView(finder.findRequiredView(source, R.id.table_use_receipt_printer_cb, "field 'tableUseReceiptPrinterCb'"), R.id.table_use_receipt_printer_cb, "field 'tableUseReceiptPrinterCb'");
        target.needTableCntLl = finder.castView(finder.findRequiredView(source, R.id.need_table_cnt_ll, "field 'needTableCntLl'"), R.id.need_table_cnt_ll, "field 'needTableCntLl'");
        target.receiptIpTv = finder.castView(finder.findRequiredView(source, R.id.receipt_ip_tv, "field 'receiptIpTv'"), R.id.receipt_ip_tv, "field 'receiptIpTv'");
        // The IP row's view is kept in a local because it is used both as the field value and as
        // the click source.
        View view = finder.findRequiredView(source, R.id.table_ip_ll, "field 'tableIpLl' and method 'onClick'");
        target.tableIpLl = finder.castView(view, R.id.table_ip_ll, "field 'tableIpLl'");
        // The debouncing listener drops a second click that arrives before the next frame, so a
        // double tap opens the IP input only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.w58Cb = finder.castView(finder.findRequiredView(source, R.id.w58_cb, "field 'w58Cb'"), R.id.w58_cb, "field 'w58Cb'");
        target.widthEt = finder.castView(finder.findRequiredView(source, R.id.width_et, "field 'widthEt'"), R.id.width_et, "field 'widthEt'");
        target.heighEt = finder.castView(finder.findRequiredView(source, R.id.heigh_et, "field 'heighEt'"), R.id.heigh_et, "field 'heighEt'");
        target.usbStateTv = finder.castView(finder.findRequiredView(source, R.id.usb_state_tv, "field 'usbStateTv'"), R.id.usb_state_tv, "field 'usbStateTv'");
        target.usbArrow = finder.castView(finder.findRequiredView(source, R.id.usb_arrow, "field 'usbArrow'"), R.id.usb_arrow, "field 'usbArrow'");
        target.usbPrinterLl = finder.castView(finder.findRequiredView(source, R.id.usb_printer_ll, "field 'usbPrinterLl'"), R.id.usb_printer_ll, "field 'usbPrinterLl'");
        // There is no cast here because usbPrinterDv is declared as a plain View.
        target.usbPrinterDv = finder.findRequiredView(source, R.id.usb_printer_dv, "field 'usbPrinterDv'");
        target.printCntTv = finder.castView(finder.findRequiredView(source, R.id.print_cnt_tv, "field 'printCntTv'"), R.id.print_cnt_tv, "field 'printCntTv'");
        // The local view is reused for the print-count row, which gets the same field-plus-click
        // handling as the IP row.
        view = finder.findRequiredView(source, R.id.print_cnt_ll, "field 'printCntLl' and method 'onClick'");
        target.printCntLl = finder.castView(view, R.id.print_cnt_ll, "field 'printCntLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.w58Ll = finder.castView(finder.findRequiredView(source, R.id.w58_ll, "field 'w58Ll'"), R.id.w58_ll, "field 'w58Ll'");
    }

    /**
     * Called through ButterKnife.unbind; nulling every bound field lets the views be collected
     * once the activity is gone.
     */
    public void unbind(T target) {
        target.leftIv = null;
        target.titleTv = null;
        target.rightIv = null;
        target.tableUseReceiptPrinterCb = null;
        target.needTableCntLl = null;
        target.receiptIpTv = null;
        target.tableIpLl = null;
        target.w58Cb = null;
        target.widthEt = null;
        target.heighEt = null;
        target.usbStateTv = null;
        target.usbArrow = null;
        target.usbPrinterLl = null;
        target.usbPrinterDv = null;
        target.printCntTv = null;
        target.printCntLl = null;
        target.w58Ll = null;
    }
}
