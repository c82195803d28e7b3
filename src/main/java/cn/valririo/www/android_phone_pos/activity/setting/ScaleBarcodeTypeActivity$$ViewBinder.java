/*
 * Looks up the title, the list and the search checkbox of ScaleBarcodeTypeActivity by resource id,
 * casts each into its field, and clears the same three fields in unbind. No click handlers are
 * attached here, because the activity sets up item clicks itself.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

public class ScaleBarcodeTypeActivity$$ViewBinder<T extends ScaleBarcodeTypeActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
        target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
        view = finder.findRequiredView(source, R.id.list, "field 'list'");
        target.list = finder.castView(view, R.id.list, "field 'list'");
        view = finder.findRequiredView(source, R.id.scale_barcode_search_cb, "field 'scaleBarcodeSearchCb'");
        target.scaleBarcodeSearchCb = finder.castView(view, R.id.scale_barcode_search_cb, "field 'scaleBarcodeSearchCb'");
    }

    @Override
    public void unbind(T target) {
        target.titleTv = null;
        target.list = null;
        target.scaleBarcodeSearchCb = null;
    }
}
