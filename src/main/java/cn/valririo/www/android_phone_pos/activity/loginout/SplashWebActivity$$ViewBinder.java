/*
 * Copies the four views that SplashWebActivity marks with @Bind from the given source into the
 * activity's fields, and nulls the same fields on unbind. The activity's ButterKnife.bind(this)
 * call reaches bind. A field is usable only between bind and unbind.
 */
package cn.valririo.www.android_phone_pos.activity.loginout;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

public class SplashWebActivity$$ViewBinder<T extends SplashWebActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // findRequiredView throws with the quoted field description if the id is absent from the
    // layout, and castView checks the view type. A layout change therefore fails here, not later
    // at first use.
    target.webview = finder.castView((android.webkit.WebView) finder.findRequiredView(source, R.id.webview, "field 'webview'"), R.id.webview, "field 'webview'");
    target.pbMain = finder.castView((android.widget.ProgressBar) finder.findRequiredView(source, R.id.pb_main, "field 'pbMain'"), R.id.pb_main, "field 'pbMain'");
    target.RlLoading = finder.castView((android.widget.RelativeLayout) finder.findRequiredView(source, R.id.Rl_loading, "field 'RlLoading'"), R.id.Rl_loading, "field 'RlLoading'");
    target.tvTitle = finder.castView((android.widget.TextView) finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'"), R.id.tv_title, "field 'tvTitle'");
  }

  @Override
  public void unbind(T target) {
    // Nulling drops the activity's references to the old view tree, and it must cover every field
    // bound above.
    target.webview = null;
    target.pbMain = null;
    target.RlLoading = null;
    target.tvTitle = null;
  }
}
