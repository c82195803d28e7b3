/*
 * Connects the verification screen's layout to VerificationActivity: bind looks up sixteen views
 * by id, stores each one in the matching activity field, and gives seven of them a click listener;
 * unbind clears the same fields. All seven listeners call the single onViewClicked method, which
 * tells the clicks apart by view id, so a new clickable view needs both a listener here and a case
 * there.
 */
package cn.valririo.www.android_phone_pos.verification;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

/**
 * T can be VerificationActivity or a subclass, because bind writes straight into the activity's
 * package-visible view fields rather than going through setters.
 */
public class VerificationActivity$$ViewBinder<T extends VerificationActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView call fails with an exception naming the field if the inflated layout has
   * no view with that id, so the layout and these ids must stay in step. Each castView converts
   * the found view to the type of its field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names both the field and onViewClicked, so a failure message shows
    // which binding broke; the same `view` variable is then used for the listener.
    view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv' and method 'onViewClicked'");
    target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
    // DebouncingOnClickListener filters rapid repeated clicks before doClick runs, then passes the
    // clicked view on so onViewClicked can switch on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Views bound without a listener, such as the title text, are only assigned to fields for the
    // activity to read or change later.
    view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.barcodeView, "field 'barcodeView'");
    target.barcodeView = finder.castView(view, R.id.barcodeView, "field 'barcodeView'");
    view = finder.findRequiredView(source, R.id.change_camera_ll, "field 'changeCameraLl' and method 'onViewClicked'");
    target.changeCameraLl = finder.castView(view, R.id.change_camera_ll, "field 'changeCameraLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.light_tv, "field 'lightTv' and method 'onViewClicked'");
    target.lightTv = finder.castView(view, R.id.light_tv, "field 'lightTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.no_camera_tv, "field 'noCameraTv'");
    target.noCameraTv = finder.castView(view, R.id.no_camera_tv, "field 'noCameraTv'");
    view = finder.findRequiredView(source, R.id.hand_input, "field 'handInput' and method 'onViewClicked'");
    target.handInput = finder.castView(view, R.id.hand_input, "field 'handInput'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recycler_view, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.title_bar, "field 'titleBar'");
    target.titleBar = finder.castView(view, R.id.title_bar, "field 'titleBar'");
    view = finder.findRequiredView(source, R.id.keyboard_fl, "field 'keyboardFl'");
    target.keyboardFl = finder.castView(view, R.id.keyboard_fl, "field 'keyboardFl'");
    view = finder.findRequiredView(source, R.id.scan_ll, "field 'scanLl'");
    target.scanLl = finder.castView(view, R.id.scan_ll, "field 'scanLl'");
    view = finder.findRequiredView(source, R.id.keyword_et, "field 'keywordEt'");
    target.keywordEt = finder.castView(view, R.id.keyword_et, "field 'keywordEt'");
    view = finder.findRequiredView(source, R.id.clear_iv, "field 'clearIv' and method 'onViewClicked'");
    target.clearIv = finder.castView(view, R.id.clear_iv, "field 'clearIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.back_tv, "field 'backTv' and method 'onViewClicked'");
    target.backTv = finder.castView(view, R.id.back_tv, "field 'backTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.hand_input_ll, "field 'handInputLl'");
    target.handInputLl = finder.castView(view, R.id.hand_input_ll, "field 'handInputLl'");
    view = finder.findRequiredView(source, R.id.help_tv, "field 'helpTv' and method 'onViewClicked'");
    target.helpTv = finder.castView(view, R.id.help_tv, "field 'helpTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Nulls all sixteen fields set in bind but leaves the click listeners attached to the views; the
   * activity's views must not be used after this call.
   */
  @Override public void unbind(T target) {
    target.leftIv = null;
    target.titleTv = null;
    target.barcodeView = null;
    target.changeCameraLl = null;
    target.lightTv = null;
    target.noCameraTv = null;
    target.handInput = null;
    target.recyclerView = null;
    target.titleBar = null;
    target.keyboardFl = null;
    target.scanLl = null;
    target.keywordEt = null;
    target.clearIv = null;
    target.backTv = null;
    target.handInputLl = null;
    target.helpTv = null;
  }
}
