/*
 * Fills the three row views of a category list holder from the row's view and nulls them again in
 * unbind.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

public class CustomerCategoryActivity$CategoryAdapter$ViewHolder$$ViewBinder<T extends CustomerCategoryActivity.CategoryAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // Each lookup goes through findRequiredView and castView, so a missing id or a view of the
        // wrong type fails at bind time with the quoted field name.
        target.nameTv = finder.castView(finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'"), R.id.name_tv, "field 'nameTv'");
        target.selectArrow = finder.castView(finder.findRequiredView(source, R.id.select_arrow, "field 'selectArrow'"), R.id.select_arrow, "field 'selectArrow'");
        target.rootLl = finder.castView(finder.findRequiredView(source, R.id.root_ll, "field 'rootLl'"), R.id.root_ll, "field 'rootLl'");
    }

    @Override
    public void unbind(T target) {
        target.nameTv = null;
        target.selectArrow = null;
        target.rootLl = null;
    }
}
