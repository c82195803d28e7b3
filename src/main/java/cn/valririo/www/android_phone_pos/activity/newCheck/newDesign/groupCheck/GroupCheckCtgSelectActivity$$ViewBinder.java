/*
 * Connects the category-selection screen's views to its fields through ButterKnife. bind looks up
 * each required view in source and casts it into the matching field on target, and the create
 * button also gets a click handler that calls onViewClicked. unbind clears the same six fields, so
 * the activity stops holding its views.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.groupCheck;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class GroupCheckCtgSelectActivity$$ViewBinder<T extends GroupCheckCtgSelectActivity> implements ButterKnife.ViewBinder<T> {
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        target.leftIv = finder.castView(finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'"), R.id.left_iv, "field 'leftIv'");
        target.titleTv = finder.castView(finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'"), R.id.title_tv, "field 'titleTv'");
        target.rightIv = finder.castView(finder.findRequiredView(source, R.id.right_iv, "field 'rightIv'"), R.id.right_iv, "field 'rightIv'");
        target.lv = finder.castView(finder.findRequiredView(source, R.id.lv, "field 'lv'"), R.id.lv, "field 'lv'");
        target.infoTv = finder.castView(finder.findRequiredView(source, R.id.info_tv, "field 'infoTv'"), R.id.info_tv, "field 'infoTv'");
        // The create button's view is kept in a local so one lookup both fills createBtn and
        // receives the listener; findRequiredView throws if the id is absent from source.
        View view = finder.findRequiredView(source, R.id.create_btn, "field 'createBtn' and method 'onViewClicked'");
        target.createBtn = finder.castView(view, R.id.create_btn, "field 'createBtn'");
        // DebouncingOnClickListener ignores further clicks until the current one has been handled,
        // so rapid taps call onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onViewClicked();
            }
        });
    }

    public void unbind(T target) {
        target.leftIv = null;
        target.titleTv = null;
        target.rightIv = null;
        target.lv = null;
        target.infoTv = null;
        target.createBtn = null;
    }
}
