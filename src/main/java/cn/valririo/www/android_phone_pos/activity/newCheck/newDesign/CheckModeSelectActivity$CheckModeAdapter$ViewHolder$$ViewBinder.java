/*
 * Connects the five view fields of a mode-list row holder to their views in the row layout, and
 * nulls them again in unbind. bind runs when the holder's constructor calls ButterKnife.bind on a
 * newly inflated row. Each view must exist under its id and be castable to the field's type, or
 * binding fails with an error naming the field.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

public class CheckModeSelectActivity$CheckModeAdapter$ViewHolder$$ViewBinder<T extends CheckModeSelectActivity.CheckModeAdapter.ViewHolder>
        implements ButterKnife.ViewBinder<T> {
  /**
   * title_tv is looked up inside the row passed as source, so it is a different view from the
   * activity's title bar field that uses the same id.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.icon_iv, "field 'iconIv'");
    target.iconIv = finder.castView(view, R.id.icon_iv, "field 'iconIv'");
    view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.introduce_tv, "field 'introduceTv'");
    target.introduceTv = finder.castView(view, R.id.introduce_tv, "field 'introduceTv'");
    view = finder.findRequiredView(source, R.id.content_ll, "field 'contentLl'");
    target.contentLl = finder.castView(view, R.id.content_ll, "field 'contentLl'");
    view = finder.findRequiredView(source, R.id.arrow_iv, "field 'arrowIv'");
    target.arrowIv = finder.castView(view, R.id.arrow_iv, "field 'arrowIv'");
  }

  @Override public void unbind(T target) {
    target.iconIv = null;
    target.titleTv = null;
    target.introduceTv = null;
    target.contentLl = null;
    target.arrowIv = null;
  }
}
