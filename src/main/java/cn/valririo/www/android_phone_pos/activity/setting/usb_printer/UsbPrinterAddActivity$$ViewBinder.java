/*
 * Binds UsbPrinterAddActivity's annotated fields to views found by id in the source, and routes
 * clicks on the search row to the activity's onClick. findRequiredView fails when an id is missing
 * from the layout. unbind clears the four fields so the activity no longer holds those views.
 */
package cn.valririo.www.android_phone_pos.activity.setting.usb_printer;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class UsbPrinterAddActivity$$ViewBinder<T extends UsbPrinterAddActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title_bar, "field 'titleBar'");
    target.titleBar = finder.castView(view, R.id.title_bar, "field 'titleBar'");
    view = finder.findRequiredView(source, R.id.devider2a, "field 'devider2a'");
    target.devider2a = view;
    view = finder.findRequiredView(source, R.id.search_device_ll, "field 'searchDeviceLl' and method 'onClick'");
    target.searchDeviceLl = finder.castView(view, R.id.search_device_ll, "field 'searchDeviceLl'");
    // DebouncingOnClickListener suppresses rapid repeated clicks, so a single tap does not trigger
    // onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.list_view, "field 'listView'");
    target.listView = finder.castView(view, R.id.list_view, "field 'listView'");
  }

  @Override
  public void unbind(T target) {
    target.titleBar = null;
    target.devider2a = null;
    target.searchDeviceLl = null;
    target.listView = null;
  }
}
