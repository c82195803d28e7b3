/*
 * Connects the supplier picker's layout to its activity. bind looks up the list, empty view,
 * search row and keyword box by id and stores each one in the activity's fields. It also routes
 * clicks on both the back and close buttons to the activity's single onClick. Every lookup is
 * required, so a layout without one of these ids fails inside bind rather than later. unbind
 * clears only the four view fields, and the click listeners stay attached to their views.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

public class PopFlowSupplierSelectActivity$$ViewBinder<T extends PopFlowSupplierSelectActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The quoted text names the field or method, so a failed lookup can report which binding
        // was missing.
        view = finder.findRequiredView(source, R.id.supplier_recycler_view, "field 'supplierRecyclerView'");
        target.supplierRecyclerView = finder.castView(view, R.id.supplier_recycler_view, "field 'supplierRecyclerView'");
        view = finder.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
        target.emptyView = finder.castView(view, R.id.empty_view, "field 'emptyView'");
        view = finder.findRequiredView(source, R.id.search_ll, "field 'searchLl'");
        target.searchLl = finder.castView(view, R.id.search_ll, "field 'searchLl'");
        view = finder.findRequiredView(source, R.id.keyword_et, "field 'keywordEt'");
        target.keywordEt = finder.castView(view, R.id.keyword_et, "field 'keywordEt'");
        view = finder.findRequiredView(source, R.id.back_iv, "method 'onClick'");
        // DebouncingOnClickListener drops a click that follows another one too closely, so a
        // double tap reaches onClick only once.
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(
                    android.view.View v
            ) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.close_ib, "method 'onClick'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(
                    android.view.View v
            ) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.supplierRecyclerView = null;
        target.emptyView = null;
        target.searchLl = null;
        target.keywordEt = null;
    }
}
