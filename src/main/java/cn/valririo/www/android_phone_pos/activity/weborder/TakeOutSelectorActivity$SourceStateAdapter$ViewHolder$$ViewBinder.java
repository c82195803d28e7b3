/*
 * Fills a SourceStateAdapter row holder. bind finds the name and count text views by id in the row
 * view passed as source and stores them in nameTv and numTv; unbind sets both back to null. If
 * either id is missing from the row layout, bind fails.
 */
package cn.valririo.www.android_phone_pos.activity.weborder;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

public class TakeOutSelectorActivity$SourceStateAdapter$ViewHolder$$ViewBinder<T extends TakeOutSelectorActivity.SourceStateAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.order_source_tv, "field 'nameTv'");
        target.nameTv = finder.castView(view, R.id.order_source_tv, "field 'nameTv'");
        view = finder.findRequiredView(source, R.id.order_num_tv, "field 'numTv'");
        target.numTv = finder.castView(view, R.id.order_num_tv, "field 'numTv'");
    }

    @Override public void unbind(T target) {
        target.nameTv = null;
        target.numTv = null;
    }
}
