/*
 * Binds the twenty view fields of the order settings screen to their layout views and releases
 * them again. bind finds each view by resource id in the given source, casts it to the field's
 * declared type and stores it on the target. unbind sets the same twenty fields back to null. bind
 * must run after the target's layout is set, because every lookup requires the view to exist.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

/**
 * The type parameter lets this binder fill any subclass of OrderSettingActivity, since it only
 * touches fields declared there; those fields must be non-private so that this class, in the same
 * package, can assign them directly.
 */
public class OrderSettingActivity$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.setting.OrderSettingActivity> implements ButterKnife.ViewBinder<T> {

    /**
     * Reached through ButterKnife.bind(this) in the activity's onCreate after setContentView; for
     * an activity, the source searched is the activity itself.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each pair follows the same pattern: findRequiredView throws if the id is absent from the
        // inflated layout, and uses the quoted text to name the field in the message. castView
        // then casts the view to the field type and fails if the layout view has a different
        // class. A single missing view stops binding of all fields after it.
        view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
        target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
        view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
        target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
        view = finder.findRequiredView(source, R.id.right_iv, "field 'rightIv'");
        target.rightIv = finder.castView(view, R.id.right_iv, "field 'rightIv'");
        view = finder.findRequiredView(source, R.id.delivery_type_cb, "field 'deliveryTypeCb'");
        target.deliveryTypeCb = finder.castView(view, R.id.delivery_type_cb, "field 'deliveryTypeCb'");
        view = finder.findRequiredView(source, R.id.table_no_cb, "field 'tableNoCb'");
        target.tableNoCb = finder.castView(view, R.id.table_no_cb, "field 'tableNoCb'");
        view = finder.findRequiredView(source, R.id.use_default_markno_cb, "field 'useDefaultMarknoCb'");
        target.useDefaultMarknoCb = finder.castView(view, R.id.use_default_markno_cb, "field 'useDefaultMarknoCb'");
        view = finder.findRequiredView(source, R.id.start_num_tv, "field 'startNumTv'");
        target.startNumTv = finder.castView(view, R.id.start_num_tv, "field 'startNumTv'");
        view = finder.findRequiredView(source, R.id.start_num_ll, "field 'startNumLl'");
        target.startNumLl = finder.castView(view, R.id.start_num_ll, "field 'startNumLl'");
        view = finder.findRequiredView(source, R.id.min_markno_ll, "field 'minMarkNoLl'");
        target.minMarkNoLl = finder.castView(view, R.id.min_markno_ll, "field 'minMarkNoLl'");
        view = finder.findRequiredView(source, R.id.min_markno_tv, "field 'minMarkNoTv'");
        target.minMarkNoTv = finder.castView(view, R.id.min_markno_tv, "field 'minMarkNoTv'");
        view = finder.findRequiredView(source, R.id.max_markno_ll, "field 'maxMarkNoLl'");
        target.maxMarkNoLl = finder.castView(view, R.id.max_markno_ll, "field 'maxMarkNoLl'");
        view = finder.findRequiredView(source, R.id.max_markno_tv, "field 'maxMarkNoTv'");
        target.maxMarkNoTv = finder.castView(view, R.id.max_markno_tv, "field 'maxMarkNoTv'");
        view = finder.findRequiredView(source, R.id.payment_need_markNo_pop_cb, "field 'paymentNeedMarkNoPopCb'");
        target.paymentNeedMarkNoPopCb = finder.castView(view, R.id.payment_need_markNo_pop_cb, "field 'paymentNeedMarkNoPopCb'");
        view = finder.findRequiredView(source, R.id.use_receipt_remarks_cb, "field 'useReceiptRemarksCb'");
        target.useReceiptRemarksCb = finder.castView(view, R.id.use_receipt_remarks_cb, "field 'useReceiptRemarksCb'");
        view = finder.findRequiredView(source, R.id.show_customer_set_cb, "field 'showCustomerSetCb'");
        target.showCustomerSetCb = finder.castView(view, R.id.show_customer_set_cb, "field 'showCustomerSetCb'");
        view = finder.findRequiredView(source, R.id.hang_markno_set_cb, "field 'hangMarkNoSetCb'");
        target.hangMarkNoSetCb = finder.castView(view, R.id.hang_markno_set_cb, "field 'hangMarkNoSetCb'");
        // These two fields keep their underscore names; the assignments must match the activity's
        // field names exactly or this class will not compile.
        view = finder.findRequiredView(source, R.id.hang_wait_ll, "field 'hang_wait_ll'");
        target.hang_wait_ll = finder.castView(view, R.id.hang_wait_ll, "field 'hang_wait_ll'");
        view = finder.findRequiredView(source, R.id.hang_wait_cb, "field 'hang_wait_cb'");
        target.hang_wait_cb = finder.castView(view, R.id.hang_wait_cb, "field 'hang_wait_cb'");
        // The bank row and its label are bound in every case, even though the activity makes the
        // row visible only in one case, so the layout must always contain both ids.
        view = finder.findRequiredView(source, R.id.select_bank_ll, "field 'selectBankLl'");
        target.selectBankLl = finder.castView(view, R.id.select_bank_ll, "field 'selectBankLl'");
        view = finder.findRequiredView(source, R.id.bank_tv, "field 'bankTv'");
        target.bankTv = finder.castView(view, R.id.bank_tv, "field 'bankTv'");
    }

    /**
     * Clears every field set in bind, so the activity holds no view references afterwards; no
     * listeners are removed, and any code that touches these fields after this call sees null.
     */
    @Override
    public void unbind(T target) {
        target.leftIv = null;
        target.titleTv = null;
        target.rightIv = null;
        target.deliveryTypeCb = null;
        target.tableNoCb = null;
        target.useDefaultMarknoCb = null;
        target.startNumTv = null;
        target.startNumLl = null;
        target.minMarkNoLl = null;
        target.minMarkNoTv = null;
        target.maxMarkNoLl = null;
        target.maxMarkNoTv = null;
        target.paymentNeedMarkNoPopCb = null;
        target.useReceiptRemarksCb = null;
        target.showCustomerSetCb = null;
        target.hangMarkNoSetCb = null;
        target.hang_wait_ll = null;
        target.hang_wait_cb = null;
        target.selectBankLl = null;
        target.bankTv = null;
    }
}
