/*
 * Binds one grid cell's content_tv into the holder's contentTv, looked up in the cell view given
 * as source, and clears it again on unbind.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

public class PopProductLabelSettingActivity$ContentAdapter$ViewHolder$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.product.PopProductLabelSettingActivity.ContentAdapter.ViewHolder>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.content_tv, "field 'contentTv'");
        target.contentTv = finder.castView(view, R.id.content_tv, "field 'contentTv'");
    }

    @Override
    public void unbind(T target) {
        target.contentTv = null;
    }
}
