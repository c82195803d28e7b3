/*
 * Connects BillingActivity's layout to its fields and click handling through ButterKnife's finder.
 * bind looks up each required view by id, casts it to the field's type and stores it on the
 * target. For the six tappable views (leftIv, customerLl, warehouseLl, outboundLl, productAddTv
 * and guiderLl) it also installs a debouncing listener that forwards the tapped view to the
 * target's onViewClicked. unbind sets the same thirteen fields back to null, so it belongs after
 * bind, and the activity must not touch those fields once it has run.
 */
package cn.valririo.www.android_phone_pos.activity.wholesale;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

import me.grantland.widget.AutofitTextView;

public class BillingActivity$$ViewBinder<T extends BillingActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // The quoted description names the field, and the method where there is one, for the error
        // ButterKnife raises when a required id is missing from the inflated layout; a missing
        // view fails here rather than leaving a null field.
        target.titleTv = finder.castView(finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'"), R.id.title_tv, "field 'titleTv'");
        // The local view is reused for each tappable view, so the same instance receives both the
        // field assignment and the click listener.
        View view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv' and method 'onViewClicked'");
        target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
        // DebouncingOnClickListener drops further taps until the current one has been handled, so
        // a quick double tap does not open a child screen twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                // Every handler passes the view itself, because the activity tells the six sources
                // apart by switching on the view's id.
                target.onViewClicked(p0);
            }
        });
        target.customerTv = finder.castView(finder.findRequiredView(source, R.id.customer_tv, "field 'customerTv'"), R.id.customer_tv, "field 'customerTv'");
        view = finder.findRequiredView(source, R.id.customer_ll, "field 'customerLl' and method 'onViewClicked'");
        target.customerLl = finder.castView(view, R.id.customer_ll, "field 'customerLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.warehouseTv = finder.castView(finder.findRequiredView(source, R.id.warehouse_tv, "field 'warehouseTv'"), R.id.warehouse_tv, "field 'warehouseTv'");
        view = finder.findRequiredView(source, R.id.warehouse_ll, "field 'warehouseLl' and method 'onViewClicked'");
        target.warehouseLl = finder.castView(view, R.id.warehouse_ll, "field 'warehouseLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.outboundTv = finder.castView(finder.findRequiredView(source, R.id.outbound_tv, "field 'outboundTv'"), R.id.outbound_tv, "field 'outboundTv'");
        view = finder.findRequiredView(source, R.id.outbound_ll, "field 'outboundLl' and method 'onViewClicked'");
        target.outboundLl = finder.castView(view, R.id.outbound_ll, "field 'outboundLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.product_add_tv, "field 'productAddTv' and method 'onViewClicked'");
        target.productAddTv = finder.castView(view, R.id.product_add_tv, "field 'productAddTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.tvNumAndAmount = finder.castView(finder.findRequiredView(source, R.id.tv_num_and_amount, "field 'tvNumAndAmount'"), R.id.tv_num_and_amount, "field 'tvNumAndAmount'");
        view = finder.findRequiredView(source, R.id.guider_ll, "field 'guiderLl' and method 'onViewClicked'");
        target.guiderLl = finder.castView(view, R.id.guider_ll, "field 'guiderLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.guiderTv = finder.castView(finder.findRequiredView(source, R.id.guider_tv, "field 'guiderTv'"), R.id.guider_tv, "field 'guiderTv'");
        // outboundLine is stored without castView because its field is declared as a plain View.
        target.outboundLine = finder.findRequiredView(source, R.id.outbound_line, "field 'outboundLine'");
    }

    @Override
    public void unbind(T target) {
        target.titleTv = null;
        target.leftIv = null;
        target.customerTv = null;
        target.customerLl = null;
        target.warehouseTv = null;
        target.warehouseLl = null;
        target.outboundTv = null;
        target.outboundLl = null;
        target.productAddTv = null;
        target.tvNumAndAmount = null;
        target.guiderLl = null;
        target.guiderTv = null;
        target.outboundLine = null;
    }
}
