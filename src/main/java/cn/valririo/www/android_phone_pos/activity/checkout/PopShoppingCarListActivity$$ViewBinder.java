/*
 * Connects the cart list pop-up's layout to PopShoppingCarListActivity. bind finds eight views by
 * id in the source and stores each in the matching field. For the four tappable ones (empty_ll,
 * clear_tv, ll_checkout_btn, rl_bottom) it first attaches a debouncing listener that forwards to
 * the activity's onClick. unbind nulls the same eight fields.
 */
package cn.valririo.www.android_phone_pos.activity.checkout;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class PopShoppingCarListActivity$$ViewBinder<T extends PopShoppingCarListActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * For a clickable id the listener is attached before the field is stored, using two separate
     * findRequiredView lookups of the same id; a layout missing the id fails with the given field
     * description.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        ((View) finder.findRequiredView(source, R.id.empty_ll, "field 'emptyLl' and method 'onClick'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // castView converts the found view to the field's declared type, so a different widget
        // type at that id fails here during bind.
        target.emptyLl = finder.castView(finder.findRequiredView(source, R.id.empty_ll, "field 'emptyLl' and method 'onClick'"), R.id.empty_ll, "field 'emptyLl'");
        ((View) finder.findRequiredView(source, R.id.clear_tv, "field 'clearTv' and method 'onClick'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.clearTv = finder.castView(finder.findRequiredView(source, R.id.clear_tv, "field 'clearTv' and method 'onClick'"), R.id.clear_tv, "field 'clearTv'");
        target.dataLs = finder.castView(finder.findRequiredView(source, R.id.data_ls, "field 'dataLs'"), R.id.data_ls, "field 'dataLs'");
        target.amountTv = finder.castView(finder.findRequiredView(source, R.id.amount_tv, "field 'amountTv'"), R.id.amount_tv, "field 'amountTv'");
        // checkoutBtn gets no listener; the checkout tap is bound on ll_checkout_btn.
        target.checkoutBtn = finder.castView(finder.findRequiredView(source, R.id.checkout_btn, "field 'checkoutBtn'"), R.id.checkout_btn, "field 'checkoutBtn'");
        ((View) finder.findRequiredView(source, R.id.ll_checkout_btn, "field 'llCheckoutBtn' and method 'onClick'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.llCheckoutBtn = finder.castView(finder.findRequiredView(source, R.id.ll_checkout_btn, "field 'llCheckoutBtn' and method 'onClick'"), R.id.ll_checkout_btn, "field 'llCheckoutBtn'");
        ((View) finder.findRequiredView(source, R.id.rl_bottom, "field 'rlBottom' and method 'onClick'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.rlBottom = finder.castView(finder.findRequiredView(source, R.id.rl_bottom, "field 'rlBottom' and method 'onClick'"), R.id.rl_bottom, "field 'rlBottom'");
        target.allQtyTv = finder.castView(finder.findRequiredView(source, R.id.all_qty_tv, "field 'allQtyTv'"), R.id.all_qty_tv, "field 'allQtyTv'");
    }

    @Override
    public void unbind(T target) {
        // Clears every field bind set; listeners already attached to the views stay in place.
        target.emptyLl = null;
        target.clearTv = null;
        target.dataLs = null;
        target.amountTv = null;
        target.checkoutBtn = null;
        target.llCheckoutBtn = null;
        target.rlBottom = null;
        target.allQtyTv = null;
    }
}
