/*
 * Connects the category list screen's views to the activity. The left icon, the title and the list
 * are looked up by id and stored in the target. The right icon is stored too and gets a debouncing
 * click listener that forwards the clicked view to onViewClicked. unbind sets all four fields back
 * to null.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class ProductCategoryActivity$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.product.ProductCategoryActivity>
    implements ButterKnife.ViewBinder<T>
{

    @Override
    public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source)
    {
        target.leftIv = finder.castView(finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'"), R.id.left_iv, "field 'leftIv'");
        target.titleTv = finder.castView(finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'"), R.id.title_tv, "field 'titleTv'");
        // The right icon is looked up once and serves as both field and listener source, so
        // onViewClicked receives this view and its id is right_iv.
        View view = finder.findRequiredView(source, R.id.right_iv, "field 'rightIv' and method 'onViewClicked'");
        target.rightIv = finder.castView(view, R.id.right_iv, "field 'rightIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View view)
            {
                target.onViewClicked(view);
            }

        });
        target.ctgLs = finder.castView(finder.findRequiredView(source, R.id.ctg_ls, "field 'ctgLs'"), R.id.ctg_ls, "field 'ctgLs'");
    }

    @Override
    public void unbind(T target)
    {
        target.leftIv = null;
        target.titleTv = null;
        target.rightIv = null;
        target.ctgLs = null;
    }
}
