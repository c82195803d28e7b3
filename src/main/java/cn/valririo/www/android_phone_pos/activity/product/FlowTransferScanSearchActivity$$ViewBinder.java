/*
 * Connects the scan screen's seven annotated fields to the views of its layout and releases them
 * again. bind looks up each id in source and casts the view to the field's type. findRequiredView
 * fails with the quoted field description when an id is absent. unbind sets all seven fields back
 * to null, so after teardown the screen no longer holds its views.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

import com.journeyapps.barcodescanner.CompoundBarcodeView;

import me.grantland.widget.AutofitTextView;

/**
 * ButterKnife.bind(this) in the activity's onCreate runs this binder, so the fields are set before
 * any other code in onCreate reads them.
 */
public class FlowTransferScanSearchActivity$$ViewBinder<T extends FlowTransferScanSearchActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
    target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
    view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.right_iv, "field 'right_iv'");
    target.right_iv = finder.castView(view, R.id.right_iv, "field 'right_iv'");
    view = finder.findRequiredView(source, R.id.barcode_v, "field 'barcodeV'");
    target.barcodeV = finder.castView(view, R.id.barcode_v, "field 'barcodeV'");
    view = finder.findRequiredView(source, R.id.product_recycler, "field 'productRecyclerView'");
    target.productRecyclerView = finder.castView(view, R.id.product_recycler, "field 'productRecyclerView'");
    view = finder.findRequiredView(source, R.id.light_iv, "field 'light_iv'");
    target.light_iv = finder.castView(view, R.id.light_iv, "field 'light_iv'");
    view = finder.findRequiredView(source, R.id.scan_rect_iv, "field 'scan_rect_iv'");
    target.scan_rect_iv = finder.castView(view, R.id.scan_rect_iv, "field 'scan_rect_iv'");
  }

  @Override
  public void unbind(T target) {
    target.leftIv = null;
    target.titleTv = null;
    target.right_iv = null;
    target.barcodeV = null;
    target.productRecyclerView = null;
    target.light_iv = null;
    target.scan_rect_iv = null;
  }
}
