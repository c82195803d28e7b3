/*
 * Attaches ReceiptLabelTemplateActivity's list, tip text and header views from its layout by id,
 * each one required and cast to the field's type, and clears them again in unbind. No listeners
 * are set here; the activity installs the list's item click handler itself.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

public class ReceiptLabelTemplateActivity$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.setting.ReceiptLabelTemplateActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.list, "field 'list'");
        target.list = finder.castView(view, R.id.list, "field 'list'");
        view = finder.findRequiredView(source, R.id.tip_tv, "field 'tipTv'");
        target.tipTv = finder.castView(view, R.id.tip_tv, "field 'tipTv'");
        view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
        target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
        // titleTv is cast to the activity's AutofitTextView field type, so the title_tv view must
        // be of that type.
        view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
        target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
        view = finder.findRequiredView(source, R.id.right_iv, "field 'rightIv'");
        target.rightIv = finder.castView(view, R.id.right_iv, "field 'rightIv'");
    }

    @Override
    public void unbind(T target) {
        target.list = null;
        target.tipTv = null;
        target.leftIv = null;
        target.titleTv = null;
        target.rightIv = null;
    }
}
