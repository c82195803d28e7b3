package cn.valririo.www.android_phone_pos.activity.product;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.android_phone_pos.view.EmptyView;

import me.grantland.widget.AutofitTextView;

/**
 * Wires the activity's views by id. Each view is required, so a layout missing one of these ids
 * fails at bind time.
 */
public class LabelPrintProductSelectActivity$$ViewBinder<T extends LabelPrintProductSelectActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
        target.leftIv = (ImageView) finder.castView(view, R.id.left_iv, "field 'leftIv'");
        view = (View) finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
        target.titleTv = (AutofitTextView) finder.castView(view, R.id.title_tv, "field 'titleTv'");
        view = (View) finder.findRequiredView(source, R.id.product_ls, "field 'productLs'");
        target.productLs = (RecyclerView) finder.castView(view, R.id.product_ls, "field 'productLs'");
        // select_all_btn is both a field and a click source. Its clicks go through a debouncing
        // listener to onClick, as do those of select_all_tv and print_btn.
        view = (View) finder.findRequiredView(source, R.id.select_all_btn, "field 'selectAllBtn' and method 'onClick'");
        target.selectAllBtn = (ImageView) finder.castView(view, R.id.select_all_btn, "field 'selectAllBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.selected_count_tv, "field 'selectedCountTv'");
        target.selectedCountTv = (TextView) finder.castView(view, R.id.selected_count_tv, "field 'selectedCountTv'");
        view = (View) finder.findRequiredView(source, R.id.date_show_bar, "field 'dateShowBarRl'");
        target.dateShowBarRl = (RelativeLayout) finder.castView(view, R.id.date_show_bar, "field 'dateShowBarRl'");
        view = (View) finder.findRequiredView(source, R.id.date_range_tv, "field 'dateRangeTv'");
        target.dateRangeTv = (TextView) finder.castView(view, R.id.date_range_tv, "field 'dateRangeTv'");
        view = (View) finder.findRequiredView(source, R.id.total_add_tv, "field 'totalAddTv'");
        target.totalAddTv = (TextView) finder.castView(view, R.id.total_add_tv, "field 'totalAddTv'");
        view = (View) finder.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
        target.emptyView = (EmptyView) finder.castView(view, R.id.empty_view, "field 'emptyView'");
        view = (View) finder.findRequiredView(source, R.id.product_list_ll, "field 'productListLl'");
        target.productListLl = (LinearLayout) finder.castView(view, R.id.product_list_ll, "field 'productListLl'");
        // select_all_tv and print_btn get listeners only. onClick tells them apart by view id.
        view = (View) finder.findRequiredView(source, R.id.select_all_tv, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.print_btn, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    /**
     * Unbinding clears the field references only. Click listeners already set stay on the views.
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
