/*
 * Fills the four text fields of one product row holder from its item view, and clears them in
 * unbind. The holder's constructor calls ButterKnife.bind(this, itemView), which runs this binder,
 * so the fields are ready before bindProduct writes to them. A missing id fails at once with the
 * quoted field description.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

public class FlowTransferScanSearchActivity$FlowOutProductAdapter$Holder$$ViewBinder<T extends FlowTransferScanSearchActivity.FlowOutProductAdapter.Holder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.attr_tv, "field 'attrTv'");
    target.attrTv = finder.castView(view, R.id.attr_tv, "field 'attrTv'");
    view = finder.findRequiredView(source, R.id.current_amount_tv, "field 'currentAmountTv'");
    target.currentAmountTv = finder.castView(view, R.id.current_amount_tv, "field 'currentAmountTv'");
    view = finder.findRequiredView(source, R.id.qty_tv, "field 'qtyTv'");
    target.qtyTv = finder.castView(view, R.id.qty_tv, "field 'qtyTv'");
  }

  @Override
  public void unbind(T target) {
    target.nameTv = null;
    target.attrTv = null;
    target.currentAmountTv = null;
    target.qtyTv = null;
  }
}
