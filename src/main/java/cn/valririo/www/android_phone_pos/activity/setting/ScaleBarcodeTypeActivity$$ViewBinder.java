package cn.valririo.www.android_phone_pos.activity.setting;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

import me.grantland.widget.AutofitTextView;

/**
 * Assigns the title, list and search checkbox fields by id. findRequiredView fails if any id is
 * missing from the layout. No click listeners are attached here.
 */
public class ScaleBarcodeTypeActivity$$ViewBinder<T extends ScaleBarcodeTypeActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
        target.titleTv = (AutofitTextView) finder.castView(view, R.id.title_tv, "field 'titleTv'");
        view = (View) finder.findRequiredView(source, R.id.list, "field 'list'");
        target.list = (ListView) finder.castView(view, R.id.list, "field 'list'");
        view = (View) finder.findRequiredView(source, R.id.scale_barcode_search_cb, "field 'scaleBarcodeSearchCb'");
        target.scaleBarcodeSearchCb = (CheckBox) finder.castView(view, R.id.scale_barcode_search_cb, "field 'scaleBarcodeSearchCb'");
    }

    /**
     * Clears the three bound fields after unbinding.
     */
    @Override
    public void unbind(T target) {
        target.titleTv = null;
        target.list = null;
        target.scaleBarcodeSearchCb = null;
    }
}
