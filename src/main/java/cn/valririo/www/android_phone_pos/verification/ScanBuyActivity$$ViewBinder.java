/*
 * Binds the five view fields of ScanBuyActivity from its layout. bind looks up each required view
 * by id in the source and casts it into the matching target field, and unbind sets the same five
 * fields back to null so the activity stops holding the views.
 */
package cn.valririo.www.android_phone_pos.verification;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

public class ScanBuyActivity$$ViewBinder<T extends ScanBuyActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the given description when the id is absent, so every id
        // bound here must exist in the layout passed to bind.
        view = finder.findRequiredView(source, R.id.barcode_v, "field 'barcodeV'");
        target.barcodeV = finder.castView(view, R.id.barcode_v, "field 'barcodeV'");
        view = finder.findRequiredView(source, R.id.scan_iv, "field 'scanIv'");
        target.scanIv = finder.castView(view, R.id.scan_iv, "field 'scanIv'");
        view = finder.findRequiredView(source, R.id.camera_rl, "field 'cameraRl'");
        target.cameraRl = finder.castView(view, R.id.camera_rl, "field 'cameraRl'");
        target.scanLl = finder.castView(finder.findRequiredView(source, R.id.scan_ll, "field 'scanLl'"), R.id.scan_ll, "field 'scanLl'");
        target.keywordEt = finder.castView(finder.findRequiredView(source, R.id.keyword_et, "field 'keywordEt'"), R.id.keyword_et, "field 'keywordEt'");
    }

    @Override
    public void unbind(T target) {
        target.barcodeV = null;
        target.scanIv = null;
        target.cameraRl = null;
        target.scanLl = null;
        target.keywordEt = null;
    }
}
