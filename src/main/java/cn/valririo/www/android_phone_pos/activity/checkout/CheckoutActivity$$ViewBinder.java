/*
 * Looks up each view of the checkout layout by its resource id, stores it in the matching field of
 * a CheckoutActivity, and routes taps on the clickable ones to the activity's single onClick
 * method. bind must run after the layout exists and before the activity reads any of these fields.
 * unbind is the reverse step and clears the same fields. Every click listener forwards the tapped
 * View itself, so onClick has to tell sources apart by the view's id. Lookups run top to bottom,
 * and the first missing or mistyped view stops binding, leaving later fields unset.
 */
package cn.valririo.www.android_phone_pos.activity.checkout;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

import me.grantland.widget.AutofitTextView;

/**
 * The generic bound lets one binder serve CheckoutActivity and any subclass, because it only
 * touches fields and the onClick method that subclasses inherit.
 */
public class CheckoutActivity$$ViewBinder<T extends CheckoutActivity>
  implements ButterKnife.ViewBinder<T>
{
  /**
   * source is whatever the Finder searches, such as the activity or a root view. The finder
   * decides how an id turns into a View, so this method never touches the view tree directly.
   */
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source)
  {
    // findRequiredView fails when the id is absent, and castView fails when the view cannot be
    // held by the field's type. Each description string names the field so that failure says which
    // binding broke.
    target.right_sb = finder.castView(finder.findRequiredView(source, R.id.right_sb, "field 'right_sb'"), R.id.right_sb, "field 'right_sb'");
    target.amountTv = finder.castView(finder.findRequiredView(source, R.id.amount_tv, "field 'amountTv'"), R.id.amount_tv, "field 'amountTv'");
    // Views that are both stored and clickable are fetched once into the reusable local view, so
    // the same instance gets both the field and the listener.
    View view = finder.findRequiredView(source, R.id.amount_ll, "field 'amountLl' and method 'onClick'");
    target.amountLl = finder.castView(view, R.id.amount_ll, "field 'amountLl'");
    // The debouncing listener drops extra taps that arrive before the next frame. A fast double
    // tap on a payment control therefore reaches onClick once rather than twice.
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      // doClick is what the debouncing base class calls once a tap passes its filter, so it is the
      // only place that forwards to the activity.
      @Override
      public void doClick(View clickedView)
      {
        // target is final so the anonymous listener can capture it. The listener keeps a reference
        // to the activity for as long as the view holds the listener.
        target.onClick(clickedView);
      }
    });
    // No castView here, since the field is assigned the raw View, which fits a field declared as a
    // plain View. The same holds for payTypeDv, changeDv and pointDv.
    target.discountDv = finder.findRequiredView(source, R.id.discount_dv, "field 'discountDv'");
    view = finder.findRequiredView(source, R.id.coupon_btn, "field 'couponBtn' and method 'onClick'");
    target.couponBtn = finder.castView(view, R.id.coupon_btn, "field 'couponBtn'");
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View clickedView)
      {
        target.onClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.discount_switch_btn, "field 'discountSwitchBtn' and method 'onClick'");
    target.discountSwitchBtn = finder.castView(view, R.id.discount_switch_btn, "field 'discountSwitchBtn'");
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View clickedView)
      {
        target.onClick(clickedView);
      }
    });
    // Display-only views such as these text fields get no listener, so taps on them never reach
    // onClick unless the view's parent handles them.
    target.realTakeStrTv = finder.castView(finder.findRequiredView(source, R.id.real_take_str_tv, "field 'realTakeStrTv'"), R.id.real_take_str_tv, "field 'realTakeStrTv'");
    target.realTakeTv = finder.castView(finder.findRequiredView(source, R.id.real_take_tv, "field 'realTakeTv'"), R.id.real_take_tv, "field 'realTakeTv'");
    view = finder.findRequiredView(source, R.id.real_take_ll, "field 'realTakeLl' and method 'onClick'");
    target.realTakeLl = finder.castView(view, R.id.real_take_ll, "field 'realTakeLl'");
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View clickedView)
      {
        target.onClick(clickedView);
      }
    });
    // The order of lookups has no effect on the result when every id exists. It only changes which
    // field is reported first if the layout is missing several.
    target.payTypeDv = finder.findRequiredView(source, R.id.pay_type_dv, "field 'payTypeDv'");
    target.secondStrTv = finder.castView(finder.findRequiredView(source, R.id.second_str_tv, "field 'secondStrTv'"), R.id.second_str_tv, "field 'secondStrTv'");
    target.secondPayTv = finder.castView(finder.findRequiredView(source, R.id.second_pay_tv, "field 'secondPayTv'"), R.id.second_pay_tv, "field 'secondPayTv'");
    view = finder.findRequiredView(source, R.id.second_pay_ll, "field 'secondPayLl' and method 'onClick'");
    target.secondPayLl = finder.castView(view, R.id.second_pay_ll, "field 'secondPayLl'");
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View clickedView)
      {
        target.onClick(clickedView);
      }
    });
    target.changeTv = finder.castView(finder.findRequiredView(source, R.id.change_tv, "field 'changeTv'"), R.id.change_tv, "field 'changeTv'");
    target.changeLl = finder.castView(finder.findRequiredView(source, R.id.change_ll, "field 'changeLl'"), R.id.change_ll, "field 'changeLl'");
    target.changeDv = finder.findRequiredView(source, R.id.change_dv, "field 'changeDv'");
    target.reverseTv = finder.castView(finder.findRequiredView(source, R.id.reverse_tv, "field 'reverseTv'"), R.id.reverse_tv, "field 'reverseTv'");
    target.payMethodRv = finder.castView(finder.findRequiredView(source, R.id.pay_method_rv, "field 'payMethodRv'"), R.id.pay_method_rv, "field 'payMethodRv'");
    // The checkIv field is looked up by the check_cb id, so renaming either side must keep this
    // pair in step.
    target.checkIv = finder.castView(finder.findRequiredView(source, R.id.check_cb, "field 'checkIv'"), R.id.check_cb, "field 'checkIv'");
    target.keyboardFl = finder.castView(finder.findRequiredView(source, R.id.keyboard_fl, "field 'keyboardFl'"), R.id.keyboard_fl, "field 'keyboardFl'");
    target.combinePayLl = finder.castView(finder.findRequiredView(source, R.id.combine_pay_ll, "field 'combinePayLl'"), R.id.combine_pay_ll, "field 'combinePayLl'");
    // pointExTv and the text views that follow it are clickable even though they are text views.
    // They share the same onClick entry as the layout containers.
    view = finder.findRequiredView(source, R.id.point_ex_tv, "field 'pointExTv' and method 'onClick'");
    target.pointExTv = finder.castView(view, R.id.point_ex_tv, "field 'pointExTv'");
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View clickedView)
      {
        target.onClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.remark_tv, "field 'remarkTv' and method 'onClick'");
    target.remarkTv = finder.castView(view, R.id.remark_tv, "field 'remarkTv'");
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View clickedView)
      {
        target.onClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.guider_tv, "field 'guiderTv' and method 'onClick'");
    target.guiderTv = finder.castView(view, R.id.guider_tv, "field 'guiderTv'");
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View clickedView)
      {
        target.onClick(clickedView);
      }
    });
    target.discountTv = finder.castView(finder.findRequiredView(source, R.id.discount_tv, "field 'discountTv'"), R.id.discount_tv, "field 'discountTv'");
    view = finder.findRequiredView(source, R.id.discount_ll, "field 'discountLl' and method 'onClick'");
    target.discountLl = finder.castView(view, R.id.discount_ll, "field 'discountLl'");
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View clickedView)
      {
        target.onClick(clickedView);
      }
    });
    target.couponTv = finder.castView(finder.findRequiredView(source, R.id.coupon_tv, "field 'couponTv'"), R.id.coupon_tv, "field 'couponTv'");
    view = finder.findRequiredView(source, R.id.coupon_ll, "field 'couponLl' and method 'onClick'");
    target.couponLl = finder.castView(view, R.id.coupon_ll, "field 'couponLl'");
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View clickedView)
      {
        target.onClick(clickedView);
      }
    });
    // cancelIb is bound like the other clickable views. Any special behaviour on tap comes only
    // from how onClick treats its id.
    view = finder.findRequiredView(source, R.id.cancel_ib, "field 'cancelIb' and method 'onClick'");
    target.cancelIb = finder.castView(view, R.id.cancel_ib, "field 'cancelIb'");
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View clickedView)
      {
        target.onClick(clickedView);
      }
    });
    // The symbol views sit beside the amount fields and are stored for the activity to update.
    // None of them handle taps here.
    target.amountSymbolTv = finder.castView(finder.findRequiredView(source, R.id.amount_symbol_tv, "field 'amountSymbolTv'"), R.id.amount_symbol_tv, "field 'amountSymbolTv'");
    target.realTakeSymbolTv = finder.castView(finder.findRequiredView(source, R.id.real_take_symbol_tv, "field 'realTakeSymbolTv'"), R.id.real_take_symbol_tv, "field 'realTakeSymbolTv'");
    target.secondPaySymbolTv = finder.castView(finder.findRequiredView(source, R.id.second_pay_symbol_tv, "field 'secondPaySymbolTv'"), R.id.second_pay_symbol_tv, "field 'secondPaySymbolTv'");
    target.changeSymbolTv = finder.castView(finder.findRequiredView(source, R.id.change_symbol_tv, "field 'changeSymbolTv'"), R.id.change_symbol_tv, "field 'changeSymbolTv'");
    view = finder.findRequiredView(source, R.id.number_tv, "field 'numberTv' and method 'onClick'");
    target.numberTv = finder.castView(view, R.id.number_tv, "field 'numberTv'");
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View clickedView)
      {
        target.onClick(clickedView);
      }
    });
    // The cursor views pair up with the amount, discount, real take, second pay and exchange money
    // inputs. They are stored so the activity can show or hide them as focus moves.
    target.amountCursor = finder.castView(finder.findRequiredView(source, R.id.amount_cursor, "field 'amountCursor'"), R.id.amount_cursor, "field 'amountCursor'");
    target.discountCursor = finder.castView(finder.findRequiredView(source, R.id.discount_cursor, "field 'discountCursor'"), R.id.discount_cursor, "field 'discountCursor'");
    target.realTakeCursor = finder.castView(finder.findRequiredView(source, R.id.real_take_cursor, "field 'realTakeCursor'"), R.id.real_take_cursor, "field 'realTakeCursor'");
    target.secondPayCursor = finder.castView(finder.findRequiredView(source, R.id.second_pay_cursor, "field 'secondPayCursor'"), R.id.second_pay_cursor, "field 'secondPayCursor'");
    target.couponDiscountBtnLl = finder.castView(finder.findRequiredView(source, R.id.coupon_discount_btn_ll, "field 'couponDiscountBtnLl'"), R.id.coupon_discount_btn_ll, "field 'couponDiscountBtnLl'");
    target.couponDiscountLl = finder.castView(finder.findRequiredView(source, R.id.coupon_discount_ll, "field 'couponDiscountLl'"), R.id.coupon_discount_ll, "field 'couponDiscountLl'");
    target.leftIv = finder.castView(finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'"), R.id.left_iv, "field 'leftIv'");
    target.titleTv = finder.castView(finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'"), R.id.title_tv, "field 'titleTv'");
    // pointDv is kept as a plain View, like the other views ending in Dv, so no cast or type check
    // applies to it.
    target.pointDv = finder.findRequiredView(source, R.id.point_dv, "field 'pointDv'");
    target.exPointTv = finder.castView(finder.findRequiredView(source, R.id.ex_point_tv, "field 'exPointTv'"), R.id.ex_point_tv, "field 'exPointTv'");
    target.exMoneySymbolTv = finder.castView(finder.findRequiredView(source, R.id.ex_money_symbol_tv, "field 'exMoneySymbolTv'"), R.id.ex_money_symbol_tv, "field 'exMoneySymbolTv'");
    target.exMoneyTv = finder.castView(finder.findRequiredView(source, R.id.ex_money_tv, "field 'exMoneyTv'"), R.id.ex_money_tv, "field 'exMoneyTv'");
    target.exMoneyCursor = finder.castView(finder.findRequiredView(source, R.id.ex_money_cursor, "field 'exMoneyCursor'"), R.id.ex_money_cursor, "field 'exMoneyCursor'");
    view = finder.findRequiredView(source, R.id.point_ll, "field 'pointLl' and method 'onClick'");
    target.pointLl = finder.castView(view, R.id.point_ll, "field 'pointLl'");
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View clickedView)
      {
        target.onClick(clickedView);
      }
    });
    // originalAmountTv, printCb and printTv are display or state views. Taps on the print row are
    // handled through printLl below, which does get a listener.
    target.originalAmountTv = finder.castView(finder.findRequiredView(source, R.id.original_amount_tv, "field 'originalAmountTv'"), R.id.original_amount_tv, "field 'originalAmountTv'");
    target.printCb = finder.castView(finder.findRequiredView(source, R.id.print_cb, "field 'printCb'"), R.id.print_cb, "field 'printCb'");
    target.printTv = finder.castView(finder.findRequiredView(source, R.id.print_tv, "field 'printTv'"), R.id.print_tv, "field 'printTv'");
    view = finder.findRequiredView(source, R.id.print_ll, "field 'printLl' and method 'onClick'");
    target.printLl = finder.castView(view, R.id.print_ll, "field 'printLl'");
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View clickedView)
      {
        target.onClick(clickedView);
      }
    });
    // deliveryTypeTv, couponEmptyLl and discountSwitchEmptyLl all forward to the same onClick.
    // Adding a new clickable id therefore needs a new case in onClick as well as a block here.
    view = finder.findRequiredView(source, R.id.delivery_type_tv, "field 'deliveryTypeTv' and method 'onClick'");
    target.deliveryTypeTv = finder.castView(view, R.id.delivery_type_tv, "field 'deliveryTypeTv'");
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View clickedView)
      {
        target.onClick(clickedView);
      }
    });
    // The empty coupon container has its own listener, so tapping the placeholder area works
    // without the coupon list being present.
    view = finder.findRequiredView(source, R.id.coupon_empty_ll, "field 'couponEmptyLl' and method 'onClick'");
    target.couponEmptyLl = finder.castView(view, R.id.coupon_empty_ll, "field 'couponEmptyLl'");
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View clickedView)
      {
        target.onClick(clickedView);
      }
    });
    // discountSwitchEmptyLl is bound separately from discountSwitchBtn, so the activity can react
    // to either view by its own id.
    view = finder.findRequiredView(source, R.id.discount_switch_empty_ll, "field 'discountSwitchEmptyLl' and method 'onClick'");
    target.discountSwitchEmptyLl = finder.castView(view, R.id.discount_switch_empty_ll, "field 'discountSwitchEmptyLl'");
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View clickedView)
      {
        target.onClick(clickedView);
      }
    });
    // The parameter source is overwritten here with the found view. This works only because this
    // is the last lookup; any lookup added after this line would search inside that view and not
    // the original root.
    source = finder.findRequiredView(source, R.id.outer_customer_tv, "field 'outerCustomerTv' and method 'onClick'");
    // The cast to View is needed because source is declared as Object, even though
    // findRequiredView has just returned a View.
    target.outerCustomerTv = finder.castView((View)source, R.id.outer_customer_tv, "field 'outerCustomerTv'");
    ((View)source).setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View clickedView)
      {
        target.onClick(clickedView);
      }
    });
  }
  
  /**
   * unbind should run once the views are no longer in use, so the activity stops holding
   * references to them. After it runs, reading any of these fields yields null.
   */
  @Override
  public void unbind(T target)
  {
    // Only the fields are cleared. Listeners set during bind stay attached to the views, and they
    // still hold the activity until the views themselves are released.
    target.right_sb = null;
    target.amountTv = null;
    target.amountLl = null;
    target.discountDv = null;
    target.couponBtn = null;
    target.discountSwitchBtn = null;
    target.realTakeStrTv = null;
    target.realTakeTv = null;
    target.realTakeLl = null;
    target.payTypeDv = null;
    target.secondStrTv = null;
    target.secondPayTv = null;
    target.secondPayLl = null;
    target.changeTv = null;
    target.changeLl = null;
    target.changeDv = null;
    target.reverseTv = null;
    target.payMethodRv = null;
    target.checkIv = null;
    target.keyboardFl = null;
    target.combinePayLl = null;
    target.pointExTv = null;
    target.remarkTv = null;
    target.guiderTv = null;
    target.discountTv = null;
    target.discountLl = null;
    target.couponTv = null;
    target.couponLl = null;
    target.cancelIb = null;
    target.amountSymbolTv = null;
    target.realTakeSymbolTv = null;
    target.secondPaySymbolTv = null;
    target.changeSymbolTv = null;
    target.numberTv = null;
    target.amountCursor = null;
    target.discountCursor = null;
    target.realTakeCursor = null;
    target.secondPayCursor = null;
    target.couponDiscountBtnLl = null;
    target.couponDiscountLl = null;
    target.leftIv = null;
    target.titleTv = null;
    target.pointDv = null;
    target.exPointTv = null;
    target.exMoneySymbolTv = null;
    target.exMoneyTv = null;
    target.exMoneyCursor = null;
    target.pointLl = null;
    target.originalAmountTv = null;
    target.printCb = null;
    target.printTv = null;
    target.printLl = null;
    target.deliveryTypeTv = null;
    target.couponEmptyLl = null;
    target.discountSwitchEmptyLl = null;
    // The list mirrors every field assigned in bind. A field added there but not here would keep
    // its view reachable after unbind.
    target.outerCustomerTv = null;
  }
}
