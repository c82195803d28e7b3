/*
 * Connects eleven view fields of a SaleList3Adapter row holder to views found by id in the row's
 * layout, and clears them again. bind looks up each id through the ButterKnife finder as a
 * required view and casts it to the field's declared type. unbind sets the same fields back to
 * null.
 */
package cn.valririo.www.android_phone_pos.activity.checkout;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

public class SaleList3Adapter$ViewHolder$$ViewBinder<T extends SaleList3Adapter.ViewHolder> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, T target, Object source) {
        // Each lookup is required, so a layout without the id fails here with a message naming the
        // field instead of leaving a null field behind.
        target.img = finder.castView(finder.findRequiredView(source, R.id.img, "field 'img'"), R.id.img, "field 'img'");
        target.nameTv = finder.castView(finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'"), R.id.name_tv, "field 'nameTv'");
        target.priceTv = finder.castView(finder.findRequiredView(source, R.id.price_tv, "field 'priceTv'"), R.id.price_tv, "field 'priceTv'");
        target.subtractIv = finder.castView(finder.findRequiredView(source, R.id.subtract_iv, "field 'subtractIv'"), R.id.subtract_iv, "field 'subtractIv'");
        target.qtyLl = finder.castView(finder.findRequiredView(source, R.id.qty_ll, "field 'qtyLl'"), R.id.qty_ll, "field 'qtyLl'");
        target.qtyEt = finder.castView(finder.findRequiredView(source, R.id.qty_et, "field 'qtyEt'"), R.id.qty_et, "field 'qtyEt'");
        target.addIv = finder.castView(finder.findRequiredView(source, R.id.add_iv, "field 'addIv'"), R.id.add_iv, "field 'addIv'");
        target.discountTv = finder.castView(finder.findRequiredView(source, R.id.discount_tv, "field 'discountTv'"), R.id.discount_tv, "field 'discountTv'");
        target.attrsTv = finder.castView(finder.findRequiredView(source, R.id.attrs_tv, "field 'attrsTv'"), R.id.attrs_tv, "field 'attrsTv'");
        target.groupProductLs = finder.castView(finder.findRequiredView(source, R.id.group_product_ls, "field 'groupProductLs'"), R.id.group_product_ls, "field 'groupProductLs'");
        target.extLl = finder.castView(finder.findRequiredView(source, R.id.ext_ll, "field 'extLl'"), R.id.ext_ll, "field 'extLl'");
    }

    @Override
    public void unbind(T target) {
        // Clearing every field that bind set drops the holder's references to the row's views. A
        // new field has to be added to both methods.
        target.img = null;
        target.nameTv = null;
        target.priceTv = null;
        target.subtractIv = null;
        target.qtyLl = null;
        target.qtyEt = null;
        target.addIv = null;
        target.discountTv = null;
        target.attrsTv = null;
        target.groupProductLs = null;
        target.extLl = null;
    }
}
