/*
 * Attaches four views of the pay-success screen to the matching fields of its target and clears
 * them again. bind looks up each view by id and then casts it to the field's type. If a required
 * view is missing, the lookup reports the quoted field name. unbind sets the same four fields back
 * to null.
 */
package cn.valririo.www.android_phone_pos.newHys;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

public class HysPaySuccessActivity$$ViewBinder<T extends HysPaySuccessActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.back_home_tv, "field 'backTv'");
        target.backTv = finder.castView(view, R.id.back_home_tv, "field 'backTv'");
        view = finder.findRequiredView(source, R.id.coupon_hint_tv, "field 'hintTv'");
        target.hintTv = finder.castView(view, R.id.coupon_hint_tv, "field 'hintTv'");
        view = finder.findRequiredView(source, R.id.coupon_content_ll, "field 'llContent'");
        target.llContent = finder.castView(view, R.id.coupon_content_ll, "field 'llContent'");
        view = finder.findRequiredView(source, R.id.success_icon, "field 'successIcon'");
        target.successIcon = finder.castView(view, R.id.success_icon, "field 'successIcon'");
    }

    @Override
    public void unbind(T target) {
        // Must mirror the fields bound above, so any field added to bind also needs clearing here.
        target.backTv = null;
        target.hintTv = null;
        target.llContent = null;
        target.successIcon = null;
    }
}
