/*
 * Fills a list row holder's name text and remove icon fields from the row view passed as source,
 * and clears both on unbind. A row layout without either id makes findRequiredView fail.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

public class CategoryNameInputActivity$CateAdapter$ViewHolder$$ViewBinder<T extends CategoryNameInputActivity.CateAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        target.nameTv = finder.castView(finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'"), R.id.name_tv, "field 'nameTv'");
        target.closeIv = finder.castView(finder.findRequiredView(source, R.id.close_iv, "field 'closeIv'"), R.id.close_iv, "field 'closeIv'");
    }

    @Override
    public void unbind(T target) {
        target.nameTv = null;
        target.closeIv = null;
    }
}
