/*
 * Connects FlowListActivity's view fields and click handlers to the inflated layout, and clears
 * those fields again. bind looks up each required view by id, casts it to the field's type and
 * stores it on the target. Two of the views also get debounced click listeners that forward to the
 * target's handler methods. unbind sets the same eight fields back to null, so it pairs with a
 * bind on the same target.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class FlowListActivity$$ViewBinder<T extends FlowListActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.product_ls, "field 'productLs'");
        target.productLs = finder.castView(view, R.id.product_ls, "field 'productLs'");
        view = finder.findRequiredView(source, R.id.null_tv, "field 'nullTv'");
        target.nullTv = finder.castView(view, R.id.null_tv, "field 'nullTv'");
        view = finder.findRequiredView(source, R.id.null_ll, "field 'nullLl'");
        target.nullLl = finder.castView(view, R.id.null_ll, "field 'nullLl'");
        view = finder.findRequiredView(source, R.id.discard_type_quantity_tv, "field 'discardTypeQuantityTv'");
        target.discardTypeQuantityTv = finder.castView(view, R.id.discard_type_quantity_tv, "field 'discardTypeQuantityTv'");
        view = finder.findRequiredView(source, R.id.discard_quantity_tv, "field 'discardQuantityTv'");
        target.discardQuantityTv = finder.castView(view, R.id.discard_quantity_tv, "field 'discardQuantityTv'");
        view = finder.findRequiredView(source, R.id.discard_amount_tv, "field 'discardAmountTv'");
        target.discardAmountTv = finder.castView(view, R.id.discard_amount_tv, "field 'discardAmountTv'");
        view = finder.findRequiredView(source, R.id.discard_list_btn, "field 'discardListBtn' and method 'onViewClicked'");
        target.discardListBtn = finder.castView(view, R.id.discard_list_btn, "field 'discardListBtn'");
        // DebouncingOnClickListener drops clicks that come too soon after one it has accepted,
        // then hands the clicked view to onViewClicked, which switches on its id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // The search row is wired to onClick, a different handler from the one on the button
        // above.
        view = finder.findRequiredView(source, R.id.ll_search, "field 'llSearch' and method 'onClick'");
        target.llSearch = finder.castView(view, R.id.ll_search, "field 'llSearch'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Nulling the fields releases the activity's references to its views, so none of them may
        // be touched after unbind.
        target.productLs = null;
        target.nullTv = null;
        target.nullLl = null;
        target.discardTypeQuantityTv = null;
        target.discardQuantityTv = null;
        target.discardAmountTv = null;
        target.discardListBtn = null;
        target.llSearch = null;
    }
}
