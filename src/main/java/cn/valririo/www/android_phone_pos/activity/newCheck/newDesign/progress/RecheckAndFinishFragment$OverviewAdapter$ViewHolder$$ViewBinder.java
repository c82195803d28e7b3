/*
 * Binds one overview row: it finds the name, quantity and arrow views in the row by id and stores
 * them on the holder, and unbind clears them again. The holder's constructor starts this through
 * ButterKnife.bind.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.progress;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

public class RecheckAndFinishFragment$OverviewAdapter$ViewHolder$$ViewBinder<T extends RecheckAndFinishFragment.OverviewAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        // Each id must exist in the row layout passed as source, or findRequiredView fails with an
        // error naming the field.
        view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
        target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
        view = finder.findRequiredView(source, R.id.qty_tv, "field 'qtyTv'");
        target.qtyTv = finder.castView(view, R.id.qty_tv, "field 'qtyTv'");
        view = finder.findRequiredView(source, R.id.arrow_iv, "field 'arrowIv'");
        target.arrowIv = finder.castView(view, R.id.arrow_iv, "field 'arrowIv'");
    }

    @Override
    public void unbind(T target) {
        target.nameTv = null;
        target.qtyTv = null;
        target.arrowIv = null;
    }
}
