/*
 * Binds an activity's layout views into its fields and sends three kinds of clicks to its single
 * onClick handler. bind looks up each view by id, casts it into the matching field, and gives the
 * list button, scanner icon and search area a debouncing click listener. unbind sets the six view
 * fields back to null.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class FlowListNewActivity$$ViewBinder<T extends FlowListNewActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * Every lookup here is required: findRequiredView fails with the quoted description when the
     * id is missing, so each of these views must exist in the layout being bound.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.product_ls, "field 'productLs'");
        target.productLs = finder.castView(view, R.id.product_ls, "field 'productLs'");
        view = finder.findRequiredView(source, R.id.discard_type_quantity_tv, "field 'discardTypeQuantityTv'");
        target.discardTypeQuantityTv = finder.castView(view, R.id.discard_type_quantity_tv, "field 'discardTypeQuantityTv'");
        view = finder.findRequiredView(source, R.id.discard_quantity_tv, "field 'discardQuantityTv'");
        target.discardQuantityTv = finder.castView(view, R.id.discard_quantity_tv, "field 'discardQuantityTv'");
        view = finder.findRequiredView(source, R.id.discard_amount_tv, "field 'discardAmountTv'");
        target.discardAmountTv = finder.castView(view, R.id.discard_amount_tv, "field 'discardAmountTv'");
        view = finder.findRequiredView(source, R.id.discard_list_btn, "field 'discardListBtn' and method 'onClick'");
        target.discardListBtn = finder.castView(view, R.id.discard_list_btn, "field 'discardListBtn'");
        // The debouncing listener ignores further clicks until the pending one has been handled,
        // so a quick double tap does not commit the list or open a screen twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = finder.findRequiredView(source, R.id.supplier_tv, "field 'supplierTv'");
        target.supplierTv = finder.castView(view, R.id.supplier_tv, "field 'supplierTv'");
        // The scanner icon and search area only need click handling, so their views are not stored
        // in any field.
        view = finder.findRequiredView(source, R.id.scanner_iv, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = finder.findRequiredView(source, R.id.ll_search, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
    }

    /**
     * Only the fields are cleared. The click listeners stay attached to the views.
     */
    @Override
    public void unbind(T target) {
        target.productLs = null;
        target.discardTypeQuantityTv = null;
        target.discardQuantityTv = null;
        target.discardAmountTv = null;
        target.discardListBtn = null;
        target.supplierTv = null;
    }
}
