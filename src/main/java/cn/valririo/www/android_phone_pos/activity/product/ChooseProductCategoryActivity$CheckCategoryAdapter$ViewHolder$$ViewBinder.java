/*
 * Fills one category row holder's name and info text views from the row view, and clears both
 * fields again on unbind.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

public class ChooseProductCategoryActivity$CheckCategoryAdapter$ViewHolder$$ViewBinder<T extends ChooseProductCategoryActivity.CheckCategoryAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        target.nameTv = finder.castView(finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'"), R.id.name_tv, "field 'nameTv'");
        // The infoTv field is read from the ntf_msg_tv id, so the field name and the view id
        // differ; renaming either one in isolation breaks this lookup.
        target.infoTv = finder.castView(finder.findRequiredView(source, R.id.ntf_msg_tv, "field 'infoTv'"), R.id.ntf_msg_tv, "field 'infoTv'");
    }

    @Override
    public void unbind(T target) {
        target.nameTv = null;
        target.infoTv = null;
    }
}
