/*
 * Binds the four views of one list row (image, name, count and state) into a
 * ProductAdapter.ViewHolder by resource id, throwing if any is missing, and sets them back to null
 * on unbind. The holder's constructor triggers the binding through ButterKnife.bind(this,
 * itemView).
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

public class LabelPrintingActivity$ProductAdapter$ViewHolder$$ViewBinder<T extends LabelPrintingActivity.ProductAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.img, "field 'img'");
        target.img = finder.castView(view, R.id.img, "field 'img'");
        view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
        target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
        view = finder.findRequiredView(source, R.id.cnt_tv, "field 'cntTv'");
        target.cntTv = finder.castView(view, R.id.cnt_tv, "field 'cntTv'");
        view = finder.findRequiredView(source, R.id.state_tv, "field 'stateTv'");
        target.stateTv = finder.castView(view, R.id.state_tv, "field 'stateTv'");
    }

    @Override
    public void unbind(T target) {
        // Resets the same four fields that bind filled.
        target.img = null;
        target.nameTv = null;
        target.cntTv = null;
        target.stateTv = null;
    }
}
