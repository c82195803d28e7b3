/*
 * Generated ButterKnife binder for one customer list row's holder: bind finds the name, value and
 * root views in the row by id and stores them in the holder, with value_tv going into telTv;
 * unbind clears all three references.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

public class CustomerSearchActivity$CustomerSearchAdapter$ViewHolder$$ViewBinder<T extends CustomerSearchActivity.CustomerSearchAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.nameTv = finder.castView(finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'"), R.id.name_tv, "field 'nameTv'");
        target.telTv = finder.castView(finder.findRequiredView(source, R.id.value_tv, "field 'telTv'"), R.id.value_tv, "field 'telTv'");
        target.rootLl = finder.castView(finder.findRequiredView(source, R.id.root_ll, "field 'rootLl'"), R.id.root_ll, "field 'rootLl'");
    }

    @Override
    public void unbind(T target) {
        target.nameTv = null;
        target.telTv = null;
        target.rootLl = null;
    }
}
