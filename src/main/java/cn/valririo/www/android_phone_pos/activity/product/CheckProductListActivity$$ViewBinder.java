/*
 * Connects CheckProductListActivity's fields to its views after the layout is set. bind looks up
 * each required view by resource id, casts it into the matching activity field, and gives the
 * three filter tabs and the confirm button a listener that forwards to the activity's onClick.
 * unbind clears the same seven fields so the activity no longer holds the views. bind needs the
 * content view to exist already, because findRequiredView throws when an id is missing. The text
 * passed with each lookup names the field, and the method where there is one, for that error
 * message.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class CheckProductListActivity$$ViewBinder<T extends CheckProductListActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // The one local is reused for each lookup, so every listener is attached to the view that
        // was just cast and stored.
        View view;
        view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
        target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
        view = finder.findRequiredView(source, R.id.stock_correct_tv, "field 'stockCorrectTv' and method 'onClick'");
        target.stockCorrectTv = finder.castView(view, R.id.stock_correct_tv, "field 'stockCorrectTv'");
        // DebouncingOnClickListener ignores a second click until the first has been handled, so a
        // quick double tap on a tab or the confirm button runs onClick only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.stock_error_tv, "field 'stockErrorTv' and method 'onClick'");
        target.stockErrorTv = finder.castView(view, R.id.stock_error_tv, "field 'stockErrorTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.stock_has_not_check_tv, "field 'stockHasNotCheckTv' and method 'onClick'");
        target.stockHasNotCheckTv = finder.castView(view, R.id.stock_has_not_check_tv, "field 'stockHasNotCheckTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.title_bar, "field 'titleBar'");
        target.titleBar = finder.castView(view, R.id.title_bar, "field 'titleBar'");
        view = finder.findRequiredView(source, R.id.product_ls, "field 'productLs'");
        target.productLs = finder.castView(view, R.id.product_ls, "field 'productLs'");
        view = finder.findRequiredView(source, R.id.ok_btn, "field 'okBtn' and method 'onClick'");
        target.okBtn = finder.castView(view, R.id.ok_btn, "field 'okBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    /**
     * Clears exactly the fields that bind set, which drops the activity's references to its views.
     */
    @Override
    public void unbind(T target) {
        target.leftIv = null;
        target.stockCorrectTv = null;
        target.stockErrorTv = null;
        target.stockHasNotCheckTv = null;
        target.titleBar = null;
        target.productLs = null;
        target.okBtn = null;
    }
}
