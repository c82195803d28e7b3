/*
 * Ties the card-purchase activity's views to its fields by resource id, and clears them again.
 * bind finds each required view in the given source and casts it to the field's type. The confirm
 * row also gets a debounced click listener that calls the activity's onClick. unbind sets the same
 * seven fields back to null, so the activity stops holding the views.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class BuyShoppingCardActivity$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.customer.BuyShoppingCardActivity>
  implements ButterKnife.ViewBinder<T>
{
  public void bind(ButterKnife.Finder finder, final T target, Object source)
  {
    target.cardLs = finder.castView(finder.findRequiredView(source, R.id.card_ls, "field 'cardLs'"), R.id.card_ls, "field 'cardLs'");
    target.leftIv = finder.castView(finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'"), R.id.left_iv, "field 'leftIv'");
    target.titleTv = finder.castView(finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'"), R.id.title_tv, "field 'titleTv'");
    target.rightTv = finder.castView(finder.findRequiredView(source, R.id.right_tv, "field 'rightTv'"), R.id.right_tv, "field 'rightTv'");
    target.amountTv = finder.castView(finder.findRequiredView(source, R.id.amount_tv, "field 'amountTv'"), R.id.amount_tv, "field 'amountTv'");
    target.buyTv = finder.castView(finder.findRequiredView(source, R.id.buy_tv, "field 'buyTv'"), R.id.buy_tv, "field 'buyTv'");
    // The confirm view is looked up once and used both for the field and for the listener, so the
    // error text names both uses.
    View view = finder.findRequiredView(source, R.id.confirm_ll, "field 'confirmLl' and method 'onClick'");
    target.confirmLl = finder.castView(view, R.id.confirm_ll, "field 'confirmLl'");
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      public void doClick(View clickedView)
      {
        target.onClick();
      }
    });
  }
  
  public void unbind(T target)
  {
    target.cardLs = null;
    target.leftIv = null;
    target.titleTv = null;
    target.rightTv = null;
    target.amountTv = null;
    target.buyTv = null;
    target.confirmLl = null;
  }
}
