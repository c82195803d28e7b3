/*
 * Looks up every view the order-detail screen uses by its resource id and stores it in the
 * matching field of the activity, and unbind clears those fields again. Each lookup is a pair of
 * calls. The first is a required find that fails at once if the layout lacks the id. The second
 * casts the view to the field's declared type. The activity binds in onCreate before it sends its
 * request, so these fields are set before showTicket reads them.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.view.View;
import android.widget.ScrollView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.view.NonScrollListView;
import cn.valririo.www.view.StaticListView;

import me.grantland.widget.AutofitTextView;

/**
 * The type bound lets this binder serve the activity or any subclass of it. The fields it assigns
 * directly must not be private for these assignments to compile.
 */
public class CustomerHistoryOrderDetailActivity$$ViewBinder<T extends CustomerHistoryOrderDetailActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // One local holds each found view only until it is cast. No lookup depends on an earlier
        // one, so the order of the pairs does not matter.
        View view;
        // The quoted text names the target field and is used in the error raised when the id is
        // missing or the view has the wrong type.
        view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
        // castView returns the view typed to match the field, so a layout element of another class
        // fails here rather than at first use.
        target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
        view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
        target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
        view = finder.findRequiredView(source, R.id.right_tv, "field 'rightTv'");
        target.rightTv = finder.castView(view, R.id.right_tv, "field 'rightTv'");
        view = finder.findRequiredView(source, R.id.customer_tv, "field 'customerTv'");
        target.customerTv = finder.castView(view, R.id.customer_tv, "field 'customerTv'");
        // The containers ending in Ll are the rows whose visibility the activity may change; the
        // text view each one holds is bound just before it.
        view = finder.findRequiredView(source, R.id.customer_ll, "field 'customerLl'");
        target.customerLl = finder.castView(view, R.id.customer_ll, "field 'customerLl'");
        view = finder.findRequiredView(source, R.id.remark_tv, "field 'remarkTv'");
        target.remarkTv = finder.castView(view, R.id.remark_tv, "field 'remarkTv'");
        view = finder.findRequiredView(source, R.id.remark_ll, "field 'remarkLl'");
        target.remarkLl = finder.castView(view, R.id.remark_ll, "field 'remarkLl'");
        view = finder.findRequiredView(source, R.id.info_tv, "field 'infoTv'");
        target.infoTv = finder.castView(view, R.id.info_tv, "field 'infoTv'");
        view = finder.findRequiredView(source, R.id.qty_tv, "field 'qtyTv'");
        target.qtyTv = finder.castView(view, R.id.qty_tv, "field 'qtyTv'");
        view = finder.findRequiredView(source, R.id.amount_tv, "field 'amountTv'");
        target.amountTv = finder.castView(view, R.id.amount_tv, "field 'amountTv'");
        view = finder.findRequiredView(source, R.id.deliver_fee_tv, "field 'deliverFeeTv'");
        target.deliverFeeTv = finder.castView(view, R.id.deliver_fee_tv, "field 'deliverFeeTv'");
        view = finder.findRequiredView(source, R.id.deliver_fee_ll, "field 'deliverFeeLl'");
        target.deliverFeeLl = finder.castView(view, R.id.deliver_fee_ll, "field 'deliverFeeLl'");
        // showTicket hides or shows taxFeeLl and serviceFeeLl depending on the fee, so both must
        // exist in the layout even for tickets with no fee.
        view = finder.findRequiredView(source, R.id.tax_fee_tv, "field 'taxFeeTv'");
        target.taxFeeTv = finder.castView(view, R.id.tax_fee_tv, "field 'taxFeeTv'");
        view = finder.findRequiredView(source, R.id.tax_fee_ll, "field 'taxFeeLl'");
        target.taxFeeLl = finder.castView(view, R.id.tax_fee_ll, "field 'taxFeeLl'");
        view = finder.findRequiredView(source, R.id.service_fee_tv, "field 'serviceFeeTv'");
        target.serviceFeeTv = finder.castView(view, R.id.service_fee_tv, "field 'serviceFeeTv'");
        view = finder.findRequiredView(source, R.id.service_fee_ll, "field 'serviceFeeLl'");
        target.serviceFeeLl = finder.castView(view, R.id.service_fee_ll, "field 'serviceFeeLl'");
        view = finder.findRequiredView(source, R.id.discount_tv, "field 'discountTv'");
        target.discountTv = finder.castView(view, R.id.discount_tv, "field 'discountTv'");
        view = finder.findRequiredView(source, R.id.discount_ll, "field 'discountLl'");
        target.discountLl = finder.castView(view, R.id.discount_ll, "field 'discountLl'");
        view = finder.findRequiredView(source, R.id.pay_amount_tv, "field 'payAmountTv'");
        target.payAmountTv = finder.castView(view, R.id.pay_amount_tv, "field 'payAmountTv'");
        // paymentsLs must be a NonScrollListView; showTicket gives it the payment adapter.
        view = finder.findRequiredView(source, R.id.payments_ls, "field 'paymentsLs'");
        target.paymentsLs = finder.castView(view, R.id.payments_ls, "field 'paymentsLs'");
        view = finder.findRequiredView(source, R.id.real_take_tv, "field 'realTakeTv'");
        target.realTakeTv = finder.castView(view, R.id.real_take_tv, "field 'realTakeTv'");
        view = finder.findRequiredView(source, R.id.pay_ll, "field 'payLl'");
        target.payLl = finder.castView(view, R.id.pay_ll, "field 'payLl'");
        view = finder.findRequiredView(source, R.id.subtotal_ll, "field 'subtotalLl'");
        target.subtotalLl = finder.castView(view, R.id.subtotal_ll, "field 'subtotalLl'");
        // data_ls is cast to ScrollView.
        view = finder.findRequiredView(source, R.id.data_ls, "field 'dataLs'");
        target.dataLs = finder.castView(view, R.id.data_ls, "field 'dataLs'");
        view = finder.findRequiredView(source, R.id.print_btn, "field 'printBtn'");
        target.printBtn = finder.castView(view, R.id.print_btn, "field 'printBtn'");
        view = finder.findRequiredView(source, R.id.car_info_ll, "field 'carInfoLl'");
        target.carInfoLl = finder.castView(view, R.id.car_info_ll, "field 'carInfoLl'");
        // historyOrderLs receives the order-product adapter in showTicket.
        view = finder.findRequiredView(source, R.id.history_order_ls, "field 'historyOrderLs'");
        target.historyOrderLs = finder.castView(view, R.id.history_order_ls, "field 'historyOrderLs'");
    }

    @Override
    public void unbind(T target) {
        target.leftIv = null;
        target.titleTv = null;
        target.rightTv = null;
        target.customerTv = null;
        target.customerLl = null;
        target.remarkTv = null;
        target.remarkLl = null;
        target.infoTv = null;
        target.qtyTv = null;
        target.amountTv = null;
        target.deliverFeeTv = null;
        target.deliverFeeLl = null;
        target.taxFeeTv = null;
        target.taxFeeLl = null;
        target.serviceFeeTv = null;
        target.serviceFeeLl = null;
        target.discountTv = null;
        target.discountLl = null;
        target.payAmountTv = null;
        target.paymentsLs = null;
        target.realTakeTv = null;
        target.payLl = null;
        target.subtotalLl = null;
        target.dataLs = null;
        target.printBtn = null;
        target.carInfoLl = null;
        target.historyOrderLs = null;
    }
}
