/*
 * Connects the label-print product selection screen to its layout. bind finds each required view
 * by id, casts it to the type of the matching field and stores it on the activity. It also hooks
 * three views to the activity's onClick through a debouncing listener. unbind clears the same view
 * fields, but the click listeners stay on the views.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class LabelPrintProductSelectActivity$$ViewBinder<T extends LabelPrintProductSelectActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView throws if source lacks the id, and the quoted description names the
        // field or method in that error. A layout missing any of these ids therefore fails at bind
        // time instead of leaving a field null.
        View view;
        view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
        target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
        view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
        target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
        view = finder.findRequiredView(source, R.id.product_ls, "field 'productLs'");
        target.productLs = finder.castView(view, R.id.product_ls, "field 'productLs'");
        // select_all_btn is both stored in a field and made clickable. Its debouncing listener
        // drops repeat clicks that arrive before the first one has been handled, so a quick double
        // tap toggles select-all only once.
        view = finder.findRequiredView(source, R.id.select_all_btn, "field 'selectAllBtn' and method 'onClick'");
        target.selectAllBtn = finder.castView(view, R.id.select_all_btn, "field 'selectAllBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.selected_count_tv, "field 'selectedCountTv'");
        target.selectedCountTv = finder.castView(view, R.id.selected_count_tv, "field 'selectedCountTv'");
        view = finder.findRequiredView(source, R.id.date_show_bar, "field 'dateShowBarRl'");
        target.dateShowBarRl = finder.castView(view, R.id.date_show_bar, "field 'dateShowBarRl'");
        view = finder.findRequiredView(source, R.id.date_range_tv, "field 'dateRangeTv'");
        target.dateRangeTv = finder.castView(view, R.id.date_range_tv, "field 'dateRangeTv'");
        view = finder.findRequiredView(source, R.id.total_add_tv, "field 'totalAddTv'");
        target.totalAddTv = finder.castView(view, R.id.total_add_tv, "field 'totalAddTv'");
        view = finder.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
        target.emptyView = finder.castView(view, R.id.empty_view, "field 'emptyView'");
        view = finder.findRequiredView(source, R.id.product_list_ll, "field 'productListLl'");
        target.productListLl = finder.castView(view, R.id.product_list_ll, "field 'productListLl'");
        // select_all_tv and print_btn get no field; they only route clicks to the same onClick,
        // which tells the three views apart by id.
        view = finder.findRequiredView(source, R.id.select_all_tv, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.print_btn, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    /**
     * Only the ten view fields are set to null; the target must not use them after this.
     */
    @Override
    public void unbind(T target) {
        target.leftIv = null;
        target.titleTv = null;
        target.productLs = null;
        target.selectAllBtn = null;
        target.selectedCountTv = null;
        target.dateShowBarRl = null;
        target.dateRangeTv = null;
        target.totalAddTv = null;
        target.emptyView = null;
        target.productListLl = null;
    }
}
