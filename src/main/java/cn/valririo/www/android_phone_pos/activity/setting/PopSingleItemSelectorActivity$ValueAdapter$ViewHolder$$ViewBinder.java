/*
 * Fills a ValueAdapter row holder's nameTv, checkIv and rootLl from the row view passed as source,
 * and nulls them again in unbind. It runs when the holder's constructor calls
 * ButterKnife.bind(this, view). Source is therefore the inflated adapter_single_radio row, and
 * each of the three ids must be present in it.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

public class PopSingleItemSelectorActivity$ValueAdapter$ViewHolder$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.setting.PopSingleItemSelectorActivity.ValueAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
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
