/*
 * Connects the detail screen's views to its fields through ButterKnife. bind looks up each view by
 * its layout id in source, casts it to the field's type and stores it on target. It also attaches
 * a click listener to four action buttons, and that listener forwards to target.onClick. unbind
 * sets the same fields back to null, so the activity no longer holds the views after unbinding.
 * bind has to run once the layout is in place, because every lookup is a required one and fails
 * when its id is absent.
 */
package cn.valririo.www.android_phone_pos.activity.hang;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

/**
 * The type parameter lets this binder serve HangOrderDetailActivity or any subclass of it. It
 * writes the fields directly, so those fields cannot be private.
 */
public class HangOrderDetailActivity$$ViewBinder<T extends HangOrderDetailActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * finder decides how source is searched. The single local view is reused for every lookup, and
     * each pair of lines first finds a view and then casts and stores it.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws when the id is not in the layout, and the quoted text names the
        // field in that error. castView likewise reports a view of the wrong type. A layout change
        // that drops or retypes a view therefore fails here, not later as a null field.
        view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
        target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
        view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
        target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
        view = finder.findRequiredView(source, R.id.right_tv, "field 'rightTv'");
        target.rightTv = finder.castView(view, R.id.right_tv, "field 'rightTv'");
        view = finder.findRequiredView(source, R.id.table_tv, "field 'tableTv'");
        target.tableTv = finder.castView(view, R.id.table_tv, "field 'tableTv'");
        view = finder.findRequiredView(source, R.id.customer_tv, "field 'customerTv'");
        target.customerTv = finder.castView(view, R.id.customer_tv, "field 'customerTv'");
        view = finder.findRequiredView(source, R.id.order_list, "field 'orderList'");
        target.orderList = finder.castView(view, R.id.order_list, "field 'orderList'");
        view = finder.findRequiredView(source, R.id.amount_tv, "field 'amountTv'");
        target.amountTv = finder.castView(view, R.id.amount_tv, "field 'amountTv'");
        view = finder.findRequiredView(source, R.id.deliver_fee_tv, "field 'deliverFeeTv'");
        target.deliverFeeTv = finder.castView(view, R.id.deliver_fee_tv, "field 'deliverFeeTv'");
        view = finder.findRequiredView(source, R.id.discount_tv, "field 'discountTv'");
        target.discountTv = finder.castView(view, R.id.discount_tv, "field 'discountTv'");
        view = finder.findRequiredView(source, R.id.pay_amount_tv, "field 'payAmountTv'");
        target.payAmountTv = finder.castView(view, R.id.pay_amount_tv, "field 'payAmountTv'");
        view = finder.findRequiredView(source, R.id.subtotal_ll, "field 'subtotalLl'");
        target.subtotalLl = finder.castView(view, R.id.subtotal_ll, "field 'subtotalLl'");
        view = finder.findRequiredView(source, R.id.data_ls, "field 'dataLs'");
        target.dataLs = finder.castView(view, R.id.data_ls, "field 'dataLs'");
        // The delete button is both stored and wired. Its description names the method too,
        // because the click binding also depends on this view.
        view = finder.findRequiredView(source, R.id.del_btn, "field 'delBtn' and method 'onClick'");
        target.delBtn = finder.castView(view, R.id.del_btn, "field 'delBtn'");
        ((android.view.View) view).setOnClickListener(
                new butterknife.internal.DebouncingOnClickListener() {
                    // DebouncingOnClickListener ignores further clicks until it re-enables itself
                    // on a later pass of the main thread. A quick double tap on delete, print, add
                    // or checkout therefore reaches onClick once.
                    @Override
                    public void doClick(
                            android.view.View p0
                    ) {
                        // All four buttons go to the same target.onClick, which tells them apart
                        // by view id.
                        target.onClick(p0);
                    }
                });
        view = finder.findRequiredView(source, R.id.print_btn, "field 'printBtn' and method 'onClick'");
        target.printBtn = finder.castView(view, R.id.print_btn, "field 'printBtn'");
        ((android.view.View) view).setOnClickListener(
                new butterknife.internal.DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View p0
                    ) {
                        target.onClick(p0);
                    }
                });
        // The add_hang_btn id is stored in the field hangBtn. Layout ids and field names are
        // paired only through these lines, so renaming either side needs a change here.
        view = finder.findRequiredView(source, R.id.add_hang_btn, "field 'hangBtn' and method 'onClick'");
        target.hangBtn = finder.castView(view, R.id.add_hang_btn, "field 'hangBtn'");
        ((android.view.View) view).setOnClickListener(
                new butterknife.internal.DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View p0
                    ) {
                        target.onClick(p0);
                    }
                });
        view = finder.findRequiredView(source, R.id.checkout_btn, "field 'checkoutBtn' and method 'onClick'");
        target.checkoutBtn = finder.castView(view, R.id.checkout_btn, "field 'checkoutBtn'");
        ((android.view.View) view).setOnClickListener(
                new butterknife.internal.DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View p0
                    ) {
                        target.onClick(p0);
                    }
                });
        view = finder.findRequiredView(source, R.id.car_info_ll, "field 'carInfoLl'");
        target.carInfoLl = finder.castView(view, R.id.car_info_ll, "field 'carInfoLl'");
        view = finder.findRequiredView(source, R.id.table_ll, "field 'tableLl'");
        target.tableLl = finder.castView(view, R.id.table_ll, "field 'tableLl'");
        view = finder.findRequiredView(source, R.id.customer_ll, "field 'customerLl'");
        target.customerLl = finder.castView(view, R.id.customer_ll, "field 'customerLl'");
        view = finder.findRequiredView(source, R.id.remark_ll, "field 'remarkLl'");
        target.remarkLl = finder.castView(view, R.id.remark_ll, "field 'remarkLl'");
        view = finder.findRequiredView(source, R.id.remark_tv, "field 'remarkTv'");
        target.remarkTv = finder.castView(view, R.id.remark_tv, "field 'remarkTv'");
        // The history_order_els id fills hangOrderEls, the expandable list of receipts and their
        // items.
        view = finder.findRequiredView(source, R.id.history_order_els, "field 'hangOrderEls'");
        target.hangOrderEls = finder.castView(view, R.id.history_order_els, "field 'hangOrderEls'");
        view = finder.findRequiredView(source, R.id.qty_tv, "field 'qtyTv'");
        target.qtyTv = finder.castView(view, R.id.qty_tv, "field 'qtyTv'");
        view = finder.findRequiredView(source, R.id.discount_ll, "field 'discountLl'");
        target.discountLl = finder.castView(view, R.id.discount_ll, "field 'discountLl'");
    }

    /**
     * Clears the fields that bind set. The click listeners are not removed and stay attached to
     * the views.
     */
    @Override
    public void unbind(T target) {
        target.leftIv = null;
        target.titleTv = null;
        target.rightTv = null;
        target.tableTv = null;
        target.customerTv = null;
        target.orderList = null;
        target.amountTv = null;
        target.deliverFeeTv = null;
        target.discountTv = null;
        target.payAmountTv = null;
        target.subtotalLl = null;
        target.dataLs = null;
        target.delBtn = null;
        target.printBtn = null;
        target.hangBtn = null;
        target.checkoutBtn = null;
        target.carInfoLl = null;
        target.tableLl = null;
        target.customerLl = null;
        target.remarkLl = null;
        target.remarkTv = null;
        target.hangOrderEls = null;
        target.qtyTv = null;
        target.discountLl = null;
    }
}
