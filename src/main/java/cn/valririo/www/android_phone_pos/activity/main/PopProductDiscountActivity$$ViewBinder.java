/*
 * Connects the views of the product-discount layout to the activity's fields, and sends clicks on
 * the cancel button and the two input rows to the activity's single onClick, which tells them
 * apart by view id. bind finds each view by id in the source, casts it to the field's declared
 * type and stores it. unbind clears the same twelve fields, so the activity holds no view
 * references afterwards. bind must run before the activity reads any of these fields.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class PopProductDiscountActivity$$ViewBinder<T extends PopProductDiscountActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The description names both the field and the click method, so a missing view gives an
        // error saying what needed it. The same view object is then cast to the field type and
        // also given the click listener.
        view = finder.findRequiredView(source, R.id.cancel_btn, "field 'cancelBtn' and method 'onClick'");
        target.cancelBtn = finder.castView(view, R.id.cancel_btn, "field 'cancelBtn'");
        // The debouncing listener lets only one of several rapid taps reach onClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        // Views that have no click handler are found and cast in one expression, so no local view
        // variable is needed for them.
        target.priceAfterDiscountTv = finder.castView(finder.findRequiredView(source, R.id.price_after_discount_tv, "field 'priceAfterDiscountTv'"), R.id.price_after_discount_tv, "field 'priceAfterDiscountTv'");
        view = finder.findRequiredView(source, R.id.price_after_discount_ll, "field 'priceAfterDiscountLl' and method 'onClick'");
        target.priceAfterDiscountLl = finder.castView(view, R.id.price_after_discount_ll, "field 'priceAfterDiscountLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        target.discountPercentTv = finder.castView(finder.findRequiredView(source, R.id.discount_percent_tv, "field 'discountPercentTv'"), R.id.discount_percent_tv, "field 'discountPercentTv'");
        view = finder.findRequiredView(source, R.id.discount_percent_ll, "field 'discountPercentLl' and method 'onClick'");
        target.discountPercentLl = finder.castView(view, R.id.discount_percent_ll, "field 'discountPercentLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        // keyboardFl is the container that the activity later adds the number keyboard fragment
        // into.
        target.keyboardFl = finder.castView(finder.findRequiredView(source, R.id.keyboard_fl, "field 'keyboardFl'"), R.id.keyboard_fl, "field 'keyboardFl'");
        target.rootRl = finder.castView(finder.findRequiredView(source, R.id.root_rl, "field 'rootRl'"), R.id.root_rl, "field 'rootRl'");
        target.priceSymbolTv = finder.castView(finder.findRequiredView(source, R.id.price_symbol_tv, "field 'priceSymbolTv'"), R.id.price_symbol_tv, "field 'priceSymbolTv'");
        target.discountSymbolTv = finder.castView(finder.findRequiredView(source, R.id.discount_symbol_tv, "field 'discountSymbolTv'"), R.id.discount_symbol_tv, "field 'discountSymbolTv'");
        target.originalPriceTv = finder.castView(finder.findRequiredView(source, R.id.original_price_tv, "field 'originalPriceTv'"), R.id.original_price_tv, "field 'originalPriceTv'");
        target.priceLl = finder.castView(finder.findRequiredView(source, R.id.price_ll, "field 'priceLl'"), R.id.price_ll, "field 'priceLl'");
        target.discountLl = finder.castView(finder.findRequiredView(source, R.id.discount_ll, "field 'discountLl'"), R.id.discount_ll, "field 'discountLl'");
    }

    @Override
    public void unbind(T target) {
        // Each field set in bind is nulled here in the same order.
        target.cancelBtn = null;
        target.priceAfterDiscountTv = null;
        target.priceAfterDiscountLl = null;
        target.discountPercentTv = null;
        target.discountPercentLl = null;
        target.keyboardFl = null;
        target.rootRl = null;
        target.priceSymbolTv = null;
        target.discountSymbolTv = null;
        target.originalPriceTv = null;
        target.priceLl = null;
        target.discountLl = null;
    }

}
