/*
 * Wires the twelve views of one refund list row to the fields of its ViewHolder. bind finds each
 * view by id under source, which is the row view the holder was built from, casts it to the
 * field's type and assigns it. Every view is required, so a missing id fails the lookup. unbind
 * nulls the same fields. No click listeners are set here, because the adapter attaches them itself
 * when it binds a row.
 */
package cn.valririo.www.android_phone_pos.activity.history;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

public class RefundProductActivity$ProductAdapter$ViewHolder$$ViewBinder<T extends RefundProductActivity.ProductAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// Lookups run in field order, so a failure partway leaves the earlier fields already
		// assigned.
		view = finder.findRequiredView(source, R.id.img, "field 'img'");
		target.img = finder.castView(view, R.id.img, "field 'img'");
		view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
		target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
		view = finder.findRequiredView(source, R.id.price_tv, "field 'priceTv'");
		target.priceTv = finder.castView(view, R.id.price_tv, "field 'priceTv'");
		view = finder.findRequiredView(source, R.id.subtract_iv, "field 'subtractIv'");
		target.subtractIv = finder.castView(view, R.id.subtract_iv, "field 'subtractIv'");
		view = finder.findRequiredView(source, R.id.qty_et, "field 'qtyEt'");
		target.qtyEt = finder.castView(view, R.id.qty_et, "field 'qtyEt'");
		view = finder.findRequiredView(source, R.id.add_iv, "field 'addIv'");
		target.addIv = finder.castView(view, R.id.add_iv, "field 'addIv'");
		view = finder.findRequiredView(source, R.id.qty_ll, "field 'qtyLl'");
		target.qtyLl = finder.castView(view, R.id.qty_ll, "field 'qtyLl'");
		view = finder.findRequiredView(source, R.id.discount_tv, "field 'discountTv'");
		target.discountTv = finder.castView(view, R.id.discount_tv, "field 'discountTv'");
		view = finder.findRequiredView(source, R.id.attrs_tv, "field 'attrsTv'");
		target.attrsTv = finder.castView(view, R.id.attrs_tv, "field 'attrsTv'");
		view = finder.findRequiredView(source, R.id.group_product_ls, "field 'groupProductLs'");
		target.groupProductLs = finder.castView(view, R.id.group_product_ls, "field 'groupProductLs'");
		view = finder.findRequiredView(source, R.id.ext_ll, "field 'extLl'");
		target.extLl = finder.castView(view, R.id.ext_ll, "field 'extLl'");
		// qty_tv is looked up inside the row, so it is the row's own sold-quantity label and is
		// separate from the activity's qty_tv total.
		view = finder.findRequiredView(source, R.id.qty_tv, "field 'qtyTv'");
		target.qtyTv = finder.castView(view, R.id.qty_tv, "field 'qtyTv'");
	}

	@Override
	public void unbind(T target) {
		target.img = null;
		target.nameTv = null;
		target.priceTv = null;
		target.subtractIv = null;
		target.qtyEt = null;
		target.addIv = null;
		target.qtyLl = null;
		target.discountTv = null;
		target.attrsTv = null;
		target.groupProductLs = null;
		target.extLl = null;
		target.qtyTv = null;
	}
}
