/*
 * Connects the quick-add product screen's views to the activity. bind looks up each required view
 * by resource id in the source, casts it to the type of the target's field and stores it there. It
 * also gives the OK button a debouncing click listener that calls the target's onClick. unbind
 * sets the same eight fields back to null.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class ProductAddQuickActivity$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.product.ProductAddQuickActivity>
    implements ButterKnife.ViewBinder<T>
{

    @Override
    public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source)
    {
        // findRequiredView fails with the quoted field description if the layout lacks the id, so
        // a missing view shows up at bind time rather than as a later null field.
        target.leftIv = finder.castView(finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'"), R.id.left_iv, "field 'leftIv'");
        target.titleTv = finder.castView(finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'"), R.id.title_tv, "field 'titleTv'");
        target.rightIv = finder.castView(finder.findRequiredView(source, R.id.right_iv, "field 'rightIv'"), R.id.right_iv, "field 'rightIv'");
        target.barcodeV = finder.castView(finder.findRequiredView(source, R.id.barcode_v, "field 'barcodeV'"), R.id.barcode_v, "field 'barcodeV'");
        target.infoTv = finder.castView(finder.findRequiredView(source, R.id.ntf_msg_tv, "field 'infoTv'"), R.id.ntf_msg_tv, "field 'infoTv'");
        // The view is kept in a local because it is both stored as okBtn and used as the click
        // source; the description names both uses.
        View view = finder.findRequiredView(source, R.id.ok_btn, "field 'okBtn' and method 'onClick'");
        target.okBtn = finder.castView(view, R.id.ok_btn, "field 'okBtn'");
        // The debouncing listener ignores further clicks until a reset it posts to the main thread
        // has run, so a quick double tap calls onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View view)
            {
                target.onClick();
            }

        });
        target.infoLl = finder.castView(finder.findRequiredView(source, R.id.info_ll, "field 'infoLl'"), R.id.info_ll, "field 'infoLl'");
        target.scanInfoTv = finder.castView(finder.findRequiredView(source, R.id.scan_info_tv, "field 'scanInfoTv'"), R.id.scan_info_tv, "field 'scanInfoTv'");
    }

    @Override
    public void unbind(T target)
    {
        // Clears every field that bind set, so the activity no longer holds references to the
        // views.
        target.leftIv = null;
        target.titleTv = null;
        target.rightIv = null;
        target.barcodeV = null;
        target.infoTv = null;
        target.okBtn = null;
        target.infoLl = null;
        target.scanInfoTv = null;
    }
}
