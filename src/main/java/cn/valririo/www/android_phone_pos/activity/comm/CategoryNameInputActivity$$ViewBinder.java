/*
 * Connects the category name input screen's layout to its activity. bind stores eight views in the
 * activity's fields. The right title text and the add row also get click listeners that forward to
 * the activity's onClick. unbind nulls the same eight fields.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class CategoryNameInputActivity$$ViewBinder<T extends CategoryNameInputActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        target.leftIv = finder.castView(finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'"), R.id.left_iv, "field 'leftIv'");
        target.titleTv = finder.castView(finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'"), R.id.title_tv, "field 'titleTv'");
        // right_tv is both a field and a click target, so one lookup serves both, and its
        // description string names both uses for the missing-view error.
        View view = finder.findRequiredView(source, R.id.right_tv, "field 'rightTv' and method 'onClick'");
        target.rightTv = finder.castView(view, R.id.right_tv, "field 'rightTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.titleBar = finder.castView(finder.findRequiredView(source, R.id.title_bar, "field 'titleBar'"), R.id.title_bar, "field 'titleBar'");
        target.inputEt = finder.castView(finder.findRequiredView(source, R.id.input_et, "field 'inputEt'"), R.id.input_et, "field 'inputEt'");
        // The same local view variable is reused for the add row, which the activity's onClick
        // handles as the add-name action.
        view = finder.findRequiredView(source, R.id.add_ll, "field 'addLl' and method 'onClick'");
        target.addLl = finder.castView(view, R.id.add_ll, "field 'addLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.ctgLs = finder.castView(finder.findRequiredView(source, R.id.ctg_ls, "field 'ctgLs'"), R.id.ctg_ls, "field 'ctgLs'");
        target.llLoading = finder.castView(finder.findRequiredView(source, R.id.ll_loading, "field 'llLoading'"), R.id.ll_loading, "field 'llLoading'");
    }

    @Override
    public void unbind(T target) {
        // The listeners set on right_tv and add_ll stay attached after these fields are cleared.
        target.leftIv = null;
        target.titleTv = null;
        target.rightTv = null;
        target.titleBar = null;
        target.inputEt = null;
        target.addLl = null;
        target.ctgLs = null;
        target.llLoading = null;
    }
}
