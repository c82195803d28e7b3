/*
 * Connects the four views that FlowSyncListActivity binds with annotations to its fields, and
 * clears them again on unbind.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

public class FlowSyncListActivity$$ViewBinder<T extends FlowSyncListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each pair fills one field: findRequiredView fails with the quoted field description if the
    // id is absent from source, and castView turns the found view into the field's declared type.
    view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
    target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
    view = finder.findRequiredView(source, R.id.title_bar, "field 'titleBar'");
    target.titleBar = finder.castView(view, R.id.title_bar, "field 'titleBar'");
    view = finder.findRequiredView(source, R.id.order_ls, "field 'orderLs'");
    target.orderLs = finder.castView(view, R.id.order_ls, "field 'orderLs'");
    view = finder.findRequiredView(source, R.id.null_ll, "field 'nullLl'");
    target.nullLl = finder.castView(view, R.id.null_ll, "field 'nullLl'");
  }

  @Override public void unbind(T target) {
    target.leftIv = null;
    target.titleBar = null;
    target.orderLs = null;
    target.nullLl = null;
  }
}
