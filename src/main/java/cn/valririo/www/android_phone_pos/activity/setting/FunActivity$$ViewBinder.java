/*
 * Fills FunActivity's view fields from a layout and wires its tappable rows. bind receives a
 * Finder and a source, looks up each id, casts the view to the field's declared type and stores it
 * on the target. For the ten rows that also appear in the activity's @OnClick list, it adds a
 * listener that forwards to the single onClick(View) method, which then switches on the view id.
 * unbind clears the same fields, so any use of them after unbind sees null. Both methods write the
 * target's package-private fields directly, so the activity's field names and types must match the
 * strings and casts here.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

/**
 * T is bounded by FunActivity so the field writes and onClick calls below compile against the
 * activity's members. The same binder therefore also serves any subclass of FunActivity.
 */
public class FunActivity$$ViewBinder<T extends FunActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup goes through findRequiredView. The description string passed with it names the
   * field, and for clickable rows also the onClick method, tied to that id.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup. This only matters for the clickable rows, where it
    // must still hold the view just found when setOnClickListener runs on it.
    View view;
    view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
    target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
    view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    // titleTv is declared as AutofitTextView in the activity, so castView yields that type rather
    // than a plain TextView.
    target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.right_iv, "field 'rightIv'");
    target.rightIv = finder.castView(view, R.id.right_iv, "field 'rightIv'");
    view = finder.findRequiredView(source, R.id.ip_tv, "field 'ipTv'");
    target.ipTv = finder.castView(view, R.id.ip_tv, "field 'ipTv'");
    view = finder.findRequiredView(source, R.id.fun_tv, "field 'funTv'");
    target.funTv = finder.castView(view, R.id.fun_tv, "field 'funTv'");
    // The description names both a field and a method because this view is used twice: it is
    // stored in funLl and it becomes a source of click events.
    view = finder.findRequiredView(source, R.id.fun_ll, "field 'funLl' and method 'onClick'");
    target.funLl = finder.castView(view, R.id.fun_ll, "field 'funLl'");
    // DebouncingOnClickListener ignores a click that arrives while an earlier one is still being
    // handled, so a quick double tap on this row does not run onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        // Every clickable row forwards the tapped view to the same target.onClick, so the activity
        // tells rows apart only by v.getId(). A new clickable row needs both a listener here and a
        // matching case there.
        target.onClick(p0);
      }
    });
    // host_print_client_cb gets no listener here; the activity only reads its checked state when
    // saving in exit().
    view = finder.findRequiredView(source, R.id.host_print_client_cb, "field 'hostPrintClientCb'");
    target.hostPrintClientCb = finder.castView(view, R.id.host_print_client_cb, "field 'hostPrintClientCb'");
    view = finder.findRequiredView(source, R.id.host_print_client_table_ll, "field 'hostPrintClientTableLl'");
    target.hostPrintClientTableLl = finder.castView(view, R.id.host_print_client_table_ll, "field 'hostPrintClientTableLl'");
    view = finder.findRequiredView(source, R.id.host_ip_tv, "field 'hostIpTv'");
    target.hostIpTv = finder.castView(view, R.id.host_ip_tv, "field 'hostIpTv'");
    view = finder.findRequiredView(source, R.id.host_ip_ll, "field 'hostIpLl' and method 'onClick'");
    target.hostIpLl = finder.castView(view, R.id.host_ip_ll, "field 'hostIpLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.start_num_ll, "field 'startNumLl' and method 'onClick'");
    target.startNumLl = finder.castView(view, R.id.start_num_ll, "field 'startNumLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.serial_port_ll, "field 'serialPortLl' and method 'onClick'");
    target.serialPortLl = finder.castView(view, R.id.serial_port_ll, "field 'serialPortLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.promotion_ll, "field 'promotionLl' and method 'onClick'");
    target.promotionLl = finder.castView(view, R.id.promotion_ll, "field 'promotionLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.checkout_cb, "field 'checkoutCb'");
    target.checkoutCb = finder.castView(view, R.id.checkout_cb, "field 'checkoutCb'");
    view = finder.findRequiredView(source, R.id.checkout_ll, "field 'checkoutLl'");
    target.checkoutLl = finder.castView(view, R.id.checkout_ll, "field 'checkoutLl'");
    view = finder.findRequiredView(source, R.id.client_setting_ll, "field 'clientSettingLl'");
    target.clientSettingLl = finder.castView(view, R.id.client_setting_ll, "field 'clientSettingLl'");
    view = finder.findRequiredView(source, R.id.hys_no_dwdh_cb, "field 'hysNoDwdhCb'");
    target.hysNoDwdhCb = finder.castView(view, R.id.hys_no_dwdh_cb, "field 'hysNoDwdhCb'");
    view = finder.findRequiredView(source, R.id.hys_no_input_cb, "field 'hysNoInputCb'");
    target.hysNoInputCb = finder.castView(view, R.id.hys_no_input_cb, "field 'hysNoInputCb'");
    view = finder.findRequiredView(source, R.id.start_num_tv, "field 'startNumTv'");
    target.startNumTv = finder.castView(view, R.id.start_num_tv, "field 'startNumTv'");
    // Here the id and the field name differ (hys_payment_cb fills paymentTypeCb). The description
    // strings in this binder use the field name, so match this binder to the activity by field
    // name, not by id.
    view = finder.findRequiredView(source, R.id.hys_payment_cb, "field 'paymentTypeCb'");
    target.paymentTypeCb = finder.castView(view, R.id.hys_payment_cb, "field 'paymentTypeCb'");
    view = finder.findRequiredView(source, R.id.hys_mode_cb, "field 'modeCb'");
    target.modeCb = finder.castView(view, R.id.hys_mode_cb, "field 'modeCb'");
    view = finder.findRequiredView(source, R.id.iv_arrow, "field 'ivArrow'");
    target.ivArrow = finder.castView(view, R.id.iv_arrow, "field 'ivArrow'");
    // hys_et fills deliveryEt, the EditText whose text the activity saves as the delivery amount.
    view = finder.findRequiredView(source, R.id.hys_et, "field 'deliveryEt'");
    target.deliveryEt = finder.castView(view, R.id.hys_et, "field 'deliveryEt'");
    view = finder.findRequiredView(source, R.id.hys_delivery_cb, "field 'deliveryCb'");
    target.deliveryCb = finder.castView(view, R.id.hys_delivery_cb, "field 'deliveryCb'");
    view = finder.findRequiredView(source, R.id.ll_takeout, "field 'llTakeout'");
    target.llTakeout = finder.castView(view, R.id.ll_takeout, "field 'llTakeout'");
    // The RecyclerView field keeps the spelling rvClolor, and the activity's colour list setup
    // uses that exact name.
    view = finder.findRequiredView(source, R.id.rv_color, "field 'rvClolor'");
    target.rvClolor = finder.castView(view, R.id.rv_color, "field 'rvClolor'");
    view = finder.findRequiredView(source, R.id.hys_customer_cb, "field 'hysCustomerCb'");
    target.hysCustomerCb = finder.castView(view, R.id.hys_customer_cb, "field 'hysCustomerCb'");
    view = finder.findRequiredView(source, R.id.hys_print_based_clound_cb, "field 'hysPrintBaseCloundCb'");
    target.hysPrintBaseCloundCb = finder.castView(view, R.id.hys_print_based_clound_cb, "field 'hysPrintBaseCloundCb'");
    view = finder.findRequiredView(source, R.id.hys_nets_cb, "field 'hysNetsCb'");
    target.hysNetsCb = finder.castView(view, R.id.hys_nets_cb, "field 'hysNetsCb'");
    // The nets serial port row is clickable; the text view bound next only shows the chosen device
    // path.
    view = finder.findRequiredView(source, R.id.nets_serial_port_ll, "field 'netsSerialPortLl' and method 'onClick'");
    target.netsSerialPortLl = finder.castView(view, R.id.nets_serial_port_ll, "field 'netsSerialPortLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.nets_serial_port_tv, "field 'netsSerialPortTv'");
    target.netsSerialPortTv = finder.castView(view, R.id.nets_serial_port_tv, "field 'netsSerialPortTv'");
    view = finder.findRequiredView(source, R.id.hys_food_card_cb, "field 'hysFoodCardCb'");
    target.hysFoodCardCb = finder.castView(view, R.id.hys_food_card_cb, "field 'hysFoodCardCb'");
    view = finder.findRequiredView(source, R.id.serial_port_tv, "field 'serialPortTv'");
    target.serialPortTv = finder.castView(view, R.id.serial_port_tv, "field 'serialPortTv'");
    view = finder.findRequiredView(source, R.id.hys_nets_credit_cb, "field 'hysNetsCreditCb'");
    target.hysNetsCreditCb = finder.castView(view, R.id.hys_nets_credit_cb, "field 'hysNetsCreditCb'");
    view = finder.findRequiredView(source, R.id.auto_login_et, "field 'autoLoginEt'");
    target.autoLoginEt = finder.castView(view, R.id.auto_login_et, "field 'autoLoginEt'");
    view = finder.findRequiredView(source, R.id.boot_auto_login_cb, "field 'bootAutoLoginCb'");
    target.bootAutoLoginCb = finder.castView(view, R.id.boot_auto_login_cb, "field 'bootAutoLoginCb'");
    view = finder.findRequiredView(source, R.id.hys_scrollview, "field 'hysScrollview'");
    target.hysScrollview = finder.castView(view, R.id.hys_scrollview, "field 'hysScrollview'");
    view = finder.findRequiredView(source, R.id.hys_other_ll, "field 'hysOtherLl'");
    target.hysOtherLl = finder.castView(view, R.id.hys_other_ll, "field 'hysOtherLl'");
    view = finder.findRequiredView(source, R.id.hys_discount_cb, "field 'hysDiscountCb'");
    target.hysDiscountCb = finder.castView(view, R.id.hys_discount_cb, "field 'hysDiscountCb'");
    view = finder.findRequiredView(source, R.id.hys_discount_ll, "field 'hysDiscountLl'");
    target.hysDiscountLl = finder.castView(view, R.id.hys_discount_ll, "field 'hysDiscountLl'");
    view = finder.findRequiredView(source, R.id.retail_voice_ll, "field 'retailVoiceLl'");
    target.retailVoiceLl = finder.castView(view, R.id.retail_voice_ll, "field 'retailVoiceLl'");
    view = finder.findRequiredView(source, R.id.retail_voice_cb, "field 'retailVoiceCb'");
    target.retailVoiceCb = finder.castView(view, R.id.retail_voice_cb, "field 'retailVoiceCb'");
    // Tapping this row makes the activity open the single-item selector for scale barcode
    // patterns.
    view = finder.findRequiredView(source, R.id.scale_barcode_set_ll, "field 'scaleBarcodeSetLl' and method 'onClick'");
    target.scaleBarcodeSetLl = finder.castView(view, R.id.scale_barcode_set_ll, "field 'scaleBarcodeSetLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // scaleBarcodeTv receives the label of the chosen pattern from the activity.
    view = finder.findRequiredView(source, R.id.scale_barcode_tv, "field 'scaleBarcodeTv'");
    target.scaleBarcodeTv = finder.castView(view, R.id.scale_barcode_tv, "field 'scaleBarcodeTv'");
    view = finder.findRequiredView(source, R.id.alipay_face_ll, "field 'alipayFaceLl'");
    target.alipayFaceLl = finder.castView(view, R.id.alipay_face_ll, "field 'alipayFaceLl'");
    view = finder.findRequiredView(source, R.id.alipay_face_cb, "field 'alipayFaceCb'");
    target.alipayFaceCb = finder.castView(view, R.id.alipay_face_cb, "field 'alipayFaceCb'");
    view = finder.findRequiredView(source, R.id.xjl_wx_face_ll, "field 'xjlWxFaceLl'");
    target.xjlWxFaceLl = finder.castView(view, R.id.xjl_wx_face_ll, "field 'xjlWxFaceLl'");
    view = finder.findRequiredView(source, R.id.xjl_wx_face_cb, "field 'xjlWxFaceCb'");
    target.xjlWxFaceCb = finder.castView(view, R.id.xjl_wx_face_cb, "field 'xjlWxFaceCb'");
    // All tyro views are bound whether or not the activity later makes them visible.
    view = finder.findRequiredView(source, R.id.tyro_ll, "field 'tyroLl'");
    target.tyroLl = finder.castView(view, R.id.tyro_ll, "field 'tyroLl'");
    view = finder.findRequiredView(source, R.id.tyro_cb, "field 'tyroCb'");
    target.tyroCb = finder.castView(view, R.id.tyro_cb, "field 'tyroCb'");
    // tyro_pair_ll, tyro_logging_ll and tyro_report_ll each get their own listener. The activity
    // maps them to different int arguments of the same launcher call.
    view = finder.findRequiredView(source, R.id.tyro_pair_ll, "field 'tyroPairLl' and method 'onClick'");
    target.tyroPairLl = finder.castView(view, R.id.tyro_pair_ll, "field 'tyroPairLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tyro_surcharge_cb, "field 'tyroSurchargeCb'");
    target.tyroSurchargeCb = finder.castView(view, R.id.tyro_surcharge_cb, "field 'tyroSurchargeCb'");
    view = finder.findRequiredView(source, R.id.tyro_logging_ll, "field 'tyroLoggingLl' and method 'onClick'");
    target.tyroLoggingLl = finder.castView(view, R.id.tyro_logging_ll, "field 'tyroLoggingLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tyro_surcharge_ll, "field 'tyroSurchargeLl'");
    target.tyroSurchargeLl = finder.castView(view, R.id.tyro_surcharge_ll, "field 'tyroSurchargeLl'");
    // tyro_receipt_ll and tyro_receipt_cb keep underscore field names, matching the activity's
    // declarations exactly.
    view = finder.findRequiredView(source, R.id.tyro_receipt_ll, "field 'tyro_receipt_ll'");
    target.tyro_receipt_ll = finder.castView(view, R.id.tyro_receipt_ll, "field 'tyro_receipt_ll'");
    view = finder.findRequiredView(source, R.id.tyro_receipt_cb, "field 'tyro_receipt_cb'");
    target.tyro_receipt_cb = finder.castView(view, R.id.tyro_receipt_cb, "field 'tyro_receipt_cb'");
    view = finder.findRequiredView(source, R.id.tyro_report_ll, "field 'tyroReportLl' and method 'onClick'");
    target.tyroReportLl = finder.castView(view, R.id.tyro_report_ll, "field 'tyroReportLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Sets each field that bind assigned back to null, in the same order, so the target no longer
   * holds the views. Only the fields are cleared; the click listeners set in bind stay on their
   * views and still reach the target through their closures.
   */
  @Override public void unbind(T target) {
    target.leftIv = null;
    target.titleTv = null;
    target.rightIv = null;
    target.ipTv = null;
    target.funTv = null;
    target.funLl = null;
    target.hostPrintClientCb = null;
    target.hostPrintClientTableLl = null;
    target.hostIpTv = null;
    target.hostIpLl = null;
    target.startNumLl = null;
    target.serialPortLl = null;
    target.promotionLl = null;
    target.checkoutCb = null;
    target.checkoutLl = null;
    target.clientSettingLl = null;
    target.hysNoDwdhCb = null;
    target.hysNoInputCb = null;
    target.startNumTv = null;
    target.paymentTypeCb = null;
    target.modeCb = null;
    target.ivArrow = null;
    target.deliveryEt = null;
    target.deliveryCb = null;
    target.llTakeout = null;
    target.rvClolor = null;
    target.hysCustomerCb = null;
    target.hysPrintBaseCloundCb = null;
    target.hysNetsCb = null;
    target.netsSerialPortLl = null;
    target.netsSerialPortTv = null;
    target.hysFoodCardCb = null;
    target.serialPortTv = null;
    target.hysNetsCreditCb = null;
    target.autoLoginEt = null;
    target.bootAutoLoginCb = null;
    target.hysScrollview = null;
    target.hysOtherLl = null;
    target.hysDiscountCb = null;
    target.hysDiscountLl = null;
    target.retailVoiceLl = null;
    target.retailVoiceCb = null;
    target.scaleBarcodeSetLl = null;
    target.scaleBarcodeTv = null;
    target.alipayFaceLl = null;
    target.alipayFaceCb = null;
    target.xjlWxFaceLl = null;
    target.xjlWxFaceCb = null;
    target.tyroLl = null;
    target.tyroCb = null;
    target.tyroPairLl = null;
    target.tyroSurchargeCb = null;
    target.tyroLoggingLl = null;
    target.tyroSurchargeLl = null;
    target.tyro_receipt_ll = null;
    target.tyro_receipt_cb = null;
    // This mirrors the last view bound above. A field added to bind needs a matching line here, or
    // it keeps its view after unbind.
    target.tyroReportLl = null;
  }
}
