/*
 * Binds the name and value text views of a group header row into the adapter's ViewHolder when its
 * constructor calls ButterKnife.bind; unbind nulls both fields again.
 */
package cn.valririo.www.android_phone_pos.activity.loginout;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

public class HandoverActivity$HandoverAdapter$ViewHolder$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.loginout.HandoverActivity.HandoverAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
        target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
        view = finder.findRequiredView(source, R.id.data_tv, "field 'dataTv'");
        target.dataTv = finder.castView(view, R.id.data_tv, "field 'dataTv'");
    }

    @Override
    public void unbind(T target) {
        target.nameTv = null;
        target.dataTv = null;
    }
}
