/*
 * Copies each of the nine view references that OrderViewHolder declares with @Bind from the row
 * layout into the holder, and clears them again on unbind. bind looks up every id as a required
 * view and casts it to the field's type. A layout that lacks one of the ids, or holds the wrong
 * widget type for it, therefore fails during bind with a message that names the field. unbind sets
 * the same nine fields to null so the holder no longer refers to the row's views.
 */
package cn.valririo.www.android_phone_pos.activity.weborder.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

/**
 * Generic over T so subclasses of OrderViewHolder bind the same way; it assigns the holder's
 * fields directly from the same package, so none of those fields may be private.
 */
public class OrderViewHolder$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.weborder.adapter.OrderViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One scratch variable is reused for all nine lookups: each view is found first and then cast,
    // and only then stored in the field the message names.
    View view;
    view = finder.findRequiredView(source, R.id.order_item_source_ll, "field 'orderItemSourceLl'");
    target.orderItemSourceLl = finder.castView(view, R.id.order_item_source_ll, "field 'orderItemSourceLl'");
    view = finder.findRequiredView(source, R.id.order_item_source_tv, "field 'orderItemSourceTv'");
    target.orderItemSourceTv = finder.castView(view, R.id.order_item_source_tv, "field 'orderItemSourceTv'");
    view = finder.findRequiredView(source, R.id.order_item_source_num, "field 'orderItemSourceNum'");
    target.orderItemSourceNum = finder.castView(view, R.id.order_item_source_num, "field 'orderItemSourceNum'");
    view = finder.findRequiredView(source, R.id.order_state_tv, "field 'orderItemStateTv'");
    target.orderItemStateTv = finder.castView(view, R.id.order_state_tv, "field 'orderItemStateTv'");
    view = finder.findRequiredView(source, R.id.customer_phone_tv, "field 'customerPhoneTv'");
    target.customerPhoneTv = finder.castView(view, R.id.customer_phone_tv, "field 'customerPhoneTv'");
    view = finder.findRequiredView(source, R.id.customer_delivery_time, "field 'customerDeliveryTime'");
    target.customerDeliveryTime = finder.castView(view, R.id.customer_delivery_time, "field 'customerDeliveryTime'");
    view = finder.findRequiredView(source, R.id.order_datetime_tv, "field 'orderDatetimeTv'");
    target.orderDatetimeTv = finder.castView(view, R.id.order_datetime_tv, "field 'orderDatetimeTv'");
    view = finder.findRequiredView(source, R.id.customer_address_tv, "field 'customerAddressTv'");
    target.customerAddressTv = finder.castView(view, R.id.customer_address_tv, "field 'customerAddressTv'");
    view = finder.findRequiredView(source, R.id.order_total_amount_tv, "field 'orderTotalAmountTv'");
    target.orderTotalAmountTv = finder.castView(view, R.id.order_total_amount_tv, "field 'orderTotalAmountTv'");
  }

  @Override
  public void unbind(T target) {
    // Must list exactly the fields that bind sets; a field left out here would keep its view after
    // unbind.
    target.orderItemSourceLl = null;
    target.orderItemSourceTv = null;
    target.orderItemSourceNum = null;
    target.orderItemStateTv = null;
    target.customerPhoneTv = null;
    target.customerDeliveryTime = null;
    target.orderDatetimeTv = null;
    target.customerAddressTv = null;
    target.orderTotalAmountTv = null;
  }
}
