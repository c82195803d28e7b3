/*
 * Connects the refund screen's views to its fields and its checkout button to its click handler.
 * bind finds each view by id under source as a required view, casts it to the field's type and
 * assigns it. unbind sets the same eight fields back to null.
 */
package cn.valririo.www.android_phone_pos.activity.history;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class RefundProductActivity$$ViewBinder<T extends RefundProductActivity> implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
		target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
		view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
		target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
		view = finder.findRequiredView(source, R.id.right_iv, "field 'rightIv'");
		target.rightIv = finder.castView(view, R.id.right_iv, "field 'rightIv'");
		view = finder.findRequiredView(source, R.id.product_ls, "field 'productLs'");
		target.productLs = finder.castView(view, R.id.product_ls, "field 'productLs'");
		view = finder.findRequiredView(source, R.id.amount_tv, "field 'amountTv'");
		target.amountTv = finder.castView(view, R.id.amount_tv, "field 'amountTv'");
		view = finder.findRequiredView(source, R.id.qty_tv, "field 'qtyTv'");
		target.qtyTv = finder.castView(view, R.id.qty_tv, "field 'qtyTv'");
		view = finder.findRequiredView(source, R.id.checkout_btn, "field 'checkoutBtn' and method 'onClick'");
		target.checkoutBtn = finder.castView(view, R.id.checkout_btn, "field 'checkoutBtn'");
		// The listener extends ButterKnife's DebouncingOnClickListener, which drops clicks that
		// follow another too closely, so one tap starts one checkout.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClick();
			}
		});
		view = finder.findRequiredView(source, R.id.car_info_ll, "field 'carInfoLl'");
		target.carInfoLl = finder.castView(view, R.id.car_info_ll, "field 'carInfoLl'");
	}

	@Override
	public void unbind(T target) {
		// Clearing the fields drops the activity's references to its views.
		target.leftIv = null;
		target.titleTv = null;
		target.rightIv = null;
		target.productLs = null;
		target.amountTv = null;
		target.qtyTv = null;
		target.checkoutBtn = null;
		target.carInfoLl = null;
	}
}
