/*
 * Assigns each @Bind field of HistoryOrderListActivity by looking up its view id in the source and
 * casting it to the field's type. unbind nulls the same eight fields so the views are no longer
 * referenced. findRequiredView fails when an id is absent from the source, and the quoted field
 * name is what that failure message reports.
 */
package cn.valririo.www.android_phone_pos.activity.history;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

public class HistoryOrderListActivity$$ViewBinder<T extends HistoryOrderListActivity> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One reused local: each id is looked up, then cast and stored in the field named beside it.
    View view;
    view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
    target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
    view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.right_tv, "field 'rightTv'");
    target.rightTv = finder.castView(view, R.id.right_tv, "field 'rightTv'");
    view = finder.findRequiredView(source, R.id.order_ls, "field 'orderLs'");
    target.orderLs = finder.castView(view, R.id.order_ls, "field 'orderLs'");
    view = finder.findRequiredView(source, R.id.title_bar, "field 'titleBar'");
    target.titleBar = finder.castView(view, R.id.title_bar, "field 'titleBar'");
    view = finder.findRequiredView(source, R.id.clear_iv, "field 'clearIv'");
    target.clearIv = finder.castView(view, R.id.clear_iv, "field 'clearIv'");
    view = finder.findRequiredView(source, R.id.keyword_et, "field 'keywordEt'");
    target.keywordEt = finder.castView(view, R.id.keyword_et, "field 'keywordEt'");
    view = finder.findRequiredView(source, R.id.title_search_ll, "field 'titleSearchLl'");
    target.titleSearchLl = finder.castView(view, R.id.title_search_ll, "field 'titleSearchLl'");
  }

  /**
   * Sets every field that bind assigned back to null.
   */
  @Override
  public void unbind(T target) {
    target.leftIv = null;
    target.titleTv = null;
    target.rightTv = null;
    target.orderLs = null;
    target.titleBar = null;
    target.clearIv = null;
    target.keywordEt = null;
    target.titleSearchLl = null;
  }
}
