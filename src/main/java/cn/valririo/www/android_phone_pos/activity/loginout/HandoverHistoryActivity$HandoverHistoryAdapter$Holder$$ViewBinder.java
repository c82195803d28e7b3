/*
 * Binds one handover history row's date-time text and check image into its holder by id, failing
 * if either is missing from the row layout; unbind clears both references.
 */
package cn.valririo.www.android_phone_pos.activity.loginout;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

public class HandoverHistoryActivity$HandoverHistoryAdapter$Holder$$ViewBinder<T extends HandoverHistoryActivity.HandoverHistoryAdapter.Holder>
        implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, T target, Object source) {
        target.datetimeTv = finder.castView(finder.findRequiredView(source, R.id.datetime_tv, "field 'datetimeTv'"), R.id.datetime_tv, "field 'datetimeTv'");
        target.checkIv = finder.castView(finder.findRequiredView(source, R.id.check_iv, "field 'checkIv'"), R.id.check_iv, "field 'checkIv'");
    }

    @Override
    public void unbind(T target) {
        target.datetimeTv = null;
        target.checkIv = null;
    }
}
