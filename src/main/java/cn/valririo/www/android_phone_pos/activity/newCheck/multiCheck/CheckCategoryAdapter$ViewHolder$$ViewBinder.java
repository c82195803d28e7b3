/*
 * ButterKnife view binder for the category adapter's row holder: bind looks up the row's name and
 * progress text views by id and assigns them to the holder, failing if either is absent, and
 * unbind clears both.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.multiCheck;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

public class CheckCategoryAdapter$ViewHolder$$ViewBinder<T extends CheckCategoryAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
        target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
        view = finder.findRequiredView(source, R.id.check_progress_tv, "field 'checkProgressTv'");
        target.checkProgressTv = finder.castView(view, R.id.check_progress_tv, "field 'checkProgressTv'");
    }

    @Override
    public void unbind(T target) {
        // Clearing both fields drops the holder's references to the row views after unbinding.
        target.nameTv = null;
        target.checkProgressTv = null;
    }
}
