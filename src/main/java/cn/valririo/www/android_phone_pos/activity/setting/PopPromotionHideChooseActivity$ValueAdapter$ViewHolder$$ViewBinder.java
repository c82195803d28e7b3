/*
 * Binds the three views of one list row (name, check icon, root) into a ViewHolder and clears them
 * in unbind. It throws when the row layout lacks any of these ids.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

public class PopPromotionHideChooseActivity$ValueAdapter$ViewHolder$$ViewBinder<T extends PopPromotionHideChooseActivity.ValueAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
        target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
        view = finder.findRequiredView(source, R.id.check_iv, "field 'checkIv'");
        target.checkIv = finder.castView(view, R.id.check_iv, "field 'checkIv'");
        view = finder.findRequiredView(source, R.id.root_ll, "field 'rootLl'");
        target.rootLl = finder.castView(view, R.id.root_ll, "field 'rootLl'");
    }

    @Override
    public void unbind(T target) {
        target.nameTv = null;
        target.checkIv = null;
        target.rootLl = null;
    }
}
