/*
 * Connects TakeOutDetailActivity's annotated fields to the views in its layout and sends clicks to
 * its onClick method. bind looks up each view by resource id in the given source, casts it to the
 * type of its field and stores it there. For the six ids named in the activity's @OnClick list,
 * bind also attaches a debouncing listener that forwards the tapped view to target.onClick. unbind
 * clears the same fields, so bind must run before any of them is read, and unbind only after their
 * last use.
 */
package cn.valririo.www.android_phone_pos.activity.weborder;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class TakeOutDetailActivity$$ViewBinder<T extends TakeOutDetailActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * findRequiredView fails with the quoted field description when an id is missing from the
     * source, so every id listed here must exist in activity_takeout_detail. castView then checks
     * the found view against the declared type of the target field, so a layout element of the
     * wrong class is reported by field name instead of breaking later.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.titleTv = finder.castView(finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'"), R.id.title_tv, "field 'titleTv'");
        target.rightTv = finder.castView(finder.findRequiredView(source, R.id.right_tv, "field 'rightTv'"), R.id.right_tv, "field 'rightTv'");
        target.deliveryTv = finder.castView(finder.findRequiredView(source, R.id.delivery_tv, "field 'deliveryTv'"), R.id.delivery_tv, "field 'deliveryTv'");
        target.customerInfoTv = finder.castView(finder.findRequiredView(source, R.id.customer_info_tv, "field 'customerInfoTv'"), R.id.customer_info_tv, "field 'customerInfoTv'");
        target.remarkLl = finder.castView(finder.findRequiredView(source, R.id.remark_ll, "field 'remarkLl'"), R.id.remark_ll, "field 'remarkLl'");
        target.remarkTv = finder.castView(finder.findRequiredView(source, R.id.remark_tv, "field 'remarkTv'"), R.id.remark_tv, "field 'remarkTv'");
        target.productLv = finder.castView(finder.findRequiredView(source, R.id.product_lv, "field 'productLv'"), R.id.product_lv, "field 'productLv'");
        target.orderFeeLl = finder.castView(finder.findRequiredView(source, R.id.order_fee_ll, "field 'orderFeeLl'"), R.id.order_fee_ll, "field 'orderFeeLl'");
        target.orderPayLl = finder.castView(finder.findRequiredView(source, R.id.order_pay_ll, "field 'orderPayLl'"), R.id.order_pay_ll, "field 'orderPayLl'");
        // One local is reused for each clickable view because a single lookup both fills the field
        // and receives the listener. Its description names both the field and onClick, so a
        // missing id reports both uses.
        View view;
        view = finder.findRequiredView(source, R.id.order_receive_tv, "field 'orderReceiveTv' and method 'onClick'");
        target.orderReceiveTv = finder.castView(view, R.id.order_receive_tv, "field 'orderReceiveTv'");
        // The listener filters rapid repeated taps and then calls target.onClick with the tapped
        // view. onClick tells the buttons apart by view id, so every clickable view can share the
        // same method.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
              target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.order_kds_tv, "field 'orderKdsTv' and method 'onClick'");
        target.orderKdsTv = finder.castView(view, R.id.order_kds_tv, "field 'orderKdsTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
              target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.order_delivery_tv, "field 'orderDeliveryTv' and method 'onClick'");
        target.orderDeliveryTv = finder.castView(view, R.id.order_delivery_tv, "field 'orderDeliveryTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
              target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.order_checkout_tv, "field 'orderCheckoutTv' and method 'onClick'");
        target.orderCheckoutTv = finder.castView(view, R.id.order_checkout_tv, "field 'orderCheckoutTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
              target.onClick(v);
            }
        });
        // The plain display fields bound after the action buttons do not depend on them. Each
        // lookup stands alone, so the order of assignments inside bind does not matter.
        target.dateTimeTv = finder.castView(finder.findRequiredView(source, R.id.datetime_tv, "field 'dateTimeTv'"), R.id.datetime_tv, "field 'dateTimeTv'");
        target.orderKdsLl = finder.castView(finder.findRequiredView(source, R.id.order_kds_ll, "field 'orderKdsLl'"), R.id.order_kds_ll, "field 'orderKdsLl'");
        target.orderKdsArrow = finder.castView(finder.findRequiredView(source, R.id.order_kds_arrow, "field 'orderKdsArrow'"), R.id.order_kds_arrow, "field 'orderKdsArrow'");
        target.lineFl = finder.castView(finder.findRequiredView(source, R.id.line_fl, "field 'lineFl'"), R.id.line_fl, "field 'lineFl'");
        target.indicatorIv = finder.castView(finder.findRequiredView(source, R.id.indicator_iv, "field 'indicatorIv'"), R.id.indicator_iv, "field 'indicatorIv'");
        // deliver_ll is a clickable row rather than a text button, but its taps reach the same
        // onClick as the four action buttons.
        view = finder.findRequiredView(source, R.id.deliver_ll, "field 'deliverLl' and method 'onClick'");
        target.deliverLl = finder.castView(view, R.id.deliver_ll, "field 'deliverLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
              target.onClick(v);
            }
        });
        target.deliverTypeIv = finder.castView(finder.findRequiredView(source, R.id.delivertype_iv, "field 'deliverTypeIv'"), R.id.delivertype_iv, "field 'deliverTypeIv'");
        target.deliverTypeTv = finder.castView(finder.findRequiredView(source, R.id.delivertype_tv, "field 'deliverTypeTv'"), R.id.delivertype_tv, "field 'deliverTypeTv'");
        target.deliverStatusTv = finder.castView(finder.findRequiredView(source, R.id.deliver_status_tv, "field 'deliverStatusTv'"), R.id.deliver_status_tv, "field 'deliverStatusTv'");
        // The description strings appear only in the error text for a missing or mistyped view, so
        // each one repeats the field name exactly as it is declared.
        view = finder.findRequiredView(source, R.id.copy_btn, "field 'copy_btn' and method 'onClick'");
        target.copy_btn = finder.castView(view, R.id.copy_btn, "field 'copy_btn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
              target.onClick(v);
            }
        });
    }

    /**
     * Sets every field bound above back to null so the activity no longer holds these views. The
     * click listeners stay attached to the views themselves, because nothing here removes them.
     */
    @Override
    public void unbind(T target) {
        target.titleTv = null;
        target.rightTv = null;
        target.deliveryTv = null;
        target.customerInfoTv = null;
        target.remarkLl = null;
        target.remarkTv = null;
        target.productLv = null;
        target.orderFeeLl = null;
        target.orderPayLl = null;
        target.orderReceiveTv = null;
        target.orderKdsTv = null;
        target.orderDeliveryTv = null;
        target.orderCheckoutTv = null;
        target.dateTimeTv = null;
        target.orderKdsLl = null;
        target.orderKdsArrow = null;
        target.lineFl = null;
        target.indicatorIv = null;
        target.deliverLl = null;
        target.deliverTypeIv = null;
        target.deliverTypeTv = null;
        target.deliverStatusTv = null;
        target.copy_btn = null;
    }
}
