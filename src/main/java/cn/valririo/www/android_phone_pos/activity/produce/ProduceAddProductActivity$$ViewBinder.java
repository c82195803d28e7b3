/*
 * Binds the title, the two list views and the search views of ProduceAddProductActivity. Clicks on
 * the search box and on its close icon are sent to onViewClicked. unbind clears the five fields
 * again.
 */
package cn.valririo.www.android_phone_pos.activity.produce;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

import me.grantland.widget.AutofitTextView;

public class ProduceAddProductActivity$$ViewBinder<T extends ProduceAddProductActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.titleTv = finder.castView(finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'"), R.id.title_tv, "field 'titleTv'");
        target.productCtgLv = finder.castView(finder.findRequiredView(source, R.id.product_ctg_lv, "field 'productCtgLv'"), R.id.product_ctg_lv, "field 'productCtgLv'");
        target.productLv = finder.castView(finder.findRequiredView(source, R.id.product_lv, "field 'productLv'"), R.id.product_lv, "field 'productLv'");
        // Each clickable view is cast into its field and gets a debouncing listener, so a double
        // tap reaches onViewClicked only once.
        View view = finder.findRequiredView(source, R.id.search_close_iv, "field 'searchCloseIv' and method 'onViewClicked'");
        target.searchCloseIv = finder.castView(view, R.id.search_close_iv, "field 'searchCloseIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // The search box also takes clicks, so it is found once and used for both the field and
        // its listener.
        view = finder.findRequiredView(source, R.id.search_et, "field 'searchEt' and method 'onViewClicked'");
        target.searchEt = finder.castView(view, R.id.search_et, "field 'searchEt'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    public void unbind(T target) {
        target.titleTv = null;
        target.productCtgLv = null;
        target.productLv = null;
        target.searchCloseIv = null;
        target.searchEt = null;
    }
}
