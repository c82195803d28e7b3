/*
 * Connects the scan search screen's views to its fields and click handling. bind looks up each
 * required view by id in the source and casts it into the matching field of the target. For the
 * manual-input icon and the floating button, it also attaches a listener that forwards clicks to
 * target.onClick. unbind clears the same seven fields, so bind must run before any of them is
 * read, and after unbind they are null again.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.android_phone_pos.view.DragFloatActionButton;

import com.journeyapps.barcodescanner.CompoundBarcodeView;

import me.grantland.widget.AutofitTextView;

public class FlowScanSearchActivity$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.product.FlowScanSearchActivity> implements ButterKnife.ViewBinder<T> {
        @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
                View view;
                // findRequiredView raises an error when the id is not in the source layout, and
                // the description string is what that error names.
                view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
                target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
                view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
                target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
                view = finder.findRequiredView(source, R.id.input_manual_iv, "field 'inputManualIv' and method 'onClick'");
                target.inputManualIv = finder.castView(view, R.id.input_manual_iv, "field 'inputManualIv'");
                // Both clickable views share the single target.onClick, which tells them apart by
                // view id. DebouncingOnClickListener ignores a repeat click that arrives before it
                // re-enables itself, so a quick double tap reaches onClick once.
                view.setOnClickListener(
                        new DebouncingOnClickListener() {
                                @Override public void doClick(
                                        android.view.View v
                                ) {
                                        target.onClick(v);
                                }
                        });
                view = finder.findRequiredView(source, R.id.barcode_v, "field 'barcodeV'");
                target.barcodeV = finder.castView(view, R.id.barcode_v, "field 'barcodeV'");
                view = finder.findRequiredView(source, R.id.product_recycler, "field 'productRecyclerView'");
                target.productRecyclerView = finder.castView(view, R.id.product_recycler, "field 'productRecyclerView'");
                view = finder.findRequiredView(source, R.id.fab, "field 'fab' and method 'onClick'");
                target.fab = finder.castView(view, R.id.fab, "field 'fab'");
                view.setOnClickListener(
                        new DebouncingOnClickListener() {
                                @Override public void doClick(
                                        android.view.View v
                                ) {
                                        target.onClick(v);
                                }
                        });
                view = finder.findRequiredView(source, R.id.scan_rect_iv, "field 'scan_rect_iv'");
                target.scan_rect_iv = finder.castView(view, R.id.scan_rect_iv, "field 'scan_rect_iv'");
        }

        /**
         * Only the field references are cleared here; the click listeners stay attached to the
         * views themselves.
         */
        @Override public void unbind(T target) {
                target.leftIv = null;
                target.titleTv = null;
                target.inputManualIv = null;
                target.barcodeV = null;
                target.productRecyclerView = null;
                target.fab = null;
                target.scan_rect_iv = null;
        }
}
