/*
 * Fills a category row holder's name text and state icon from the row view passed as source,
 * failing at bind time if either id is absent from that row, and sets both fields back to null in
 * unbind.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

public class ProductCategoryActivity$CategoryAdapter$ViewHolder$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.product.ProductCategoryActivity.CategoryAdapter.ViewHolder>
    implements ButterKnife.ViewBinder<T>
{

    @Override
    public void bind(butterknife.ButterKnife.Finder finder, T target, Object source)
    {
        target.nameTv = finder.castView(finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'"), R.id.name_tv, "field 'nameTv'");
        target.stateIv = finder.castView(finder.findRequiredView(source, R.id.state_iv, "field 'stateIv'"), R.id.state_iv, "field 'stateIv'");
    }

    @Override
    public void unbind(T target)
    {
        target.nameTv = null;
        target.stateIv = null;
    }
}
