/*
 * Connects UploadPictureActivity to its layout by id. bind fills five fields, and each
 * findRequiredView fails when its view is missing. It also sends confirm-button clicks to
 * onViewClicked. unbind sets the same fields back to null.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class UploadPictureActivity$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.main.UploadPictureActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
        target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
        view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
        target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
        view = finder.findRequiredView(source, R.id.right_iv, "field 'rightIv'");
        target.rightIv = finder.castView(view, R.id.right_iv, "field 'rightIv'");
        view = finder.findRequiredView(source, R.id.picture_mdf_ll, "field 'pictureMdfLl'");
        target.pictureMdfLl = finder.castView(view, R.id.picture_mdf_ll, "field 'pictureMdfLl'");
        view = finder.findRequiredView(source, R.id.btn_confirm, "field 'mBtnConfirm' and method 'onViewClicked'");
        target.mBtnConfirm = finder.castView(view, R.id.btn_confirm, "field 'mBtnConfirm'");
        // ButterKnife's debouncing listener ignores further clicks that arrive right after one has
        // been handled, so one tap starts only one confirm chain.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(android.view.View v) {
                target.onViewClicked();
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Clearing the fields lets the views be collected once the activity no longer needs them.
        target.leftIv = null;
        target.titleTv = null;
        target.rightIv = null;
        target.pictureMdfLl = null;
        target.mBtnConfirm = null;
    }
}
