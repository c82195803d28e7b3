/*
 * Wires a PopNoCodeProduct screen to its views. bind finds each required view in the source by
 * resource id, casts it, and stores it in the matching target field, with priceTv holding the
 * price text. It also attaches a click listener to the cancel button that calls the target's
 * onClick. unbind sets all six fields back to null, so the fields are usable only between bind and
 * unbind.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class PopNoCodeProduct$$ViewBinder<T extends PopNoCodeProduct> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.price_tv, "field 'priceTv'");
        target.priceTv = finder.castView(view, R.id.price_tv, "field 'priceTv'");
        view = finder.findRequiredView(source, R.id.keyboard_fl, "field 'keyboardFl'");
        target.keyboardFl = finder.castView(view, R.id.keyboard_fl, "field 'keyboardFl'");
        view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
        target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
        // This lookup serves both the cancelBtn field and the click handler attached just below.
        view = finder.findRequiredView(source, R.id.cancel_btn, "field 'cancelBtn' and method 'onClick'");
        target.cancelBtn = finder.castView(view, R.id.cancel_btn, "field 'cancelBtn'");
        // Clicks on the cancel view are forwarded through doClick to the target's onClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick();
            }
        });
        view = finder.findRequiredView(source, R.id.symbol_tv, "field 'symbolTv'");
        target.symbolTv = finder.castView(view, R.id.symbol_tv, "field 'symbolTv'");
        view = finder.findRequiredView(source, R.id.price_ll, "field 'priceLl'");
        target.priceLl = finder.castView(view, R.id.price_ll, "field 'priceLl'");
    }

    @Override
    public void unbind(T target) {
        // Nulling each field drops the target's references to its views after unbinding.
        target.priceTv = null;
        target.keyboardFl = null;
        target.titleTv = null;
        target.cancelBtn = null;
        target.symbolTv = null;
        target.priceLl = null;
    }
}
