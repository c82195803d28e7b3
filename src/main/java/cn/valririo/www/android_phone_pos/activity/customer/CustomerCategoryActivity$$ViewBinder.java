/*
 * Binds a CustomerCategoryActivity's view fields to views found in the given source and clears
 * them again in unbind. The activity's fields are only usable between those two calls.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class CustomerCategoryActivity$$ViewBinder<T extends CustomerCategoryActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        target.titleTv = finder.castView(finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'"), R.id.title_tv, "field 'titleTv'");
        View view;
        // The close button is looked up once, so the same view fills closeIb and also receives the
        // click listener. findRequiredView fails with the quoted description if the id is absent
        // from the layout.
        view = finder.findRequiredView(source, R.id.close_ib, "field 'closeIb' and method 'onClick'");
        target.closeIb = finder.castView(view, R.id.close_ib, "field 'closeIb'");
        // The debouncing listener forwards the click to onClick through doClick, so rapid repeat
        // taps do not trigger it twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick();
            }
        });
        target.keywordEt = finder.castView(finder.findRequiredView(source, R.id.keyword_et, "field 'keywordEt'"), R.id.keyword_et, "field 'keywordEt'");
        target.searchLl = finder.castView(finder.findRequiredView(source, R.id.search_ll, "field 'searchLl'"), R.id.search_ll, "field 'searchLl'");
        target.dv = finder.findRequiredView(source, R.id.dv, "field 'dv'");
        target.itemLs = finder.castView(finder.findRequiredView(source, R.id.item_ls, "field 'itemLs'"), R.id.item_ls, "field 'itemLs'");
    }

    @Override
    public void unbind(T target) {
        // After unbind, every bound field is null, so the activity must not touch them until bind
        // runs again.
        target.titleTv = null;
        target.closeIb = null;
        target.keywordEt = null;
        target.searchLl = null;
        target.dv = null;
        target.itemLs = null;
    }
}
