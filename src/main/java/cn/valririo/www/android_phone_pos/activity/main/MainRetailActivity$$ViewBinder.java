/*
 * Wires the retail screen's layout views into a MainRetailActivity and releases them again. bind
 * looks up each required view by resource id in source, casts it to the field's widget type and
 * stores it on the target. Six of the views also get a debounced click listener that forwards to
 * the target's single onViewClicked handler, which then dispatches on the clicked view's id.
 * unbind nulls the same nineteen fields, so it belongs after bind and leaves the target holding no
 * view references.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

import com.journeyapps.barcodescanner.CompoundBarcodeView;

/**
 * Generic over T so that any subclass of MainRetailActivity can reuse this binder. It assigns the
 * target's fields directly, which works because they carry no access modifier and this class sits
 * in the same package.
 */
public class MainRetailActivity$$ViewBinder<T extends MainRetailActivity> implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		// One local is reused for every lookup, and each block overwrites it. A click listener
		// therefore has to be attached right after its own lookup, before the next reassignment.
		View view;
		// findRequiredView fails when the id is not found in source, and the description string
		// names the field in that failure. A layout missing any of these ids therefore fails here
		// instead of leaving a null field for later code.
		view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
		target.leftIv = finder.<ImageView>castView(view, R.id.left_iv, "field 'leftIv'");
		view = finder.findRequiredView(source, R.id.qrcode_iv, "field 'qrcodeIv' and method 'onViewClicked'");
		// castView casts to the field's declared widget type. A layout view of a different type
		// fails with the field name in the message.
		target.qrcodeIv = finder.<ImageView>castView(view, R.id.qrcode_iv, "field 'qrcodeIv'");
		// DebouncingOnClickListener shares one enable flag across all such listeners and
		// re-enables it on the next main-loop pass. A second click on any bound view within the
		// same pass is dropped, so a rapid double tap reaches onViewClicked only once. target is
		// final so that the anonymous listener can capture it.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.onViewClicked(clicked);
			}
		});
		view = finder.findRequiredView(source, R.id.right_iv, "field 'rightIv'");
		target.rightIv = finder.<ImageView>castView(view, R.id.right_iv, "field 'rightIv'");
		view = finder.findRequiredView(source, R.id.sale_ls, "field 'saleLs'");
		target.saleLs = finder.<ListView>castView(view, R.id.sale_ls, "field 'saleLs'");
		view = finder.findRequiredView(source, R.id.qty_tv, "field 'qtyTv'");
		target.qtyTv = finder.<TextView>castView(view, R.id.qty_tv, "field 'qtyTv'");
		view = finder.findRequiredView(source, R.id.subtotal_tv, "field 'subtotalTv'");
		target.subtotalTv = finder.<TextView>castView(view, R.id.subtotal_tv, "field 'subtotalTv'");
		view = finder.findRequiredView(source, R.id.benefit_tv, "field 'benefitTv'");
		target.benefitTv = finder.<TextView>castView(view, R.id.benefit_tv, "field 'benefitTv'");
		view = finder.findRequiredView(source, R.id.currency_tv, "field 'currencyTv'");
		target.currencyTv = finder.<TextView>castView(view, R.id.currency_tv, "field 'currencyTv'");
		view = finder.findRequiredView(source, R.id.amount_tv, "field 'amountTv'");
		target.amountTv = finder.<TextView>castView(view, R.id.amount_tv, "field 'amountTv'");
		view = finder.findRequiredView(source, R.id.hang_tv, "field 'hangTv' and method 'onViewClicked'");
		target.hangTv = finder.<TextView>castView(view, R.id.hang_tv, "field 'hangTv'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.onViewClicked(clicked);
			}
		});
		view = finder.findRequiredView(source, R.id.checkout_ll, "field 'checkoutLl' and method 'onViewClicked'");
		target.checkoutLl = finder.<LinearLayout>castView(view, R.id.checkout_ll, "field 'checkoutLl'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.onViewClicked(clicked);
			}
		});
		view = finder.findRequiredView(source, R.id.keyboard_fl, "field 'keyboardFl'");
		target.keyboardFl = finder.<FrameLayout>castView(view, R.id.keyboard_fl, "field 'keyboardFl'");
		view = finder.findRequiredView(source, R.id.keyword_et, "field 'keywordEt'");
		target.keywordEt = finder.<EditText>castView(view, R.id.keyword_et, "field 'keywordEt'");
		view = finder.findRequiredView(source, R.id.clear_iv, "field 'clearIv' and method 'onViewClicked'");
		target.clearIv = finder.<ImageView>castView(view, R.id.clear_iv, "field 'clearIv'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.onViewClicked(clicked);
			}
		});
		view = finder.findRequiredView(source, R.id.title_ll, "field 'titleLl'");
		target.titleLl = finder.<LinearLayout>castView(view, R.id.title_ll, "field 'titleLl'");
		view = finder.findRequiredView(source, R.id.barcodeView, "field 'barcodeV'");
		target.barcodeV = finder.<CompoundBarcodeView>castView(view, R.id.barcodeView, "field 'barcodeV'");
		view = finder.findRequiredView(source, R.id.qr_rl, "field 'qrRl'");
		target.qrRl = finder.<RelativeLayout>castView(view, R.id.qr_rl, "field 'qrRl'");
		view = finder.findRequiredView(source, R.id.close_iv, "field 'closeIv' and method 'onViewClicked'");
		target.closeIv = finder.<ImageView>castView(view, R.id.close_iv, "field 'closeIv'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.onViewClicked(clicked);
			}
		});
		view = finder.findRequiredView(source, R.id.flash_iv, "field 'flashIv' and method 'onViewClicked'");
		target.flashIv = finder.<ImageView>castView(view, R.id.flash_iv, "field 'flashIv'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.onViewClicked(clicked);
			}
		});
	}

	@Override
	public void unbind(T target) {
		target.leftIv = null;
		target.qrcodeIv = null;
		target.rightIv = null;
		target.saleLs = null;
		target.qtyTv = null;
		target.subtotalTv = null;
		target.benefitTv = null;
		target.currencyTv = null;
		target.amountTv = null;
		target.hangTv = null;
		target.checkoutLl = null;
		target.keyboardFl = null;
		target.keywordEt = null;
		target.clearIv = null;
		target.titleLl = null;
		target.barcodeV = null;
		target.qrRl = null;
		target.closeIv = null;
		target.flashIv = null;
	}
}
