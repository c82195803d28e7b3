/*
 * Looks up the scanner view and the three title-bar views of a QrCodeActivity by id and stores
 * them in its fields. unbind clears the same four fields.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

public class QrCodeActivity$$ViewBinder<T extends QrCodeActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each lookup is required, so the activity's layout must contain all four ids, and each
        // view must match its field's type for the cast.
        view = finder.findRequiredView(source, R.id.barcode_v, "field 'barcodeV'");
        target.barcodeV = finder.castView(view, R.id.barcode_v, "field 'barcodeV'");
        view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
        target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
        view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
        target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
        view = finder.findRequiredView(source, R.id.right_iv, "field 'rightIv'");
        target.rightIv = finder.castView(view, R.id.right_iv, "field 'rightIv'");
    }

    @Override
    public void unbind(T target) {
        target.barcodeV = null;
        target.leftIv = null;
        target.titleTv = null;
        target.rightIv = null;
    }
}
