/*
 * Connects the supplier selection screen's layout views to the activity's fields, wires the next
 * button to the activity's onClick, and later releases those references. bind looks up each view
 * by id in source through the finder, casts it to the field's type and stores it on target. unbind
 * nulls the same nine fields so the activity no longer keeps its views.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class FlowSupplierSelectActivity$$ViewBinder<T extends FlowSupplierSelectActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // findRequiredView fails instead of returning null when an id is missing from the layout, and
    // its description string names the binding that failed.
    View view;
    view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
    target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
    view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.right_iv, "field 'rightIv'");
    target.rightIv = finder.castView(view, R.id.right_iv, "field 'rightIv'");
    view = finder.findRequiredView(source, R.id.supplier_recycler_view, "field 'supplierRecyclerView'");
    target.supplierRecyclerView = finder.castView(view, R.id.supplier_recycler_view, "field 'supplierRecyclerView'");
    view = finder.findRequiredView(source, R.id.next_btn, "field 'nextBtn' and method 'onClick'");
    target.nextBtn = finder.castView(view, R.id.next_btn, "field 'nextBtn'");
    // DebouncingOnClickListener drops further clicks until the current one has been posted
    // through, so a fast double tap on next runs onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.supplier_content_ll, "field 'supplierContentLl'");
    target.supplierContentLl = finder.castView(view, R.id.supplier_content_ll, "field 'supplierContentLl'");
    view = finder.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
    target.emptyView = finder.castView(view, R.id.empty_view, "field 'emptyView'");
    view = finder.findRequiredView(source, R.id.search_ll, "field 'searchLl'");
    target.searchLl = finder.castView(view, R.id.search_ll, "field 'searchLl'");
    view = finder.findRequiredView(source, R.id.keyword_et, "field 'keywordEt'");
    target.keywordEt = finder.castView(view, R.id.keyword_et, "field 'keywordEt'");
  }

  @Override
  public void unbind(T target) {
    // Clears exactly the fields bind set; the click listener stays attached to the next button
    // view itself.
    target.leftIv = null;
    target.titleTv = null;
    target.rightIv = null;
    target.supplierRecyclerView = null;
    target.nextBtn = null;
    target.supplierContentLl = null;
    target.emptyView = null;
    target.searchLl = null;
    target.keywordEt = null;
  }
}
