/*
 * Looks up the six views of the selector's list layout in source and stores them on the target
 * activity. Each is cast to its field's type except dv, which is stored as a plain View. unbind
 * clears the same six fields.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

public class PopCashIncomeExpenseSelectorActivity$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.product.PopCashIncomeExpenseSelectorActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {

    View view;
    // Each lookup fails when its id is missing from source, so the layout must hold all six ids
    // even though the activity hides searchLl.
    view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.close_ib, "field 'closeIb'");
    target.closeIb = finder.castView(view, R.id.close_ib, "field 'closeIb'");
    view = finder.findRequiredView(source, R.id.keyword_et, "field 'keywordEt'");
    target.keywordEt = finder.castView(view, R.id.keyword_et, "field 'keywordEt'");
    view = finder.findRequiredView(source, R.id.search_ll, "field 'searchLl'");
    target.searchLl = finder.castView(view, R.id.search_ll, "field 'searchLl'");
    view = finder.findRequiredView(source, R.id.dv, "field 'dv'");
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
