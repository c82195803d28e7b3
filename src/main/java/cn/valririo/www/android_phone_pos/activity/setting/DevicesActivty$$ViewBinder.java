/*
 * ButterKnife binder for DevicesActivty that fills the activity's view fields and wires its click
 * handlers. bind looks up each view by id in source, casts it to the field's type and stores it on
 * target. The five row layouts also get a click listener that forwards to target.onClick, where
 * the activity branches on the view id. unbind clears the same thirteen fields so the activity no
 * longer holds the views once they are released.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class DevicesActivty$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.setting.DevicesActivty> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup; each found view is cast and stored before the next
    // lookup replaces it.
    View view;
    // findRequiredView fails when the id is absent from the layout, and the quoted description
    // names the field in the error.
    view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
    target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
    view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.right_iv, "field 'rightIv'");
    target.rightIv = finder.castView(view, R.id.right_iv, "field 'rightIv'");
    // The description names both the field and the handler, so a missing view is reported against
    // both bindings.
    view = finder.findRequiredView(source, R.id.receipt_printer_add_ll, "field 'receiptPrinterAddLl' and method 'onClick'");
    target.receiptPrinterAddLl = finder.castView(view, R.id.receipt_printer_add_ll, "field 'receiptPrinterAddLl'");
    // DebouncingOnClickListener drops a click that arrives before the previous one has been
    // handled, so a quick double tap opens only one screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.receipt_printer_add_tv, "field 'receiptPrinterAddTv'");
    target.receiptPrinterAddTv = finder.castView(view, R.id.receipt_printer_add_tv, "field 'receiptPrinterAddTv'");
    view = finder.findRequiredView(source, R.id.label_printer_add_ll, "field 'labelPrinterAddLl' and method 'onClick'");
    target.labelPrinterAddLl = finder.castView(view, R.id.label_printer_add_ll, "field 'labelPrinterAddLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.label_printer_add_tv, "field 'labelPrinterAddTv'");
    target.labelPrinterAddTv = finder.castView(view, R.id.label_printer_add_tv, "field 'labelPrinterAddTv'");
    view = finder.findRequiredView(source, R.id.scale_barcode_tv, "field 'scaleBarcodeTv'");
    target.scaleBarcodeTv = finder.castView(view, R.id.scale_barcode_tv, "field 'scaleBarcodeTv'");
    // The scale barcode row is clickable; the text view beside it, bound just above, only shows
    // the current choice.
    view = finder.findRequiredView(source, R.id.scale_barcode_set_ll, "field 'scaleBarcodeSetLl' and method 'onClick'");
    target.scaleBarcodeSetLl = finder.castView(view, R.id.scale_barcode_set_ll, "field 'scaleBarcodeSetLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.card_read_type_ll, "field 'cardReadTypeLl' and method 'onClick'");
    target.cardReadTypeLl = finder.castView(view, R.id.card_read_type_ll, "field 'cardReadTypeLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.card_read_type_tv, "field 'cardReadTypeTv'");
    target.cardReadTypeTv = finder.castView(view, R.id.card_read_type_tv, "field 'cardReadTypeTv'");
    view = finder.findRequiredView(source, R.id.bluetooth_scale_add_tv, "field 'bluetoothScaleAddTv'");
    target.bluetoothScaleAddTv = finder.castView(view, R.id.bluetooth_scale_add_tv, "field 'bluetoothScaleAddTv'");
    // The Bluetooth scale row is the last of the five rows routed to onClick.
    view = finder.findRequiredView(source, R.id.bluetooth_scale_add_ll, "field 'bluetoothScaleAddLl' and method 'onClick'");
    target.bluetoothScaleAddLl = finder.castView(view, R.id.bluetooth_scale_add_ll, "field 'bluetoothScaleAddLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * Sets every field assigned in bind to null, including the clickable rows; the listeners stay on
   * the views themselves.
   */
  @Override
  public void unbind(T target) {
    target.leftIv = null;
    target.titleTv = null;
    target.rightIv = null;
    target.receiptPrinterAddLl = null;
    target.receiptPrinterAddTv = null;
    target.labelPrinterAddLl = null;
    target.labelPrinterAddTv = null;
    target.scaleBarcodeTv = null;
    target.scaleBarcodeSetLl = null;
    target.cardReadTypeLl = null;
    target.cardReadTypeTv = null;
    target.bluetoothScaleAddTv = null;
    target.bluetoothScaleAddLl = null;
  }
}
