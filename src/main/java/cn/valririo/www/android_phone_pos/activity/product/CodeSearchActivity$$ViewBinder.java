/*
 * Wires the search screen's views once its layout is inflated. Each required view is looked up by
 * id, cast, and stored in the activity's package-visible fields. The clear icon and the
 * system-keyboard row both send debounced clicks to the activity's single onClick handler, which
 * tells them apart by view id.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class CodeSearchActivity$$ViewBinder<T extends CodeSearchActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description if the id is absent from the inflated
    // layout, so every id listed here must exist in activity_code_search.
    view = finder.findRequiredView(source, R.id.keyword_et, "field 'keywordEt'");
    target.keywordEt = finder.castView(view, R.id.keyword_et, "field 'keywordEt'");
    view = finder.findRequiredView(source, R.id.clear_iv, "field 'clearIv' and method 'onClick'");
    target.clearIv = finder.castView(view, R.id.clear_iv, "field 'clearIv'");
    // The debouncing listener suppresses repeated clicks delivered in quick succession, so a fast
    // double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.list_view, "field 'listView'");
    target.listView = finder.castView(view, R.id.list_view, "field 'listView'");
    view = finder.findRequiredView(source, R.id.system_keyboard_ll, "field 'systemKeyboardLl' and method 'onClick'");
    target.systemKeyboardLl = finder.castView(view, R.id.system_keyboard_ll, "field 'systemKeyboardLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.keyboard_fl, "field 'keyboardFl'");
    target.keyboardFl = finder.castView(view, R.id.keyboard_fl, "field 'keyboardFl'");
    view = finder.findRequiredView(source, R.id.top_hint_iv, "field 'topHintIv'");
    target.topHintIv = finder.castView(view, R.id.top_hint_iv, "field 'topHintIv'");
    view = finder.findRequiredView(source, R.id.bottom_hint_iv, "field 'bottomHintIv'");
    target.bottomHintIv = finder.castView(view, R.id.bottom_hint_iv, "field 'bottomHintIv'");
  }

  /**
   * Only the activity's field references are released here; the click listeners set in bind remain
   * attached to the views themselves.
   */
  @Override public void unbind(T target) {
    target.keywordEt = null;
    target.clearIv = null;
    target.listView = null;
    target.systemKeyboardLl = null;
    target.keyboardFl = null;
    target.topHintIv = null;
    target.bottomHintIv = null;
  }
}
