/*
 * Binds the category screen's back icon, title, category list and search icon to the activity's
 * fields, and sends debounced clicks on the search icon to the activity's onClick. The unbind
 * method clears the bound fields again.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

import me.grantland.widget.AutofitTextView;

public class ChooseProductCategoryActivity$$ViewBinder<T extends ChooseProductCategoryActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        target.leftIv = finder.castView(finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'"), R.id.left_iv, "field 'leftIv'");
        target.titleTv = finder.castView(finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'"), R.id.title_tv, "field 'titleTv'");
        target.ctgLs = finder.castView(finder.findRequiredView(source, R.id.ctg_ls, "field 'ctgLs'"), R.id.ctg_ls, "field 'ctgLs'");
        // The search icon is looked up once, and that one view serves both the rightIv field and
        // the click listener.
        View view;
        view = finder.findRequiredView(source, R.id.right_iv, "field 'rightIv' and method 'onClick'");
        target.rightIv = finder.castView(view, R.id.right_iv, "field 'rightIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // onClick looks at the screen's mode to choose which product search to open, so
                // this listener does not branch.
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Every bound field is set back to null so the activity stops holding its views; the click
        // listener on right_iv stays attached.
        target.leftIv = null;
        target.titleTv = null;
        target.ctgLs = null;
        target.rightIv = null;
    }
}
