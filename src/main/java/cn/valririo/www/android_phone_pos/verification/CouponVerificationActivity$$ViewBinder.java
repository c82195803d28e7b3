/*
 * Wires CouponVerificationActivity's annotated fields to the views with matching ids in the given
 * source. It also sends clicks on the left icon and the back button to the activity's
 * onViewClicked. findRequiredView fails when an id is missing, and castView fails when a view has
 * the wrong type. unbind sets each of the nine fields bound here back to null.
 */
package cn.valririo.www.android_phone_pos.verification;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class CouponVerificationActivity$$ViewBinder<T extends CouponVerificationActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The description strings only name the field and method in the error reported when this
        // view cannot be found or cast.
        view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv' and method 'onViewClicked'");
        target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
        // DebouncingOnClickListener lets only one click through while earlier clicks are still
        // pending, so a quick double tap does not call onViewClicked twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // The fields with no click handler are found and cast in a single expression each.
        target.titleTv = finder.castView(finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'"), R.id.title_tv, "field 'titleTv'");
        target.rightIv = finder.castView(finder.findRequiredView(source, R.id.right_iv, "field 'rightIv'"), R.id.right_iv, "field 'rightIv'");
        target.titleBar = finder.castView(finder.findRequiredView(source, R.id.title_bar, "field 'titleBar'"), R.id.title_bar, "field 'titleBar'");
        target.checkState = finder.castView(finder.findRequiredView(source, R.id.check_state, "field 'checkState'"), R.id.check_state, "field 'checkState'");
        target.hexiaoPb = finder.castView(finder.findRequiredView(source, R.id.hexiao_pb, "field 'hexiaoPb'"), R.id.hexiao_pb, "field 'hexiaoPb'");
        target.loadingTv = finder.castView(finder.findRequiredView(source, R.id.loading_tv, "field 'loadingTv'"), R.id.loading_tv, "field 'loadingTv'");
        view = finder.findRequiredView(source, R.id.back_btn, "field 'backBtn' and method 'onViewClicked'");
        target.backBtn = finder.castView(view, R.id.back_btn, "field 'backBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.hexiaoLl = finder.castView(finder.findRequiredView(source, R.id.hexiao_ll, "field 'hexiaoLl'"),
                R.id.hexiao_ll, "field 'hexiaoLl'");

    }

    @Override
    public void unbind(T target) {
        // Clearing the fields drops the activity's references to its views; this is the
        // counterpart of bind.
        target.leftIv = null;
        target.titleTv = null;
        target.rightIv = null;
        target.titleBar = null;
        target.checkState = null;
        target.hexiaoPb = null;
        target.loadingTv = null;
        target.backBtn = null;
        target.hexiaoLl = null;
    }
}
