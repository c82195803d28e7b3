package cn.valririo.www.android_phone_pos.verification;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

import com.journeyapps.barcodescanner.CompoundBarcodeView;

/**
 * Binds each field by id. findRequiredView fails when a view is absent, so every id must exist in
 * the layout.
 */
public class ScanBuyActivity$$ViewBinder<T extends ScanBuyActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.barcode_v, "field 'barcodeV'");
        target.barcodeV = (CompoundBarcodeView) finder.castView(view, R.id.barcode_v, "field 'barcodeV'");
        view = (View) finder.findRequiredView(source, R.id.scan_iv, "field 'scanIv'");
        target.scanIv = (ImageView) finder.castView(view, R.id.scan_iv, "field 'scanIv'");
        view = (View) finder.findRequiredView(source, R.id.camera_rl, "field 'cameraRl'");
        target.cameraRl = (RelativeLayout) finder.castView(view, R.id.camera_rl, "field 'cameraRl'");
        target.scanLl = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.scan_ll, "field 'scanLl'"), R.id.scan_ll, "field 'scanLl'");
        target.keywordEt = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.keyword_et, "field 'keywordEt'"), R.id.keyword_et, "field 'keywordEt'");
    }

    /**
     * Clears every bound view so the activity does not keep them after unbinding.
     */
    @Override
    public void unbind(T target) {
        target.barcodeV = null;
        target.scanIv = null;
        target.cameraRl = null;
        target.scanLl = null;
        target.keywordEt = null;
    }
}
