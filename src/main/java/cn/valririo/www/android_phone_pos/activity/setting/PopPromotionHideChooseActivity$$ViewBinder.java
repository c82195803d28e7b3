/*
 * Binds the six views of the promotion hide-choose layout into the activity's fields, and clears
 * those fields again in unbind. ButterKnife's findRequiredView throws if an id is missing from the
 * inflated layout, and the quoted field name appears in that error message.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

public class PopPromotionHideChooseActivity$$ViewBinder<T extends PopPromotionHideChooseActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each view is looked up and then cast to the field's declared type, so a layout view of
        // the wrong class fails here, at bind time.
        view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
        target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
        view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
        target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
        view = finder.findRequiredView(source, R.id.right_iv, "field 'rightIv'");
        target.rightIv = finder.castView(view, R.id.right_iv, "field 'rightIv'");
        view = finder.findRequiredView(source, R.id.item_ls, "field 'itemLs'");
        target.itemLs = finder.castView(view, R.id.item_ls, "field 'itemLs'");
        view = finder.findRequiredView(source, R.id.promotion_null_tv, "field 'promotionNullTv'");
        target.promotionNullTv = finder.castView(view, R.id.promotion_null_tv, "field 'promotionNullTv'");
        view = finder.findRequiredView(source, R.id.notice_tv, "field 'noticeTv'");
        target.noticeTv = finder.castView(view, R.id.notice_tv, "field 'noticeTv'");
    }

    @Override
    public void unbind(T target) {
        // Nulling the fields drops the activity's references to its views.
        target.leftIv = null;
        target.titleTv = null;
        target.rightIv = null;
        target.itemLs = null;
        target.promotionNullTv = null;
        target.noticeTv = null;
    }
}
