/*
 * Looks up the five views of a CustomerHistoryOrderListActivity by resource id and assigns them to
 * its matching fields in bind, then clears the same fields in unbind.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

public class CustomerHistoryOrderListActivity$$ViewBinder<T extends CustomerHistoryOrderListActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView fails if the id is absent from the layout, and the quoted text names
        // the field in that error.
        target.titleTv = finder.castView(finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'"), R.id.title_tv, "field 'titleTv'");
        target.titleBar = finder.castView(finder.findRequiredView(source, R.id.title_bar, "field 'titleBar'"), R.id.title_bar, "field 'titleBar'");
        target.orderLs = finder.castView(finder.findRequiredView(source, R.id.order_ls, "field 'orderLs'"), R.id.order_ls, "field 'orderLs'");
        target.nullLl = finder.castView(finder.findRequiredView(source, R.id.null_ll, "field 'nullLl'"), R.id.null_ll, "field 'nullLl'");
        target.swipePfl = finder.castView(finder.findRequiredView(source, R.id.swipe_pfl, "field 'swipePfl'"), R.id.swipe_pfl, "field 'swipePfl'");

    }

    @Override
    public void unbind(T target) {
        // Nulling each field drops the activity's references to the views once they are unbound.
        target.titleTv = null;
        target.titleBar = null;
        target.orderLs = null;
        target.nullLl = null;
        target.swipePfl = null;
    }
}
