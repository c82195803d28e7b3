/*
 * Binds the seven views of one label-print list row to the fields of its ProductHolder. bind looks
 * up each required id in the row view passed as source, casts the view to the field type and
 * assigns it; unbind sets the same seven fields back to null. No click listeners are attached
 * here, because the row's quantity click is set in the holder's own bind code.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

public class LabelPrintProductSelectActivity$LabelPrintProductAdapter$ProductHolder$$ViewBinder<T extends LabelPrintProductSelectActivity.LabelPrintProductAdapter.ProductHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // source is the inflated row that the holder constructor passes in, so a row layout
        // lacking any of these ids throws when the holder is created.
        View view;
        view = finder.findRequiredView(source, R.id.radio_btn, "field 'radioBtn'");
        target.radioBtn = finder.castView(view, R.id.radio_btn, "field 'radioBtn'");
        view = finder.findRequiredView(source, R.id.img, "field 'img'");
        target.img = finder.castView(view, R.id.img, "field 'img'");
        view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
        target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
        view = finder.findRequiredView(source, R.id.qty_edit_tv, "field 'qtyEditTv'");
        target.qtyEditTv = finder.castView(view, R.id.qty_edit_tv, "field 'qtyEditTv'");
        view = finder.findRequiredView(source, R.id.qty_edit_ll, "field 'qtyEditLl'");
        target.qtyEditLl = finder.castView(view, R.id.qty_edit_ll, "field 'qtyEditLl'");
        view = finder.findRequiredView(source, R.id.barcode_tv, "field 'barcodeTv'");
        target.barcodeTv = finder.castView(view, R.id.barcode_tv, "field 'barcodeTv'");
        view = finder.findRequiredView(source, R.id.ext_tv, "field 'extTv'");
        target.extTv = finder.castView(view, R.id.ext_tv, "field 'extTv'");
    }

    @Override
    public void unbind(T target) {
        target.radioBtn = null;
        target.img = null;
        target.nameTv = null;
        target.qtyEditTv = null;
        target.qtyEditLl = null;
        target.barcodeTv = null;
        target.extTv = null;
    }
}
