/*
 * Looks up the five text views of one discard row inside source and stores them on a ViewHolder,
 * and unbind sets them back to null. The holder's constructor runs this through ButterKnife.bind
 * once for each newly inflated row, so a recycled row keeps the same references. No listeners are
 * attached, and row taps are handled by the ListView.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

public class DiscardProductListActivity$DiscardProductListAdapter$ViewHolder$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.product.DiscardProductListActivity.DiscardProductListAdapter.ViewHolder>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        // Every lookup is required, so a row layout missing any of these ids fails when the row is
        // first inflated, not later in bindProduct.
        view = finder.findRequiredView(source, R.id.barcode_tv, "field 'barcodeTv'");
        target.barcodeTv = finder.castView(view, R.id.barcode_tv, "field 'barcodeTv'");

        view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
        target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");

        view = finder.findRequiredView(source, R.id.reason_tv, "field 'reasonTv'");
        target.reasonTv = finder.castView(view, R.id.reason_tv, "field 'reasonTv'");

        view = finder.findRequiredView(source, R.id.qty_tv, "field 'qtyTv'");
        target.qtyTv = finder.castView(view, R.id.qty_tv, "field 'qtyTv'");

        view = finder.findRequiredView(source, R.id.ext_tv, "field 'extTv'");
        target.extTv = finder.castView(view, R.id.ext_tv, "field 'extTv'");
    }

    @Override
    public void unbind(T target) {
        target.barcodeTv = null;
        target.nameTv = null;
        target.reasonTv = null;
        target.qtyTv = null;
        target.extTv = null;
    }
}
