/*
 * Ties each view field of the flow-sync detail screen to its layout view by id, and sends clicks
 * on the agree and refuse views to the target's onViewClicked. bind looks up every id on the
 * source through the ButterKnife Finder and casts the result to the field's type; a missing
 * required view fails with the quoted field description. unbind clears the same nineteen fields,
 * so the target stops holding the views.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class FlowSyncDetialActivity$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.product.FlowSyncDetialActivity>
        implements ButterKnife.ViewBinder<T> {
  /**
   * Looks up each field's view by id on the source and casts it to the declared type; the click
   * listeners are attached to the same view objects.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
    target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
    view = finder.findRequiredView(source, R.id.title_bar, "field 'titleBar'");
    target.titleBar = finder.castView(view, R.id.title_bar, "field 'titleBar'");
    view = finder.findRequiredView(source, R.id.state_iv, "field 'stateIv'");
    target.stateIv = finder.castView(view, R.id.state_iv, "field 'stateIv'");
    view = finder.findRequiredView(source, R.id.name_from_to, "field 'nameFromTo'");
    target.nameFromTo = finder.castView(view, R.id.name_from_to, "field 'nameFromTo'");
    view = finder.findRequiredView(source, R.id.product_ls, "field 'productLs'");
    target.productLs = finder.castView(view, R.id.product_ls, "field 'productLs'");
    // The description names both the field and the click method, so a missing agree view reports
    // both uses.
    view = finder.findRequiredView(source, R.id.agree_tv, "field 'agreeTv' and method 'onViewClicked'");
    target.agreeTv = finder.castView(view, R.id.agree_tv, "field 'agreeTv'");
    // The debouncing listener drops a click that closely follows another, so a fast double tap
    // cannot start two confirm flows.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Refuse shares the agree handler; onViewClicked tells the two apart by view id.
    view = finder.findRequiredView(source, R.id.refuse_tv, "field 'refuseTv' and method 'onViewClicked'");
    target.refuseTv = finder.castView(view, R.id.refuse_tv, "field 'refuseTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.remark_dv, "field 'remarkDv'");
    // The remark divider field is declared as a plain View, so it needs no cast.
    target.remarkDv = view;
    view = finder.findRequiredView(source, R.id.remark_tv, "field 'remarkTv'");
    target.remarkTv = finder.castView(view, R.id.remark_tv, "field 'remarkTv'");
    view = finder.findRequiredView(source, R.id.remark_ll, "field 'remarkLl'");
    target.remarkLl = finder.castView(view, R.id.remark_ll, "field 'remarkLl'");
    view = finder.findRequiredView(source, R.id.right_iv, "field 'rightIv'");
    target.rightIv = finder.castView(view, R.id.right_iv, "field 'rightIv'");
    view = finder.findRequiredView(source, R.id.kuan_cnt_tv, "field 'kuanCntTv'");
    target.kuanCntTv = finder.castView(view, R.id.kuan_cnt_tv, "field 'kuanCntTv'");
    view = finder.findRequiredView(source, R.id.jian_cnt_tv, "field 'jianCntTv'");
    target.jianCntTv = finder.castView(view, R.id.jian_cnt_tv, "field 'jianCntTv'");
    view = finder.findRequiredView(source, R.id.summary_tv, "field 'summaryTv'");
    target.summaryTv = finder.castView(view, R.id.summary_tv, "field 'summaryTv'");
    view = finder.findRequiredView(source, R.id.barcode_et, "field 'barcodeEt'");
    target.barcodeEt = finder.castView(view, R.id.barcode_et, "field 'barcodeEt'");
    view = finder.findRequiredView(source, R.id.barcode_v, "field 'barcodeV'");
    target.barcodeV = finder.castView(view, R.id.barcode_v, "field 'barcodeV'");
    view = finder.findRequiredView(source, R.id.barcode_rl, "field 'barcodeRl'");
    target.barcodeRl = finder.castView(view, R.id.barcode_rl, "field 'barcodeRl'");
    view = finder.findRequiredView(source, R.id.scan_rect_iv, "field 'scan_rect_iv'");
    target.scan_rect_iv = finder.castView(view, R.id.scan_rect_iv, "field 'scan_rect_iv'");
  }

  /**
   * Nulls every field set in bind; a view used after this point is null.
   */
  @Override
  public void unbind(T target) {
    target.leftIv = null;
    target.titleBar = null;
    target.stateIv = null;
    target.nameFromTo = null;
    target.productLs = null;
    target.agreeTv = null;
    target.refuseTv = null;
    target.titleTv = null;
    target.remarkDv = null;
    target.remarkTv = null;
    target.remarkLl = null;
    target.rightIv = null;
    target.kuanCntTv = null;
    target.jianCntTv = null;
    target.summaryTv = null;
    target.barcodeEt = null;
    target.barcodeV = null;
    target.barcodeRl = null;
    target.scan_rect_iv = null;
  }
}
