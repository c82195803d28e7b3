/*
 * Attaches the detail screen's views to a HistoryOrderDetailActivity. bind looks up each required
 * view by resource id in the source, casts it to the type of the matching field, and stores it on
 * the target. unbind sets each of those fields back to null. The refund, reverse, print and query
 * views also get a DebouncingOnClickListener that forwards to the target's single onClick, which
 * switches on the view id. bind needs the layout to be in place first: the activity calls
 * setContentView before ButterKnife.bind, and findRequiredView throws for any id the layout lacks.
 */
package cn.valririo.www.android_phone_pos.activity.history;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.view.NonScrollListView;
import cn.valririo.www.view.StaticExpandableListView;

import me.grantland.widget.AutofitTextView;

/**
 * T can be HistoryOrderDetailActivity or a subclass, so one binder serves both. The fields it
 * writes have no access modifier in the activity, so this class has to sit in the same package to
 * reach them.
 */
public class HistoryOrderDetailActivity$$ViewBinder<T extends HistoryOrderDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One scratch variable is reused for every lookup. Each result is cast and assigned to its
    // field before the next findRequiredView overwrites it.
    View view;
    // The quoted text is used only in the exception message when left_iv is not in the layout. It
    // plays no part in the lookup.
    view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
    // castView converts the found view to the field's declared type. A layout element of an
    // incompatible class fails here with the same description, so it does not fail later as a
    // ClassCastException at first use.
    target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
    view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.right_tv, "field 'rightTv'");
    target.rightTv = finder.castView(view, R.id.right_tv, "field 'rightTv'");
    view = finder.findRequiredView(source, R.id.table_tv, "field 'tableTv'");
    target.tableTv = finder.castView(view, R.id.table_tv, "field 'tableTv'");
    view = finder.findRequiredView(source, R.id.table_ll, "field 'tableLl'");
    target.tableLl = finder.castView(view, R.id.table_ll, "field 'tableLl'");
    view = finder.findRequiredView(source, R.id.customer_tv, "field 'customerTv'");
    target.customerTv = finder.castView(view, R.id.customer_tv, "field 'customerTv'");
    view = finder.findRequiredView(source, R.id.customer_ll, "field 'customerLl'");
    target.customerLl = finder.castView(view, R.id.customer_ll, "field 'customerLl'");
    view = finder.findRequiredView(source, R.id.remark_tv, "field 'remarkTv'");
    target.remarkTv = finder.castView(view, R.id.remark_tv, "field 'remarkTv'");
    view = finder.findRequiredView(source, R.id.remark_ll, "field 'remarkLl'");
    target.remarkLl = finder.castView(view, R.id.remark_ll, "field 'remarkLl'");
    // The expandable item list is bound like any other view. The activity sets its adapter and
    // group-click listener later, in refreshView.
    view = finder.findRequiredView(source, R.id.history_order_els, "field 'historyOrderEls'");
    target.historyOrderEls = finder.castView(view, R.id.history_order_els, "field 'historyOrderEls'");
    view = finder.findRequiredView(source, R.id.qty_tv, "field 'qtyTv'");
    target.qtyTv = finder.castView(view, R.id.qty_tv, "field 'qtyTv'");
    view = finder.findRequiredView(source, R.id.amount_tv, "field 'amountTv'");
    target.amountTv = finder.castView(view, R.id.amount_tv, "field 'amountTv'");
    view = finder.findRequiredView(source, R.id.deliver_fee_tv, "field 'deliverFeeTv'");
    target.deliverFeeTv = finder.castView(view, R.id.deliver_fee_tv, "field 'deliverFeeTv'");
    view = finder.findRequiredView(source, R.id.discount_tv, "field 'discountTv'");
    target.discountTv = finder.castView(view, R.id.discount_tv, "field 'discountTv'");
    view = finder.findRequiredView(source, R.id.pay_amount_tv, "field 'payAmountTv'");
    target.payAmountTv = finder.castView(view, R.id.pay_amount_tv, "field 'payAmountTv'");
    // paymentsLs is the list that refreshView fills with payment rows through a PaymentAdapter.
    view = finder.findRequiredView(source, R.id.payments_ls, "field 'paymentsLs'");
    target.paymentsLs = finder.castView(view, R.id.payments_ls, "field 'paymentsLs'");
    view = finder.findRequiredView(source, R.id.real_take_tv, "field 'realTakeTv'");
    target.realTakeTv = finder.castView(view, R.id.real_take_tv, "field 'realTakeTv'");
    view = finder.findRequiredView(source, R.id.subtotal_ll, "field 'subtotalLl'");
    target.subtotalLl = finder.castView(view, R.id.subtotal_ll, "field 'subtotalLl'");
    view = finder.findRequiredView(source, R.id.data_ls, "field 'dataLs'");
    target.dataLs = finder.castView(view, R.id.data_ls, "field 'dataLs'");
    // The description names both the field and onClick because this view fills a field and also
    // carries a click listener. A missing refund_btn therefore reports both bindings in one
    // message.
    view = finder.findRequiredView(source, R.id.refund_btn, "field 'refundBtn' and method 'onClick'");
    target.refundBtn = finder.castView(view, R.id.refund_btn, "field 'refundBtn'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Each of the four listeners passes the clicked view through unchanged. The activity's
        // onClick tells them apart by getId(), so any id that gets a listener here also needs a
        // case there.
        target.onClick(p0);
      }
    });
    // The reverse button gets the same field-plus-listener pair as the refund button. Its clicks
    // reach the same onClick.
    view = finder.findRequiredView(source, R.id.reverse_btn, "field 'reverseBtn' and method 'onClick'");
    target.reverseBtn = finder.castView(view, R.id.reverse_btn, "field 'reverseBtn'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Print button. Its onClick case first tries an external reprint and then falls back to a
    // local reprint.
    view = finder.findRequiredView(source, R.id.print_btn, "field 'printBtn' and method 'onClick'");
    target.printBtn = finder.castView(view, R.id.print_btn, "field 'printBtn'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.car_info_ll, "field 'carInfoLl'");
    target.carInfoLl = finder.castView(view, R.id.car_info_ll, "field 'carInfoLl'");
    // refund_dv is still required, so the layout must contain it.
    view = finder.findRequiredView(source, R.id.refund_dv, "field 'refundDv'");
    // The field is declared as a plain View, so no cast is needed and the found view is assigned
    // directly.
    target.refundDv = view;
    view = finder.findRequiredView(source, R.id.refund_qty_tv, "field 'refundQtyTv'");
    target.refundQtyTv = finder.castView(view, R.id.refund_qty_tv, "field 'refundQtyTv'");
    view = finder.findRequiredView(source, R.id.refund_payment_tv, "field 'refundPaymentTv'");
    target.refundPaymentTv = finder.castView(view, R.id.refund_payment_tv, "field 'refundPaymentTv'");
    view = finder.findRequiredView(source, R.id.refund_amount_tv, "field 'refundAmountTv'");
    target.refundAmountTv = finder.castView(view, R.id.refund_amount_tv, "field 'refundAmountTv'");
    view = finder.findRequiredView(source, R.id.refund_ll, "field 'refundLl'");
    target.refundLl = finder.castView(view, R.id.refund_ll, "field 'refundLl'");
    view = finder.findRequiredView(source, R.id.pay_ll, "field 'payLl'");
    target.payLl = finder.castView(view, R.id.pay_ll, "field 'payLl'");
    view = finder.findRequiredView(source, R.id.deliver_fee_ll, "field 'deliverFeeLl'");
    target.deliverFeeLl = finder.castView(view, R.id.deliver_fee_ll, "field 'deliverFeeLl'");
    view = finder.findRequiredView(source, R.id.tax_fee_ll, "field 'taxFeeLl'");
    target.taxFeeLl = finder.castView(view, R.id.tax_fee_ll, "field 'taxFeeLl'");
    view = finder.findRequiredView(source, R.id.tax_fee_tv, "field 'taxFeeTv'");
    target.taxFeeTv = finder.castView(view, R.id.tax_fee_tv, "field 'taxFeeTv'");
    view = finder.findRequiredView(source, R.id.service_fee_ll, "field 'serviceFeeLl'");
    target.serviceFeeLl = finder.castView(view, R.id.service_fee_ll, "field 'serviceFeeLl'");
    view = finder.findRequiredView(source, R.id.service_fee_tv, "field 'serviceFeeTv'");
    target.serviceFeeTv = finder.castView(view, R.id.service_fee_tv, "field 'serviceFeeTv'");
    view = finder.findRequiredView(source, R.id.discount_ll, "field 'discountLl'");
    target.discountLl = finder.castView(view, R.id.discount_ll, "field 'discountLl'");
    // The query button is bound with a listener even though refreshView keeps it hidden unless the
    // ticket's sent state is 10.
    view = finder.findRequiredView(source, R.id.query_btn, "field 'queryBtn' and method 'onClick'");
    target.queryBtn = finder.castView(view, R.id.query_btn, "field 'queryBtn'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // realTakeText is the label whose text refreshView and onActivityResult switch between the
    // paid, unconfirmed and failed wording.
    view = finder.findRequiredView(source, R.id.real_take_text, "field 'realTakeText'");
    target.realTakeText = finder.castView(view, R.id.real_take_text, "field 'realTakeText'");
    view = finder.findRequiredView(source, R.id.shipping_fee_ll, "field 'shippingFeeLl'");
    target.shippingFeeLl = finder.castView(view, R.id.shipping_fee_ll, "field 'shippingFeeLl'");
    view = finder.findRequiredView(source, R.id.shipping_fee_tv, "field 'shippingFeeTv'");
    target.shippingFeeTv = finder.castView(view, R.id.shipping_fee_tv, "field 'shippingFeeTv'");
    view = finder.findRequiredView(source, R.id.surcharge_ll, "field 'surchargeLl'");
    target.surchargeLl = finder.castView(view, R.id.surcharge_ll, "field 'surchargeLl'");
    view = finder.findRequiredView(source, R.id.surcharge_tv, "field 'surchargeTv'");
    target.surchargeTv = finder.castView(view, R.id.surcharge_tv, "field 'surchargeTv'");
    view = finder.findRequiredView(source, R.id.tipping_ll, "field 'tippingLl'");
    target.tippingLl = finder.castView(view, R.id.tipping_ll, "field 'tippingLl'");
    view = finder.findRequiredView(source, R.id.tipping_tv, "field 'tippingTv'");
    target.tippingTv = finder.castView(view, R.id.tipping_tv, "field 'tippingTv'");
  }

  /**
   * Sets every field that bind assigned back to null, so the activity stops holding references to
   * its views. The click listeners attached in bind are not removed here and stay on the views.
   */
  @Override
  public void unbind(T target) {
    target.leftIv = null;
    target.titleTv = null;
    target.rightTv = null;
    target.tableTv = null;
    target.tableLl = null;
    target.customerTv = null;
    target.customerLl = null;
    target.remarkTv = null;
    target.remarkLl = null;
    target.historyOrderEls = null;
    target.qtyTv = null;
    target.amountTv = null;
    target.deliverFeeTv = null;
    target.discountTv = null;
    target.payAmountTv = null;
    target.paymentsLs = null;
    target.realTakeTv = null;
    target.subtotalLl = null;
    target.dataLs = null;
    target.refundBtn = null;
    target.reverseBtn = null;
    target.printBtn = null;
    target.carInfoLl = null;
    target.refundDv = null;
    target.refundQtyTv = null;
    target.refundPaymentTv = null;
    target.refundAmountTv = null;
    target.refundLl = null;
    target.payLl = null;
    target.deliverFeeLl = null;
    target.taxFeeLl = null;
    target.taxFeeTv = null;
    target.serviceFeeLl = null;
    target.serviceFeeTv = null;
    target.discountLl = null;
    target.queryBtn = null;
    target.realTakeText = null;
    target.shippingFeeLl = null;
    target.shippingFeeTv = null;
    target.surchargeLl = null;
    target.surchargeTv = null;
    target.tippingLl = null;
    target.tippingTv = null;
  }
}
