/*
 * Gives WebOrderH5Activity its WebView and loading layer by id and clears both again on unbind; a
 * missing id stops binding with an error naming the field.
 */
package cn.valririo.www.android_phone_pos.activity.wholesale;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

public class WebOrderH5Activity$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.wholesale.WebOrderH5Activity> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    target.webView = finder.castView(finder.findRequiredView(source, R.id.webview, "field 'webView'"), R.id.webview, "field 'webView'");
    target.rlLoading = finder.castView(finder.findRequiredView(source, R.id.Rl_loading, "field 'rlLoading'"), R.id.Rl_loading, "field 'rlLoading'");
  }

  /**
   * Drops both view references so they are not held after unbinding.
   */
  @Override public void unbind(T target) {
    target.webView = null;
    target.rlLoading = null;
  }
}
