/*
 * Binds MainActivity's views for the ButterKnife library so the activity can use its annotated
 * fields without looking each one up itself. bind walks one fixed list of resource ids against a
 * source. For each id it fetches the view through the Finder, casts it to the field's type and
 * stores it on the target activity. For many views it also attaches a debounced click listener
 * that forwards to the activity's single onClick(View). unbind later nulls those fields, so the
 * activity must call bind before touching any bound field and should call unbind only when it no
 * longer needs them.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

/**
 * Generic over the activity type so the same binder serves MainActivity or a subclass of it; the
 * fields it writes must be non-private for these direct assignments to compile.
 */
public class MainActivity$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.main.MainActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup uses findRequiredView, so a layout lacking any of these ids makes bind throw
   * partway through, leaving earlier fields set and later ones null. The third argument of each
   * lookup is only a description used in that error message. For example, a missing R.id.ctg_ls
   * fails with a message that names field 'ctgLs'.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup, so after each assignment or listener attachment it is
    // overwritten by the next lookup and holds no lasting meaning.
    View view;
    // The Finder abstracts the source, so the same lookups work whether the source is an Activity,
    // a View or a Dialog.
    view = finder.findRequiredView(source, R.id.ctg_ls, "field 'ctgLs'");
    // castView checks the found view against the declared field type and reports a mismatch using
    // the description string, instead of failing later with a bare ClassCastException.
    target.ctgLs = finder.castView(view, R.id.ctg_ls, "field 'ctgLs'");
    view = finder.findRequiredView(source, R.id.ctg_ll, "field 'ctgLl'");
    target.ctgLl = finder.castView(view, R.id.ctg_ll, "field 'ctgLl'");
    view = finder.findRequiredView(source, R.id.product_ls, "field 'productLs'");
    target.productLs = finder.castView(view, R.id.product_ls, "field 'productLs'");
    // The description names both the field and onClick because this view serves two bindings, a
    // stored field and a click handler, and a missing view must report both.
    view = finder.findRequiredView(source, R.id.shopping_card_ll, "field 'shoppingCardLl' and method 'onClick'");
    target.shoppingCardLl = finder.castView(view, R.id.shopping_card_ll, "field 'shoppingCardLl'");
    // A DebouncingOnClickListener filters rapid repeated taps, so a quick double tap on this
    // container usually reaches onClick once rather than twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The clicked view itself is passed on, so the activity's one onClick must tell the
        // sources apart, typically by v.getId(); every click binding in this class funnels into
        // this same method.
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.amount_symbol_tv, "field 'amountSymbolTv'");
    target.amountSymbolTv = finder.castView(view, R.id.amount_symbol_tv, "field 'amountSymbolTv'");
    view = finder.findRequiredView(source, R.id.amount_tv, "field 'amountTv'");
    target.amountTv = finder.castView(view, R.id.amount_tv, "field 'amountTv'");
    view = finder.findRequiredView(source, R.id.title_bar, "field 'titleBar'");
    target.titleBar = finder.castView(view, R.id.title_bar, "field 'titleBar'");
    view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
    target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
    view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.right_iv, "field 'rightIv'");
    target.rightIv = finder.castView(view, R.id.right_iv, "field 'rightIv'");
    view = finder.findRequiredView(source, R.id.opera_ll, "field 'operaLl'");
    target.operaLl = finder.castView(view, R.id.opera_ll, "field 'operaLl'");
    // The notification message, its close icon and its container are bound in turn; the close icon
    // and the container both get click handlers, so a tap on either reaches onClick with a
    // different view.
    view = finder.findRequiredView(source, R.id.ntf_msg_tv, "field 'ntfMsgTv'");
    target.ntfMsgTv = finder.castView(view, R.id.ntf_msg_tv, "field 'ntfMsgTv'");
    view = finder.findRequiredView(source, R.id.ntf_close_iv, "field 'ntfCloseIv' and method 'onClick'");
    target.ntfCloseIv = finder.castView(view, R.id.ntf_close_iv, "field 'ntfCloseIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.ntf_ll, "field 'ntfLl' and method 'onClick'");
    target.ntfLl = finder.castView(view, R.id.ntf_ll, "field 'ntfLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.right_tv, "field 'rightTv' and method 'onClick'");
    target.rightTv = finder.castView(view, R.id.right_tv, "field 'rightTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // rightTvClear and rightTv are separate views with separate ids, even though both forward to
    // the same onClick.
    view = finder.findRequiredView(source, R.id.right_tv_clear, "field 'rightTvClear' and method 'onClick'");
    target.rightTvClear = finder.castView(view, R.id.right_tv_clear, "field 'rightTvClear'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.main_car_iv, "field 'mainCarIv'");
    target.mainCarIv = finder.castView(view, R.id.main_car_iv, "field 'mainCarIv'");
    view = finder.findRequiredView(source, R.id.hang_get_iv, "field 'hangGetIv' and method 'onClick'");
    target.hangGetIv = finder.castView(view, R.id.hang_get_iv, "field 'hangGetIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.no_code_iv, "field 'noCodeIv' and method 'onClick'");
    target.noCodeIv = finder.castView(view, R.id.no_code_iv, "field 'noCodeIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.search_iv, "field 'searchIv' and method 'onClick'");
    target.searchIv = finder.castView(view, R.id.search_iv, "field 'searchIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.scanner_iv, "field 'scannerIv' and method 'onClick'");
    target.scannerIv = finder.castView(view, R.id.scanner_iv, "field 'scannerIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // No castView call follows, so titleBarLeftDv receives the found view as a plain View; this
    // works because the field's declared type accepts any View, and no type check is made for it.
    view = finder.findRequiredView(source, R.id.title_bar_left_dv, "field 'titleBarLeftDv'");
    target.titleBarLeftDv = view;
    view = finder.findRequiredView(source, R.id.serving_iv, "field 'servingIv'");
    target.servingIv = finder.castView(view, R.id.serving_iv, "field 'servingIv'");
    view = finder.findRequiredView(source, R.id.serving_qty_tv, "field 'servingQtyTv'");
    target.servingQtyTv = finder.castView(view, R.id.serving_qty_tv, "field 'servingQtyTv'");
    view = finder.findRequiredView(source, R.id.serving_ll, "field 'servingLl' and method 'onClick'");
    target.servingLl = finder.castView(view, R.id.serving_ll, "field 'servingLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.product_ls_header_tv, "field 'productLsHeaderTv'");
    target.productLsHeaderTv = finder.castView(view, R.id.product_ls_header_tv, "field 'productLsHeaderTv'");
    view = finder.findRequiredView(source, R.id.car_info_rl, "field 'carInfoRl'");
    target.carInfoRl = finder.castView(view, R.id.car_info_rl, "field 'carInfoRl'");
    view = finder.findRequiredView(source, R.id.qty_amount_tv, "field 'qtyAmountTv'");
    target.qtyAmountTv = finder.castView(view, R.id.qty_amount_tv, "field 'qtyAmountTv'");
    view = finder.findRequiredView(source, R.id.ll_checkout_btn, "field 'llCheckoutBtn' and method 'onClick'");
    target.llCheckoutBtn = finder.castView(view, R.id.ll_checkout_btn, "field 'llCheckoutBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_main, "field 'rlMain'");
    target.rlMain = finder.castView(view, R.id.rl_main, "field 'rlMain'");
    view = finder.findRequiredView(source, R.id.product_gv, "field 'productGv'");
    target.productGv = finder.castView(view, R.id.product_gv, "field 'productGv'");
    // The resource id all_qty_tv differs from the field name qtyTv, so anyone searching the layout
    // by field name will not find it; the description string uses the field name.
    view = finder.findRequiredView(source, R.id.all_qty_tv, "field 'qtyTv'");
    target.qtyTv = finder.castView(view, R.id.all_qty_tv, "field 'qtyTv'");
    view = finder.findRequiredView(source, R.id.car_iv, "field 'carIv'");
    target.carIv = finder.castView(view, R.id.car_iv, "field 'carIv'");
    // Both the bottom bar rlBottom and the controls inside it, such as llCheckoutBtn, receive
    // click handlers. Which one fires depends on which view consumes the touch.
    view = finder.findRequiredView(source, R.id.rl_bottom, "field 'rlBottom' and method 'onClick'");
    target.rlBottom = finder.castView(view, R.id.rl_bottom, "field 'rlBottom'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.hys_setting, "field 'hysSetting' and method 'onClick'");
    target.hysSetting = finder.castView(view, R.id.hys_setting, "field 'hysSetting'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.hys_title_bar, "field 'hysTitleBar'");
    target.hysTitleBar = finder.castView(view, R.id.hys_title_bar, "field 'hysTitleBar'");
    view = finder.findRequiredView(source, R.id.hys_title_bar_rv, "field 'hysTitleBarRv'");
    target.hysTitleBarRv = finder.castView(view, R.id.hys_title_bar_rv, "field 'hysTitleBarRv'");
    view = finder.findRequiredView(source, R.id.takeout_ntf_msg_tv, "field 'takeoutNtfMsgTv'");
    target.takeoutNtfMsgTv = finder.castView(view, R.id.takeout_ntf_msg_tv, "field 'takeoutNtfMsgTv'");
    view = finder.findRequiredView(source, R.id.takeout_ntf_ll, "field 'takeoutNtfLl' and method 'onClick'");
    target.takeoutNtfLl = finder.castView(view, R.id.takeout_ntf_ll, "field 'takeoutNtfLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.discard_bottom_ll, "field 'discardBottomLl'");
    target.discardBottomLl = finder.castView(view, R.id.discard_bottom_ll, "field 'discardBottomLl'");
    view = finder.findRequiredView(source, R.id.discard_type_quantity_tv, "field 'discardTypeQuantityTv'");
    target.discardTypeQuantityTv = finder.castView(view, R.id.discard_type_quantity_tv, "field 'discardTypeQuantityTv'");
    view = finder.findRequiredView(source, R.id.discard_quantity_tv, "field 'discardQuantityTv'");
    target.discardQuantityTv = finder.castView(view, R.id.discard_quantity_tv, "field 'discardQuantityTv'");
    view = finder.findRequiredView(source, R.id.discard_amount_tv, "field 'discardAmountTv'");
    target.discardAmountTv = finder.castView(view, R.id.discard_amount_tv, "field 'discardAmountTv'");
    view = finder.findRequiredView(source, R.id.discard_list_btn, "field 'discardListBtn' and method 'onClick'");
    target.discardListBtn = finder.castView(view, R.id.discard_list_btn, "field 'discardListBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // checkoutBtn is bound as a field only, with no click handler; checkout clicks reach onClick
    // through checkoutTv and llCheckoutBtn instead.
    view = finder.findRequiredView(source, R.id.checkout_btn, "field 'checkoutBtn'");
    target.checkoutBtn = finder.castView(view, R.id.checkout_btn, "field 'checkoutBtn'");
    view = finder.findRequiredView(source, R.id.car_rl, "field 'carRl' and method 'onClick'");
    target.carRl = finder.castView(view, R.id.car_rl, "field 'carRl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.hang_tv, "field 'hangTv' and method 'onClick'");
    target.hangTv = finder.castView(view, R.id.hang_tv, "field 'hangTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.checkout_tv, "field 'checkoutTv' and method 'onClick'");
    target.checkoutTv = finder.castView(view, R.id.checkout_tv, "field 'checkoutTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.quick_bottom_rl, "field 'quickBottomRl'");
    target.quickBottomRl = finder.castView(view, R.id.quick_bottom_rl, "field 'quickBottomRl'");
    view = finder.findRequiredView(source, R.id.quick_checkout_rl, "field 'quickCheckoutRl'");
    target.quickCheckoutRl = finder.castView(view, R.id.quick_checkout_rl, "field 'quickCheckoutRl'");
    view = finder.findRequiredView(source, R.id.quick_qty_tv, "field 'quickQtyTv'");
    target.quickQtyTv = finder.castView(view, R.id.quick_qty_tv, "field 'quickQtyTv'");
    view = finder.findRequiredView(source, R.id.quick_currency_tv, "field 'quickCurrencyTv'");
    target.quickCurrencyTv = finder.castView(view, R.id.quick_currency_tv, "field 'quickCurrencyTv'");
    view = finder.findRequiredView(source, R.id.quick_amount_tv, "field 'quickAmountTv'");
    target.quickAmountTv = finder.castView(view, R.id.quick_amount_tv, "field 'quickAmountTv'");
    // The network status icon is clickable, so onClick must also handle its id, alongside the
    // order and notification controls.
    view = finder.findRequiredView(source, R.id.net_status_iv, "field 'netStatusIv' and method 'onClick'");
    target.netStatusIv = finder.castView(view, R.id.net_status_iv, "field 'netStatusIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.self_order_ntf_msg_tv, "field 'selfOrderNtfMsgTv'");
    target.selfOrderNtfMsgTv = finder.castView(view, R.id.self_order_ntf_msg_tv, "field 'selfOrderNtfMsgTv'");
    view = finder.findRequiredView(source, R.id.self_order_ntf_ll, "field 'selfOrderNtfLl' and method 'onClick'");
    target.selfOrderNtfLl = finder.castView(view, R.id.self_order_ntf_ll, "field 'selfOrderNtfLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // These two close icons are looked up only to attach click handlers. They are stored in no
    // field, so unbind has nothing to clear for them, and their listeners keep a reference to the
    // target until the views themselves are released.
    view = finder.findRequiredView(source, R.id.takeout_ntf_close_iv, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // This is the last binding and mirrors the takeout close icon above. A missing
    // self_order_ntf_close_iv still aborts bind after every field has already been assigned.
    view = finder.findRequiredView(source, R.id.self_order_ntf_close_iv, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * unbind resets every field that bind assigned, in the same order, so the activity's references
   * no longer keep the view hierarchy alive. It does not remove the click listeners bind attached,
   * so a click after unbind would still call onClick while the fields read null.
   */
  @Override
  public void unbind(T target) {
    // After this reset, code in the activity that reads any bound field without a null check will
    // throw if it runs after unbind.
    target.ctgLs = null;
    target.ctgLl = null;
    target.productLs = null;
    target.shoppingCardLl = null;
    target.amountSymbolTv = null;
    target.amountTv = null;
    target.titleBar = null;
    target.leftIv = null;
    target.titleTv = null;
    target.rightIv = null;
    target.operaLl = null;
    target.ntfMsgTv = null;
    target.ntfCloseIv = null;
    target.ntfLl = null;
    target.rightTv = null;
    target.rightTvClear = null;
    target.mainCarIv = null;
    target.hangGetIv = null;
    target.noCodeIv = null;
    target.searchIv = null;
    target.scannerIv = null;
    // This field is cleared like the rest even though bind stored it without a cast.
    target.titleBarLeftDv = null;
    target.servingIv = null;
    target.servingQtyTv = null;
    target.servingLl = null;
    target.productLsHeaderTv = null;
    target.carInfoRl = null;
    target.qtyAmountTv = null;
    target.llCheckoutBtn = null;
    target.rlMain = null;
    target.productGv = null;
    // The field qtyTv is cleared here under its field name; its resource id is all_qty_tv.
    target.qtyTv = null;
    target.carIv = null;
    target.rlBottom = null;
    target.hysSetting = null;
    target.hysTitleBar = null;
    target.hysTitleBarRv = null;
    target.takeoutNtfMsgTv = null;
    target.takeoutNtfLl = null;
    target.discardBottomLl = null;
    target.discardTypeQuantityTv = null;
    target.discardQuantityTv = null;
    target.discardAmountTv = null;
    target.discardListBtn = null;
    target.checkoutBtn = null;
    target.carRl = null;
    target.hangTv = null;
    target.checkoutTv = null;
    target.quickBottomRl = null;
    target.quickCheckoutRl = null;
    target.quickQtyTv = null;
    target.quickCurrencyTv = null;
    target.quickAmountTv = null;
    target.netStatusIv = null;
    target.selfOrderNtfMsgTv = null;
    // selfOrderNtfLl is the last field to clear. The two close icons bound only for clicks have no
    // field, so nothing follows for them.
    target.selfOrderNtfLl = null;
  }
}
