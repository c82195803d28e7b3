/*
 * Looks up the sub-category picker's title, close button, keyword field, search row, divider and
 * list by id and stores them in the activity; unbind clears all six again. Only the close button
 * gets a listener, which calls the activity's no-argument onClick, so a tap there ends the picker.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class PopCheckSubCategoryActivity$$ViewBinder<T extends PopCheckSubCategoryActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.close_ib, "field 'closeIb' and method 'onClick'");
    target.closeIb = finder.castView(view, R.id.close_ib, "field 'closeIb'");
    // Debounced, so two quick taps on close call onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick();
      }
    });
    view = finder.findRequiredView(source, R.id.keyword_et, "field 'keywordEt'");
    target.keywordEt = finder.castView(view, R.id.keyword_et, "field 'keywordEt'");
    view = finder.findRequiredView(source, R.id.search_ll, "field 'searchLl'");
    target.searchLl = finder.castView(view, R.id.search_ll, "field 'searchLl'");
    view = finder.findRequiredView(source, R.id.dv, "field 'dv'");
    // Stored without a cast, since the field is a plain View.
    target.dv = view;
    view = finder.findRequiredView(source, R.id.item_ls, "field 'itemLs'");
    target.itemLs = finder.castView(view, R.id.item_ls, "field 'itemLs'");
  }

  @Override
  public void unbind(T target) {
    target.titleTv = null;
    target.closeIb = null;
    target.keywordEt = null;
    target.searchLl = null;
    target.dv = null;
    target.itemLs = null;
  }
}
