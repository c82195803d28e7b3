/*
 * Connects the quick cart pop-up's layout to PopQuickShoppingCarListActivity. bind finds eleven
 * views by id in the given source and stores each one in the matching activity field. For the five
 * tappable ones (empty_ll, clear_tv, hang_tv, checkout_tv, car_rl) it first attaches a debouncing
 * listener that forwards the tap to the activity's single onClick, which tells them apart by view
 * id. unbind sets the same eleven fields back to null, so bind must run before any field is read.
 */
package cn.valririo.www.android_phone_pos.activity.checkout;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

/**
 * T may be the activity or a subclass of it; the fields written here are package-visible on the
 * activity, which this binder reaches by sharing its package.
 */
public class PopQuickShoppingCarListActivity$$ViewBinder<T extends PopQuickShoppingCarListActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * Each clickable id is looked up twice, once to attach the listener and once to cast and store
     * the view; the description string passed to findRequiredView names the field and method, so a
     * layout missing the id reports which binding failed.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        ((View) finder.findRequiredView(source, R.id.empty_ll, "field 'emptyLl' and method 'onClick'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // castView converts the found view to the field's declared type, so a layout element of
        // another widget type fails during bind instead of at first use.
        target.emptyLl = finder.castView(finder.findRequiredView(source, R.id.empty_ll, "field 'emptyLl' and method 'onClick'"), R.id.empty_ll, "field 'emptyLl'");
        ((View) finder.findRequiredView(source, R.id.clear_tv, "field 'clearTv' and method 'onClick'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.clearTv = finder.castView(finder.findRequiredView(source, R.id.clear_tv, "field 'clearTv' and method 'onClick'"), R.id.clear_tv, "field 'clearTv'");
        // The list gets no click listener here; its item taps are wired with
        // setOnItemClickListener in the activity's onCreate.
        target.dataLs = finder.castView(finder.findRequiredView(source, R.id.data_ls, "field 'dataLs'"), R.id.data_ls, "field 'dataLs'");
        target.quickCurrencyTv = finder.castView(finder.findRequiredView(source, R.id.quick_currency_tv, "field 'quickCurrencyTv'"), R.id.quick_currency_tv, "field 'quickCurrencyTv'");
        target.quickAmountTv = finder.castView(finder.findRequiredView(source, R.id.quick_amount_tv, "field 'quickAmountTv'"), R.id.quick_amount_tv, "field 'quickAmountTv'");
        ((View) finder.findRequiredView(source, R.id.hang_tv, "field 'hangTv' and method 'onClick'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.hangTv = finder.castView(finder.findRequiredView(source, R.id.hang_tv, "field 'hangTv' and method 'onClick'"), R.id.hang_tv, "field 'hangTv'");
        ((View) finder.findRequiredView(source, R.id.checkout_tv, "field 'checkoutTv' and method 'onClick'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.checkoutTv = finder.castView(finder.findRequiredView(source, R.id.checkout_tv, "field 'checkoutTv' and method 'onClick'"), R.id.checkout_tv, "field 'checkoutTv'");
        target.quickBottomRl = finder.castView(finder.findRequiredView(source, R.id.quick_bottom_rl, "field 'quickBottomRl'"), R.id.quick_bottom_rl, "field 'quickBottomRl'");
        target.quickQtyTv = finder.castView(finder.findRequiredView(source, R.id.quick_qty_tv, "field 'quickQtyTv'"), R.id.quick_qty_tv, "field 'quickQtyTv'");
        ((View) finder.findRequiredView(source, R.id.car_rl, "field 'carRl' and method 'onClick'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.carRl = finder.castView(finder.findRequiredView(source, R.id.car_rl, "field 'carRl' and method 'onClick'"), R.id.car_rl, "field 'carRl'");
        target.quickCheckoutRl = finder.castView(finder.findRequiredView(source, R.id.quick_checkout_rl, "field 'quickCheckoutRl'"), R.id.quick_checkout_rl, "field 'quickCheckoutRl'");
    }

    @Override
    public void unbind(T target) {
        // Clears every field that bind set, so the activity no longer holds view references;
        // listeners already attached to the views are left in place.
        target.emptyLl = null;
        target.clearTv = null;
        target.dataLs = null;
        target.quickCurrencyTv = null;
        target.quickAmountTv = null;
        target.hangTv = null;
        target.checkoutTv = null;
        target.quickBottomRl = null;
        target.quickQtyTv = null;
        target.carRl = null;
        target.quickCheckoutRl = null;
    }
}
