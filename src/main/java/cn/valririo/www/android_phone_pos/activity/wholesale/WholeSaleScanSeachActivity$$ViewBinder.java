/*
 * Wires the wholesale scan screen's views into the fields of the activity it is given, and sends
 * clicks on seven of those views to that activity's single onViewClicked handler. bind finds each
 * view by id inside source through the finder, casts it to the field's type and assigns it.
 * findRequiredView throws with the quoted description when an id is missing from the inflated
 * layout, so the layout must contain all fifteen ids. unbind clears those same fifteen fields so
 * the activity stops holding the views.
 */
package cn.valririo.www.android_phone_pos.activity.wholesale;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

/**
 * The type bound lets the binder assign the activity's package-visible fields directly, which is
 * why those fields in the activity cannot be private.
 */
public class WholeSaleScanSeachActivity$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.wholesale.WholeSaleScanSeachActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup; each view is kept in it only between its lookup,
        // its cast and its optional listener.
        View view;
        // The description string appears only in the failure message when left_iv is absent from
        // the layout.
        view = finder.findRequiredView(source, cn.valririo.www.android_phone_pos.newland.R.id.left_iv, "field 'leftIv' and method 'onViewClicked'");
        target.leftIv = finder.castView(view, cn.valririo.www.android_phone_pos.newland.R.id.left_iv, "field 'leftIv'");
        // The debouncing listener drops a click that arrives before the previous one has been
        // handled, so a quick double tap reaches onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The clicked view is passed on unchanged, because onViewClicked tells the buttons
                // apart only by the view's id.
                target.onViewClicked(p0);
            }
        });
        view = finder.findRequiredView(source, cn.valririo.www.android_phone_pos.newland.R.id.light_iv, "field 'lightIv' and method 'onViewClicked'");
        target.lightIv = finder.castView(view, cn.valririo.www.android_phone_pos.newland.R.id.light_iv, "field 'lightIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = finder.findRequiredView(source, cn.valririo.www.android_phone_pos.newland.R.id.input_manual_iv, "field 'inputManualIv' and method 'onViewClicked'");
        target.inputManualIv = finder.castView(view, cn.valririo.www.android_phone_pos.newland.R.id.input_manual_iv, "field 'inputManualIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = finder.findRequiredView(source, cn.valririo.www.android_phone_pos.newland.R.id.clear_shoppingcar_iv, "field 'clearShoppingcarIv' and method 'onViewClicked'");
        target.clearShoppingcarIv = finder.castView(view, cn.valririo.www.android_phone_pos.newland.R.id.clear_shoppingcar_iv, "field 'clearShoppingcarIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // The scanner view, its container, the list and the two total labels get no listener here;
        // the activity attaches the list's item listener and the scan callback itself.
        view = finder.findRequiredView(source, cn.valririo.www.android_phone_pos.newland.R.id.barcode_v, "field 'barcodeV'");
        target.barcodeV = finder.castView(view, cn.valririo.www.android_phone_pos.newland.R.id.barcode_v, "field 'barcodeV'");
        view = finder.findRequiredView(source, cn.valririo.www.android_phone_pos.newland.R.id.barcode_rl, "field 'barcodeRl'");
        target.barcodeRl = finder.castView(view, cn.valririo.www.android_phone_pos.newland.R.id.barcode_rl, "field 'barcodeRl'");
        view = finder.findRequiredView(source, cn.valririo.www.android_phone_pos.newland.R.id.data_ls, "field 'dataLs'");
        target.dataLs = finder.castView(view, cn.valririo.www.android_phone_pos.newland.R.id.data_ls, "field 'dataLs'");
        view = finder.findRequiredView(source, cn.valririo.www.android_phone_pos.newland.R.id.amount_tv, "field 'amountTv'");
        target.amountTv = finder.castView(view, cn.valririo.www.android_phone_pos.newland.R.id.amount_tv, "field 'amountTv'");
        view = finder.findRequiredView(source, cn.valririo.www.android_phone_pos.newland.R.id.qty_tv, "field 'qtyTv'");
        target.qtyTv = finder.castView(view, cn.valririo.www.android_phone_pos.newland.R.id.qty_tv, "field 'qtyTv'");
        view = finder.findRequiredView(source, cn.valririo.www.android_phone_pos.newland.R.id.checkout_btn, "field 'checkoutBtn' and method 'onViewClicked'");
        target.checkoutBtn = finder.castView(view, cn.valririo.www.android_phone_pos.newland.R.id.checkout_btn, "field 'checkoutBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = finder.findRequiredView(source, cn.valririo.www.android_phone_pos.newland.R.id.remark_tv, "field 'remarkTv' and method 'onViewClicked'");
        target.remarkTv = finder.castView(view, cn.valririo.www.android_phone_pos.newland.R.id.remark_tv, "field 'remarkTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // The flag image only shows whether a remark is set, so it needs no click handling.
        view = finder.findRequiredView(source, cn.valririo.www.android_phone_pos.newland.R.id.remark_flag_iv, "field 'remarkFlagIv'");
        target.remarkFlagIv = finder.castView(view, cn.valririo.www.android_phone_pos.newland.R.id.remark_flag_iv, "field 'remarkFlagIv'");
        // The field is assigned under its underscored name exactly as the activity declares it.
        view = finder.findRequiredView(source, cn.valririo.www.android_phone_pos.newland.R.id.scan_rect_iv, "field 'scan_rect_iv'");
        target.scan_rect_iv = finder.castView(view, cn.valririo.www.android_phone_pos.newland.R.id.scan_rect_iv, "field 'scan_rect_iv'");
        view = finder.findRequiredView(source, cn.valririo.www.android_phone_pos.newland.R.id.internal_remark_tv, "field 'internalRemarkTv' and method 'onViewClicked'");
        target.internalRemarkTv = finder.castView(view, cn.valririo.www.android_phone_pos.newland.R.id.internal_remark_tv, "field 'internalRemarkTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = finder.findRequiredView(source, cn.valririo.www.android_phone_pos.newland.R.id.internal_remark_flag_iv, "field 'internalRemarkFlagIv'");
        target.internalRemarkFlagIv = finder.castView(view, cn.valririo.www.android_phone_pos.newland.R.id.internal_remark_flag_iv, "field 'internalRemarkFlagIv'");
    }

    @Override
    public void unbind(T target) {
        // Every field set in bind is set to null here, so any activity code that reads a view
        // after unbind gets null.
        target.leftIv = null;
        target.lightIv = null;
        target.inputManualIv = null;
        target.clearShoppingcarIv = null;
        target.barcodeV = null;
        target.barcodeRl = null;
        target.dataLs = null;
        target.amountTv = null;
        target.qtyTv = null;
        target.checkoutBtn = null;
        target.remarkTv = null;
        target.remarkFlagIv = null;
        target.scan_rect_iv = null;
        target.internalRemarkTv = null;
        target.internalRemarkFlagIv = null;
    }
}
