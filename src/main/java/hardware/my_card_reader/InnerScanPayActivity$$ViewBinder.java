/*
 * Wires InnerScanPayActivity's fields to views from its layout. bind looks up each id, casts the
 * view to the field's type and assigns it. For the four clickable ids it also installs a listener
 * that forwards to onViewClicked. unbind nulls the same ten fields, so the activity no longer
 * holds its views after unbinding.
 */
package hardware.my_card_reader;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

import com.journeyapps.barcodescanner.CompoundBarcodeView;

import me.grantland.widget.AutofitTextView;

public class InnerScanPayActivity$$ViewBinder<T extends InnerScanPayActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is missing from the layout, and the quoted text names the
    // field and method in that failure message.
    view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
    target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
    view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.light_iv, "field 'lightIv' and method 'onViewClicked'");
    target.lightIv = finder.castView(view, R.id.light_iv, "field 'lightIv'");
    // ButterKnife's DebouncingOnClickListener ignores repeat clicks that arrive in quick
    // succession, so a fast double tap runs onViewClicked once. All four listeners share that one
    // handler, which tells the views apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.switch_iv, "field 'switchIv' and method 'onViewClicked'");
    target.switchIv = finder.castView(view, R.id.switch_iv, "field 'switchIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // From here on the fields are only looked up and cast, with no listener.
    view = finder.findRequiredView(source, R.id.title_bar_rl, "field 'titleBarRl'");
    target.titleBarRl = finder.castView(view, R.id.title_bar_rl, "field 'titleBarRl'");
    view = finder.findRequiredView(source, R.id.barcode_v, "field 'barcodeV'");
    target.barcodeV = finder.castView(view, R.id.barcode_v, "field 'barcodeV'");
    view = finder.findRequiredView(source, R.id.inner_scan_ll, "field 'innerScanLl' and method 'onViewClicked'");
    target.innerScanLl = finder.castView(view, R.id.inner_scan_ll, "field 'innerScanLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.qr_scan_ll, "field 'qrScanLl' and method 'onViewClicked'");
    target.qrScanLl = finder.castView(view, R.id.qr_scan_ll, "field 'qrScanLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.bottom_ll, "field 'bottomLl'");
    target.bottomLl = finder.castView(view, R.id.bottom_ll, "field 'bottomLl'");
    view = finder.findRequiredView(source, R.id.hint_rl, "field 'hintRl'");
    target.hintRl = finder.castView(view, R.id.hint_rl, "field 'hintRl'");
  }

  /**
   * Only the fields are cleared; the listeners set in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.leftIv = null;
    target.titleTv = null;
    target.lightIv = null;
    target.switchIv = null;
    target.titleBarRl = null;
    target.barcodeV = null;
    target.innerScanLl = null;
    target.qrScanLl = null;
    target.bottomLl = null;
    target.hintRl = null;
  }
}
