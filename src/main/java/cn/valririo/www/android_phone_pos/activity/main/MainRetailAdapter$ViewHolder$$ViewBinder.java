/*
 * Links a retail list row's holder to the row's views. bind looks up each of the seven views by
 * resource id in the source, casts it to the field's type and stores it in the matching holder
 * field. unbind sets the same seven fields back to null.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

public class MainRetailAdapter$ViewHolder$$ViewBinder<T extends MainRetailAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView fails when the id is absent from the source, and the quoted field name
        // appears in that error. The cast target is inferred from the assigned field, so a layout
        // view of the wrong type also fails here.
        target.promotionIv = finder.castView(finder.findRequiredView(source, R.id.promotion_iv, "field 'promotionIv'"), R.id.promotion_iv, "field 'promotionIv'");
        target.barcodeTv = finder.castView(finder.findRequiredView(source, R.id.barcode_tv, "field 'barcodeTv'"), R.id.barcode_tv, "field 'barcodeTv'");
        target.priceTv = finder.castView(finder.findRequiredView(source, R.id.price_tv, "field 'priceTv'"), R.id.price_tv, "field 'priceTv'");
        target.multipleTv = finder.castView(finder.findRequiredView(source, R.id.multiple_tv, "field 'multipleTv'"), R.id.multiple_tv, "field 'multipleTv'");
        target.qtyTv = finder.castView(finder.findRequiredView(source, R.id.qty_tv, "field 'qtyTv'"), R.id.qty_tv, "field 'qtyTv'");
        target.nameTv = finder.castView(finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'"), R.id.name_tv, "field 'nameTv'");
        target.subtotalTv = finder.castView(finder.findRequiredView(source, R.id.subtotal_tv, "field 'subtotalTv'"), R.id.subtotal_tv, "field 'subtotalTv'");
    }

    @Override
    public void unbind(T target) {
        // Clearing every field keeps the holder from holding on to views after the row is
        // released.
        target.promotionIv = null;
        target.barcodeTv = null;
        target.priceTv = null;
        target.multipleTv = null;
        target.qtyTv = null;
        target.nameTv = null;
        target.subtotalTv = null;
    }
}
