/*
 * Binds one category row's check icon, name text and count text from the row view passed as source
 * into a ViewHolder, and nulls those three fields on unbind; a missing id makes bind throw.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.groupCheck;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

public class GroupCheckCtgSelectActivity$CtgAdapter$ViewHolder$$ViewBinder<T extends GroupCheckCtgSelectActivity.CtgAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        target.checkIv = finder.castView(finder.findRequiredView(source, R.id.check_iv, "field 'checkIv'"), R.id.check_iv, "field 'checkIv'");
        target.nameTv = finder.castView(finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'"), R.id.name_tv, "field 'nameTv'");
        target.cntTv = finder.castView(finder.findRequiredView(source, R.id.cnt_tv, "field 'cntTv'"), R.id.cnt_tv, "field 'cntTv'");
    }

    public void unbind(T target) {
        target.checkIv = null;
        target.nameTv = null;
        target.cntTv = null;
    }
}
