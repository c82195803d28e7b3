/*
 * Binds the views of HangTableActivity into the activity's fields by layout id, and routes clicks
 * on the three mode tabs, the search text and the OK button to the activity's onClick. unbind
 * clears the same thirteen fields so the activity no longer holds the views.
 */
package cn.valririo.www.android_phone_pos.activity.hang;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class HangTableActivity$$ViewBinder<T extends HangTableActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error carrying the quoted description when the id is absent
    // from the layout, so every view listed here must exist in the activity's layout.
    view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
    target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
    // The description names both the field and onClick, so a missing view is reported against both
    // uses.
    view = finder.findRequiredView(source, R.id.single_tv, "field 'singleTv' and method 'onClick'");
    target.singleTv = finder.castView(view, R.id.single_tv, "field 'singleTv'");
    // The debouncing listener drops a repeated click that arrives before the previous one has been
    // handled. All five click listeners forward to the same onClick, which switches on the view
    // id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.split_tv, "field 'splitTv' and method 'onClick'");
    target.splitTv = finder.castView(view, R.id.split_tv, "field 'splitTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.combine_tv, "field 'combineTv' and method 'onClick'");
    target.combineTv = finder.castView(view, R.id.combine_tv, "field 'combineTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.title_bar, "field 'titleBar'");
    target.titleBar = finder.castView(view, R.id.title_bar, "field 'titleBar'");
    view = finder.findRequiredView(source, R.id.search_tv, "field 'searchTv' and method 'onClick'");
    target.searchTv = finder.castView(view, R.id.search_tv, "field 'searchTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.area_ls, "field 'areaLs'");
    target.areaLs = finder.castView(view, R.id.area_ls, "field 'areaLs'");
    view = finder.findRequiredView(source, R.id.table_ls, "field 'tableLs'");
    target.tableLs = finder.castView(view, R.id.table_ls, "field 'tableLs'");
    view = finder.findRequiredView(source, R.id.opera_ll, "field 'operaLl'");
    target.operaLl = finder.castView(view, R.id.opera_ll, "field 'operaLl'");
    // dv is kept as a plain View, so it is assigned without a cast.
    view = finder.findRequiredView(source, R.id.dv, "field 'dv'");
    target.dv = view;
    view = finder.findRequiredView(source, R.id.tables_tv, "field 'tablesTv'");
    target.tablesTv = finder.castView(view, R.id.tables_tv, "field 'tablesTv'");
    view = finder.findRequiredView(source, R.id.ok_btn, "field 'okBtn' and method 'onClick'");
    target.okBtn = finder.castView(view, R.id.ok_btn, "field 'okBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.combine_ll, "field 'combineLl'");
    target.combineLl = finder.castView(view, R.id.combine_ll, "field 'combineLl'");
  }

  @Override
  public void unbind(T target) {
    // After unbind every view field is null, so any later access to them must follow a new bind.
    target.leftIv = null;
    target.singleTv = null;
    target.splitTv = null;
    target.combineTv = null;
    target.titleBar = null;
    target.searchTv = null;
    target.areaLs = null;
    target.tableLs = null;
    target.operaLl = null;
    target.dv = null;
    target.tablesTv = null;
    target.okBtn = null;
    target.combineLl = null;
  }
}
