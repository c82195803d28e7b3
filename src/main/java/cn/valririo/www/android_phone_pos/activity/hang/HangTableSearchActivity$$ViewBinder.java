/*
 * Binds the views and click handlers of HangTableSearchActivity by resource id, using ButterKnife.
 * bind looks up each required view in source, casts it to the field's type and stores it on
 * target. Four clickable views, clear_iv, cancel_btn, exchange_btn and combine_btn, all send their
 * clicks to target.onClick. unbind clears the same fields so target no longer holds the views.
 */
package cn.valririo.www.android_phone_pos.activity.hang;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class HangTableSearchActivity$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.hang.HangTableSearchActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is absent from source, and the description string becomes
    // part of the error message.
    view = finder.findRequiredView(source, R.id.keyword_et, "field 'keywordEt'");
    target.keywordEt = finder.castView(view, R.id.keyword_et, "field 'keywordEt'");
    view = finder.findRequiredView(source, R.id.clear_iv, "field 'clearIv' and method 'onClick'");
    target.clearIv = finder.castView(view, R.id.clear_iv, "field 'clearIv'");
    // DebouncingOnClickListener drops rapid repeat clicks, so a quick double tap reaches onClick
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.table_lv, "field 'tableLv'");
    target.tableLv = finder.castView(view, R.id.table_lv, "field 'tableLv'");
    view = finder.findRequiredView(source, R.id.dv, "field 'dv'");
    // dv is a plain View field, so it is stored without a cast.
    target.dv = view;
    view = finder.findRequiredView(source, R.id.tables_tv, "field 'tablesTv'");
    target.tablesTv = finder.castView(view, R.id.tables_tv, "field 'tablesTv'");
    view = finder.findRequiredView(source, R.id.cancel_btn, "field 'cancelBtn' and method 'onClick'");
    target.cancelBtn = finder.castView(view, R.id.cancel_btn, "field 'cancelBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.exchange_btn, "field 'exchangeBtn' and method 'onClick'");
    target.exchangeBtn = finder.castView(view, R.id.exchange_btn, "field 'exchangeBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.combine_btn, "field 'combineBtn' and method 'onClick'");
    target.combineBtn = finder.castView(view, R.id.combine_btn, "field 'combineBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Every field set in bind is nulled here, so a later use of target after unbind sees null
    // rather than a stale view.
    target.keywordEt = null;
    target.clearIv = null;
    target.tableLv = null;
    target.dv = null;
    target.tablesTv = null;
    target.cancelBtn = null;
    target.exchangeBtn = null;
    target.combineBtn = null;
  }
}
