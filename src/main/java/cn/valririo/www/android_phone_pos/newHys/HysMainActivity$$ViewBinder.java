/*
 * Binds the views of a HysMainActivity layout to the activity's fields and routes clicks from
 * seven of them to one handler. bind looks up each view by resource id in the source, casts it to
 * the field's declared type and stores it on the target. unbind later sets all thirty of those
 * fields back to null. bind must run after the layout is in place, and unbind after the views are
 * no longer used. Between the two calls, the activity's fields and click listeners depend on the
 * views found here.
 */
package cn.valririo.www.android_phone_pos.newHys;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

import me.grantland.widget.AutofitTextView;

/**
 * The type bound keeps target typed as HysMainActivity or a subclass, so each field assignment and
 * the onClick call compile without casts.
 */
public class HysMainActivity$$ViewBinder<T extends HysMainActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The lookups run in the order written, and the first view that is missing stops the binding.
   * Fields before it are already set and later ones stay as they were, so a layout change that
   * drops an id shows up here at bind time.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when no view has this id in source. The quoted text names the field
    // for that error message, so it has to match the field if the field is renamed.
    view = finder.findRequiredView(source, R.id.ctg_ls, "field 'ctgLs'");
    // castView infers the target type from the field, so changing a field's declared type changes
    // what the view must be in the layout.
    target.ctgLs = finder.castView(view, R.id.ctg_ls, "field 'ctgLs'");
    view = finder.findRequiredView(source, R.id.ctg_ll, "field 'ctgLl'");
    target.ctgLl = finder.castView(view, R.id.ctg_ll, "field 'ctgLl'");
    view = finder.findRequiredView(source, R.id.product_gv, "field 'productGv'");
    target.productGv = finder.castView(view, R.id.product_gv, "field 'productGv'");
    view = finder.findRequiredView(source, R.id.order_list_rv, "field 'orderListRv'");
    target.orderListRv = finder.castView(view, R.id.order_list_rv, "field 'orderListRv'");
    view = finder.findRequiredView(source, R.id.title_bar, "field 'titleBar'");
    target.titleBar = finder.castView(view, R.id.title_bar, "field 'titleBar'");
    view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.opera_ll, "field 'operaLl'");
    target.operaLl = finder.castView(view, R.id.opera_ll, "field 'operaLl'");
    view = finder.findRequiredView(source, R.id.product_ls_header_tv, "field 'productLsHeaderTv'");
    target.productLsHeaderTv = finder.castView(view, R.id.product_ls_header_tv, "field 'productLsHeaderTv'");
    view = finder.findRequiredView(source, R.id.qty_amount_tv, "field 'qtyAmountTv'");
    target.qtyAmountTv = finder.castView(view, R.id.qty_amount_tv, "field 'qtyAmountTv'");
    // The description names both the field and the method because this view is also a click
    // source. An error message for it covers either use.
    view = finder.findRequiredView(source, R.id.ll_checkout_btn, "field 'llCheckoutBtn' and method 'onClick'");
    target.llCheckoutBtn = finder.castView(view, R.id.ll_checkout_btn, "field 'llCheckoutBtn'");
    // The debouncing listener drops a click that arrives while an earlier debounced click is still
    // being handled. That stops a double tap on checkout from running onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Every bound button calls the same target.onClick, so the activity has to tell the
        // buttons apart by v's id.
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_cancel_btn, "field 'llCancelBtn' and method 'onClick'");
    target.llCancelBtn = finder.castView(view, R.id.ll_cancel_btn, "field 'llCancelBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Below this point the lookups cover the hys category and product list views and the discount
    // panel. These are required too, so the layout must contain them even when they are hidden.
    view = finder.findRequiredView(source, R.id.rl_main, "field 'rlMain'");
    target.rlMain = finder.castView(view, R.id.rl_main, "field 'rlMain'");
    view = finder.findRequiredView(source, R.id.my_order_ll, "field 'myOrderLl'");
    target.myOrderLl = finder.castView(view, R.id.my_order_ll, "field 'myOrderLl'");
    view = finder.findRequiredView(source, R.id.my_orderitem_ll, "field 'myOrderItemLl'");
    target.myOrderItemLl = finder.castView(view, R.id.my_orderitem_ll, "field 'myOrderItemLl'");
    view = finder.findRequiredView(source, R.id.hys_ctg_ls, "field 'hysCtgLs'");
    target.hysCtgLs = finder.castView(view, R.id.hys_ctg_ls, "field 'hysCtgLs'");
    view = finder.findRequiredView(source, R.id.hys_ctg_ll, "field 'hysCtgLl'");
    target.hysCtgLl = finder.castView(view, R.id.hys_ctg_ll, "field 'hysCtgLl'");
    view = finder.findRequiredView(source, R.id.hys_product_ls_header_tv, "field 'hysProductLsHeaderTv'");
    target.hysProductLsHeaderTv = finder.castView(view, R.id.hys_product_ls_header_tv, "field 'hysProductLsHeaderTv'");
    view = finder.findRequiredView(source, R.id.hys_product_ls, "field 'hysProductLs'");
    target.hysProductLs = finder.castView(view, R.id.hys_product_ls, "field 'hysProductLs'");
    view = finder.findRequiredView(source, R.id.hys_opera_ll, "field 'hysOperaLl'");
    target.hysOperaLl = finder.castView(view, R.id.hys_opera_ll, "field 'hysOperaLl'");
    view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv' and method 'onClick'");
    target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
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
    view = finder.findRequiredView(source, R.id.car_iv, "field 'carIv'");
    target.carIv = finder.castView(view, R.id.car_iv, "field 'carIv'");
    // llWithoutDiscount and llDiscount are bound separately, which lets the activity show one
    // checkout row or the other.
    view = finder.findRequiredView(source, R.id.ll_without_discount, "field 'llWithoutDiscount'");
    target.llWithoutDiscount = finder.castView(view, R.id.ll_without_discount, "field 'llWithoutDiscount'");
    view = finder.findRequiredView(source, R.id.ll_discount, "field 'llDiscount'");
    target.llDiscount = finder.castView(view, R.id.ll_discount, "field 'llDiscount'");
    view = finder.findRequiredView(source, R.id.ll_discount_btn, "field 'llDiscountBtn' and method 'onClick'");
    target.llDiscountBtn = finder.castView(view, R.id.ll_discount_btn, "field 'llDiscountBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The id and the field share the spelling diccount, so both have to change together if either
    // is corrected.
    view = finder.findRequiredView(source, R.id.ll_cancel_btn_diccount, "field 'llCancelBtnDiccount' and method 'onClick'");
    target.llCancelBtnDiccount = finder.castView(view, R.id.ll_cancel_btn_diccount, "field 'llCancelBtnDiccount'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_checkout_btn_discount, "field 'llCheckoutBtnDiscount' and method 'onClick'");
    target.llCheckoutBtnDiscount = finder.castView(view, R.id.ll_checkout_btn_discount, "field 'llCheckoutBtnDiscount'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.original_price_tv, "field 'originalPriceTv'");
    target.originalPriceTv = finder.castView(view, R.id.original_price_tv, "field 'originalPriceTv'");
    view = finder.findRequiredView(source, R.id.ll_original_price, "field 'llOriginalPrice'");
    target.llOriginalPrice = finder.castView(view, R.id.ll_original_price, "field 'llOriginalPrice'");
    // keywordEt is the last lookup, so the whole binding succeeds only if this view exists too.
    view = finder.findRequiredView(source, R.id.keyword_et, "field 'keywordEt'");
    target.keywordEt = finder.castView(view, R.id.keyword_et, "field 'keywordEt'");
  }

  /**
   * Each field is set to null so the target stops holding views after unbind. No listener is
   * removed, so the views still point back to the target until they are released.
   */
  @Override public void unbind(T target) {
    target.ctgLs = null;
    target.ctgLl = null;
    target.productGv = null;
    target.orderListRv = null;
    target.titleBar = null;
    target.titleTv = null;
    target.operaLl = null;
    target.productLsHeaderTv = null;
    target.qtyAmountTv = null;
    target.llCheckoutBtn = null;
    target.llCancelBtn = null;
    target.rlMain = null;
    target.myOrderLl = null;
    target.myOrderItemLl = null;
    target.hysCtgLs = null;
    target.hysCtgLl = null;
    target.hysProductLsHeaderTv = null;
    target.hysProductLs = null;
    target.hysOperaLl = null;
    target.leftIv = null;
    target.rightTv = null;
    target.carIv = null;
    target.llWithoutDiscount = null;
    target.llDiscount = null;
    target.llDiscountBtn = null;
    target.llCancelBtnDiccount = null;
    target.llCheckoutBtnDiscount = null;
    target.originalPriceTv = null;
    target.llOriginalPrice = null;
    // This list has to stay in step with the assignments in bind. A field bound there but not
    // cleared here would keep its view alive after unbind.
    target.keywordEt = null;
  }
}
