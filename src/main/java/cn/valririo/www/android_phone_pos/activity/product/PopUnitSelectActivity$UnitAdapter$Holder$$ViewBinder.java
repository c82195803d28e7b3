/*
 * Fills a unit row holder's name text and check icon from its item view. findRequiredView fails
 * the bind when either id is missing from the inflated row, and unbind sets both fields back to
 * null.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

public class PopUnitSelectActivity$UnitAdapter$Holder$$ViewBinder<T extends PopUnitSelectActivity.UnitAdapter.Holder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
        target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
        view = finder.findRequiredView(source, R.id.check_iv, "field 'checkIv'");
        target.checkIv = finder.castView(view, R.id.check_iv, "field 'checkIv'");
    }

    @Override
    public void unbind(T target) {
        target.nameTv = null;
        target.checkIv = null;
    }
}
