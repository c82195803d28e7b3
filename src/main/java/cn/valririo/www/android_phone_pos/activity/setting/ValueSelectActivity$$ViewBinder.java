/*
 * ButterKnife binder for ValueSelectActivity that assigns its list and title views, failing if
 * either id is absent from the layout, and clears both fields again in unbind, which the activity
 * calls from onDestroy.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

public class ValueSelectActivity$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.setting.ValueSelectActivity> implements ButterKnife.ViewBinder<T> {
    public ValueSelectActivity$$ViewBinder() {
    }

    public void bind(ButterKnife.Finder finder, T target, Object source) {
        target.list = finder.castView(finder.findRequiredView(source, R.id.list, "field 'list'"), R.id.list, "field 'list'");
        target.titleTv = finder.castView(finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'"), R.id.title_tv, "field 'titleTv'");
    }

    public void unbind(T target) {
        target.list = null;
        target.titleTv = null;
    }
}
