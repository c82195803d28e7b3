/*
 * Looks up the name and count text views of one sub-category row by layout id and stores them in a
 * SubCategoryAdapter.ViewHolder. unbind clears both fields so the holder drops its views.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

public class SubCategoryAdapter$ViewHolder$$ViewBinder<T extends SubCategoryAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
        target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
        view = finder.findRequiredView(source, R.id.num_tv, "field 'numTv'");
        target.numTv = finder.castView(view, R.id.num_tv, "field 'numTv'");
    }

    @Override public void unbind(T target) {
        target.nameTv = null;
        target.numTv = null;
    }
}
