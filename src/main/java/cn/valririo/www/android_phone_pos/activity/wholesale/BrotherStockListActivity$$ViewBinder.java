/*
 * Connects BrotherStockListActivity's title, close button and store list by id through
 * ButterKnife's finder, and gives the close button a debouncing listener that calls the
 * no-argument onViewClicked. unbind nulls the same three fields.
 */
package cn.valririo.www.android_phone_pos.activity.wholesale;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class BrotherStockListActivity$$ViewBinder<T extends BrotherStockListActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.titleTv = finder.castView(finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'"), R.id.title_tv, "field 'titleTv'");
        // The close button is looked up once, and the same view is used for both the field and the
        // listener.
        View view = finder.findRequiredView(source, R.id.close_ib, "field 'closeIb' and method 'onViewClicked'");
        target.closeIb = finder.castView(view, R.id.close_ib, "field 'closeIb'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onViewClicked();
            }
        });
        target.storeLs = finder.castView(finder.findRequiredView(source, R.id.store_ls, "field 'storeLs'"), R.id.store_ls, "field 'storeLs'");
    }

    @Override
    public void unbind(T target) {
        target.titleTv = null;
        target.closeIb = null;
        target.storeLs = null;
    }
}
