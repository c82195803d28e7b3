/*
 * Wires MenuActivity's views for ButterKnife. bind finds each required view by id in the source,
 * casts it into the matching field of the target, and for the back, handover and billing views
 * also attaches a DebouncingOnClickListener that forwards to target.onClick. unbind nulls the same
 * eight fields, so code that reads them after unbind sees null. bind must run before anything
 * reads these fields, and findRequiredView throws if an id is missing from the inflated layout.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class MenuActivity$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.main.MenuActivity>
  implements ButterKnife.ViewBinder<T>
{
  public void bind(ButterKnife.Finder finder, final T target, Object source)
  {
    target.menuGv = finder.castView(finder.findRequiredView(source, R.id.menu_gv, "field 'menuGv'"), R.id.menu_gv, "field 'menuGv'");
    target.cashierIv = finder.castView(finder.findRequiredView(source, R.id.cashier_iv, "field 'cashierIv'"), R.id.cashier_iv, "field 'cashierIv'");
    // The found view is kept in a local so the same instance is both stored in backLl and given
    // the click listener; the description string names the field and the method for the error
    // message.
    View view = finder.findRequiredView(source, R.id.back_ll, "field 'backLl' and method 'onClick'");
    target.backLl = finder.castView(view, R.id.back_ll, "field 'backLl'");
    // DebouncingOnClickListener drops rapid repeat clicks before they reach doClick.
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      public void doClick(View clickedView)
      {
        target.onClick(clickedView);
      }
    });
    target.nameTv = finder.castView(finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'"), R.id.name_tv, "field 'nameTv'");
    target.loginTimeTv = finder.castView(finder.findRequiredView(source, R.id.login_time_tv, "field 'loginTimeTv'"), R.id.login_time_tv, "field 'loginTimeTv'");
    view = finder.findRequiredView(source, R.id.handover_tv, "field 'handoverTv' and method 'onClick'");
    target.handoverTv = finder.castView(view, R.id.handover_tv, "field 'handoverTv'");
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      public void doClick(View clickedView)
      {
        target.onClick(clickedView);
      }
    });
    target.menuLl = finder.castView(finder.findRequiredView(source, R.id.menu_ll, "field 'menuLl'"), R.id.menu_ll, "field 'menuLl'");
    view = finder.findRequiredView(source, R.id.billing_ll, "field 'billingLl' and method 'onClick'");
    target.billingLl = finder.castView(view, R.id.billing_ll, "field 'billingLl'");
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      public void doClick(View clickedView)
      {
        target.onClick(clickedView);
      }
    });
  }
  
  /**
   * Only the fields are cleared; the click listeners set in bind stay attached to their views.
   */
  public void unbind(T target)
  {
    target.menuGv = null;
    target.cashierIv = null;
    target.backLl = null;
    target.nameTv = null;
    target.loginTimeTv = null;
    target.handoverTv = null;
    target.menuLl = null;
    target.billingLl = null;
  }
}
