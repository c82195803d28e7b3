/*
 * Fills the name, remark and quantity fields of a product row holder from a row view, and clears
 * them again in unbind; each of the three ids must exist in the row layout, or findRequiredView
 * fails with the quoted field name.
 */
package cn.valririo.www.android_phone_pos.activity.weborder;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

public class TakeOutDetailActivity$ProductAdapter$ProductViewHolder$$ViewBinder<T extends TakeOutDetailActivity.ProductAdapter.ProductViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.nameTv = finder.castView(finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'"), R.id.name_tv, "field 'nameTv'");
        target.remarkTv = finder.castView(finder.findRequiredView(source, R.id.remark_tv, "field 'remarkTv'"), R.id.remark_tv, "field 'remarkTv'");
        target.qtyTv = finder.castView(finder.findRequiredView(source, R.id.qty_tv, "field 'qtyTv'"), R.id.qty_tv, "field 'qtyTv'");
    }

    /**
     * Nulls the three fields so the holder no longer references the row's views.
     */
    @Override
    public void unbind(T target) {
        target.nameTv = null;
        target.remarkTv = null;
        target.qtyTv = null;
    }
}
